package no.dravivio.client.gui.wfwizard;

import java.awt.Component;

import javax.swing.Icon;

/**
 * The page of a workflow step in a {@link NeWorkflowWizard}.
 */
public interface IActivityPage {

	/** @return the id of the step the page belongs to */
	String getId();

	/** @return the name of the page */
	String getName();

	/** @return the description of the page */
	String getDescription();

	/** @return the large icon of the page */
	Icon getIcon();

	/** @return the small icon of the page (for links) */
	Icon getSmallIcon();

	/** @return the component of the page, made on first call */
	Component getComponent();

	/** Called before the page is shown. */
	void pageWillBecomeVisible();

	/** Called before the page is left. */
	void pageWillBecomeInvisible();

	/** Reads the page's values from the workflow again. */
	void refresh();

	/** @return true while the shown values are up to date */
	boolean isCached();

	/**
	 * @param cached false to make the page read its values again when shown
	 */
	void setCached(boolean cached);

	/**
	 * Called when the page is added to a wizard.
	 * @param wizard the wizard
	 */
	void setWizard(NeWorkflowWizard wizard);
}
