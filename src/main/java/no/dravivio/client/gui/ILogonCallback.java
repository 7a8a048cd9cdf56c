package no.dravivio.client.gui;

import java.util.Map;

/**
 * What a logon dialog asks of its owner: whether the entered fields suffice, and to log on.
 */
public interface ILogonCallback {

	/** The user cancelled. */
	void cancelLogon();

	/** True when the fields (prompt to component) hold what a logon needs. */
	boolean canLogon(Map logonComponents);

	/** Takes the field values; status shows progress. */
	void logon(Map logonComponents, IStatus status) throws Exception;
}
