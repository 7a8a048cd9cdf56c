package no.dravivio.client.gui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

import no.dravivio.common.lang.TranslationManager;

/**
 * Push button of the client; it translates its text. With auto-raise on, the border and background
 * are painted only while the mouse is over the button.
 */
public class AxxButton extends JButton {

	private static final long serialVersionUID = 1L;

	private boolean autoRaise = false;

	/**
	 * Creates a button without text or icon.
	 */
	public AxxButton() {
		super();
		init();
	}

	/**
	 * Creates a button with the given text.
	 * @param text the text
	 */
	public AxxButton(String text) {
		super(text);
		init();
	}

	/**
	 * Creates a button with the given icon.
	 * @param icon the icon
	 */
	public AxxButton(Icon icon) {
		super(icon);
		init();
	}

	/**
	 * Creates a button with the given text and icon.
	 * @param text the text
	 * @param icon the icon
	 */
	public AxxButton(String text, Icon icon) {
		super(text, icon);
		init();
	}

	private void init() {
		// Narrow margins: the dialogs give their buttons fixed sizes (e.g. 60 x 22).
		setMargin(new Insets(2, 2, 2, 2));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (autoRaise && isEnabled()) {
					setBorderPainted(true);
					setContentAreaFilled(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				if (autoRaise) {
					setBorderPainted(false);
					setContentAreaFilled(false);
				}
			}
		});
	}

	/**
	 * Sets the text, translated by the TranslationManager (as AxxCheckBox does).
	 * @param text the text or a "$key"
	 */
	public void setText(String text) {
		super.setText(TranslationManager.getInstance().getString(text));
	}

	/**
	 * Turns auto-raise on or off.
	 * @param autoRaise true to paint the border only on mouse over
	 */
	public void setAutoRaise(boolean autoRaise) {
		this.autoRaise = autoRaise;
		setBorderPainted(!autoRaise);
		setContentAreaFilled(!autoRaise);
	}
}
