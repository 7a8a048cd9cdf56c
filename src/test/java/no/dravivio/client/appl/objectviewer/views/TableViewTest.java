package no.dravivio.client.appl.objectviewer.views;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * The object viewer's table view, from behind the licence check: the stand-in's
 * port table shows as rows (the status bar then shows the ready text), an edited cell is saved to
 * the stand-in with the window's Save button, and the column layout is kept under
 * AV-&lt;row class&gt;. On its own the viewer opens with its title at a usable size.
 */
public class TableViewTest
{
	@Test(timeout = 120000)
	public void showsEditsAndSaves() throws Exception
	{
		BehindLicence.logOn();
		final MOID ports = MOID.createMOID("MOID[no.dravivio.mgt.AxxMBTable,Ports,10.0.0.1]");
		final Viewer v = (Viewer) CommandManager.getInstance().execute("Browser.Run(address:'object://" + ports + "?view=table')", null)
			.getResultObject();
		final int rows = MgtStore.getInstance().children(ports).size();
		long end = System.currentTimeMillis() + 20000;
		while (!(v.getCurrent() instanceof ObjectViewer) || ((ObjectViewer) v.getCurrent()).getCurrentView() == null
			|| ((TableView) ((ObjectViewer) v.getCurrent()).getCurrentView()).table.getRowCount() < rows)
		{
			assertTrue("No rows", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		// the load ends with the text of its ready key in the status bar
		final JLabel status = BehindLicence.find(Desktop.getInstance().getStatusbar(), JLabel.class, "StatusText");
		AppDriver.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return TranslationManager.getInstance().getString("$READY").equals(status.getText());
			}
		});
		assertFalse(status.getText().startsWith("$"));
		final TableView view = (TableView) ((ObjectViewer) v.getCurrent()).getCurrentView();
		final AxxTable t = view.table;
		final MOID first = MgtStore.getInstance().children(ports).get(0);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				int name = t.getColumnModel().getColumnIndex("Name");
				int r = 0;
				while (!first.equals(t.getValueAt(r, t.getColumnModel().getColumnIndex("Id"))))
					r++;
				t.setValueAt("Uplink", r, name);
				assertTrue(view.isEdited());
			}
		});
		// the window's Save button saves the edit
		AbstractButton save = BehindLicence.find(v.getCurrent().getUI(), AbstractButton.class, "Save");
		assertNotNull(save);
		AppDriver.click(save);
		end = System.currentTimeMillis() + 20000;
		while (!"Uplink".equals(MgtStore.getInstance().get(first).attributes.get("Name")))
		{
			assertTrue("Not saved", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				t.getColumnModel().moveColumn(t.getColumnModel().getColumnIndex("Name"), 0);
				view.viewWillBecomeInvisible();
			}
		});
		String group = view.group;
		AxxTable fresh = new AxxTable(new javax.swing.table.DefaultTableModel(new Object[] { "Id", "Name" }, 0));
		fresh.getColumnModel().getColumn(0).setIdentifier("Id");
		fresh.getColumnModel().getColumn(1).setIdentifier("Name");
		TableManager.getInstance().readTableSettings(TableView.TABLE_ID + group, null, fresh, false);
		assertEquals("Name", fresh.getColumnModel().getColumn(0).getIdentifier());

		// on its own (Applications > Object Viewer) the viewer opens titled and at a usable size
		ObjectViewer alone = (ObjectViewer) CommandManager.getInstance().execute("ObjectViewer.Run()", null).getResultObject();
		Dimension size = alone.getFrame().getComponent().getSize();
		assertEquals("Object Viewer", ((Frame) alone.getFrame().getComponent()).getTitle());
		assertTrue("opens at " + size, size.width >= 400 && size.height >= 300);
	}
}
