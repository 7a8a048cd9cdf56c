package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.Mo;

/**
 * The management system object: the server's software release.
 */
public interface TMNSystemMBean extends Mo {

	/** @return the server release, for example "4.1" */
	String getRelease();

	/** @return the server's ICS (build) number */
	String getIcs();
}
