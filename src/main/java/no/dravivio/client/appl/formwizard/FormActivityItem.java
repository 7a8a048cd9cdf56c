package no.dravivio.client.appl.formwizard;

import javax.swing.Icon;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.wfwizard.ActivityItem;

/**
 * The sidebar entry of a wizard step: its title (the form's <code>title</code>) and icon.
 */
public class FormActivityItem extends ActivityItem {

	private static final long serialVersionUID = 1L;

	private Icon icon;

	/**
	 * @param step the step's form model
	 * @param icon the step's icon, or null
	 */
	public FormActivityItem(AxxFormModel step, Icon icon) {
		super(String.valueOf(step.getAddress()), title(step), "");
		this.icon = icon;
	}

	private static String title(AxxFormModel step) {
		Object title = step.getRoot().getProperty("title");
		return title != null ? title.toString() : String.valueOf(step.getAddress());
	}
}
