/*
 * Logs on, then runs DesktopService.checkVersions twice with an AXXClientStartup whose
 * displayWarning is overridden to collect "header: message" strings in a list instead of showing
 * them. The first run must collect nothing. Then the TMNSystem object's Release attribute is set
 * to 2.0 on the management server. The second run must add exactly one warning that names server
 * version 2.0.1 against the client's Release.getRelease() and Release.getIcs().
 */
package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.build.Release;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.coreim.sysmgt.TMNSystem;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * Job 3 of the desktop: DesktopService.checkVersions compares the server's TMNSystem release.ics
 * with the client's Release and warns only when they differ.
 */
public class VersionCheckTest
{
	@Test(timeout = 120000)
	public void warnsOnlyWhenVersionsDiffer() throws Exception
	{
		BehindLicence.logOn();
		DesktopService ds = (DesktopService) ServiceLocator.getInstance().lookup("DesktopService", true);
		final List<String> warnings = new ArrayList<String>();
		AXXClientStartup startup = new AXXClientStartup((ServiceProperties) ds.getProperties())
		{
			public void displayWarning(String header, String msg)
			{
				warnings.add(header + ": " + msg);
			}
		};
		ds.checkVersions(startup);
		assertTrue(warnings.toString(), warnings.isEmpty());

		ManagementServer server = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
		// The query pattern gives only the class name, and the first MOID it returns is taken as
		// the system object.
		MOID system = server.queryMBeans(new MOID(TMNSystem.class.getName(), null, null)).getMOID(0);
		server.setAttribute(system, new Attribute("Release", "2.0"));
		ds.checkVersions(startup);
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0), warnings.get(0).startsWith("Software Versions: Mismatch between server software version (2.0.1) "
			+ "and client software version (" + Release.getRelease() + "." + Release.getIcs() + ")."));
	}
}
