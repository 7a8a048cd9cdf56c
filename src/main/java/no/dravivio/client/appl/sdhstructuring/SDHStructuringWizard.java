package no.dravivio.client.appl.sdhstructuring;

import java.util.Iterator;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.im.common.struct.AUG4Point;
import no.dravivio.im.common.struct.PortPoint;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.mgt.MOID;

/**
 * Wizard showing the current SDH structure of an object and letting the user structure it.
 * The structure and the object are given in the environment keys "structure" and "moid"; Finish
 * applies the structure to the object ("setStructure" on the management server).
 */
public class SDHStructuringWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	private CurrentStructurePage infoPage = new CurrentStructurePage(false);
	private CurrentStructurePage structuringPage = new CurrentStructurePage(true);

	/**
	 * Constructor
	 * @param parent the parent window
	 * @param moid the structured object
	 * @param structure its current structure
	 */
	public SDHStructuringWizard(DesktopWindow parent, MOID moid, Structure structure) {
		super("SDH Structuring", parent, true);
		setEnv("moid", moid);
		setEnv("structure", structure);
	}

	@Override
	public void initUI() {
		super.initUI();
		setPages(new WizardPage[] {infoPage, structuringPage});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Applies the structure set on the pages to the object on the management server, then closes.
	 */
	@Override
	protected void finish() {
		super.finish();
		try {
			MgtUtil.getInstance().getMgtService().invoke((MOID) getEnv("moid"), "setStructure",
					new Object[] {getEnv("structure")}, new String[] {Structure.class.getName()});
		} catch (Exception e) {
			showErrorDialog("Unable to apply the SDH structure\n\n" + e.getMessage());
		}
	}

	/**
	 * @param port an SDH port
	 * @return whether the port is structured into AUG4s
	 */
	public static boolean hasAUG4(PortPoint port) {
		for (Iterator i = port.getChildren().iterator(); i.hasNext();) {
			if (i.next() instanceof AUG4Point) {
				return true;
			}
		}
		return false;
	}
}
