package no.dravivio.client.appl.auditlog;

import static org.junit.Assert.*;

import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * The audit log window, from behind the licence check: the stand-in's audit records (one per
 * invoked operation) are loaded into the window's notification container and shown as rows; the
 * container's filter hides and shows them again, its cap keeps the newest, and a record made while
 * the window is open arrives as a notification.
 */
public class AuditLogTest
{
	@Test(timeout = 120000)
	public void loadsRecordsFromStandIn() throws Exception
	{
		BehindLicence.logOn();
		MOID ne = MOID.createMOID("MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]");
		MgtUtil.getInstance().getMgtService().invoke(ne, "restart", new Object[0], new String[0]);
		MgtUtil.getInstance().getMgtService().invoke(ne, "resync", new Object[0], new String[0]);
		int records = MgtStore.getInstance().getInvocations().size();
		AuditLogViewer w = (AuditLogViewer) CommandManager.getInstance().execute("AuditLogViewer.Run()", null).getResultObject();
		NotificationContainer c = w.getContainer("AuditLog");
		long end = System.currentTimeMillis() + 20000;
		while (c.getModel().getRowCount() < records)
		{
			assertTrue("Records not loaded", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		assertEquals(records, c.getTotalCount());
		assertTrue(shows(c, "restart"));

		c.setFilter(new NotificationFilter()
		{
			public boolean match(Notification n)
			{
				return false;
			}
		});
		assertEquals(0, c.getModel().getRowCount());
		c.setFilter(null);
		assertEquals(records, c.getModel().getRowCount());

		// the cap: a reload keeps only the newest records
		c.setMaxAlarms(1);
		w.refresh();
		end = System.currentTimeMillis() + 20000;
		while (!(c.getModel().getRowCount() == 1 && shows(c, "resync")))
		{
			assertTrue("Not reloaded with the cap", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}

		// a record the server makes while the window is open shows without a reload
		MgtUtil.getInstance().getMgtService().invoke(ne, "reset", new Object[0], new String[0]);
		end = System.currentTimeMillis() + 20000;
		while (!shows(c, "reset"))
		{
			assertTrue("The new record is not shown", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/** @return whether a row of the container shows the text */
	private static boolean shows(NotificationContainer c, String text)
	{
		for (int r = 0; r < c.getModel().getRowCount(); r++)
			for (int col = 0; col < c.getModel().getColumnCount(); col++)
				if (String.valueOf(c.getModel().getValueAt(r, col)).contains(text))
					return true;
		return false;
	}
}
