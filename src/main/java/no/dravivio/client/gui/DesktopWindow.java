package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;

/**
 * The base of every application window. The window is a panel (tool bars at the top, the
 * content pane in the middle, an optional status bar at the bottom) shown in a frame of the
 * chosen type: "frame" (own window), "dialog", or "docked" inside the desktop. Subclasses build
 * their content in {@link #initUI()}; {@link #initConfig()} applies the stored window
 * configuration (size, position). The window is also a context provider (ids "id", "title" and
 * the objects of its application context).
 */
public class DesktopWindow implements IContextProvider, ICleanUp, IAddressable {

	/** Do nothing when closed. */
	public static final int DO_NOTHING_ON_CLOSE = WindowConstants.DO_NOTHING_ON_CLOSE;
	/** Hide when closed. */
	public static final int HIDE_ON_CLOSE = WindowConstants.HIDE_ON_CLOSE;
	/** Dispose when closed. */
	public static final int DISPOSE_ON_CLOSE = WindowConstants.DISPOSE_ON_CLOSE;
	/** End the program when closed. */
	public static final int EXIT_ON_CLOSE = WindowConstants.EXIT_ON_CLOSE;

	private static final String CLIENT_KEY = "DesktopWindow";

	/** Logger of the windows. */
	protected Logger log = Logger.getLogger(getClass());

	/** The application context of the window. */
	protected ApplicationContext appContext;

	/** The address shown. */
	protected Address address;

	/** Set once windowClosing ran. */
	public boolean windowClosingCalled = false;

	private String id;
	private String baseAppId;
	private String singleId;
	private String title = "";
	private Class frameType = JFrameWrapper.class;
	private boolean titled = true;
	private DesktopWindow desktopParent;
	private int closeOperation = DISPOSE_ON_CLOSE;
	private IFrame frame;
	private JPanel ui;
	private JPanel contentPane;
	private ToolbarContainer toolbarContainer;
	private Statusbar statusbar;
	private JMenuBar menuBar;
	private Env config;
	private boolean disposed = false;
	private boolean shown = false;
	private List<ICleanUp> cleanUps = new ArrayList<ICleanUp>();
	private IAddressable addressable = this;
	private Object appFocus;
	private Dimension size;
	private Point location;
	private ImageIcon icon;

	/**
	 * Creates the window panel; nothing is shown before setVisible(true).
	 */
	public DesktopWindow() {
		ui = new JPanel(new BorderLayout());
		ui.putClientProperty(CLIENT_KEY, this);
		contentPane = new JPanel(new BorderLayout());
		toolbarContainer = new ToolbarContainer();
		ui.add(toolbarContainer, BorderLayout.NORTH);
		ui.add(contentPane, BorderLayout.CENTER);
		id = getClass().getSimpleName();
	}

