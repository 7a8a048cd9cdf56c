package no.dravivio.client.appl.oms.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

/**
 * Action that creates or deletes an object through the manager object of its kind found on the
 * same resource as the given MOID: command "create" invokes create&lt;Kind&gt;() on the manager,
 * "delete" (after confirmation) invokes delete&lt;Kind&gt;(MOID).
 */
public abstract class ManagerObjectAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	private String managerClass;
	private String kind;
	private String label;

	/**
	 * Constructor
	 * @param id action id
	 * @param label name of the object kind shown to the user
	 * @param managerClass class of the manager object
	 * @param kind object kind in the manager's operation names
	 */
	protected ManagerObjectAction(String id, String label, String managerClass, String kind) {
		super(id, id, null, "Handles " + label, "", ' ');
		this.managerClass = managerClass;
		this.kind = kind;
		this.label = label;
	}

	@Override
	public AxxResult execute(AxxParam p) {
		OpenParam param = (OpenParam) p;
		try {
			String command = param.command.value();
			MOID moid = MOID.createMOID(param.moid.value());
			MOID manager = IMLookup.queryOne(new MOID(managerClass, null, moid.getResourceId()));
			if (manager == null) {
				return AxxResult.error("No " + label + " manager on the network element");
			}
			if ("create".equals(command)) {
				MgtUtil.getInstance().getMgtService().invoke(manager, "create" + kind, new Object[0], new String[0]);
			} else if ("delete".equals(command)
					&& appContext.showWarningDialog("Delete " + label + "?", "Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				MgtUtil.getInstance().getMgtService().invoke(manager, "delete" + kind, new Object[] {moid},
						new String[] {MOID.class.getName()});
			}
		} catch (Exception e) {
			appContext.showErrorDialog(label + " error", "Unable to run the " + label + " action\n\n" + e.getMessage());
			return AxxResult.error(e.getMessage());
		}
		return OK;
	}

	/**
	 * Parameters: command (create or delete) and the MOID.
	 */
	public static class OpenParam extends AxxParam {

		public AxxString command = AxxString.create("", null, "create or delete");
		public AxxString moid = AxxString.create("", null, "MOID");
	}
}
