package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import javax.security.auth.Subject;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.startup.AXXClientStartup;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * User configuration: a configuration saved for the logged-on user is kept by the management
 * server stand-in (as a resource of the user) and read back when the desktop runs again: the
 * role's resource "Desktop.env.xml" goes into the environment, here the size of the management
 * tree window.
 */
public class UserMgtUtilTest
{
	/** A saved window size is kept on the server and used by the next run of the desktop. */
	@Test(timeout = 120000)
	public void savedConfigurationIsReadBackOnNextRun() throws Exception
	{
		Subject subject = BehindLicence.logOn();
		Env tree = new Env();
		tree.set("dim", "420,330");
		Env config = new Env();
		config.set("ManagementTree", tree);
		assertTrue(UserMgtUtil.getInstance().setUserConfig("Desktop.env.xml", config));
		String kept;
		synchronized (MgtStore.getInstance())
		{
			kept = (String) MgtStore.getInstance().get(new MOID("no.dravivio.coreim.usermgt.User", BehindLicence.USER,
				new RID("DBResource"))).attributes.get("Resource.Desktop.env.xml");
		}
		assertTrue(kept, kept.contains("420,330"));

		Env.getInstance().set("ManagementTree", null);
		DesktopService ds = (DesktopService) ServiceLocator.getInstance().lookup("DesktopService", true);
		new AXXClientStartup((ServiceProperties) ds.getProperties()).runDesktop(subject);
		assertEquals("420,330", Env.getInstance().getString("ManagementTree.dim"));
		ManagementTree window = StateListenerManagerTest.openManagementTree();
		assertEquals(new Dimension(420, 330), window.getFrame().getComponent().getSize());
	}
}
