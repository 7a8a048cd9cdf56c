package no.dravivio.client.gui.spinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Number spinner whose action listeners are told each time the value changes.
 */
public class AxxNumberSpinner extends JSpinner {

	private static final long serialVersionUID = 1L;

	private EventListenerList actionListeners;

	/**
	 * Creates a spinner from 0 to 100 in steps of 1.
	 */
	public AxxNumberSpinner() {
		super(new AxxSpinnerNumberModel());
		actionListeners = new EventListenerList();
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireActionPerformed();
			}
		});
	}

	/**
	 * @return the number model
	 */
	public SpinnerNumberModel getModel() {
		return (SpinnerNumberModel) super.getModel();
	}

	/**
	 * @param model the number model
	 */
	public void setModel(SpinnerNumberModel model) {
		super.setModel(model);
	}

	/**
	 * @return the text field of the spinner
	 */
	public JFormattedTextField getTextComponent() {
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}

	/**
	 * Enables or disables the spinner and its text field.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (getEditor() instanceof JSpinner.DefaultEditor) {
			getTextComponent().setEnabled(enabled);
		}
	}

	/**
	 * @param l listener told on each value change
	 */
	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class, l);
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeActionListener(ActionListener l) {
		actionListeners.remove(ActionListener.class, l);
	}

	private void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "value");
		ActionListener[] ls = actionListeners.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].actionPerformed(e);
		}
	}
}
