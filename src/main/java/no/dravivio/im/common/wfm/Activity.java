package no.dravivio.im.common.wfm;

import java.io.Serializable;

/**
 * One activity (step) of a workflow run by the workflow engine.
 */
public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** The state. */
	protected String state;

	/**
	 * Constructor
	 * @param id activity id (the id of its page)
	 * @param name display name
	 * @param state state, e.g. "ENABLED", "DISABLED", "ERROR"
	 */
	public Activity(String id, String name, String state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
}
