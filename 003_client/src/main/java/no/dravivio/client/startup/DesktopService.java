package no.dravivio.client.startup;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.client.util.LauncherUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.build.Release;
import no.dravivio.common.lm.LicenseUtil;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.util.SystemUtils;
import no.dravivio.coreim.sysmgt.TMNSystem;
import no.dravivio.coreim.sysmgt.TMNSystemMBean;
import no.dravivio.mgt.LaunchUtil;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.AxxLoginFatalException;
import no.dravivio.mgt.security.AxxLoginMismatchException;

/**
 * This desktop service starts up the client. It also provides login logic.
 */
public class DesktopService extends DefaultBaseService{
  private static Logger log = Logger.getLogger();
  
  /**
   * The login context for the user. Used to log out.
   */
  protected LoginContext loginContext = null;

  /**
   * True only while startup() runs its login loop. It is cleared when the loop ends.
   */
  private boolean isStartingUp = false;

  /**
   * Ends the login loop in startup(). It is set only after runDesktop returns, and on the exit
   * paths of handleStartupException.
   */
  private boolean done = false;

  public boolean isStartingUp(){
    return isStartingUp;
  }

  public final String OWN_STATUS = "OwnAccess";
  public final String EMOWN_STATUS = "OwnAccess";
  public final String EM_STATUS = "EmAccess";
  
  /**
   * Sets the scope of the alarm list and performance monitor according to
   * command line parameters supplied. 
   */
  public void setScope() {
    
    // Context and view take priority, and the target is used only when they select nothing. The
    // alarm scope is applied whenever a target or "al" is given, even if a context was selected.
    ServiceProperties props = (ServiceProperties) getProperties();
    ServiceProfile profile = props.getServiceProfile();
    Properties cmdLine = profile.getApplicationProfile().getCommandLineProperties();
    
    String ne = cmdLine.getProperty("target");
    String al = cmdLine.getProperty("al");
    String context = cmdLine.getProperty( "context");
    String view = cmdLine.getProperty("view");
    
    boolean selectionDone = false;
    
    // Look for context and view param to set the context
    if (ClientUtil.setContextAndView(context, view))
      selectionDone = true;
    
    // No context selected? 
    if (!selectionDone){
      if(ne != null){
        // Target specified
        ClientUtil.selectTarget(ne, null);
      }
      else 
        // No target specified, select default view
        ClientUtil.selectDefaultRoot();
    }
    
    // Set the alarm scope
    if(ne != null || al != null){
      ClientUtil.setScopeAndAlarm(ne, al);
    }
  }

  
  /**
   * Does the basic startup of the client desktop. Shows login dialog. The login
   * sequence is:<br> <ol> <li>preInit client</li> <li>show login dialog</li>
   * <li>run pre login code</li> <li>perform login</li>
   * <li>run post login code</li>
   * <li>base service startup class</li> <li>runDesktop() )</li> </ol>
   *
   */
  public void startup(){
    isStartingUp = true;
    ServiceProperties props = (ServiceProperties) getProperties();
    ServiceProfile profile = props.getServiceProfile();
    String profileName = profile.getName();

    // Reset so that a later call to startup() runs the login loop again.
    done = false;

    // Assign startupID.
    // NB! MUST set desktop and DesktopService.desktop
    String startupId = props.getProperty("desktop");
    // The id is looked up in "desktop", then "DesktopService.desktop", then falls back to
    // "AXXTMN". It is copied into "desktop" because handleStartupException reads that key when it
    // restarts the launcher.
    if( startupId == null){
      startupId = props.getProperty("DesktopService.desktop");
      props.setProperty( "desktop", startupId);
    }
    if (startupId == null) {
      startupId = "AXXTMN";
    }
    Client.startupId = startupId;
    
    ClientUtil.preInit(); // Init client

    // Create dummy user context for message service
    new DefaultUserContext("system", MessageService.getInstance());

    // Show the logon dialog and init startup dialog

    final AXXClientStartup startup = new AXXClientStartup(props);
    
    // Shown once before the loop, not on every retry. The returned screen is not kept.
    showSplash(null, 60);
    
    // Each pass is one login attempt. The loop repeats until done is set or a handler exits the
    // process.
    while(!done) {
      boolean continueLogon = true;

      // Login & startup client
      try {
        // A new LoginContext is made on every pass. logout() always acts on the one from the
        // latest pass.
        loginContext = new LoginContext(profileName, startup);
        
        // Apply any pre-login state here
        LaunchUtil.executeCode(5, this);

        // Perform login
        loginContext.login();
        
        // Startup code after login
        LaunchUtil.executeCode(2, this);
      }

      catch (Exception le) {
        continueLogon = handleStartupException(le, startup);
      }

      // If LoginException was not fatal - continue startup & login
      if( continueLogon){

        try {
          startup.logonSuccess();

          // Set unknown status progress.

          SwingUtilities.invokeLater( new Runnable(){
            public void run(){
              startup.getStatus().setStatusProgress( -2);
            }
          });

          // Check for license

          Subject sub = loginContext.getSubject();
          // The license name is the profile name plus the release, e.g. profile "Desktop" with
          // release "4.1" gives "Desktop_4.1".
          boolean gotLicense = gotLicense(profileName, sub);

          // If a license was acquired, start the desktop.

          if( gotLicense){

            // Check version mismatch

            checkVersions( startup);

            // Call the default startup

            super.startup();

            // Start the desktop

            startup.runDesktop(sub);
            // Set only after runDesktop returns. An exception from checkVersions, super.startup or
            // runDesktop goes to the catch below, and the loop runs again unless the handler
            // exits.
            done = true;

            // Clean up

            startup.cleanUp();
            
            // Apply any post-runDesktop state
            LaunchUtil.executeCode(3, startup);
          }else{
            startup.logonFailed(
                "No license available", null);
            startup.getStatus().setStatusProgress( 0);
            // Logout runs on its own thread so the loop is not blocked. done stays false, so a new
            // login attempt follows.
            final LoginContext endingContext = loginContext;
            new Thread("End Session"){
              public void run(){
                try {
                  endingContext.logout();
                  LaunchUtil.executeCode( 4, (Exception) null);
                }
                catch( Exception le) {
                  log.debug("Failed logging out", le);
                }
              }
            }.start();
          }
        }
        catch (Exception le) {
          // The return value is not used here. The loop repeats either way unless the handler
          // exits the process.
          handleStartupException(le, startup);
        }
      }
    }

    isStartingUp = false;
  }
  
