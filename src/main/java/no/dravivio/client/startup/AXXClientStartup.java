/*
 * Runs the client's startup as a JAAS CallbackHandler. It turns login callbacks into Swing input
 * components, shows them in a logon dialog and blocks until the user acts, then builds the
 * management desktop once login has succeeded. handle() collects the components in a map keyed by
 * prompt. The first round creates TMLogonDialog on the Swing event thread, and later rounds
 * reinitialise it; the ilogonCallback hook then copies the user's entries back into the callbacks
 * through CallbackComponent. logonDialog is shared by handle, failure handling, runDesktop and
 * cleanUp, and status switches from system output to the dialog once the dialog exists.
 */
package no.dravivio.client.startup;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.FilteredAutoComboBox;
import no.dravivio.client.gui.ILogonCallback;
import no.dravivio.client.gui.IStatus;
import no.dravivio.client.gui.InfoDialog;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.client.gui.bookmark.BookmarkManager;
import no.dravivio.client.gui.help.HelpManager;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.util.SystemUtils;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.security.AxxLoginMismatchException;
import no.dravivio.mgt.security.DialogTextOutputCallback;
import no.dravivio.mgt.security.LogonModeCallback;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.NeFormatCallback;
import no.dravivio.mgt.security.ObjectCallback;
import no.dravivio.mgt.security.RequiredNameCallback;
import no.dravivio.mgt.security.RequiredPasswordCallback;
import no.dravivio.mgt.security.ServerInstanceCallback;

public class AXXClientStartup implements CallbackHandler, ICleanUp
{
	private static Logger log = Logger.getLogger("client.startup.AXXClientStartup");
	/**
	 * Desktop id and system root class name from the startup properties; runDesktop prefixes
	 * rootClass with "no.dravivio.im." to form the class it queries.
	 */
	private String desktopId;
	private String rootClass;
	/**
	 * Null until handle first has components or warnings to show; later rounds reuse it through
	 * reinit while it is not disposed.
	 */
	private TMLogonDialog logonDialog;
	/**
	 * Last value returned by the dialog's waitOnAction; the value 2 makes handle abort with "Login
	 * canceled".
	 */
	private int logonAction;
	/**
	 * Starts as a system-output reporter and is replaced by the logon dialog once created, so
	 * later status texts appear in the dialog.
	 */
	private IStatus status = IStatus.systemOutStatus;

	/**
	 * Create startup class.
	 * @param props startup properties
	 */
	public AXXClientStartup(ServiceProperties props)
	{
		// Both default to "AXXTMN" when the property is absent, e.g. with no
		// "systemroot.classname" the queried root class is no.dravivio.im.AXXTMN.
		desktopId = props.getProperty("desktop", "AXXTMN");
		rootClass = props.getProperty("systemroot.classname", "AXXTMN");
		// desktopId must already be assigned here because initSystemName builds its Env keys from
		// the field.
		initSystemName(desktopId, "1.2");
	}

	/**
	 * @return Status
	 */
	public IStatus getStatus()
	{
		return status;
	}

	/**
	 * @return Login dialog
	 */
	public TMLogonDialog getLogonDialog()
	{
		return logonDialog;
	}

