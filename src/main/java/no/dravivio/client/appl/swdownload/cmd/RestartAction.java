/*
 * Asks the user to confirm, then queues a restart operation on the application context for the
 * module last selected in the AuSoftwareDownload window; the action returns OK whether or not
 * anything was queued.
 */
package no.dravivio.client.appl.swdownload.cmd;

import javax.swing.JOptionPane;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.appl.swdownload.op.AuRestartOp;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Restarts the selected module of the network element after the user confirms.
 */
public class RestartAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	public RestartAction() {
		super("Restart", "Restart", null, "Restart the selected module of the network element", "", 'R');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		AuSoftwareDownload app = (AuSoftwareDownload) appContext.get(AuSoftwareDownload.class);
		DownloadModuleId module = app.getLastSelectedDownloadId();
		// The warning dialog opens only when a module has been selected, and any answer but Yes,
		// including closing the dialog, skips the restart.
		if (module != null && appContext.showWarningDialog("Restart " + module.getName() + " on the network element?",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			appContext.addOp(new AuRestartOp(module));
		}
		return OK;
	}
}
