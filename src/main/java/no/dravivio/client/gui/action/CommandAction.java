package no.dravivio.client.gui.action;

import java.awt.event.ActionEvent;

import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;

/**
 * An action that runs a command string (e.g. "Browser.Run(address:'...')") through
 * CommandManager; made from the menu, tool bar and form application configuration.
 */
public class CommandAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(CommandAction.class);

	private String actionString;
	private IContextProvider contextProvider;
	private boolean runThreaded = false;

	/**
	 * Creates the action.
	 */
	public CommandAction(String id, String name, String icon, String description, String shortcut, char mnemonic,
		String action) {
		super(id, name, icon, description, shortcut, mnemonic);
		this.actionString = action;
	}

	/** The command string. */
	public String getActionString() {
		return actionString;
	}

	/** Sets the contexts the command's placeholders are resolved against. */
	public void setContextProvider(IContextProvider provider) {
		this.contextProvider = provider;
	}

	/** Whether the command runs on its own thread. */
	public void setRunThreaded(boolean threaded) {
		this.runThreaded = threaded;
	}

	/**
	 * Runs the command string.
	 */
	public AxxResult execute(AxxParam param) {
		if (actionString == null) {
			return AxxResult.error("No command for " + getId());
		}
		return CommandManager.getInstance().execute(actionString, contextProvider);
	}

	/**
	 * Runs the command, on its own thread when so set; an error result is shown.
	 */
	public void actionPerformed(final ActionEvent e) {
		if (!runThreaded) {
			run();
			return;
		}
		new Thread("Command " + getId()) {
			public void run() {
				CommandAction.this.run();
			}
		}.start();
	}

	private void run() {
		AxxResult r;
		try {
			r = execute(null);
		} catch (Throwable t) {
			log.error("Command " + actionString + " failed", t);
			r = AxxResult.error(t.toString());
		}
		if (r != null && !r.isOK()) {
			log.warn("Command " + actionString + ": " + r.getMessage());
			if (no.dravivio.client.gui.Desktop.getInstance() != null && r.getMessage() != null) {
				no.dravivio.client.gui.Desktop.getInstance().showErrorDialog(translate(r.getMessage()));
			}
		}
	}
}
