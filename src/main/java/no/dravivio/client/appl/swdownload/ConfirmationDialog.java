package no.dravivio.client.appl.swdownload;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.ICallback;
import no.dravivio.common.resource.ResourceService;

/**
 * Asks to confirm a direct download, with the restart time and bank switch to use. On OK the
 * callback is called with this dialog.
 */
public class ConfirmationDialog extends DialogWindow {

	private static final long serialVersionUID = 1L;

	private String text;
	private ICallback callback;
	private RestartCombo restartCombo = new RestartCombo();
	private JCheckBox switchBank = new JCheckBox("Auto switch bank", true);

	/**
	 * Constructor
	 * @param parent the parent window
	 * @param text the question
	 * @param callback called with this dialog on OK
	 */
	public ConfirmationDialog(DesktopWindow parent, String text, ICallback callback) {
		super("Confirm download", parent, true);
		this.text = text;
		this.callback = callback;
	}

	/**
	 * Called before the window is opened.
	 */
	public void initUI() {
		setIcon(ResourceService.getInstance().getImage("Download.gif"));
		setText(text);
		setButtons(2);
		setLayout(new GridBagLayout());
		add(new JLabel("Restart NE Time:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		add(restartCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
		add(switchBank, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
	}

	/**
	 * Calls the callback with this dialog.
	 * @return true
	 */
	public boolean apply() {
		callback.call(this);
		return true;
	}

	/**
	 * @return the chosen restart time
	 */
	public Date getRestartTime() {
		return restartCombo.getRestartTime();
	}

	/**
	 * @return whether the bank is switched after the download
	 */
	public boolean getSwitchBank() {
		return switchBank.isSelected();
	}
}
