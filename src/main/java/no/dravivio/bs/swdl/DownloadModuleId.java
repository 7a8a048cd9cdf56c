package no.dravivio.bs.swdl;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * Identifies a download module (software, firmware, configuration, ...) of a network element.
 */
public class DownloadModuleId implements Serializable {

	private static final long serialVersionUID = 1L;

	private MOID ne;
	private String name;
	private int type;
	private boolean flag;

	/**
	 * Constructor
	 * @param ne the network element
	 * @param name module name
	 * @param type module type (index into the module type names, 5 = configuration)
	 * @param flag module flag as given by the server
	 */
	public DownloadModuleId(MOID ne, String name, int type, boolean flag) {
		this.ne = ne;
		this.name = name;
		this.type = type;
		this.flag = flag;
	}

	/**
	 * @return the network element
	 */
	public MOID getNe() {
		return ne;
	}

	/**
	 * @return the module name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the module type
	 */
	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadModuleId)) {
			return false;
		}
		DownloadModuleId d = (DownloadModuleId) o;
		return type == d.type && flag == d.flag && String.valueOf(name).equals(String.valueOf(d.name))
				&& String.valueOf(ne).equals(String.valueOf(d.ne));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() + type;
	}

	/**
	 * @return the module name
	 */
	@Override
	public String toString() {
		return name;
	}
}
