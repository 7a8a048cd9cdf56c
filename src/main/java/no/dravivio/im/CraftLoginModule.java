package no.dravivio.im;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.LogonModeCallback;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.RequiredNameCallback;
import no.dravivio.mgt.security.RequiredPasswordCallback;
import no.dravivio.mgt.security.ServerInstanceCallback;

/**
 * JAAS login module of the client. It asks the callback handler (the logon dialog) for the
 * server host, a network element from the remembered list, the user and the password, logs on
 * at the management server, and on commit puts the user's {@link UserPrincipal},
 * {@link RolePrincipal} and {@link Session} into the subject and makes the network element of the
 * host's address the current one ({@link #initEnvParameters}). Remembered values live in the
 * Preferences node "Login" in the logon dialog's form: a list {@code KEY.0, KEY.1, ...} with
 * {@code KEY.DEFAULT}; the host list {@code CRAFT.IP} holds "name - ip" entries, mirrored as
 * names in {@code CRAFT.NESECTION} and ips in {@code CRAFT.IPSECTION}. Defaults come from the
 * command-line properties "ip", "user" and "password", else from the remembered defaults; when
 * all three are given the logon runs quietly.
 */
public class CraftLoginModule implements LoginModule {

	private static Logger log = Logger.getLogger(CraftLoginModule.class);

	/** Preferences key of the remembered hosts. */
	protected static final String PREFS_IP = "CRAFT.IP";

	/** Preferences key of the remembered user. */
	protected static final String PREFS_USER = "CRAFT.USER";

	/** Preferences key of the names of the remembered hosts. */
	protected static final String PREFS_NE = "CRAFT.NESECTION";

	/** Preferences key of the ips of the remembered hosts. */
	protected static final String PREFS_IP_PART = "CRAFT.IPSECTION";

	/** Suffix of the key of a list's default. */
	protected static final String DEFAULT = ".DEFAULT";

	/** The object that logs users on. */
	private static final MOID USER_MGT = new MOID("no.dravivio.coreim.usermgt.UserMgt", "UserMgt", new RID("DBResource"));

	/** The root of the management tree. */
	private static final MOID TREE_ROOT = new MOID("no.dravivio.im.AXXTMN", "tmn", new RID("DBResource"));

	/** The subject being logged on. */
	protected Subject subject;

	/** The handler that asks the user. */
	protected CallbackHandler callbackHandler;

	/** State shared by the modules of one logon (keys "host", "user", "password", "CHOICES", "INPUT_TYPE"). */
	@SuppressWarnings("rawtypes")
	protected Map sharedState;

	/** Options of the module from the JAAS configuration. */
	protected Map<String, ?> options;

	/** True when logging on succeeded. */
	protected boolean succeeded;

	private ServerInstanceCallback hostCallback;

	private NameChoiceCallback neCallback;

	private RequiredNameCallback userCallback;

	private RequiredPasswordCallback passwordCallback;

	private Session session;

	private String role;

	private UserPrincipal userPrincipal;

	private RolePrincipal rolePrincipal;

	/** {@inheritDoc} */
	@SuppressWarnings("rawtypes")
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
			Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = (Map) sharedState;
		this.options = options;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public boolean login() throws LoginException {
		succeeded = false;
		Map<String, Object> data = sharedState;
		try {
			prepareLoginData(data);
		} catch (Exception e) {
			throw new LoginException(e.getMessage());
		}
		String host = (String) data.get("host");
		String user = (String) data.get("user");
		String password = (String) data.get("password");
		boolean quiet = host != null && user != null && password != null;
		if (quiet) {
			try {
				showLogonWindowInSilenceMode(data);
			} catch (Exception e) {
				throw new LoginException(e.getMessage());
			}
		}
		TranslationManager tm = TranslationManager.getInstance();
		hostCallback = new ServerInstanceCallback(tm.getString("$LogonDialog.IP_VAL"), host == null ? "localhost" : host);
		List<String> names = new ArrayList<String>();
		if (data.get("CHOICES") == null) {
			data.put("CHOICES", getPrefsList(PREFS_IP));
		}
		for (String choice : (Collection<String>) data.get("CHOICES")) {
			names.add(getNamePart(choice));
		}
		neCallback = new NameChoiceCallback(tm.getString("$LogonDialog.IP"), names, null);
		userCallback = new RequiredNameCallback(tm.getString("$LogonDialog.USER"), user);
		passwordCallback = new RequiredPasswordCallback(tm.getString("$LogonDialog.PASSWORD"));
		if (password != null) {
			passwordCallback.setPassword(password.toCharArray());
		}
		Callback[] callbacks = new Callback[] { new LogonModeCallback(quiet), neCallback, hostCallback, userCallback,
				passwordCallback };
		try {
			callbackHandler.handle(callbacks);
		} catch (IOException e) {
			throw new LoginException(e.getMessage());
		} catch (UnsupportedCallbackException e) {
			throw new LoginException(e.getMessage());
		}
		cacheLoginData();
		return doLogin((String) data.get("host"), (String) data.get("user"), (String) data.get("password"));
	}

