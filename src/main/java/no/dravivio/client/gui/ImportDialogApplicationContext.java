package no.dravivio.client.gui;

/**
 * The application context of the import dialog (network element list import).
 */
public class ImportDialogApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "ImportDialog".
	 */
	public ImportDialogApplicationContext() {
		super("ImportDialog", ImportDialog.class);
	}
}
