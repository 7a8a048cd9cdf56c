package no.dravivio.client.appl.ethernet.pages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import no.dravivio.client.gui.AxxEnumComboBoxModel;

/**
 * Puts the value chosen in a combo box of the bandwidth profile dialog into the dialog's profile
 * cache, under the attribute of the combo box.
 */
public class BandwidthDialogComboboxListener implements ActionListener {

	private JComboBox combo;
	private String attribute;
	private Map cache;
	private boolean ignore = false;

	/**
	 * Constructor
	 * @param combo the combo box
	 * @param attribute the profile attribute it edits
	 */
	public BandwidthDialogComboboxListener(JComboBox combo, String attribute) {
		this.combo = combo;
		this.attribute = attribute;
	}

	/**
	 * @param ignore whether events are ignored (while the dialog fills its models)
	 */
	public void ignoreEvent(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * @param cache the profile cache to write into
	 */
	public void setCache(Map cache) {
		this.cache = cache;
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		if (ignore || cache == null) {
			return;
		}
		ComboBoxModel model = combo.getModel();
		if (model instanceof AxxEnumComboBoxModel) {
			cache.put(attribute, ((AxxEnumComboBoxModel) model).getEnum());
		} else {
			cache.put(attribute, model.getSelectedItem());
		}
	}
}
