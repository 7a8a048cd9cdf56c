/*
 * Hosts several protocol-specific DesktopWindow apps inside one window, shows one at a time
 * through a CardLayout, and switches between them by address. open() validates the address through
 * the ProtocolManager and may redirect an "object" address to a preferred or first view. It then
 * picks the default ProtocolViewer, creates its app on first use, swaps toolbars, records history
 * in the navigation toolbar and rebuilds the Views menu. Toolbars offered while adding is not
 * allowed are queued per viewer in the toolbars map and shown only when that viewer becomes
 * current. Calls to open before setConfig are held in lazyAddress and replayed later, and
 * getConfig folds each app's config and toolbar constraints back into env.
 */
package no.dravivio.client.appl.viewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxAddressRadioButtonMenuItem;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DockedWrapper;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.toolbar.AxxNavigationToolbar;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;

/**
 * Browser window.
 *
 */
public class Viewer extends CommonWindow implements INavigationOperations, INavigational, IOpenLinks, IEnvParam {

	/**
	 * Constants.
	 */
	private static final String TITLE = "$Viewer.BROWSER";
	/**
	 * Key under which toolbar constraints are kept inside env; setConfig reads it and getConfig
	 * writes it.
	 */
	private static final String TOOLBARS = "toolbars";
	/**
	 * Prefix on menu action strings; setAppFocus strips it and looks up the rest in the focused
	 * window's application context.
	 */
	private static final String ACTIVE = "%ENV.ACTIVE%.";
	private static final String PROP_VIEWMENU_ENABLED = "Viewer.ViewMenu.Enabled";
	private static final String PROP_VIEWMENU_FEATURE = "Viewer.ViewMenu.Feature";
	private static final String PROP_VIEWMENU_VIEWCNT = "Viewer.ViewMenu.ViewCount";
	/**
	 * Created in initUI; validates addresses, chooses the default viewer, and executes addresses
	 * that no viewer handles.
	 */
	protected ProtocolManager mgr;
	/**
	 * App whose card is shown; null until the first open that finds a viewer. getUI, addAppFocus
	 * and postAppFocus delegate to it.
	 */
	protected DesktopWindow current;

	/**
	 * The navigation toolbar.
	 */
	protected AxxNavigationToolbar navToolbar;

	/**
	 * Keys: viewers, values: list containing the associated toolbars.
	 */
	private Map<ProtocolViewer, List<Toolbar>> toolbars;

	/**
	 * Toolbars are added to this viewer.
	 */
	private ProtocolViewer nextViewer;

	/**
	 * The viewer currently shown.
	 */
	private ProtocolViewer currentViewer;

	/**
	 * True if it is allowed to add new toolbars.
	 */
	protected boolean allowAddToolbar = true;

	/**
	 * The configuration data.
	 */
	private Env env;
	/**
	 * Sub-environment of env under TOOLBARS holding saved constraints per toolbar ID; setConfig
	 * makes sure it is not null.
	 */
	private Env toolbarEnv;

	/**
	 * If open is called before setConfig we need
	 * to save the address argument and open it after
	 * the configuration has been set.
	 */
	private Address lazyAddress;
	/**
	 * Set to the caller's address before validation, or to the resolved preferred view;
	 * buildViewMenu reads its protocol and "view" parameter to preselect an item.
	 */
	private Address currentAddress;

	/**
	 * Set by setConfig; until then open only stores its address in lazyAddress.
	 */
	private boolean initialized;

	/**
	 * True if new frames are docked.
	 */
	protected boolean docked = true;

	/**
	 * The menu on the "view" button.
	 */
	private JPopupMenu viewsMenu;

	/**
	 * Used by CommandManager.resolveContext to fill placeholders in view addresses; holds "env",
	 * "selected" and, after an open, "address".
	 */
	protected ContextStore contextStore = new ContextStore();
	private MOIDContext moidContext = new MOIDContext();

	/**
	 * Assigned only inside open's initialized branch, so deferred or rejected opens keep the
	 * previous value.
	 */
	private MOID moid;

