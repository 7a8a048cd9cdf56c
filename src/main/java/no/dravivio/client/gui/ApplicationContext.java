package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.action.Run;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * The controller of one application: its name, its window class, its actions, the objects it
 * keeps (active objects, keyed by class or name) with change listeners, its worker thread and its
 * message dialogs. Applications are found by id in the plugin container "applications"; every
 * context has the action "Run" that opens its window.
 */
public class ApplicationContext {

	/** Logger of the contexts. */
	protected static Logger log = Logger.getLogger(ApplicationContext.class);

	private static final String APP_THREAD = "AC-AppThread";
	private static final String HELP = "AC-ContextSensitiveHelp";

	private String name;
	private String baseContextId;
	private Class windowClass;
	private DesktopWindow desktopWindow;
	private Container dialogParent;
	private String licenseKey;
	private int maximumOperations = 0;
	private List<ICleanUp> pendingCleanUps = new ArrayList<ICleanUp>();
	private Map<String, AxxAction> actions = new LinkedHashMap<String, AxxAction>();
	private Map<Object, Object> objects = new HashMap<Object, Object>();
	private Map<Object, List<IContextChangeListener>> listeners = new HashMap<Object, List<IContextChangeListener>>();

	/**
	 * Creates a context with its name (also its id in command strings) and window class (a
	 * DesktopWindow, or null for a context that only holds actions).
	 */
	public ApplicationContext(String name, Class windowClass) {
		this.name = name;
		this.baseContextId = name;
		this.windowClass = windowClass;
		add(new Run());
	}

	/**
	 * Registers the actions; called once per instance before use. Subclasses add theirs here.
	 */
	public void initialize() {
	}

	/** The name (unique among open applications: "Id", "Id1", ...). */
	public String getName() {
		return name;
	}

	/** Sets the unique name. */
	public void setName(String name) {
		this.name = name;
	}

	/** The application id the context was made for. */
	public String getBaseContextId() {
		return baseContextId;
	}

	/** The window class. */
	public Class getApplicationClass() {
		return windowClass;
	}

	/** The licence key the application needs, or null. */
	public String getLicenseKey() {
		return licenseKey;
	}

	/** True once the window exists. */
	public boolean isApplicationCreated() {
		return desktopWindow != null;
	}

	/**
	 * Creates the window of the window class and binds it to this context.
	 */
	public DesktopWindow instantiateApplication() throws Exception {
		if (windowClass == null) {
			throw new IllegalStateException("Application " + name + " has no window");
		}
		DesktopWindow dw = (DesktopWindow) windowClass.newInstance();
		setDesktopWindow(dw);
		return dw;
	}

	/** The window, or null. */
	public DesktopWindow getDesktopWindow() {
		return desktopWindow;
	}

	/** Binds a window to this context. */
	public void setDesktopWindow(DesktopWindow dw) {
		this.desktopWindow = dw;
		if (dw != null) {
			dw.setApplicationContext(this);
			for (int i = 0; i < pendingCleanUps.size(); i++) {
				dw.addCleanUp(pendingCleanUps.get(i));
			}
			pendingCleanUps.clear();
		}
	}

	/** Sets the parent of the context's dialogs. */
	public void setDialogParent(Container parent) {
		this.dialogParent = parent;
	}

	/** The parent of the context's dialogs. */
	public Component getDialogParent() {
		if (dialogParent != null) {
			return dialogParent;
		}
		return desktopWindow != null ? desktopWindow.getUI() : null;
	}

	// ------------------------------------------------------------------ actions

	/**
	 * Adds an action; it becomes reachable by its id.
	 */
	public void add(AxxAction action) {
		if (action == null) {
			return;
		}
		action.setApplicationContext(this);
		actions.put(action.getId(), action);
	}

	/**
	 * Adds the common actions of the given names ("Close", "Save", ...), each of the class
	 * no.dravivio.client.gui.template.cmd.&lt;Name&gt;Action.
	 */
	public void addActions(String[] names) {
		for (int i = 0; i < names.length; i++) {
			String cls = "no.dravivio.client.gui.template.cmd." + names[i] + "Action";
			try {
				add((AxxAction) Class.forName(cls).newInstance());
			} catch (Exception e) {
				log.error("Unknown action " + names[i] + " in " + name, e);
			}
		}
	}

