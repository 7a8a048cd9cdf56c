/*
 * Exercises the logged-on desktop: one desktop, made once before the tests, is shared by them, and
 * they drive it through menu clicks, CommandManager commands and Swing windows. Results that
 * appear later, such as opened applications, dialogs and written files, are awaited by polling
 * helpers. These check every 100 ms until TIMEOUT passes and then fail with an AssertionError.
 * Swing components are touched on the event dispatch thread through invokeAndWait. The Execute
 * command runs on its own thread, so the calling thread stays free to find and close its error
 * dialog.
 */
package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.mgt.MOID;

/**
 * The desktop behind the licence check: its window and configuration, running applications from
 * it, Execute and the export of the NE list.
 */
public class DesktopTest {

	/**
	 * Upper bound in milliseconds for every polling helper and for the join on the Execute thread.
	 */
	private static final long TIMEOUT = 20000;
	private static Desktop desktop;

	/**
	 * Runs once for the class, so the tests share one logon and one desktop, along with whatever
	 * windows earlier tests left open.
	 */
	@BeforeClass
	public static void logOn() throws Exception {
		desktop = BehindLicence.desktop();
	}

	/** Job 1: the desktop shows its menus, tool bar and status bar; contexts, tree root and readme are set. */
	@Test(timeout = 120000)
	public void desktopShowsItsConfiguration() throws Exception {
		assertTrue(desktop.isVisible());
		assertEquals("[File, Applications, Tools]", menuNames(menuBar()).toString());
		assertNotNull(desktop.getToolbarContainer().getToolbar("Standard"));
		assertEquals(BehindLicence.USER, ((javax.swing.JLabel) desktop.getStatusbar().getItem("Status.User")).getText());
		// Both the System and Mgt contexts must open their dialogs over the desktop's content
		// pane.
		assertSame(desktop.getContentPane(), ApplicationManager.getInstance().getApplicationContext("System").getDialogParent());
		assertSame(desktop.getContentPane(), ApplicationManager.getInstance().getApplicationContext("Mgt").getDialogParent());
		assertTrue(Env.getInstance().getObject("TREE.ROOT") instanceof MOID);
		assertTrue(Env.getInstance().getObject("TREE.AXXTMN") instanceof MOID);
		// The readme is polled for because it may be shown after the desktop is already visible.
		InfoDialog readme = (InfoDialog) waitFor(new Finder() {
			public Window find(Window w) {
				return w instanceof InfoDialog && w.isShowing() ? w : null;
			}
		});
		assertEquals("Readme", readme.getTitle());
	}

	/**
	 * Job 1, the rule behind the menus: every application of the "applications" container that
	 * has a window is reached by a menu item "Id.Run(...)", and every item runs a known context.
	 */
	@Test(timeout = 120000)
	public void menusReachEveryApplication() throws Exception {
		Set<String> runs = new HashSet<String>();
		for (JMenuItem item : items(menuBar())) {
			// Every menu item is expected to carry a CommandAction; the cast fails for any other
			// action.
			String action = ((CommandAction) item.getAction()).getActionString();
			// The context is the text before the first dot, for example "ConfigBrowser.Run(...)"
			// gives "ConfigBrowser".
			String context = action.substring(0, action.indexOf('.'));
			assertNotNull(action, ApplicationManager.getInstance().getApplicationContext(context));
			// Only Run commands count as reaching an application; other commands need just a known
			// context.
			if (action.startsWith(context + ".Run(")) {
				runs.add(context);
			}
		}
		// The path is relative to the working directory the tests run in.
		String xml = new String(Files.readAllBytes(new File("../res/config/applications.xml").toPath()),
			StandardCharsets.UTF_8);
		// Captures the id of each plugin element; \w+ takes letters, digits and underscores only.
		Matcher m = Pattern.compile("<plugin id=\"(\\w+)\"").matcher(xml);
		while (m.find()) {
			ApplicationContext ac = ApplicationManager.getInstance().getApplicationContext(m.group(1));
			// Plugins without an application class have no window to open, and the Desktop plugin
			// is the desktop itself, so neither needs a Run item.
			if (ac.getApplicationClass() != null && !"Desktop".equals(m.group(1))) {
				assertTrue(m.group(1) + " has no menu item", runs.contains(m.group(1)));
			}
		}
	}