	/**
	 * Handle login callbacks.
	 * @param callbacks Callbacks
	 * @throws IOException on I/O error
	 * @throws UnsupportedCallbackException on unhandled callback
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		// Components keyed by callback prompt; two callbacks with the same prompt leave only the
		// later component in the map.
		final OrderedMap comps = new OrderedMap();
		// Set by a LogonModeCallback's quiet mode, so it only affects name and password callbacks
		// that come after it in the array.
		boolean onlyOutput = false;
		boolean needInput = false;
		// Warnings keyed by name, so a repeated name keeps its last message; they are shown only
		// after the dialog is ready.
		Map warnings = new HashMap();

		// Loop through all callbacks
		for (int i = 0; i < callbacks.length; i++) {
			// Setting masklogon mode
			if (callbacks[i] instanceof LogonModeCallback)
			{
				LogonModeCallback lmc = (LogonModeCallback)callbacks[i];
				onlyOutput = lmc.getQuietMode();
			}
			// Text output callback
			else if (callbacks[i] instanceof DialogTextOutputCallback)
			{
				DialogTextOutputCallback dtoc = (DialogTextOutputCallback)callbacks[i];
				String name = dtoc.getName();
				String msg = dtoc.getMessage();
				warnings.put(name, msg);
			}
			else if (callbacks[i] instanceof TextOutputCallback)
			{
				TextOutputCallback toc = (TextOutputCallback)callbacks[i];
				// Information text passes unchanged, warnings and errors get a prefix (ERROR text
				// "bad" becomes "ERROR: bad"), and any other type aborts the whole call.
				switch (toc.getMessageType())
				{
					case TextOutputCallback.INFORMATION:
						status.setStatusText(toc.getMessage());
						break;
					case TextOutputCallback.WARNING:
						status.setStatusText("WARNING: " + toc.getMessage());
						break;
					case TextOutputCallback.ERROR:
						status.setStatusText("ERROR: " + toc.getMessage());
						break;
					default:
						throw new IOException("Unsupported message type: " + toc.getMessageType());
				}
			}
			// Server instance callback
			else if (callbacks[i] instanceof ServerInstanceCallback)
			{
				// Tested before the generic NameCallback branch because it is handled as a
				// NameCallback; the field is always required and shows "localhost" when the
				// callback has no default.
				NameCallback nc = (NameCallback)callbacks[i];
				JTextField comp = new JTextFieldCallback(nc, true);
				String host = nc.getDefaultName();
				if (host == null)
					host = "localhost";
				comp.setText(host);
				comps.put(nc.getPrompt(), comp);
			}
			// Name choice callback
			else if (callbacks[i] instanceof NameChoiceCallback)
			{
				NameChoiceCallback nc = (NameChoiceCallback)callbacks[i];
				// The choice box is never required. Its listener reads stored login preferences to
				// fill the IP field when an entry is picked.
				JComboBox comp = new JComboBoxCallback(nc, false);
				//add combo box listener
				comp.addItemListener(new ItemListener(){
					public void itemStateChanged(ItemEvent e)
					{
						if(e.getStateChange() == ItemEvent.SELECTED)
						{
							String selected = e.getItem().toString();
							Preferences userRoot = Preferences.userRoot();
							Preferences loginNode = userRoot.node("Login");
							// Scans keys CRAFT.NESECTION.0, .1, ... in the user's "Login"
							// preferences node; on a match the CRAFT.IPSECTION value at the same
							// index goes into the field whose prompt is the translated IP label.
							// Picking the entry stored at index 1, for example, sets the IP field
							// to CRAFT.IPSECTION.1.
							int idx = 0;
							while(idx >= 0)
							{
								String val= "";
								val = loginNode.get("CRAFT.NESECTION."+idx, null);
								if(selected.equals(val)){
									String ip = loginNode.get("CRAFT.IPSECTION."+idx, null);
									JTextFieldCallback ipTextFild = (JTextFieldCallback)comps.get(TranslationManager.getInstance().getString("$LogonDialog.IP_VAL"));
									ipTextFild.setText(ip);
									return;
								}
								
								// A missing key ends the scan, so stored entries must be numbered
								// contiguously from 0.
								if(val == null){
									return;
								}
								
								idx++;
							}
							
						}
					}
				});
				comps.put(nc.getPrompt(), comp);
			}
			// Name callback
			else if (callbacks[i] instanceof NameCallback)
			{
				NameCallback nc = (NameCallback)callbacks[i];
				// Only the RequiredNameCallback subtype makes the field mandatory for canLogon.
				boolean required = nc instanceof RequiredNameCallback;
				JTextField comp = new JTextFieldCallback(nc, required);
				if (onlyOutput) {
					comp.setText(nc.getDefaultName());
				}
				comps.put(nc.getPrompt(), comp);
			}
			// Password callback
			else if (callbacks[i] instanceof PasswordCallback)
			{
				PasswordCallback pc = (PasswordCallback)callbacks[i];
				boolean required = pc instanceof RequiredPasswordCallback;
				JPasswordField comp = new JPasswordFieldCallback(pc, required);
				char password[] = pc.getPassword();
				// The password is prefilled only in quiet mode and only when the callback already
				// holds one.
				if ((onlyOutput) && (password != null)) {
					comp.setText(new String(password));
				}
				comps.put(pc.getPrompt(), comp);
			}
			// Object callback
			else if (callbacks[i] instanceof ObjectCallback)
			{
				ObjectCallback oc = (ObjectCallback)callbacks[i];
				Class clazz = oc.getWantedClass();
				// Callback object
				if (clazz.equals(CallbackObject.class)) {
					oc.setObject(MessageService.getInstance());
				}
				// Focus sender
				else if (clazz.equals(Focus.class)) {
					oc.setObject(new FocusImpl());
				}
				// Unknown object type - ERROR!
				else {
					throw new UnsupportedCallbackException(callbacks[i], "Unrecognized ObjectCallback");
				}
			}
			// Unknown type - ERROR!
			else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}

		// Nothing to show, e.g. an array with only object and text output callbacks, leaves the
		// dialog untouched and does not wait.
		if (comps.isEmpty() && warnings.isEmpty()) return;

		// An open dialog only swaps in the new components. A dialog that exists but is disposed is
		// neither reinitialised nor recreated.
		if (logonDialog != null && !logonDialog.isDisposed()) {
			logonDialog.reinit(comps);
		}
		else {
			// Final copy so the anonymous Runnable can read the quiet-mode flag.
			final boolean f_onlyOutput = onlyOutput;
			if (logonDialog == null) {
				try {
					// invokeAndWait builds the dialog on the event thread and blocks here until it
					// is shown, so the warnings and waitOnAction below find it; creation errors
					// are only logged.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							logonDialog = new TMLogonDialog(comps, ilogonCallback, f_onlyOutput);
							logonDialog.setFrameType("frame");
							logonDialog.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
							logonDialog.initUI();
							try {
								// A configuration failure is logged and the dialog is still shown.
								logonDialog.initConfig();
							}
							catch (Exception e) {
								log.error("failed initConfig on logon", e);
							}
							status = logonDialog;
							logonDialog.setVisible(true);
							SplashScreen.setComponent(logonDialog);
						}
					});
				}
				catch (Exception e) {
					log.error("Logon dialog creation failed!", e);
				}
			}
		}

		Iterator iter = warnings.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			displayWarning(entry.getKey().toString(), entry.getValue().toString());
		}

		// Wait for user action
		Iterator i = comps.keySet().iterator();
		while (i.hasNext()) {
			String id = (String)i.next();
			Object comp = comps.get(id);
			if (comp instanceof JComboBoxCallback) {
				NameChoiceCallback ncc = ((JComboBoxCallback)comp).getDufaultCallback();
				if (ncc.getDefaultName() == null)
					needInput = true;
			}
			else if (comp instanceof JTextFieldCallback) {
				NameCallback nc = ((JTextFieldCallback)comp).getDefaultCallback();
				if (nc.getDefaultName() == null)
					needInput = true;
			}
			else if (comp instanceof JPasswordFieldCallback) {
				PasswordCallback jpc =  ((JPasswordFieldCallback)comp).getDefaultCallback();
				if (jpc.getPassword() == null)
					needInput = true;
			}
		}

		if (needInput) {
			// Blocks until the user acts; 2 raises IOException to the login caller, and any other
			// value is kept for getLogonAction.
			logonAction = logonDialog.waitOnAction();
			if (logonAction == 2) {
				throw new IOException("Login canceled");
			}
		}
	}

	/**
	 * Get login action
	 * @return Login action
	 */
	public int getLogonAction()
	{
		return this.logonAction;
	}

