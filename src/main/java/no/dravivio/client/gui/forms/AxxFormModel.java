package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.nodes.Table;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * The model of a form: a tree of {@link AxxFormNode}s read from a form file (XML, root tag
 * <code>form</code>). Nodes with an <code>id</code> are bound to that MBean attribute of their
 * object; {@link #fetch} reads the values from the management server and {@link #commit} writes
 * the edited ones back.
 */
public class AxxFormModel implements IContextProvider, no.dravivio.mgt.rule.inf.IContextProvider {

	/** Node classes by tag (FormElements.xml), read once. */
	private static Map<String, String> nodeClasses;

	private AxxFormNode root;
	private String scriptClass;
	private AxxMacro script;
	private Address address;
	private List<AxxFormModelListener> listeners = new ArrayList<AxxFormModelListener>();
	private List<PropertyChangeListener> ruleListeners = new ArrayList<PropertyChangeListener>();
	private Map<MOID, IBusinessRule> businessRules = new HashMap<MOID, IBusinessRule>();

	/** Hands the rules' results (source: the object, name: the attribute) to the rule listeners. */
	private PropertyChangeListener ruleForwarder = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			for (PropertyChangeListener l : new ArrayList<PropertyChangeListener>(ruleListeners)) {
				l.propertyChange(e);
			}
		}
	};

	/** Creates a model with an empty root node. */
	public AxxFormModel() {
		root = new AxxFormNode();
		root.setTag(AxxFormConstants.TAG_FORM);
		root.setModel(this);
	}

	/**
	 * Reads the form file the address names (its path, relative to the working folder); the
	 * root object is the address's MOID unless the form names one.
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws Exception when the file cannot be read
	 */
	public AxxFormModel(Address address) throws Exception {
		this();
		this.address = address;
		Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(address.getPath())).getDocumentElement();
		copyAttributes(doc, root);
		addChildren(doc, root);
		if (root.getMOID() == null) {
			root.setMOID(address.getMOID());
		}
		root.setModel(this);
	}

	private void addChildren(Element element, AxxFormNode parent) throws Exception {
		if (nodeClasses == null) {
			nodeClasses = FormUtil.getNodes();
		}
		Map<String, String> classes = nodeClasses;
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String tag = e.getTagName();
			if (tag.equals(AxxFormConstants.TAG_SCRIPT)) {
				scriptClass = e.getAttribute(AxxFormConstants.ATTR_CLASS);
			} else if (tag.equals(AxxFormConstants.TAG_INCLUDE)) {
				File file = new File(new File(address.getPath()).getParentFile(), e.getAttribute("file"));
				Element inc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
				addChildren(inc, parent);
			} else if (!tag.equals(AxxFormConstants.TAG_RULE)) {
				String cls = classes.get(tag);
				AxxFormNode node = cls != null ? (AxxFormNode) Class.forName(cls).newInstance() : new AxxFormNode();
				node.setTag(tag);
				copyAttributes(e, node);
				parent.add(node);
				addChildren(e, node);
			}
		}
	}

	private void copyAttributes(Element e, AxxFormNode node) {
		NamedNodeMap atts = e.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			Node a = atts.item(i);
			node.getProperties().put(a.getNodeName(), a.getNodeValue());
		}
		String id = e.getAttribute(AxxFormConstants.ATTR_ID);
		if (id.length() > 0) {
			node.setId(id);
		}
		String moid = e.getAttribute(AxxFormConstants.ATTR_MOID);
		if (moid.length() > 0 && moid.indexOf('%') < 0) {
			node.setMOID(MOID.createMOID(moid));
		}
	}

	/** @return the root node. */
	public AxxFormNode getRoot() {
		return root;
	}

	/** @return the address the form was read from, or null. */
	public Address getAddress() {
		return address;
	}

	/** Sets the object of the root node, unless the form names its own (root <code>moid</code>). */
	public void setMOID(MOID moid) {
		if (root.getProperty(AxxFormConstants.ATTR_MOID) == null) {
			root.setMOID(moid);
		}
	}

	/** Adds a node under a parent. */
	public void add(AxxFormNode parent, AxxFormNode node) {
		parent.add(node);
		node.setModel(this);
	}

	/** Removes all nodes under the root. */
	public void removeAll() {
		root.removeAll();
	}

	/** @return all nodes, root first. */
	public AxxFormNode[] getAllNodes() {
		List<AxxFormNode> list = new ArrayList<AxxFormNode>();
		collect(root, list);
		return list.toArray(new AxxFormNode[list.size()]);
	}

	private void collect(AxxFormNode node, List<AxxFormNode> list) {
		list.add(node);
		for (AxxFormNode child : node.getChildren()) {
			collect(child, list);
		}
	}

	/** @return the first node with the id, or null. */
	public AxxFormNode getNode(String id) {
		for (AxxFormNode node : getAllNodes()) {
			if (id.equals(node.getId())) {
				return node;
			}
		}
		return null;
	}

	/** @return the nodes bound to the attribute id of the object. */
	public AxxFormNode[] getNodes(MOID moid, String id) {
		List<AxxFormNode> list = new ArrayList<AxxFormNode>();
		for (AxxFormNode node : getAllNodes()) {
			if (id.equals(node.getId()) && moid != null && moid.equals(node.getMOID())) {
				list.add(node);
			}
		}
		return list.toArray(new AxxFormNode[list.size()]);
	}

	/** @return the nodes with the id whose object is named by the context (its text or class name). */
	public AxxFormNode[] getNodes(String context, String id) {
		List<AxxFormNode> list = new ArrayList<AxxFormNode>();
		for (AxxFormNode node : getAllNodes()) {
			MOID m = node.getMOID();
			if (id.equals(node.getId()) && (context == null
					|| (m != null && (context.equals(m.toString()) || context.equals(m.getClassname()))))) {
				list.add(node);
			}
		}
		return list.toArray(new AxxFormNode[list.size()]);
	}

	/**
	 * @return the form's script: an instance of the macro class its <code>script</code> element
	 *         names (<code>class</code>), made once; null when the form has none
	 */
	public AxxMacro getScript() {
		if (script == null && scriptClass != null && scriptClass.length() > 0) {
			try {
				script = (AxxMacro) Class.forName(scriptClass).newInstance();
			} catch (Exception e) {
				Logger.getLogger().error("Unable to create form script " + scriptClass, e);
			}
		}
		return script;
	}

	/** Resolves <code>%..%</code> in the nodes' <code>moid</code> properties against this model. */
	public void resolveContext() throws Exception {
		for (AxxFormNode node : getAllNodes()) {
			String m = (String) node.getProperty(AxxFormConstants.ATTR_MOID);
			if (m != null && m.indexOf('%') >= 0) {
				node.setMOID(MOID.createMOID(CommandManager.resolveContext(m, this)));
			}
		}
	}

	/**
	 * Reads the values of all bound nodes from the management server (a node whose attribute
	 * cannot be read, e.g. one the equipment lacks, keeps no value), loads the business rules of
	 * their objects' classes and evaluates them.
	 */
	public void fetch(ApplicationContext appContext) throws Exception {
		for (AxxFormNode node : getAllNodes()) {
			try {
				fetchValues(appContext, node);
			} catch (OperationException e) {
				Logger.getLogger().warn("Unable to read " + node.getId() + " of " + node.getMOID() + ": " + e.getMessage());
			}
			MOID moid = node.getMOID();
			if (node instanceof no.dravivio.client.gui.forms.nodes.Attribute && moid != null && !businessRules.containsKey(moid)) {
				IBusinessRule rule = null;
				try {
					rule = MgtUtil.getInstance().getBusinessRule(new MOID(moid.getClassname(), null, moid.getResourceId()));
				} catch (Exception e) {
					Logger.getLogger().debug("No business rule for " + moid, e);
				}
				if (rule != null) {
					rule.addPropertyChangeListener(ruleForwarder);
				}
				businessRules.put(moid, rule);
			}
		}
		evaluateRules();
	}

	/** Reads the value of one node: an attribute value, or for a table node its rows. */
	public void fetchValues(ApplicationContext appContext, AxxFormNode node) throws Exception {
		MOID moid = node.getMOID();
		if (node.getId() == null || moid == null || "true".equals(node.getProperty(AxxFormConstants.ATTR_IGNORE_FETCH))) {
			return;
		}
		if (node instanceof Table) {
			MOID tableMoid;
			if (moid.getObjectId() == null) {
				if (node.getPropertyConstraint() == null) {
					return;
				}
				tableMoid = new MOID(node.getPropertyConstraint().getType(), null, moid.getResourceId());
			} else {
				tableMoid = ((TableRef) MgtUtil.getInstance().getAttribute(moid, node.getId())).getMoid();
			}
			AxxMBTableModel table = new AxxMBTableModel();
			table.setMOID(tableMoid);
			table.load(appContext != null ? appContext.getDesktopWindow() : null);
			node.setValue(table);
		} else if (node instanceof no.dravivio.client.gui.forms.nodes.Attribute) {
			node.setValue(MgtUtil.getInstance().getAttribute(moid, node.getId()));
		}
		node.setEdited(false);
	}

	/** @return true when a node or a table row was changed by the user. */
	public boolean isEdited() {
		for (AxxFormNode node : getAllNodes()) {
			if (node.isEdited() || (node.getValue() instanceof AxxMBTableModel && ((AxxMBTableModel) node.getValue()).isEdited())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the edited values back: the edited attributes of each object in one set (a value
	 * outside its constraint, which its editor marks invalid, stays edited and unsaved), then the
	 * changed table rows.
	 * @return true when something was written
	 */
	public boolean commit(ApplicationContext appContext) throws Exception {
		Map<MOID, Map<String, Object>> sets = new LinkedHashMap<MOID, Map<String, Object>>();
		List<AxxFormNode> done = new ArrayList<AxxFormNode>();
		boolean saved = false;
		DesktopWindow dw = appContext != null ? appContext.getDesktopWindow() : null;
		for (AxxFormNode node : getAllNodes()) {
			if (node.getValue() instanceof AxxMBTableModel && ((AxxMBTableModel) node.getValue()).isEdited()) {
				((AxxMBTableModel) node.getValue()).save(dw);
				saved = true;
			} else if (node.isEdited() && node.getId() != null && node.getMOID() != null
					&& !(node.getValue() instanceof AxxValue && !((AxxValue) node.getValue()).isValid())) {
				Map<String, Object> map = sets.get(node.getMOID());
				if (map == null) {
					map = new LinkedHashMap<String, Object>();
					sets.put(node.getMOID(), map);
				}
				map.put(node.getId(), node.getValue());
				done.add(node);
			}
		}
		for (Map.Entry<MOID, Map<String, Object>> e : sets.entrySet()) {
			MgtUtil.getInstance().setAttributes(e.getKey(), e.getValue());
			saved = true;
		}
		for (AxxFormNode node : done) {
			node.setEdited(false);
		}
		return saved;
	}

	/** Evaluates the business rule of each object with the values of its nodes. */
	public void evaluateRules() {
		for (Map.Entry<MOID, IBusinessRule> e : businessRules.entrySet()) {
			IBusinessRule rule = e.getValue();
			if (rule == null) {
				continue;
			}
			AttributeList list = new AttributeList();
			for (AxxFormNode node : getAllNodes()) {
				if (node.getId() != null && e.getKey().equals(node.getMOID()) && list.getAttribute(node.getId()) == null) {
					list.add(node.getId(), node.getValue());
				}
			}
			try {
				if (rule.isMandatoryAttributesAvailable(list)) {
					rule.evaluate(e.getKey(), list, this, null);
				}
			} catch (Throwable t) {
				Logger.getLogger().error("Unable to evaluate business rule", t);
			}
		}
	}

	/** @return the objects of the form (the rules' contexts). */
	public Object[] getContexts() {
		return businessRules.keySet().toArray();
	}

	/** @return the value of the node bound to the attribute of the object (the context). */
	public Object getValue(Object context, String name) {
		AxxFormNode[] nodes = getNodes((MOID) context, name);
		return nodes.length > 0 ? nodes[0].getValue() : null;
	}

	/** @return the object (the context). */
	public MOID getMOID(Object context) {
		return (MOID) context;
	}

	/** @return the business rules by object. */
	public Map getBusinessRules() {
		return businessRules;
	}

	/** Adds a listener to business-rule results. */
	public void addBusinessRuleListener(PropertyChangeListener l) {
		if (!ruleListeners.contains(l)) {
			ruleListeners.add(l);
		}
	}

	/** Adds a model listener. */
	public void addModelListener(AxxFormModelListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/** Removes a model listener. */
	public void removeModelListener(AxxFormModelListener l) {
		listeners.remove(l);
	}

	/** Tells the model listeners that a node changed. */
	public void fireNodePropertyChanged(PropertyChangeEvent e) {
		for (AxxFormModelListener l : new ArrayList<AxxFormModelListener>(listeners)) {
			l.nodePropertyChanged(e);
		}
	}

	/**
	 * @return the value of the node with the id, else the context of the root object
	 *         (see MOIDContext)
	 */
	public String getContext(String id) {
		AxxFormNode node = getNode(id);
		if (node != null) {
			return node.getValue() != null ? node.getValue().toString() : null;
		}
		MOID moid = root.getMOID();
		return moid != null ? new MOIDContext(moid).getContext(id) : null;
	}

	/** Drops the listeners. */
	public void cleanUp() {
		for (IBusinessRule rule : businessRules.values()) {
			if (rule != null) {
				rule.removePropertyChangeListener(ruleForwarder);
			}
		}
		listeners.clear();
		ruleListeners.clear();
	}
}
