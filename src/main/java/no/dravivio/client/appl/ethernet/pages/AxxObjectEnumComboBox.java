package no.dravivio.client.appl.ethernet.pages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.AttributeList;

/**
 * Combo box choosing one object (an AttributeList, its first attribute the MOID) of a workflow
 * value. fetch() reads the choices (a collection of AttributeList) from the workflow under the key;
 * a choice made by the user is set back under the same key.
 */
public class AxxObjectEnumComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private WFEngine mgr;
	private String key;
	private boolean fetching = false;

	/**
	 * Constructor
	 * @param mgr the workflow engine
	 * @param key the workflow value key
	 */
	public AxxObjectEnumComboBox(WFEngine mgr, String key) {
		this.mgr = mgr;
		this.key = key;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object selected = getSelectedItem();
				if (!fetching && selected != null) {
					AxxObjectEnumComboBox.this.mgr.set(AxxObjectEnumComboBox.this.key, selected);
				}
			}
		});
	}

	/**
	 * Reads the choices from the workflow; the earlier choice stays selected when it is still offered.
	 * May be called from any thread.
	 */
	public void fetch() {
		final Object value = mgr.get(key);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fetching = true;
				Object selected = getSelectedItem();
				DefaultComboBoxModel model = new DefaultComboBoxModel();
				if (value instanceof AttributeList) {
					model.addElement(value);
					selected = value;
				} else if (value instanceof Collection) {
					for (Iterator i = ((Collection) value).iterator(); i.hasNext();) {
						model.addElement(i.next());
					}
				}
				setModel(model);
				if (selected != null && model.getIndexOf(selected) >= 0) {
					setSelectedItem(selected);
				} else if (model.getSize() > 0) {
					setSelectedIndex(0);
				}
				fetching = false;
			}
		});
	}
}