	/**
	 * Set logon action
	 * @param logonActionValue Logon action
	 */
	public void setLogonAction(int logonActionValue)
	{
		logonAction = logonActionValue;
	}

	/**
	 * Handle logon failed.
	 * @param error Error message
	 * @param ex Exception from logon
	 * @return True to continue, false if not
	 */
	public boolean logonFailed(String error, Exception ex)
	{
		if (logonDialog != null) {
			// Once a dialog exists it alone decides whether to retry.
			return logonDialog.logonFailed(error, ex);
		}
		// Ask the user whether to continue on a login mismatch
		else if(ex instanceof AxxLoginMismatchException)
		{
			int result = showConfirmMessageWithAlwaysOnTop(error, "Logon Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// JOptionPane gives OK_OPTION and YES_OPTION the same value, so answering Yes
			// continues the login.
			return (result == JOptionPane.OK_OPTION);
		} else {
			// Only error dialog for login failure when log on from command        	  
			// line attributes "loginfeedback" is in effect.
			String loginfeedback = (String) ApplicationRunner.getCommandLineProperties().get("loginfeedback");
			// Compared after lower-casing, so "YES" or "Yes" also enables the error dialog; the
			// method returns false either way.
			if (loginfeedback != null && loginfeedback.toLowerCase().equals("yes")){
				showConfirmMessageWithAlwaysOnTop(error, "Logon error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}

		}
		return false;
	}

	/**
	 * Display warning dialog
	 * @param header   Header key
	 * @param msg      Message key
	 */
	public void displayWarning(String header, String msg)
	{
		// Requires logonDialog to be non-null; handle calls it only after creating or
		// reinitialising the dialog.
		logonDialog.displayWarning(header, msg);
	}

	/**
	 * Run desktop.
	 * @param sub Subject from login
	 */
	public void runDesktop(Subject sub)
	{
		// Goes to the logon dialog when one exists, otherwise to system output.
		status.setStatusText("$LogonDialog.STARTING_DESKTOP");

		// MgtUtil must be created before initSystemRoot, which reads its management service.
		MgtUtil.create();
		//init help manager
		HelpManager.create();

		// Create activeuser
		ActiveUser activeUser = new ActiveUser();
		// The user context is registered even when the subject has no UserPrincipal; only then are
		// the subject and environment skipped.
		ApplicationManager.getInstance().addContext("user", activeUser);

		// Set subject and init environment
		if (SubjectUtil.getPrincipal(sub, UserPrincipal.class) != null) {
			activeUser.setSubject(sub);
			UserMgtUtil.getInstance().setActiveUser(activeUser);
			activeUser.initEnvironment();
		}

		// Initialize system root
		try {
			// A missing root is only logged, so the desktop still starts without TREE.ROOT set.
			initSystemRoot("no.dravivio.im." + rootClass);
		}
		catch (Exception e) {
			log.error("Failed init system root", e);
		}

		// Create bookmark manager
		BookmarkManager.create();

		// Show desktop
		startDesktop(desktopId);

		// The dialog is disposed only after startDesktop has returned from the event thread.
		if (logonDialog != null) {
			logonDialog.dispose();
		}
	}
	
	/**
	 * This method is hack to show the last confirm dialog on top. 
	 * @param message Message to show
	 * @param title Dialog title
	 * @param optionType Option type
	 * @param messageType Message type
	 * @return Selected option, or -1 if none
	 */
	private int showConfirmMessageWithAlwaysOnTop(Object message, String title, int optionType, int messageType)
	{ 
		//A dummy frame is created to ensure the JDialog is on top of the screen
		JFrame dummyFrame = new JFrame();
		//Creating an icon for the dummy frame to avoid the 
		//default Coffee Cup icon to show up in the task bar.
		Image icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
		// A blank 1x1 image replaces the frame's default task bar icon.
		dummyFrame.setIconImage(icon);
		
		JOptionPane optionPane = new JOptionPane(message, messageType, optionType);
		// createDialog returns a modal dialog, so setVisible blocks until the user answers;
		// getValue is read after both windows are disposed.
		JDialog dialog = optionPane.createDialog(dummyFrame, title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
		dummyFrame.dispose();
		
		
		Object selectedValue = optionPane.getValue();
		
		//If user closed the dialog, return -1
		if(selectedValue == null)
			return -1;
		
		//If the dialog couldn't find a matching index, it'll return a String object
		if(selectedValue instanceof Integer)
			return (Integer)selectedValue;
		
		//If none of the valid options was selected.
		return -1;
	}

	/**
	 * Start Desktop
	 * @param desktopId Desktop id
	 */
	private void startDesktop(String desktopId)
	{
		// Table configuration is read on the calling thread before the desktop is built on the
		// event thread.
		TableManager.getInstance().readConfig();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The desktop becomes the splash component and the dialog parent for the
					// "System" and "Mgt" contexts.
					Desktop desktop = (Desktop)ApplicationManager.getInstance().runApplication("Desktop", "Desktop", null);
					desktop.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
					SplashScreen.setComponent(desktop);
					ApplicationContext sysAC = ApplicationManager.getInstance().getApplicationContext("System");
					sysAC.setDialogParent(desktop.getContentPane());
					ApplicationContext mgtAC = ApplicationManager.getInstance().getApplicationContext("Mgt");
					mgtAC.setDialogParent(desktop.getContentPane());
					try {
						// When the command line carries a PID, that process is ended: on Solaris
						// or Linux, PID 1234 runs "kill -9 1234", elsewhere taskkill; failure is
						// only logged.
						String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");
						if(pid != null){
							String killCmd = OSUtil.isSolaris() || OSUtil.isLinux() ? PROCESS_KILL_CMD_2 : PROCESS_KILL_CMD_1;
							log.debug("The desktop will kill the process with id " + pid);
							String result = SystemUtils.exec(killCmd + pid);
							log.debug("The process killed result is:" + result);
						}
					} catch (IOException e) {
						log.error("The desktop killing launcher's process failed.", e);
					}

					if (logonDialog != null) {
						// From here on, closing the logon dialog disposes it instead of exiting
						// the application.
						logonDialog.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
					}

					// The readme file name is the startup id followed by "_README.TXT".
					InfoDialog.show("Readme", Client.startupId + "_README.TXT", true, desktop);
				}
			});
		}
		catch (Exception e) {
			log.error("Unable to start desktop!", e);
		}
	}

