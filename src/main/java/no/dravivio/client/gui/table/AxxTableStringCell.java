package no.dravivio.client.gui.table;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.forms.FormEditorFocusListener;
import no.dravivio.client.gui.forms.IFormEditor;

/**
 * Editor that displays a single line string in an AxxTextField.
 *
 */
public class AxxTableStringCell extends AbstractAxxTableStringCell implements IFormEditor {
		
		
	private static final long serialVersionUID = -9059722525569892787L;

	private int keyListenerUses;

	/**
	 * Adds the given action listener to the text field. This method
	 * will internally create a KeyListener
	 * which will call <code>fireActionPerformed</code> on the text field.
	 * <p>
	 * The action listeners are notified each time a key is typed
	 * in the text field.
	 * 
	 * @see AxxTextField#fireActionPerformed
	 */
	public void addActionListener(ActionListener l) {
		((AxxTextField)textField).addActionListener(l);

		// One KeyAdapter is shared by all action listeners, and it is registered only once
		// while any action listener is attached.
		if (keyListener == null) {

			keyListener = new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// Deferred because keyTyped fires before the field inserts the character, so
					// listeners would otherwise see the old text.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((AxxTextField)textField).fireActionPerformed();
						}
					});
				}
			};
		}
		if (keyListenerUses++ == 0) {
			textField.addKeyListener(keyListener);
		}
	}

  /**
   * Remove action listener from text field.
   */
	public void removeActionListener(ActionListener l) {
		((AxxTextField)textField).removeActionListener(l);
		if (keyListenerUses > 0 && --keyListenerUses == 0) {
			textField.removeKeyListener(keyListener);
		}
	}

  /**
   * Returns a new AxxTextField as the text component.
   */
	public JTextComponent getTextComponent() {
		AxxTextField field = new AxxTextField();
		field.addFocusListener(new FormEditorFocusListener());
		return field;
	}

}
