package no.dravivio.standin.mgt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.feature.Feature;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Features;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

/**
 * Stand-in for the management server (and its relation service): an in-process service over
 * {@link MgtStore}. Reads and writes go to the store. An operation is run by the server-side
 * class named by the object's class when that class has a constructor {@code (MgtStore, MOID)}
 * and a public method of the operation's name; otherwise a "getX" operation without arguments
 * reads attribute X, and any other operation only is recorded. Every operation except "getX"
 * reads is recorded in the store. A class is described by the attributes of its object (or of
 * its first object in the store; none when it has no object); every object also has the
 * read-only attribute "Id", its MOID. Like the server, it tells the client of changes through
 * notifications ({@link MgtStore#sendNotification}): an attribute value change for each
 * attribute set, and an NE-management notification when a network element root is created or
 * deleted.
 */
public class ManagementServerStandIn extends DefaultBaseService implements ManagementServer, RelationService {

	/** Name of the attribute every object has: its own MOID. */
	public static final String ID = "Id";

	/** Object id of the root of a network element; creating or deleting one tells the client (type 22). */
	public static final String NE_ROOT = "eqroot";

	/** Class of the system root, the parent of the network element roots. */
	public static final String SYSTEM_ROOT = "no.dravivio.im.AXXTMN";

	/** NE-management notification types sent: NE added, NE removed. */
	public static final int NE_ADDED = 6, NE_REMOVED = 7;

	private MgtStore store() {
		return MgtStore.getInstance();
	}

	/** Starts the service and the server-side MBeans of the program ({@link DynamicMBeans}). */
	public void startup() {
		super.startup();
		DynamicMBeans.createAll(this);
	}

	private MgtStore.Mo find(MOID moid) {
		MgtStore.Mo mo = store().get(moid);
		if (mo == null) {
			throw new InstanceNotFoundException("No object " + moid);
		}
		return mo;
	}

	/** {@inheritDoc} */
	public MOIDList queryMBeans(MOID pattern) {
		MOIDList list = new MOIDList();
		list.addAll(store().query(pattern));
		return list;
	}

	/** {@inheritDoc} */
	public MOIDList queryMBeans(QueryPath path) {
		MOIDList list = new MOIDList();
		QueryPathElement e = path.getElements()[0];
		MgtStore.Mo mo = store().get(e.getMOID());
		if (mo == null) {
			return list;
		}
		List<MOID> found = new ArrayList<MOID>();
		if ("child".equals(e.getRole())) {
			if (mo.parent != null) {
				found.add(mo.parent);
			}
		} else {
			found.addAll(store().children(mo.id));
		}
		for (MOID m : found) {
			if (e.getClassFilter() == null || "*".equals(e.getClassFilter()) || e.getClassFilter().equals(m.getClassname())) {
				list.add(m);
			}
		}
		return list;
	}

	/** {@inheritDoc} */
	public RelationResult[] getReferencedMBeans(String relation, String role, MOID moid, String otherRole,
			String classFilter) {
		MgtStore.Mo mo = find(moid);
		List<MOID> found = new ArrayList<MOID>();
		if ("child".equals(role)) {
			if (mo.parent != null) {
				found.add(mo.parent);
			}
		} else {
			found.addAll(store().children(mo.id));
		}
		List<RelationResult> result = new ArrayList<RelationResult>();
		for (MOID m : found) {
			if (classFilter == null || "*".equals(classFilter) || classFilter.equals(m.getClassname())) {
				result.add(new RelationResult("parent", m));
			}
		}
		return result.toArray(new RelationResult[result.size()]);
	}

	/** {@inheritDoc} */
	public Object getAttribute(MOID moid, String name) {
		MgtStore.Mo mo = find(moid);
		if (ID.equals(name)) {
			return mo.id;
		}
		synchronized (store()) {
			if (!mo.attributes.containsKey(name)) {
				throw new OperationException("No attribute " + name + " in " + moid);
			}
			return mo.attributes.get(name);
		}
	}

	/** {@inheritDoc} */
	public AttributeList getAttributes(MOID moid, String[] names) {
		MgtStore.Mo mo = find(moid);
		AttributeList list = new AttributeList();
		synchronized (store()) {
			if (names == null) {
				list.add(ID, mo.id);
				for (Map.Entry<String, Object> e : mo.attributes.entrySet()) {
					list.add(e.getKey(), e.getValue());
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					list.add(names[i], ID.equals(names[i]) ? mo.id : mo.attributes.get(names[i]));
				}
			}
		}
		return list;
	}

	/** {@inheritDoc} */
	public void setAttribute(MOID moid, Attribute attribute) {
		MgtStore.Mo mo = find(moid);
		synchronized (store()) {
			mo.attributes.put(attribute.getName(), attribute.getValue());
		}
		MoAttributeList changed = new MoAttributeList(mo.id);
		changed.add(attribute);
		store().sendNotification(new AVCNotification(mo.id, changed,
				SequenceNumberGenerator.getInstance().getSequnceNumber()));
	}

	/** {@inheritDoc} */
	public void setAttributes(MOID moid, AttributeList attributes) {
		for (Iterator<Attribute> i = attributes.iterator(); i.hasNext();) {
			setAttribute(moid, i.next());
		}
	}

