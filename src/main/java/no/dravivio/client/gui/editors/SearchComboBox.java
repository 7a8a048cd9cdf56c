package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import no.dravivio.client.appl.formviewer.SearchFormDialog;
import no.dravivio.client.appl.formviewer.SearchFormDialogApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.ICallback;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.resource.ResourceService;

/**
 * Combo box whose editor is a number combo and whose popup menu runs a search command. Its value
 * is a map holding "BUSINESSKEY" and, optionally, "MOID".
 */
public class SearchComboBox extends AbstractPopupComboBox {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 623103620402281647L;

	private AxxNumberCombo comboNum = new AxxNumberCombo();

	private ImageIcon icon = ResourceService.getInstance().getImage("FilterTable.gif");

	private ICallback cb;

	private String command;

	private Map<String, Object> value;

	private AxxPopupMenu menu;

	public SearchComboBox(ICallback callback, String command) {
		// The no-argument constructor builds the menu first. The listener reads cb and command
		// only when the item is clicked, so setting them afterwards still takes effect.
		this();
		this.cb = callback;
		this.command = command;
	}

	public SearchComboBox() {
		setAdjustWidth(true);
		comboNum.setBorder(null);

		menu = new AxxPopupMenu();

		AxxMenuItem item = new AxxMenuItem("Search...", icon);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CommandManager.create();
				CommandManager cm = CommandManager.getInstance();
				IContextProvider cont = ApplicationManager.getInstance().getContext();
				// Only a SearchFormDialog result is handled; any other result object does nothing.
				AxxResult result = cm.execute(command, cont);
				Object retObject = result.getResultObject();
				Object table = null;
				// table may be returned or null when dialog isDisposed
				if (retObject instanceof SearchFormDialog) {
					table = ((SearchFormDialog) retObject).getSearchTable();
					// A disposed dialog was closed with OK or cancel, so the callback gets the
					// table now, which may be null.
					if (((SearchFormDialog) retObject).isDisposed()) {
						// Got cancel or Ok
						if (cb != null) {
							cb.call(table);
						}
					} else {
						// Multi-select activated, leave dialog. It will provide table when disposed
						SearchFormDialogApplicationContext context = (SearchFormDialogApplicationContext) ApplicationManager.getInstance()
								.getApplicationContext("SearchDialog");
						// The dialog is still open, so the callback is left on the "SearchDialog"
						// context for the dialog to call when it closes.
						context.setActive(ICallback.class, cb);
					}
				}
			}
		});
		menu.add(item);
		this.setPopupMenu(menu);
		setEditor(comboNum);
		setEditable(true);
	}

	/**
	 * Returns current value used. Format:
	 * <ul>
	 * <li>"BUSINESSKEY" : Number value for businesskey</li>
	 * <li>"MOID" : existing moid. Can be removed on businesskey change</li>
	 * </ul>
	 */
	@SuppressWarnings("unchecked")
	public Object getValue() {
		if (value == null) {
			value = new HashMap<String, Object>();
		}
		Number currentValue = (Number) comboNum.getValue();
		Object oldValue = value.get("BUSINESSKEY");
		// If the business key changed since the last call, the MOID is dropped so the new key is
		// never paired with the old moid. For example, key 5 to 7 removes "MOID", while 5 to 5
		// keeps it. On the first call there is no old key, so any MOID stays.
		if (oldValue != null && !((Number) oldValue).equals(currentValue)) {
			// Keep businesskey, but remove any moid. To avoid conflict
			value.remove("MOID");
		}
		// The map may be the same instance passed to setValue, so the caller's map is changed too.
		value.put("BUSINESSKEY", currentValue);
		return value;
	}

	/**
	 * Sets the current value if it is a map; the "BUSINESSKEY" entry is shown in the editor.
	 */
	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		// Values that are not maps are ignored and the previous map is kept.
		if (value instanceof Map) {
			this.value = (Map<String, Object>) value;
			comboNum.setValue(((Map) value).get("BUSINESSKEY"));
		}
	}

	/**
	 * @see no.dravivio.client.gui.combo.AbstractPopupComboBox#addActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void addActionListener(ActionListener l) {
		// Listeners go to the inner editor, so events come from the number combo, not from this
		// box.
		comboNum.addActionListener(l);
	}

	/**
	 * @see no.dravivio.client.gui.combo.AbstractPopupComboBox#removeActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void removeActionListener(ActionListener l) {
		comboNum.removeActionListener(l);
	}

	/**
	 * @see javax.swing.JComponent#setForeground(java.awt.Color)
	 */
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// The super constructor may call this before the comboNum field initializer has run, so
		// the field can still be null here.
		if (comboNum != null) {
			comboNum.setForeground(fg);
		}
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboNum.setEnabled(enabled);
	}

	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		Dimension size1 = comboNum.getPreferredSize();
		// Taking the larger height keeps the editor from being clipped.
		size.height = Math.max(size.height, size1.height);
		return size;
	}


	/**
	 * @see javax.swing.JComponent#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		// The minimum size equals the preferred size, so layouts never shrink the box below it.
		return this.getPreferredSize();
	}

	/**
	 * Returns the command invoking search dialog.
	 * @return command name
	 */
	public String getCommand() {
		return this.command;
	}

	/**
	 * Set document used. The document type should be switched when Key data type changes
	 * @param document document that validates and does string insertions
	 */
	public void setDocument(MaskCharDocument document) {
		if (comboNum != null) {
			comboNum.setDocument(document);
		}
	}

	/**
	 * Sets valid color for text before Check constraint is run.
	 * @param valid true if text is valid, false otherwise
	 */
	public void setContentValid(boolean valid) {
		comboNum.setContentValid(valid);
	}

	/**
	 * @see javax.swing.JComponent#setToolTipText(java.lang.String)
	 */
	@Override
	public void setToolTipText(String tip) {
		// The box always shows a fixed menu hint; the given tip goes to the editor only.
		super.setToolTipText("Press for search menu");
		comboNum.setToolTipText(tip);
	}
}
