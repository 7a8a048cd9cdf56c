package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes MSP protection through the MSP manager object of the network element.
 */
public class MSP extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public MSP() {
		super("MSP", "MSP protection", "no.dravivio.im.tech.msp.MSPManager", "MSP");
	}
}
