/*
 * Swing text field that edits an AxxUInt64 as a BigInteger through a UnitMaskDocument. setValue
 * builds a new document each time and keeps the value's constraint, and getValue parses the
 * document text with the constraint's parseUInt64.
 */
package no.dravivio.client.gui.text;

import java.math.BigInteger;

import javax.swing.text.Document;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.common.val.AxxUInt64;
import no.dravivio.common.val.AxxUInt64Constraint;

public class AxxUInt64Field extends AxxTextField {
	private static final long serialVersionUID = 2226450311601739675L;
	private AxxUInt64Constraint constraints;
	private String unit;

	public AxxUInt64Field(
		AxxUInt64 value) {
	}
	
	public AxxUInt64Field() {
		this(null);
	}
	
	public void setValue(
	AxxUInt64 value) {
		setToolTipText(null);
		if (value != null) {
			UnitMaskDocument doc = new UnitMaskDocument(unit, this);
			if ((constraints = (AxxUInt64Constraint)(Object)value.getConstraint()) != null) {
				// compareTo returns a negative number only when the minimum is below zero, so a
				// minus sign is allowed only then.
				if (constraints.getMinValue().compareTo(BigInteger.ZERO) <= -1) {
					doc.setAllowNegative(true);
				}				
				setToolTipText("Legal values: " + constraints.toString());
			}
			setDocument(doc);
			setText(value.toString());
		} else {
			setDocument(new UnitMaskDocument(unit, this));
			setText("");
		}
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
		// Rebuilds the document with the new unit by re-applying the current value. Text that does
		// not parse turns into zero.
		setValue(getValue());
	}
	
	public AxxUInt64 getValue() {
		try {
			Document doc = getDocument();
			String tmp = getText();
			if (doc instanceof UnitMaskDocument) {
				tmp = ((UnitMaskDocument)doc).getText(false);
			}
			BigInteger v = AxxUInt64Constraint.parseUInt64(tmp);
			return new AxxUInt64(v, constraints);
		} catch (Exception ex) { ex.printStackTrace(); }
		return new AxxUInt64(BigInteger.ZERO, constraints);
	}
}
