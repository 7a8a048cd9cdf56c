/*
 * Toolbar action for downloading a script to the network element. execute opens the script
 * download wizard with the NE, the shared software download bean and the parent window. call is
 * the callback that queues an operation which builds a DownloadModuleId of type "Script" for the
 * current NE. It adds the entry selected in the main window's module panel and starts the download
 * through the same bean.
 */
package no.dravivio.client.appl.swdownload.cmd;

import javax.swing.WindowConstants;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.appl.swdownload.SoftwareDownload;
import no.dravivio.client.appl.swdownload.dlwizard.ScriptDownloadWizard;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.ICallback;
import no.dravivio.mgt.MOID;

public class ScriptDownloadAction extends AxxAction implements ICallback{
	private static final long serialVersionUID = -8797696397878645111L;

	public ScriptDownloadAction(){
		super("ScriptDownload", "ScriptDownload", "Download.gif", "Download script to the network element", "", 'A');
	}

	@Override
	public AxxResult execute(AxxParam paramlist){
		ScriptDownloadWizard wizard = new ScriptDownloadWizard((MOID)appContext.get("NE"), appContext.getDesktopWindow());
		wizard.setEnv("NE", (MOID)appContext.get("NE"));
		wizard.setEnv("SWDownloadMBean", SoftwareDownload.swDownload);
		wizard.setEnv("ParentWindow", appContext.getDesktopWindow());
		wizard.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		wizard.initUI();
		wizard.initConfig();
		wizard.setVisible(true);
		return OK;
	}

	/**
	 * The callback argument is ignored; the NE and the selected entry are read from the context
	 * when the queued operation runs, not when it is queued.
	 */
	public void call(Object c){
		appContext.addOp(new AppOperation(){
			public Object execute(){
				DownloadDataSet dataset = new DownloadDataSet();
				DownloadModuleId id = new DownloadModuleId((MOID)appContext.get("NE"), "Script", 6, false);
				dataset.put("DownloadModuleId", id);
				SoftwareDownload dialog = (SoftwareDownload)appContext.get(SoftwareDownload.class);
				dataset.put("SoftwareEntry", dialog.getNeModuleUI().getSelectedEntry());
				// No exception is caught here, so SUCCESS is returned only if startDownload
				// returns normally.
				SoftwareDownload.swDownload.startDownload(dataset);
				return SUCCESS;
			}
		});
	}
}
