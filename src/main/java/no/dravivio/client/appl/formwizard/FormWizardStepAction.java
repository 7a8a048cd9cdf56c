package no.dravivio.client.appl.formwizard;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormContainer;

/**
 * Code run when the user leaves a wizard step with Next (named by the step's
 * <code>action</code> attribute; needs a public no-arg constructor).
 */
public interface FormWizardStepAction {

	/** Called with the step's form before the wizard moves on. */
	void onNext(AxxFormContainer form, ApplicationContext appContext);
}
