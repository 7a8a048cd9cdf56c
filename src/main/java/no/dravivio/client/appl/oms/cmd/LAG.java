package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes link aggregation group through the LAG manager object of the network element.
 */
public class LAG extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public LAG() {
		super("LAG", "link aggregation group", "no.dravivio.im.tech.lag.LAGManager", "LAG");
	}
}
