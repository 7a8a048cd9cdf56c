/*
 * Toolbar action for the Download button. execute opens the download wizard for the NE stored in
 * the application context, passing it the module id, the shared download bean and the parent
 * window. call is the callback that queues the actual download as an AuDownloadOp. The restart
 * time and bank-switch flag for that operation come from a confirmation dialog when one is passed
 * in, or from the main window's settings otherwise.
 */
package no.dravivio.client.appl.swdownload.cmd;

import java.util.Date;

import javax.swing.WindowConstants;

import no.dravivio.client.appl.swdownload.AuNEModulePanel;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.appl.swdownload.ConfirmationDialog;
import no.dravivio.client.appl.swdownload.dlwizard.AuDownloadWizard;
import no.dravivio.client.appl.swdownload.op.AuDownloadOp;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.ICallback;
import no.dravivio.mgt.MOID;

public class AuDownloadAction extends AxxAction implements ICallback{
	private static final long serialVersionUID = -1492959048203212402L;

	public AuDownloadAction(){
		super("Download", "Download", "Download.gif", "Download software/firmware to the network element", "", 'D');
	}

	@Override
	public AxxResult execute(AxxParam paramlist){
		AuDownloadWizard wizard = new AuDownloadWizard((MOID)appContext.get("NE"), appContext.getDesktopWindow());
		wizard.setEnv("NE", (MOID)appContext.get("NE"));
		wizard.setEnv("DownloadModuleId", appContext.get("DownloadModuleId"));
		wizard.setEnv("AuSWDownloadMBean", AuSoftwareDownload.swDownload);
		wizard.setEnv("ParentWindow", appContext.getDesktopWindow());
		wizard.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// initUI runs before initConfig, and both run before the wizard is shown.
		wizard.initUI();
		wizard.initConfig();
		wizard.setVisible(true);
		return OK;
	}

	/**
	 * A non-null argument must be a ConfirmationDialog; the main window and its module panel are
	 * always looked up in the context by class.
	 */
	public void call(Object c){
		AuSoftwareDownload dialog = (AuSoftwareDownload) appContext.get(AuSoftwareDownload.class);
	   Date restartTime;
	   boolean switchBank;
	   if (c!=null) {
	   	// called from dialog
	   	ConfirmationDialog cDialog = (ConfirmationDialog)c;
	   	restartTime = cDialog.getRestartTime();
	   	switchBank = cDialog.getSwitchBank();
	   }else{
	   	// no dialog given, use the settings of the main window
	   	restartTime = dialog.getRestartTime();
	   	switchBank = dialog.getAutoSwitch();
	   }
		AuNEModulePanel ui = dialog.getNeModuleUI();
		// The module id and software entry come from whatever is currently selected in the module
		// panel when the callback runs.
		appContext.addOp(new AuDownloadOp(ui.getDownloadModuleId(), ui.getSelectedEntry(),
				restartTime, switchBank));
	}
}