	/** {@inheritDoc} */
	public MBeanInfo getMBeanInfo(MOID moid) {
		List<MgtStore.Mo> samples = new ArrayList<MgtStore.Mo>();
		MgtStore.Mo mo = store().get(moid);
		if (mo != null) {
			samples.add(mo);
		} else {
			for (MOID m : store().query(new MOID(moid.getClassname(), null, (RID) null))) {
				samples.add(store().get(m));
				break;
			}
		}
		List<MBeanAttributeInfo> atts = new ArrayList<MBeanAttributeInfo>();
		atts.add(new MBeanAttributeInfo(ID, MOID.class.getName(), MBeanAttributeInfo.SIMPLE, false));
		synchronized (store()) {
			Map<String, Object> sample = samples.isEmpty() ? new HashMap<String, Object>() : samples.get(0).attributes;
			for (Map.Entry<String, Object> e : sample.entrySet()) {
				Object v = e.getValue();
				int kind = v instanceof TableRef ? MBeanAttributeInfo.TABLE
						: v instanceof AttRef ? MBeanAttributeInfo.COMPLEX : MBeanAttributeInfo.SIMPLE;
				MBeanAttributeInfo info = new MBeanAttributeInfo(e.getKey(), v == null ? String.class.getName() : v.getClass().getName(),
						kind, true);
				// a table's rights come from its Access attribute (bit 1 add, bit 2 delete)
				MgtStore.Mo table = v instanceof TableRef ? store().get(((TableRef) v).getMoid()) : null;
				Object access = table != null ? table.attributes.get("Access") : null;
				if (access instanceof Number) {
					int a = ((Number) access).intValue();
					info.setTableRights((a & 1) != 0, (a & 2) != 0);
				}
				atts.add(info);
			}
		}
		return new MBeanInfo(moid.getClassname(), atts.toArray(new MBeanAttributeInfo[atts.size()]),
				new MBeanOperationInfo[0], new BusinessRuleDefinition[0]);
	}

	/** {@inheritDoc} */
	public Object invoke(MOID moid, String operation, Object[] params, String[] signature) {
		MgtStore.Mo mo = find(moid);
		Object[] args = params == null ? new Object[0] : params;
		if (!(operation.startsWith("get") && args.length == 0)) {
			store().record(moid, operation, args);
		}
		Object target = serverObject(mo.id);
		if (target != null) {
			Method m = findMethod(target.getClass(), operation, args.length);
			if (m != null) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof RuntimeException) {
						throw (RuntimeException) t;
					}
					throw new OperationException(t.getMessage(), t);
				} catch (IllegalAccessException e) {
					throw new OperationException(e.getMessage(), e);
				}
			}
		}
		if (operation.startsWith("get") && args.length == 0) {
			return getAttribute(moid, operation.substring(3));
		}
		return null;
	}

	private static Method findMethod(Class<?> c, String name, int count) {
		Method[] ms = c.getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == count
					&& ms[i].getDeclaringClass() != Object.class) {
				return ms[i];
			}
		}
		return null;
	}

	private Object serverObject(MOID moid) {
		try {
			Class<?> c = Class.forName(moid.getClassname());
			Constructor<?> k = c.getConstructor(MgtStore.class, MOID.class);
			return k.newInstance(store(), moid);
		} catch (Exception e) {
			return null;
		}
	}

	/** {@inheritDoc} */
	public void create(MOID moid, AttributeList attributes, Object[] params) {
		if (store().get(moid) != null) {
			throw new InstanceAlreadyExistsException("Object exists: " + moid);
		}
		boolean ne = moid.getObjectId() != null && NE_ROOT.equals(moid.getObjectId().getId());
		// a network element root is kept under the system root, as those of the data file
		List<MOID> root = store().query(new MOID(SYSTEM_ROOT, null, (RID) null));
		MgtStore.Mo mo = store().add(moid, ne && !root.isEmpty() ? root.get(0) : null);
		if (attributes != null) {
			synchronized (store()) {
				for (Iterator<Attribute> i = attributes.iterator(); i.hasNext();) {
					Attribute a = i.next();
					mo.attributes.put(a.getName(), a.getValue());
				}
			}
		}
		if (ne) {
			store().sendNotification(new NeMgtNotification(NE_ADDED, mo.id));
		}
	}

	/** {@inheritDoc} */
	public void delete(MOID moid) {
		if (!store().remove(moid)) {
			throw new InstanceNotFoundException("No object " + moid);
		}
		if (moid.getObjectId() != null && NE_ROOT.equals(moid.getObjectId().getId())) {
			store().sendNotification(new NeMgtNotification(NE_REMOVED, moid));
		}
	}

	/** {@inheritDoc} */
	public String getEquipmentType(RID rid) {
		return store().getEquipmentType(rid);
	}

	/** {@inheritDoc} */
	public boolean isEnabled(MOID equipment, String feature) {
		return store().hasFeature(equipment == null ? null : equipment.getResourceId(), feature);
	}

	/** {@inheritDoc} */
	public Feature getFeature(MOID equipment, String id) {
		if (!isEnabled(equipment, id)) {
			return new Feature(id, Feature.NOT_INSTALLED, false, false, false, false, false, "");
		}
		// the stand-in grants no licence: a feature's licence is never installed
		return new Feature(id, id, true, false, true, true, false, null);
	}

	/** {@inheritDoc} */
	public Features getFeatures(final MOID equipment, boolean refresh) {
		return new Features() {
			public boolean isEnabled(String id) {
				return ManagementServerStandIn.this.isEnabled(equipment, id);
			}
		};
	}

	/** {@inheritDoc} */
	public boolean isInstanceOf(MOID moid, String classname) {
		if (classname.equals(moid.getClassname())) {
			return true;
		}
		try {
			return Class.forName(classname).isAssignableFrom(Class.forName(moid.getClassname()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