  /**
   * Shows the splash image
   * @param splashImage (may be <code>null</code>). Defaults to "splash.jpg" in the images folder
   * @param waitTime The time to wait before hiding the splash screen
   */
  private SplashScreen showSplash( String splashImage, int waitTime ) {
		
		// Returns null when the image is not in the resource repository.
		if ( null == splashImage ) {
			splashImage = "splash.jpg";
		}

		// With the default this gives Client.resRoot + "images/splash.jpg".
		String splash = Client.resRoot + "images/" + splashImage;
		File f = new File( splash );
		if ( ResourceRepository.getInstance().exists( f ) ) {
			URL url = ResourceRepository.getInstance().getURL( f );
			return new SplashScreen( new ImageIcon( url ), null, waitTime );
		}
		return null;
	}


  /**
   * Takes care of the different kind of login failures.
   * These are: <ul> <li>AxxLoginException - quiet login failure. Doesn't show
   * the login dialog. Quietly shuts the client down.</li> <li>Other exceptions
   * are handled according to the logon action of the startup dialog.</li>
   * <li>AxxLoginFatalException - A login is probably
   * impossible. Shut down the client.</li> </ul>
   *
   * @param startup The current startup dialog.
   * @param le      The LoginException to handle
   *
   * @return true if login should continue after exception handling
   */
  private boolean handleStartupException( Exception le, final AXXClientStartup startup){

    boolean continueLogon = false;

    // Mismatch exceptions are excluded from the quiet path and handled by the logon action below.
    if( (le instanceof AxxLoginException) && !(le instanceof AxxLoginMismatchException)) {
      AxxLoginException axle = (AxxLoginException) le;

      // Quiet login: don't show the login dialog. Quit immediately.

      if( axle.isQuietLogin()) {
        String msg = axle.getMessage();

        System.err.println("Login failed:" + msg);
        axle.printStackTrace();

        // Log out the login context if we have one.
        if( loginContext != null) {
          logout( le);
        }
        // The launcher is killed before System.exit, since nothing after exit runs.
        killLauncher(); // Kill the launcher when launcher exists.
        System.exit(0);
        done = true; // Make it true, so the outer while cycle will quit.
      }
    }
    
    // Determine login action for dialog

    if(!done){
      // Case 0 asks the dialog whether to retry, and otherwise shuts down and exits. Case 1 either
      // retries or restarts the launcher. Case 2 always disconnects and exits.
      switch (startup.getLogonAction()) {

      case 0: {
        String msg = le.getMessage();

        continueLogon = startup.logonFailed( msg, le);
        
        log.warn("Login failed", le);

        if( !continueLogon){
          killLauncher(); // Kill the launcher when launcher exists.

          System.err.println("Login failed:");
          le.printStackTrace();
          shutdown();
          System.exit(0);
        }
        break;
      }
  
      case 1: {
        String msg = le.getMessage();
  
        continueLogon = startup.logonFailed( msg, le);
  
        if( !continueLogon){
          // The desktop exits only if a launcher PID existed and the kill command ran. Otherwise
          // false is returned and the loop makes another attempt.
          if(killLauncher()){
            // Restart the launcher
            LauncherUtil.startLauncher( ApplicationManager
                .getInstance()
                .getApplicationContext(
                    getProperties().getProperty("desktop")));
            System.exit(0); // Kill desktop
          }
        }
        break;
      }
      case 2: {
        SwingUtilities.invokeLater( new Runnable(){
          public void run(){
            startup.getStatus().setStatusProgress( -2);
            startup.getStatus().setStatusText( "Disconnecting");
          }
        });
        // Log out the login context if available.
        if( loginContext != null) {
          logout( le);
        }
        killLauncher(); // Kill the launcher when launcher exists.
        System.exit(0);
        done = true; // Make it true, so the outer while cycle will quit.
        break;
      }
      }
    }

    // Any fatal errors when logging in - we actually quit.

    if( (le instanceof AxxLoginFatalException)) {
      SwingUtilities.invokeLater( new Runnable(){
        public void run(){
          startup.getStatus().setStatusProgress( -2);
          startup.getStatus().setStatusText( "Disconnecting");
        }
      });

      // Log out the login context if we have one.

      if( loginContext != null) {
        logout( le);
      }
      killLauncher(); // Kill the launcher when launcher exists.
      System.exit(0);
    }

    return continueLogon;
  }
  