	/**
	 * Init system name
	 * @param name Name
	 * @param version Version
	 */
	private void initSystemName(String name, String version)
	{
		Env.getInstance().set("SYSTEM.NAME", name);
		Env.getInstance().set(desktopId + ".NAME", name);
		Env.getInstance().set(desktopId + ".VERSION", version);
	}

	/**
	 * @param rootClass String
	 * @throws Exception on system root error
	 */
	private void initSystemRoot(String rootClass) throws Exception
	{
		// Queries with the class name and two nulls and takes the first returned MOID; a null or
		// empty result throws AxxException, which runDesktop logs.
		MOID rootMoid = new MOID(rootClass, null, null);
		MOIDList list = MgtUtil.getInstance().getMgtService().queryMBeans(rootMoid);
		if (list != null && list.size() > 0) {
			rootMoid = list.getMOID(0);
			if (log.isDebugEnabled())
				log.debug("Using root object: " + rootMoid);
		}
		else {
			rootMoid = null;
			throw new AxxException("Unable to find system root: " + rootClass);
		}

		Env.getInstance().set("TREE.ROOT", rootMoid);
		if (log.isDebugEnabled())
			log.debug(desktopId + " will use root: " + rootMoid);
		// The root is also stored under its simple class name, e.g. "a.b.AXXTMN" gives
		// TREE.AXXTMN; with no dot, lastIndexOf returns -1 and the whole name is kept.
		String cName = rootMoid.getClassname();
		int p = cName.lastIndexOf('.');
		cName = cName.substring(p + 1);
		Env.getInstance().set("TREE." + cName, rootMoid);
		String systemName = Env.getInstance().getString("SYSTEM.NAME");
		// With the default names SYSTEM.NAME equals the simple class name, so this writes the same
		// key again.
		Env.getInstance().set("TREE." + systemName, rootMoid);
	}

