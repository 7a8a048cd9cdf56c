package no.dravivio.client.appl.auditlog;

import java.awt.BorderLayout;

import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AuditRecordNotification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * Window listing the audit records of the management system (or, in craft mode, of the network
 * element). The records are loaded by an AuditLogOperation on the window's own thread; the ones
 * the server records while the window is open arrive as notifications.
 */
public class AuditLogViewer extends CommonWindow implements IRefreshOperations {

	private static final long serialVersionUID = 1L;

	private static final int BATCH = 50;
	private static final int MAX_ROWS = 5000;

	private NotificationContainer auditLog = new NotificationContainer("AuditLog");
	private AxxTable table;
	private OpThread opThread;

	/**
	 * Builds the window and loads the records.
	 */
	public void initUI() {
		super.initUI(AuditLogViewerApplicationContext.ACTIONS);
		setTitle("Audit Log");
		getContentPane().setLayout(new BorderLayout());
		auditLog.setMaxAlarms(getMaxRows());
		table = new AxxTable(auditLog.getModel());
		table.installDefaultCells();
		table.setEditable(false);
		getContentPane().add(new AxxScrollPane(table), BorderLayout.CENTER);
		opThread = new OpThread("AuditLog", 1);
		opThread.start();
		addCleanUp(opThread);
		addCleanUp(auditLog);
		// the container (in trace mode) also lists the audit records the server sends from now on
		final NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
		handler.addNotificationListener(auditLog, new TypeFilter(AuditRecordNotification.TYPE), null);
		addCleanUp(new ICleanUp() {
			public void cleanUp() {
				handler.removeNotificationListener(auditLog);
			}
		});
		refresh();
	}

	/**
	 * Loads the records again.
	 */
	public void refresh() {
		RID rid = null;
		MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
		if (MgtUtil.isCraft() && ne != null) {
			rid = ne.getResourceId();
		}
		opThread.addOp(new AuditLogOperation(getApplicationContext(), new NotExprFilter(null), BATCH, rid));
	}

	/**
	 * @param id container id ("AuditLog")
	 * @return the notification container, null for another id
	 */
	public NotificationContainer getContainer(String id) {
		return "AuditLog".equals(id) ? auditLog : null;
	}

	/**
	 * Shows the number of records in the status bar.
	 */
	public void showListSelectionInfo() {
		getApplicationContext().setStatusText(auditLog.getTotalCount() + " records");
	}

	/**
	 * @return the most records listed
	 */
	public int getMaxRows() {
		return MAX_ROWS;
	}
}
