package no.dravivio.mgt;

/**
 * The resource of a network element.
 */
public interface NetworkElementResource extends ManagedResource {

	/** @return the protocol the element is managed over (for example "SNMP" or "XML") */
	String getProtocol();
}
