package no.dravivio.client.gui.action;

/**
 * Result of running an action: success or an error text, with an optional result object.
 */
public class AxxResult {

	/** The shared success result. */
	public static final AxxResult OK = new AxxResult(true, null, null);

	private boolean ok;
	private String message;
	private Object resultObject;

	/**
	 * Creates a result.
	 */
	public AxxResult(boolean ok, String message, Object resultObject) {
		this.ok = ok;
		this.message = message;
		this.resultObject = resultObject;
	}

	/**
	 * Returns an error result holding the given text.
	 */
	public static AxxResult error(String message) {
		return new AxxResult(false, message, null);
	}

	/**
	 * Returns a success result carrying an object (e.g. the window an action opened).
	 */
	public static AxxResult ok(Object resultObject) {
		return new AxxResult(true, null, resultObject);
	}

	/** True for success. */
	public boolean isOK() {
		return ok;
	}

	/** True for an error. */
	public boolean isError() {
		return !ok;
	}

	/** The error text, or null. */
	public String getMessage() {
		return message;
	}

	/** The object the action produced, or null. */
	public Object getResultObject() {
		return resultObject;
	}

	public String toString() {
		return ok ? "OK" : "ERROR: " + message;
	}
}
