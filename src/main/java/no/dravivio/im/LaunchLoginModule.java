/*
 * Logon module that authenticates by calling TouchService.touch with the address and credentials
 * and, on commit, saves the logon to preference lists. doLogin rethrows a validation failure left
 * in sharedState, else calls login, which publishes the node in Env under touch/node. doLogin then
 * records the node's name, and commit uses that name, the succeeded flag and sharedState entries.
 */
package no.dravivio.im;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.login.LoginException;

import no.dravivio.client.startup.Finger;
import no.dravivio.client.startup.TouchService;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.security.AxxLoginException;

import org.apache.commons.lang.StringUtils;

public class LaunchLoginModule extends CraftLoginModule {
	protected static Logger log = Logger.getLogger();
	private static final String SERVICE_TOUCHSERVICE = "TouchService";
	private static final String STR_NE_INPUT_TYPE = "CRAFT.NEINPUTTYPE";
	private static final String STR_DEFAULT_NE_TYPE_VAL = "Name-IP";
	private static final String STR_NODETYPE_TN = "MINI-LINK Traffic Node";
	private static final String STR_NODETYPE_CN = "MINI-LINK Compact Node";
	private static final String STR_NODETYPE_PT = "MINI-LINK Packet Terminal 2010";
	private static final String STR_CLILOGINMODULE_CLASS = "com.ericsson.mlcraft.client.login.CliLoginModule";
	private String name;
	
	private Finger.Node login(String ip, String user, String password)
			throws AxxLoginException {
		ServiceLocator sl = ServiceLocator.getInstance();
		TouchService ts = (TouchService) sl
				.lookup(SERVICE_TOUCHSERVICE, true);
		Finger.Node node = null;
		node = ts.touch(ip, user, password);
		String nodeType = node.getType().trim();
		// An Integer of -1 under this key rejects the three node types below with
		// AxxLoginException; a missing entry or other value, or any other type, lets the login
		// pass.
		Integer cliLoginResult = (Integer) sharedState.get(STR_CLILOGINMODULE_CLASS);
		if (cliLoginResult != null && (cliLoginResult == -1) && (STR_NODETYPE_TN.equals(nodeType) ||
			 STR_NODETYPE_CN.equals(nodeType) ||
			 STR_NODETYPE_PT.equals(nodeType))){
			throw new AxxLoginException(false, ip, 1);
		}
		Env.getInstance().setObject("touch/node", node);
		succeeded = true;		
		return node;
	}

	/**
	 * Reports the login result without clearing any state.
	 */
	public boolean logout() throws LoginException {		
		return succeeded;
	}

	public void prepareLoginData(Map<String, Object> data) throws Exception {
	}

	public void showLogonWindowInSilenceMode(Map<String, Object> data)
			throws Exception {
	}

	@Override
	public boolean doLogin(String host, String user, String password)
			throws AxxLoginException {
		// A stored AxxLoginException aborts before any node is contacted.
		Object ob = sharedState.get("Validation_Failure");
		if (ob instanceof AxxLoginException) {
			throw (AxxLoginException) ob;
		}
		name = login(host, user, password).getNodeName();
		succeeded = true;
		return true;
	}

	public boolean commit() throws LoginException {
		// Called whether or not the login succeeded.
		cacheLoginData();
		if (succeeded) {
			@SuppressWarnings("unchecked")
			Collection<String> choices = (Collection<String>) sharedState
					.get("CHOICES");
			String host = (String) sharedState.get("host");
			if (choices != null) {
				Iterator<String> iter = choices.iterator();
				while (iter.hasNext()) {
					String s = iter.next();
					if (StringUtils.equals(host, getIpPart(s)))
						iter.remove();
				}
				choices.add((StringUtils.isEmpty(name) ? host : name) + " - "
						+ host);
			}
			clearPrefsList("CRAFT.IP");
			setPrefsList("CRAFT.IP", choices, host);
			setPrefsList("CRAFT.USER", new ArrayList<String>(),
					(String) sharedState.get("user"));
			setPrefsList("CRAFT.PASSWORD", new ArrayList<String>(),
					(String) sharedState.get("password"));
		}
		// The input type is stored even after a failed login, defaulting to Name-IP.
		String neInputType = (String) sharedState.get("INPUT_TYPE");

		setPropertiesValue(STR_NE_INPUT_TYPE,
				neInputType != null ? neInputType : STR_DEFAULT_NE_TYPE_VAL);
		return succeeded;
	}
}
