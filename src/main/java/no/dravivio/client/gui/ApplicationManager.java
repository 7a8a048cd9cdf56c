/*
 * Keeps the registry of running desktop application windows and starts new ones from
 * ApplicationContext plugins. A start request finds a base context through getApplicationContext,
 * which checks a running window, then the cache, then the plugin container. It then makes a fresh
 * instance of that context's class, reserves a unique id with getFirstAvailableUniqueId, registers
 * the window with addApplication, and initializes and shows it. removeApplication undoes the
 * registration, frees the id and releases any license, so the apps map, the appIds lists and the
 * ContextStore stay in step. getInstance returns null until create has run.
 */
package no.dravivio.client.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.Run;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lm.LicenseUtil;

/**
 * Central location for desktop window / application handling
 */
public final class ApplicationManager implements ICleanUp, IContextProvider {
	///CLOVER:OFF
	public static Logger log = Logger.getLogger(ApplicationManager.class);
	///CLOVER:ON

	private static ApplicationManager instance = null;

	/**
	 * Base contexts loaded from the plugin container, keyed by each context's own getName rather
	 * than by the id that was asked for.
	 */
	private Map<String, ApplicationContext> appContexts = new HashMap<String, ApplicationContext>();
	/**
	 * Registered windows keyed by their unique id; entries are put only by addApplication and
	 * removed only by removeApplication.
	 */
	private Map<String, DesktopWindow> apps = new HashMap<String, DesktopWindow>();
	/**
	 * For each base instance id, the unique ids currently handed out for it, e.g. "Editor" ->
	 * ["Editor", "Editor1"].
	 */
	private Map<String, List<String>> appIds = new HashMap<String, List<String>>();
	/**
	 * Mirrors apps: each registered window is also added here as a context provider under its id.
	 */
	private ContextStore context = new ContextStore();
	private PluginContainer contextContainer;

	/**
	 * Looks up the "applications" plugin container whose plugins are ApplicationContext instances;
	 * getApplicationContext loads base contexts from it.
	 */
	private ApplicationManager() {
		contextContainer =
				PluginManager.getInstance().getPluginContainer("applications", ApplicationContext.class.getName(),
						ApplicationManager.class.getName(), null);
	}

	/**
	 * Lazily creates the singleton, and later calls keep the existing instance; no synchronization
	 * is done here.
	 */
	public static void create() {
		if (instance == null) {
			instance = new ApplicationManager();
		}
	}

	/**
	 * Reserves and returns an id for a new window by appending the smallest counter from 1 that is
	 * not in use. Tracing "Editor": the first call creates the list and returns "Editor", the
	 * second finds "Editor" taken and returns "Editor1", and the third returns "Editor2". If the
	 * window "Editor" is later removed, the next call returns "Editor" again.
	 */
	public String getFirstAvailableUniqueId(String instanceId) {
		String unique = null;
		List<String> existingList = appIds.get(instanceId);
		if (existingList == null) {
			List<String> ids = new ArrayList<String>();
			ids.add(instanceId);
			appIds.put(instanceId, ids);
			return instanceId;
		}
		List<String> existing = existingList;
		if (existing.contains(instanceId)) {
			int count = 1;
			while (existing.contains(unique = instanceId + count)) {
				count++;
			}
			existing.add(unique);
			return unique;
		}
		else
		{
			// The list exists but the plain id was freed by removeApplication, so it is reused.
			existing.add(instanceId);
		}
		return instanceId;
	}

	/**
	 * Creates a new instance of the class of the specified ApplicationContext.
	 *
	 * @param base base application context whose class is instantiated
	 * @return a new application context, or null if it could not be created
	 */
	private ApplicationContext getClone(ApplicationContext base)
	{
		ApplicationContext ac = null;
		try
		{
			// Reflective newInstance needs an accessible no-argument constructor; any failure is
			// logged and null is returned, so each run gets its own context object rather than the
			// cached base one.
			ac = (ApplicationContext) base.getClass().newInstance();
		} catch (Exception e)
		{
			log.error("Could not create new instance of application context", e);
		}
		return ac;
	}

