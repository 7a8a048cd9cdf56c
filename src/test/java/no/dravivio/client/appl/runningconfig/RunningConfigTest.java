/*
 * Opens the running configuration report from the Desktop menu and checks its text, its size and
 * its Refresh, Save and Save As actions against changes made on the management server. The text
 * helper waits until the report contains a given part and Refresh is enabled again. The click
 * helper finds the frame's button for an action class, asserts that the button is enabled, and
 * queues the click. The test changes the device's Location through the management service,
 * refreshes, saves to a temporary file, and then removes the report object and refreshes again.
 */
package no.dravivio.client.appl.runningconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SaveAsAction;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The running configuration report from behind the licence check: the Desktop menu item opens it
 * with the server's current report at a readable size, Refresh reloads it, Save As writes it to a file; with no
 * report object it shows "No report available" and Save is disabled.
 */
public class RunningConfigTest {

	@Test(timeout = 180000)
	public void showsRefreshesAndSavesReport() throws Exception {
		final RunningConfig rc = AppDriver.openFromMenu("Running Configuration", RunningConfig.class);
		// Waiting for Refresh to be enabled as well as for the text means a load has ended before
		// the next step runs.
		text(rc, "# Network element 10.0.0.1");
		Dimension size = rc.getFrame().getComponent().getSize();
		assertTrue("the report shows at " + size, size.width >= 400 && size.height >= 300);
		assertTrue(rc.getText().contains("Location = Site A"));
		assertTrue(rc.getApplicationContext().getAction(SaveAction.class).isEnabled());

		// The Location is changed through the management service, so only a refresh can bring
		// "Site C" into the report.
		MgtUtil.getInstance().getMgtService().setAttribute(new MOID("no.dravivio.im.tech.device.Device", "eqroot",
				new RID("10.0.0.1")), new Attribute("Location", "Site C"));
		click(rc, RefreshAction.class);
		text(rc, "Location = Site C");

		// A new temporary folder makes sure the target file does not exist yet.
		File file = new File(Files.createTempDirectory("rc").toFile(), "report.txt");
		click(rc, SaveAsAction.class);
		final JFileChooser fc = AppDriver.showing(JFileChooser.class);
		final File target = file;
		AppDriver.onEdt(new Runnable() {
			public void run() {
				fc.setSelectedFile(target);
				fc.approveSelection();
			}
		});
		// Polls until the chosen file has content, then compares its bytes, read as UTF-8, with
		// the shown text.
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return target.length() > 0;
			}
		});
		assertEquals(rc.getText(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Removing the report object makes the next refresh find no report.
		MgtStore.getInstance().remove(new MOID("no.dravivio.bs.util.TMNRunningConfigReport", "TMNRunningConfigReport",
				new RID("DBResource")));
		click(rc, RefreshAction.class);
		text(rc, "No report available");
		// Both Save actions are polled, because they are disabled only after the refresh has run.
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rc.getApplicationContext().getAction(SaveAction.class).isEnabled()
					&& !rc.getApplicationContext().getAction(SaveAsAction.class).isEnabled();
			}
		});
	}

	private static void text(final RunningConfig rc, final String part) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rc.getText().contains(part) && rc.getApplicationContext().getAction(RefreshAction.class).isEnabled();
			}
		});
	}

	private static void click(RunningConfig rc, Class action) throws Exception {
		// The search starts at the content pane's parent, so it covers the menu bar as well as the
		// content.
		final AbstractButton b = AppDriver.button(rc.getFrame().getContentPane().getParent(),
				rc.getApplicationContext().getAction(action));
		assertTrue(action.getName(), b != null && b.isEnabled());
		// Queued rather than waited on, because Save As opens a modal file chooser.
		AppDriver.clickLater(b);
	}
}