	/**
	 * Text field bound to a NameCallback; its component name comes from the prompt.
	 */
	public static class JTextFieldCallback extends JTextField implements CallbackComponent
	{
		private NameCallback callback;
		private boolean required;

		public JTextFieldCallback(NameCallback callback, boolean required)
		{
			this.callback = callback;
			this.required = required;
			MgtUtil.setName(this, callback.getPrompt());
			setCallback(callback);
		}

		public NameCallback getDefaultCallback() {
			return this.callback;
		}

		public void setCallback(NameCallback callback)
		{
			// A null default is shown as an empty field.
			String defaultName = callback.getDefaultName();
			if (defaultName == null) {
				defaultName = "";
			}
			setText(defaultName);
			this.callback = callback;
		}

		/**
		 * Update callback with text field
		 */
		public void updateCallback()
		{
			String text = getText();
			// Empty text skips setName, so the callback keeps whatever name it already had.
			if (!"".equals(text))
				callback.setName(text);
		}

		public boolean isRequired()
		{
			return this.required;
		}

		public boolean hasData()
		{
			// Any non-empty text counts, including spaces.
			return !"".equals(getText());
		}
	}

	/**
	 * Password field bound to a PasswordCallback; unlike the text field, the constructor sets no
	 * text, and handle prefills it only in quiet mode.
	 */
	public static class JPasswordFieldCallback
			extends JPasswordField
			implements CallbackComponent
	{
		private PasswordCallback callback;
		private boolean required;

		public JPasswordFieldCallback(PasswordCallback callback, boolean required)
		{
			this.callback = callback;
			this.required = required;
			MgtUtil.setName(this, callback.getPrompt());
		}

		/**
		 * Update callback with password field
		 * @throws LoginException on password error
		 */
		public void updateCallback() throws LoginException
		{
			char[] password = getPassword();
			// Copies the field's characters on every call, even when none were typed.
			callback.setPassword(password);
		}

		public PasswordCallback getDefaultCallback()
		{
			return this.callback;
		}

		/**
		 * The empty override makes pasting from the clipboard into the password field do nothing.
		 */
		public void paste()
		{
			// Do nothing !!!
		}

		public boolean isRequired()
		{
			return this.required;
		}

		public boolean hasData()
		{
			return getPassword().length > 0;
		}
	}

