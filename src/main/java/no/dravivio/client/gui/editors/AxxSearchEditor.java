/*
 * Edits an AxxSearchInteger, a number paired with a MOID, in a table cell or a form through a
 * SearchComboBox. setValue turns the incoming value into a business key with
 * BusinessKeyMoidConverter and hands the combo a map with BUSINESSKEY and MOID entries;
 * getCellEditorValue reads that map back, resolves a missing MOID and returns a clone when the
 * MOID changed. For table cells the constraint's search command can be extended with values from
 * other columns of the edited row. call takes the table chosen in a search and writes its selected
 * row's key and Id into the combo.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.BusinessKeyMoidConverter;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormEditorFocusListener;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.ICallback;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.MOID;

public class AxxSearchEditor extends AxxTableRendererEditor implements IFormEditor, ICallback {

	private static final long serialVersionUID = 1618894244231612656L;
	/**
	 * Created lazily and replaced whenever the search command differs from the one it was built
	 * with.
	 */
	private SearchComboBox combo;
	private Object value;
	private boolean initialize = true;
	private boolean initializeTable = true;
	private String attrName;
	public static final String SEARCH_BK = "BUSINESSKEY";
	public static final String SEARCH_MOID = "MOID";
	public static final String ID = "Id";
	/**
	 * Table currently being edited, so starting an edit in another table first ends the edit in
	 * this one.
	 */
	private JTable curTable;

	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
		if (curTable != null && curTable != table && curTable.isEditing())
			curTable.editingStopped(null);
		curTable = table;
		String command = null;
		if (value instanceof AxxSearchInteger) {
			AxxValueConstraint con = ((AxxSearchInteger) value).getConstraint();
			if (con instanceof AxxIntSearchConstraint) {
				command = ((AxxIntSearchConstraint) con).getCommand();
				attrName = ((AxxIntSearchConstraint) con).getSearchAttribute();
				String cmdStr = "SearchDialog";
				// Only commands starting with "SearchDialog" get extra row values.
				if (command.startsWith(cmdStr)) {
					String addAttrs = ((AxxIntSearchConstraint) con).getAdditionalAttrs();
					if (addAttrs != null && !addAttrs.equals("")) {
						String[] attrs = addAttrs.split(",");
						StringBuilder addInfo = new StringBuilder();
						StringBuilder addAttr = new StringBuilder();
						for (String attr : attrs) {
							// Each listed attribute must be a column identifier of the table; its
							// value in the edited row is read, with AxxEnum values unwrapped and
							// null values skipped.
							int col = table.getColumnModel().getColumnIndex(attr);
							Object addVal = table.getValueAt(row, col);
							if (addVal != null) {
								if (addVal instanceof AxxEnum)
									addVal = ((AxxEnum) addVal).value();
								addInfo.append(addVal.toString()).append("|");
								addAttr.append(attr).append("|");
							}
						}
						String addStr = addInfo.toString();
						String attrStr = addAttr.toString();
						if (addStr.endsWith("|"))
							addStr = addStr.substring(0, addStr.length()-1);
						if (attrStr.endsWith("|"))
							attrStr = attrStr.substring(0, attrStr.length()-1);
						// Example: extra attributes "A,B" with row values 5 and null, and command
						// "SearchDialog(x)", give "SearchDialog(addinfo:5,addattr:A,x)", inserted
						// right after the first "(".
						int parenthesesIdx = command.indexOf("(");
						if (addStr != null && !addStr.equals(""))
							command = command.substring(0,parenthesesIdx+1)+"addinfo:"+addStr+","+
							"addattr:"+attrStr+","+command.substring(parenthesesIdx+1);
					}
				} 
			}
		}

		// Null-safe comparison of commands. The new combo's listener, when the table lacks focus,
		// stops editing and refocuses the table, but leaves editing on if stopCellEditing refuses.
		if (combo == null || (command == null ? combo.getCommand() != null : !command.equals(combo.getCommand()))) {
			combo = new SearchComboBox(this, command);
			combo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!table.hasFocus()) {
						CellEditor editor = table.getCellEditor();
						if (editor != null && !editor.stopCellEditing())
							return; // abort if the commit fails
						else
							table.requestFocus();
					}
				}
			});
		}
		// Only the first combo built for table use gets this border.
		if (initializeTable) {
			combo.setBorder(new LineBorderInset(new Insets(1, 6, 1, 1)));
			initializeTable = false;
		}
		setValue(value);
		return combo;
	}

	@Override
	public Object getCellEditorValue() {
		if (value instanceof AxxSearchInteger) {
			// The combo's map supplies the business key, which must be a Number or null, and the
			// MOID, stored as a string.
			AxxSearchInteger clone = (AxxSearchInteger) ((AxxInteger) value).clone();
			Object val = combo.getValue();
			if (val instanceof Map) {
				clone.setValue((Number) ((Map)val).get(SEARCH_BK));
				Object searchMoid = ((Map)val).get(SEARCH_MOID);
				if (searchMoid != null) {
					clone.setMoid(searchMoid.toString());
				} else
					clone.setMoid(null);
			}
			// Without a MOID, a key of 0 maps to MOID.NULL; any other key goes through the
			// constraint's convert method.
			if (clone.getMoid() == null) {
				Object businessKeyValue = clone.getValue();
				if (businessKeyValue instanceof Number && ((Number) businessKeyValue).longValue() == 0) {
					// special case when value is 0, then it means null object
					clone.setMoid(MOID.NULL.toString());
				} else {
					// try to lookup businesskey to moid
					AxxIntSearchConstraint constraint = (AxxIntSearchConstraint) clone.getConstraint();
					String convertMethod = constraint.getConvertMethod();
					BusinessKeyMoidConverter convert = new BusinessKeyMoidConverter(convertMethod);
					convert.convertToMoid(constraint, clone, (AxxSearchInteger) value, businessKeyValue);
				}
			}
			String curMoid = clone.getMoid();
			// Example: stored MOID "m1" and resolved "m2" return the clone; if the resolved MOID
			// equals the stored one or is null, the stored value is returned.
			if (curMoid != null && !curMoid.equals(((AxxSearchInteger) value).getMoid())) {
				value = clone;
			}

			return value;
		}
		// Values that are not search integers produce null.
		return null;
	}

	private void setValue(Object value) {
		if (value instanceof AxxSearchInteger) {
			// Two clones: this.value is kept for comparison in getCellEditorValue, while tmp is
			// changed by the converter.
			this.value = ((AxxSearchInteger) value).clone();
			AxxSearchInteger tmp = (AxxSearchInteger) ((AxxSearchInteger) value).clone();
			AxxIntSearchConstraint constraint = (AxxIntSearchConstraint) tmp.getConstraint();
			if (constraint != null) {
				// A minus sign is accepted only when the constraint allows negative values; the
				// constraint's names are also accepted as whole strings.
				String mask = ".0123456789";
				if (constraint.getMinValue() < 0)
					mask = "-" + mask;
				String tooltip = constraint.toString();
				combo.setToolTipText("Legal values: " + tooltip);
				MaskCharDocument document = new MaskCharDocument(mask);
				String[] validNames = constraint.getNames().toArray(new String[0]);
				document.setAcceptedStrings(validNames);
				combo.setDocument(document);

				String convertMethod = constraint.getConvertMethod();
				BusinessKeyMoidConverter convert = new BusinessKeyMoidConverter(convertMethod);
				convert.convertToBusinessKey(constraint, tmp);
				Map<String, Object> wrappedValue = new HashMap<String, Object>();
				wrappedValue.put(SEARCH_BK, tmp.getValue());
				wrappedValue.put(SEARCH_MOID, tmp.getMoid());
				combo.setValue(wrappedValue);
				combo.setContentValid(isValid(tmp));
			}
		}
		combo.repaint();
	}

	/**
	 * The combo must already exist; listeners also go into this editor's own list for
	 * fireActionPerformed.
	 */
	public void addActionListener(ActionListener l) {
		combo.addActionListener(l);
		listenerList.add(ActionListener.class, l);
	}
	public void removeActionListener(ActionListener l) {
		combo.removeActionListener(l);
		listenerList.remove(ActionListener.class, l);
	}

	@Override
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		// a form asks for its component before any table cell edit has made the combo
		if (combo == null)
			combo = new SearchComboBox(this, null);
		// The focus listener is added once, to the combo current at the first form use.
		if (initialize) {
			combo.addFocusListener(new FormEditorFocusListener());
			initialize = false;
		}
		// Cleared first so a value without a constraint shows no tip left over from an earlier
		// value.
		combo.setToolTipText(null);
		setValue(value);
		if (value instanceof AxxValue) {
			AxxValueConstraint c = ((AxxValue) value).getConstraint();
			if (c != null)
				combo.setToolTipText("Legal values: " + c.toString());
		}
		return combo;
	}
	/**
	 * Notifies only listeners added through addActionListener, with this editor as the source.
	 */
	protected void fireActionPerformed() {
		ActionListener[] list = listenerList.getListeners(ActionListener.class);
		ActionEvent e = new ActionEvent(this, 0, "ACTION_PERFORMED", 0);
		for (int i = 0; i < list.length; i++) {
			list[i].actionPerformed(e);
		}
	}
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// the label's constructor sets a colour before the combo exists
		if (combo != null)
			combo.setForeground(fg);
	}

	public void setEnabled(boolean enabled) {
		// Requires the combo to exist, through an earlier table or form call.
		combo.setEnabled(enabled);
	}

	@Override
	public void call(Object data) {
		// Other data is ignored, as is a table with no selected row. The key comes from the column
		// named by the last table edit's search attribute, and the MOID from the row's Id entry
		// only when that entry is a MOID.
		if (data instanceof AxxTable) {
			AxxTable selectedTable = (AxxTable) data;
			if (selectedTable != null) {
				int row = selectedTable.getSelectedRow();
				if (row != -1) {
					AxxTableModel model = (AxxTableModel) selectedTable.getModel();
					int col = model.getColumnIndex(attrName);
					Object businessKey = model.getValueAt(row, col);
					if (businessKey instanceof AxxInteger)
						businessKey = ((AxxInteger) businessKey).getValue();
					Object idObj = model.getRow(row).get(ID);
					Map<String, Object> value = new HashMap<String, Object>();
					value.put(SEARCH_BK, businessKey);
					if (idObj instanceof MOID) {
						value.put(SEARCH_MOID, idObj);
					}
					combo.setValue(value);
				}
			}
		}
	}

	@Override
	protected boolean isValid(Object value) {
		if (value instanceof AxxSearchInteger) {
			AxxSearchInteger ai = (AxxSearchInteger) value;
			Object aic = ai.getConstraint();
			if (aic instanceof AxxIntConstraint) 
				return ((AxxIntConstraint) aic).isLegal(ai.longValue());
		}
		return true;
	}
}
