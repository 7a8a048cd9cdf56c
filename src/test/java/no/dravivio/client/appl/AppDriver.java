package no.dravivio.client.appl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Test support for the applications behind the licence check: opens an application from its
 * Desktop menu item, waits for windows and states (bounded), finds components and clicks on the
 * Swing thread.
 */
public final class AppDriver {

	/** Longest wait for a window or a state. */
	public static final long TIMEOUT = 30000;

	private AppDriver() {
	}

	/**
	 * Logs on behind the licence check (once), clicks the Desktop menu item of the given text and
	 * waits for the application window.
	 * @param item the menu item's text
	 * @param type the window class
	 * @return the window
	 * @throws Exception when it does not open
	 */
	public static <T extends DesktopWindow> T openFromMenu(final String item, Class<T> type) throws Exception {
		BehindLicence.desktop();
		final boolean[] clicked = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					for (JMenuItem m : all(w, JMenuItem.class)) {
						if (!clicked[0] && item.equals(m.getText())) {
							m.doClick();
							clicked[0] = true;
						}
					}
				}
			}
		});
		if (!clicked[0]) {
			throw new AssertionError("No menu item " + item);
		}
		return waitForWindow(type);
	}

	/**
	 * Runs a command on an object as a user does: in the Management Tree (opened from the Desktop
	 * menu unless open), right-clicks the object's node (the nodes of its parents on the management
	 * server opened on the way) and clicks the item of the menu that shows.
	 * @param moid the object
	 * @param item the menu item's text
	 * @throws Exception when the node or the item is not there
	 */
	public static void runOnObject(MOID moid, final String item) throws Exception {
		DesktopWindow open = ApplicationManager.getInstance() == null ? null
				: ApplicationManager.getInstance().getApplication(ManagementTree.class);
		final ManagementTree tree = open != null ? (ManagementTree) open : openFromMenu("Management Tree", ManagementTree.class);
		final LinkedList<MOID> path = new LinkedList<MOID>();
		for (MOID m = moid; m != null; m = MgtStore.getInstance().get(m).parent) {
			path.addFirst(m);
		}
		onEdt(new Runnable() {
			public void run() {
				JTree t = tree.getManagementTreePanel();
				MOIDTreeNode node = (MOIDTreeNode) t.getModel().getRoot();
				for (MOID m : path.subList(1, path.size())) {
					MOIDTreeNode next = null;
					for (int i = 0; i < node.getChildCount() && next == null; i++) {
						next = m.equals(((MOIDTreeNode) node.getChildAt(i)).getMOID()) ? (MOIDTreeNode) node.getChildAt(i) : null;
					}
					if (next == null) {
						throw new AssertionError("No node " + m + " below " + node.getMOID());
					}
					node = next;
				}
				TreePath tp = new TreePath(node.getPath());
				t.scrollPathToVisible(tp);
				Rectangle r = t.getPathBounds(tp);
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			}
		});
		JMenuItem shown = waitFor(new Callable<JMenuItem>() {
			public JMenuItem call() {
				for (Window w : Window.getWindows()) {
					for (JMenuItem m : all(w, JMenuItem.class)) {
						if (m.isShowing() && item.equals(m.getText())) {
							MenuSelectionManager.defaultManager().clearSelectedPath();
							return m;
						}
					}
				}
				return null;
			}
		});
		clickLater(shown);
	}

	/**
	 * @param type a window class
	 * @return the open application window of the class, waited for
	 * @throws Exception when none opens
	 */
	public static <T extends DesktopWindow> T waitForWindow(final Class<T> type) throws Exception {
		return waitFor(new Callable<T>() {
			public T call() {
				DesktopWindow w = ApplicationManager.getInstance().getApplication(type);
				return w != null && w.getFrame() != null ? type.cast(w) : null;
			}
		});
	}

	/**
	 * Waits until a condition gives a value other than null or false; the condition runs on the
	 * Swing thread.
	 * @param condition the condition
	 * @return its value
	 * @throws Exception when the wait times out
	 */
	public static <T> T waitFor(final Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		final Object[] value = new Object[1];
		while (System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						value[0] = condition.call();
					} catch (Exception e) {
						value[0] = null;
					}
				}
			});
			if (value[0] != null && !Boolean.FALSE.equals(value[0])) {
				@SuppressWarnings("unchecked")
				T t = (T) value[0];
				return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting for " + condition);
	}

	/**
	 * Waits for a showing program window (dialog, wizard, ...) of the given class, also one that the
	 * application manager does not know.
	 * @param type the DesktopWindow class
	 * @return the window
	 * @throws Exception on time-out
	 */
	public static <T extends DesktopWindow> T showingWindow(final Class<T> type) throws Exception {
		return waitFor(new Callable<T>() {
			public T call() {
				for (Window w : Window.getWindows()) {
					for (Component c : w.isShowing() ? all(w, javax.swing.JComponent.class) : new ArrayList<Component>()) {
						DesktopWindow dw = DesktopWindow.getDesktopWindow(c);
						if (type.isInstance(dw)) {
							return type.cast(dw);
						}
					}
				}
				return null;
			}
		});
	}

	/**
	 * Waits for a showing window of the given type whose components hold one of the type.
	 * @param type the window type
	 * @param title the window title, or null for any
	 * @return the window
	 * @throws Exception on time-out
	 */
	public static <T extends Window> T window(final Class<T> type, final String title) throws Exception {
		return waitFor(new Callable<T>() {
			public T call() {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(titleOf(w)))) {
						return type.cast(w);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Waits for a showing window holding a component of the given type.
	 * @param type the component type
	 * @return the first such component
	 * @throws Exception on time-out
	 */
	public static <T extends Component> T showing(final Class<T> type) throws Exception {
		return waitFor(new Callable<T>() {
			public T call() {
				for (Window w : Window.getWindows()) {
					List<T> l = w.isShowing() ? all(w, type) : new ArrayList<T>();
					if (!l.isEmpty()) {
						return l.get(0);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Waits for a showing option dialog whose message holds the text.
	 * @param text part of the message
	 * @return the dialog's option pane
	 * @throws Exception on time-out
	 */
	public static JOptionPane optionPane(final String text) throws Exception {
		return waitFor(new Callable<JOptionPane>() {
			public JOptionPane call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (JOptionPane p : all(w, JOptionPane.class)) {
							if (String.valueOf(p.getMessage()).contains(text)) {
								return p;
							}
						}
					}
				}
				return null;
			}
		});
	}

	private static String titleOf(Window w) {
		return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
				: w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
	}

	/**
	 * @param c a container
	 * @return the texts of its showing labels and text components, one a line
	 */
	public static String shownText(Container c) {
		StringBuilder b = new StringBuilder();
		for (Component child : all(c, javax.swing.JComponent.class)) {
			if (child.isShowing() && child instanceof javax.swing.JLabel) {
				b.append(((javax.swing.JLabel) child).getText()).append('\n');
			} else if (child.isShowing() && child instanceof javax.swing.text.JTextComponent) {
				b.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
			}
		}
		return b.toString();
	}

	/**
	 * Clicks a button on the Swing thread once it is enabled.
	 * @param b the button
	 * @throws Exception when it stays disabled
	 */
	public static void click(final AbstractButton b) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isEnabled() && b.isShowing();
			}
		});
		clickLater(b);
	}

	/** Runs on the Swing thread and waits. */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks a button later on the Swing thread (for buttons that open modal dialogs). */
	public static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/**
	 * @param c a container
	 * @param action an action
	 * @return the first button of the container bound to the action, or null
	 */
	public static AbstractButton button(Container c, Action action) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (b.getAction() == action && !(b instanceof JMenuItem)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * @param c a container
	 * @param text a button text
	 * @return the first showing button of that text, or null
	 */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText()) && b.isShowing()) {
				return b;
			}
		}
		return null;
	}

	/** Every component of a type in a container tree (menus included), in order. */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		if (c == null) {
			return l;
		}
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				l.add(type.cast(child));
			}
			if (child instanceof JMenu) {
				l.addAll(all(((JMenu) child).getPopupMenu(), type));
			}
			if (child instanceof Container) {
				l.addAll(all((Container) child, type));
			}
		}
		return l;
	}
}