	/**
	 * Fills the logon data before the user is asked: the remembered hosts ("CHOICES") and the
	 * defaults "host", "user", "password" from the command line or the remembered values.
	 * @param data the shared state
	 * @throws Exception when the data cannot be read
	 */
	public void prepareLoginData(Map<String, Object> data) throws Exception {
		Properties cl = ApplicationRunner.getCommandLineProperties();
		Preferences prefs = getPrefs();
		data.put("CHOICES", getPrefsList(PREFS_IP));
		putDefault(data, "host", cl.getProperty("ip"), getIpPart(prefs.get(PREFS_IP + DEFAULT, null)));
		putDefault(data, "user", cl.getProperty("user"), prefs.get(PREFS_USER + DEFAULT, null));
		putDefault(data, "password", cl.getProperty("password"), null);
	}

	private static void putDefault(Map<String, Object> data, String key, String value, String fallback) {
		if (value != null) {
			data.put(key, value);
		} else if (fallback != null) {
			data.put(key, fallback);
		} else {
			data.remove(key);
		}
	}

	/**
	 * Called before a quiet logon (all values given); the dialog then shows without waiting for input.
	 * @param data the shared state
	 * @throws Exception when the quiet logon cannot go on
	 */
	public void showLogonWindowInSilenceMode(Map<String, Object> data) throws Exception {
		log.info("Quiet logon as " + data.get("user"));
	}

	/**
	 * Copies what the user entered into the shared state ("host", "user", "password").
	 */
	@SuppressWarnings("unchecked")
	protected void cacheLoginData() {
		if (hostCallback == null) {
			return;
		}
		String host = hostCallback.getName() != null ? hostCallback.getName() : hostCallback.getDefaultName();
		if (neCallback.getName() != null && (host == null || host.length() == 0)) {
			host = getIpPart(neCallback.getName());
			Collection<String> choices = (Collection<String>) sharedState.get("CHOICES");
			if (choices != null) {
				for (String choice : choices) {
					if (getNamePart(choice).equals(neCallback.getName())) {
						host = getIpPart(choice);
						break;
					}
				}
			}
		}
		sharedState.put("host", host);
		sharedState.put("user", userCallback.getName() != null ? userCallback.getName() : userCallback.getDefaultName());
		char[] pw = passwordCallback.getPassword();
		sharedState.put("password", pw == null ? "" : new String(pw));
	}

