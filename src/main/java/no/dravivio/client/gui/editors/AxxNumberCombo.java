/*
 * A ComboBoxEditor panel around one AxxTextField that edits a whole number. setValue installs a
 * digits-and-minus mask document and shows the value; as the user types, a deferred parse stores
 * the text as a Long in number, which getValue and getItem return. Borders are adjusted to the
 * current look and feel. Action listeners go both on the text field, so Enter reaches them, and
 * into the panel's own list, which fireActionEvent walks.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.text.MaskCharDocument;

public class AxxNumberCombo extends JPanel implements ComboBoxEditor {
	private AxxTextField textfield = new AxxTextField();
	/**
	 * Last value set or parsed; text that fails to parse leaves it unchanged.
	 */
	private Object number;
	public AxxNumberCombo() {
		super(new GridBagLayout());
		add(textfield, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		String lookAndFeelId = UIManager.getLookAndFeel().getID();
		// Under Windows the field's border moves to the panel and the field keeps only 2 pixels of
		// left padding.
		if (lookAndFeelId.contains("Windows")) {
			Border border = textfield.getBorder();
			textfield.setBorder(new EmptyBorder(0, 2, 0, 0));
			setBorder(border);
		} else if (lookAndFeelId.contains("Motif")) {
			// Motif keeps the default border
		} else if (lookAndFeelId.contains("Metal")) {
			textfield.setBorder(new LineBorder(new Color(122, 138, 153)));
		}
		setBackground(textfield.getBackground());

		textfield.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textfield.selectAll();
			}
		});
		textfield.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				// Deferred because keyTyped runs before the character enters the document. Empty
				// text or "-" alone fails Long.parseLong, and number keeps its previous value.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String tmp = textfield.getText();
						try {
							Number value = Long.parseLong(tmp.trim());
							number = value;
						} catch(Exception ex) {
							//don't care...
						}
					}
				});
			}
		});
	}
	public void setValue(Object value) {
		// Needs a non-null Number: null fails at toString and other types fail the cast. Each call
		// installs a fresh mask document.
		number = (Number) value;
		textfield.setDocument(new MaskCharDocument("0123456789-"));
		textfield.setText(value.toString());
	}
	public Object getValue() {
		return number;
	}

	public JTextField getTextComponent() {
		return textfield;
	}
	public void addActionListener(ActionListener l) {
		textfield.addActionListener(l);
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		textfield.removeActionListener(l);
		listenerList.remove(ActionListener.class, l);
	}
	public Component getEditorComponent() {
		return this;
	}
	public Object getItem() {
		return number;
	}

	public void selectAll() {
		textfield.selectAll();
	}
	public void setItem(Object value) {
		// Null is ignored, and the text field's text is not updated here.
		if (value != null)
			number = (Number) value;
	}
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// setForeground can run from the JPanel constructor while textfield is still null.
		if (textfield != null)
			textfield.setForeground(fg);
	}
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textfield.setEnabled(enabled);
	}
	/**
	 * Notifies only listeners added through addActionListener, with this panel as the source.
	 */
	protected void fireActionEvent() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_PERFORMED");
		ActionListener[] list = listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < list.length; i++) {
			list[i].actionPerformed(e);
		}
	}
	public void setContentValid(boolean valid) {
		textfield.setContentValid(valid);
	}

	public void setDocument(MaskCharDocument document) {
		if (textfield != null)
			textfield.setDocument(document);
	}

	@Override
	public void setToolTipText(String tip) {
		super.setToolTipText(tip);
		textfield.setToolTipText(tip);
	}
}
