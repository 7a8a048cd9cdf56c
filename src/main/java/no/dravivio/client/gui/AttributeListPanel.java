/*
 * Shows an AttributeList as a two-column GridBag form, with names right-aligned in column 0 and
 * values in column 1, below an optional title spanning both columns. setAttributes rebuilds all
 * rows while keeping the title, and addRow places each row at the current row counter and advances
 * it.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

/**
 * a panel containing a list of Attribute objects.
 */
public class AttributeListPanel extends JPanel {
	private static final long serialVersionUID = -2360152135770073L;
	private static final String DIVIDER = ":";
	private static final int MARGIN = 6;
	private JComponent title;
	/**
	 * Next free grid row; starts at 1 when a title occupies row 0.
	 */
	private int row = 0;

	public AttributeListPanel() {
		this(null);
	}

	public AttributeListPanel(JComponent title) {
		super(new GridBagLayout());
		this.title = title;
		setOpaque(false);
		if (title != null) {
			add(title, new GridBagConstraints(0,0,2,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,MARGIN,0),0,0));
			row++;
		}
	}

	/**
	 * Removes every child except the title, resets row, then adds one row per attribute. Every row
	 * but the last gets a 6-pixel bottom gap: with three attributes the margins are 6, 6 and 0. An
	 * empty list leaves only the title.
	 */
	public void setAttributes(AttributeList list) {
		int num = list.size();
		Component[] comps = getComponents();
		row = title != null ? 1 : 0;
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] != title) {
				remove(comps[i]);
			}
		}
		for (int i = 0; i < num; i++) addRow(list.getAttribute(i), i != num -1 ? MARGIN : 0);
		validate();
	}

	/**
	 * Appends ":" to names that lack it, and shows enum values by their label and null as an empty
	 * string. A Boolean becomes a disabled check box and anything else a label with its toString.
	 * The value column has weight 1.0, so it takes the extra width.
	 */
	private void addRow(Attribute attr, int bMargin) {
		String name = attr.getName();
		Object value = attr.getValue();
		if (!name.endsWith(DIVIDER)) name = name + DIVIDER;
		if (value instanceof AxxEnum) value = ((AxxEnum)value).getLabel();
		else if (value instanceof AxxStringEnum) value = ((AxxStringEnum)value).getLabel();
		else if (value == null) value = "";

		JLabel label = new JLabel(name);
		label.setOpaque(false);
		add(label, new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,bMargin,10),0,0));

		if (value instanceof Boolean) {
			JCheckBox checkBox = new JCheckBox("",((Boolean)value).booleanValue());
			checkBox.setEnabled(false);
			add(checkBox, new GridBagConstraints(1,row,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,bMargin,0),0,0));
		} else {
			JLabel valuelabel = new JLabel(value.toString());
			add(valuelabel, new GridBagConstraints(1,row,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,bMargin,0),0,0));
		}
		row++;
	}

	public JComponent getTitleComponent() {
		return title;
	}
}
