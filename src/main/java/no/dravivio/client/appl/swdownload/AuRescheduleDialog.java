package no.dravivio.client.appl.swdownload;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.client.appl.swdownload.dlwizard.AuSettingsPage;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.ICallback;
import no.dravivio.common.resource.ResourceService;

/**
 * Edits the download, activation and commit times of the data set given (only the keys it holds).
 * On OK the new values are put into the data set and the callback is called with it.
 */
public class AuRescheduleDialog extends DialogWindow {

	private static final long serialVersionUID = 1L;

	private DownloadDataSet dds;
	private ICallback callback;
	private RestartCombo downloadCombo;
	private RestartCombo activationCombo;
	private JComboBox commitCombo;

	/**
	 * Constructor
	 * @param dds the times to edit ("DownloadTime", "ActivationTime", "NrCommitTime")
	 * @param parent the maintenance window
	 * @param callback called with the data set on OK
	 */
	public AuRescheduleDialog(DownloadDataSet dds, AuSoftwareDownload parent, ICallback callback) {
		super("Reschedule", parent, true);
		this.dds = dds;
		this.callback = callback;
	}

	/**
	 * Builds the rows of the times the data set holds (called before the dialog is first shown).
	 */
	public void initUI() {
		setIcon(ResourceService.getInstance().getImage("20x20/Calendar.gif"));
		setText("Select the new times of the scheduled download.");
		setButtons(2);
		setLayout(new GridBagLayout());
		int y = 0;
		if (dds.containsKey("DownloadTime")) {
			downloadCombo = new RestartCombo(AuSettingsPage.DL_NAMES, AuSettingsPage.DL_TYPES);
			addRow("Download Start:", downloadCombo, y++);
		}
		if (dds.containsKey("ActivationTime")) {
			activationCombo = new RestartCombo(AuSettingsPage.DL_NAMES, AuSettingsPage.DL_TYPES);
			addRow("Activation Start:", activationCombo, y++);
		}
		if (dds.containsKey("NrCommitTime")) {
			commitCombo = new JComboBox(AuSettingsPage.COMMIT_NAMES);
			commitCombo.setSelectedIndex(3);
			addRow("Commit After:", commitCombo, y++);
		}
	}

	private void addRow(String label, JComponent comp, int y) {
		add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		add(comp, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
	}

	/**
	 * Puts the chosen times into the data set and calls the callback.
	 * @return true
	 */
	public boolean apply() {
		if (downloadCombo != null) {
			dds.put("DownloadTime", downloadCombo.getRestartTime());
		}
		if (activationCombo != null) {
			dds.put("ActivationTime", activationCombo.getRestartTime());
		}
		if (commitCombo != null) {
			dds.put("NrCommitTime", Integer.valueOf(AuSettingsPage.COMMIT_VALUES[commitCombo.getSelectedIndex()]));
		}
		callback.call(dds);
		return true;
	}
}
