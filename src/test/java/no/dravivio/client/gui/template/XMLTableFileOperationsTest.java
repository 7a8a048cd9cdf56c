package no.dravivio.client.gui.template;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.startup.BehindLicence;

import org.junit.Test;

/**
 * XML table files, from behind the licence check: the port table of a form in
 * the browser is written to an XML file and read back into the table.
 */
public class XMLTableFileOperationsTest
{
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			assertTrue("Timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	private static AxxTable table(Viewer v)
	{
		if (!(v.getCurrent() instanceof FormViewer))
			return null;
		List<Table> t = AppDriver.all(v.getCurrent().getUI(), Table.class);
		return t.isEmpty() ? null : t.get(0).getTable();
	}

	@Test(timeout = 120000)
	public void writeAndReadBack() throws Exception
	{
		BehindLicence.logOn();
		final Viewer v = (Viewer) CommandManager.getInstance().execute("Browser.Run(address:'form://../res/forms/Device.form"
			+ "?moid=MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]')", null).getResultObject();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return table(v) != null && table(v).getRowCount() >= 2;
			}
		});
		final AxxTableModel model = (AxxTableModel) table(v).getModel();
		final int rows = model.getRowCount();
		final Object name = model.getValueAt(0, model.findColumn("Name"));
		ApplicationContext ac = v.getCurrent().getApplicationContext();
		ac.add("Ports", model);
		ac.setActive(AxxTableModel.class, model);
		final File file = new File(System.getProperty("java.io.tmpdir"), "wh-ports-" + System.nanoTime() + ".xml");
		XMLTableFileOperations ops = new XMLTableFileOperations(ac, "Ports");
		ops.save(file.getPath());
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return file.length() > 0;
			}
		});
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(String.valueOf(name)));

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				model.removeAll();
			}
		});
		assertEquals(0, model.getRowCount());
		ops.open(file.getPath());
		assertEquals(rows, model.getRowCount());
		assertEquals(String.valueOf(name), String.valueOf(model.getValueAt(0, model.findColumn("Name"))));
		file.delete();
	}
}
