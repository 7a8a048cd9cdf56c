package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A named part of a managed object class (attribute or operation) and the feature keys it needs.
 */
public class MBeanFeatureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Collection<String> featureKeys = new ArrayList<String>();

	/**
	 * @param name the name of the part
	 */
	public MBeanFeatureInfo(String name) {
		this.name = name;
	}

	/**
	 * @return the name of the part
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the feature keys the part needs (may be empty)
	 */
	public Collection<String> getFeatureKeys() {
		return featureKeys;
	}
}