	/**
	 * Starts an application as a docked window under parent, or under the Desktop when parent is
	 * null. Title, titled flag and visibility come from desktopSettings, which must not be null.
	 * Unlike runApplication it does no license check and no single-instance lookup.
	 */
	public DesktopWindow runDesktopApplication(DesktopWindow parent, String applicationId, String instanceId, Env params, Env desktopSettings) {
		DesktopWindow dw = null;
		ApplicationContext baseContext = getApplicationContext(applicationId);
		if (baseContext == null) {
			log.error("Application does not exist: " + applicationId);
			return null;
		}
		ApplicationContext ac = getClone(baseContext);
		// A null or empty instance id falls back to the application id, which then also becomes
		// the key in appIds.
		if (instanceId == null || instanceId.length() == 0) {
			instanceId = applicationId;
		}
		String uniqueId = getFirstAvailableUniqueId(instanceId);
		ac.setName(uniqueId);
		if (log.isDebugEnabled()) {
			log.debug("Running :" + applicationId + " as " + uniqueId);
		}

		ac.initialize();
		// The context is registered with CommandManager before the window exists;
		// removeApplication unregisters it.
		CommandManager.getInstance().add(ac);
		try {
			if (!ac.isApplicationCreated()) {
				dw = ac.instantiateApplication();
				dw.setBaseAppId(instanceId);
				dw.setTitled(desktopSettings.getBoolean("titled"));
				dw.setFrameType("docked");
				dw.setId(uniqueId);
				// The window is registered before initUI, so it can be found by id while it builds
				// its UI and the catch below can unregister it.
				addApplication(dw);

				dw.setDesktopParent(parent != null ? parent : Desktop.getInstance());
				dw.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
				dw.initUI();
				// Renaming the standard toolbar to the window title is best effort; any Throwable,
				// including a missing toolbar container, is ignored.
				try
				{
					Toolbar tb = dw.getToolbarContainer().getToolbar("Standard Buttons");
					if (tb != null)
					{
						tb.setName(dw.getTitle());
					}
				} catch (Throwable ignore)
				{
				}

				// Windows that accept parameters always get an Env, an empty one when none was
				// passed.
				if (dw instanceof IEnvParam) {
					if (params == null) {
						params = new Env();
					}
					((IEnvParam) dw).setParams(params);
				}
			}
			else {
				// The context already has a window, so that window is reused and only the title
				// and visibility are applied.
				dw = ac.getDesktopWindow();
			}
			
			String title = desktopSettings.getString("title");
			if (title != null) {
				dw.setTitle(title);
			}
			// Visibility defaults to true when the setting is absent.
			dw.setVisible(desktopSettings.getBoolean("visible", true));
		}
		catch (Throwable t) {
			String msg = getErrorMsg(applicationId, t);
			ApplicationManager.log.error(msg, t);
			Desktop.getInstance().showErrorDialog(msg);
			if (dw != null) {
				removeApplication(dw);
			}
		}
		return dw;
	}

	private String getErrorMsg(String id, Throwable t)
	{
		return "Unable to start application " + id + ":" ;
	}

