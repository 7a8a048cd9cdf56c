package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A role of the logged-on user, as a principal of the JAAS subject.
 */
public class RolePrincipal implements Principal, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/** A principal for a role name. */
	public RolePrincipal(String name)
	{
		this.name = name;
	}

	/** The role name. */
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof RolePrincipal && name.equals(((RolePrincipal) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return "RolePrincipal[" + name + "]";
	}
}
