package no.dravivio.standin.mgt;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.common.as.DefaultBaseService;

/**
 * Stand-in for the server's fault manager; the client only holds a reference to it.
 */
public class FaultManagerStandIn extends DefaultBaseService implements FaultManagerMBean {
}
