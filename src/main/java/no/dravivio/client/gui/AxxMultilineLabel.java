package no.dravivio.client.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Read-only text shown like a label over several lines, wrapped at words.
 */
public class AxxMultilineLabel extends JTextArea {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty label.
	 */
	public AxxMultilineLabel() {
		this("");
	}

	/**
	 * @param text the text
	 */
	public AxxMultilineLabel(String text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}
}
