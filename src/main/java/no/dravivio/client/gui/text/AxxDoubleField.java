/*
 * Swing text field that edits an AxxDouble through a UnitMaskDocument. setValue rebuilds the
 * document and takes its constraint from the value, and getValue parses the document text back
 * into a value that carries that constraint.
 */
package no.dravivio.client.gui.text;

import javax.swing.text.Document;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.common.val.AxxDouble;
import no.dravivio.common.val.AxxDoubleConstraint;

public class AxxDoubleField extends AxxTextField {
	private static final long serialVersionUID = -3411060754265855516L;
	private AxxDoubleConstraint constraints;
	private String unit;

	public AxxDoubleField(
		AxxDouble value) {
	}
	
	public AxxDoubleField() {
		this(null);
	}
	
	public void setValue(
	AxxDouble value) {
		setToolTipText(null);
		if (value != null) {
			UnitMaskDocument doc = new UnitMaskDocument(unit, this);
			// A value without a constraint sets the field to null, so the tooltip stays cleared
			// and negative input stays off. A null value leaves the previous constraint in place.
			if ((constraints = (AxxDoubleConstraint)(Object)value.getConstraint()) != null) {
				if (constraints.getMinValue() < 0.0d) {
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
		// Reads the current value and writes it back so that a new document is built with the new
		// unit. An empty field fails to parse, so it comes back as the zero value.
		setValue(getValue());
	}
	
	public AxxDouble getValue() {
		try {
			Document doc = getDocument();
			String tmp = getText();
			if (doc instanceof UnitMaskDocument) {
				tmp = ((UnitMaskDocument)doc).getText(false);
			}
			Double v = Double.valueOf(tmp);
			return new AxxDouble(v, constraints);
		} catch (Exception ex) { ex.printStackTrace(); }
		return new AxxDouble(0.0, constraints);
	}
}
