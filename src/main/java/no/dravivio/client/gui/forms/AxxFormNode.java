package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * One element of a form: its tag, its XML attributes as properties, its children and, when bound
 * to an MBean attribute (<code>id</code> of object <code>getMOID()</code>), its value.
 */
public class AxxFormNode {

	private String tag;
	private String id;
	private MOID moid;
	private Object value;
	private boolean edited;
	private AxxFormNode parent;
	private List<AxxFormNode> children = new ArrayList<AxxFormNode>();
	private Map<String, Object> properties = new HashMap<String, Object>();
	private AxxFormModel model;
	private PropertyConstraint constraint;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	/** Creates an empty node. */
	public AxxFormNode() {
	}

	/** @return the XML tag. */
	public String getTag() {
		return tag;
	}

	/** Sets the XML tag. */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/** @return the id (the bound attribute name). */
	public String getId() {
		return id;
	}

	/** Sets the id. */
	public void setId(String id) {
		this.id = id;
	}

	/** @return the node's object, else its parent's. */
	public MOID getMOID() {
		if (moid != null) {
			return moid;
		}
		return parent != null ? parent.getMOID() : null;
	}

	/** Sets the node's object. */
	public void setMOID(MOID moid) {
		this.moid = moid;
		constraint = null;
	}

	/** @return the value. */
	public Object getValue() {
		return value;
	}

	/** Sets the value and tells the listeners ("value"). */
	public void setValue(Object value) {
		Object old = this.value;
		this.value = value;
		fire("value", old, value);
	}

	/** @return true when the user changed the value. */
	public boolean isEdited() {
		return edited;
	}

	/** Marks the value as changed by the user (or not) and tells the listeners ("edited"). */
	public void setEdited(boolean edited) {
		boolean old = this.edited;
		this.edited = edited;
		fire("edited", Boolean.valueOf(old), Boolean.valueOf(edited));
	}

	/** @return a property (an XML attribute), or null. */
	public Object getProperty(String name) {
		return properties.get(name);
	}

	/** Sets a property and tells the listeners (property name). */
	public void setProperty(String name, Object value) {
		Object old = properties.put(name, value);
		fire(name, old, value);
	}

	/** @return all properties. */
	public Map<String, Object> getProperties() {
		return properties;
	}

	/** @return the parent node, or null for the root. */
	public AxxFormNode getParent() {
		return parent;
	}

	/** @return the root of the node's tree. */
	public AxxFormNode getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	/** Adds a child node. */
	public void add(AxxFormNode child) {
		child.parent = this;
		child.model = model;
		children.add(child);
	}

	/** Removes a child node. */
	public void remove(AxxFormNode child) {
		children.remove(child);
		child.parent = null;
	}

	/** Removes all children. */
	public void removeAll() {
		children.clear();
	}

	/** @return the child at the index. */
	public AxxFormNode getChild(int i) {
		return children.get(i);
	}

	/** @return the children. */
	public AxxFormNode[] getChildren() {
		return children.toArray(new AxxFormNode[children.size()]);
	}

	/** @return the number of children. */
	public int getChildrenCount() {
		return children.size();
	}

	/** @return true when the node has children. */
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/** @return the model the node belongs to. */
	public AxxFormModel getModel() {
		return model;
	}

	/** Sets the model of this node and its children. */
	public void setModel(AxxFormModel model) {
		this.model = model;
		for (AxxFormNode child : children) {
			child.setModel(model);
		}
	}

	/** @return the constraint (type, label, editability) of the bound attribute, or null. */
	public PropertyConstraint getPropertyConstraint() {
		if (constraint == null && id != null && getMOID() != null) {
			try {
				Map<String, PropertyConstraint> map = MgtUtil.getInstance().getConstraints(getMOID());
				constraint = map != null ? map.get(id) : null;
			} catch (Exception e) {
				Logger.getLogger().debug("No constraint for " + id + " of " + getMOID(), e);
			}
		}
		return constraint;
	}

	/** Adds a listener to this node's changes. */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	/** Removes a listener. */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		support.removePropertyChangeListener(l);
	}

	private void fire(String name, Object old, Object value) {
		if (old == value) {
			return;
		}
		PropertyChangeEvent e = new PropertyChangeEvent(this, name, old, value);
		support.firePropertyChange(e);
		if (model != null) {
			model.fireNodePropertyChanged(e);
		}
	}

	/** @return tag and id. */
	public String toString() {
		return tag + (id != null ? ":" + id : "");
	}
}
