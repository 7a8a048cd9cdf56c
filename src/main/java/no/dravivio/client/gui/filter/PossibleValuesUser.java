/*
 * Fills a sorted filter value list that rejects free text with the user names from UserMgtUtil,
 * after a leading "Unknown" entry, and renders them with an AxxEnumRenderer.
 */
package no.dravivio.client.gui.filter;

import java.util.Iterator;
import java.util.List;

import no.dravivio.client.gui.renderers.AxxEnumRenderer;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;

public class PossibleValuesUser extends PossibleValuesList {
	private AxxEnumRenderer axxEnumRenderer = new AxxEnumRenderer();

	public PossibleValuesUser() {
		setSorted(true);
		setAllowFreeText(false);
		setRenderer(axxEnumRenderer);
	}

	public void init(Env config) {
		List<String> users = UserMgtUtil.getInstance().getUserNames();

		// Clearing first keeps repeated init calls from duplicating the entries.
		this.removeAllElements();
		addElement("Unknown");
		for (Iterator i = users.iterator(); i.hasNext();) {
			String user = (String) i.next();
			addElement(user);
		}
	}
}
