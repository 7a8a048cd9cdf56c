package no.dravivio.client.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Editable combo box that filters its list while the user types: the list shows only the items
 * that contain the typed text, and the popup opens on the matches. Nothing is selected until an
 * item is chosen or text is typed.
 */
public class FilteredAutoComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private FilteredComboBoxModel filteredModel;
	private boolean systemInput = false;
	private boolean popupCouldVisible = true;

	/**
	 * Creates the combo box on the given items.
	 * @param items the items
	 */
	public FilteredAutoComboBox(Object[] items) {
		super();
		filteredModel = new FilteredComboBoxModel(items);
		setModel(filteredModel);
		setEditor(new BasicComboBoxEditor() {
			protected JTextField createEditorComponent() {
				AutoTextField field = new AutoTextField();
				field.setBorder(null);
				return field;
			}
		});
		setEditable(true);
	}

	/**
	 * Marks the following changes as made by the program: while set, the text in the editor
	 * does not filter the list nor open the popup.
	 * @param systemInput true while the program changes the content
	 */
	public void setSystemInput(boolean systemInput) {
		this.systemInput = systemInput;
	}

	/**
	 * Allows or suppresses the popup opening on typed text.
	 * @param visible false to keep the popup closed
	 */
	public void setPopupCouldVisible(boolean visible) {
		this.popupCouldVisible = visible;
		if (!visible && isShowing()) {
			hidePopup();
		}
	}

	/**
	 * Replaces all items; the filter is kept.
	 * @param items the new items
	 */
	public void setData(Object[] items) {
		filteredModel.setData(items);
	}

	/**
	 * Shows only the items containing the given text (all items for null or empty text).
	 * @param text the filter text
	 * @param ignoreCase true to compare ignoring case
	 */
	public void setFilter(String text, boolean ignoreCase) {
		filteredModel.setFilter(text, ignoreCase);
	}

	/**
	 * Filters on the text the user typed, keeping it in the editor.
	 */
	private void userTyped(String text) {
		AutoTextField field = (AutoTextField) getEditor().getEditorComponent();
		int caret = field.getCaretPosition();
		filteredModel.selected = text;
		filteredModel.setFilter(text, true);
		if (!text.equals(field.getText())) {
			field.setText(text);
		}
		field.setCaretPosition(Math.min(caret, field.getText().length()));
		if (popupCouldVisible && isShowing() && filteredModel.getSize() > 0 && text.length() > 0) {
			showPopup();
		} else if (isShowing()) {
			hidePopup();
		}
	}

	/**
	 * Model holding all items and showing those passing the filter.
	 */
	public static class FilteredComboBoxModel extends AbstractListModel implements ComboBoxModel {

		private static final long serialVersionUID = 1L;

		private List<Object> all = new ArrayList<Object>();
		private List<Object> shown = new ArrayList<Object>();
		private Object selected;
		private String filter;
		private boolean ignoreCase = true;

		/**
		 * @param items the items
		 */
		public FilteredComboBoxModel(Object[] items) {
			setData(items);
		}

		/**
		 * Replaces all items and filters them again.
		 * @param items the new items
		 */
		public void setData(Object[] items) {
			all = new ArrayList<Object>(items == null ? new ArrayList<Object>() : Arrays.asList(items));
			refilter();
		}

		/**
		 * Sets the filter text.
		 * @param text items must contain it; null or empty shows all
		 * @param ignoreCase true to compare ignoring case
		 */
		public void setFilter(String text, boolean ignoreCase) {
			this.filter = text;
			this.ignoreCase = ignoreCase;
			refilter();
		}

		private void refilter() {
			shown = new ArrayList<Object>();
			String f = filter == null ? "" : (ignoreCase ? filter.toLowerCase() : filter);
			for (Object o : all) {
				String s = String.valueOf(o);
				if (ignoreCase) {
					s = s.toLowerCase();
				}
				if (f.length() == 0 || s.indexOf(f) >= 0) {
					shown.add(o);
				}
			}
			fireContentsChanged(this, -1, -1);
		}

		/**
		 * @return the number of items passing the filter
		 */
		public int getSize() {
			return shown.size();
		}

		/**
		 * @return the item at the index among those passing the filter
		 */
		public Object getElementAt(int index) {
			return index >= 0 && index < shown.size() ? shown.get(index) : null;
		}

		/**
		 * @return the number of all items
		 */
		public int getTotalSize() {
			return all.size();
		}

		/**
		 * @param index index among all items
		 * @return the item
		 */
		public Object getElementAtTotal(int index) {
			return all.get(index);
		}

		/**
		 * @param item an item
		 * @return its index among the items passing the filter, or -1
		 */
		public int getIndexOf(Object item) {
			return shown.indexOf(item);
		}

		/**
		 * Sets the selected item.
		 */
		public void setSelectedItem(Object item) {
			if ((selected != null && !selected.equals(item)) || (selected == null && item != null)) {
				selected = item;
				fireContentsChanged(this, -1, -1);
			}
		}

		/**
		 * @return the selected item
		 */
		public Object getSelectedItem() {
			return selected;
		}
	}

	/**
	 * Editor field of the combo box; the text typed into it filters the list.
	 */
	public class AutoTextField extends JTextField {

		private static final long serialVersionUID = 1L;

		private List<String> dataList = new ArrayList<String>();
		private String lastText = "";

		/**
		 * Creates the editor field.
		 */
		public AutoTextField() {
			super();
			addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					String text = getText();
					if (!systemInput && isEditable() && !text.equals(lastText)) {
						lastText = text;
						userTyped(text);
					}
				}
			});
		}

		/**
		 * Sets the complete list of items the field filters.
		 * @param list all items
		 */
		public void updateDataList(List<String> list) {
			dataList = new ArrayList<String>(list);
			Object sel = filteredModel.getSelectedItem();
			filteredModel.setData(dataList.toArray());
			filteredModel.selected = sel;
			lastText = getText();
		}
	}
}
