package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Combo box bound to an enum value of a workflow (model {@link AxxEnumComboBoxModel}).
 * {@link #fetch()} shows the engine's value; choosing a label stores the new value.
 */
public class WorkflowComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private WFEngine mgr;
	private String key;
	private AxxEnumComboBoxModel enumModel = new AxxEnumComboBoxModel();
	private boolean fetching = false;

	/**
	 * @param mgr the workflow engine
	 * @param key the key of the value in the workflow
	 */
	public WorkflowComboBox(WFEngine mgr, String key) {
		this.mgr = mgr;
		this.key = key;
		setModel(enumModel);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!fetching && enumModel.getEnum() != null) {
					WorkflowComboBox.this.mgr.set(WorkflowComboBox.this.key, enumModel.getEnum().clone());
				}
			}
		});
	}

	/**
	 * Reads the value from the workflow and shows it (on the event thread); when it returns, the
	 * model holds the value, as callers read it right after.
	 */
	public void fetch() {
		final Object value = mgr.get(key);
		Runnable show = new Runnable() {
			public void run() {
				fetching = true;
				try {
					enumModel.setEnum(value instanceof AxxEnum ? (AxxEnum) ((AxxEnum) value).clone() : null);
				} finally {
					fetching = false;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
