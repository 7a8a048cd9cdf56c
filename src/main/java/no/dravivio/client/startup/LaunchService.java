/*
 * Runs client startup as a logon loop: each pass builds a JAAS LoginContext for the service
 * profile with the LauncherStartup as callback handler and logs in. It then reports success,
 * starts the base service, runs the application and cleans up. Exceptions from either phase go to
 * handleStartupException, whose result decides whether to proceed, retry or exit. The loginContext
 * field is shared with logout, which the failure path and shutdown both use.
 */
package no.dravivio.client.startup;

import java.awt.Cursor;
import java.io.File;
import java.net.URL;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.mgt.LaunchUtil;
import no.dravivio.mgt.security.AxxLaunchException;
import no.dravivio.mgt.security.AxxLoginException;

public class LaunchService extends DefaultBaseService
{
	private static Logger log = Logger.getLogger();
	protected LoginContext loginContext = null;
	/**
	 * Loop guard for startup; only a completed post-logon phase sets it true.
	 */
	private boolean done = false;
	public final static String PASSWORD = "password";

	@Override
	public void startup()
	{
		ServiceProperties props = (ServiceProperties) getProperties();
		ServiceProfile profile = props.getServiceProfile();
		String profileName = profile.getName();
		done = false;
		Client.startupId = profile.getName();
		ClientUtil.preInit();
		
		// Default user context for the system user, created before logon.
		new DefaultUserContext("system",MessageService.getInstance());

		LauncherStartup startup = new LauncherStartup(props);
		Env.getInstance().setObject("STARTUP", startup);
		showSplash(null, 60);
		while (!done)
		{
			boolean continueLogon = true;
			try
			{
				loginContext = new LoginContext(profileName, startup);
				// Runs between building the context and login, so any exception it throws is
				// handled like a failed login.
				LaunchUtil.executeCode(5, this);
				loginContext.login();
			}
			catch (Exception le)
			{
				// A failed auto logon moves logon action 0 on to action 1.
				if (startup.getLogonDialog().isAutoLogon() && startup.getLogonAction() == 0)
					startup.setLogonAction(1);
				// True here skips the retry and goes on to the post-logon steps; false loops back
				// and builds a new LoginContext.
				continueLogon = handleStartupException(le,startup);
			}
			
			if (continueLogon)
			{
				try
				{
					startup.logonSuccess();

					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							startup.getStatus().setStatusProgress(-2);
						}
					});
					super.startup();
					
					startup.runCraft(props);
					// Set before cleanUp, so if cleanUp throws, the handler still runs but the
					// loop ends instead of retrying logon.
					done = true;
					startup.cleanUp();
				}
				catch (Exception le)
				{
					// In this phase, false ends the process while true loops back to a fresh
					// logon.
					continueLogon = handleStartupException(le,startup);
					if (!continueLogon)
						System.exit(0);
				}
			}
		}
	}

	/**
	 * Returns null when the image is absent; with splashImage null the path is Client.resRoot +
	 * "images/splash.jpg".
	 */
	private SplashScreen showSplash(String splashImage, int waitTime)
	{
		if (null == splashImage)
			splashImage = "splash.jpg";
		String splash = Client.resRoot + "images/" + splashImage; 
		File f = new File(splash);
		if (ResourceRepository.getInstance().exists(f))
		{
				URL url = ResourceRepository.getInstance().getURL(f);
				return new SplashScreen(new ImageIcon(url), null, waitTime);
		}
		return null;
	}
	
	private boolean handleStartupException(Exception le, final AXXClientStartup startup)
	{
		boolean continueLogon = false;
		// Done first for every exception type, including ones this method otherwise ignores.
		ApplicationRunner.removeProperties(LaunchService.PASSWORD);
		if (le instanceof AxxLoginException)
		{

			// Only logon actions 1 and 2 are handled; any other action leaves continueLogon false,
			// so the caller retries login.
			switch (startup.getLogonAction())
			{
				case 1:
				{
					String msg = le.getMessage();
					continueLogon = startup.logonFailed(msg, le);
				}
				break;
				case 2:
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							startup.getStatus().setStatusProgress(-2);
							startup.getStatus().setStatusText("Disconnecting");
						}
					});
					if (loginContext != null)
						logout(le);
					System.exit(0);
					done = true;
					break;
				}
			}
		}
		else if (le.getClass().equals(AxxLaunchException.class))
		{
			// Only an exact AxxLaunchException reaches here; its subclasses fall through and
			// return false.
			AxxLaunchException e = (AxxLaunchException) le;
			// A signalled failure with a message shows an error dialog and always proceeds;
			// without a message the signal alone decides.
			if (e.getSignal() && e.getMessage() != null)
			{
				SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{
						startup.getLogonDialog().setCursor(Cursor.DEFAULT_CURSOR);
						startup.getStatus().setStatusProgress(0);
						startup.getStatus().setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
					}
				});
				JOptionPane.showMessageDialog(startup.getLogonDialog()
						.getUI(), le.getMessage(), "Logon Error", JOptionPane.ERROR_MESSAGE);
				continueLogon = true;
			}
			else
			{
				continueLogon = e.getSignal();
				if (continueLogon)
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							startup.getLogonDialog().setCursor(Cursor.DEFAULT_CURSOR);
							startup.getStatus().setStatusProgress(0);
							startup.getStatus().setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
						}
					});
				}
				else
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							startup.getLogonDialog().setCursor(Cursor.DEFAULT_CURSOR);
							startup.getStatus().setStatusProgress(0);
						}
					});
				}
			}
		}
		return continueLogon;
	}
	
	protected void logout(Exception e)
	{
		try
		{
			loginContext.logout();
		}
		catch (LoginException le)
		{
			log.debug("Failed logging out", le);
		}
	}

	@Override
	public void shutdown()
	{
		// Base shutdown runs first; the desktop is disposed only if an instance exists, and logout
		// runs either way.
		super.shutdown();
		Desktop desktop = Desktop.getInstance();
		if (desktop != null)
		{
			desktop.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
			desktop.dispose();
			Client.cleanUp.cleanUp();
		}
		logout(null);
	}
}