	/** The action with an id, or null. */
	public AxxAction getAction(String id) {
		return actions.get(id);
	}

	/** The first action of a class (or subclass), or null. */
	public AxxAction getAction(Class actionClass) {
		Iterator<AxxAction> i = actions.values().iterator();
		while (i.hasNext()) {
			AxxAction a = i.next();
			if (actionClass.isInstance(a)) {
				return a;
			}
		}
		return null;
	}

	/** Enables or disables the action with an id. */
	public void setActionEnabled(String id, boolean enabled) {
		AxxAction a = getAction(id);
		if (a != null) {
			a.setEnabled(enabled);
		}
	}

	/** Enables or disables the actions of a class. */
	public void setActionEnabled(Class actionClass, boolean enabled) {
		Iterator<AxxAction> i = actions.values().iterator();
		while (i.hasNext()) {
			AxxAction a = i.next();
			if (actionClass.isInstance(a)) {
				a.setEnabled(enabled);
			}
		}
	}

	/** Enables or disables the actions of some classes. */
	public void setActionEnabled(Class[] actionClasses, boolean enabled) {
		for (int i = 0; i < actionClasses.length; i++) {
			setActionEnabled(actionClasses[i], enabled);
		}
	}

	/**
	 * Runs the action named by the id with the given parameters.
	 */
	public AxxResult execute(CommandID id, Map<String, String> params) {
		AxxAction a = getAction(id.toString());
		if (a == null) {
			return AxxResult.error("Unknown command " + name + "." + id);
		}
		if (!a.isEnabled()) {
			return AxxResult.error("Command " + name + "." + id + " is disabled");
		}
		AxxParam p = CommandManager.createParam(a, params);
		return a.execute(p);
	}

	// ------------------------------------------------------------------ objects

	/** Stores an object under a key. */
	public void add(Object key, Object value) {
		objects.put(key, value);
	}

	/** The object under a key, or null. */
	public Object get(Object key) {
		return objects.get(key);
	}

	/**
	 * Stores the active object of a key and tells the listeners of that key.
	 */
	public void setActive(Object key, Object value) {
		Object old = objects.put(key, value);
		fire(key, old, value);
	}

	/**
	 * Tells the listeners of a key that its object changed.
	 */
	public void fireObjectUpdated(Object key) {
		Object v = objects.get(key);
		fire(key, v, v);
	}

	private void fire(Object key, Object old, Object value) {
		List<IContextChangeListener> l = listeners.get(key);
		if (l == null) {
			return;
		}
		ContextChangeEvent e = new ContextChangeEvent(this, key, old, value);
		Iterator<IContextChangeListener> i = new ArrayList<IContextChangeListener>(l).iterator();
		while (i.hasNext()) {
			i.next().contextChanged(e);
		}
	}

	/**
	 * Adds a listener for changes of the objects under the given keys.
	 */
	public void addContextChangeListener(IContextChangeListener listener, Object[] keys) {
		for (int i = 0; i < keys.length; i++) {
			List<IContextChangeListener> l = listeners.get(keys[i]);
			if (l == null) {
				l = new ArrayList<IContextChangeListener>();
				listeners.put(keys[i], l);
			}
			l.add(listener);
		}
	}

	/**
	 * Removes a listener from the given keys.
	 */
	public void removeContextChangeListener(IContextChangeListener listener, Object[] keys) {
		for (int i = 0; i < keys.length; i++) {
			List<IContextChangeListener> l = listeners.get(keys[i]);
			if (l != null) {
				l.remove(listener);
			}
		}
	}

	/** The help reference of the current view, or null. */
	public String getContextSensitiveHelp() {
		return (String) get(HELP);
	}

	/** Sets the help reference of the current view. */
	public void setContextSensitiveHelp(String help) {
		setActive(HELP, help);
	}

	/**
	 * Sets the help reference of a shown page (its "help" property) and returns it.
	 */
	public String setContextSensitiveHelp(Address address, String help, MOID moid, String baseContextId) {
		setContextSensitiveHelp(help);
		return help;
	}

	// ------------------------------------------------------------------ operations

	/** Sets how many operations may run at once on the worker thread, which runs them one at a time. */
	public void setMaximumOperations(int max) {
		this.maximumOperations = max;
	}

