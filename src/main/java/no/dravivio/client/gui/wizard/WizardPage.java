package no.dravivio.client.gui.wizard;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * One step of a {@link Wizard}: a panel with a title and a description (shown in the wizard's
 * caption). The wizard tells the page when it is about to be shown or left; pages share data
 * through the wizard's environment.
 */
public class WizardPage extends JPanel {

	private static final long serialVersionUID = 1L;

	private String title = "";
	private String description = "";
	private Wizard wizard;

	/**
	 * Creates a page without title and description.
	 */
	public WizardPage() {
		super();
	}

	/**
	 * @param title the title
	 * @param description the description
	 */
	public WizardPage(String title, String description) {
		super();
		this.title = title;
		this.description = description;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title
	 */
	public void setTitle(String title) {
		this.title = title;
		if (wizard != null) {
			wizard.updateCaption();
		}
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description
	 */
	public void setDescription(String description) {
		this.description = description;
		if (wizard != null) {
			wizard.updateCaption();
		}
	}

	/**
	 * @return the wizard showing the page, or null before it is added to one
	 */
	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * Called by the wizard the page is added to.
	 * @param wizard the wizard
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * @param key a key
	 * @return the value the wizard's environment holds for it, or null
	 */
	public Object getEnv(String key) {
		return wizard == null ? null : wizard.getEnv(key);
	}

	/**
	 * Stores a value in the wizard's environment.
	 * @param key the key
	 * @param value the value
	 */
	public void setEnv(String key, Object value) {
		if (wizard != null) {
			wizard.setEnv(key, value);
		}
	}

	/**
	 * @return the wizard's Next button
	 */
	public AbstractButton getNextButton() {
		return wizard == null ? null : wizard.getNextButton();
	}

	/**
	 * @return the wizard's Back button
	 */
	public AbstractButton getBackButton() {
		return wizard == null ? null : wizard.getBackButton();
	}

	/**
	 * @return true if the wizard may finish from this page (it always may from the last page)
	 */
	public boolean isFinishEnabled() {
		return false;
	}

	/**
	 * Called before the page is shown.
	 * @param step the step the wizard comes from (-1 when it starts)
	 */
	protected void pageWillBecomeVisible(int step) {
	}

	/**
	 * Called before the page is left.
	 * @param step the step the wizard goes to (-1 when it finishes)
	 */
	protected void pageWillBecomeInvisible(int step) {
	}
}
