/*
 * Drives the AU software download window through Reschedule, Restart and Upload in one pass. It
 * reuses the NeMaintenanceTest helpers to open the window, pick the NE and pick modules, and it
 * checks each outcome in the attribute maps that MgtStore holds. A download scheduled an hour
 * ahead gives Reschedule a waiting entry to act on. Restart acts on the Software module that is
 * still selected from that step. Upload first switches to the Configuration module and selects its
 * only row.
 */
package no.dravivio.client.appl.swdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.Test;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.swdownload.cmd.AuRescheduleAction;
import no.dravivio.client.appl.swdownload.cmd.RestartAction;
import no.dravivio.client.appl.swdownload.cmd.UploadAction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Reschedule, Restart and Upload of the NE maintenance window from behind the licence check.
 */
public class AuMaintenanceActionsTest {

	/**
	 * Job 3: Reschedule sets a waiting download's time to now, so it runs; Restart restarts the
	 * selected module; Upload stores the selected configuration under the chosen file name.
	 */
	@Test(timeout = 180000)
	public void reschedulesRestartsAndUploads() throws Exception {
		final AuSoftwareDownload w = NeMaintenanceTest.open();
		NeMaintenanceTest.selectNe(w);
		// Waits until the entry table shows two rows and the context's DownloadModuleId names
		// Software, so the id read on the next line belongs to that module.
		final JTable banks = NeMaintenanceTest.selectModule(w, w.getNeModuleUI(), "Software", 2);
		DownloadModuleId software = (DownloadModuleId) w.getApplicationContext().get("DownloadModuleId");
		SoftwareEntry file = new SoftwareEntry();
		file.setName("R2.0.zip");
		file.setVersion("2.0");
		DownloadDataSet later = new DownloadDataSet();
		later.put("DownloadModuleId", software);
		later.put("SoftwareEntry", file);
		// 3600000 ms is one hour after now, so the download waits instead of starting at once.
		later.put("DownloadTime", new Date(System.currentTimeMillis() + 3600000L));
		assertTrue(AuSoftwareDownload.swDownload.startDownload(later));
		// state() reads the NeDownload object of the NE, so 10 is the status recorded for the
		// scheduled download.
		assertEquals(Integer.valueOf(10), NeMaintenanceTest.state().get("Status"));

		AppDriver.click(NeMaintenanceTest.button(w, AuRescheduleAction.class));
		final AuRescheduleDialog reschedule = AppDriver.showingWindow(AuRescheduleDialog.class);
		// The callable returns null until the dialog's text contains the start time, and the full
		// text after that, so the assertion below can show the whole text if it fails.
		String shown = AppDriver.waitFor(new Callable<String>() {
			public String call() {
				String t = AppDriver.shownText((java.awt.Container) reschedule.getFrame().getComponent());
				return t.contains("Download Start:") ? t : null;
			}
		});
		assertTrue(shown, shown.contains("Download Start:"));
		AppDriver.click(AppDriver.button((java.awt.Container) reschedule.getFrame().getComponent(), "OK"));
		// OK alone should move the status from 10 to 7; this loop polls for that change.
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(7).equals(NeMaintenanceTest.state().get("Status"));
			}
		});
		// new Date(0) is the epoch: the stored download time is set to time zero, not to the
		// current clock.
		assertEquals(new Date(0), NeMaintenanceTest.state().get("DownloadTime"));
		assertTrue(NeMaintenanceTest.texts(w.getNeModuleUI()).contains("Upgrade Success"));

		AppDriver.click(NeMaintenanceTest.button(w, RestartAction.class));
		final javax.swing.JOptionPane confirm = AppDriver.optionPane("Restart Software on the network element?");
		// Setting the pane's value to YES_OPTION on the event thread answers the confirmation as a
		// Yes click would.
		AppDriver.onEdt(new Runnable() {
			public void run() {
				confirm.setValue(Integer.valueOf(javax.swing.JOptionPane.YES_OPTION));
			}
		});
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Module Software restarted".equals(NeMaintenanceTest.state().get("Information"));
			}
		});
		// The module object is keyed by module name and the NE's resource id; a Date in
		// LastRestart shows the restart was recorded.
		assertTrue(MgtStore.getInstance().get(new MOID("no.dravivio.bs.swdl.DownloadModule", "Software",
				NeMaintenanceTest.NE.getResourceId())).attributes.get("LastRestart") instanceof Date);

		final JTable config = NeMaintenanceTest.selectModule(w, w.getNeModuleUI(), "Configuration", 1);
		AppDriver.onEdt(new Runnable() {
			public void run() {
				// Upload needs a selected entry, and the Configuration table was waited on to have
				// exactly one row.
				config.setRowSelectionInterval(0, 0);
			}
		});
		AppDriver.click(NeMaintenanceTest.button(w, UploadAction.class));
		final JFileChooser fc = AppDriver.showing(JFileChooser.class);
		AppDriver.onEdt(new Runnable() {
			public void run() {
				// Setting the file and approving on the event thread closes the chooser as if the
				// user had accepted backup.cdb.
				fc.setSelectedFile(new File("backup.cdb"));
				fc.approveSelection();
			}
		});
		// The uploaded file is looked up under DBResource, with the chosen file name as its id,
		// and not under the NE.
		final MOID uploaded = new MOID("no.dravivio.bs.swdl.RepositoryFile", "backup.cdb", new RID("DBResource"));
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MgtStore.getInstance().get(uploaded) != null;
			}
		});
		assertEquals(Integer.valueOf(5), MgtStore.getInstance().get(uploaded).attributes.get("ModuleType"));
		assertEquals("1.0", MgtStore.getInstance().get(uploaded).attributes.get("Version"));
	}

}
