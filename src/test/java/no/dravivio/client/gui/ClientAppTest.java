package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 2 of the desktop, without logon: {@code Client -app <Id> -service Application} opens one
 * application by id.
 */
public class ClientAppTest
{
	@Test(timeout = 120000)
	public void appOpensApplicationById() throws Exception
	{
		Client.main(new String[] { "-app", "AlarmGenerator", "-service", "Application" });
		DesktopWindow dw = ApplicationManager.getInstance().getApplication("AlarmGenerator");
		assertEquals("AlarmGenerator", dw.getBaseAppId());
		assertTrue(dw.isVisible());
		assertEquals(null, Desktop.getInstance());
	}
}
