package no.dravivio.common.security;

/**
 * The logged-on user, as a principal of the JAAS subject.
 */
public class UserPrincipal extends NamePrincipal
{
	private static final long serialVersionUID = 1L;

	/** A principal for a user id. */
	public UserPrincipal(String name)
	{
		super(name);
	}
}