	/** Job 2: a menu item opens its application; Run with views:single, docked, title reuses the window. */
	@Test(timeout = 120000)
	public void menuItemOpensApplication() throws Exception {
		final JMenuItem item = item("Config Browser");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		// Polled, since the click may finish opening the application after doClick returns.
		DesktopWindow dw = waitForApplication("ConfigBrowser");
		assertTrue(dw.isVisible());

		final AxxResult[] r = new AxxResult[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// views:single makes a second Run of the same command return the window already
				// open instead of a new one. mode:docked puts it inside the desktop pane, and
				// onClose:hide sets it to hide on close.
				String cmd = "AlarmGenerator.Run(views:single,mode:docked,title:'Generator one',onClose:hide)";
				r[0] = CommandManager.getInstance().execute(cmd, null);
				// Both executions happen in one event-dispatch task, so nothing else runs between
				// them.
				r[1] = CommandManager.getInstance().execute(cmd, null);
			}
		});
		DesktopWindow gen = (DesktopWindow) r[0].getResultObject();
		assertSame(gen, r[1].getResultObject());
		assertEquals("Generator one", gen.getTitle());
		assertTrue(gen.getFrame().getComponent() instanceof JInternalFrame);
		assertTrue(SwingUtilities.isDescendingFrom(gen.getFrame().getComponent(), desktop.getDesktopPane()));
		assertEquals(DesktopWindow.HIDE_ON_CLOSE, gen.getDefaultCloseOperation());
	}

	/** Job 2: a context value with a quote fills the parameter whole. */
	@Test(timeout = 120000)
	public void contextValueFillsParameterWhole() throws Exception {
		final AxxResult[] r = new AxxResult[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// %owner% is filled from the context provider. The apostrophe in "Bob's alarms"
				// must not end the quoted title early, so the whole value is expected to become
				// the title.
				r[0] = CommandManager.getInstance().execute("AlarmGenerator.Run(mode:docked,title:'%owner%')", new IContextProvider() {
					public String getContext(String key) {
						return "owner".equals(key) ? "Bob's alarms" : null;
					}
				});
			}
		});
		assertEquals("Bob's alarms", ((DesktopWindow) r[0].getResultObject()).getTitle());
	}

	/** Job 4: Execute with an id that ExternalApplications.xml does not name shows its error. */
	@Test(timeout = 120000)
	public void executeUnknownIdShowsError() throws Exception {
		final AxxResult[] result = new AxxResult[1];
		// Run off the calling thread so this thread can look for the error dialog and dispose it,
		// and only then join the command.
		Thread t = new Thread() {
			public void run() {
				result[0] = CommandManager.getInstance().execute("System.Execute(id:nosuch,params:'x')", null);
			}
		};
		t.start();
		JDialog d = optionDialog("Unknown external application id: nosuch");
		d.dispose();
		// The join is bounded; after it, result[0] holds the command's result.
		t.join(TIMEOUT);
		assertTrue(result[0].isError());
	}

	/** Job 5: ExportLogin writes the saved NE list to "Network Element List_<time>.properties". */
	@Test(timeout = 120000)
	public void exportLoginWritesNeList() throws Exception {
		final File dir = Files.createTempDirectory("export").toFile();
		// The command shows a file chooser, which is found by polling below rather than from a
		// return value.
		CommandManager.getInstance().execute("Mgt.ExportLogin()", null);
		// The finder accepts a showing window that contains a JFileChooser, and the outer find
		// then pulls the chooser out of that window.
		final JFileChooser fc = BehindLicence.find(waitFor(new Finder() {
			public Window find(Window w) {
				return w.isShowing() && BehindLicence.find(w, JFileChooser.class, null) != null ? w : null;
			}
		}), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The temporary directory itself is chosen as the export target, so the one file
				// that appears in it is the export.
				fc.setSelectedFile(dir);
				fc.approveSelection();
			}
		});
		long end = System.currentTimeMillis() + TIMEOUT;
		File[] files = dir.listFiles();
		// Waits until a file appears in the directory or TIMEOUT passes.
		while (files.length == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			files = dir.listFiles();
		}
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("Network Element List_[0-9_-]+\\.properties"));
		// The poll only waits for the file to exist, so this pause gives the writing time to
		// finish before it is read.
		Thread.sleep(500);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
		// The first CRLF-separated line must equal the saved "CRAFT.IP.0" entry of the "Login"
		// preferences node.
		assertEquals(Preferences.userRoot().node("Login").get("CRAFT.IP.0", null), text.split("\r\n")[0]);
	}

	// --- helpers

	private interface Finder {
		/**
		 * Returns the window to accept, or null to keep looking.
		 */
		Window find(Window w);
	}

	/**
	 * Checks all windows against the finder each round and returns the first match in
	 * Window.getWindows order, retrying every 100 ms until TIMEOUT.
	 */
	private static Window waitFor(Finder f) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				Window found = f.find(w);
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No such window");
	}

	/**
	 * Matches a showing JDialog that contains a JOptionPane whose message, turned into a string,
	 * contains the given text.
	 */
	private static JDialog optionDialog(final String text) throws InterruptedException {
		return (JDialog) waitFor(new Finder() {
			public Window find(Window w) {
				JOptionPane p = w instanceof JDialog && w.isShowing() ? BehindLicence.find(w, JOptionPane.class, null) : null;
				return p != null && String.valueOf(p.getMessage()).contains(text) ? w : null;
			}
		});
	}

	/**
	 * Looks through the open applications by base application id, retrying every 100 ms until
	 * TIMEOUT.
	 */
	private static DesktopWindow waitForApplication(String id) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (DesktopWindow dw : ApplicationManager.getInstance().getApplications().values()) {
				if (id.equals(dw.getBaseAppId())) {
					return dw;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Application " + id + " not open");
	}

	/**
	 * The menu bar is looked up inside the tool bar container.
	 */
	private static JMenuBar menuBar() {
		return BehindLicence.find(desktop.getToolbarContainer(), JMenuBar.class, null);
	}

	private static List<String> menuNames(JMenuBar bar) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			names.add(bar.getMenu(i).getText());
		}
		return names;
	}

	/**
	 * JMenu.getItem returns null for entries that are not menu items, such as separators, so those
	 * are left out.
	 */
	private static List<JMenuItem> items(JMenuBar bar) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null) {
					items.add(menu.getItem(j));
				}
			}
		}
		return items;
	}

	/**
	 * Returns the first item whose text matches exactly, over all menus in order.
	 */
	private static JMenuItem item(String text) {
		for (JMenuItem item : items(menuBar())) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("No menu item " + text);
	}
}
