package no.dravivio.client.appl.nl;

import static org.junit.Assert.*;

import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;

import org.junit.Test;

/**
 * The notification list's container, from behind the licence check: alarms are
 * added, updated and removed by their state change codes (normal mode); trace mode (the
 * default) only adds, once per instance, and history mode only adds.
 */
public class NotificationContainerTest
{
	private static final MOID PORT = MOID.createMOID("MOID[no.dravivio.im.tech.device.Port,Port:1.1,10.0.0.1]");

	private static AlarmNotification alarm(long seq, int scm, long previous)
	{
		AlarmNotification a = new AlarmNotification(PORT, seq);
		a.setSCM(scm);
		a.setPreviousSequence(previous);
		return a;
	}

	@Test(timeout = 120000)
	public void codesAndModes() throws Exception
	{
		BehindLicence.logOn();
		NotificationContainer c = new NotificationContainer("Test");
		c.setMode(NotificationContainer.MODE_NORMAL);
		c.handleNotification(alarm(1, 0, 0), null);
		c.handleNotification(alarm(2, 0, 0), null);
		assertEquals(2, c.getModel().getRowCount());
		// an update replaces the row of its previous sequence
		c.handleNotification(alarm(3, 1, 1), null);
		assertEquals(2, c.getModel().getRowCount());
		assertEquals(2, c.findLowestValue("Id"));
		// a clear removes it
		c.handleNotification(alarm(4, 2, 3), null);
		assertEquals(1, c.getModel().getRowCount());

		c.setMode(NotificationContainer.MODE_HISTORY);
		c.handleNotification(alarm(5, 2, 2), null);
		assertEquals(2, c.getModel().getRowCount());

		c.removeAllAlarms();
		c.setMode(NotificationContainer.MODE_TRACE);
		AlarmNotification first = alarm(6, 0, 0);
		first.setNotificationInstanceId("A-1");
		AlarmNotification again = alarm(7, 1, 6);
		again.setNotificationInstanceId("A-1");
		c.handleNotification(first, null);
		c.handleNotification(again, null);
		assertEquals(1, c.getModel().getRowCount());
		c.cleanUp();
	}
}