	/**
	 * The button containing views for the current MOID;
	 */
	private AxxPopupButton views;
	/**
	 * True only while viewsMenuListener reopens an address; suppresses the preferred-view redirect
	 * and the history entry.
	 */
	private boolean switchView;



	/**
	 * Initialize the user interface.
	 */
	@Override
	public void initUI() {
		initUI(ViewerApplicationContext.ACTIONS);
		setTitle(TITLE);
		this.mgr = new ProtocolManager();
		mgr.getViewers();

		this.toolbars = new HashMap<ProtocolViewer, List<Toolbar>>();
		this.navToolbar = new AxxNavigationToolbar();
		// viewsMenu is kept in a field so buildViewMenu can refill the same menu on each open.
		views = new AxxPopupButton("Views", "Views.gif", viewsMenu = new AxxPopupMenu());

		// The button is only placed on the toolbar when views are visible, but it exists either
		// way so open can still enable or disable it.
		if (mgr.isViewsVisible()) {
			this.navToolbar.add(new AxxSpace(2, 2));
			this.navToolbar.add(views);
		}

		appContext.add(navToolbar.getBackAction());
		appContext.add(navToolbar.getForwardAction());

		// With adding briefly allowed, navToolbar goes straight into the container instead of the
		// per-viewer queue; resetting to false afterwards makes later toolbars queue.
		this.allowAddToolbar = true;
		getToolbarContainer().remove(getMenuBar());
		getToolbarContainer().remove(this.toolbar);
		addToolbar(navToolbar);
		getToolbarContainer().setToolbarConstraints(this.navToolbar, new ToolbarConstraints(2, 1));
		this.allowAddToolbar = false;

		this.setLocation(266, 105);
		this.setSize(724, 627);

		this.setLayout(new java.awt.BorderLayout());

		contextStore.addContext("env", Env.getInstance());
		contextStore.addContext("selected", moidContext);

		// The navigation toolbar becomes the desktop-wide active one only if none is registered
		// yet.
		ApplicationContext global = Desktop.getInstance().getApplicationContext();
		if (global != null) {
			AxxNavigationToolbar back = (AxxNavigationToolbar) global
					.get(AxxNavigationToolbar.class);
			if (back == null) {
				global.setActive(AxxNavigationToolbar.class, navToolbar);
			}
		}

        setAddressable(this);

		// Each app UI is added to content under its class name, which is the key setViewer passes
		// to show.
		cardLayout = new java.awt.CardLayout();
		content = new JPanel(cardLayout);
		content.setFocusable(true);

		setContentPane(content);
	}

	/**
	 * Open a URL.
	 *
	 * @param addressToOpen A string.
	 */
	public void open(String addressToOpen) {
		open(new Address(addressToOpen));
	}

	/**
	 * setting the viewer.
	 *
	 * @param app The viewer to display.
	 */
	private void setViewer(final DesktopWindow app) {
		// Hides the old UI, shows the new card, then attaches the toolbars queued for nextViewer,
		// which open sets before calling and clears afterwards.
		JComponent viewer = (JComponent) app.getUI();
		if (current != null) {
			current.getUI().setVisible(false);
		}
		viewer.setVisible(true);
		cardLayout.show(content, app.getClass().getName());

		addToolbars(nextViewer);
		current = app;
	}