  /**
   * try to kill the launcher's process
   * 
   * @return true if a kill command was run, false if there is no launcher PID or it failed
   */
  private boolean killLauncher() {
    try {
      // The PID comes from the "PID" command line property. Without it nothing is run and false is
      // returned.
      String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");

      if (pid == null)
        return false;

      final String PROCESS_KILL_CMD_1 = "taskkill.exe /F /PID ";

      final String PROCESS_KILL_CMD_2 = "kill -9 ";

      log.debug("The desktop will kill the process with id " + pid);

      // "kill -9" is used only on Solaris. Every other OS gets taskkill.
      String killCmd = OSUtil.isSolaris() ? PROCESS_KILL_CMD_2
          : PROCESS_KILL_CMD_1;

      // A true result only means the command ran without an IOException, not that the process
      // ended.
      String result = SystemUtils.exec((killCmd + pid));
      log.debug("The process killed result is:" + result);

    } catch (IOException e) {
      log.error("The desktop killing launcher's process failed.", e);
      return false;
    }
    return true;
  }

	protected boolean gotLicense(String profileName, Subject sub) {
		return LicenseUtil.acquireLicense( profileName + "_" + Release.getRelease(), sub);
	}

	/**
	 * If loginContext is null, the NullPointerException is caught and only logged at debug. Code 4
	 * runs only after a successful logout.
	 */
	protected void logout( Exception e) {
		try {
			loginContext.logout();
			LaunchUtil.executeCode( 4, e);
		}
		catch( Exception le) {
			log.debug("Failed logging out", le);
		}
	}

