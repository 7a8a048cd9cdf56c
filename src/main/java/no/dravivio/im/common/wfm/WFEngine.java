package no.dravivio.im.common.wfm;

/**
 * A workflow engine: holds the values of a workflow by key and commits them.
 */
public interface WFEngine {

	/**
	 * @param key value key
	 * @return the value, null if not set
	 */
	Object get(String key);

	/**
	 * @param key value key
	 * @param value the new value
	 */
	void set(String key, Object value);

	/**
	 * Commits the workflow.
	 * @param feedback receives the progress of the commit
	 */
	void commit(Object feedback);

	/**
	 * @return id of the current activity
	 */
	String getCurrentActivity();
}