	/**
	 * An item is selected when its protocol matches the current one ignoring case and, if the
	 * current address has a "view" parameter, its view is equal; the last match wins. For example,
	 * current object?view=graph with items [view=table, view=graph] selects the second.
	 */
	private void buildViewMenu(Address[] list) {
		boolean enabled = false;

		viewsMenu.removeAll();
		// A null list counts as zero views, and the button stays disabled.
		int num_views = (list != null ? list.length : 0);
		if (isViewMenuEnabled(num_views) && list != null) {
			String curProt = currentAddress.getProtocol();
			String viewParam = currentAddress.getParam("view");
			AxxAddressRadioButtonMenuItem selectItem = null;
			for (int i = 0; i < list.length; i++) {
				Address itemAdr = list[i];
				AxxAddressRadioButtonMenuItem item = new AxxAddressRadioButtonMenuItem(itemAdr);
				viewsMenu.add(item);
				item.addActionListener(viewsMenuListener);
				boolean select = itemAdr.getProtocol().equalsIgnoreCase(curProt);
				if (viewParam != null) {
					select &= viewParam.equals(itemAdr.getParam("view"));
				}
				if (select) {
					selectItem = item;
				}
				enabled = true;
			}
			if (selectItem != null) {
				selectItem.setSelected(true);
			}
		}
		views.setEnabled(enabled);
	}

	/**
	 * Needs the profile switch (default "true"), the feature unset or enabled, and at least
	 * ViewCount views. The default -1 lets any count pass, including 0, and an unparsable value
	 * also stays -1; ViewCount=2 with one view gives false.
	 */
	private boolean isViewMenuEnabled(int num_views) {
		boolean rc = false;
		String enabled = ApplicationRunner.getCurrentProfile().getProperty("Viewer.ViewMenu.Enabled", "true");
		if ("true".equalsIgnoreCase(enabled)) {
			String feature = ApplicationRunner.getCurrentProfile().getProperty("Viewer.ViewMenu.Feature", null);
			if (feature == null || MgtUtil.getInstance().isFeatureEnabled(feature)) {
				int viewcnt = -1;
				try {
					viewcnt = Integer.parseInt(ApplicationRunner.getCurrentProfile().getProperty(
								"Viewer.ViewMenu.ViewCount", "-1"));
				} catch (NumberFormatException nfe) {
					log.warn("Illegal value for Viewer.ViewMenu.ViewCount");
				}
				rc = num_views >= viewcnt;
			}
		}
		return rc;
	}

