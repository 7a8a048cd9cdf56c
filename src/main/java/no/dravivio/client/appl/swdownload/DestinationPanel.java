package no.dravivio.client.appl.swdownload;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AxxScrollPane;

/**
 * List of the download modules of the selected network element. Selecting a module shows its
 * entries in the module panel of the software download window.
 */
public class DestinationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);
	private SoftwareDownload app;

	/**
	 * Constructor
	 * @param app the window, null for a subclass that handles the selection itself
	 */
	public DestinationPanel(SoftwareDownload app) {
		super(new BorderLayout());
		this.app = app;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
					moduleSelected((DownloadModuleId) list.getSelectedValue());
				}
			}
		});
		add(new AxxScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Lists the modules. May be called from any thread.
	 * @param modules the DownloadModuleIds, null for none
	 * @param type type of the file transfer service (-1 when no network element is selected)
	 */
	public void setModules(final List modules, final int type) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.clear();
				if (modules != null) {
					for (Iterator i = modules.iterator(); i.hasNext();) {
						model.addElement(i.next());
					}
				}
				list.setEnabled(type != -1);
			}
		});
	}

	/**
	 * Called when a module is selected: shows its entries.
	 * @param moduleId the module
	 */
	protected void moduleSelected(final DownloadModuleId moduleId) {
		app.showModulePanel(moduleId == SoftwareDownload.updatePolicyModule);
		app.getApplicationContext().addOp(new AppOperation() {
			public Object execute() {
				app.getApplicationContext().add("DownloadModuleId", moduleId);
				NEModulePanel ui = app.getNeModuleUI();
				ui.setDownloadModuleId(moduleId);
				ui.initDownloadUI(true);
				return SUCCESS;
			}
		});
	}
}
