package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes MSP 1+1 protection through the MSP2 manager object of the network element.
 */
public class MSP2 extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public MSP2() {
		super("MSP2", "MSP 1+1 protection", "no.dravivio.im.tech.msp.MSPManager", "MSP2");
	}
}
