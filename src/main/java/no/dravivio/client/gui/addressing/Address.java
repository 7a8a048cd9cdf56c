package no.dravivio.client.gui.addressing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import no.dravivio.common.IContextProvider;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * An address of a page the client can show: <code>protocol://path?key=value,key=value</code>.
 * The path of an object address is a MOID or a {@link MOIDPath}.
 */
public class Address implements IContextProvider {

	private String protocol;
	private String path;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private MOIDPath moidPath;
	private Object source;

	/**
	 * Creates an address from its text form.
	 */
	public Address(String address) {
		setAddress(address);
	}

	/**
	 * Replaces the whole address by the given text.
	 */
	public void setAddress(String address) {
		protocol = "";
		params.clear();
		moidPath = null;
		String rest = address == null ? "" : address.trim();
		int i = rest.indexOf("://");
		if (i >= 0) {
			protocol = rest.substring(0, i);
			rest = rest.substring(i + 3);
		}
		int q = rest.indexOf('?');
		if (q >= 0) {
			String query = rest.substring(q + 1);
			rest = rest.substring(0, q);
			String last = null;
			for (String part : query.split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					last = part.substring(0, eq).trim();
					params.put(last, part.substring(eq + 1));
				} else if (last != null) {
					params.put(last, params.get(last) + "," + part);
				}
			}
		}
		path = rest;
		if (path.startsWith(MOIDPath.PREFIX)) {
			moidPath = new MOIDPath(path);
		}
	}

	/** @return the protocol without "://" ("" when none). */
	public String getProtocol() {
		return protocol;
	}

	/** @return the part between the protocol and the parameters. */
	public String getPath() {
		return path;
	}

	/** @return the value of a parameter, or null. */
	public String getParam(String key) {
		return params.get(key);
	}

	/** Sets a parameter; a null value removes it. */
	public void setParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	/** @return the parameters, in their order. */
	public Map<String, String> getParameters() {
		return params;
	}

	/** @return the MOID path of the address, or null. */
	public MOIDPath getMOIDPath() {
		return moidPath;
	}

	/** Sets the MOID path of the address. */
	public void setMOIDPath(MOIDPath moidPath) {
		this.moidPath = moidPath;
	}

	/**
	 * @return the object the address points at: the last MOID of its MOID path, else the
	 *         parameter <code>moid</code>, else its path read as a MOID (null if none)
	 */
	public MOID getMOID() {
		if (moidPath != null) {
			return moidPath.getLast();
		}
		String moid = params.get("moid");
		if (moid != null && MOID.isMOID(moid)) {
			return MOID.createMOID(moid);
		}
		if (path != null && MOID.isMOID(path)) {
			return MOID.createMOID(path);
		}
		return null;
	}

	/** @return the label: the <code>title</code> parameter, else the address text. */
	public String getLabel() {
		String title = params.get("title");
		return title != null ? title : toString();
	}

	/** @return the image named by the <code>icon</code> parameter, or null. */
	public Icon getIcon() {
		String icon = params.get("icon");
		return icon == null ? null : ResourceService.getInstance().getImage(icon);
	}

	/** Sets the object that opened this address. */
	public void setSource(Object source) {
		this.source = source;
	}

	/**
	 * Context lookup: <code>protocol</code>, <code>path</code>, <code>address</code> (the whole
	 * text), else the parameter of that name.
	 */
	public String getContext(String key) {
		if ("protocol".equals(key)) {
			return protocol;
		} else if ("path".equals(key)) {
			return path;
		} else if ("address".equals(key)) {
			return toString();
		}
		return getParam(key);
	}

	/** @return the address text. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (protocol.length() > 0) {
			sb.append(protocol).append("://");
		}
		sb.append(path);
		String sep = "?";
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
			sep = ",";
		}
		return sb.toString();
	}

	/** Addresses are equal when their texts are. */
	public boolean equals(Object o) {
		return o instanceof Address && toString().equals(o.toString());
	}

	/** @return the hash code of the address text. */
	public int hashCode() {
		return toString().hashCode();
	}
}
