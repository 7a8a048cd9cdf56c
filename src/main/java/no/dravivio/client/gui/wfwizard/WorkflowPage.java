package no.dravivio.client.gui.wfwizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxMultilineLabel;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Base of the pages of a {@link NeWorkflowWizard}. The page is made on the first call of
 * {@link #getComponent()}: a header with the page's icon, name and description, and a centre that
 * subclasses fill with {@link #addCenter(JComponent)}. Values are read and written through the
 * workflow engine ({@link #get(String)}, {@link #set(String, Object)}).
 */
public class WorkflowPage implements IActivityPage {

	/** The page component, null until {@link #getComponent()} made it. */
	protected JPanel panel;
	/** The workflow engine, set when the page is added to a wizard. */
	protected WFEngine mgr;

	private NeWorkflowWizard wizard;
	private boolean cached = false;

	/** @return the id of the page (the class name unless overridden) */
	public String getId() {
		return getClass().getName();
	}

	/** @return the name of the page */
	public String getName() {
		return getClass().getSimpleName();
	}

	/** @return the description of the page */
	public String getDescription() {
		return "";
	}

	/** @return the large icon, or null */
	public Icon getIcon() {
		return null;
	}

	/** @return the small icon, or null */
	public Icon getSmallIcon() {
		return null;
	}

	/**
	 * Makes the page on the first call: the header, and an empty centre.
	 * @return the page component
	 */
	public Component getComponent() {
		if (panel == null) {
			panel = new JPanel(new BorderLayout(0, 10));
			panel.setBackground(UIManager.getColor("Table.background"));
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			JPanel header = new JPanel(new BorderLayout(10, 2));
			header.setOpaque(false);
			JLabel icon = new JLabel(getIcon());
			icon.setVerticalAlignment(JLabel.TOP);
			JLabel name = new JLabel(getName());
			name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 4));
			JPanel text = new JPanel(new BorderLayout(0, 4));
			text.setOpaque(false);
			text.add(name, BorderLayout.NORTH);
			text.add(new AxxMultilineLabel(getDescription()), BorderLayout.CENTER);
			header.add(icon, BorderLayout.WEST);
			header.add(text, BorderLayout.CENTER);
			panel.add(header, BorderLayout.NORTH);
		}
		return panel;
	}

	/**
	 * Puts the content of the page under the header.
	 * @param center the content
	 */
	protected void addCenter(JComponent center) {
		getComponent();
		panel.add(center, BorderLayout.CENTER);
		panel.revalidate();
	}

	/**
	 * Sets the order in which TAB moves through the components (back to the first after the
	 * last).
	 * @param comps the components in order
	 */
	protected void setTabOrder(JComponent[] comps) {
		for (int i = 0; i < comps.length; i++) {
			comps[i].setNextFocusableComponent(comps[(i + 1) % comps.length]);
		}
	}

	/**
	 * @param key a key
	 * @return the value the workflow holds for it
	 */
	public Object get(String key) {
		return mgr.get(key);
	}

	/**
	 * Stores a value in the workflow.
	 * @param key the key
	 * @param value the value
	 */
	public void set(String key, Object value) {
		mgr.set(key, value);
	}

	/** Called before the page is shown. */
	public void pageWillBecomeVisible() {
	}

	/** Called before the page is left. */
	public void pageWillBecomeInvisible() {
	}

	/** Makes the page read its values again when shown next. */
	public void refresh() {
		setCached(false);
	}

	/** @return true while the shown values are up to date */
	public boolean isCached() {
		return cached;
	}

	/** @param cached false to make the page read its values again */
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * Called when the page is added to a wizard; takes the wizard's workflow engine.
	 */
	public void setWizard(NeWorkflowWizard wizard) {
		this.wizard = wizard;
		WizardModel model = wizard.getModel();
		if (model instanceof WorkflowWizardModel) {
			mgr = ((WorkflowWizardModel) model).getWorflowEngine();
		}
	}

	/** @return the wizard showing the page */
	public NeWorkflowWizard getWizard() {
		return wizard;
	}

	/** @return the application context of the wizard */
	public ApplicationContext getApplicationContext() {
		return wizard.getApplicationContext();
	}
}
