package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

/**
 * The users table of the management server.
 */
public interface UsersMBean extends Mo {

	/**
	 * Adds a user.
	 * @param attributes "UserId", "Password" and "Role"
	 * @return the new user
	 * @throws no.dravivio.mgt.InstanceAlreadyExistsException when the user id is taken
	 */
	MOID addUser(AttributeList attributes);

	/**
	 * Removes a user.
	 * @param user the user
	 */
	void removeUser(MOID user);
}
