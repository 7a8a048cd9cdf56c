package no.dravivio.client.appl.swdownload;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.cmd.SwitchBankAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.Logger;

/**
 * Status of the selected network element and the entries of the selected module on the equipment
 * (software download window).
 */
public class NEModulePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(NEModulePanel.class);

	private ApplicationContext appContext;
	private DownloadModuleId moduleId;
	private JLabel statusLabel = new JLabel("Idle");
	private AxxTable table = new AxxTable();
	private AxxTableModel model = new AxxTableModel();

	/**
	 * Constructor
	 * @param appContext context of the window
	 */
	public NEModulePanel(ApplicationContext appContext) {
		super(new BorderLayout());
		this.appContext = appContext;
		setBackground(Color.WHITE);
		setBorder(new EmptyBorder(10, 10, 10, 10));
		table.installDefaultCells();
		table.setEditable(false);
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(statusLabel, BorderLayout.NORTH);
		add(new AxxScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * @param moduleId the module whose entries are listed, null for none
	 */
	public void setDownloadModuleId(DownloadModuleId moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Lists the entries of the module on the equipment again.
	 * @param refresh whether the progress is shown
	 */
	public void initDownloadUI(boolean refresh) {
		if (refresh) {
			appContext.setStatusProgress(-2);
		}
		synchronized (model) {
			model.removeAll();
			if (moduleId != null) {
				try {
					List list = SoftwareDownload.swDownload.getSoftwareEntries(moduleId, 0);
					for (Iterator i = list.iterator(); i.hasNext();) {
						SoftwareEntry e = (SoftwareEntry) i.next();
						if (!e.isFile()) {
							model.add(e);
						}
					}
				} catch (Exception ex) {
					log.error("Getting Software List failed!", ex);
					statusLabel.setText("Getting Software List failed!");
				}
			}
		}
		if (refresh) {
			appContext.setStatusProgress(100);
		}
	}

	/**
	 * Shows a status update: a file entry gives the status of the network element, another entry
	 * updates its row.
	 * @param entry the entry, null for idle
	 */
	public void refreshStatus(SoftwareEntry entry) {
		if (entry == null) {
			statusLabel.setText("Idle");
		} else if (entry.isFile()) {
			String info = entry.getAdditionalStatusInfo();
			statusLabel.setText(info != null ? info : String.valueOf(entry.getName()));
		} else {
			for (int i = 0; i < model.getRowCount(); i++) {
				SoftwareEntry e = (SoftwareEntry) model.getRow(i);
				if (e.getIndex() == entry.getIndex()) {
					e.update(entry);
					model.fireTableRowsUpdated(i, i);
					break;
				}
			}
		}
	}

	/**
	 * @param allowed whether the entry actions (switch bank) may be enabled
	 */
	public void setActionsAllowed(boolean allowed) {
		if (!allowed) {
			appContext.setActionEnabled(SwitchBankAction.class, false);
		}
	}

	/**
	 * @return the selected entry, null if none
	 */
	public SoftwareEntry getSelectedEntry() {
		int row = table.getSelectedRow();
		return row != -1 ? (SoftwareEntry) model.getRow(row) : null;
	}
}
