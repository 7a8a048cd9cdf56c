/*
 * Checks that a port's tree label follows its OperState, and holds helpers that other util tests
 * reuse. openManagementTree clicks the Desktop menu item and polls ApplicationManager until the
 * tree and its panel exist. nodeText and nodeWidth find a node by a depth-limited search from the
 * model root. onEdt runs each Swing access on the event dispatch thread and returns its result to
 * the test thread. The test changes the attribute through the management service, then polls first
 * for the new text and then for a wider node.
 */
package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.appl.mgttree.ManagementTreePanel;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * State decorations: the label listener of res/config/Port.statelisteners.xml shows a port's
 * OperState in the management tree and follows the attribute value changes the management server
 * stand-in sends.
 */
public class StateListenerManagerTest
{
	/**
	 * Deadline in milliseconds for each polling loop here; the two-minute test timeout is the
	 * outer bound.
	 */
	private static final long TIMEOUT = 20000;

	/**
	 * A port shows its state in the tree; after the stand-in changes it, the tree shows the new state
	 * (its node grows to the longer text).
	 */
	@Test(timeout = 120000)
	public void portLabelFollowsOperState() throws Exception
	{
		BehindLicence.logOn();
		final ManagementTree tree = openManagementTree();
		final MOID port = new MOID("no.dravivio.im.tech.device.Port", "Port:1.1", new RID("10.0.0.1"));
		assertEquals("Port 1 (in service)", nodeText(tree, port));
		int width = nodeWidth(tree, port);
		MgtUtil.getInstance().getMgtService().setAttribute(port, new Attribute("OperState", "disabled"));
		// One deadline covers both waits, so the width wait only gets the time left after the text
		// has changed.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!"Port 1 (out of service)".equals(nodeText(tree, port)) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("Port 1 (out of service)", nodeText(tree, port));
		// The bounds are polled apart from the text, so the test fails only if the node has not
		// grown wider by the deadline.
		while (nodeWidth(tree, port) <= width && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(nodeWidth(tree, port) > width);
	}

	private static int nodeWidth(final ManagementTree tree, final MOID moid) throws Exception
	{
		return onEdt(new Callable<Integer>()
		{
			public Integer call()
			{
				ManagementTreePanel panel = tree.getManagementTreePanel();
				// Unlike nodeText, this does not check for null. The node must already be in the
				// model, which the earlier nodeText call for the same port ensures.
				MOIDTreeNode node = find((MOIDTreeNode) panel.getModel().getRoot(), moid, 6);
				return panel.getPathBounds(new TreePath(node.getPath())).width;
			}
		});
	}

	/** Opens the management tree from the Desktop's Applications menu. */
	static ManagementTree openManagementTree() throws Exception
	{
		final Desktop desktop = BehindLicence.desktop();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				JMenuBar bar = BehindLicence.find(desktop.getUI(), JMenuBar.class, "Menu");
				// Every menu is scanned, and each item named ManagementTree is clicked. Null
				// items, which JMenu returns for separators, are skipped.
				for (int i = 0; i < bar.getMenuCount(); i++)
				{
					JMenu m = bar.getMenu(i);
					for (int j = 0; j < m.getItemCount(); j++)
						if (m.getItem(j) != null && "ManagementTree".equals(m.getItem(j).getName()))
							m.getItem(j).doClick();
				}
				return null;
			}
		});
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			// The application opens after the click has been handled, so ApplicationManager is
			// polled every 100 ms until it returns a tree whose panel exists.
			ManagementTree t = (ManagementTree) ApplicationManager.getInstance().getApplication(ManagementTree.class);
			if (t != null && t.getManagementTreePanel() != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("The management tree did not open");
	}

	/** The text the tree shows for an object, after opening the nodes on its path as a user does. */
	static String nodeText(final ManagementTree tree, final MOID moid) throws Exception
	{
		return onEdt(new Callable<String>()
		{
			public String call()
			{
				ManagementTreePanel panel = tree.getManagementTreePanel();
				MOIDTreeNode node = find((MOIDTreeNode) panel.getModel().getRoot(), moid, 6);
				if (node == null)
					return null;
				// Opens the parent's path so the node is shown as a user would see it before its
				// text is read.
				panel.expandPath(new TreePath(((MOIDTreeNode) node.getParent()).getPath()));
				// Asks the tree for the node's text as a non-selected, collapsed leaf without
				// focus, which is the label with any state decoration.
				return panel.convertValueToText(node, false, false, true, 0, false);
			}
		});
	}

	/**
	 * Depth-first search comparing MOIDs with equals. With depth 6, the root and six levels below
	 * it are checked. A match seven levels down is not found, and null is returned.
	 */
	private static MOIDTreeNode find(MOIDTreeNode node, MOID moid, int depth)
	{
		if (node.getMOID().equals(moid))
			return node;
		for (int i = 0; depth > 0 && i < node.getChildCount(); i++)
		{
			MOIDTreeNode found = find((MOIDTreeNode) node.getChildAt(i), moid, depth - 1);
			if (found != null)
				return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T onEdt(final Callable<T> c) throws Exception
	{
		// A one-element array carries the result out of the anonymous Runnable, since
		// invokeAndWait returns nothing.
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = c.call();
				}
				catch (Exception e)
				{
					// Checked exceptions are wrapped here. invokeAndWait then rethrows them to the
					// caller wrapped in an InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
		// Unchecked cast: the caller's type parameter must match what the callable returned.
		return (T) result[0];
	}
}
