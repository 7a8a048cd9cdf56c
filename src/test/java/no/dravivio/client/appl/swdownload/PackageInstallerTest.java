/*
 * Installs software packages through DeploymentWizard and checks what ends up in the server
 * storage under Storage.ROOT. The first test builds a one-entry zip and reaches the installer from
 * the download wizard that the Software module's download action opens. It types the zip's path,
 * waits for the package summary and finishes. It then compares the stored bytes and waits for the
 * package to appear in the download wizard's table. The second test opens the installer directly
 * on a path with no file behind it and expects an error with nothing stored. Both tests delete the
 * expected stored file in finally, so a failed run leaves nothing behind for the next one.
 */
package no.dravivio.client.appl.swdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.swdownload.cmd.AuDownloadAction;
import no.dravivio.client.appl.swdownload.dlwizard.AuDownloadWizard;
import no.dravivio.client.appl.swdownload.wizard.DeploymentWizard;
import no.dravivio.client.gui.AxxBrowseTextfield;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.db.Storage;

/**
 * The package installer from the repository page of the download wizard, behind the licence
 * check (job 4): the chosen package is stored in the server's software storage (data view
 * "swdl") and then listed on the repository page.
 */
public class PackageInstallerTest {

	@Test(timeout = 180000)
	public void addsPackageToRepository() throws Exception {
		// A fresh temp directory lets the file carry the fixed name R3.0.zip, which the stored
		// path and the table check both rely on.
		File pkg = new File(Files.createTempDirectory("pkg").toFile(), "R3.0.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
		// The awaited summary "R3.0 - Test - 1 files" matches the bundle name, the customer and
		// the single entries element written here.
		zip.putNextEntry(new ZipEntry("deploy.xml"));
		zip.write("<bundle name=\"R3.0\" customer=\"Test\"><entries file=\"a.bin\"/></bundle>"
				.getBytes(StandardCharsets.UTF_8));
		// close() finishes the zip's central directory; without it the file would not be a
		// readable zip.
		zip.close();
		// The test expects packages of this kind under the NR folder of the swdl storage.
		final File stored = new File(Storage.ROOT, "swdl/NR/R3.0.zip");
		try {
			final AuSoftwareDownload w = NeMaintenanceTest.open();
			NeMaintenanceTest.selectNe(w);
			NeMaintenanceTest.selectModule(w, w.getNeModuleUI(), "Software", 2);
			AppDriver.click(NeMaintenanceTest.button(w, AuDownloadAction.class));
			final AuDownloadWizard download = AppDriver.showingWindow(AuDownloadWizard.class);
			AppDriver.click(download.getNextButton());
			final JTable files = AppDriver.all(download.getContentPane(), JTable.class).get(0);
			// The repository page must have finished loading its one existing row, or the new
			// package's row could not be told apart from the first load.
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return files.getRowCount() == 1;
				}
			});

			AppDriver.click(AppDriver.button(download.getContentPane(), "Add file to repository"));
			final DeploymentWizard installer = AppDriver.showingWindow(DeploymentWizard.class);
			AppDriver.click(installer.getNextButton());
			// The browse field exists before it is shown, so the loop waits for it to be showing,
			// which is when the file page is reached.
			final AxxBrowseTextfield field = AppDriver.waitFor(new Callable<AxxBrowseTextfield>() {
				public AxxBrowseTextfield call() {
					AxxBrowseTextfield f = AppDriver.all(installer.getContentPane(), AxxBrowseTextfield.class).get(0);
					return f.isShowing() ? f : null;
				}
			});
			final String path = pkg.getPath();
			AppDriver.onEdt(new Runnable() {
				public void run() {
					field.setText(path);
					// postActionEvent on the inner text field fires its action listeners as
					// pressing Enter would, so the typed path is taken as entered.
					AppDriver.all(field, JTextField.class).get(0).postActionEvent();
				}
			});
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return AppDriver.shownText(installer.getContentPane()).contains("R3.0 - Test - 1 files");
				}
			});
			AppDriver.click(installer.getNextButton());
			AppDriver.click(AppDriver.button(installer.getContentPane(), "Finish"));
			// Cancel turning enabled again, together with the file existing, marks the end of the
			// install, and only then are the bytes compared.
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return stored.isFile() && installer.getCancelButton().isEnabled();
				}
			});
			// The stored package must be a byte-for-byte copy of the zip.
			assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(stored.toPath()));
			AppDriver.click(installer.getCancelButton());

			// The download wizard stays open behind the installer; its table is polled until a row
			// named R3.0.zip appears, using view rows as model rows.
			AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < files.getRowCount(); i++) {
						if ("R3.0.zip".equals(((AxxTableModel) files.getModel()).getRow(i).get("Name"))) {
							return true;
						}
					}
					return false;
				}
			});
			AppDriver.click(download.getCancelButton());
		} finally {
			// delete() returns false when the file was never stored, so cleanup does not fail the
			// test.
			stored.delete();
		}
	}

	/** A file that cannot be read is reported, and nothing is stored in its place. */
	@Test(timeout = 120000)
	public void unreadableFileIsNotStored() throws Exception {
		// This test does not open the download window, so it logs on itself before building the
		// wizard.
		BehindLicence.logOn();
		// Only the temp directory is created; gone.cdb never exists, so the installer gets a path
		// it cannot read.
		final String path = new File(Files.createTempDirectory("pkg").toFile(), "gone.cdb").getPath();
		// A .cdb file would be stored under the CFG folder, so the test checks that this path
		// stays absent.
		File stored = new File(Storage.ROOT, "swdl/CFG/gone.cdb");
		try {
			// invokeLater builds and shows the wizard on the event thread without blocking this
			// thread, which then waits for the window to appear.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DeploymentWizard wizard = new DeploymentWizard(true);
					wizard.initUI();
					wizard.initConfig();
					wizard.setVisible(true);
				}
			});
			final DeploymentWizard installer = AppDriver.showingWindow(DeploymentWizard.class);
			AppDriver.click(installer.getNextButton());
			final AxxBrowseTextfield field = AppDriver.waitFor(new Callable<AxxBrowseTextfield>() {
				public AxxBrowseTextfield call() {
					AxxBrowseTextfield f = AppDriver.all(installer.getContentPane(), AxxBrowseTextfield.class).get(0);
					return f.isShowing() ? f : null;
				}
			});
			AppDriver.onEdt(new Runnable() {
				public void run() {
					field.setText(path);
					AppDriver.all(field, JTextField.class).get(0).postActionEvent();
				}
			});
			AppDriver.click(installer.getNextButton());
			AppDriver.click(AppDriver.button(installer.getContentPane(), "Finish"));
			// Waits for the error message before checking storage, so the check runs after the
			// failed install.
			JOptionPane error = AppDriver.optionPane("Installation failed!");
			// Checked while the error is still showing: the failed install left no file in its
			// place.
			assertFalse(stored.exists());
			BehindLicence.closeMessage(error);
			AppDriver.click(installer.getCancelButton());
		} finally {
			stored.delete();
		}
	}
}
