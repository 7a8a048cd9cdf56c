package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.Env;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Network elements added and removed: the management server stand-in tells of NE roots it creates
 * and deletes (NE-management notifications), the NE listeners learn of it, a removed current NE
 * (the one logged on to) is no longer current and an added NE shows in the management tree.
 */
public class MgtUtilNeTest
{
	/**
	 * Removing the current NE and adding a new one reach the NE listeners; the current NE is reset
	 * and the new one shows in the tree.
	 */
	@Test(timeout = 120000)
	public void neRemovedAndAdded() throws Exception
	{
		BehindLicence.logOn();
		final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		MgtUtil.getInstance().addNeListener(new NeListener()
		{
			public void addNe(MOID moid)
			{
				seen.add("added " + moid);
			}

			public void removeNe(MOID moid)
			{
				seen.add("removed " + moid);
			}
		});
		MOID ne1 = new MOID("no.dravivio.im.tech.device.Device", "eqroot", new RID("10.0.0.1"));
		assertEquals(ne1, Env.getInstance().getObject("EQUIPMENT.MOID"));
		assertEquals("TN", Env.getInstance().getString("EQUIPMENT.TYPE"));

		ManagementServer server = MgtUtil.getInstance().getMgtService();
		server.delete(ne1);
		assertEquals("removed " + ne1, seen.poll(10, TimeUnit.SECONDS));
		assertNull(Env.getInstance().getObject("EQUIPMENT.MOID"));
		assertNull(Env.getInstance().getObject("EQUIPMENT.TYPE"));

		MOID ne3 = new MOID("no.dravivio.im.tech.device.Device", "eqroot", new RID("10.0.0.3"));
		AttributeList name = new AttributeList();
		name.add("Name", "NE-3");
		server.create(ne3, name, null);
		assertEquals("added " + ne3, seen.poll(10, TimeUnit.SECONDS));
		assertEquals("NE-3", StateListenerManagerTest.nodeText(StateListenerManagerTest.openManagementTree(), ne3));
	}
}
