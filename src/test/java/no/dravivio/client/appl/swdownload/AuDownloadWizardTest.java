/*
 * Drives the AU download wizard opened from the NE maintenance window and checks its pages and the
 * objects it leaves in MgtStore. Both tests reuse NeMaintenanceTest to open the window, select the
 * NE and pick the "Software" module. toSettings then opens the wizard, selects R2.0.zip on the
 * file page and returns on the settings page once Next is enabled. The summary helper waits for
 * text on the current page, and state reads the NeDownload object's attributes, which the tests
 * poll to see a prepared download cancelled.
 */
package no.dravivio.client.appl.swdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.swdownload.cmd.AuDownloadAction;
import no.dravivio.client.appl.swdownload.dlwizard.AuDownloadWizard;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The download wizard of the NE maintenance window from behind the licence check (job 2).
 */
public class AuDownloadWizardTest {

	/**
	 * The NE of NeMaintenanceTest, so the MOIDs built here point at the element that the window
	 * selects.
	 */
	private static final RID NE = NeMaintenanceTest.NE.getResourceId();

	/**
	 * The repository page lists the module's files, the settings page shows the times the NE
	 * supports, the summary shows them, Finish downloads the file into the inactive bank, which
	 * becomes the active one, and the progress page follows to the end; a second wizard cancelled
	 * after its settings page cancels the prepared download.
	 */
	@Test(timeout = 180000)
	public void downloadsFileAndCancels() throws Exception {
		final AuSoftwareDownload w = NeMaintenanceTest.open();
		NeMaintenanceTest.selectNe(w);
		// The bank table of the chosen module is kept, so the test can wait below for it to show
		// the new file.
		final JTable banks = NeMaintenanceTest.selectModule(w, w.getNeModuleUI(), "Software", 2);

		AuDownloadWizard wizard = toSettings(w);
		String settings = AppDriver.shownText(wizard.getContentPane());
		assertTrue(settings, settings.contains("Download Start:") && settings.contains("Activation Start:")
				&& settings.contains("Commit After:"));
		AppDriver.click(wizard.getNextButton());
		// The summary page, reached with the default settings.
		summary(wizard, "Download will start: Immediately.");
		AppDriver.click(AppDriver.button(wizard.getContentPane(), "Finish"));
		// After Finish, the same page shows that the download has completed.
		summary(wizard, "Download of R2.0.zip finished");

		Map<String, Object> bank2 = MgtStore.getInstance().get(new MOID("no.dravivio.bs.swdl.Bank", "Bank2", NE)).attributes;
		assertEquals("R2.0.zip", bank2.get("Name"));
		// Bank2 now holds the file, and its Status is expected to be 1.
		assertEquals(Integer.valueOf(1), bank2.get("Status"));
		// The window's bank table updates on its own, so its second model row is polled until it
		// shows the file.
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "R2.0.zip".equals(((AxxTableModel) banks.getModel()).getRow(1).get("Name"));
			}
		});
		// Exactly three AuResult children are expected once the download has run.
		assertEquals(3, MgtStore.getInstance().children(new MOID("no.dravivio.mgt.AxxMBTable", "AuResult", NE)).size());
		AppDriver.click(wizard.getCancelButton());

		wizard = toSettings(w);
		// Reaching the settings page alone has already set the NeDownload Status to 17, before any
		// Finish.
		assertEquals(Integer.valueOf(17), state().get("Status"));
		AppDriver.click(wizard.getCancelButton());
		// Cancel is expected to bring the Status back to 0 and to record the cancellation in
		// Information.
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(0).equals(state().get("Status"));
			}
		});
		assertEquals("Download of R2.0.zip cancelled", state().get("Information"));
	}

	/** Commit after "6 hours" sends 360 minutes to the NE. */
	@Test(timeout = 180000)
	public void sixHourCommitIs360Minutes() throws Exception {
		final AuSoftwareDownload w = NeMaintenanceTest.open();
		NeMaintenanceTest.selectNe(w);
		NeMaintenanceTest.selectModule(w, w.getNeModuleUI(), "Software", 2);
		AuDownloadWizard wizard = toSettings(w);
		// Every combo box on the settings page is set to "6 hours". A combo box that cannot be
		// edited and has no such item keeps its selection.
		for (final JComboBox combo : AppDriver.all(wizard.getContentPane(), JComboBox.class)) {
			AppDriver.onEdt(new Runnable() {
				public void run() {
					combo.setSelectedItem("6 hours");
				}
			});
		}
		AppDriver.click(wizard.getNextButton());
		summary(wizard, "Commit after: 6 hours.");
		// The value is read before Cancel but asserted only after the Status returns to 0, so a
		// wrong value still leaves no prepared download behind.
		Object commit = ((DownloadDataSet) wizard.getEnv("DDS")).get("NrCommitTime");
		AppDriver.click(wizard.getCancelButton());
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(0).equals(state().get("Status"));
			}
		});
		assertEquals(Integer.valueOf(360), commit);
	}

	/** Opens the wizard with the Download button and goes to its settings page with file R2.0.zip. */
	private static AuDownloadWizard toSettings(AuSoftwareDownload w) throws Exception {
		AppDriver.click(AppDriver.button(w.getFrame().getContentPane().getParent(),
				w.getApplicationContext().getAction(AuDownloadAction.class)));
		final AuDownloadWizard wizard = AppDriver.showingWindow(AuDownloadWizard.class);
		// The first Next leads to the repository page, whose file table fills in asynchronously.
		AppDriver.click(wizard.getNextButton());
		final JTable files = AppDriver.waitFor(new Callable<JTable>() {
			public JTable call() {
				// Takes the first table of the wizard and waits until it shows and has at least
				// one row.
				JTable t = AppDriver.all(wizard.getContentPane(), JTable.class).get(0);
				return t.isShowing() && t.getRowCount() > 0 ? t : null;
			}
		});
		AppDriver.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < files.getRowCount(); i++) {
					// Each view row is mapped to its model row, because the table may be sorted.
					// If several rows name R2.0.zip, the last one stays selected; if none does,
					// nothing is selected.
					if ("R2.0.zip".equals(((AxxTableModel) files.getModel()).getRow(files.convertRowIndexToModel(i)).get("Name"))) {
						files.setRowSelectionInterval(i, i);
					}
				}
			}
		});
		AppDriver.click(wizard.getNextButton());
		// The settings page shows "Destination:", and its Next button is polled until it is
		// enabled, which marks the page as ready.
		summary(wizard, "Destination:");
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wizard.getNextButton().isEnabled();
			}
		});
		return wizard;
	}

	private static void summary(final AuDownloadWizard wizard, final String part) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.shownText(wizard.getContentPane()).contains(part);
			}
		});
	}

	private static Map<String, Object> state() {
		// The NeDownload object of the NE, whose Status and Information show the state of the
		// prepared download.
		return MgtStore.getInstance().get(new MOID("no.dravivio.bs.swdl.NeDownload", "NeDownload", NE)).attributes;
	}
}
