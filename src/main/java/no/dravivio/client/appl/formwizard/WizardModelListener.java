package no.dravivio.client.appl.formwizard;

/**
 * Told about the steps of a {@link FormWizardModel}.
 */
public interface WizardModelListener {

	/** A step (an AxxFormModel) was added. */
	void stepAdded(Object step);

	/** A step was removed. */
	void stepRemoved(Object step);

	/** Another step became the current one. */
	void currentChanged(Object step);
}
