package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Paragraph with an icon on the left, a bold title and a text under the title.
 */
public class AxxParagraph extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel iconLabel = new JLabel();
	private JLabel titleLabel = new JLabel();
	private AxxMultilineLabel textLabel = new AxxMultilineLabel();

	/**
	 * @param icon the icon, or null
	 * @param title the title
	 * @param text the text
	 */
	public AxxParagraph(Icon icon, String title, String text) {
		super(new BorderLayout(8, 2));
		setOpaque(false);
		iconLabel.setVerticalAlignment(JLabel.TOP);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		JPanel right = new JPanel(new BorderLayout(0, 2));
		right.setOpaque(false);
		right.add(titleLabel, BorderLayout.NORTH);
		right.add(textLabel, BorderLayout.CENTER);
		add(iconLabel, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setIcon(icon);
		setTitle(title);
		setText(text);
	}

	/**
	 * @param icon the icon, or null
	 */
	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}

	/**
	 * @param title the title
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * @param font the font of the title
	 */
	public void setTitleFont(Font font) {
		titleLabel.setFont(font);
	}

	/**
	 * @param text the text
	 */
	public void setText(String text) {
		textLabel.setText(text);
	}
}
