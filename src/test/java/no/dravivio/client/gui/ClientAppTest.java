package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.Env;

import org.junit.Test;

/**
 * Job 2 of the desktop: {@code Client -app <Id>} opens one application by id, reached from behind
 * the licence check with {@link Client#runApplication(String, Env)} as {@code Client.main} calls it
 * after {@code preInit}.
 */
public class ClientAppTest
{
	@Test(timeout = 120000)
	public void appOpensApplicationById() throws Exception
	{
		BehindLicence.logOn();
		Client.runApplication("AlarmGenerator", new Env(new String[] { "-app", "AlarmGenerator" }));
		DesktopWindow dw = ApplicationManager.getInstance().getApplication("AlarmGenerator");
		assertEquals("AlarmGenerator", dw.getBaseAppId());
		assertTrue(dw.isVisible());
	}
}
