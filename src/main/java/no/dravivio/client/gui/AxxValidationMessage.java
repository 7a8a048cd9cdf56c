package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Message bar telling the user why an input is refused. Showing or hiding it fires the property
 * changes {@link #ANIMATION_STARTED} and {@link #ANIMATION_COMPLETE}, so the owner can keep its
 * view in place.
 */
public class AxxValidationMessage extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Property fired when the message starts to show or hide. */
	public static final String ANIMATION_STARTED = "animationStarted";
	/** Property fired when the message has been shown or hidden. */
	public static final String ANIMATION_COMPLETE = "animationComplete";

	private JLabel label = new JLabel();

	/**
	 * @param text the message
	 */
	public AxxValidationMessage(String text) {
		super(new BorderLayout());
		label.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(label, BorderLayout.CENTER);
		setBackground(new Color(255, 255, 225));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		setText(text);
	}

	/**
	 * @param text the message
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * Shows or hides the message.
	 * @param show true to show
	 */
	public void showMessage(boolean show) {
		if (show == isVisible()) {
			return;
		}
		firePropertyChange(ANIMATION_STARTED, !show, show);
		setVisible(show);
		if (getParent() != null) {
			getParent().validate();
		}
		firePropertyChange(ANIMATION_COMPLETE, !show, show);
	}
}
