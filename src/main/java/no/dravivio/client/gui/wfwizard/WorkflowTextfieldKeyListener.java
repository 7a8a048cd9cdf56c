package no.dravivio.client.gui.wfwizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Stores the text of a field in the workflow a while after the user stopped typing, so the
 * workflow can check it (e.g. for a name already in use) while the user is on the page.
 */
public class WorkflowTextfieldKeyListener extends KeyAdapter {

	private WFEngine mgr;
	private String key;
	private Timer timer;
	private JTextComponent field;

	/**
	 * @param mgr the workflow engine
	 * @param key the key of the value in the workflow
	 * @param delay the pause after the last key, in milliseconds
	 */
	public WorkflowTextfieldKeyListener(WFEngine mgr, String key, int delay) {
		this.mgr = mgr;
		this.key = key;
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				store();
			}
		});
		timer.setRepeats(false);
	}

	/**
	 * Restarts the pause after each key.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getSource() instanceof JTextComponent) {
			field = (JTextComponent) e.getSource();
			timer.restart();
		}
	}

	private void store() {
		if (field == null) {
			return;
		}
		Object value = field instanceof WorkflowTextfield ? ((WorkflowTextfield) field).getValue() : field.getText();
		if (value != null) {
			mgr.set(key, value);
		}
	}
}
