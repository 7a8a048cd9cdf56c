/*
 * Application context registered under "SearchDialog" for SearchFormDialog windows; initialize
 * registers no actions.
 */
package no.dravivio.client.appl.formviewer;

import no.dravivio.client.gui.ApplicationContext;

public class SearchFormDialogApplicationContext extends ApplicationContext {
	public SearchFormDialogApplicationContext() {
		super("SearchDialog", SearchFormDialog.class);
	}

	public void initialize() {

	}

}
