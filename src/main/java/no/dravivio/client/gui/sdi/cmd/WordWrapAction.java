package no.dravivio.client.gui.sdi.cmd;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextArea;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;

/**
 * Switches line wrapping of the text areas of the window on and off.
 */
public class WordWrapAction extends AxxToggleAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the toggle "WordWrap".
	 */
	public WordWrapAction() {
		super("WordWrap", "Word Wrap", "WordWrap.gif", "Wrap long lines", "", 'W');
	}

	/**
	 * Applies the state to every text area of the window.
	 */
	public AxxResult execute(AxxParam param) {
		if (appContext == null || appContext.getDesktopWindow() == null) {
			return AxxResult.error("No window");
		}
		wrap(appContext.getDesktopWindow().getUI(), isSelected());
		return OK;
	}

	private static void wrap(Component c, boolean on) {
		if (c instanceof JTextArea) {
			((JTextArea) c).setLineWrap(on);
			((JTextArea) c).setWrapStyleWord(on);
		}
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				wrap(cs[i], on);
			}
		}
	}
}
