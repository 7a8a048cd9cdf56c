package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The logged-on user, as a principal of the JAAS subject.
 */
public class UserPrincipal implements Principal, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/** A principal for a user id. */
	public UserPrincipal(String name)
	{
		this.name = name;
	}

	/** The user id. */
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof UserPrincipal && name.equals(((UserPrincipal) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return "UserPrincipal[" + name + "]";
	}
}
