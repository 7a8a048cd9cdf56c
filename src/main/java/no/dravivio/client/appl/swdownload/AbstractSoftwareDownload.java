package no.dravivio.client.appl.swdownload;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ne.AxxNeComboBox;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * Common part of the software download windows: the network element choice, the module list on
 * the left, the welcome page / module panel / update policy panel on the right, and the restart
 * settings used by direct downloads at the bottom.
 */
public abstract class AbstractSoftwareDownload extends CommonWindow {

	private static final long serialVersionUID = 1L;

	private MOID currentNE;
	private int features = 0;
	private RestartCombo restartCombo = new RestartCombo();
	private JCheckBox autoSwitch = new JCheckBox("Auto switch bank", true);
	private JLabel neTimeLabel = new JLabel();
	private UpdatePolicyPanel updatePolicyPanel = new UpdatePolicyPanel();
	private CardLayout cards = new CardLayout();
	private JPanel right = new JPanel(cards);
	private AxxNeComboBox neCombo;

	/**
	 * Receives the download status of the current network element from the server.
	 */
	private IStatusFeedback statusListener = new IStatusFeedback() {
		public void setStatusText(String text) {
			getApplicationContext().setStatusText(text);
		}

		public void setStatusText(String text, int mode) {
			getApplicationContext().setStatusText(text);
		}

		public void setStatusProgress(int value) {
			getApplicationContext().setStatusProgress(value);
		}

		public void setStatus(Object name, Object value) {
			if ("REFRESH".equals(name)) {
				refreshStatus((SoftwareEntry) value);
			}
		}
	};

	/**
	 * @return the action names of the window
	 */
	protected abstract String[] getActionNames();

	/**
	 * @return the destination (module list) panel
	 */
	public abstract DestinationPanel getDestinationPanel();

	/**
	 * @return the module panel component
	 */
	protected abstract JComponent getModuleComponent();

	/**
	 * Shows a status update in the module panel.
	 * @param entry the entry
	 */
	protected abstract void refreshStatus(SoftwareEntry entry);

	/**
	 * @param ne the network element to select
	 * @return the operation selecting it
	 */
	protected abstract AppOperation createNeSelectOp(MOID ne);

	/**
	 * @return the download service
	 */
	public abstract SWDownloadMBean getSWDownloadMBean();

	/**
	 * Builds the window; the network element is the configured equipment or the one chosen in the
	 * network element box.
	 */
	public void initUI() {
		super.initUI(getActionNames());
		getContentPane().setLayout(new BorderLayout());
		getApplicationContext().add(getClass(), this);
		getApplicationContext().add("FEATURES", Integer.valueOf(0));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (!Env.getInstance().getBoolean("clients.preventNESelection") && !MgtUtil.isCraft()) {
			neCombo = new AxxNeComboBox("swdownload", null);
			neCombo.setSelectedItem(null);
			neCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectNE(neCombo.getSelectedNE());
				}
			});
			top.add(new JLabel("Network Element"));
			top.add(neCombo);
		}
		top.add(neTimeLabel);
		right.add(new WelcomePanel(), "welcome");
		right.add(getModuleComponent(), "module");
		right.add(updatePolicyPanel, "policy");
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getDestinationPanel(), right);
		split.setDividerLocation(200);
		// the welcome texts are long lines: the window opens at a size that fits the screen
		split.setPreferredSize(new Dimension(950, 420));
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottom.add(new JLabel("Restart NE Time:"));
		bottom.add(restartCombo);
		bottom.add(autoSwitch);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		if (neCombo == null) {
			selectNE((MOID) Env.getInstance().getObject("EQUIPMENT.MOID"));
		}
	}

	/**
	 * Queues the selection of a network element.
	 * @param ne the network element, null for none
	 */
	public void selectNE(MOID ne) {
		getApplicationContext().add("NE", ne);
		cards.show(right, "welcome");
		getApplicationContext().addOp(createNeSelectOp(ne));
	}

	/**
	 * Shows the module panel, or the update policy panel.
	 * @param updatePolicy whether the update policy panel is shown
	 */
	public void showModulePanel(boolean updatePolicy) {
		cards.show(right, updatePolicy ? "policy" : "module");
	}

	/** @return the selected network element */
	public MOID getCurrentNE() {
		return currentNE;
	}

	/** @param ne the selected network element */
	public void setCurrentNE(MOID ne) {
		currentNE = ne;
	}

	/** @param time the time on the network element, null if unknown */
	public void setNeTime(Date time) {
		neTimeLabel.setText(time == null ? "" : "NE time: " + time);
	}

	/** @return the listener of the download status */
	public IStatusFeedback getStatusListener() {
		return statusListener;
	}

	/** @return the update policy panel */
	public UpdatePolicyPanel getUpdatePolicyPanel() {
		return updatePolicyPanel;
	}

	/** @param features the download features of the network element */
	public void setFeatures(int features) {
		this.features = features;
		getApplicationContext().add("FEATURES", Integer.valueOf(features));
	}

	/** @return the download features of the network element */
	public int getFeatures() {
		return features;
	}

	/** @return the restart time chosen in the window */
	public Date getRestartTime() {
		return restartCombo.getRestartTime();
	}

	/** @return the chosen date/time of the restart choice, null if none */
	public Date getCustomRestartTime() {
		return restartCombo.getCustomRestartTime();
	}

	/** @return the index of the restart choice */
	public int getRestartSelection() {
		return restartCombo.getSelectedIndex();
	}

	/** @return whether the bank is switched after a download */
	public boolean getAutoSwitch() {
		return autoSwitch.isSelected();
	}
}
