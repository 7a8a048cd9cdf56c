/*
 * Drives desktop client startup: it reads startup properties, checks the running Java version,
 * then loops over login attempts until the desktop is running or the process exits. Each attempt
 * builds a LoginContext, logs in, acquires a license, optionally compares client and server
 * release strings, and then starts the desktop. Failures are routed through
 * handleStartupException, which uses the startup object's logon action to decide whether to retry,
 * relaunch a new process, kill the launching process or exit. The loginContext field is shared by
 * the login loop, logout and the exception handler, and logout clears it. The flags done,
 * isDesktopStarted and isVersionChecked carry state between the loop, the handlers and the
 * relaunch command lines.
 */
package no.dravivio.client.startup;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.common.Env;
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
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.AxxLoginFatalException;

import org.apache.commons.lang.StringUtils;

public class DesktopService extends DefaultBaseService
{
    /**
     * Shared static logger used by the handlers and by killLauncher; startMLCraft and reLaunch
     * fetch their own logger instead.
     */
    private static Logger log = Logger.getLogger();
    /**
     * Replaced on every login attempt and set to null by logout; the exception handler logs out
     * only while it is non-null.
     */
    protected LoginContext loginContext = null;

    /**
     * True only while startup() runs; it is reset after the outer try, so it is also cleared when
     * startup fails.
     */
    private boolean isStartingUp = false;

    /**
     * Ends the login loop; it is set only after the desktop has been started.
     */
    private boolean done = false;
    /**
     * Reset at the start of each attempt; a NullPointerException triggers a relaunch only while
     * this is still false.
     */
    private boolean isDesktopStarted = false;

    /**
     * Set just before logonSuccess, so any relaunched process is passed "-checkver false" instead
     * of "-checkver true".
     */
    private boolean isVersionChecked = false;

    /**
     * Prefix that gets the launcher PID appended, as used by killLauncher on platforms other than
     * Solaris and Linux.
     */
    public static final String PROCESS_KILL_CMD_1 = "taskkill.exe /F /PID ";
    public static final String PROCESS_KILL_CMD_2 = "kill -9 ";

    public static final String PASSWORD = "password";
    public static final String IP = "ip";

    /**
     * Lets other code tell whether the login loop in startup() is still in progress.
     */
    public boolean isStartingUp()
    {
        return isStartingUp;
    }

    /**
     * Uses the command-line keys target, al, context and view to choose the first selection and
     * scope in the client.
     */
    public void setScope()
    {
        ServiceProperties props = (ServiceProperties) getProperties();
        ServiceProfile profile = props.getServiceProfile();
        Properties cmdLine = profile.getApplicationProfile().getCommandLineProperties();

        String target = cmdLine.getProperty("target");
        String alarm = cmdLine.getProperty("al");
        String context = cmdLine.getProperty("context");
        String view = cmdLine.getProperty("view");

        boolean selectionDone = false;
        // A context and view pair that is accepted takes precedence, and then neither the target
        // nor the default root is selected.
        if (ClientUtil.setContextAndView(context, view))
        {
            selectionDone = true;
        }

        if (!selectionDone)
        {
            if (target != null)
            {
                ClientUtil.selectTarget(target, null);
            } else
            {
                ClientUtil.selectDefaultRoot();
            }
        }

        // Scope and alarm are applied even after a context and view selection, as long as either a
        // target or an alarm was given.
        if ((target != null) || (alarm != null))
        {
            ClientUtil.setScopeAndAlarm(target, alarm);
        }
    }

