package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;

/**
 * A branded dialog window (logon, import): a centre panel of fixed size in which the subclass
 * places its parts at configured places ({@link #add(Component, Env)}), and a status line with
 * a text and a progress bar. Its configuration is the Env section named like the window id
 * (e.g. "TMLogonDialog"), given to {@link #setConfig(Env)} by {@link #initConfig()}.
 */
public class BrandDialog extends DesktopWindow implements IStatus {

	/** Font of the fields. */
	protected Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
	/** Foreground of the labels. */
	protected Color fgColor = Color.BLACK;
	/** Whether buttons are drawn flat. */
	protected boolean flat = false;
	/** Whether the status line hides its buttons. */
	protected boolean hideStatusbarButtons = false;
	/** The panel the parts are placed in (no layout manager). */
	protected Container centerPanel;

	private JLabel statusText = new JLabel(" ");
	private JProgressBar progress = new JProgressBar(0, 100);
	private boolean ignoreSizeConfig = false;
	private boolean closeButtonEnabled = true;
	private int configRows;
	private int configColumns;
	private Dimension size = new Dimension(460, 300);

	/**
	 * Creates the dialog; the parts are made in initUI.
	 */
	public BrandDialog() {
		setFrameType(JFrameWrapper.class);
	}

	/**
	 * Whether the stored window size is ignored (the centre panel keeps its own size).
	 */
	public void setIgnoreSizeConfig(boolean ignore) {
		this.ignoreSizeConfig = ignore;
	}

	/**
	 * Sets the grid (rows, columns) the configuration places are given in.
	 */
	public void setConfigMode(int rows, int columns) {
		this.configRows = rows;
		this.configColumns = columns;
	}

	/**
	 * Builds the centre panel and the status line; the title defaults to the system name.
	 */
	public void initUI() {
		if (getTitle() == null || getTitle().length() == 0) {
			setTitle(Env.getInstance().getString("SYSTEM.NAME", ""));
		}
		JPanel center = new JPanel(null);
		center.setPreferredSize(size);
		center.setBorder(BorderFactory.createEmptyBorder());
		centerPanel = center;
		JPanel status = new JPanel(new BorderLayout(4, 0));
		status.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		statusText.setName("StatusText");
		progress.setVisible(false);
		progress.setPreferredSize(new Dimension(80, 12));
		status.add(statusText, BorderLayout.CENTER);
		status.add(progress, BorderLayout.EAST);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
	}

	/**
	 * Gives setConfig the window's configuration (an empty one when there is none).
	 */
	public void initConfig() {
		Env env = Env.getInstance().getEnv(getId());
		setConfig(env != null ? env : new Env());
	}

	/**
	 * Reads "dim" (centre panel size, unless ignored), "font", "fgcolor" (r,g,b) and "flat".
	 */
	public void setConfig(Env e) {
		if (!ignoreSizeConfig) {
			super.setConfig(e);
		}
		size = e.getDimension("dim", size);
		if (centerPanel != null) {
			((JPanel) centerPanel).setPreferredSize(size);
		}
		defaultFont = e.getFont("font", defaultFont);
		String fg = e.getString("fgcolor");
		if (fg != null) {
			String[] p = fg.split(",");
			fgColor = new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
		}
		flat = e.getBoolean("flat", flat);
	}

	/**
	 * Places a part in the centre panel: at "pos" (x,y) with "dim" (w,h, default its preferred
	 * size), "align" center|left|right about x; without "pos" it is centred near the bottom.
	 */
	public void add(Component c, Env e) {
		Dimension d = e != null ? e.getDimension("dim", null) : null;
		if (d == null) {
			d = c.getPreferredSize();
		}
		Point p = e != null ? e.getPoint("pos", null) : null;
		if (p == null) {
			p = new Point(size.width / 2, size.height - d.height - 10);
		}
		String align = e != null ? e.getString("align", "center").toLowerCase() : "center";
		Rectangle r = new Rectangle(p.x, p.y, d.width, d.height);
		if ("center".equals(align)) {
			r.translate(-d.width / 2, 0);
		} else if ("right".equals(align)) {
			r.translate(-d.width, 0);
		}
		c.setBounds(r);
		centerPanel.add(c);
		centerPanel.validate();
		centerPanel.repaint();
	}

	/**
	 * Draws a button without border and background (or back to normal).
	 */
	public void makeFlat(JButton b, boolean isFlat) {
		b.setBorderPainted(!isFlat);
		b.setContentAreaFilled(!isFlat);
		b.setOpaque(!isFlat);
	}

	/** Shows a status text; "$" keys are translated. */
	public void setStatusText(String text) {
		text = TranslationManager.getInstance().getString(text);
		statusText.setText(text == null || text.length() == 0 ? " " : text);
	}

	/** Shows a progress (0-100), -2 busy; 0 hides it. */
	public void setStatusProgress(int p) {
		Statusbar.showProgress(progress, p);
	}

	/** Whether closing the window is allowed. */
	public void setCloseButtonEnabled(boolean enabled) {
		this.closeButtonEnabled = enabled;
	}

	/** Closes only while the close button is enabled. */
	public void windowClosing() {
		if (closeButtonEnabled) {
			super.windowClosing();
		}
	}

	/** Makes a button the default (Enter) button. */
	public void setDefaultButton(JButton b) {
		IFrame f = getFrame();
		if (f instanceof RootPaneContainer) {
			JRootPane root = ((RootPaneContainer) f).getRootPane();
			root.setDefaultButton(b);
		}
	}
}
