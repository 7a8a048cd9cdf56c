package no.dravivio.coreim.usermgt;

import java.io.Serializable;

/**
 * A logon session on the management server; the subject of a logged-on user holds it as a
 * public credential.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String user;

	/**
	 * @param id session id
	 * @param user id of the user logged on
	 */
	public Session(String id, String user) {
		this.id = id;
		this.user = user;
	}

	/** @return session id */
	public String getId() {
		return id;
	}

	/** @return id of the user logged on */
	public String getUser() {
		return user;
	}
}
