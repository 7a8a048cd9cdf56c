package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Check box bound to a value of a workflow, a Boolean or an enum whose value 1 means true
 * (false is 2 where the enum knows 2, else 0). {@link #fetch()} shows the engine's value; a click
 * stores the new value.
 */
public class WorkflowCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private WFEngine mgr;
	private Class type;
	private String key;
	private Object value;

	/**
	 * @param mgr the workflow engine
	 * @param type the value class: Boolean.class or AxxEnum.class
	 * @param key the key of the value in the workflow
	 */
	public WorkflowCheckBox(WFEngine mgr, Class type, String key) {
		this.mgr = mgr;
		this.type = type;
		this.key = key;
		setOpaque(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				store();
			}
		});
	}

	private void store() {
		boolean selected = isSelected();
		if (type == AxxEnum.class) {
			if (!(value instanceof AxxEnum)) {
				return;
			}
			AxxEnum en = (AxxEnum) ((AxxEnum) value).clone();
			int off = 0;
			AxxValueConstraint c = en.getConstraint();
			if (c instanceof AxxEnumConstraint && ((AxxEnumConstraint) c).isValid(2)) {
				off = 2;
			}
			en.setValue(String.valueOf(selected ? 1 : off));
			value = en;
			mgr.set(key, en);
		} else {
			value = Boolean.valueOf(selected);
			mgr.set(key, value);
		}
	}

	/**
	 * Reads the value from the workflow and shows it (on the event thread).
	 */
	public void fetch() {
		final Object v = mgr.get(key);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				value = v;
				if (v instanceof AxxEnum) {
					setSelected(((AxxEnum) v).value() == 1);
				} else if (v instanceof Boolean) {
					setSelected(((Boolean) v).booleanValue());
				} else {
					setSelected(false);
				}
			}
		});
	}
}
