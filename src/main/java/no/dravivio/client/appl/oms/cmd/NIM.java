package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes NIM through the NIM manager object of the network element.
 */
public class NIM extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public NIM() {
		super("NIM", "NIM", "no.dravivio.im.tech.nim.NIMManager", "NIM");
	}
}
