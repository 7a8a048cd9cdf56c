package no.dravivio.common.security;

/**
 * A role of the logged-on user, as a principal of the JAAS subject.
 */
public class RolePrincipal extends NamePrincipal
{
	private static final long serialVersionUID = 1L;

	/** A principal for a role name. */
	public RolePrincipal(String name)
	{
		super(name);
	}
}
