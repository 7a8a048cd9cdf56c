package no.dravivio.client.appl.bugreport;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import no.dravivio.client.appl.bugreport.modules.BugzillaModule;
import no.dravivio.client.gui.template.CommonWindow;

/**
 * The bug report tool: creates its module (the bug tracker plugin), and shows the module's panel
 * when the module is supported.
 */
public class BugReport extends CommonWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the window with the module's panel.
	 */
	public void initUI() {
		super.initUI(BugReportApplicationContext.ACTIONS);
		setTitle("Bug Report");
		setSize(560, 240);
		getContentPane().setLayout(new BorderLayout());
		BugAdapter module = new BugzillaModule();
		module.applicationContext = appContext;
		getContentPane().add(module.isSupported() ? module.getUI()
				: new JLabel(module.getPluginId() + " is not available"), BorderLayout.CENTER);
	}
}