	public static class JComboBoxCallback extends FilteredAutoComboBox implements CallbackComponent
	{
		private NameChoiceCallback callback;
		private boolean required;

		/**
		 * Create a JComboBox from the given NameChoiceCallback.
		 * @param callback NameChoiceCallback
		 * @param required Required or not
		 */
		public JComboBoxCallback(NameChoiceCallback callback, boolean required)
		{
			// Choices come from the callback, and the default is selected when present; width is
			// fixed at 190 pixels with the preferred height kept.
			super(callback.getChoices().toArray());
			String defVal = callback.getDefaultName();
			if (defVal != null)
			{
				setSelectedItem(defVal);
			}
				
			int height = getPreferredSize().height;
			setPreferredSize(new Dimension(190, height));
			setMaximumSize(new Dimension(190, height));
			setMinimumSize(new Dimension(190, height));
			this.required = required;
			this.callback = callback;
			MgtUtil.setName(this, callback.getPrompt());
		}

		public NameChoiceCallback getDufaultCallback()
		{
			return this.callback;
		}

		public boolean hasData()
		{
			// Counts as filled when either the editor text or the selected item's text is
			// non-empty; the editor item must be a String.
			String editorItem = (String)getEditor().getItem();
			
			Object obj = getSelectedItem();

			String isSelected = "";
			if(obj != null){
				isSelected = obj.toString(); 	
			}
			
			boolean hasData = !"".equals(editorItem) || !"".equals(isSelected);

			return hasData;
		}

		public boolean isRequired()
		{
			return this.required;
		}

		/**
		 * Update callback with editor text
		 */
		public void updateCallback()
		{
			String editorItem =  (String)getEditor().getItem();
			
			// Writes the editor text, not the selected item, even when it is empty.
			callback.setName(editorItem);
		}
	}

	/**
	 * Three radio buttons with action commands "Name-IP", "IP-Name" and "IP" in grid columns 0 to
	 * 2; the one matching the callback's selection starts selected.
	 */
	private class NE_IP_SelectionCallback extends JPanel implements CallbackComponent
	{
		private ButtonGroup buttonGroup = new ButtonGroup();
		private boolean required;
		private NeFormatCallback callback;
		private boolean initialed = false;

		private NE_IP_SelectionCallback(NeFormatCallback callback, boolean required)
		{
			// callback must be assigned before addButton runs, because addButton reads its
			// selection.
			this.required = required;
			this.callback = callback;
			addButton("Name-IP", 0);
			addButton("IP-Name", 1);
			addButton("IP", 2);
			setOpaque(false);
			setLayout(new GridBagLayout());
		}

		/**
		 * @see java.awt.Component#setEnabled(boolean)
		 */
		public void setEnabled(boolean b)
		{
			// Applies the flag to each radio button in the group.
			Enumeration<AbstractButton> enumm = buttonGroup.getElements();

			while (enumm.hasMoreElements())
			{
				enumm.nextElement().setEnabled(b);
			}
		}

