package no.dravivio.bs.fm;

/**
 * Server-side interface of the fault manager, looked up through BSLookup.getFaultManager().
 * Implemented by the management server.
 */
public interface FaultManagerMBean {
}
