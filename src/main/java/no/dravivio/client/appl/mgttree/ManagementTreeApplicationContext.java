package no.dravivio.client.appl.mgttree;

import no.dravivio.client.appl.mgttree.cmd.Select;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The context of the management tree, application id "ManagementTree" (command
 * <code>Select(moid:..,type:..,trigger:true)</code>).
 */
public class ManagementTreeApplicationContext extends ApplicationContext {

	/** Creates the context "ManagementTree" of the ManagementTree window. */
	public ManagementTreeApplicationContext() {
		super("ManagementTree", ManagementTree.class);
	}

	/** Registers the Select command. */
	public void initialize() {
		add(new Select());
	}
}
