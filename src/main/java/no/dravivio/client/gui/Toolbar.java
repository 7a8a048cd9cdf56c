package no.dravivio.client.gui;

import javax.swing.JToolBar;

import no.dravivio.common.lang.TranslationManager;

/**
 * A tool bar with an id and a (translated) name.
 */
public class Toolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private String id;
	private ToolbarConstraints constraints;

	/**
	 * Creates a tool bar; a "$" name is translated.
	 */
	public Toolbar(String id, String name) {
		this.id = id;
		setName(name != null && name.startsWith("$") ? TranslationManager.getInstance().getString(name) : name);
		setFloatable(false);
		setRollover(true);
	}

	/** The id. */
	public String getId() {
		return id;
	}

	/** The id (same as getId). */
	public String getID() {
		return id;
	}

	/** Where the bar wants to sit, or null. */
	public ToolbarConstraints getConstraints() {
		return constraints;
	}

	/** Sets where the bar wants to sit. */
	public void setConstraints(ToolbarConstraints constraints) {
		this.constraints = constraints;
	}
}