    /**
     * Runs the whole logon sequence; it returns only when the desktop has started or when startup
     * failed without the process exiting.
     */
    public void startup()
    {
        try
        {
            isStartingUp = true;
            String verChkProp = getProperties().getProperty("checkver");
            ServiceProperties props = (ServiceProperties) getProperties();

            ServiceProfile profile = props.getServiceProfile();

            String profileName = profile.getName();
            done = false;

            // The desktop id comes from "desktop" or, if that is absent, from
            // "DesktopService.desktop", which is then copied back under "desktop"; the fixed
            // default is used when both are missing.
            String startupId = props.getProperty("desktop");

            if (startupId == null)
            {
                startupId = props.getProperty("DesktopService.desktop");
                props.setProperty("desktop", startupId);
            }

            if (startupId == null)
            {
                startupId = "AXXTMN";
            }

            Client.startupId = startupId;

            ClientUtil.preInit();

            JRECheck();

            // Set the DefaultUserContext (which is used by MessageService).
            new DefaultUserContext("system", MessageService.getInstance());

            // startup splash+status screen
            AXXClientStartup startup = new AXXClientStartup(props);

            // Each pass is one login attempt; a missing license or a handler that asks to retry
            // leaves done false, so a fresh LoginContext is built.
            while (!done)
            {
                isDesktopStarted = false;
                boolean continueLogon = true;
                try
                {
                    // The startup object is passed to the login context, so it takes part in the
                    // login, and its logon dialog is checked when login fails.
                    loginContext = new LoginContext(profileName, startup);
                    LaunchUtil.executeCode(5, this);

                    loginContext.login();

                    String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");

                    // A PID on the command line sets logon action 1, so a later failure is handled
                    // on the launcher path in handleStartupException.
                    if (pid != null)
                    {
                        startup.setLogonAction(1);
                    }

                    // When version checking is turned off, as it is on a relaunched process, a
                    // different launch code runs and checkVersions is skipped further down.
                    if ("false".equals(verChkProp))
                    {
                        LaunchUtil.executeCode(7, this);
                    }

                    LaunchUtil.executeCode(2, this);
                } catch (Exception le)
                {
                    // Check if first time logon dialog is showed up and
                    // autologon is enabled
                    TMLogonDialog tml = startup.getLogonDialog();

                    if (tml != null)
                    {
                        // An auto-logon dialog that is still on action 0 is switched to action 1
                        // before the handler runs, so the failure follows the launcher path.
                        if (tml.isAutoLogon() && (startup.getLogonAction() == 0))
                        {
                            startup.setLogonAction(1);
                        }
                    }

                    continueLogon = handleStartupException(le, startup);
                }

                // This block runs after a successful login, or after a failure where the handler
                // returned true.
                if (continueLogon)
                {
                    try
                    {
                        isVersionChecked = true;
                        startup.logonSuccess();

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // The progress update is posted to the Swing event thread because
                                // this loop runs outside it.
                                startup.getStatus().setStatusProgress(-2);
                            }
                        });

                        // checkLicense
                        Subject sub = loginContext.getSubject();
                        // The license key is built from the profile name and the release, so a
                        // license for another release does not match.
                        boolean gotLicense = gotLicense(profileName, sub);

                        if (gotLicense)
                        {
                            // Check the versions of client and server
                            if (!"false".equals(verChkProp))
                            {
                                checkVersions(startup);
                            }
                            super.startup();

                            // Start the Desktop
                            startup.runDesktop(sub);
                            // done is set only after runDesktop returns, so an exception thrown
                            // while the desktop is starting leaves the loop running.
                            done = true;
                            startup.cleanUp();
                            LaunchUtil.executeCode(3, startup);
                            isDesktopStarted = true;
                        } else
                        {
                            startup.logonFailed("No license available", null);
                            startup.getStatus().setStatusProgress(0);

                            // When no license is obtained, the session is logged out on its own
                            // thread and the loop then goes round for another logon.
                            Thread endSession = new Thread("End Session")
                            {
                                public void run()
                                {
                                    logout(null);
                                }
                            };
                            endSession.start();
                            // the next logon makes a new login context: the ended one must be gone first
                            endSession.join();
                        }
                    } catch (Exception le)
                    {
                        // If this has happened after NullPointerException,
                        // relaunch the application
                        if (le instanceof NullPointerException && !isDesktopStarted)
                        {
                            try
                            {
                                reLaunch();
                            } catch (Exception e)
                            {
                                handleStartupException(e, startup);
                            }
                        } else
                        {
                            handleStartupException(le, startup);
                        }
                    }
                }
            }
        } catch (Exception le)
        {
            // Failures outside the login loop get the same relaunch rule, but they are handled
            // with no startup object, so they are only logged and the fatal-exception check can
            // still end the process.
            if (le instanceof NullPointerException && !isDesktopStarted)
            {
                try
                {
                    reLaunch();
                } catch (Exception e)
                {
                    handleStartupException(e, null);
                }
            } else
            {
                handleStartupException(le, null);
            }
        }

        isStartingUp = false;
    }

    /**
     * Warns when the running Java version is outside the supported range and exits with status 0
     * if the user presses Cancel; closing the dialog returns CLOSED_OPTION, so startup goes on.
     */
    private static void JRECheck()
    {
        String used_version = "";
        String recommended_version = "";
        String recommended_high_version = "";

        // If the system property cannot be read, or either bound is null, the check is skipped
        // without a warning.
        try
        {
            used_version = System.getProperty("java.version");
        } catch (SecurityException se)
        {
            return;
        }

        recommended_version = Release.getSupportedJavaVersion();

        if (used_version == null || recommended_version == null)
        {
            return;
        }

        recommended_high_version = Release.getSupportedHighJavaVersion();

        if (used_version == null || recommended_high_version == null)
        {
            return;
        }

        try
        {
            // Example: "1.7.0_80" against "1.8.0" becomes the tokens 1 7 0 80 and 1 8 0, which
            // differ at the second token, so the result is -1 and the warning is shown.
            if (compareJavaVersions(used_version, recommended_version) < 0 || compareJavaVersions(used_version, recommended_high_version) > 0)
            {
                int answer =
                        JOptionPane.showOptionDialog(null, "You are running ML Craft on Java version "
                            + used_version + ". Recommended Java version for ML Craft is "
                            + recommended_version + " through " + recommended_high_version + ".\nML Craft might not work correctly. Do you wish to continue? ",
                            "ML Craft - Old Java version", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);

                if (answer == JOptionPane.CANCEL_OPTION)
                {
                    System.exit(0);
                }
            }
        } catch (PatternSyntaxException e)
        {
            // A version string that cannot be parsed skips the warning and does not stop startup.
            return;// Parse error. Ignore.
        } catch (NumberFormatException n)
        {
            return;
        }
    }

    /**
     * Turns a Java version into space-separated numeric tokens. Example: "1.8.0_202-b08" drops
     * "-b08", splits into "1.8.0" and "202", pads each dotted part to width 3 and the update to
     * width 4, and gives "  1  8  0 202".
     */
    private static String getCmpVersion(String version) throws PatternSyntaxException
    {
        String[] split_noid = version.split("-");
        String[] split_update = split_noid[0].split("_");
        String[] split = split_update[0].split("\\.");
        StringBuilder sb = new StringBuilder();

        for (String s : split)
        {
            sb.append(String.format("%3s", s));
        }

        // The update number is added only when exactly one underscore is present.
        if (split_update.length == 2)
        {
            sb.append(String.format("%4s", split_update[1]));
        }

        return sb.toString();
    }

    /**
     * Compares whitespace-separated integer tokens and stops at the first difference; only as many
     * tokens as the shorter string has are compared, so "1 8 0" and "1 8 0 202" compare equal.
     */
    private static int compareVersions(String first, String second) throws NumberFormatException
    {
        int ret = 0;
        String[] firstParts = first.trim().split("\\s+");
        String[] secondParts = second.trim().split("\\s+");
        int loops = (firstParts.length < secondParts.length ? firstParts.length : secondParts.length);

        for (int i = 0; i < loops; i++)
        {
            int i_a = Integer.parseInt(firstParts[i]);
            int i_b = Integer.parseInt(secondParts[i]);

            if (i_a != i_b)
            {
                ret = ((i_a > i_b) ? 1 : -1);
                break;
            }
        }

        return ret;
    }

    /**
     * Throws NumberFormatException when a token is not an integer, which JRECheck catches.
     */
    private static int compareJavaVersions(String a, String b)
    {
        return compareVersions(getCmpVersion(a), getCmpVersion(b));
    }

    /**
     * Compares dotted release strings part by part: all-digit parts are compared as BigIntegers,
     * other parts as strings, and on a common prefix the longer string wins. Example: "10.2"
     * against "9.10" gives 10 against 9, a positive result; "1.2" against "1.2.1" gives -1.
     */
    private static int compareReleaseVersions(String a, String b)
    {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        int loops = Math.min(aParts.length, bParts.length);

        for (int i = 0; i < loops; i++)
        {
            int cmp;

            if (aParts[i].matches("\\d+") && bParts[i].matches("\\d+"))
            {
                cmp = new BigInteger(aParts[i]).compareTo(new BigInteger(bParts[i]));
            } else
            {
                cmp = aParts[i].compareTo(bParts[i]);
            }

            if (cmp != 0)
            {
                return cmp;
            }
        }

        return aParts.length - bParts.length;
    }

    /**
     * Builds the splash path from Client.resRoot and "images/", with "splash.jpg" as the default,
     * and returns null when the resource repository lacks the file.
     */
    private SplashScreen showSplash(String splashImage, int waitTime)
    {
        if (null == splashImage)
        {
            splashImage = "splash.jpg";
        }

        String splash = Client.resRoot + "images/" + splashImage;
        File f = new File(splash);

        if (ResourceRepository.getInstance().exists(f))
        {
            URL url = ResourceRepository.getInstance().getURL(f);

            return new SplashScreen(new ImageIcon(url), null, waitTime);
        }

        return null;
    }

    // Returns whether login to be continued.
    private boolean handleStartupException(Exception le, final AXXClientStartup startup)
    {
        // Defaults to false, so actions other than 0 and 1 never ask the caller to retry.
        boolean continueLogon = false;
        // The stored password property is removed before any other handling, so every failure
        // clears it.
        ApplicationRunner.removeProperties(PASSWORD);

        // With no startup object the exception is only logged, since there is no dialog to report
        // to.
        if (startup == null)
        {
            log.error("Startup failed", le);
        }

        if (!done && startup != null)
        {
            String msg;

            // Action 0 retries or exits; action 1 may start a new process and end this one; action
            // 2 always logs out and exits.
            switch (startup.getLogonAction())
            {
                case 0:
                    msg = le.getMessage();
                    // logonFailed shows the failure and returns whether the user goes on; if not,
                    // the launcher is killed, the service is shut down and the process exits with
                    // status 0.
                    continueLogon = startup.logonFailed(msg, le);

                    log.warn("Login failed", le);

                    if (!continueLogon)
                    {
                        killLauncher();
                        System.err.println("Login failed:");
                        le.printStackTrace();

                        shutdown();
                        System.exit(0);
                    }

                    break;

                case 1:
                    msg = le.getMessage();
                    continueLogon = startup.logonFailed(msg, le);

                    // When there is no retry and a launcher was given, a new application process
                    // is started and this one ends; if that launch fails, fatalError is shown
                    // before exiting.
                    Object launcher = ApplicationRunner.getCommandLineProperties().get("launcher");

                    if (!continueLogon)
                    {
                        if (launcher != null)
                        {
                            try
                            {
                                startMLCraft();
                            } catch (AxxLoginException e)
                            {
                                startup.fatalError();
                                System.exit(0);
                            }

                            killLauncher();
                            System.exit(0);
                        } else
                        {
                            // Without a launcher on Windows, the IP is removed from the
                            // command-line properties.
                            if (OSUtil.isWindows())
                            {
                                ApplicationRunner.getCommandLineProperties().remove(IP);
                            }
                        }
                    }

                    break;

                case 2:
                    // The status is updated on the Swing event thread before logout, which can
                    // take time.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            startup.getStatus().setStatusProgress(-2);
                            startup.getStatus().setStatusText("Disconnecting");
                        }
                    });

                    if (loginContext != null)
                    {
                        logout(le);
                    }

                    killLauncher();
                    System.exit(0);

                    done = true;

                    break;
            }
        }

        // A fatal login exception ends the process whatever the logon action was, after logging
        // out and killing the launcher.
        if (le instanceof AxxLoginFatalException)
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
            {
                logout(le);
            }

            killLauncher();
            System.exit(0);
        }

        return continueLogon;
    }

    /**
     * Starts MLCraft. Password is not sent as argument for security reason!
     */
    private void startMLCraft() throws AxxLoginException
    {
        // Each list element holds a flag and its value, such as "-user name", and ProcessBuilder
        // passes each element as a single argument.
        String applicationPath = findApplication();
        StringBuilder cmd = new StringBuilder();
        cmd.append(applicationPath);
        List<String> command = new ArrayList<String>();
        command.add(cmd.toString());

        // The IP is passed on Solaris and Linux but not on Windows.
        if (!OSUtil.isWindows())
        {
            command.add("-" + IP + " " + getProperties().getProperty(IP));
        }

        command.add("-user " + getProperties().getProperty("user"));

        // The version-check flag tells the new process whether this one has already reached
        // logonSuccess.
        if (isVersionChecked)
        {
            command.add("-checkver false");
        } else
        {
            command.add("-checkver true");
        }

        String args = getProperties().getProperty("args");

        if (args != null)
        {
            String[] arg = args.split(",");
            resolveArgs(command, arg);
        }

        ProcessBuilder pb = new ProcessBuilder(command);
        Logger.getLogger().error(StringUtils.join(command.toArray()));
        // The new process runs in the directory that holds the executable.
        pb.directory(new File(applicationPath).getParentFile());

        try
        {
            pb.start();
        } catch (IOException e)
        {
            e.printStackTrace();
            Logger.getLogger().error("Lanuch Craft failed", e);
            // The IOException message is split at quote-space-quote boundaries so that each quoted
            // part goes on its own line, and the first " error=" starts a new line before it is
            // shown to the user.
            String[] msgs = e.getMessage().split("\" \"");
            String msg = StringUtils.join(msgs, "\"\n\"");
            msg = msg.replaceFirst(" error=", "\n error=");
            throw new AxxLoginException(true, "Launching MINI-LINK Craft failed.\n\t- " + msg, 0);
        }
    }

    /**
     * Kill the process of the launcher. The launcher's pid is retrieved from the client's
     * command line if present. @return true if successfully killed, otherwise false.
     */
    private boolean killLauncher()
    {
        try
        {
            // With no PID on the command line there is nothing to kill, and false is returned.
            String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");

            if (pid == null)
            {
                return false;
            }

            String killCmd;

            // Example: PID 4242 on Linux runs "kill -9 4242"; on other platforms the taskkill
            // prefix is used.
            if (OSUtil.isSolaris() || OSUtil.isLinux())
            {
                killCmd = PROCESS_KILL_CMD_2;
            } else
            {
                killCmd = PROCESS_KILL_CMD_1;
            }

            log.debug("The desktop will kill the process with id " + pid);
            String result = SystemUtils.exec(killCmd + pid);
            log.debug("The process killed result is:" + result);

            // True means the command ran without an IOException; its output is only logged and not
            // checked.
            return true;
        } catch (IOException e)
        {
            log.error("The desktop killing launcher's process failed.", e);

            return false;
        }
    }

    protected boolean gotLicense(String profileName, Subject sub)
    {
        return LicenseUtil.acquireLicense(profileName + "_" + Release.getRelease(), sub);
    }

    /**
     * Clears loginContext between two launch codes; any failure is logged at debug level only and
     * is not passed on.
     */
    protected void logout(Exception e)
    {
        try
        {
            LaunchUtil.executeCode(6, e);

            loginContext = null;

            LaunchUtil.executeCode(4, e);
        } catch (Exception le)
        {
            log.debug("Failed logging out", le);
        }
    }

    /**
     * The desktop is disposed and cleaned up only if it exists, and logout runs after that in
     * either case.
     */
    public void shutdown()
    {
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

    /**
     * Reads the release and ICS of the first system MBean on the management server and shows a
     * warning when "release.ics" differs between server and client; failures are logged and login
     * continues.
     */
    protected void checkVersions(AXXClientStartup startup)
    {
        try
        {
            startup.getStatus().setStatusText("$LogonDialog.STATUS_CHECK_SOFTWARE");
            ServiceLocator sl = ServiceLocator.getInstance();

            ManagementServer server = (ManagementServer) sl.lookup("ManagementServer", true);

            // Read the system Moid
            MOIDList list = server.queryMBeans(new MOID(TMNSystem.class.getName(), null, null));

            // With no system MBean found, no version comparison is done.
            if (!list.isEmpty())
            {
                // Get server version
                MOID sysMoid = list.get(0);
                TMNSystemMBean system = (TMNSystemMBean) MBeanProxy.createInstance(sysMoid, server);
                String s_rel = system.getRelease();
                String s_ics = system.getIcs();

                // Compare version
                String rel = Release.getRelease();
                String ics = Release.getIcs();
                String s_ver = s_rel + "." + s_ics;
                String ver = rel + "." + ics;

                if (!ver.equals(s_ver))
                {
                    String msg = "Mismatch between server software version (" + s_ver + ") " + "and client software version (" + ver + ").";

                    // A server version that sorts higher suggests upgrading the client; otherwise
                    // the message suggests upgrading the server.
                    if (compareReleaseVersions(s_ver, ver) > 0)
                    {
                        msg += "\nConsider upgrading client software. ";
                    } else
                    {
                        msg += "\nConsider upgrading server software. ";
                    }

                    msg += " Press Ok to continue login.";

                    startup.displayWarning("Software Versions", msg);
                }
            }
        } catch (Exception e)
        {
            log.error("Failed obtaining server software version", e);
        }
    }

    public LoginContext getLoginContext()
    {
        return loginContext;
    }

    /**
     * Starts a new application process with the stored connection, user, password, launcher and
     * PID values, then exits this one with status -1; if the launch fails, an AxxLoginException is
     * thrown and this process stays up.
     */
    public void reLaunch() throws AxxLoginException
    {
        String applicationPath = findApplication();
        StringBuilder cmd = new StringBuilder();
        cmd.append(applicationPath);
        List<String> command = new ArrayList<String>();
        command.add(cmd.toString());
        // The order of elements matters: the password is at index 3, which the masked copy below
        // replaces.
        command.add("-" + IP + " " + getProperties().getProperty(IP));
        command.add("-user " + getProperties().getProperty("user"));
        command.add("-" + PASSWORD + " " + getProperties().getProperty(PASSWORD));
        command.add("-launcher " + getProperties().getProperty("launcher"));
        command.add("-PID " + getProperties().getProperty("PID"));

        if (isVersionChecked)
        {
            command.add("-checkver false");
        } else
        {
            command.add("-checkver true");
        }

        String args = getProperties().getProperty("args");

        if (args != null)
        {
            String[] arg = args.split(",");
            resolveArgs(command, arg);
        }

        ProcessBuilder pb = new ProcessBuilder(command);
        // Mask the password before logging the command
        List<String> loggedCommand = new ArrayList<String>(command);
        // The log line uses a copy with the password hidden, while the real value goes to the
        // process.
        loggedCommand.set(3, "-" + PASSWORD + " ****");
        Logger.getLogger().error(StringUtils.join(loggedCommand.toArray()));
        pb.directory(new File(applicationPath).getParentFile());

        try
        {
            pb.start();
        } catch (IOException e)
        {
            e.printStackTrace();
            Logger.getLogger().error("Lanuch Craft failed", e);
            String[] msgs = e.getMessage().split("\" \"");
            String msg = StringUtils.join(msgs, "\"\n\"");
            msg = msg.replaceFirst(" error=", "\n error=");
            throw new AxxLoginException(true, "Launching MINI-LINK Craft failed.\n\t- " + msg, 0);
        }

        System.exit(-1);
    }

    /**
     * Builds the executable path from the working directory: "mlcraft" on Solaris and Linux, and
     * the Windows executable name otherwise.
     */
    private String findApplication()
    {
        String currentDir = System.getProperty("user.dir");
        File startfile = null;

        if (OSUtil.isSolaris() || OSUtil.isLinux())
        {
            startfile = new File(currentDir + "/mlcraft");
        } else
        {
            startfile = new File(currentDir + "\\MINI-LINK Craft.exe");
        }

        return startfile.toString();
    }

    /**
     * Each name in the comma-separated args property is looked up as a property and added as
     * "-name value". Example: name "home" with value "%HOMEDIR%" has the percent signs removed and
     * HOMEDIR looked up through Env.
     */
    private void resolveArgs(List<String> command, String... args)
    {
        for (String arg : args)
        {
            String argument = getProperties().getProperty(arg);

            // A value counts as an environment reference only when it both starts and ends with
            // "%".
            if (argument.startsWith("%") && argument.endsWith("%")) // Some
            // environment
            // variable
            {
                StringBuilder sb = new StringBuilder(argument);
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(0);
                argument = Env.getInstance().getString(sb.toString());
            }

            StringBuilder sb = new StringBuilder();
            sb.append("-");
            sb.append(arg);
            sb.append(" ");
            sb.append(argument);
            command.add(sb.toString());
        }
    }
} // end of class
