package no.dravivio.client.appl.swdownload.cmd;

import javax.swing.JOptionPane;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.client.appl.swdownload.AuNEModulePanel;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Switches to the selected bank on the equipment (named "Revert" on equipment that reverts to the
 * previous software). Runs the download service command 0x40 on the selected module and entry.
 */
public class SwitchBankAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Command bit of switch bank (the same bit as the switch-bank feature). */
	public static final int SWITCH_BANK = 0x40;

	public SwitchBankAction() {
		super("SwitchBank", "Switch Bank", "HardwareBank.gif", "Switch bank on the equipment", "", 'S');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		AuSoftwareDownload app = (AuSoftwareDownload) appContext.get(AuSoftwareDownload.class);
		AuNEModulePanel ui = app.getNeModuleUI();
		if (ui.getSelectedEntry() == null) {
			return OK;
		}
		if (appContext.showWarningDialog(getName() + " on the network element?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return OK;
		}
		final DownloadDataSet dds = new DownloadDataSet();
		dds.put("DownloadModuleId", ui.getDownloadModuleId());
		dds.put("SoftwareEntry", ui.getSelectedEntry());
		dds.put("Command", Integer.valueOf(SWITCH_BANK));
		appContext.addOp(new AppOperation() {
			public Object execute() {
				try {
					AuSoftwareDownload.swDownload.invoke(dds);
					return SUCCESS;
				} catch (Exception ex) {
					appContext.showErrorDialog("Switch bank failed!\n" + ex.getMessage());
					return ERROR;
				}
			}
		});
		return OK;
	}
}
