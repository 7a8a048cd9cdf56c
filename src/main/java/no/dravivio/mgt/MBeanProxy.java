package no.dravivio.mgt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Makes a client-side proxy of a managed object. The proxy implements {@link Mo} and the MBean
 * interface of the object's class ({@code <class>MBean}, or the class itself when it is an
 * interface, or the interfaces of the class); each call goes to
 * {@link ManagementServer#invoke(MOID, String, Object[], String[])} with the method name.
 */
public final class MBeanProxy implements InvocationHandler {

	private final MOID moid;

	private final ManagementServer server;

	private MBeanProxy(MOID moid, ManagementServer server) {
		this.moid = moid;
		this.server = server;
	}

	/**
	 * Creates a proxy of an object.
	 * @param moid the object
	 * @param server the management server
	 * @return the proxy, castable to the MBean interface of the object's class
	 */
	public static Mo createInstance(MOID moid, ManagementServer server) {
		Set<Class<?>> types = new LinkedHashSet<Class<?>>();
		types.add(Mo.class);
		String cls = moid.getClassname();
		if (cls != null) {
			ClassLoader loader = MBeanProxy.class.getClassLoader();
			try {
				Class<?> c = Class.forName(cls, false, loader);
				if (c.isInterface()) {
					types.add(c);
				} else {
					for (Class<?> i : c.getInterfaces()) {
						types.add(i);
					}
				}
			} catch (ClassNotFoundException e) {
				// no client-side class of that name; its MBean interface may still exist
			}
			try {
				types.add(Class.forName(cls + "MBean", false, loader));
			} catch (ClassNotFoundException e) {
				// only Mo
			}
		}
		return (Mo) Proxy.newProxyInstance(MBeanProxy.class.getClassLoader(), types.toArray(new Class<?>[types.size()]),
				new MBeanProxy(moid, server));
	}

	/** {@inheritDoc} */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) {
				return Boolean.valueOf(args[0] instanceof Mo && moid.equals(((Mo) args[0]).getId()));
			}
			if (name.equals("hashCode")) {
				return Integer.valueOf(moid.hashCode());
			}
			return "MBeanProxy[" + moid + "]";
		}
		if (name.equals("getId") && method.getParameterTypes().length == 0) {
			return moid;
		}
		Class<?>[] params = method.getParameterTypes();
		String[] signature = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			signature[i] = params[i].getName();
		}
		Object result = server.invoke(moid, name, args == null ? new Object[0] : args, signature);
		Class<?> type = method.getReturnType();
		if (result == null && type.isPrimitive() && type != void.class) {
			if (type == boolean.class) {
				return Boolean.FALSE;
			}
			if (type == char.class) {
				return Character.valueOf((char) 0);
			}
			return defaultNumber(type);
		}
		return result;
	}

	private static Object defaultNumber(Class<?> type) {
		if (type == long.class) {
			return Long.valueOf(0);
		}
		if (type == double.class) {
			return Double.valueOf(0);
		}
		if (type == float.class) {
			return Float.valueOf(0);
		}
		if (type == short.class) {
			return Short.valueOf((short) 0);
		}
		if (type == byte.class) {
			return Byte.valueOf((byte) 0);
		}
		return Integer.valueOf(0);
	}
}
