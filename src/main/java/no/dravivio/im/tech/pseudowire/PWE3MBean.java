package no.dravivio.im.tech.pseudowire;

/**
 * Server-side interface of the pseudowire (PWE3) manager of a network element.
 * Implemented by the management server.
 */
public interface PWE3MBean {

	/**
	 * Creates a pseudowire.
	 */
	void createPseudowire();
}