  /**
	 * Shuts down the DesktopWindow at termination of desktop.
	 *
	 */
	public void shutdown() {
		// Logout always runs, even when no Desktop instance exists.
		super.shutdown();
		
		Desktop d = Desktop.getInstance();
		if( d != null) {
			d.setDefaultCloseOperation( DesktopWindow.DISPOSE_ON_CLOSE);
			d.dispose();
			// Clean up references for true shutdown
			Client.cleanUp.cleanUp();
		}

		logout( null);
	}

	/**
	 * Shuts down the DesktopWindow at termination of desktop or user reconnect.
	 * Returns without shutting down if a reconnect is requested and the
	 * desktop is not exiting.
	 *
	 */
	public void shutdown(boolean isReconnect) {
		Desktop d = Desktop.getInstance();
		if(d != null) {
			d.dispose( isReconnect);

			// On a reconnect where the desktop is not exiting, the login stays active. If there is
			// no Desktop instance, nothing is shut down or logged out.
			if(!d.getIfExit() && isReconnect) {
				return;
			}
			super.shutdown();
			// Clean up references for full shutdown
			Client.cleanUp.cleanUp();

			logout( null);
		}
	}


  /**
   * Compares the version and ics number of client and server software and
   * shows a warning if they are different.
   *
   * @param startup The current startup dialog.
   */
  protected void checkVersions(AXXClientStartup startup)
  {
    try {
      
      // Show user message
      
      startup.getStatus().setStatusText(
          "$LogonDialog.STATUS_CHECK_SOFTWARE");

      // Find System resource / TMNSystem

      ServiceLocator sl = ServiceLocator.getInstance();

      ManagementServer server = (ManagementServer) sl.lookup(
          "ManagementServer", true);

      MOIDList list = server.queryMBeans(
          new MOID(TMNSystem.class.getName(), null, new RID( "DBResource")));

      // No TMNSystem found means no warning. Any failure here is only logged, and login continues.
      if( !list.isEmpty()) {
        MOID sysMoid = (MOID) list.get(0);

        TMNSystemMBean system = (TMNSystemMBean) MBeanProxy.createInstance(
            sysMoid, server);

        // Build version string from Release and Ics.

        String s_rel = system.getRelease();
        String s_ics = system.getIcs();

        String rel = Release.getRelease();
        String ics = Release.getIcs();

        // Compare versions of client and server

        String s_ver = s_rel + "." + s_ics;
        // Both sides are compared as "release.ics", e.g. "4.1.12" against "4.1.13".
        String ver = rel + "." + ics;

        if( !ver.equals(s_ver)) {
          String msg = "Mismatch between server software version (" + s_ver
              + ") " + "and client software version (" + ver + ").";
          
          // The component-wise comparison tells which side is older.

          if( compareVersions( s_ver, ver)>0){
            msg = msg + "\nConsider upgrading client software. ";
          }
          else {
            msg = msg + "\nConsider upgrading server software. ";
          }
          msg = msg + " Press Ok to continue login.";
          startup.displayWarning("Software Versions", msg);
        }
      }

    }
    catch( Exception e) {
      log.error("Failed obtaining server software version", e);
    }
  }

  public LoginContext getLoginContext() {
    return loginContext;
  }

  private static int compareVersions( String a, String b) {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for( int i = 0; i < Math.min( pa.length, pb.length); i++) {
      int c;
      if( pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
        c = new BigInteger( pa[i]).compareTo( new BigInteger( pb[i]));
      }
      else {
        c = pa[i].compareTo( pb[i]);
      }
      if( c != 0) {
        return c;
      }
    }
    return pa.length - pb.length;
  }

}
