/*
 * Lets the user pick a target file in a save dialog over the module panel, then queues an upload
 * operation for the current module and selected entry; cancelling the dialog queues nothing.
 */
package no.dravivio.client.appl.swdownload.cmd;

import javax.swing.JFileChooser;

import no.dravivio.client.appl.swdownload.AuNEModulePanel;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.appl.swdownload.op.AuUploadOp;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Uploads the selected entry (a configuration) from the equipment into a file chosen by the user.
 */
public class UploadAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	public UploadAction() {
		super("Upload", "Upload", "Download.gif", "Upload configuration from the network element", "", 'U');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		AuSoftwareDownload app = (AuSoftwareDownload) appContext.get(AuSoftwareDownload.class);
		AuNEModulePanel ui = app.getNeModuleUI();
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(ui) == JFileChooser.APPROVE_OPTION) {
			// Only the chosen file's name is passed, without its directory; the selected entry is
			// passed as returned, which is null when no row is selected.
			appContext.addOp(new AuUploadOp(ui.getDownloadModuleId(), ui.getSelectedEntry(), chooser.getSelectedFile().getName()));
		}
		return OK;
	}
}
