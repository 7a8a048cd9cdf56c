/*
 * Runs another class's static main method on a daemon thread as a service configured by service
 * properties. startup reads the class name, an argument string and a separator, and splits the
 * arguments into an array. It then looks up main(String[]) by reflection and hands it to a Runner
 * on a named thread before calling the superclass startup. Lookup failures are logged as warnings,
 * and startup still completes.
 */
package no.dravivio.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.thread.AxxThread;

public class ExternalMainClassService extends DefaultBaseService {

	
	Logger log;
	
	public static final String PROP_MAINCLASS = "mainclass";
	public static final String PROP_SEPARATOR = "separator";
	public static final String PROP_ARGUMENTS = "arguments";
	
	class Runner implements Runnable {
	
		private Method main;
		private String[] args;

		public Runner(Method main, String[] argStrings) {
			this.main = main;
			this.args = argStrings;
		}
	
		/** ((non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			
			try {
				// Passes the array as the single argument of a static call; an exception from main
				// is rethrown as EnvironmentException on the runner thread.
				main.invoke(null, new Object[] {args});
			} catch (Exception e) {
				throw new EnvironmentException("Failed to execute main method", e);
			}
		}
	}
	/* (non-Javadoc)
	 * @see no.dravivio.common.as.DefaultBaseService#startup()
	 */
	@Override
	public void startup() {
		
		// The logger is named per service instance and must be set before any of the warnings
		// below.
		this.log = Logger.getLogger("common.util.ExternalMainClass." + getName());
		// Skeleton startup procedure for the mainclass daemon
		// 0. Check configuration for classname and arguments to start with
		String clsName = getProperties().getProperty(PROP_MAINCLASS);
		// Defaults to a comma. StringTokenizer treats each character as a delimiter and drops
		// empty tokens, so "a,,b" gives two arguments.
		String sep = getProperties().getProperty(PROP_SEPARATOR, ",");
		String args = getProperties().getProperty(PROP_ARGUMENTS);

		// 1. Load the class and search for the main method
		if (null != clsName) {
			
			try {
				Class cls = Class.forName(clsName);
				Method main = cls.getMethod("main", new Class[] {String[].class});
				String[] argStrings = new String[0];
				// 2. Split the args up..
				if (null != args) {
					List l = new ArrayList();
					StringTokenizer st = new StringTokenizer(args, sep);
					while (st.hasMoreTokens()) {
						l.add(st.nextToken());
					}
					argStrings = new String[l.size()];
					l.toArray(argStrings);
				}
				// 3. Start the main method in a daemon thread
				AxxThread t = new AxxThread(new Runner(main, argStrings), getName() + "-runner");
				t.setDaemon(true);
				t.start();
			} catch (ClassNotFoundException e) {
				log.warn("Mainclass not found: " + clsName);
			} catch (SecurityException e) {
				log.warn(" SecurityException:"+e.getMessage(),e);
			} catch (NoSuchMethodException e) {
				log.warn("No 'main' method in class: " + clsName);
			}
		} else {
			log.warn("No mainclass specified for service: " + getName());
		}
		super.startup();
	}

}