	/**
	 * Starts an application from a Run command. It resolves the base context, takes its license if
	 * it has a key, fills in the instance and single ids, and reuses a single-instance window when
	 * views is 1; otherwise it clones the context, reserves a unique id and builds a new window.
	 * It returns null when the context is missing, the license is refused, or the window closed
	 * itself during initUI.
	 */
	public DesktopWindow runApplication(String applicationId, String instanceId, Run.RunParam params) {

		if (params == null)
		{
			params = new Run.RunParam();
		}
		DesktopWindow dw = null;
		ApplicationContext baseContext = getApplicationContext(applicationId);
		if (baseContext == null) {
			log.error("Application does not exist: " + applicationId);
			// Only a missing "Desktop" application is reported with a plain JOptionPane; other ids
			// are only logged.
			if (applicationId.equals("Desktop")) {
				JOptionPane.showMessageDialog(null, "Application does not exist", applicationId + " error", JOptionPane.ERROR_MESSAGE);
			}
			log.error("Returning null for " + applicationId + ". No application context found");
			return null;
		}

		String licenseKey = baseContext.getLicenseKey();
		if (licenseKey != null) {
			// The license is taken for the current subject before any window is built;
			// removeApplication releases it through the window's context key.
			if (!LicenseUtil.acquireLicense(licenseKey, SubjectUtil.getSubject())) {
				String msg = "Unable to get license for " + applicationId
						+ "\nPlease close one of the other instances of " + applicationId;
				JOptionPane.showMessageDialog(null, msg, applicationId + " error", JOptionPane.ERROR_MESSAGE);
				log.error("Returning null for " + applicationId + ". No valid license found for key '" +
						licenseKey + "'");
				return null;
			}
		}

		if (instanceId == null || instanceId.length() == 0) {
			instanceId = applicationId;
		}

		// singleId defaults to the instance id and is written back into params, so initApplication
		// later tags the window with the same value.
		String singleId = params.singleId.value();
		if (singleId == null) {
			singleId = instanceId;
			params.singleId.setValue(singleId);
		}


		// views == 1 asks for a single instance: an already registered window with this singleId
		// is reused instead of a new one being created.
		if (params.views.value() == 1) {
			log.info("Starting single application '" + singleId + "'");
			dw = getSingleApplication(singleId, baseContext.getApplicationClass());
		}
		if (dw == null) {
			ApplicationContext ac = getClone(baseContext);
			String uniqueId = getFirstAvailableUniqueId(instanceId);
			log.info("Running :" + applicationId + " as '" + uniqueId + "'");
			ac.setName(uniqueId);

			ac.initialize();
			CommandManager.getInstance().add(ac);
			try {
				if (!ac.isApplicationCreated()) {
					dw = ac.instantiateApplication();
					dw.setBaseAppId(instanceId);
					
					// mode 0 means docked. Only docked windows get the Desktop as parent, and only
					// non-docked ones call initConfig below; the frame type string is the mode's
					// label.
					boolean isDocked = (params.mode.value() == 0);
					dw.setTitled(params.titled.value() == 1);
					String mode = params.mode.getLabel();
					dw.setFrameType(mode);
					dw.setId(uniqueId);
					addApplication(dw);
					if (isDocked) {
						dw.setDesktopParent(Desktop.getInstance());
					}
					dw.initUI();

					ac.setDialogParent(dw.getContentPane());

					// If initUI set off the closing of the window, startup stops here and null is
					// returned.
					if (dw.windowClosingCalled) {
						return null;
					}
					
					if (!isDocked) {
						dw.initConfig();
					}
					initApplication(dw, params);
					
				} else {
					dw = ac.getDesktopWindow();
					log.info("Application '" + applicationId + "' created. Using DW from application context (" +dw + ").");
				}
				
				dw.setVisible(true);
				
			} catch (Throwable t) {
				String msg = getErrorMsg(applicationId, t);
				ApplicationManager.log.error(msg, t);
				
				// When the Desktop itself fails to start, the stack trace is written to a file,
				// and JOptionPane is used when no Desktop instance exists yet to show the dialog.
				if ("Desktop".equals(applicationId)) {
					String fileName = dumpToFile(t);
					if (fileName != null) {
						msg += "\nCheck file " + fileName  + " for details.\n";
					}
					if (Desktop.getInstance() == null) {
						JOptionPane.showMessageDialog(null, msg, "Exeption during startup", JOptionPane.ERROR_MESSAGE);
					} else {
						Desktop.getInstance().showExceptionDialog(msg, t);
					}
					
				} else {
					// Access control failures get a short message without the stack trace; other
					// errors show the exception dialog.
					if (AccessControlException.class.isInstance(t)) {
						Desktop.getInstance().showErrorDialog("No access to do the operation. \n\r");							
					} else {
						Desktop.getInstance().showExceptionDialog(msg, t);
					}
				}
				
				if (dw != null) {
					removeApplication(dw);
				}
			}
		}
		else {
			// A reused single-instance window gets its title, parameters and close behavior
			// applied again, then is focused and shown.
			initApplication(dw, params);

			dw.requestFocus(null);
			dw.setVisible(true);
		}
		if (dw == null) {
			log.warn("Returning null for " + applicationId);
		}
		return dw;
	}

