package no.dravivio.client.gui.wfwizard;

import no.dravivio.im.common.wfm.Activity;

/**
 * A step of a workflow as the wizard shows it: id, name and state (e.g. "OK", "ERROR",
 * "DISABLED").
 */
public abstract class AbstractActivity extends Activity {

	private static final long serialVersionUID = 1L;

	/**
	 * @param id the id
	 * @param name the name shown
	 * @param state the state
	 */
	public AbstractActivity(String id, String name, String state) {
		super(id, name, state);
	}

	/**
	 * @param state the new state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/** @return the name */
	public String toString() {
		return getName();
	}
}
