/*
 * Shows the name, version and any additional status info of the entry selected in the module panel
 * of the AuSoftwareDownload window as a message, and shows nothing when no entry is selected.
 */
package no.dravivio.client.appl.swdownload.cmd;

import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Shows the details of the selected entry.
 */
public class EditAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	public EditAction() {
		super("Edit", "Details", null, "Show the details of the selected entry", "", 'E');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		AuSoftwareDownload app = (AuSoftwareDownload) appContext.get(AuSoftwareDownload.class);
		SoftwareEntry entry = app.getNeModuleUI().getSelectedEntry();
		// With no row selected the action does nothing; a null status info leaves the second line
		// empty rather than printing null.
		if (entry != null) {
			appContext.showMessageDialog(String.valueOf(entry.getName()), "Version: " + entry.getVersion() + "\n"
					+ (entry.getAdditionalStatusInfo() != null ? entry.getAdditionalStatusInfo() : ""));
		}
		return OK;
	}
}
