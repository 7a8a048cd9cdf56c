package no.dravivio.mgt.security;

import javax.security.auth.callback.Callback;

/**
 * Asks how a network element is shown in the choice list ("Name-IP", "IP-Name" or "IP").
 */
public class NeFormatCallback implements Callback {

	private String selection;

	/**
	 * @param selection the format shown first
	 */
	public NeFormatCallback(String selection) {
		this.selection = selection;
	}

	/** @return the chosen format */
	public String getSelection() {
		return selection;
	}

	/** @param selection the chosen format */
	public void setSelection(String selection) {
		this.selection = selection;
	}
}