	/**
	 * Open a URL.
	 *
	 * @param addressToOpen The address to open.
	 */
	public Address open(Address addressToOpen) {
		currentAddress = addressToOpen;
		// May return a different address or null; on null nothing is opened, but the MOID context
		// and view menu below are still refreshed.
		addressToOpen = mgr.validateAddress(appContext, addressToOpen);
		if (addressToOpen != null) {
			// Wait for setConfig before opening a window
			if (initialized) {
				// Holds the validated address before any redirect, and it is what goes into
				// history; the setMOIDPath calls below still change this same object.
				Address orgAddress = addressToOpen;

				moid = addressToOpen.getMOID();
				MOIDPath mp = addressToOpen.getMOIDPath();

				// The path comes from the address or else from its "moidpath" parameter; an
				// existing path is written back to the parameter so the two stay in step.
				if (mp == null) {
					String moidPathStr = addressToOpen.getParam("moidpath");
					if (moidPathStr != null && moidPathStr.length() > 0) {
						mp = new MOIDPath(moidPathStr);
					}
					addressToOpen.setMOIDPath(mp);
				} else {
					addressToOpen.setParam("moidpath", mp.toString());
				}
				moidContext.setMOIDPath(mp);
				contextStore.addContext("address", addressToOpen);

				// Redirect applies only to "object" addresses with a MOID when not switching
				// views. The preferred view for the NE type is tried first.
				if (!switchView && "object".equals(addressToOpen.getProtocol()) && moid != null) {
					String eqtype = MgtUtil.getInstance().getNeType(moid);
					Address tmp = ViewConfigManager.getInstance().getPreferredView(eqtype, moid);
					// An object that is no table, with no preferred view, opens in its first view.
					if (tmp == null && !MgtUtil.getInstance().isTable(moid)) {
						Address[] objectViews = ViewConfigManager.getInstance().getViews(moid);
						if (objectViews != null && objectViews.length > 0) {
							tmp = objectViews[0];
						}
					}
					if (tmp != null) {
						if (MOIDPath.isMOIDPath(addressToOpen)) {
							moidContext.setMOIDPath(addressToOpen.getMOIDPath());
						} else {
							moidContext.setMOID(moid);
						}

						// Placeholders are filled from contextStore, whose "address" entry is the
						// unredirected address set just above.
						String adr = CommandManager.resolveContext(tmp.toString(), contextStore, CommandManager.ReturnMode.BLANK);
						addressToOpen = new Address(adr);
						addressToOpen.setMOIDPath(mp);
						currentAddress = addressToOpen;
					}
				}

				address = addressToOpen;

				// When no viewer is returned, the manager executes the address directly in the
				// else branch.
				ProtocolViewer viewer = mgr.getDefaultViewer(addressToOpen);

				DesktopWindow app = null;

				orgAddress.setSource(this);
				addressToOpen.setSource(this);
				if (viewer != null) {
					// Records whether the shown docked close pane had focus, so the new app can
					// receive focus after the swap.
					IFrame frame = (current != null ? current.getFrame() : null);
					boolean focus = false;
					if (frame instanceof DockedWrapper) {
						if (((DockedWrapper) frame).getContentPane() instanceof ClosePane) {
							focus = ((ClosePane) ((DockedWrapper) frame).getContentPane())
									.hasFocus();
						}
					}
					nextViewer = viewer;
					app = viewer.getApp();
					// Toolbars are only taken down when the viewer changes; the same viewer keeps
					// its app, so setViewer does not run and the toolbars stay.
					if ((currentViewer != null) && (viewer != currentViewer)) {
						removeToolbars(currentViewer);
					}
					// The help listener leaves the old app's context and is attached again below
					// only if the new app has a help action, so only the current app drives help
					// state.
					if (currentViewer != null) {
						currentViewer.getApp().getApplicationContext()
								.removeContextChangeListener(appContextListener,
										new Object[]{"AC-ContextSensitiveHelp"});
					}
					// While nextViewer is set and adding is not allowed, any addToolbar call is
					// queued for this viewer. The app's config is its Env under its ID, or an
					// empty Env.
					if (app == null) {
						/* Create the frame for the viewer */
						app = viewer.createApp(this, docked);

						/* Add the viewer to the frame and set title.*/
						String p = addressToOpen.getProtocol();
						content.add(app.getUI(), app.getClass().getName());
						if (p != null && !p.equals("app://")) {
							app.setTitle(TITLE);
						}
						viewerCreated(viewer);

						// env is set here because initialized is only true after setConfig.
						Env tmp = env.getEnv(app.getId());
						updateAppContext(app.getApplicationContext());

						if (tmp == null) {
							tmp = new Env();
						}
						app.setConfig(tmp);
					}

					if ((currentViewer != null) && (viewer != currentViewer)
							&& (currentViewer.getApp() instanceof ICustomUI)) {
						((ICustomUI) currentViewer.getApp()).pageWillBecomeInvisible();
					}
					if (current != null && current.getAppFocus() == current) {
						content.requestFocus();
					}

					// Swapping only when the app differs avoids re-showing the current card and
					// re-adding its toolbars.
					if (app != this.current) {
						setViewer(app);
					}

					currentViewer = viewer;
					try {
						currentViewer.getClosePane().setOwner(this);
					} catch (Exception e) {
						;
					}

					String help = app.getApplicationContext().getContextSensitiveHelp();
					appContext.setContextSensitiveHelp(help);
					ContextSensitiveHelp a = (ContextSensitiveHelp) app.getApplicationContext()
							.getAction(ContextSensitiveHelp.class);
					if (a != null) {

						ApplicationContext c = app.getApplicationContext();
						c.addContextChangeListener(appContextListener, new Object[] {
								"AC-ContextSensitiveHelp"});
						appContext.add(a);
					}
					// The app may return a different address; that result is used for the "focus"
					// parameter and returned to the caller.
					addressToOpen = app.handleAddress(addressToOpen);
					// History gets the address as first requested, so going back does not land on
					// the redirected view; view switches add no entry.
					if (!switchView) {
                        navToolbar.add(orgAddress);
                    }
					String value = addressToOpen.getParam("focus");
					if (value != null && value.equals("true")) {
						app.postAppFocus();
					}

					if (focus) {
						app.postAppFocus();
					}
				} else {
					mgr.execute(addressToOpen);
				}
				// Once cleared, later addToolbar calls outside open are neither queued nor added.
				nextViewer = null;
			} else {
				// Only the latest deferred address is kept; setConfig replays it.
				lazyAddress = addressToOpen;
			}
		}

		// Runs on every path, including deferred and rejected opens, where moid may come from an
		// earlier call.
		if (addressToOpen != null && MOIDPath.isMOIDPath(addressToOpen)) {
			MOIDPath moidPath = new MOIDPath(addressToOpen.getPath());
			moidContext.setMOIDPath(moidPath);
		} else {
			moidContext.setMOID(moid);
		}

		// The view menu is rebuilt from the views configured for the MOID, or disabled when there
		// is no MOID.
		if (moid != null) {
			buildViewMenu(ViewConfigManager.getInstance().getViews(moid));
		} else {
			views.setEnabled(false);
		}
		setStatusText("Ready");

		if (current != null && current.getAppFocus() != null) {
			if (current.getAppFocus() == current) {
				content.requestFocus();
			}
		}
		return addressToOpen;
	}

