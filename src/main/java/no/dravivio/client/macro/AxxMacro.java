package no.dravivio.client.macro;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Logger;

/**
 * Runs the script calls of a form ("onLoad", "enabled", ...). A call "Context.Command(...)" is a
 * command string run by CommandManager; it gives its result object, or whether it succeeded. A
 * call "name('a','b')" runs the public method of that name of the macro (a subclass) with the
 * string arguments.
 */
public class AxxMacro {

	private static Logger log = Logger.getLogger(AxxMacro.class);

	/** The context the script runs for. */
	protected ApplicationContext appContext;

	/** Sets the context the script runs for. */
	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * Runs a call; null when it fails.
	 */
	public Object call(String call) {
		if (call == null) {
			return null;
		}
		call = call.trim();
		int p = call.indexOf('(');
		String name = p < 0 ? call : call.substring(0, p).trim();
		if (name.indexOf('.') > 0) {
			AxxResult r = CommandManager.getInstance().execute(call,
				appContext != null ? appContext.getDesktopWindow() : null);
			if (r == null) {
				return null;
			}
			return r.getResultObject() != null ? r.getResultObject() : Boolean.valueOf(r.isOK());
		}
		List<String> args = p < 0 ? new ArrayList<String>() : split(call.substring(p + 1, call.lastIndexOf(')') > p
			? call.lastIndexOf(')') : call.length()));
		Method[] ms = getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.size()) {
				try {
					return ms[i].invoke(this, args.toArray());
				} catch (Exception e) {
					log.error("Script call failed: " + call, e);
					return null;
				}
			}
		}
		log.warn("Unknown script call: " + call);
		return null;
	}

	/** Splits "'a', b" into its arguments; quotes (') keep commas and are removed. */
	private static List<String> split(String list) {
		List<String> args = new ArrayList<String>();
		if (list.trim().length() == 0) {
			return args;
		}
		StringBuffer sb = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				args.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		args.add(sb.toString().trim());
		return args;
	}
}
