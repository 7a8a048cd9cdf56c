package no.dravivio.bs.swdl;

import java.util.Date;
import java.util.HashMap;

/**
 * One software entry: a bank or card on the equipment or a file in the repository. It is the row
 * Map of the software tables, so its values are kept under the column names ("Name", "Version",
 * "Type", "Status", "Index", "Progress", "Information", "Date", "Location", "RewriteMAC").
 */
public class SoftwareEntry extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final int TYPE_FILE = 11;
	private static final int TYPE_TFTP = 13;

	private Object userData;

	/**
	 * @return whether this is a bank on the equipment (types 0 to 4)
	 */
	public boolean isBank() {
		int t = getType();
		return t >= 0 && t <= 4;
	}

	/**
	 * @return whether this is a file (types 11 to 13)
	 */
	public boolean isFile() {
		int t = getType();
		return t >= TYPE_FILE && t <= TYPE_TFTP;
	}

	/**
	 * @return the type, -1 if not set
	 */
	public int getType() {
		return getInt("Type", -1);
	}

	/**
	 * @param type the entry type
	 */
	public void setType(int type) {
		put("Type", Integer.valueOf(type));
	}

	/**
	 * @return the status code, -1 if not set
	 */
	public int getStatusInt() {
		return getInt("Status", -1);
	}

	/**
	 * @return the index on the equipment, -1 if not set
	 */
	public int getIndex() {
		return getInt("Index", -1);
	}

	/**
	 * @return progress in percent, -1 if unknown
	 */
	public int getProgress() {
		return getInt("Progress", -1);
	}

	/**
	 * @return additional status text
	 */
	public String getAdditionalStatusInfo() {
		return (String) get("Information");
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return (String) get("Name");
	}

	/**
	 * @param name the name
	 */
	public void setName(String name) {
		put("Name", name);
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return (String) get("Version");
	}

	/**
	 * @param version the version
	 */
	public void setVersion(String version) {
		put("Version", version);
	}

	/**
	 * @param date the date of the entry
	 */
	public void setDate(Date date) {
		put("Date", date);
	}

	/**
	 * @param location where the file is found
	 */
	public void setLocation(String location) {
		put("Location", location);
	}

	/**
	 * @param data data kept with the entry for the caller
	 */
	public void setUserData(Object data) {
		userData = data;
	}

	/**
	 * @param rewrite whether a configuration download overwrites the MAC address
	 */
	public void setRewriteMAC(boolean rewrite) {
		put("RewriteMAC", Boolean.valueOf(rewrite));
	}

	/**
	 * Takes over the values of another entry (a status update of the same entry).
	 * @param entry the newer entry
	 */
	public void update(SoftwareEntry entry) {
		putAll(entry);
	}

	private int getInt(String key, int def) {
		Object o = get(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o != null) {
			try {
				return Integer.parseInt(o.toString());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}
}
