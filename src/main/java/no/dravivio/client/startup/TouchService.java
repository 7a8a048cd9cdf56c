package no.dravivio.client.startup;

import no.dravivio.mgt.security.AxxLoginException;

/**
 * The service (name "TouchService") that logs on to a network element to learn what it is.
 */
public interface TouchService {

	/**
	 * Logs on to the element at ip and returns what it is; fails with a logon exception.
	 */
	Finger.Node touch(String ip, String user, String password) throws AxxLoginException;
}