	/**
	 * Writes the stack trace to DesktopDumpAM_<current millis>.txt in the working directory and
	 * returns its absolute path, or null if the file cannot be opened.
	 */
	private String dumpToFile(Throwable t) {
		try {
			File file = new File("DesktopDumpAM_" + System.currentTimeMillis() + ".txt");
			t.printStackTrace(new PrintStream(file));
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			log.error("Failed to dump desktop error.", e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Applies the optional title, the single id (only when views is 1), the Env parameters for
	 * IEnvParam windows and the close behavior. onClose 0 disposes, 1 hides, and any other value
	 * keeps the window's current setting.
	 */
	private void initApplication(DesktopWindow dw, Run.RunParam params)
	{
		if (params != null)
		{
			String title = params.title.value();
			if (title != null) {
				dw.setTitle(title);
			}
			if (params.views.value() == 1) {
				dw.setSingleId(params.singleId.value());
			}

			if (dw instanceof IEnvParam) {
				((IEnvParam) dw).setParams(params.getEnv());
			}

			switch (params.onClose.value()) {
				case 0:
					dw.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
					break;
				case 1:
					dw.setDefaultCloseOperation(DesktopWindow.HIDE_ON_CLOSE);
					break;
				default:
			}
		}
	}

	/**
	 * Returns the first application instance with the specified singleId from the list of active applications.
	 * If no application was found with this singleId null will be returned
	 *
	 * @param singleId instance ID
	 * @return the first application with a matching singleId
	 */
	public DesktopWindow getSingleApplication(String singleId, Class desktopWindowClass) {
		// The first match is taken in HashMap iteration order, which is unspecified when several
		// windows qualify.
		if (DesktopWindow.class.isAssignableFrom(desktopWindowClass)) {
			Iterator<DesktopWindow> i = apps.values().iterator();
			while (i.hasNext()) {
				DesktopWindow dw = i.next();
				if (dw.getClass().isAssignableFrom(desktopWindowClass) && singleId.equals(dw.getSingleId())) {
					return dw;
				}
			}
		}
		else {
			log.error("Parameter class is not a subclass of DesktopWindow!");
		}
		return null;
	}

	/**
	 * Null before create and after cleanUp.
	 */
	public static ApplicationManager getInstance() {
		return instance;
	}

	/**
	 * Only drops the singleton reference; registered windows, cached contexts and licenses are
	 * left as they are.
	 */
	public void cleanUp() {
		instance = null;
	}

	/**
	 * First looks in active applications for an application with id applicationId, then in loaded ApplicationContexts.
	 * Finally tries to load a new ApplicationContext for applicationId.
	 *
	 * @param applicationId application id
	 * @return the application context, or null if none was found
	 */
	public ApplicationContext getApplicationContext(String applicationId)
	{

		ApplicationContext ac = null;
		// A running window with this id takes precedence, so a unique id such as "Editor1"
		// resolves to that window's own context.
		DesktopWindow dw = apps.get(applicationId);
		if (dw != null)
		{
			return dw.getApplicationContext();
		}

		Object cached = appContexts.get(applicationId);
		if (cached == null)
		{
			// On a cache miss the plugin is loaded and initialized once; an initialization
			// exception is logged, but the context is still cached and returned.
			cached = contextContainer.getPlugin(applicationId);
			if (cached != null)
			{
				ac = (ApplicationContext) cached;
				try
				{
					ac.initialize();
				}
				catch (Exception e)
				{
					log.error("ApplicationContext initialization failed!", e);
				}
				appContexts.put(ac.getName(), ac);
			}
			else
			{
				log.warn("get app from contextContainer failed: " + applicationId);

			}
		}
		else
		{
			ac = (ApplicationContext) cached;
		}

		if (ac == null)
		{
			log.warn("app context of " + applicationId + " is NULL!!!, o==" + cached);
		}

		return ac;
	}

	public Map<String, DesktopWindow> getApplications() {
		return apps;
	}

	public DesktopWindow getApplication(String id) {
        DesktopWindow dw = null;
        dw = apps.get(id);
		return dw;
	}

    /**
     * Returns the first class-compatible registered window in unspecified HashMap order, or null
     * if there is none or the class is not a DesktopWindow type.
     */
    public DesktopWindow getApplication(Class desktopWindowClass) {
        if (DesktopWindow.class.isAssignableFrom(desktopWindowClass)) {
            Iterator<DesktopWindow> i = apps.values().iterator();
            while (i.hasNext()) {
                DesktopWindow dw = i.next();
                if (dw.getClass().isAssignableFrom(desktopWindowClass)) {
                    return dw;
                }
            }
        }
        else {
            log.error("Parameter class is not a subclass of DesktopWindow!");
        }
        return null;
    }
	/**
	 * The window's id must already be set, since it is the key in both apps and the context store.
	 */
	public void addApplication(DesktopWindow dw) {
		apps.put(dw.getId(), dw);
		context.addContext(dw.getId(), dw);
	}

	/**
	 * Reverses addApplication and the setup done by the run methods. It frees the license, drops
	 * the context from the cache and from CommandManager, and returns the unique id to its base
	 * id's list so getFirstAvailableUniqueId can hand it out again.
	 */
	public void removeApplication(DesktopWindow dw) {
		apps.remove(dw.getId());
		context.removeContext(dw.getId());

		ApplicationContext ac = dw.getApplicationContext();
		if (ac != null) {
			String licenseKey = ac.getLicenseKey();
			if (licenseKey != null)
			{
				LicenseUtil.releaseLicense(licenseKey, SubjectUtil.getSubject());
			}
		}

		if (ac != null) {
			appContexts.remove(ac.getName());
			CommandManager.getInstance().remove(ac);
		}

		String baseId = dw.getBaseAppId();
		List<String> baseIds = appIds.get(baseId);
		if (baseIds != null) {
			List<String> uniqueIds = baseIds;
			uniqueIds.remove(dw.getId());
		}
	}
	
	public ContextStore getContext() {
		return context;
	}
	public void addContext(String id, IContextProvider provider) {
		context.addContext(id, provider);
	}
	public String getContext(String id) {
		return context.getContext(id);
	}

	/**
	 * Iterates over a copy of the registered windows, so entries removed from apps while disposing
	 * do not disturb the loop. Each window is forced to dispose-on-close first, and a failure on
	 * one window is logged without stopping the rest.
	 */
	public void disposeAll() {
		List<DesktopWindow> appList = new ArrayList<DesktopWindow>(apps.values());
		Iterator<DesktopWindow> i = appList.iterator();
		while (i.hasNext()) {
			DesktopWindow dw = i.next();
			String id = dw.getId();
			dw.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
			try {
				dw.dispose();
			} catch (Throwable ex) {
				log.error("Disposing failed for application: " + id, ex);
			}
		}
	}
	/**
	 * windowClosingCalled is set before windowClosing is called, so each window receives it at
	 * most once, even if this runs again or closing throws.
	 */
	public void windowClosingOnAll() {
		List<DesktopWindow> appList = new ArrayList<DesktopWindow>(apps.values());
		Iterator<DesktopWindow> i = appList.iterator();
		while (i.hasNext()) {
			DesktopWindow dw = i.next();
			String id = dw.getId();
			try {
				if (!dw.windowClosingCalled) {
					dw.windowClosingCalled = true;
					dw.windowClosing();
				}
			} catch (Throwable ex) {
				log.error("Window closing failed for application: " + id, ex);
			}
		}
	}
}
