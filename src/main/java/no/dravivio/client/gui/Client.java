package no.dravivio.client.gui;

import java.awt.Font;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.Run;
import no.dravivio.client.gui.configuration.builderplugins.MocBuilder;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.PluginManager;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.build.BuildIdWrapper;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TemplateResource;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * <b>Client</b> is the generic client that initiates a Swing GUI on
 * the client side. This class contains the minimal utility that must
 * be set up in order to make the GUI available and operational.
 * <br><br>
 * The class is intended to start remotely determined
 * <code>DesktopWindow</code> based classes, and can thus provide a
 * general launch pad for the GUI.
 * <br><br>
 * The following conventions must be followed if one wants to write a
 * concrete client:
 * <ul>
 *   <li> Implement a subclass of <code>DesktopWindow</code>
 *   <li> Override <code>initUI</code> in order to extend the GUI (interface)
 * </ul>
 */
public class Client
{
    /**
     * Default root path for repositories.
     */
    public static String repositoryRoot = "../repository/";
    /**
     * Default root path for resources.
     */
    public static String resRoot = "../res/";
    /**
     * Default root path for config.
     */
    public static String configRoot = resRoot + "config/";
    /**
     * Default location for the client service file.
     */
    public static String defaultServicesFile = configRoot + "services.xml";
    /**
     * Default location for the logging.properties file.
     */
    public static String defaultLoggingPropsFile = configRoot + "logging.properties";
    /**
     * Default service.
     */
    public static String defaultService = "Client";
    /**
     * Location of the active logging properties file.
     */
    public static String loggingPropsFile;
    /**
     * File ext for the <code>Env</code> configuration files.
     */
    public static String configExt = ".desktop.ini";
    /**
     * Initial startup config id.
     */
    public static String startupId = null;
    /**
     * Arguments env.
     */
    private static Env arguments;

    /**
     * Sets the default UI font in Swing.
     *
     * @param ft the <code>Font</code> to be set as the new default GUI font
     */
    public static void setDefaultFont(Font ft)
    {
        // Replace fonts of all Swing components.
        UIDefaults uid = UIManager.getDefaults();
        // Keys holding a FontUIResource get the font wrapped the same way, so they stay marked as
        // look-and-feel defaults; keys holding a plain Font get the plain font.
        FontUIResource fuir = new FontUIResource( ft );

        // Enumerate all keys in UIManager.
        for (
            Enumeration e = uid.keys();
            e.hasMoreElements();
        ) {
            // Get the name of the UI value.
            String strKey = e.nextElement().toString();

            // Get the value of the UI value.
            Object obj = uid.get( strKey );

            // If the value is a FontUIResource instance,
            if ( obj instanceof FontUIResource )
            {
                // Replace the font with the one specified.
                uid.put( strKey, fuir );
            } else

            // If the value is a Font instance,
            if ( obj instanceof Font )
            {
                // Replace the font with the one specified.
                uid.put( strKey, ft );
            }
        }
    }

    /**
     * Starts the standard application.
     *
     * @param desktopWindowClass DesktopWindow class
     */
    public static void runApplication(Class desktopWindowClass)
    {
        // No params are passed, so the window's IEnvParam hook is not called.
        runApplication(desktopWindowClass, null);
    }

    /**
     * Starts the standard application and returns it.
     *
     * @param desktopWindowClass DesktopWindow class
     * @param params program parameters
     * @return DesktopWindow instance
     */
    public static DesktopWindow runApplication(Class desktopWindowClass, Env params)
    {
        DesktopWindow dw = null;
        try
        {
            // The class needs an accessible no-argument constructor. A class that is not a
            // DesktopWindow is skipped silently and null is returned.
            Object o = desktopWindowClass.newInstance();
            if (o instanceof DesktopWindow)
            {
                dw = (DesktopWindow)o;
                // Set the runtime type
                Env.getInstance().set("SYSTEM.ID",dw.getId());
                // Order matters: SYSTEM.ID and frame type are set before initConfig and initUI,
                // and params are handed over after the UI is built but before the window is shown.
                SplashScreen.setComponent(dw);
                dw.setFrameType(JFrameWrapper.class);
                if (ApplicationManager.getInstance() != null)
                {
                    ApplicationManager.getInstance().addApplication(dw);
                }
                dw.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
                dw.initConfig();
                dw.initUI();
                // Params reach the window only when non-empty and the window implements IEnvParam.
                if (params != null && params.size() > 0 && dw instanceof IEnvParam)
                {
                    ((IEnvParam)dw).setParams(params);
                }
                dw.setVisible(true);
            }
        }
        catch (Throwable ex)
        {
			// Any Throwable is only printed. If it happens after the cast, the partly set up
			// window is still returned.
			System.err.println("Failed to create: " + desktopWindowClass.getName());
			ex.printStackTrace();
        }
        return dw;
    }

