package no.dravivio.client.gui;

import no.dravivio.common.Env;

/**
 * Where a tool bar sits in a ToolbarContainer: its row and its order in the row, and whether it
 * starts a new line of its own.
 */
public class ToolbarConstraints {

	/** Row (0 = top). */
	public int row;
	/** Order within the row. */
	public int position;
	/** Whether the bar is alone on its row. */
	public boolean newRow;

	/**
	 * Creates the constraints.
	 */
	public ToolbarConstraints(int row, int position) {
		this(row, position, false);
	}

	/**
	 * Creates the constraints.
	 */
	public ToolbarConstraints(int row, int position, boolean newRow) {
		this.row = row;
		this.position = position;
		this.newRow = newRow;
	}

	/**
	 * Creates the constraints from a stored Env ("row", "position", "newrow").
	 */
	public ToolbarConstraints(Env env) {
		this(env.getInt("row", 0), env.getInt("position", 0), env.getBoolean("newrow", false));
	}

	/**
	 * The constraints as an Env (see the Env constructor).
	 */
	public Env getEnv() {
		Env env = new Env();
		env.set("row", String.valueOf(row));
		env.set("position", String.valueOf(position));
		env.set("newrow", String.valueOf(newRow));
		return env;
	}
}
