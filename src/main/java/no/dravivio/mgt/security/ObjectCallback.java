package no.dravivio.mgt.security;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for an object of a wanted class.
 */
public class ObjectCallback implements Callback {

	private final Class<?> wantedClass;

	private Object object;

	/**
	 * @param wantedClass the class of the object wanted
	 */
	public ObjectCallback(Class<?> wantedClass) {
		this.wantedClass = wantedClass;
	}

	/** @return the class of the object wanted */
	public Class<?> getWantedClass() {
		return wantedClass;
	}

	/** @param object the object handed back */
	public void setObject(Object object) {
		this.object = object;
	}

	/** @return the object handed back, or null if none was set */
	public Object getObject() {
		return object;
	}
}
