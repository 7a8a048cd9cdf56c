package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * A split pane without border that keeps a relative divider location until it is shown.
 */
public class SplitPane extends JSplitPane {

	private static final long serialVersionUID = 1L;

	/** Creates an empty split pane. */
	public SplitPane(int orientation) {
		super(orientation);
		setBorder(null);
		setContinuousLayout(true);
	}

	/** Creates a split pane with its two components. */
	public SplitPane(int orientation, Component left, Component right) {
		super(orientation, left, right);
		setBorder(null);
		setContinuousLayout(true);
	}

	/** Sets the divider as a share (0.0-1.0) of the size, also before the pane is shown. */
	public void setDividerLocation(double share) {
		setResizeWeight(share);
		if (getWidth() > 0 || getHeight() > 0) {
			super.setDividerLocation(share);
		}
	}
}
