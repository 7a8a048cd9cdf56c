/*
 * Toolbar action that reschedules download, activation or commit times for the last selected
 * download module. execute adds one placeholder entry to a DownloadDataSet for each time that the
 * window's feature bits support, then opens a reschedule dialog that calls back into call. call
 * rebuilds a command bit mask from the keys still present and queues an operation that sends the
 * data set to the shared download bean. Failures are shown in an error dialog, logged and reported
 * as ERROR.
 */
package no.dravivio.client.appl.swdownload.cmd;

import java.util.Date;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.appl.swdownload.AuRescheduleDialog;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.ICallback;

public class AuRescheduleAction extends AxxAction implements ICallback{
	private static final long serialVersionUID = -1523698405296345250L;

	public AuRescheduleAction(){
		super("Reschedule", "Reschedule", "20x20/Calendar.gif", "Radio Link Reschedule download/activation", "", 'R');
	}
	
	@Override
	public AxxResult execute(AxxParam p){
		AuSoftwareDownload swdl = (AuSoftwareDownload)appContext.getDesktopWindow();
		final DownloadDataSet dds = new DownloadDataSet();
		DownloadModuleId lastSelectedDLid = swdl.getLastSelectedDownloadId();
		dds.put("DownloadModuleId", lastSelectedDLid);

		// Bit 0x200 selects activation time, 0x100 download time and 0x10000 commit time; with
		// features 0x300 both times are added but no commit time.
		int features = swdl.getDynamicFeatures();
		if((features & 0x200) > 0){ // activation time
			// The epoch Date and the Integer 0 are only initial values; the keys' presence tells
			// the dialog which fields to offer.
			dds.put("ActivationTime", new Date(0));
		}
		if((features & 0x100) > 0){ // download time
			dds.put("DownloadTime", new Date(0));
		}
		if((features & 0x10000) > 0){ // commit time
			dds.put("NrCommitTime", new Integer(0));
		}
		
		AuRescheduleDialog cDialog = new AuRescheduleDialog(dds, swdl, this);
		cDialog.initConfig();
		cDialog.setVisible(true);
		return OK;
	}

	/**
	 * Uses the same bits as execute, so if only DownloadTime remains in the set, Command becomes
	 * 0x100.
	 */
	public void call(Object c){
		final DownloadDataSet dds = (DownloadDataSet)c;
		int cmd = 0;
		if(dds.containsKey("ActivationTime")){
			cmd |= 0x200;
		}
		if(dds.containsKey("DownloadTime")){
			cmd |= 0x100;
		}
		if(dds.containsKey("NrCommitTime")){
			cmd |= 0x10000;
		}
		dds.put("Command", new Integer(cmd));
		appContext.addOp(new AppOperation(){
			public Object execute(){
				try{
					appContext.setStatusText("Rescheduling...");
					AuSWDownloadMBean swDownload = AuSoftwareDownload.swDownload;
					swDownload.invoke(dds);
					// The status text is cleared on both the success and the failure path.
					appContext.setStatusText("");
					return SUCCESS;
				}catch(Exception ex){
					String details = ex.getMessage();
					String error = "Rescheduling operation failed!";
					// The exception message, when present, is added on a new line under the
					// generic failure text.
					if(details != null) error += "\n" + details;
					appContext.showErrorDialog("Rescheduling error", error);
					appContext.error(error, ex);
					appContext.setStatusText("");
					return ERROR;
				}
			}
		});
	}
}
