package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Heading of a group of fields: bold text over a line.
 */
public class AxxGroupLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param text the heading
	 */
	public AxxGroupLabel(String text) {
		super(text);
		Font f = UIManager.getFont("Label.font");
		if (f != null) {
			setFont(f.deriveFont(Font.BOLD));
		}
		Color line = UIManager.getColor("Separator.foreground");
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, line != null ? line : Color.gray),
				BorderFactory.createEmptyBorder(2, 0, 2, 0)));
	}
}