	/**
	 * Let this viewer handle the address.
	 *
	 * @param addressToOpen The address to open.
	 */
	@Override
	public Address handleAddress(Address addressToOpen) {
		// Links, parameters and view switches all reach open through this method.
		return open(addressToOpen);
	}

	/*
	 * Implementation of the navigation interface.
	 */

	/**
	 * Go back.
	 */
	public void back() {
		navToolbar.back();
	}

	/**
	 * Go forward.
	 */
	public void forward() {
		navToolbar.forward();
	}

	/**
	 * Go home.
	 */
	public void home() {
	}

	/**
	 * Add a toolbar.
	 */
	@Override
	public void addToolbar(Toolbar newToolbar, ToolbarConstraints c) {
		// The name lets setAppFocus find the menu bar with getToolbar("Menu").
		if (newToolbar instanceof AxxMenuBar) {
			newToolbar.setName("Menu");
		}
		// Allowed toolbars go to the container, others are queued under nextViewer, and with
		// neither they are dropped.
		if (allowAddToolbar) {
			super.addToolbar(newToolbar, c);
		} else if (nextViewer != null) {
			List<Toolbar> list = toolbars.get(nextViewer);
			if (list == null) {
				list = new ArrayList<Toolbar>();
				toolbars.put(nextViewer, list);
			}
			list.add(newToolbar);
		}
	}

	/**
	 * Add all toolbars associated with the viewer.
	 */
	private void addToolbars(ProtocolViewer viewer) {
		// Constraints come from the toolbar itself, then from the saved env by toolbar ID, then
		// default to (-1, 1). Adding is allowed during the loop so addToolbar passes straight to
		// the container.
		List<Toolbar> list = toolbars.get(viewer);
		allowAddToolbar = true; // Allow addition of new toolbars.
		if (list != null) {
			int num = list.size();
			for (int i = 0; i < num; i++) {
				Toolbar nextToolbar = list.get(i);
				ToolbarConstraints c = nextToolbar.getConstraints();
				if (c == null) {
					Env tmp = toolbarEnv.getEnv(nextToolbar.getID());
					if (tmp != null) {
						c = new ToolbarConstraints(tmp);
					} else {
						c = new ToolbarConstraints(-1, 1);
					}
				}
				addToolbar(nextToolbar, c);

				// A "Standard Buttons" toolbar that holds a single component is taken out again
				// right after being added.
				if (nextToolbar.getComponentCount() == 1) {
					if (nextToolbar.getID().equals("Standard Buttons")) {
						getToolbarContainer().remove(nextToolbar);
					}
				}
			}
			getToolbarContainer().repaint();
		}
		allowAddToolbar = false; // Do not allow addition of new toolbars.
	}

