package no.dravivio.coreim.usermgt;

import java.util.List;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side user management object: logs users on against the stored users
 * (objects of class {@code no.dravivio.coreim.usermgt.User} with "UserId" and "Password").
 */
public class UserMgt {

	/** Message of a refused logon. */
	public static final String WRONG_LOGON = "Wrong user name or password";

	private final MgtStore store;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public UserMgt(MgtStore store, MOID moid) {
		this.store = store;
	}

	/**
	 * @param user user id
	 * @param password password
	 * @return a new session
	 * @throws OperationException with {@link #WRONG_LOGON} when user or password is wrong
	 */
	public Session logon(String user, String password) {
		List<MOID> users = store.query(new MOID(User.class.getName(), user, new RID("DBResource")));
		if (user == null || users.isEmpty()) {
			throw new OperationException(WRONG_LOGON);
		}
		Object stored;
		synchronized (store) {
			stored = store.get(users.get(0)).attributes.get("Password");
		}
		boolean ok = stored instanceof no.dravivio.mgt.security.Password
				? ((no.dravivio.mgt.security.Password) stored).matches(password)
				: stored != null && stored.toString().equals(password);
		if (!ok) {
			throw new OperationException(WRONG_LOGON);
		}
		return new Session("S" + store.nextId(), user);
	}

	/**
	 * Ends a session.
	 * @param sessionId the session id
	 */
	public void logoff(String sessionId) {
	}
}
