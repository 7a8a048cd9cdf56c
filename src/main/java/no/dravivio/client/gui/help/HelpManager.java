package no.dravivio.client.gui.help;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;

/**
 * Opens help: a help reference is either a command string (run as it is) or a document name
 * given to the external application "help" (see ExternalApplications.xml).
 */
public class HelpManager {

	private static HelpManager instance;

	private HelpManager() {
	}

	/** Creates the single instance (once). */
	public static void create() {
		if (instance == null) {
			instance = new HelpManager();
		}
	}

	/** The single instance, or null. */
	public static HelpManager getInstance() {
		return instance;
	}

	/**
	 * Opens the help of a reference.
	 */
	public AxxResult showHelp(String ref) {
		if (ref == null) {
			return AxxResult.error("No help");
		}
		String cmd = ref.indexOf('(') > 0 ? ref : "System.Execute(id:help,params:'" + ref + "')";
		return CommandManager.getInstance().execute(cmd, null);
	}
}
