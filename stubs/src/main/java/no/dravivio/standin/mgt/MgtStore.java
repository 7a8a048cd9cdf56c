package no.dravivio.standin.mgt;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import no.dravivio.common.val.AxxDouble;
import no.dravivio.common.val.AxxDoubleConstraint;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxIntStepConstraint;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.common.val.AxxStepInteger;
import no.dravivio.common.val.AxxUInt64;
import no.dravivio.common.val.AxxUInt64Constraint;
import no.dravivio.common.val.ByteArray;
import no.dravivio.common.val.ByteArrayConstraint;
import no.dravivio.im.common.OctetString;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.standin.StandInIO;

/**
 * Stand-in for the object store of the management server: the managed objects, their
 * attributes and parents, the equipment type and features of each network element. It is
 * filled once from the data file {@code /mgt-standin-data.xml} on the class path (which also
 * holds the function-factory values) and keeps in
 * memory everything the client sets, creates, deletes and invokes.
 */
public final class MgtStore {

	/** Data file on the class path. */
	public static final String DATA_FILE = "/mgt-standin-data.xml";

	/** One managed object. */
	public static final class Mo {
		/** Its id. */
		public final MOID id;
		/** Its parent, or null. */
		public MOID parent;
		/** Its attributes in data-file order. */
		public final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

		Mo(MOID id, MOID parent) {
			this.id = id;
			this.parent = parent;
		}
	}

	/** One operation the client invoked. */
	public static final class Invocation {
		/** The object. */
		public final MOID moid;
		/** The operation. */
		public final String operation;
		/** The arguments. */
		public final Object[] params;

		Invocation(MOID moid, String operation, Object[] params) {
			this.moid = moid;
			this.operation = operation;
			this.params = params;
		}
	}

	private static MgtStore instance;

	private final Map<MOID, Mo> objects = new LinkedHashMap<MOID, Mo>();

	private final Map<String, String> equipmentTypes = new HashMap<String, String>();

	private final Map<String, Element> equipmentElements = new HashMap<String, Element>();

	private final Map<String, Set<String>> features = new HashMap<String, Set<String>>();

	private final List<Invocation> invocations = new ArrayList<Invocation>();

	private final Map<String, String> functions = new HashMap<String, String>();

	private int nextId = 1;