	/**
	 * The window a component lies in, or null.
	 */
	public static DesktopWindow getDesktopWindow(Component c) {
		while (c != null) {
			if (c instanceof JComponent) {
				Object dw = ((JComponent) c).getClientProperty(CLIENT_KEY);
				if (dw instanceof DesktopWindow) {
					return (DesktopWindow) dw;
				}
			}
			if (c instanceof IFrame) {
				return ((IFrame) c).getDesktopWindow();
			}
			c = c.getParent();
		}
		return null;
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Builds the content; subclasses override and may call this.
	 */
	public void initUI() {
	}

	/**
	 * Applies the stored configuration of the window: the Env section named like the base
	 * application id (keys "dim" w,h and "pos" x,y), or an empty one when none is stored.
	 */
	public void initConfig() {
		Env env = Env.getInstance().getEnv(getBaseAppId() != null ? getBaseAppId() : getId());
		setConfig(env != null ? env : new Env());
	}

	/**
	 * Sets the window configuration ("dim", "pos").
	 */
	public void setConfig(Env env) {
		this.config = env;
	}

	/**
	 * The window configuration with the current size and position.
	 */
	public Env getConfig() {
		Env env = new Env();
		if (frame != null) {
			Dimension d = frame.getSize();
			Point p = frame.getLocation();
			env.set("dim", d.width + "," + d.height);
			env.set("pos", p.x + "," + p.y);
		}
		return env;
	}

	/**
	 * Called when the user closes the window: hides, disposes or ends the program as the close
	 * operation says.
	 */
	public void windowClosing() {
		windowClosingCalled = true;
		switch (closeOperation) {
			case HIDE_ON_CLOSE:
				setVisible(false);
				break;
			case DISPOSE_ON_CLOSE:
				dispose();
				break;
			case EXIT_ON_CLOSE:
				dispose();
				Client.exit();
				break;
			default:
		}
	}

	/**
	 * Closes the window for good: cleans up, releases the frame and leaves ApplicationManager.
	 */
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		cleanUp();
		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
		}
		if (ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication(getId()) == this) {
			ApplicationManager.getInstance().removeApplication(this);
		}
	}

	/** True once disposed. */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Runs the registered clean-ups.
	 */
	public void cleanUp() {
		List<ICleanUp> l = new ArrayList<ICleanUp>(cleanUps);
		cleanUps.clear();
		for (int i = 0; i < l.size(); i++) {
			try {
				l.get(i).cleanUp();
			} catch (Throwable t) {
				log.error("Clean-up failed", t);
			}
		}
	}

	/** Registers something to clean up with the window. */
	public void addCleanUp(ICleanUp c) {
		cleanUps.add(c);
	}

	/** Removes something registered to clean up. */
	public void removeCleanUp(ICleanUp c) {
		cleanUps.remove(c);
	}

	// ------------------------------------------------------------------ frame

	/** Sets the frame class (JFrameWrapper, JDialogWrapper, DockedWrapper). */
	public void setFrameType(Class type) {
		this.frameType = type;
	}

	/** Sets the frame type by name: "frame", "dialog" or "docked". */
	public void setFrameType(String type) {
		if ("dialog".equalsIgnoreCase(type)) {
			frameType = JDialogWrapper.class;
		} else if ("docked".equalsIgnoreCase(type)) {
			frameType = DockedWrapper.class;
		} else {
			frameType = JFrameWrapper.class;
		}
	}

	/** Whether a docked window shows its title bar. */
	public void setTitled(boolean titled) {
		this.titled = titled;
	}

	/** The window a docked window lies in. */
	public void setDesktopParent(DesktopWindow parent) {
		this.desktopParent = parent;
	}

	/** The window a docked window lies in. */
	public DesktopWindow getDesktopParent() {
		return desktopParent;
	}

	/** Sets what closing does (the *_ON_CLOSE constants). */
	public void setDefaultCloseOperation(int op) {
		this.closeOperation = op;
	}

	/** What closing does. */
	public int getDefaultCloseOperation() {
		return closeOperation;
	}

	/**
	 * The frame, made on first use.
	 */
	public IFrame getFrame() {
		if (frame == null) {
			if (frameType == DockedWrapper.class) {
				frame = new DockedWrapper(this, titled);
				JDesktopPane pane = (desktopParent instanceof Desktop) ? ((Desktop) desktopParent).getDesktopPane() : null;
				if (pane != null) {
					pane.add((DockedWrapper) frame);
				}
			} else if (frameType == JDialogWrapper.class) {
				frame = new JDialogWrapper(this);
			} else {
				frame = new JFrameWrapper(this);
			}
			// a window already shown inside another (an application in the browser) stays there
			if (ui.getParent() == null) {
				frame.getContentPane().add(ui, BorderLayout.CENTER);
			}
			frame.setTitle(title);
			if (menuBar != null) {
				frame.setJMenuBar(menuBar);
			}
			if (size != null) {
				frame.setSize(size);
			}
			if (location != null) {
				frame.setLocation(location);
			}
			if (icon != null) {
				frame.setIcon(icon);
			}
			if (config != null) {
				Dimension d = config.getDimension("dim", null);
				if (d != null) {
					frame.setSize(d);
				}
				Point p = config.getPoint("pos", null);
				if (p != null) {
					frame.setLocation(p);
				}
			}
		}
		return frame;
	}

	/**
	 * Shows (making the frame on first use) or hides the window.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			boolean first = !shown;
			shown = true;
			IFrame f = getFrame();
			if (first && size == null && (config == null || config.getDimension("dim", null) == null)) {
				f.pack();
			} else if (first && size != null && (config == null || config.getDimension("dim", null) == null)) {
				// a size the window sets never cuts its content: it grows to the content (within the
				// screen, or the desktop of a docked window)
				Dimension p = f.getComponent().getPreferredSize();
				Component in = f.getComponent().getParent();
				Dimension max = in != null ? in.getSize()
					: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
				f.setSize(new Dimension(Math.max(size.width, Math.min(p.width, max.width)),
					Math.max(size.height, Math.min(p.height, max.height))));
			}
			if (first && location == null && (config == null || config.getPoint("pos", null) == null)
				&& f.getComponent() instanceof java.awt.Window) {
				((java.awt.Window) f.getComponent()).setLocationRelativeTo(null);
			}
			f.setVisible(true);
			f.toFront();
		} else if (frame != null) {
			frame.setVisible(false);
		}
	}

	/** True when shown. */
	public boolean isVisible() {
		return frame != null && frame.getComponent().isVisible();
	}

	/** Brings the window to the front and focuses a component of it (or the window). */
	public void requestFocus(Component c) {
		if (frame != null) {
			frame.toFront();
		}
		if (c != null) {
			c.requestFocusInWindow();
		}
	}

	/** The window panel (tool bars, content, status bar). */
	public Container getUI() {
		return ui;
	}

	/** The panel subclasses fill. */
	public Container getContentPane() {
		return contentPane;
	}

	/** Replaces the panel subclasses fill. */
	public void setContentPane(Container c) {
		ui.remove(contentPane);
		contentPane = c instanceof JPanel ? (JPanel) c : wrap(c);
		ui.add(contentPane, BorderLayout.CENTER);
		ui.revalidate();
	}

	private static JPanel wrap(Container c) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.CENTER);
		return p;
	}

	/** Sets the layout of the content pane. */
	public void setLayout(LayoutManager layout) {
		contentPane.setLayout(layout);
	}

	/** Adds a component to the content pane. */
	public void add(Component c) {
		contentPane.add(c);
	}

	/** Adds a component to the content pane with layout constraints. */
	public void add(Component c, Object constraints) {
		contentPane.add(c, constraints);
	}

	/** Removes a component from the content pane. */
	public void remove(Component c) {
		contentPane.remove(c);
	}

	/** Sets the window size. */
	public void setSize(int width, int height) {
		size = new Dimension(width, height);
		if (frame != null) {
			frame.setSize(size);
		}
	}

	/** Sets the window location. */
	public void setLocation(int x, int y) {
		location = new Point(x, y);
		if (frame != null) {
			frame.setLocation(location);
		}
	}

	/** Sets the window icon. */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
		if (frame != null) {
			frame.setIcon(icon);
		}
	}

	/** Sets the window icon (same as setIcon). */
	public void setCaptionIcon(ImageIcon icon) {
		setIcon(icon);
	}

	/** The default font of the windows. */
	public static Font getFont() {
		Font f = UIManager.getFont("Label.font");
		return f != null ? f : new Font("Dialog", Font.PLAIN, 12);
	}

	/**
	 * Sets the component that gets the focus when the window is activated; recursive also
	 * makes a click in any of its children activate the window.
	 */
	public void addAppFocus(Component c, boolean recursive) {
		appFocus = c;
	}

	/** The component that gets the focus when the window is activated, or null. */
	public Object getAppFocus() {
		return appFocus;
	}

	/** Gives the focus to the app focus component, later on the event thread. */
	public void postAppFocus() {
		final Object f = appFocus;
		if (f instanceof Component) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((Component) f).requestFocusInWindow();
				}
			});
		}
	}

	/** Tells that a component of a (docked) window got the focus; the base keeps it as app focus. */
	public void setAppFocus(DesktopWindow dw, Component gotFocus) {
		if (gotFocus != null) {
			appFocus = gotFocus;
		}
	}

	/** Sets the menu bar. */
	public void setJMenuBar(JMenuBar bar) {
		this.menuBar = bar;
		if (frame != null) {
			frame.setJMenuBar(bar);
		}
	}

	/** The menu bar, or null. */
	public JMenuBar getJMenuBar() {
		return menuBar;
	}

	/** The tool bars. */
	public ToolbarContainer getToolbarContainer() {
		return toolbarContainer;
	}

	/** Sets the status bar at the bottom. */
	public void setStatusbar(Statusbar bar) {
		if (statusbar != null) {
			ui.remove(statusbar);
		}
		statusbar = bar;
		if (bar != null) {
			ui.add(bar, BorderLayout.SOUTH);
		}
	}

	/** The status bar, or null. */
	public Statusbar getStatusbar() {
		return statusbar;
	}

	/** Shows a status text, "$" keys translated (in the desktop's status bar when the window has none). */
	public void setStatusText(String text) {
		Statusbar s = statusbar;
		if (s == null && Desktop.getInstance() != null && Desktop.getInstance() != this) {
			s = Desktop.getInstance().getStatusbar();
		}
		if (s != null) {
			s.setStatusText(TranslationManager.getInstance().getString(text));
		}
	}

	/** Shows a progress, 0-100 or -2 for busy (in the desktop's status bar when none). */
	public void setStatusProgress(int progress) {
		Statusbar s = statusbar;
		if (s == null && Desktop.getInstance() != null && Desktop.getInstance() != this) {
			s = Desktop.getInstance().getStatusbar();
		}
		if (s != null) {
			s.setStatusProgress(progress);
		}
	}

	/** Sets the mouse cursor of the window; null is the default cursor. */
	public void setCursor(Cursor cursor) {
		ui.setCursor(cursor);
		if (frame != null) {
			frame.getComponent().setCursor(cursor);
		}
	}

	/** Sets the mouse cursor (a Cursor type) of the window. */
	public void setCursor(int type) {
		ui.setCursor(Cursor.getPredefinedCursor(type));
		if (frame != null) {
			frame.getComponent().setCursor(Cursor.getPredefinedCursor(type));
		}
	}

	// ------------------------------------------------------------------ ids

	/** The unique id. */
	public String getId() {
		return id;
	}

	/** Sets the unique id. */
	public void setId(String id) {
		this.id = id;
	}

	/** The application (instance) id. */
	public String getBaseAppId() {
		return baseAppId;
	}

	/** Sets the application (instance) id. */
	public void setBaseAppId(String baseAppId) {
		this.baseAppId = baseAppId;
	}

	/** The single-view id. */
	public String getSingleId() {
		return singleId;
	}

	/** Sets the single-view id. */
	public void setSingleId(String singleId) {
		this.singleId = singleId;
	}

	/** The title. */
	public String getTitle() {
		return title;
	}

	/** Sets the title ("$" keys are translated). */
	public void setTitle(String title) {
		this.title = TranslationManager.getInstance().getString(title);
		if (frame != null) {
			frame.setTitle(this.title);
		}
	}

	/** Sets the title from a title and a sub title ("title - sub"). */
	public void setTitle(String title, String subTitle) {
		setTitle(subTitle != null ? title + " - " + subTitle : title);
	}

	/** The application context. */
	public ApplicationContext getApplicationContext() {
		return appContext;
	}

	/** Sets the application context. */
	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * Shows an address in the window; the base keeps it and returns it.
	 */
	public Address handleAddress(Address address) {
		this.address = address;
		return address;
	}

	/** The address shown. */
	public Address getAddress() {
		return address;
	}

	/** Shows an address through the addressable (by default the window itself). */
	public void setAddress(Address address) {
		addressable.handleAddress(address);
	}

	/** The object that handles addresses for the window. */
	public IAddressable getAddressable() {
		return addressable;
	}

	/** Sets the object that handles addresses for the window. */
	public void setAddressable(IAddressable addressable) {
		this.addressable = addressable;
	}

	/**
	 * Context values: "id", "title", or the object of that name in the application context.
	 */
	public String getContext(String key) {
		if ("id".equals(key)) {
			return getId();
		}
		if ("title".equals(key)) {
			return getTitle();
		}
		if (appContext != null) {
			Object o = appContext.get(key);
			if (o != null) {
				return o.toString();
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ dialogs

	private Component dialogParent() {
		return frame != null ? frame.getComponent() : ui;
	}

	/** Shows an error message. */
	public void showErrorDialog(String msg) {
		showMessage(msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** Shows an error message with the exception text. */
	public void showExceptionDialog(String msg, Throwable t) {
		log.error(msg, t);
		showMessage((msg != null ? msg + "\n" : "") + (t != null ? String.valueOf(t) : ""), "Error",
			JOptionPane.ERROR_MESSAGE);
	}

	/** Asks a Yes/No warning question; true for Yes. */
	public boolean showBooleanWarningDialog(String msg) {
		return JOptionPane.showConfirmDialog(dialogParent(), msg, "Warning", JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private void showMessage(final String msg, final String title, final int type) {
		Runnable r = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(dialogParent(), msg, title, type);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
