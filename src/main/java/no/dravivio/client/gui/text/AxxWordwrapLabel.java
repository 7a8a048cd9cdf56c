package no.dravivio.client.gui.text;

import javax.swing.JLabel;

/**
 * Label whose text wraps at word boundaries to the width it is given.
 */
public class AxxWordwrapLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty label.
	 */
	public AxxWordwrapLabel() {
		super();
		setVerticalAlignment(TOP);
		setVerticalTextPosition(TOP);
	}

	/**
	 * Sets the text; plain text is wrapped as HTML so that it breaks into lines.
	 */
	public void setText(String text) {
		if (text != null && !text.regionMatches(true, 0, "<html>", 0, 6)) {
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		}
		super.setText(text);
	}
}