	/** The server's notification sender: one thread, so notifications arrive in order. */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Stand-in notifications");
			t.setDaemon(true);
			return t;
		}
	});

	private MgtStore() {
	}

	/**
	 * @return the store, loaded from the data file on first use
	 */
	public static synchronized MgtStore getInstance() {
		if (instance == null) {
			instance = new MgtStore();
			instance.load();
		}
		return instance;
	}

	/**
	 * Forgets every change and loads the data file again.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	private void load() {
		try {
			Document doc = StandInIO.readData(DATA_FILE);
			NodeList eqs = doc.getElementsByTagName("equipment");
			for (int i = 0; i < eqs.getLength(); i++) {
				Element e = (Element) eqs.item(i);
				equipmentTypes.put(e.getAttribute("rid"), e.getAttribute("type"));
				equipmentElements.put(e.getAttribute("rid"), e);
			}
			NodeList fs = doc.getElementsByTagName("feature");
			for (int i = 0; i < fs.getLength(); i++) {
				Element e = (Element) fs.item(i);
				String rid = e.getAttribute("rid");
				featureSet(rid.length() == 0 ? null : rid).add(e.getAttribute("id"));
			}
			NodeList fn = doc.getElementsByTagName("function");
			for (int i = 0; i < fn.getLength(); i++) {
				Element e = (Element) fn.item(i);
				functions.put(e.getAttribute("group") + "/" + e.getAttribute("name"), e.getAttribute("value"));
			}
			NodeList os = doc.getElementsByTagName("object");
			for (int i = 0; i < os.getLength(); i++) {
				Element e = (Element) os.item(i);
				MOID id = new MOID(e.getAttribute("class"), e.getAttribute("oid"), new RID(e.getAttribute("rid")));
				String p = e.getAttribute("parent");
				Mo mo = new Mo(id, p.length() == 0 ? null : MOID.createMOID(p));
				NodeList as = e.getElementsByTagName("attribute");
				for (int j = 0; j < as.getLength(); j++) {
					Element a = (Element) as.item(j);
					mo.attributes.put(a.getAttribute("name"), value(a.getAttribute("type"), a.getAttribute("value")));
				}
				objects.put(id, mo);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read " + DATA_FILE, e);
		}
	}

	private static Object value(String type, String text) {
		if ("int".equals(type)) {
			return Integer.valueOf(text);
		}
		if ("boolean".equals(type)) {
			return Boolean.valueOf(text);
		}
		if ("moid".equals(type)) {
			return MOID.createMOID(text);
		}
		if ("ref".equals(type)) {
			return new AttRef(MOID.createMOID(text));
		}
		if ("table".equals(type)) {
			return new TableRef(MOID.createMOID(text));
		}
		if ("axxint".equals(type)) {
			return new AxxInteger(Long.parseLong(text));
		}
		if ("enum".equals(type)) {
			// "value:label" or "value:value=label;value=label;..." (every label the value may take)
			int n = Integer.parseInt(text.substring(0, text.indexOf(':')));
			AxxEnumConstraint c = new AxxEnumConstraint(text.substring(text.indexOf(':') + 1));
			if (c.getConstraintId().indexOf('=') < 0) {
				c.addValue(n, c.getConstraintId(), null, c.getConstraintId());
			} else {
				for (String item : c.getConstraintId().split(";")) {
					String[] p = item.split("=", 2);
					c.addValue(Integer.parseInt(p[0]), p[1], null, p[1]);
				}
			}
			return new AxxEnum(n, c);
		}
		if ("search".equals(type)) {
			// "value|class of the searched objects|search attribute|search command|MOID of the object it names"
			String[] p = text.split("\\|", 5);
			AxxSearchInteger v = new AxxSearchInteger(Long.parseLong(p[0]),
					new AxxIntSearchConstraint(p[2], p[1], null, p[2], null, p[3]));
			v.setMoid(p[4]);
			return v;
		}
		if ("double".equals(type)) {
			// "value|min..max"
			String[] p = text.split("\\|", 2);
			AxxDoubleConstraint c = new AxxDoubleConstraint(p[1]);
			AxxDoubleConstraint.parseDoubleConstraint(c, p[1]);
			return new AxxDouble(Double.parseDouble(p[0]), c);
		}
		if ("step".equals(type)) {
			// "value|min..max|step"
			String[] p = text.split("\\|", 3);
			String[] r = p[1].split("\\.\\.", 2);
			return new AxxStepInteger(Long.parseLong(p[0]), new AxxIntStepConstraint(p[1] + "|" + p[2],
					Long.parseLong(r[0]), Long.parseLong(r[1]), Long.parseLong(p[2])));
		}
		if ("uint64".equals(type)) {
			// "value|min..max"
			String[] p = text.split("\\|", 2);
			String[] r = p[1].split("\\.\\.", 2);
			return new AxxUInt64(new BigInteger(p[0]),
					new AxxUInt64Constraint(p[1], new BigInteger(r[0]), new BigInteger(r[1])));
		}
		if ("octet".equals(type)) {
			OctetString o = new OctetString();
			o.setStringValue(text);
			return o;
		}
		if ("bytes".equals(type)) {
			// "hex bytes|min..max" (lengths in bytes)
			String[] p = text.split("\\|", 2);
			String[] r = p[1].split("\\.\\.", 2);
			return new ByteArray(new ByteArray(p[0]).byteValue(),
					new ByteArrayConstraint(p[1], Integer.parseInt(r[0]), Integer.parseInt(r[1])));
		}
		if ("moidenum".equals(type)) {
			// "position|MOID;MOID;..." (the MOIDs are the labels)
			String[] p = text.split("\\|", 2);
			AxxMOIDEnumConstraint c = new AxxMOIDEnumConstraint(p[1], false, true);
			for (String label : p[1].split(";")) {
				c.addValue(MOID.createMOID(label), null);
			}
			return new AxxMOIDEnum(Integer.parseInt(p[0]), c);
		}
		return text;
	}

	private Set<String> featureSet(String rid) {
		Set<String> set = features.get(rid);
		if (set == null) {
			set = new HashSet<String>();
			features.put(rid, set);
		}
		return set;
	}

	/**
	 * @param moid an object id
	 * @return the object, or null
	 */
	public synchronized Mo get(MOID moid) {
		return moid == null ? null : objects.get(new MOID(moid.getClassname(),
				moid.getObjectId() == null ? null : moid.getObjectId().getId(), moid.getResourceId()));
	}

	/**
	 * @param pattern a pattern (null parts match anything)
	 * @return the matching ids in data-file order
	 */
	public synchronized List<MOID> query(MOID pattern) {
		List<MOID> list = new ArrayList<MOID>();
		for (MOID id : objects.keySet()) {
			if (pattern == null || pattern.matches(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * @param parent an object
	 * @return its children in data-file order
	 */
	public synchronized List<MOID> children(MOID parent) {
		List<MOID> list = new ArrayList<MOID>();
		for (Mo mo : objects.values()) {
			if (parent.equals(mo.parent)) {
				list.add(mo.id);
			}
		}
		return list;
	}

	/**
	 * Adds an object.
	 * @param id its id
	 * @param parent its parent, or null
	 * @return the new object
	 */
	public synchronized Mo add(MOID id, MOID parent) {
		Mo mo = new Mo(id, parent);
		objects.put(id, mo);
		return mo;
	}

	/**
	 * Removes an object and its children.
	 * @param id its id
	 * @return true when it was there
	 */
	public synchronized boolean remove(MOID id) {
		for (MOID child : children(id)) {
			remove(child);
		}
		return objects.remove(id) != null;
	}

	/**
	 * @return a new number for generated object ids
	 */
	public synchronized int nextId() {
		return nextId++;
	}

	/**
	 * @param rid a resource
	 * @return the equipment type of the element on it, or null
	 */
	public synchronized String getEquipmentType(RID rid) {
		return rid == null ? null : equipmentTypes.get(rid.getId());
	}

	/**
	 * @param rid a resource
	 * @param name a setting of its equipment element in the data file (protocol, url, user, password)
	 * @return the setting, or null
	 */
	public synchronized String getEquipmentSetting(RID rid, String name) {
		Element e = rid == null ? null : equipmentElements.get(rid.getId());
		return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
	}

	/**
	 * @param rid a resource, or null for the server
	 * @param id a feature id
	 * @return true when the feature is present
	 */
	public synchronized boolean hasFeature(RID rid, String id) {
		Set<String> set = features.get(rid == null ? null : rid.getId());
		return set != null && set.contains(id);
	}

	/**
	 * @param group function group
	 * @param name function name
	 * @return the value of the data file, or null
	 */
	public synchronized String getFunctionValue(String group, String name) {
		return functions.get(group + "/" + name);
	}

	/**
	 * Records an invoked operation and sends its audit record to the client.
	 * @param moid the object
	 * @param operation the operation
	 * @param params its arguments
	 */
	public synchronized void record(MOID moid, String operation, Object[] params) {
		Invocation inv = new Invocation(moid, operation, params);
		invocations.add(inv);
		sendNotification(AuditLogStandIn.auditRecord(invocations.size(), inv));
	}

	/**
	 * @return the operations invoked so far, oldest first
	 */
	public synchronized List<Invocation> getInvocations() {
		return new ArrayList<Invocation>(invocations);
	}

	/**
	 * Sends a notification to the client as the server does: on the server's own thread, in
	 * order, to the client's "NotificationHandler" service (dropped when there is none).
	 * @param notification the notification
	 */
	public void sendNotification(final Notification notification) {
		sender.execute(new Runnable() {
			public void run() {
				NotificationHandler handler = (NotificationHandler) ServiceLocator.getInstance().lookup(
						"NotificationHandler", false);
				if (handler != null) {
					handler.handleNotification(notification, null);
				}
			}
		});
	}
}
