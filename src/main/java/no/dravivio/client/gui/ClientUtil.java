package no.dravivio.client.gui;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

/**
 * Start helpers for the services: the framework start (once) and the selection given on the
 * command line.
 */
public class ClientUtil {

	private static Logger log = Logger.getLogger(ClientUtil.class);

	private ClientUtil() {
	}

	/**
	 * Runs the framework start of Client (managers, resources, services) unless it already ran.
	 * When it ran for one application (Client -app), the configuration of the start id set since
	 * (the desktop whose logon DesktopService shows) is read too.
	 */
	public static synchronized void preInit() {
		if (ApplicationManager.getInstance() != null) {
			Env args = Client.getArguments();
			String app = args == null ? null : args.getString("app");
			if (app != null && args.getString("desktop") == null && !app.equals(Client.startupId)) {
				Env.getInstance().loadAll(Client.configRoot + Client.startupId);
			}
			return;
		}
		Client.preInit();
	}

	/**
	 * Opens application "context" with the view "view"; true when it opened.
	 */
	public static boolean setContextAndView(String context, String view) {
		if (context == null) {
			return false;
		}
		String cmd = context + ".Run(" + (view != null ? "view:'" + view + "'" : "") + ")";
		return run(cmd);
	}

	/**
	 * Selects the object "target" (a MOID text; of type "type" when given) in the management tree.
	 */
	public static boolean selectTarget(String target, String type) {
		if (target == null) {
			return false;
		}
		String cmd = "ManagementTree.Select(moid:'" + target + "'" + (type != null ? ",type:'" + type + "'" : "")
			+ ",trigger:'true')";
		return run(cmd);
	}

	/**
	 * Selects the system root object (Env TREE.ROOT) in the management tree.
	 */
	public static boolean selectDefaultRoot() {
		Object root = Env.getInstance().getObject("TREE.ROOT");
		return root != null && selectTarget(root.toString(), null);
	}

	/**
	 * Selects the target and, when an alarm id is given, logs it as the alarm in scope.
	 */
	public static void setScopeAndAlarm(String target, String alarm) {
		if (target != null) {
			selectTarget(target, null);
		}
		if (alarm != null) {
			log.info("Alarm in scope: " + alarm);
		}
	}

	private static boolean run(String cmd) {
		if (CommandManager.getInstance() == null) {
			return false;
		}
		AxxResult r = CommandManager.getInstance().execute(cmd, null);
		if (r == null || !r.isOK()) {
			log.warn("Command failed: " + cmd + (r != null ? " " + r.getMessage() : ""));
			return false;
		}
		return true;
	}
}
