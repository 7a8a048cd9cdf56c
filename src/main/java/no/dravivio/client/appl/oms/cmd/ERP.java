package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes Ethernet ring protection through the ERP manager object of the network element.
 */
public class ERP extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public ERP() {
		super("ERP", "Ethernet ring protection", "no.dravivio.im.tech.erp.ErpSvcMgr", "ERP");
	}
}
