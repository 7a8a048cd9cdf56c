package no.dravivio.client.appl.swdownload;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

/**
 * Panel shown for the "update policy" module of a network element.
 */
public class UpdatePolicyPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label = new JLabel("No network element selected");

	public UpdatePolicyPanel() {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(new EmptyBorder(10, 10, 10, 10));
		add(label, BorderLayout.NORTH);
	}

	/**
	 * @param ne the network element whose update policy is shown
	 */
	public void setNE(MOID ne) {
		label.setText(ne == null ? "No network element selected" : "Update policy of " + GUIMOID.getInstance(ne).getLabel());
	}
}
