package no.dravivio.client.appl.formwizard;

import no.dravivio.client.appl.formwizard.cmd.CancelAction;
import no.dravivio.client.appl.formwizard.cmd.FinishAction;
import no.dravivio.client.appl.formwizard.cmd.NextAction;
import no.dravivio.client.appl.formwizard.cmd.PreviousAction;
import no.dravivio.client.appl.formwizard.cmd.RefreshAction;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The context of the form wizard, application id "FormWizard" (parameter <code>address</code>:
 * the wizard file).
 */
public class FormWizardApplicationContext extends ApplicationContext {

	/** Creates the context "FormWizard" of the FormWizard window. */
	public FormWizardApplicationContext() {
		super("FormWizard", FormWizard.class);
	}

	/** Registers the wizard buttons' actions. */
	public void initialize() {
		add(new NextAction());
		add(new PreviousAction());
		add(new RefreshAction());
		add(new FinishAction());
		add(new CancelAction());
	}
}
