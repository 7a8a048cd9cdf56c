package no.dravivio.im.tech.mpls;

/**
 * Server-side interface of the MPLS label switch router of a network element.
 * Implemented by the management server.
 */
public interface MplsLsrMBean {

	/**
	 * Creates an MPLS cross-connect.
	 */
	void createMplsXC();
}