	/**
	 * Remove all toolbars associated with the viewer.
	 */
	private void removeToolbars(ProtocolViewer viewer) {
		// Constraints read before removal are set back on the toolbar afterwards so a later
		// addToolbars can reuse them.
		List<Toolbar> list = toolbars.get(viewer);
		if (list != null) {
			ToolbarContainer cont = getToolbarContainer();
			int num = list.size();
			for (int i = 0; i < num; i++) {
				Toolbar nextToolbar = list.get(i);
				ToolbarConstraints c = nextToolbar.getConstraints();
				cont.remove(nextToolbar);
				if (c != null) {
					nextToolbar.setConstraints(c);
				}
			}
		}
	}

	/**
	 * Get the configuration.
	 */
	@Override
	public Env getConfig() {
		// Stores each created app's config under its ID and each queued toolbar's constraints
		// under its ID, then returns the same env object it was given in setConfig.
		ProtocolViewer[] viewers = mgr.getViewers();
		for (int i = 0; i < viewers.length; i++) {
			DesktopWindow app = viewers[i].getApp();
			if (app != null) {
				Env tmp = app.getConfig();
				if (tmp != null) {
					env.set(app.getId(), tmp);
				}
			}
		}
		Iterator<List<Toolbar>> iter = toolbars.values().iterator();
		while (iter.hasNext()) {
			List<Toolbar> list = iter.next();
			if (list != null) {
				int num = list.size();
				for (int i = 0; i < num; i++) {
					Toolbar nextToolbar = list.get(i);
					ToolbarConstraints c = nextToolbar.getConstraints();
					if (c != null) {
						toolbarEnv.set(nextToolbar.getID(), c.getEnv());
					}
				}
			}
		}
		env.set(TOOLBARS, toolbarEnv);
		return env;
	}

