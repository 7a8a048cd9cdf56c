package no.dravivio.client.appl.oms.cmd;

/**
 * Creates or deletes module protection through the ModuleProtection manager object of the network element.
 */
public class ModuleProtection extends ManagerObjectAction {

	private static final long serialVersionUID = 1L;

	public ModuleProtection() {
		super("ModuleProtection", "module protection", "no.dravivio.im.tech.protection.ModuleProtectionManager", "ModuleProtection");
	}
}
