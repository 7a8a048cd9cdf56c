package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * The side panel of a tool window: an icon, a title and a description above its content.
 */
public class SideBarPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel title = new JLabel();
	private JTextArea description = new JTextArea();
	private JPanel content = new JPanel(new BorderLayout());

	/**
	 * Creates the empty panel.
	 */
	public SideBarPanel() {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
		title.setVerticalTextPosition(SwingConstants.BOTTOM);
		title.setHorizontalTextPosition(SwingConstants.CENTER);
		description.setEditable(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setOpaque(false);
		content.setOpaque(false);
		JPanel top = new JPanel(new BorderLayout(0, 6));
		top.setOpaque(false);
		top.add(title, BorderLayout.NORTH);
		top.add(description, BorderLayout.CENTER);
		super.add(top, BorderLayout.NORTH);
		super.add(content, BorderLayout.CENTER);
	}

	/** Sets the title. */
	public void setTitle(String text) {
		title.setText(text);
	}

	/** Sets the description. */
	public void setDescription(String text) {
		description.setText(text);
	}

	/** Sets the icon. */
	public void setIcon(Icon icon) {
		title.setIcon(icon);
	}

	/** Puts the content below the title and description. */
	public java.awt.Component add(java.awt.Component c) {
		content.add(c, BorderLayout.CENTER);
		content.revalidate();
		return c;
	}
}
