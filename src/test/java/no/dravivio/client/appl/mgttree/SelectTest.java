package no.dravivio.client.appl.mgttree;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * The management tree's Select command, from behind the licence check: a port's MOID with a type
 * selects the element of that type on the port's resource (server lookup), a port's MOID alone
 * selects the port (below its table), and trigger:true reads the node's children again. The tree
 * opens with its title, wide enough for the labels.
 */
public class SelectTest
{
	@Test(timeout = 120000)
	public void selectWithLookupAndRefresh() throws Exception
	{
		BehindLicence.logOn();
		final ManagementTree tree = (ManagementTree) CommandManager.getInstance().execute("ManagementTree.Run()", null)
			.getResultObject();
		assertEquals("Management Tree", ((Frame) tree.getFrame().getComponent()).getTitle());
		assertTrue(tree.getFrame().getComponent().getWidth() >= 300);
		MOID ne = MOID.createMOID("MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]");
		AxxResult r = CommandManager.getInstance().execute("ManagementTree.Select(moid:'"
			+ "MOID[no.dravivio.im.tech.device.Port,Port:1.1,10.0.0.1]',type:'eqroot')", null);
		assertTrue(String.valueOf(r), r.isOK());
		final MOIDTreeNode[] node = new MOIDTreeNode[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				node[0] = (MOIDTreeNode) tree.getManagementTreePanel().getSelectionPath().getLastPathComponent();
			}
		});
		assertEquals(ne, tree.getSelectedMoid());
		final int children = node[0].getChildCount();
		MOID port = MOID.createMOID("MOID[no.dravivio.im.tech.device.Port,Port:1.2,10.0.0.1]");
		CommandManager.getInstance().execute("ManagementTree.Select(moid:'" + port + "')", null);
		assertEquals(port, tree.getSelectedMoid());

		MOID card = new MOID("no.dravivio.im.tech.device.Card", "Card:9", ne.getResourceId());
		MgtStore.getInstance().add(card, ne);
		try
		{
			r = CommandManager.getInstance().execute("ManagementTree.Select(moid:'" + ne + "',trigger:'true')", null);
			assertTrue(String.valueOf(r), r.isOK());
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					assertEquals(children + 1, node[0].getChildCount());
				}
			});
		}
		finally
		{
			MgtStore.getInstance().remove(card);
		}
	}
}
