/*
 * Edits a single AxxUInt64 value, both as a table cell and as a form field. setValue installs a
 * value and rebuilds the input document from the value's constraint: digits, a minus sign only if
 * the minimum is negative, and any named values. getCellEditorValue turns the typed text back into
 * a value, but only when the text has changed. The focus listener moves between a unit-free
 * editing view and a committed view with the unit. In forms, a key listener recolours the field's
 * validity after each keystroke.
 */
package no.dravivio.client.gui.editors;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigInteger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AxxUInt64Field;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.val.AxxUInt64;
import no.dravivio.common.val.AxxUInt64Constraint;

/**
 * UInt64Editor controls editing of a single value. It subclasses from AxxTableStringCell.
 */

public class UInt64Editor extends AxxTableStringCell {

	private static final long serialVersionUID = -2172508861032438795L;

	private Object editValue;

	private AxxUInt64Constraint valConstraint;

	/**
	 * Makes sure getFormComponent adds the key listener only once, even though it is called for
	 * every form value.
	 */
	private boolean initialize = true;

	private KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			// The check is deferred with invokeLater because listeners see keyTyped before the
			// field inserts the character, so an immediate read would parse the old text.
			if (textField instanceof AxxTextField) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						((AxxTextField) textField).setContentValid(isValid(getCellEditorValue()));
					}
				});
			}
		}
	};

	/**
	 * Both handlers rebuild the display through setValue, so the document and the tooltip always
	 * match the current editValue.
	 */
	FocusListener listener = new FocusListener() {
		public void focusGained(FocusEvent event) {
			showUnit(false);
			setValue(editValue);
			// Puts the caret after the last character so typing continues at the end of the
			// re-rendered text.
			textField.setCaretPosition(textField.getText().length());
		}

		public void focusLost(FocusEvent event) {
			// Called only for its side effect, which commits the typed text into editValue before
			// the unit view re-renders it.
			getCellEditorValue();
			showUnit(true);
			setValue(editValue);
		}
	};

	public UInt64Editor() {
		// Starting mask until a value arrives; setValue replaces this document with one derived
		// from the value's constraint.
		setDocument(new MaskCharDocument("-0123456789"));
		textField.addFocusListener(listener);
	}

	/**
	 * @see no.dravivio.client.gui.table.AxxTableStringCell#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Runs after super so the constraint-based document and text replace whatever the
		// superclass set up.
		setValue(value);
		return textField;
	}

	@Override
	protected boolean isValid(Object value) {
		// A null value, or a value without an AxxUInt64Constraint, counts as valid.
		if (value != null) {
			AxxUInt64 ai = (AxxUInt64) value;
			Object aic = ai.getConstraint();
			if (aic instanceof AxxUInt64Constraint) {
				AxxUInt64Constraint cnst = (AxxUInt64Constraint) aic;
				return cnst.isLegal(ai.value());
			}
		}
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		String v = textField.getText();
		// Text is parsed only when it differs from the current value's string. With no current
		// value, any non-empty text is parsed.
		if (editValue == null ? !v.isEmpty() : !v.equals(editValue.toString())) {
			// Stays zero if parsing fails, so bad text with no previous value yields an AxxUInt64
			// of 0; with a previous value, a failed parse keeps that value.
			BigInteger ival = BigInteger.ZERO;
			// Constraint names take priority over numeric parsing, so a name that also looks
			// numeric is still resolved through createValue.
			if (valConstraint != null && valConstraint.getNames().contains(v)) {
				editValue = valConstraint.createValue(v);
			} else {
				try {
					ival = AxxUInt64Constraint.parseUInt64(v);
					AxxUInt64 ai = new AxxUInt64(ival, valConstraint);
					ai.setValue(ival);
					editValue = ai;
				} catch (Exception ex) {
					if (editValue == null) {
						editValue = new AxxUInt64(ival);
					}
				}
			}
		}
		return editValue;
	}

	private void setValue(Object value) {
		this.editValue = value;
		textField.setToolTipText(null);
		// Cleared on every call, so a value without a constraint does not inherit the previous
		// value's limits or names.
		valConstraint = null;
		MaskCharDocument document;
		if (value != null) {
			String mask = "0123456789";
			AxxUInt64 ai = (AxxUInt64) value;
			valConstraint = (AxxUInt64Constraint) (Object) ai.getConstraint();

			if (valConstraint != null) {
				// Allow a minus sign only when negative values are legal
				Comparable cmin = valConstraint.getMinValue();
				// For example, a minimum of -5 gives the mask "-0123456789", and a minimum of 0
				// gives digits only.
				if (cmin.compareTo(BigInteger.ZERO) <= -1) {
					mask = "-" + mask;
				}

				String tooltip = valConstraint.toString();

				textField.setToolTipText("Legal values: " + tooltip);
			}

			document = new MaskCharDocument(mask);

			if (valConstraint != null) {
				String[] validNames = valConstraint.getNames().toArray(new String[0]);
				// Constraint names are accepted as whole strings, on top of the single characters
				// allowed by the mask.
				document.setAcceptedStrings(validNames);
			}

			textField.setDocument(document);
			setTextValue(value);
		} else {
			// A null value only clears the text and leaves the earlier document and its mask in
			// place.
			textField.setText("");
		}
		// Only AxxUInt64Field, the type that getTextComponent creates, gets the validity colour.
		if (textField instanceof AxxUInt64Field) {
			((AxxUInt64Field) textField).setContentValid(isValid(value));
		}
	}

	/*
	 * @see no.dravivio.client.gui.table.AxxTableStringCell#getTextComponent()
	 */
	@Override
	public JTextComponent getTextComponent() {
		return new AxxUInt64Field();
	}

	/*
	 * UInt64Editor is used by form too...
	 * 
	 * @see no.dravivio.client.gui.table.AxxTableStringCell#getFormComponent(java.awt.Component,
	 * no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
	 */
	@Override
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {

		if (initialize) {
			textField.addKeyListener(keyListener);
			initialize = false;
		}

		super.getFormComponent(container, model, node, value);
		setValue(value);
		return textField;
	}

}
