package no.dravivio.client.gui.combo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Combo-box-like component: an editor component with an arrow button beside it that opens a popup
 * menu under the component. Subclasses choose the editor and the menu and say how action
 * listeners are attached.
 */
public abstract class AbstractPopupComboBox extends JPanel {

	private static final long serialVersionUID = 1L;

	private JComponent editor;
	private JPopupMenu popupMenu;
	private boolean adjustWidth = false;
	private boolean editable = true;
	private JButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);

	/**
	 * Creates the component with its arrow button and no editor.
	 */
	public AbstractPopupComboBox() {
		super(new BorderLayout());
		arrow.setFocusable(false);
		add(arrow, BorderLayout.EAST);
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});
	}

	/**
	 * Opens the popup menu under the component.
	 */
	public void showPopup() {
		if (popupMenu == null || !isShowing() || !isEnabled()) {
			return;
		}
		if (adjustWidth) {
			Dimension d = popupMenu.getPreferredSize();
			popupMenu.setPopupSize(Math.max(d.width, getWidth()), d.height);
		}
		popupMenu.show(this, 0, getHeight());
	}

	/**
	 * @param adjust true to make the popup at least as wide as the component
	 */
	public void setAdjustWidth(boolean adjust) {
		this.adjustWidth = adjust;
	}

	/**
	 * @param menu the menu the arrow opens
	 */
	public void setPopupMenu(JPopupMenu menu) {
		this.popupMenu = menu;
	}

	/**
	 * @return the menu the arrow opens
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Sets the component the value is typed into.
	 * @param editor the editor component
	 */
	public void setEditor(JComponent editor) {
		if (this.editor != null) {
			remove(this.editor);
		}
		this.editor = editor;
		add(editor, BorderLayout.CENTER);
		editor.setEnabled(isEnabled() && editable);
		revalidate();
	}

	/**
	 * @param editable false to let the value be chosen only through the popup
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editor != null) {
			editor.setEnabled(isEnabled() && editable);
		}
	}

	/**
	 * Enables or disables the arrow and the editor.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		arrow.setEnabled(enabled);
		if (editor != null) {
			editor.setEnabled(enabled && editable);
		}
	}

	/**
	 * @param l listener told when the value changes
	 */
	public abstract void addActionListener(ActionListener l);

	/**
	 * @param l the listener to remove
	 */
	public abstract void removeActionListener(ActionListener l);
}