    /**
     * Creates and runs an application from the ApplicationManager.
     *
     * @param appId the id of the app to run
     * @param params program parameters
     */
    public static void runApplication(String appId, Env params)
    {
        try
        {
            Run.RunParam p = new Run.RunParam();
            p.setParams(params);
            // The id is passed both as id and as name to the ApplicationManager, which must
            // already exist from preInit.
            ApplicationManager.getInstance().runApplication(appId,appId,p);
        }
        catch (Exception ex)
        {
			System.err.println("Failed to run application: " + appId);
			ex.printStackTrace();
        }
    }

    /**
     * Starts the specified desktop.
     *
     * @param desktopId ID of Desktop.
     */
    public static void runDesktop(String desktopId, Env config)
    {
        if (config == null) config = new Env();
        if (config != null)
        {
            // Set the given config into a named entry in Env
            Env.getInstance().set("SYSTEM.ID",desktopId);
            config.set("ID",desktopId);
			// The desktop id names a class in the startup package, e.g. "Foo" loads
			// no.dravivio.client.startup.Foo. It needs a no-argument constructor and must
			// implement IStartup.
			String startClass = "no.dravivio.client.startup." + desktopId;
			try
			{
                Class cls = Class.forName(startClass);
                try
                {
                    IStartup startUp = (IStartup)cls.newInstance();
                    startUp.startup(config);
                }
                catch (Exception ex)
                {
                    System.err.println("Startup failed: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            catch (Exception ex)
            {
                // Only a failure to load the class reaches here; failures while creating or
                // starting it are reported by the inner catch.
                System.err.println("Unable to find startup class: " + startClass);
                ex.printStackTrace();
            }
        }
        else System.err.println("Missing configuration for desktop: " + desktopId);
    }

    /**
     * Initiates the framework according to default and specified startup parameters.
     */
    public static void preInit()
    {
        preInit(null, null, null);
    }

    /**
     * Initiates the framework according to default and specified startup parameters.
     *
     * @param loggingPropsFile found in resources by default, but can be replaced.
     * @param servicesFile the root client services file.
     * @param service the client service to start, disregarding the other remotely configured services.
     */
    public static void preInit(String loggingPropsFile, String servicesFile, String service)
    {
        preInit(loggingPropsFile,servicesFile,service,null);
    }

    /**
     * Initiates the framework according to default and specified startup parameters.
     *
     * @param loggingPropsFile found in resources by default, but can be replaced.
     * @param servicesFile the root client services file.
     * @param service the client service to start, disregarding the other remotely configured services.
     * @param props local JVM properties in the format prop1=foo:prop2=bar.
     */
    public static void preInit(String loggingPropsFile, String servicesFile, String service, String props)
    {
        File f = new File(resRoot);
        if (!f.exists())
        {
            System.err.println("Warning! Resource directory not found. Possible running path error!");
        }
        try
        {
            // The look and feel is installed before setDefaultFont, because installing it resets
            // UIDefaults and would put back its own fonts. Failure is ignored and Swing keeps its
            // default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex)
        {

        }
        Env env = Env.getInstance();
        // Load sub envs from file if startupId is given
        if (startupId != null)
        {
            // startupId must be set before preInit runs; main sets it from the desktop or app id
            // so the matching config under configRoot is loaded.
            env.loadAll(configRoot + startupId);
        }
        // Set the default font, this might change
        setDefaultFont(new Font(env.getString("gui.font.name", "Arial"), Font.PLAIN, env.getInt("gui.font.size", 10)));
        MessageService.create();
        // A null argument falls back to the default file. The file actually used is recorded in
        // Client.loggingPropsFile.
        if (loggingPropsFile == null) loggingPropsFile = defaultLoggingPropsFile;
        PropertyConfigurator.configure(loggingPropsFile);
        Client.loggingPropsFile = loggingPropsFile;
        CommandManager.create();
        ResourceService.create();
        ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource());
        ResourceService.getInstance().addResource("RepositoryObject", new TemplateResource());
        PluginManager.create();
        ConfigurationReader cfg = new ConfigurationReader(new MocBuilder());
        // read the moc config
        cfg.parse(configRoot + "Moc.xml");
        MessageService.getInstance().addListener(new MgtCallback());
        ApplicationManager.create();
        TableManager.create();
        ApplicationManager am = ApplicationManager.getInstance();
        am.addContext("build", new BuildContext());
        am.addContext("system", new SystemContext());
        am.addContext("property", new PropertiesContext());
        am.addContext("env", Env.getInstance());
        // The settings context is registered only when Settings.xml holds a "settings" section.
        Env settings = new Env(configRoot + "Settings.xml", false);
        settings = settings.getEnv("settings");
        if (settings != null) am.addContext("settings", settings);
        // Backslashes become forward slashes, so "C:\home" is stored as "C:/home" and config paths
        // use one separator.
        env.set("user.home", System.getProperty("user.home").replace('\\', '/'));
        env.set("root", new File(".").getAbsolutePath().replace('\\', '/'));
        env.set("resroot", resRoot);
        env.set("configroot", configRoot);
        if (servicesFile == null) servicesFile = defaultServicesFile;
        if (service == null) service = defaultService;
        Properties p;
		if (props != null)
		{
			p = new Properties();
			// "a=1:b=2" yields a=1 and b=2. Entries without "=" or without a value are skipped,
			// and "a=1=2" keeps only a=1.
			StringTokenizer st1 = new StringTokenizer(props, ":");
			while (st1.hasMoreTokens())
			{
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");
				if (st2.hasMoreTokens())
				{
					String eName = st2.nextToken();
					if (st2.hasMoreTokens())
					{
						String eVal = st2.nextToken();
						p.setProperty(eName, eVal);
					}
				}
			}
			System.getProperties().putAll(p);
			ServiceStarter.create(servicesFile, service);
		}
		else ServiceStarter.create(servicesFile, service);
    }

    /**
     * Each singleton is checked for null, so this is safe to run when preInit stopped early. The
     * login context is logged out last, after the managers are cleaned up.
     */
    public static ICleanUp cleanUp = new ICleanUp(){
        public void cleanUp()
        {
            if (MessageService.getInstance() != null)
                MessageService.getInstance().cleanUp();
            if (ApplicationManager.getInstance() != null)
                ApplicationManager.getInstance().cleanUp();
            if (TableManager.getInstance() != null)
                TableManager.getInstance().cleanUp();
            if (PluginManager.getInstance() != null)
                PluginManager.getInstance().cleanUp();
            if (ResourceService.getInstance() != null)
                ResourceService.getInstance().flush();
            if (MgtUtil.getInstance() != null)
                MgtUtil.getInstance().cleanUp();
            ServiceLocator sl = ServiceLocator.getInstance();
            if (sl != null)
            {
                Object ds = sl.lookup("DesktopService", false);
                if (ds != null)
                {
                    LoginContext ctx = ((DesktopService)ds).getLoginContext();
                    if (ctx != null)
                    {
                        try
                        {
                            ctx.logout();
                        }
                        catch (LoginException e)
                        {
                            // A failed logout is printed and does not stop the rest of the
                            // cleanup.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

	/**
     * Build context impl
     */
    static class BuildContext implements IContextProvider {

        /**
         * Unknown ids give an empty string instead of null, in this and the contexts below.
         */
        public String getContext(String id) {
            // some id impls
            if ("id".equals(id)) {
                return BuildIdWrapper.getBuildId();
            }
            if ("date".equals(id)) {
            	return BuildIdWrapper.getBuildDate();
            }
            if ("description".equals(id)) {
                return BuildIdWrapper.getBuildDesc();
            }
            if ("serial".equals(id)) {
                return BuildIdWrapper.getSerialNo();
            }
            return "";
        }
    }

    static class SystemContext implements IContextProvider {

        public String getContext(String id) {
            // some id impls
            if ("memory".equals(id)) {
                return "" + Runtime.getRuntime().totalMemory();
            }
            if ("memorymb".equals(id)) {
                // Bytes are divided by a tenth of a megabyte, truncated to int, then divided by
                // 10, giving megabytes to one decimal. For example 268435456 bytes / 104857.6 =
                // 2560, shown as 256.0.
                return "" + (Math.abs((int) (Runtime.getRuntime().totalMemory() / (1024 * 1024 / 10.0))) / 10.0);
            }
            if ("free".equals(id)) {
                return "" + Runtime.getRuntime().freeMemory();
            }
            if ("freemb".equals(id)) {
                return "" + (Math.abs((int) (Runtime.getRuntime().freeMemory() / (1024 * 1024 / 10.0))) / 10.0);
            }
            if ("memused".equals(id)) {
                return "" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
            }
            if ("memusedmb".equals(id)) {
                return "" + (Math.abs((int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024 / 10.0))) / 10.0);
            }

            return "";
        }
    }

    static class PropertiesContext implements IContextProvider {

        public String getContext(String id) {
            // some id impls
            String p = System.getProperty(id);
            if (p != null) {
                return p;
            }
            return "";
        }
    }

    /**
     * Supplies all the parameters needed to start the <code>DesktopWindow</code>.
     *
     * @param args supplied parameters
     */
    public static void main(String[] args)
    {
        try {
            showVersion();
            if (args.length > 0) {
                String splash = resRoot + "images/Splash.jpg";
                File f = new File(splash);
                if (f.exists()) {
                    new SplashScreen(splash, null, 10);
                }
                // Basic console logging covers the time before preInit configures logging from the
                // properties file.
                BasicConfigurator.configure();
                Env a = new Env(args);
                // Set to global instance
                arguments = new Env(args);
                ApplicationRunner.setCommandLine(args);
                String configFile = a.getString("config");
                // Command-line entries are copied into the Env read from the config file, which
                // then replaces the command-line Env.
                if (configFile != null) {
                    Env config = new Env(configFile, false);
                    config.copy(a);
                    a = config;
                }
                String logProps = a.getString("log", null);
                String servicesFile = a.getString("servicesfile");
                String service = a.getString("service");
                String props = a.getString("properties");
                // Desktop will take precedence over App as startup.
                String desktopId = a.getString("desktop");
                if (desktopId != null) {
                	// startupId is set before preInit so that the matching startup config is
                	// loaded and error dialogs can use it as their title.
                	startupId = desktopId;
                    preInit(logProps, servicesFile, service, props);
	                runDesktop(desktopId, a);
                } else {
                    String appClass = a.getString("app");
	                if (appClass != null) {
	                	startupId = appClass;
	                    preInit(logProps, servicesFile, service, props);
	                    runApplication(appClass, a);
	                } else {
		                showUsage();
		            }
                }
            } else {
                showUsage();
            }
        } catch (Throwable e) {
            // Any failure during startup shows one dialog titled with the startup id when known,
            // and exits with status 1.
            String title = "Error";
            if (startupId != null)
                title = startupId;
            JOptionPane.showMessageDialog(null, "Startup failed", title, JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    private static void showVersion(){
    	String buildId = BuildIdWrapper.getBuildId();
    	String buildDate = BuildIdWrapper.getBuildDate();
        String buildDescription = BuildIdWrapper.getBuildDesc();
    	System.out.println("VENDORAPP, "+buildDescription+" (build " + buildId + "), " + buildDate);
    }

    /**
     * Writes the usage instructions to standard out.
     */
    private static void showUsage()
    {
        System.out.println("\nUsage: Client <-log PropertiesFile> <-servicesfile ServiceXML> <-service ServiceId>");
        System.out.println("              <-properties Properties> <-app Application ID> <Application Parameters>");
        System.out.println();
        System.out.println("   or: Client <-log PropertiesFile> <-servicesfile ServiceXML> <-service ServiceId>");
        System.out.println("              <-desktop DesktopId> <-ip IPAddress> <-community CommunityString>");
        System.out.println("              <-user UserId> <-properties Properties> <-passwordstore #> (1 = plaintext, 2 = scrambled)");
        System.out.println();
        System.out.println("   or: Client <-config configFile>");
        System.out.println();
        System.out.println("The application parameters are only passed to a valid DesktopWindow.");
        System.out.println("Properties have the format: -properties prop1=foo:prop2=bar.");
    }

    /**
     * Null until main has run with at least one argument.
     */
    public static Env getArguments()
    {
        return arguments;
    }

    public static void exit()
    {
        // Shared cleanup runs before the JVM exits with status 0.
        cleanUp.cleanUp();
        System.exit(0);
    }
}
