package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.im.common.wfm.WFEngine;

/**
 * Text field bound to a value of a workflow: {@link #fetch()} shows the engine's value, ENTER or
 * leaving the field stores the text back (as an Integer or a String, by the field's type).
 */
public class WorkflowTextfield extends JTextField {

	private static final long serialVersionUID = 1L;

	private WFEngine mgr;
	private Class type;
	private String key;

	/**
	 * @param mgr the workflow engine
	 * @param type the value class: Integer.class or String.class
	 * @param key the key of the value in the workflow
	 */
	public WorkflowTextfield(WFEngine mgr, Class type, String key) {
		this.mgr = mgr;
		this.type = type;
		this.key = key;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				store();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				store();
			}
		});
	}

	/**
	 * @return the key of the value in the workflow
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the text as a value of the field's type; null for text that is no number in an
	 *         Integer field
	 */
	public Object getValue() {
		String text = getText().trim();
		if (type == Integer.class) {
			try {
				return Integer.valueOf(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return getText();
	}

	/**
	 * Stores the text in the workflow, if it is a value of the field's type.
	 */
	public void store() {
		Object value = getValue();
		if (value != null && isEditable() && isEnabled()) {
			mgr.set(key, value);
		}
	}

	/**
	 * Reads the value from the workflow and shows it (on the event thread).
	 */
	public void fetch() {
		final Object value = mgr.get(key);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setText(value == null ? "" : value.toString());
			}
		});
	}
}
