package no.dravivio.client.gui.wfwizard;

import java.io.Serializable;

/**
 * A step of a workflow as the wizard shows it: id, name and state (e.g. "OK", "ERROR",
 * "DISABLED").
 */
public abstract class AbstractActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String state;

	/**
	 * @param id the id
	 * @param name the name shown
	 * @param state the state
	 */
	public AbstractActivity(String id, String name, String state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	/** @return the id */
	public String getId() {
		return id;
	}

	/** @return the name shown */
	public String getName() {
		return name;
	}

	/** @return the state */
	public String getState() {
		return state;
	}

	/**
	 * @param state the new state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/** @return the name */
	public String toString() {
		return name;
	}
}
