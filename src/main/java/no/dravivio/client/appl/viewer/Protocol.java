package no.dravivio.client.appl.viewer;

import java.util.ArrayList;
import java.util.List;

/**
 * An address protocol of Protocols.xml (e.g. <code>form</code>) with the viewers that show its
 * addresses.
 */
public class Protocol {

	private String name;
	private String extension;
	private boolean visible;
	private List<ProtocolViewer> viewers = new ArrayList<ProtocolViewer>();
	private ProtocolViewer defaultViewer;

	/**
	 * @param name the protocol name
	 * @param extension the file extensions (comma list) shown by the protocol's viewers, or null
	 * @param visible true when the protocol is offered to users
	 */
	public Protocol(String name, String extension, boolean visible) {
		this.name = name;
		this.extension = extension;
		this.visible = visible;
	}

	/** Creates a visible protocol. */
	public Protocol(String name, String extension) {
		this(name, extension, true);
	}

	/** @return the file extensions (comma list), or null. */
	public String getExtension() {
		return extension;
	}

	/** Adds a viewer. */
	public void addViewer(ProtocolViewer viewer) {
		viewers.add(viewer);
	}

	/** @return the viewers. */
	public ProtocolViewer[] getViewers() {
		return viewers.toArray(new ProtocolViewer[viewers.size()]);
	}

	/** Sets the default viewer. */
	public void setDefaultViewer(ProtocolViewer viewer) {
		defaultViewer = viewer;
	}

	/** @return the default viewer, else the first one, else null. */
	public ProtocolViewer getDefaultViewer() {
		if (defaultViewer != null) {
			return defaultViewer;
		}
		return viewers.isEmpty() ? null : viewers.get(0);
	}
}