	/**
	 * Logs the user on at the management server.
	 * @param host the server host (the server is reached in process; the host is remembered only)
	 * @param user user id
	 * @param password password
	 * @return true when the user is logged on
	 * @throws AxxLoginException with the server's message when the logon is refused
	 */
	public boolean doLogin(String host, String user, String password) throws AxxLoginException {
		try {
			ManagementServer ms = IMLookup.getMS();
			session = (Session) ms.invoke(USER_MGT, "logon", new Object[] { user, password },
					new String[] { String.class.getName(), String.class.getName() });
			Object r = ms.getAttribute(new MOID("no.dravivio.coreim.usermgt.User", user, new RID("DBResource")), "Role");
			role = r == null ? null : r.toString();
		} catch (RuntimeException e) {
			throw new AxxLoginException(false, e.getMessage(), 0);
		}
		succeeded = true;
		return true;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public boolean commit() throws LoginException {
		cacheLoginData();
		if (!succeeded) {
			return false;
		}
		String user = (String) sharedState.get("user");
		userPrincipal = new UserPrincipal(user);
		subject.getPrincipals().add(userPrincipal);
		if (role != null) {
			rolePrincipal = new RolePrincipal(role);
			subject.getPrincipals().add(rolePrincipal);
		}
		if (session != null) {
			subject.getPublicCredentials().add(session);
		}
		String host = (String) sharedState.get("host");
		String entry = host + " - " + host;
		List<String> hosts = getPrefsList(PREFS_IP);
		for (Iterator<String> i = hosts.iterator(); i.hasNext();) {
			String saved = i.next();
			if (host.equals(getIpPart(saved))) {
				entry = saved;
				i.remove();
			}
		}
		hosts.add(0, entry);
		clearPrefsList(PREFS_IP);
		// the default is a whole entry: the logon dialog's import reads a default that is no
		// address as "name - ip"
		setPrefsList(PREFS_IP, hosts, hosts.get(0));
		setPrefsList(PREFS_USER, new ArrayList<String>(), user);
		initEnvParameters(IMLookup.getMS(), TREE_ROOT, IMLookup.getNeMoid(new RID(host)), host);
		SubjectUtil.setSubject(subject);
		return true;
	}

	/** {@inheritDoc} */
	public boolean abort() throws LoginException {
		boolean result = succeeded;
		logout();
		return result;
	}

	/** {@inheritDoc} */
	public boolean logout() throws LoginException {
		if (userPrincipal != null) {
			subject.getPrincipals().remove(userPrincipal);
		}
		if (rolePrincipal != null) {
			subject.getPrincipals().remove(rolePrincipal);
		}
		if (session != null) {
			subject.getPublicCredentials().remove(session);
			try {
				IMLookup.getMS().invoke(USER_MGT, "logoff", new Object[] { session.getId() },
						new String[] { String.class.getName() });
			} catch (RuntimeException e) {
				log.warn("Logoff failed", e);
			}
		}
		userPrincipal = null;
		rolePrincipal = null;
		session = null;
		if (SubjectUtil.getSubject() == subject) {
			SubjectUtil.setSubject(null);
		}
		succeeded = false;
		return true;
	}

	/**
	 * @param choice a choice "name - ip", or an ip alone
	 * @return the ip part
	 */
	protected String getIpPart(String choice) {
		if (choice == null) {
			return null;
		}
		int p = choice.lastIndexOf(" - ");
		return p < 0 ? choice.trim() : choice.substring(p + 3).trim();
	}

	/**
	 * @param choice a choice "name - ip", or an ip alone
	 * @return the name part (the ip when there is no name)
	 */
	protected String getNamePart(String choice) {
		int p = choice.indexOf(" - ");
		return p < 0 ? choice.trim() : choice.substring(0, p).trim();
	}

	/**
	 * @return the Preferences node "Login"
	 */
	protected static Preferences getPrefs() {
		return Preferences.userRoot().node("Login");
	}

	/**
	 * @param key list key
	 * @return the remembered values {@code key.0, key.1, ...}
	 */
	protected List<String> getPrefsList(String key) {
		List<String> list = new ArrayList<String>();
		Preferences prefs = getPrefs();
		for (int i = 0; prefs.get(key + "." + i, null) != null; i++) {
			list.add(prefs.get(key + "." + i, null));
		}
		return list;
	}

	/**
	 * Forgets a remembered list: every key that starts with the list key (so the host list also
	 * takes its name and ip lists with it).
	 * @param key list key
	 */
	protected void clearPrefsList(String key) {
		Preferences prefs = getPrefs();
		try {
			String[] keys = prefs.keys();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].startsWith(key) || (PREFS_IP.equals(key) && keys[i].startsWith(PREFS_NE))) {
					prefs.remove(keys[i]);
				}
			}
		} catch (BackingStoreException e) {
			log.warn("Unable to clear " + key, e);
		}
		flush(prefs);
	}

	/**
	 * Remembers a list ({@code key.i}) and its default ({@code key.DEFAULT}). The host list is
	 * also kept as names ({@code CRAFT.NESECTION}) and ips ({@code CRAFT.IPSECTION}).
	 * @param key list key
	 * @param values the values, or null
	 * @param current the default, or null
	 */
	protected void setPrefsList(String key, Collection<String> values, String current) {
		Preferences prefs = getPrefs();
		int i = 0;
		if (values != null) {
			for (String v : values) {
				if (v == null || v.length() == 0) {
					continue;
				}
				prefs.put(key + "." + i, v);
				if (PREFS_IP.equals(key)) {
					prefs.put(PREFS_NE + "." + i, getNamePart(v));
					prefs.put(PREFS_IP_PART + "." + i, getIpPart(v));
				}
				i++;
			}
		}
		if (current != null && current.length() > 0) {
			prefs.put(key + DEFAULT, current);
			if (PREFS_IP.equals(key)) {
				prefs.put(PREFS_IP_PART + DEFAULT, getIpPart(current));
			}
		}
		flush(prefs);
	}

	/**
	 * Remembers one value.
	 * @param key the key
	 * @param value the value, or null to forget it
	 */
	protected void setPropertiesValue(String key, String value) {
		Preferences prefs = getPrefs();
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
		flush(prefs);
	}

	private static void flush(Preferences prefs) {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			log.warn("Unable to store logon preferences", e);
		}
	}

	/**
	 * Sets the environment of a client that manages one network element: the tree root and the
	 * current element ("EQUIPMENT.MOID", "EQUIPMENT.TYPE" and their lower-case twins) and its ip.
	 * @param ms the management server
	 * @param root the system root
	 * @param ne the element, or null when none has the ip
	 * @param ip the element's ip
	 */
	public static void initEnvParameters(ManagementServer ms, MOID root, MOID ne, String ip) {
		Env env = Env.getInstance();
		env.set("TREE.ROOT", root);
		if (ne == null) {
			log.warn("No network element with ip " + ip);
			return;
		}
		String type = ms.getEquipmentType(ne.getResourceId());
		env.set("EQUIPMENT.MOID", ne);
		env.set("EQUIPMENT.TYPE", type);
		env.set("equipment.moid", ne);
		env.set("equipment.type", type);
	}
}
