/*
 * Reads the SDH structure of the object named by the moid parameter from the management server
 * with "getStructure", then opens the structuring wizard on that object and structure. Any
 * failure, from parsing the MOID to showing the wizard, gives an error dialog and an error result
 * instead of OK.
 */
package no.dravivio.client.appl.sdhstructuring.cmd;

import no.dravivio.client.appl.sdhstructuring.SDHStructuringWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.mgt.MOID;

/**
 * Opens the SDH structuring wizard on an object with the structure the management server gives
 * for it.
 */
public class Open extends AxxAction {

	private static final long serialVersionUID = 1L;

	public Open() {
		super("Open", "SDH Structuring", null, "Show and change the SDH structure of an object", "", 'S');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		try {
			MOID moid = MOID.createMOID(((OpenParam) p).moid.value());
			// A result that is not a Structure throws ClassCastException, which the catch below
			// reports like a failed call.
			Structure structure = (Structure) MgtUtil.getInstance().getMgtService().invoke(moid, "getStructure",
					new Object[0], new String[0]);
			SDHStructuringWizard wizard = new SDHStructuringWizard(appContext.getDesktopWindow(), moid, structure);
			// initUI installs the wizard's two pages, so it must run before the wizard is made
			// visible.
			wizard.initUI();
			wizard.initConfig();
			wizard.setVisible(true);
		} catch (Exception e) {
			appContext.showErrorDialog("SDH Structuring", "Unable to read the SDH structure\n\n" + e.getMessage());
			return AxxResult.error(e.getMessage());
		}
		return OK;
	}

	/**
	 * Parameters: the MOID of the object.
	 */
	public static class OpenParam extends AxxParam {

		public AxxString moid = AxxString.create("", null, "MOID");
	}
}
