/*
 * Action that opens a connection to a PT device identified by a MOID, in one of two ways chosen by
 * the type parameter. For PT6010 it reads the device's IP attribute and opens a web browser at
 * port 80 of that address. For PT2010 it builds a command line for the program at the given path,
 * adding IP, user name and password read from the device's attributes, and passes it to the
 * "Execute" command of the "System" context. Any failure on either path becomes a single message
 * that is logged, shown in a warning dialog and returned as an error result.
 */
package no.dravivio.client.appl.au.cmd;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.OSUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

import org.apache.log4j.Logger;

public class ConnectPT extends AxxAction {

	private static Logger log = Logger.getLogger("ConnectPT");

	private static final long serialVersionUID = 1L;
	/**
	 * Attribute names read from the device's managed object through MgtUtil; both getValue and
	 * getCommandInfo use AU_IP.
	 */
	private static String AU_IP = "AuIpAddress";
	private static String AU_USER = "AuUserName";
	private static String AU_PASSWORD = "AuPassword";

	public ConnectPT() {
		super("ConnectPT", "ConnectPT", null, "Connect to PT2010/PT6010", "",
				' ');
	}

	@Override
	public AxxResult execute(AxxParam params) {
		String errorMsg = null;
		// The caller must pass an OpenParam; any other AxxParam fails this cast with
		// ClassCastException.
		OpenParam openParam = (OpenParam) params;
		String type = openParam.type.value();
		String path = openParam.path.value();
		String moid = openParam.moid.value();

		// A type matching neither PT6010 nor PT2010 (compared ignoring case) leaves errorMsg null,
		// so nothing is launched and OK is returned.
		if (type.equalsIgnoreCase("PT6010")) {
			String ip = getValue(moid, AU_IP);
			if (ip == null) {
				errorMsg = "Can not get IP address.";
			} else if (ip.equals("0.0.0.0")
					|| ip.equals("255.255.255.255")) {
				errorMsg = ip + " is an illegal IP address";
			} else {
				openBrowser(ip);
			}
		} else if (type.equalsIgnoreCase("PT2010")) {
			File file = new File(path);
			if (!file.exists()) {
				errorMsg = "The file does not exist:\r\n" + path;
			} else {
				String runString = getCommandInfo(path, moid);
				// getCommandInfo reports failures in-band as "ERROR: <text>"; split(":")[1] keeps
				// the text between the first and second colon, e.g. "ERROR: User name and password
				// can not be blank." gives " User name and password can not be blank.".
				if (runString.startsWith("ERROR")) {
					String error = runString.split(":")[1];
					errorMsg = error;
				} else {
					log.info("Start to connect with " + type);
					Map<String, String> execParams = new LinkedHashMap<String, String>();
					execParams.put("id", "vt100");
					execParams.put("params", runString);
					CommandManager.getInstance().getContext("System").execute(
							new CommandID("Execute"), execParams);
				}
			}
		}

		if (errorMsg != null) {
			log.warn(errorMsg);
			appContext.showWarningDialog(errorMsg, "Fail to connect with "
					+ type, -1);
			return AxxResult.error(errorMsg);
		}

		return AxxResult.OK;
	}

	private String getCommandInfo(String path, String moid) {
		String result = "\"" + path + "\"";
		MOID ptMoid = MOID.createMOID(moid);
		try {
			Object ip = MgtUtil.getInstance()
					.getAttribute(ptMoid, AU_IP);
			Object userName = MgtUtil.getInstance().getAttribute(
					ptMoid, AU_USER);
			Object password = MgtUtil.getInstance().getAttribute(
					ptMoid, AU_PASSWORD);
			// The checks run in this order, so a missing attribute is reported before an illegal
			// address, and that before a blank user name or password; only the blank check trims
			// whitespace.
			if (ip == null || userName == null || password == null) {
				return "ERROR: Error happens during getting IP or user name or password.";
			} else if (ip.toString().equals("0.0.0.0")
					|| ip.toString().equals("255.255.255.255")) {
				return "ERROR: " + ip + " is an illegal IP address.";
			} else if (userName.toString().trim().length() == 0
					|| password.toString().trim().length() == 0) {
				return "ERROR: User name and password can not be blank.";
			} else {
				result = result + " -ip " + ip.toString() + " -user "
						+ userName.toString() + " -password "
						+ password.toString() + " -loginfeedback yes";
			}
			return result;
		} catch (Exception e) {
			log.error(e.getMessage());
			return "ERROR: Error happens during getting IP or user name or password.";
		}
	}

	/**
	 * Returns null both when the attribute is absent and when reading it throws; the exception is
	 * only logged.
	 */
	private String getValue(String moid, String attributeName) {
		MOID ptMoid = MOID.createMOID(moid);
		String result = null;
		try {
			Object attributeValue = MgtUtil.getInstance().getAttribute(
					ptMoid, attributeName);
			if (attributeValue != null) {
				result = attributeValue.toString();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return result;
	}

	private void openBrowser(String ip) {
		Runtime rt = Runtime.getRuntime();
		try {
			if (OSUtil.isWindows()) {
				rt
						.exec(new String[] { "rundll32",
								"url.dll,FileProtocolHandler",
								"http://" + ip + ":80" });
			} else if (OSUtil.isLinux() || OSUtil.isSolaris()) {
				// The browsers are chained with "||", as in epiphany "$1"  || firefox "$1" ..., so
				// the shell tries each in turn until one exits successfully; the URL follows the
				// "sh" placeholder for $0, so each browser gets it as $1. Other operating systems
				// open nothing and log nothing.
				String[] browsers = { "epiphany", "firefox", "mozilla",
						"konqueror", "netscape", "opera", "links", "lynx" };

				StringBuffer cmd = new StringBuffer();
				for (int i = 0; i < browsers.length; i++)
					cmd.append((i == 0 ? "" : " || ") + browsers[i]
							+ " \"$1\" ");
				rt.exec(new String[] { "sh", "-c", cmd.toString(), "sh",
						"http://" + ip + ":80" });
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	public static class OpenParam extends AxxParam {
		public AxxString type = AxxString.create("", null,
				"PT2010 or PT6010");
		public AxxString path = AxxString.create("", null, " ");
		public AxxString moid = AxxString.create("", null, "MOID");
	}
}
