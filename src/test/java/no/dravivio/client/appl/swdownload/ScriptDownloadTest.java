package no.dravivio.client.appl.swdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.swdownload.cmd.ScriptDownloadAction;
import no.dravivio.client.appl.swdownload.dlwizard.ScriptDownloadWizard;
import no.dravivio.client.appl.swdownload.wizard.ScriptDeploymentWizard;
import no.dravivio.client.gui.AxxBrowseTextfield;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Script download of the software download window from behind the licence check (job 5): an NE
 * without the script feature leaves the window usable; the action is enabled for the administrator
 * once an NE with the script feature is selected; the wizard lists the scripts of the file transfer
 * service, "Add file to repository" adds one to the server's storage ("SRT"), and Finish downloads
 * the chosen script to the NE.
 */
public class ScriptDownloadTest {

	@Test(timeout = 180000)
	public void addsAndDownloadsScript() throws Exception {
		File script = new File(Files.createTempDirectory("srt").toFile(), "boot.srt");
		Files.write(script.toPath(), "set time\n".getBytes(StandardCharsets.UTF_8));
		final File stored = new File(Storage.ROOT, "swdl/SRT/boot.srt");
		try {
			final SoftwareDownload w = AppDriver.openFromMenu("Software Download", SoftwareDownload.class);
			final AbstractButton action = AppDriver.button(w.getFrame().getContentPane().getParent(),
					w.getApplicationContext().getAction(ScriptDownloadAction.class));
			assertFalse(action.isEnabled());
			// NE-2 lacks software download and the script feature: choosing it ends without an error,
			// so the NE chosen next is selected
			AppDriver.onEdt(new Runnable() {
				public void run() {
					w.selectNE(new MOID("no.dravivio.im.tech.device.Device", "eqroot", new RID("10.0.0.2")));
				}
			});
			NeMaintenanceTest.selectNe(w);
			AppDriver.click(action);

			final ScriptDownloadWizard wizard = AppDriver.showingWindow(ScriptDownloadWizard.class);
			AppDriver.click(wizard.getNextButton());
			final JTable files = AppDriver.all(wizard.getContentPane(), JTable.class).get(0);
			assertTrue(row(files, "init.srt") >= 0);

			AppDriver.click(AppDriver.button(wizard.getContentPane(), "Add file to repository"));
			final ScriptDeploymentWizard installer = AppDriver.showingWindow(ScriptDeploymentWizard.class);
			AppDriver.click(installer.getNextButton());
			final AxxBrowseTextfield field = AppDriver.waitFor(new Callable<AxxBrowseTextfield>() {
				public AxxBrowseTextfield call() {
					AxxBrowseTextfield f = AppDriver.all(installer.getContentPane(), AxxBrowseTextfield.class).get(0);
					return f.isShowing() ? f : null;
				}
			});
			final String path = script.getPath();
			AppDriver.onEdt(new Runnable() {
				public void run() {
					field.setText(path);
					AppDriver.all(field, JTextField.class).get(0).postActionEvent();
				}
			});
			AppDriver.click(installer.getNextButton());
			AppDriver.click(AppDriver.button(installer.getContentPane(), "Finish"));
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return stored.isFile() && installer.getCancelButton().isEnabled();
				}
			});
			assertEquals("set time\n", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
			AppDriver.click(installer.getCancelButton());

			final int boot = row(files, "boot.srt");
			AppDriver.onEdt(new Runnable() {
				public void run() {
					files.setRowSelectionInterval(boot, boot);
				}
			});
			AppDriver.click(wizard.getNextButton());
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return AppDriver.shownText(wizard.getContentPane()).contains("The file 'boot.srt' will now be downloaded");
				}
			});
			AppDriver.click(AppDriver.button(wizard.getContentPane(), "Finish"));
			final MOID downloaded = new MOID("no.dravivio.bs.swdl.Script", "boot.srt", NeMaintenanceTest.NE.getResourceId());
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return MgtStore.getInstance().get(downloaded) != null
							&& AppDriver.shownText(wizard.getContentPane()).contains("Download of boot.srt finished");
				}
			});
			AppDriver.click(wizard.getCancelButton());
		} finally {
			stored.delete();
		}
	}

	/** Waits for a file in the list and returns its row. */
	private static int row(final JTable files, final String name) throws Exception {
		return AppDriver.waitFor(new Callable<Integer>() {
			public Integer call() {
				for (int i = 0; i < files.getRowCount(); i++) {
					if (name.equals(((AxxTableModel) files.getModel()).getRow(files.convertRowIndexToModel(i)).get("Name"))) {
						return Integer.valueOf(i);
					}
				}
				return null;
			}
		}).intValue();
	}
}
