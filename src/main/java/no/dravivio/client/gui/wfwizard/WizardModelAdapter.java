package no.dravivio.client.gui.wfwizard;

import no.dravivio.im.common.wfm.Activity;

/**
 * Listener of a {@link WizardModel} with empty methods; override those needed.
 */
public class WizardModelAdapter {

	/**
	 * The current step changed.
	 * @param item the new current step
	 */
	public void currentChanged(ActivityItem item) {
	}

	/**
	 * A step of the workflow changed (e.g. its state).
	 * @param activity the step as the workflow reports it
	 */
	public void activityChanged(Activity activity) {
	}
}
