package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;

/**
 * The frame a DesktopWindow is shown in: a top window (frame or dialog) or a docked frame inside
 * the desktop. Implemented by JFrameWrapper, JDialogWrapper and DockedWrapper.
 */
public interface IFrame {

	/** The window the frame belongs to. */
	DesktopWindow getDesktopWindow();

	/** Sets the title. */
	void setTitle(String title);

	/** Sets the menu bar. */
	void setJMenuBar(JMenuBar bar);

	/** The content pane. */
	Container getContentPane();

	/** Shows or hides. */
	void setVisible(boolean visible);

	/** Sets the size. */
	void setSize(Dimension d);

	/** The size. */
	Dimension getSize();

	/** Sets the location. */
	void setLocation(Point p);

	/** The location. */
	Point getLocation();

	/** Gives the frame its preferred size. */
	void pack();

	/** Releases the frame. */
	void dispose();

	/** Brings the frame to the front and focuses it. */
	void toFront();

	/** Sets the window icon. */
	void setIcon(ImageIcon icon);

	/** The frame as a component (for dialog parents). */
	Component getComponent();
}
