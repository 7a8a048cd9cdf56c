package no.dravivio.client.appl.attributes;

import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.template.IFileOperations;

/**
 * A window showing the attributes (rows) of the managed object at an <code>object://</code>
 * address, opened with the command <code>&lt;id&gt;.Open(file:'object://..')</code>.
 */
public class AttributesViewer extends ObjectViewer implements IFileOperations {

	/** Shows the object at the address; a window smaller than the view (opened empty) is fitted to it. */
	public void open(String location) {
		handleAddress(new Address(location));
		java.awt.Component c = getFrame().getComponent();
		if (c.getWidth() < c.getPreferredSize().width || c.getHeight() < c.getPreferredSize().height) {
			getFrame().pack();
		}
	}

	/** Saves the changes of the view shown (the location is not used). */
	public void save(String location) {
		if (getCurrentView() != null) {
			getCurrentView().save();
		}
	}
}
