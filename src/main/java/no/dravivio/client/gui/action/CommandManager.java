package no.dravivio.client.gui.action;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;

/**
 * Runs command strings of the form <code>Context.Command(key:value,key:'quoted value')</code>.
 * The context is an application context registered with {@link #add(ApplicationContext)} (an
 * open application) or, failing that, an application known to ApplicationManager; the command is
 * the id of one of its actions. Placeholders <code>%ctx.key%</code> are resolved first.
 */
public class CommandManager {

	private static Logger log = Logger.getLogger(CommandManager.class);

	private static CommandManager instance;

	/** How unresolved placeholders are returned by resolveContext. */
	public enum ReturnMode {
		/** Keep "%key%" as it is. */
		KEEP,
		/** Replace it with an empty string. */
		BLANK,
		/** Replace it with its key, without the percent signs. */
		UNKNOWNOID
	}

	private Map<String, ApplicationContext> contexts = new HashMap<String, ApplicationContext>();

	private CommandManager() {
	}

	/**
	 * Creates the single instance (once).
	 */
	public static synchronized void create() {
		if (instance == null) {
			instance = new CommandManager();
		}
	}

	/**
	 * The single instance, or null before create.
	 */
	public static CommandManager getInstance() {
		return instance;
	}

	/**
	 * Registers a context under its name.
	 */
	public synchronized void add(ApplicationContext ac) {
		contexts.put(ac.getName(), ac);
	}

	/**
	 * Removes a context.
	 */
	public synchronized void remove(ApplicationContext ac) {
		if (contexts.get(ac.getName()) == ac) {
			contexts.remove(ac.getName());
		}
	}

	/**
	 * The registered context of that name, or the application context ApplicationManager knows
	 * under that id.
	 */
	public synchronized ApplicationContext getContext(String name) {
		ApplicationContext ac = contexts.get(name);
		if (ac == null && ApplicationManager.getInstance() != null) {
			ac = ApplicationManager.getInstance().getApplicationContext(name);
		}
		return ac;
	}

	/**
	 * Runs a command string. Placeholders are resolved against the provider, or the
	 * ApplicationManager contexts when it is null.
	 */
	public AxxResult execute(String command, IContextProvider provider) {
		if (command == null) {
			return AxxResult.error("No command");
		}
		if (provider == null && ApplicationManager.getInstance() != null) {
			provider = ApplicationManager.getInstance().getContext();
		}
		Map<String, String> params = getParams(command);
		if (provider != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				p.setValue(resolveContext(p.getValue(), provider));
			}
			command = resolveContext(command, provider);
		}
		CommandID cid = getCommandId(command);
		if (cid.size() < 2) {
			return AxxResult.error("Illegal command: " + command);
		}
		String action = cid.removeLast();
		ApplicationContext ac = getContext(cid.toString());
		if (ac == null) {
			log.error("Unknown context in command: " + command);
			return AxxResult.error("Unknown context: " + cid);
		}
		CommandID actionId = new CommandID(action);
		return ac.execute(actionId, params);
	}

	/**
	 * The dotted id before the parameter list.
	 */
	public CommandID getCommandId(String command) {
		command = command.trim();
		int p = command.indexOf('(');
		return new CommandID(p < 0 ? command : command.substring(0, p));
	}

	/**
	 * The parameters in the parentheses, in their order. Values may be quoted with ' (also
	 * written &amp;apos;) to hold commas and colons.
	 */
	public Map<String, String> getParams(String command) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		command = command.replace("&apos;", "'");
		int start = command.indexOf('(');
		int end = command.lastIndexOf(')');
		if (start < 0 || end < start) {
			return params;
		}
		String list = command.substring(start + 1, end);
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		boolean inValue = false;
		boolean quoted = false;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (quoted) {
				if (c == '\'') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '\'' && inValue) {
				quoted = true;
			} else if (c == ':' && !inValue) {
				inValue = true;
			} else if (c == ',') {
				putParam(params, key, value);
				inValue = false;
			} else if (inValue) {
				value.append(c);
			} else {
				key.append(c);
			}
		}
		putParam(params, key, value);
		return params;
	}

	private static void putParam(Map<String, String> params, StringBuffer key, StringBuffer value) {
		String k = key.toString().trim();
		if (k.length() > 0) {
			params.put(k, value.toString().trim());
		}
		key.setLength(0);
		value.setLength(0);
	}

	/**
	 * Makes the parameter object of an action: an instance of the public static AxxParam class
	 * nested in the action class (or a superclass), or a plain AxxParam. Each entry goes to the
	 * public field of its name through that field's setValue(String); the others go to its Env.
	 */
	public static AxxParam createParam(AxxAction action, Map<String, String> params) {
		AxxParam p = null;
		for (Class<?> c = action.getClass(); c != null && p == null; c = c.getSuperclass()) {
			Class<?>[] nested = c.getDeclaredClasses();
			for (int i = 0; i < nested.length && p == null; i++) {
				if (AxxParam.class.isAssignableFrom(nested[i]) && Modifier.isStatic(nested[i].getModifiers())) {
					try {
						p = (AxxParam) nested[i].newInstance();
					} catch (Exception e) {
						log.error("Can not create parameters " + nested[i].getName(), e);
					}
				}
			}
		}
		if (p == null) {
			p = new AxxParam();
		}
		if (params == null) {
			return p;
		}
		Env rest = p.getEnv();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!setField(p, e.getKey(), e.getValue())) {
				rest.set(e.getKey(), e.getValue());
			}
		}
		return p;
	}

	private static boolean setField(AxxParam p, String name, String value) {
		try {
			Field f = p.getClass().getField(name);
			Object v = f.get(p);
			if (v == null) {
				return false;
			}
			Method m = v.getClass().getMethod("setValue", String.class);
			m.invoke(v, value);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		} catch (Exception e) {
			log.warn("Can not set parameter " + name + "=" + value + ": " + e);
			return false;
		}
	}

	/**
	 * Replaces each placeholder %ctx.key% by the provider's value; unknown ones stay.
	 */
	public static String resolveContext(String text, IContextProvider provider) {
		return resolveContext(text, provider, ReturnMode.KEEP);
	}

	/**
	 * Replaces each placeholder %ctx.key% by the provider's value; unknown ones are returned as
	 * the mode says.
	 */
	public static String resolveContext(String text, IContextProvider provider, ReturnMode mode) {
		if (text == null || provider == null || text.indexOf('%') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (true) {
			int s = text.indexOf('%', pos);
			int e = s < 0 ? -1 : text.indexOf('%', s + 1);
			if (e < 0) {
				sb.append(text.substring(pos));
				break;
			}
			sb.append(text.substring(pos, s));
			String key = text.substring(s + 1, e);
			if (key.length() == 0 || key.indexOf(' ') >= 0) {
				sb.append('%');
				pos = s + 1;
				continue;
			}
			String value = null;
			if (key.length() > 0 && key.indexOf(' ') < 0) {
				try {
					value = provider.getContext(key);
				} catch (Throwable t) {
					value = null;
				}
			}
			if (value != null) {
				sb.append(value);
			} else if (mode == ReturnMode.BLANK) {
				// nothing
			} else if (mode == ReturnMode.UNKNOWNOID) {
				sb.append(key);
			} else {
				sb.append('%').append(key).append('%');
			}
			pos = e + 1;
		}
		return sb.toString();
	}
}