	/**
	 * The worker thread, made and started on first use and cleaned up with the window.
	 */
	public AppThread getAppThread() {
		AppThread t = (AppThread) get(APP_THREAD);
		if (t == null) {
			t = new AppThread(getName(), maximumOperations, this);
			t.start();
			add(APP_THREAD, t);
			if (getDesktopWindow() != null) {
				getDesktopWindow().addCleanUp(t);
			} else {
				pendingCleanUps.add(t);
			}
		}
		return t;
	}

	/** Queues an operation on the worker thread. */
	public void addOp(AppOperation op) {
		op.setApplicationContext(this);
		getAppThread().addOp(op);
	}

	/**
	 * Registers something to clean up with the window (at once if it exists, else when it is
	 * bound).
	 */
	public void addCleanUp(ICleanUp c) {
		if (desktopWindow != null) {
			desktopWindow.addCleanUp(c);
		} else {
			pendingCleanUps.add(c);
		}
	}

	// ------------------------------------------------------------------ status and dialogs

	/** Shows a status text ("$" keys are translated) in the window. */
	public void setStatusText(String text) {
		if (desktopWindow != null) {
			desktopWindow.setStatusText(text);
		}
	}

	/** Shows a status text; the level (0 info, 1 warning, 2 ready) is not shown apart. */
	public void setStatusText(String text, int level) {
		setStatusText(text);
	}

	/** Shows a progress (0-100, -2 busy) in the window. */
	public void setStatusProgress(int progress) {
		if (desktopWindow != null) {
			desktopWindow.setStatusProgress(progress);
		}
	}

	/** Shows an error message. */
	public void showErrorDialog(String msg) {
		showErrorDialog("Error", msg);
	}

	/** Shows an error message with a title. */
	public void showErrorDialog(final String title, final String msg) {
		show(msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/** Shows an information message with a title. */
	public void showMessageDialog(String title, String msg) {
		show(msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Shows an information message. */
	public void showMessageDialog(String msg) {
		show(msg, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/** Shows an error message with the exception text. */
	public void showExceptionDialog(String msg, Throwable t) {
		log.error(msg, t);
		String text = (msg != null ? msg + "\n" : "") + (t != null ? String.valueOf(t.getMessage() != null ? t.getMessage() : t) : "");
		show(text, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows a warning with OK/Cancel (or the given JOptionPane option type; -1 = OK only) and
	 * returns the JOptionPane answer.
	 */
	public int showWarningDialog(String msg, int optionType) {
		return showWarningDialog(msg, "Warning", optionType);
	}

	/**
	 * Shows a warning with a title; see {@link #showWarningDialog(String, int)}.
	 */
	public int showWarningDialog(final String msg, final String title, final int optionType) {
		final int[] answer = new int[] { JOptionPane.CLOSED_OPTION };
		Runnable r = new Runnable() {
			public void run() {
				if (optionType < 0) {
					JOptionPane.showMessageDialog(getDialogParent(), msg, title, JOptionPane.WARNING_MESSAGE);
					answer[0] = JOptionPane.OK_OPTION;
				} else {
					answer[0] = JOptionPane.showConfirmDialog(getDialogParent(), msg, title, optionType,
						JOptionPane.WARNING_MESSAGE);
				}
			}
		};
		runOnEdt(r);
		return answer[0];
	}

	private void show(final String msg, final String title, final int type) {
		runOnEdt(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(getDialogParent(), msg, title, type);
			}
		});
	}

	/**
	 * Runs r on the event dispatch thread and waits for it (directly when already there); a
	 * failure is logged.
	 */
	public static void runOnEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				log.error("Dialog failed", e);
			}
		}
	}

	// ------------------------------------------------------------------ logging

	/** Logs an error. */
	public void error(Object msg) {
		if (msg instanceof Throwable) {
			log.error(((Throwable) msg).getMessage(), (Throwable) msg);
		} else {
			log.error(name + ": " + msg);
		}
	}

	/** Logs an error with its exception. */
	public void error(String msg, Throwable t) {
		log.error(name + ": " + msg, t);
	}

	/** Logs a warning. */
	public void warn(String msg) {
		log.warn(name + ": " + msg);
	}

	/** Logs a debug message. */
	public void debug(String msg) {
		log.debug(name + ": " + msg);
	}

	public String toString() {
		return name;
	}
}
