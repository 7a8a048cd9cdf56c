/*
 * Edits an AxxMOIDEnum value through a combo box, either inside a JTable cell or as a form
 * component. prepareEditor loads the enum into the shared combo model and fills the inherited
 * label with an icon and text taken from the enum's constraint. getCellEditorValue then compares
 * the selected label with the loaded one. The userAction flag gates the combo's action events, so
 * model swaps and plain keystrokes notify no listeners, while Enter or Escape end the table edit
 * through commit. The first flag lets a one-time setup block run on the first call to either entry
 * point.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.AxxMOIDEnumComboBoxModel;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxMOIDEnumRenderer;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.MOID;

public class AxxMOIDComboTableCellEditor extends AxxTableRendererEditor implements IFormEditor {
	private static final AxxMOIDEnumRenderer amRenderer = new AxxMOIDEnumRenderer();
	private static final LineBorder border = new LineBorder(Color.black);
	private EnumCombo combo = new EnumCombo();
	private AxxMOIDEnum aEnum;
	private JTable table;
	/**
	 * While false, EnumCombo drops its action events; prepareEditor and the key listeners toggle
	 * it around selection changes.
	 */
	private boolean userAction = false;
	/**
	 * Cleared by whichever of getTableCellEditorComponent or getFormComponent runs first, so the
	 * block guarded by it runs once per instance.
	 */
	private boolean first = true;
	private AxxMOIDEnumComboBoxModel model = new AxxMOIDEnumComboBoxModel(false);

	private class EnumCombo extends JComboBox {
		@Override
		protected void fireActionEvent() {
			// Selection changes made while userAction is false, such as a setModel call, reach no
			// action listener.
			if (userAction)
				super.fireActionEvent();
		}

	}
	public AxxMOIDComboTableCellEditor() {
		combo.setRenderer(amRenderer);
		combo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode=e.getKeyCode();
				// Enter or Escape end the table edit. Any other key clears userAction until it is
				// released, so selection changes that the combo's own key handling makes during
				// the press fire no action event.
				if(keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
					commit();
				} else {
					userAction = false;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				userAction = true;
			}

		});
	}

	public Component getTableCellEditorComponent(JTable tbl, Object value, boolean isSelected, int row, int column) {
		prepareEditor(value);
		// The border is set once, since the same combo is returned for every edit.
		if (first) {
			combo.setBorder(border);
			first = false;
		}
		// The table is kept only for non-null values, so commit stops editing only after a real
		// table edit began.
		if (value != null) {
			table = tbl;
			// An enum with no entries gives the table no editor component; a null value gives none
			// either.
			return model.getSize() > 0 ? combo : null;
		}
		return null;
	}
	public Object getCellEditorValue() {
		Object value = combo.getSelectedItem();
		AxxMOIDEnum selVal = (AxxMOIDEnum)value;
		// Example: loaded label "A" and selected "B" returns a clone with "B" selected; the same
		// label or no selection returns aEnum itself, so an unchanged cell gets back the same
		// object.
		if (value != null && !selVal.getLabel().equals(aEnum.getLabel())) {
			AxxMOIDEnum newEnum = (AxxMOIDEnum) aEnum.clone();
			newEnum.selectLabel(((AxxMOIDEnum) value).getLabel());
			return newEnum;
		}
		return aEnum;
	}

	private void commit() {
		if (table != null)
			table.editingStopped(null);
	}
	public void addActionListener(ActionListener l) {
		combo.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		combo.removeActionListener(l);
	}

	/**
	 * Returns the shared combo. On first use it adds deferred action firing for navigation keys
	 * and the popup scroll bar.
	 */
	public JComponent getFormComponent(Component container, AxxFormModel mdl, AxxFormNode node, Object value) {
		prepareEditor(value);
		if (first) {
			combo.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					int keyCode = e.getKeyCode();
					switch(keyCode) {
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_ESCAPE:
						case KeyEvent.VK_UP:
						case KeyEvent.VK_DOWN:
						case KeyEvent.VK_PAGE_UP:
						case KeyEvent.VK_PAGE_DOWN :
								// Deferred so the combo has already moved its selection for this
								// key; userAction is raised just for this one firing and then
								// lowered again.
								SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									userAction = true;
									combo.fireActionEvent();
									userAction = false;
								}
							});
					}
				}
			});
			adjustScrollBar(combo);
			first = false;
		}
		return combo;
	}

	private void prepareEditor(Object value) {
		if (value != null) {
			// userAction stays false while the model is swapped, so loading a value does not look
			// like a user choice; aEnum is also recorded here for getCellEditorValue.
			userAction = false;
			model.setEnum(aEnum = (AxxMOIDEnum) value);
			combo.setModel(model);
			userAction = true;
		}
		if (value instanceof AxxMOIDEnum) {
			AxxMOIDEnum enumItem = (AxxMOIDEnum) value;
			Object item = enumItem.getLabel();
			if (item instanceof MOID) {
				// A MOID label is expected to come with an AxxMOIDEnumConstraint, which decides
				// whether the icon and the OID label are shown.
				boolean doRenderMoidIcon = ((AxxMOIDEnumConstraint)(enumItem.getConstraint())).doRenderMoidIcon();
				boolean doRenderMoidOid = ((AxxMOIDEnumConstraint)(enumItem.getConstraint())).doRenderMoidOid();
				GUIMOID guiMoid = GUIMOID.getInstance((MOID) item);
				if (doRenderMoidIcon)
					label.setIcon(guiMoid.getIcon());
				else
					label.setIcon(null);
				// Example: OID label "X" with description "Y" gives "X - Y"; no OID label gives
				// just "Y"; neither gives "<no text>".
				String text = null;
				if (doRenderMoidOid)
					text = guiMoid.getLabel();
				
				String desc = ((AxxMOIDEnum) value).getDescription();
				if (desc != null && !desc.equals("")) {
					if (text == null)
						text = desc;
					else
						text += " - " + desc;
				}
				if (text != null)
					label.setText(text);
				else
					label.setText("<no text>");
				
			} else {
				label.setIcon(null);
				label.setText(item.toString()); 
			}
		} else {
			// Reached for null or non-enum values.
			label.setText("<unmapped aEnum>");
		}
	}

	// gives the combo popup's scroll pane a horizontal scroll bar
	private void adjustScrollBar(final JComboBox box) {
		if (box != null) {
			// Child 0 of the combo's UI is taken as its popup; other UIs return early. The popup's
			// first component is then taken as its scroll pane.
			Object comp = box.getUI().getAccessibleChild(box, 0);
			if (!(comp instanceof JPopupMenu))
				return;
			JPopupMenu popup = (JPopupMenu) comp;
			JScrollPane scrollPane = (JScrollPane) popup.getComponent(0);
			if (scrollPane.getHorizontalScrollBar() == null || scrollPane.getHorizontalScrollBarPolicy() != JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
				scrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			}
		}
	}
}
