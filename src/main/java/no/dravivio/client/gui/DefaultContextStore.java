package no.dravivio.client.gui;

import no.dravivio.common.ContextStore;

/**
 * A context store that answers from the contexts of ApplicationManager ("build", "system",
 * "env", open windows, ...) and then from its own.
 */
public class DefaultContextStore extends ContextStore {

	/**
	 * Looks the key up in the ApplicationManager contexts first, then in this store.
	 */
	public String getContext(String key) {
		if (ApplicationManager.getInstance() != null) {
			String v = ApplicationManager.getInstance().getContext(key);
			if (v != null) {
				return v;
			}
		}
		return super.getContext(key);
	}
}