	/**
	 * Configure the viewer.
	 *
	 * @param env The configuration data.
	 */
	@Override
	public void setConfig(Env env) {
		this.env = env;
		toolbarEnv = env.getEnv(TOOLBARS);
		if (toolbarEnv == null) {
			toolbarEnv = new Env();
		}
		initialized = true;

		if (lazyAddress != null) {
			// The replay runs after the current event, with initialized already true, and
			// lazyAddress is cleared only after open returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					open(lazyAddress);
					lazyAddress = null;
				}
			});
		}
	}

	/**
	 * Shares help and back/forward actions between the viewer and the app, and makes this viewer
	 * the app's navigation target.
	 */
	protected void updateAppContext(ApplicationContext context) {
		appContext.add(context.getAction(ContextSensitiveHelp.class));
		context.setActive(INavigationOperations.class, this);
		context.add(appContext.getAction(BackAction.class));
		context.add(appContext.getAction(ForwardAction.class));
	}

	/**
	 * Saves the chosen view as preferred for the NE type and MOID, then reopens it with switchView
	 * set. Because handleAddress runs synchronously, the flag covers the whole open, and focus is
	 * posted afterwards.
	 */
	private ActionListener viewsMenuListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Address viewsAddres = ((AxxAddressRadioButtonMenuItem) e.getSource()).getAddress();
			String eqtype = MgtUtil.getInstance().getNeType(moid);
			ViewConfigManager.getInstance().setPreferredView(eqtype, moid, viewsAddres);
			ViewConfigManager.getInstance().save();

			String adr = CommandManager.resolveContext(viewsAddres.toString(), contextStore,
					CommandManager.ReturnMode.BLANK);
			viewsAddres = new Address(adr);
			switchView = true;
			viewsAddres.setSource(Viewer.this);

			handleAddress(viewsAddres);
			switchView = false;

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					Viewer.this.postAppFocus();
				}
			});
		}
	};

	@Override
	public Container getUI() {
		if (current != null) {
			return current.getUI();
		}
		return super.getUI();
	}

	/**
	 * Get the current viewer.
	 */
	public DesktopWindow getCurrent() {
		return current;
	}

	/**
	 * Clean up and relase all resources.
	 */
	@Override
	public void cleanUp() {
		this.mgr.cleanUp();
		super.cleanUp();
	}

	/**
	 * Gets called once a new viewer has been created. Some of the viewers
	 * may need to do additional work.
	 *
	 * @param newViewer The new viewer.
	 */
	protected void viewerCreated(ProtocolViewer newViewer) {
	}

	/**
	 * Mirrors the app's help text into the viewer's context and enables the app's help action only
	 * when the text is not null.
	 */
	private IContextChangeListener appContextListener = new IContextChangeListener() {

		public void contextChanged(ContextChangeEvent e) {
			String help = e.getAppContext().getContextSensitiveHelp();
			appContext.setContextSensitiveHelp(help);
			e.getAppContext().setActionEnabled(ContextSensitiveHelp.class, help != null);
		}
	};

	@Override
	public void setAppFocus(DesktopWindow dw, Component gotFocus) {
		super.setAppFocus(dw, gotFocus);
		try {
			ApplicationContext ac = dw.getApplicationContext();
			ToolbarContainer toolbarContainer = dw.getToolbarContainer();
			AxxMenuBar bar = (AxxMenuBar) toolbarContainer.getToolbar("Menu");
			JMenuBar menuToolbar = bar.getMenuBar();
			if (null == menuToolbar) {
				return;
			}
			int num = menuToolbar.getMenuCount();
			for (int m = 0; m < num; m++) {
				Component[] comps = menuToolbar.getMenu(m).getMenuComponents();
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof AxxMenuItem) {
						AxxMenuItem item = (AxxMenuItem) comps[i];
						String text = item.getText();
						KeyStroke accellerator = item.getAccelerator();
						CommandAction ca;
						if ((ca = item.getCommandAction()) != null) {
							String cmd = ca.getActionString();
							if (cmd.startsWith(ACTIVE)) {
								cmd = cmd.substring(ACTIVE.length());
								AxxAction real = ac.getAction(cmd);
								if (real != null) {
									// Setting a Swing action overwrites the item's text and
									// accelerator, so the saved values are put back.
									item.setAction(real);
									item.setText(text);
									item.setAccelerator(accellerator);
									real.setDescription(ca.getDescription());
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			Logger.getLogger().debug("Unable to resolve %active% in menu item action string");
		}
	}

	public Env getParams(Env params) {
		return null;
	}

	/**
	 * Opens the parameter <code>address</code>, if given.
	 */
	public void setParams(Env params) {
		// Null params or a missing "address" entry leave the viewer unchanged.
		String adr = params != null ? params.getString("address", null) : null;
		if (adr != null) {
			handleAddress(new Address(adr));
		}
	}

	public void setFocusToContainer() {
		content.requestFocus();
	}

	private JPanel content;
	private java.awt.CardLayout cardLayout;

	 @Override
	 public void addAppFocus(Component comp, boolean recursive) {
	   // Focus registration goes to the shown app, or to the base window before any app exists.
	   if (current != null) {
	               current.addAppFocus(comp, recursive);
	        }  else {
	            super.addAppFocus(comp, recursive);
	        }
	    }

    public void openLink(Address addressToOpen) {
        handleAddress(addressToOpen);
    }

    /**
     * Opens the link through the "Browser" context's "Run" command; any failure is shown in an
     * exception dialog.
     */
    public void openLinkInNewWindow(Address addressToOpen) {
        try {
            CommandManager.getInstance().getContext("Browser").execute(new CommandID("Run"),
                    Collections.singletonMap("address", addressToOpen.toString()));
        } catch (Exception e) {
            appContext.showExceptionDialog("Unable to launch a new window for the link", e);
        }
    }

    @Override
    public void postAppFocus() {
    	// Does nothing until an app is shown.
    	DesktopWindow app = getCurrent();
    	if (app != null) {
    		app.postAppFocus();
    	}
    }
}
