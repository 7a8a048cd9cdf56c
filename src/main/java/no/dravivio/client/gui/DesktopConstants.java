package no.dravivio.client.gui;

/**
 * Names shared by the desktop and its commands.
 */
public interface DesktopConstants {

	/** The application id of the desktop. */
	String DESKTOP_ID = "Desktop";
	/** The context of the system commands (Execute, Exit, ...). */
	String SYSTEM_CONTEXT = "System";
	/** The context of the management commands (Reconnect, ExportLogin, ...). */
	String MGT_CONTEXT = "Mgt";
}
