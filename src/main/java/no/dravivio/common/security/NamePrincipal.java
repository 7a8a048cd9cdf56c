package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal of the JAAS subject known by its name; equal to a principal of the same class and name.
 */
public abstract class NamePrincipal implements Principal, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/** A principal for a name. */
	protected NamePrincipal(String name)
	{
		this.name = name;
	}

	/** The name. */
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o != null && o.getClass() == getClass() && name.equals(((NamePrincipal) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
