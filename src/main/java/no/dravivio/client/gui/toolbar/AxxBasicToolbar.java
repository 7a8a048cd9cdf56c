package no.dravivio.client.gui.toolbar;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A plain bar of buttons laid out along one axis (BoxLayout X_AXIS or Y_AXIS).
 */
public class AxxBasicToolbar extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Creates the bar. */
	public AxxBasicToolbar(int axis) {
		setLayout(new BoxLayout(this, axis));
	}
}
