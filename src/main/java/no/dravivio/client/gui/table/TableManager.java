package no.dravivio.client.gui.table;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import no.dravivio.common.Env;
import no.dravivio.common.Globals;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * Remembers the column layout (order, widths, hidden columns) of tables by a table id, in the
 * file TableSettings.xml of the user data folder.
 */
public class TableManager implements ICleanUp {

	private static TableManager instance;

	private Env settings = new Env();

	private TableManager() {
	}

	/** Creates the instance (once). */
	public static synchronized void create() {
		if (instance == null) {
			instance = new TableManager();
		}
	}

	/** @return the instance (created on first use). */
	public static synchronized TableManager getInstance() {
		create();
		return instance;
	}

	private File getFile() {
		return new File(Globals.getUserDataDir(), "TableSettings.xml");
	}

	/** Reads the stored settings. */
	public void readConfig() {
		File f = getFile();
		if (f.exists()) {
			settings.load(f.getPath());
		}
	}

	/** Writes the stored settings. */
	public void saveConfig() {
		try {
			getFile().getParentFile().mkdirs();
			settings.save(getFile().getPath());
		} catch (Exception e) {
			Logger.getLogger().error("Unable to save table settings", e);
		}
	}

	/**
	 * Applies the stored layout of a table: shown columns in their order and widths.
	 * @param id the table id
	 * @param columns the column ids to show when nothing is stored (null: leave as is)
	 * @param table the table
	 * @param widths true to apply the stored widths too
	 */
	public void readTableSettings(String id, List<String> columns, AxxTable table, boolean widths) {
		String order = settings.getString(id + ".columns", null);
		List<String> ids = new ArrayList<String>();
		if (order != null && order.length() > 0) {
			for (String s : order.split(",")) {
				ids.add(s);
			}
		} else if (columns != null) {
			ids.addAll(columns);
		} else {
			return;
		}
		TableColumnModel cm = table.getColumnModel();
		List<TableColumn> all = new ArrayList<TableColumn>();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			all.add(cm.getColumn(i));
		}
		for (TableColumn c : all) {
			cm.removeColumn(c);
		}
		for (String cid : ids) {
			for (TableColumn c : all) {
				if (cid.equals(String.valueOf(c.getIdentifier()))) {
					if (widths) {
						int w = settings.getInt(id + ".width." + cid, -1);
						if (w > 0) {
							c.setPreferredWidth(w);
						}
					}
					cm.addColumn(c);
				}
			}
		}
		if (cm.getColumnCount() == 0) {
			for (TableColumn c : all) {
				cm.addColumn(c);
			}
		}
	}

	/**
	 * Stores the layout of a table under the id.
	 * @param widths true to store the widths too
	 */
	public void storeTableSettings(String id, AxxTable table, boolean widths) {
		TableColumnModel cm = table.getColumnModel();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			String cid = String.valueOf(cm.getColumn(i).getIdentifier());
			sb.append(i > 0 ? "," : "").append(cid);
			if (widths) {
				settings.set(id + ".width." + cid, String.valueOf(cm.getColumn(i).getWidth()));
			}
		}
		settings.set(id + ".columns", sb.toString());
	}

	/** Writes the settings. */
	public void cleanUp() {
		saveConfig();
	}
}
