package no.dravivio.client.gui.action;

import no.dravivio.common.Env;

/**
 * Base of the parameters of an action. Subclasses declare public value fields, one per parameter
 * key; CommandManager fills them from a command string. Keys without a field are kept in an Env.
 */
public class AxxParam {

	private Env env;

	/**
	 * Sets the extra parameters.
	 */
	public void setParams(Env env) {
		this.env = env;
	}

	/**
	 * Returns the extra parameters (never null).
	 */
	public Env getEnv() {
		if (env == null) {
			env = new Env();
		}
		return env;
	}
}
