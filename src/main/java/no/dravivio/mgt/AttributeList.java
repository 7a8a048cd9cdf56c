package no.dravivio.mgt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered list of attributes, one per name.
 */
public class AttributeList extends ArrayList<Attribute> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty list.
	 */
	public AttributeList() {
	}

	/**
	 * Adds an attribute, replacing one of the same name.
	 * @param attribute the attribute
	 * @return true
	 */
	public boolean add(Attribute attribute) {
		removeAttribute(attribute.getName());
		return super.add(attribute);
	}

	/**
	 * Adds an attribute, replacing one of the same name.
	 * @param name attribute name
	 * @param value its value
	 */
	public void add(String name, Object value) {
		add(new Attribute(name, value));
	}

	/**
	 * @param index position
	 * @return the attribute at the position
	 */
	public Attribute getAttribute(int index) {
		return get(index);
	}

	/**
	 * @param name attribute name
	 * @return the attribute of that name, or null
	 */
	public Attribute getAttribute(String name) {
		for (Iterator<Attribute> i = iterator(); i.hasNext();) {
			Attribute a = i.next();
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * @param name attribute name
	 * @return the value of that attribute, or null
	 */
	public Object getValue(String name) {
		Attribute a = getAttribute(name);
		return a == null ? null : a.getValue();
	}

	/**
	 * Removes the attribute of a name.
	 * @param name attribute name
	 */
	public void removeAttribute(String name) {
		Attribute a = getAttribute(name);
		if (a != null) {
			remove(a);
		}
	}

	/**
	 * @return name to value, in list order
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<Attribute> i = iterator(); i.hasNext();) {
			Attribute a = i.next();
			map.put(a.getName(), a.getValue());
		}
		return map;
	}
}
