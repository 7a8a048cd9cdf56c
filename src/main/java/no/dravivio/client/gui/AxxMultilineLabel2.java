package no.dravivio.client.gui;

import javax.swing.JLabel;

/**
 * Label with an optional icon whose text may hold several lines (line breaks are kept). Empty text
 * keeps one blank line, so a layout does not jump when a message appears.
 */
public class AxxMultilineLabel2 extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty label.
	 */
	public AxxMultilineLabel2() {
		this(" ");
	}

	/**
	 * @param text the text
	 */
	public AxxMultilineLabel2(String text) {
		super();
		setVerticalTextPosition(TOP);
		setText(text);
	}

	/**
	 * Sets the text; line breaks start new lines, null or empty text keeps one blank line.
	 */
	public void setText(String text) {
		if (text == null || text.length() == 0) {
			text = " ";
		}
		if (text.indexOf('\n') >= 0 && !text.regionMatches(true, 0, "<html>", 0, 6)) {
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		}
		super.setText(text);
	}
}
