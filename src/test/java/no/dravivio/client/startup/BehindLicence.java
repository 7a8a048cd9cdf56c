package no.dravivio.client.startup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.lang.TranslationManager;

/**
 * Test support: starts the program as {@code bin/client -desktop AXXTMN} does and reaches the
 * desktop from behind the licence check, which stays in force (the licence server refuses, so the
 * program's own logon ends at "No license available"). {@link Client#main} runs on a background thread; its
 * services start in order and {@link DesktopService} ends waiting in its own logon dialog (which is
 * then hidden). The test logs on through JAAS as {@code DesktopService} does, with a
 * {@code LoginContext(profile, AXXClientStartup)}, filling that handler's logon dialog as a user
 * does (on NE-1's address, so NE-1 is the current element), and calls
 * {@link AXXClientStartup#runDesktop(Subject)} with the logged-on subject. Runs once per JVM; later
 * calls return the same results. Needs the working folder {@code bin/}. The user
 * Preferences of the run live in a fresh temporary folder.
 */
public final class BehindLicence
{
	/** A user and password that the management server stand-in knows. */
	public static final String USER = "admin";
	/** The password of {@link #USER}. */
	public static final String PASSWORD = "admin";
	/** The address logged on to: NE-1's in the management server stand-in's data. */
	public static final String HOST = "10.0.0.1";

	private static final long TIMEOUT = 60000;
	private static Subject subject;
	private static AXXClientStartup startup;
	private static TMLogonDialog programDialog;

	private BehindLicence()
	{
	}

	/**
	 * Starts the program to its logon dialog (once): {@code Client.main("-desktop", "AXXTMN")} on
	 * a background thread, until {@code DesktopService} shows its logon dialog.
	 *
	 * @return the program's own logon dialog
	 * @throws Exception when the dialog does not open in time
	 */
	public static synchronized TMLogonDialog startProgram() throws Exception
	{
		if (programDialog != null)
			return programDialog;
		if (System.getProperty("java.util.prefs.userRoot") == null)
		{
			// the logon's remembered values go to a store of this run, not to the user's own
			File prefs = Files.createTempDirectory("prefs").toFile();
			System.setProperty("java.util.prefs.userRoot", prefs.getPath());
		}
		Thread start = new Thread("Client main")
		{
			public void run()
			{
				Client.main(new String[] { "-desktop", "AXXTMN" });
			}
		};
		start.setDaemon(true);
		start.start();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				AbstractButton logon = find(w, AbstractButton.class, "Logon");
				Object dialog = logon == null ? null : DesktopWindow.getDesktopWindow(logon);
				if (w.isShowing() && dialog instanceof TMLogonDialog)
				{
					programDialog = (TMLogonDialog) dialog;
					return programDialog;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("The program's logon dialog did not open");
	}

	/**
	 * Starts the program, logs on behind the licence check and runs the desktop (once).
	 *
	 * @return the logged-on subject
	 * @throws Exception when a step fails or times out
	 */
	public static synchronized Subject logOn() throws Exception
	{
		if (subject != null)
			return subject;
		startProgram();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				programDialog.setVisible(false);
			}
		});
		DesktopService ds = (DesktopService) ServiceLocator.getInstance().lookup("DesktopService", true);
		ServiceProperties props = (ServiceProperties) ds.getProperties();
		startup = new AXXClientStartup(props);
		final LoginContext lc = new LoginContext(props.getServiceProfile().getName(), startup);
		final Exception[] failure = new Exception[1];
		Thread login = new Thread("Test logon")
		{
			public void run()
			{
				try
				{
					lc.login();
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		login.setDaemon(true);
		login.start();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (startup.getLogonDialog() == null || !startup.getLogonDialog().isVisible())
		{
			if (System.currentTimeMillis() > end || !login.isAlive())
				throw new IllegalStateException("No logon dialog to fill", failure[0]);
			Thread.sleep(100);
		}
		final TranslationManager tm = TranslationManager.getInstance();
		final Container ui = startup.getLogonDialog().getUI();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				type(find(ui, JTextField.class, tm.getString("$LogonDialog.IP_VAL")), HOST);
				type(find(ui, JTextField.class, tm.getString("$LogonDialog.USER")), USER);
				type(find(ui, JTextField.class, tm.getString("$LogonDialog.PASSWORD")), PASSWORD);
				find(ui, AbstractButton.class, "Logon").doClick();
			}
		});
		login.join(TIMEOUT);
		if (failure[0] != null || login.isAlive())
			throw new IllegalStateException("Logon failed", failure[0]);
		subject = lc.getSubject();
		startup.runDesktop(subject);
		return subject;
	}

	/**
	 * Logs on behind the licence check (once) and returns the desktop.
	 *
	 * @return the Desktop window
	 * @throws Exception when a step fails
	 */
	public static Desktop desktop() throws Exception
	{
		logOn();
		return Desktop.getInstance();
	}

	/**
	 * Types a text into a field as a user does: the field gets the text and a key release (the
	 * logon dialog enables its Logon button on key releases). Call on the event thread.
	 *
	 * @param field the field
	 * @param text the text
	 */
	public static void type(JTextField field, String text)
	{
		field.setText(text);
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
		for (KeyListener l : field.getKeyListeners())
			l.keyReleased(e);
	}

	/**
	 * Presses a button as a user does, without waiting for what it starts.
	 *
	 * @param button the button
	 */
	public static void click(final AbstractButton button)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	/**
	 * Waits for a message box to show.
	 *
	 * @return its option pane
	 * @throws Exception when none shows in time
	 */
	public static JOptionPane waitForMessage() throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("No message box");
	}

	/**
	 * Closes a message box with its first button (OK) and waits until it is gone.
	 *
	 * @param pane the option pane of the box
	 * @throws Exception when it does not close in time
	 */
	public static void closeMessage(JOptionPane pane) throws Exception
	{
		pressAndWaitGone(pane, find(pane, AbstractButton.class, null));
	}

	/**
	 * Answers a question box as a user does: presses its button and waits until it is gone.
	 *
	 * @param question part of the question
	 * @param button the text of the button
	 * @throws Exception when the box does not show or close in time
	 */
	public static void answer(String question, String button) throws Exception
	{
		JOptionPane pane = AppDriver.optionPane(question);
		pressAndWaitGone(pane, AppDriver.button(pane, button));
	}

	/** Presses a button of a message box and waits until the box is gone. */
	private static void pressAndWaitGone(JOptionPane pane, AbstractButton button) throws InterruptedException
	{
		Window w = SwingUtilities.getWindowAncestor(pane);
		click(button);
		long end = System.currentTimeMillis() + TIMEOUT;
		while (w.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	/**
	 * Answers the SSH question about the network element stand-in's unknown host key. A trusted key
	 * is not written down (the user's known-hosts file is not made), so each connection asks.
	 *
	 * @param trust true for Yes
	 * @throws Exception when the question does not show or close in time
	 */
	public static void answerHostKey(boolean trust) throws Exception
	{
		answer("authenticity of host", trust ? "Yes" : "No");
		if (trust)
			answer("does not exist", "No");
	}

	/**
	 * Finds a component by type and name in a container tree.
	 *
	 * @param c the container
	 * @param type the component's type
	 * @param name the component's name, or null for any
	 * @return the first such component, or null
	 */
	public static <T extends Component> T find(Container c, Class<T> type, String name)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (name == null || name.equals(child.getName())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