		/**
		 * Adds button with action command
		 * @param text Label name
		 * @param x Location
		 */
		private void addButton(String text, int x)
		{
			JRadioButton button = new JRadioButton(text);
			button.setForeground(SystemColor.text);
			button.setOpaque(false);
			button.setFont(new Font("Tahoma", Font.PLAIN, 12));
			button.setActionCommand(text);

			// Requires the callback's selection to be non-null.
			if(callback.getSelection().equals(text))
				button.setSelected(true);

			button.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						JRadioButton button = (JRadioButton) e.getItem();
						// Any newly selected format makes the logon dialog refresh through
						// updateNE.
						logonDialog.updateNE();

					}
				}

			});
			buttonGroup.add(button);

			GridBagConstraints gc = new GridBagConstraints(x, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 10, 0), 0, 0);
			add(button, gc);
		}

		/**
		 * Update callback with selected format
		 */
		public void updateCallback() throws LoginException
		{
			// Requires a selected button, which hasData checks for.
			String selectedOb = buttonGroup.getSelection().getActionCommand();
			callback.setSelection(selectedOb);
		}

		public boolean isRequired()
		{
			return this.required;
		}

		public boolean hasData()
		{
			// On the first call only, selects each unselected button in turn and then reselects
			// the model that was selected before, firing the buttons' item listeners along the
			// way.
			if(!initialed)
			{
				initialed = true;
				ButtonModel model = buttonGroup.getSelection();
				Enumeration<AbstractButton> enumm = buttonGroup.getElements();

				while (enumm.hasMoreElements())
				{
					ButtonModel temp = enumm.nextElement().getModel();
					if(!buttonGroup.isSelected(temp))
						buttonGroup.setSelected(temp, true);
				}
				buttonGroup.setSelected(model, true);
			}
			return buttonGroup.getSelection() != null;
		}
	}

	/**
	 * LogonCallback with the ongoing logon
	 */
	private ILogonCallback ilogonCallback = new ILogonCallback()
	{
		public void cancelLogon()
		{
		}

		// Returns false at the first required component without data; values that are not
		// CallbackComponents are ignored, and an empty map allows logon.
		public boolean canLogon(Map logonComponents)
		{
			Iterator iter = logonComponents.values().iterator();
			while (iter.hasNext())
			{
				Object o = iter.next();
				if (o instanceof CallbackComponent) {
					CallbackComponent comp = (CallbackComponent)o;
					if (comp.isRequired()) {
						if (!comp.hasData()) {
							return false;
						}
					}
				}
			}
			return true;
		}

		public void logon(Map logonComponents, IStatus status) throws Exception
		{
			// Copies each component's value into its callback; a LoginException from any update
			// stops the loop and propagates.
			Iterator iter = logonComponents.values().iterator();
			while (iter.hasNext())
			{
				Object o = iter.next();
				if (o instanceof CallbackComponent)
				{
					CallbackComponent comp = (CallbackComponent) o;
					comp.updateCallback();
				}
			}
		}
	};

	/**
	 * Clean up
	 */
	public void cleanUp()
	{
		// Hides and disposes the dialog only when it exists and is not already disposed.
		if (logonDialog != null && !logonDialog.isDisposed()) {
			logonDialog.setVisible(false);
			logonDialog.dispose();
		}
	}

	/**
	 * Setup logon dialog close operation
	 */
	public void logonSuccess()
	{
		if (logonDialog != null) {
			// After a successful login, closing the dialog disposes it instead of exiting.
			logonDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
	}

	/**
	 * Handle fatal error
	 */
	public void fatalError()
	{
		logonDialog.logonFailed();
	}

	/**
	 * Command prefixes; the PID is appended directly, hence the trailing space.
	 */
	public final static String PROCESS_KILL_CMD_1 = "taskkill.exe /F /PID ";
	public final static String PROCESS_KILL_CMD_2 = "kill -9 ";

	/**
	 * Contract used by ilogonCallback: isRequired and hasData gate canLogon, and updateCallback
	 * writes the user's entry back into its callback.
	 */
	private interface CallbackComponent
	{
		void updateCallback() throws LoginException;

		boolean isRequired();

		boolean hasData();
	}
}
