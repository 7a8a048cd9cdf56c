package no.dravivio.client.appl.auditlog;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the audit log viewer.
 */
public class AuditLogViewerApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to AuditLogViewer.initUI. */
	public static String[] ACTIONS = {"Close", "Refresh"};

	public AuditLogViewerApplicationContext() {
		super("AuditLogViewer", AuditLogViewer.class);
	}

	/**
	 * Registers the actions listed in ACTIONS.
	 */
	public void initialize() {
		addActions(ACTIONS);
	}
}
