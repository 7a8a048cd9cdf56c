package no.dravivio.common.config;

import java.util.Iterator;

/**
 * A named set of configuration items of one type. A container may include other containers;
 * items it lacks are looked up in the included ones.
 */
public interface ConfigContainer
{
	/** @return the container id */
	ContId getId();

	/** @return the containers this one includes */
	Iterator<ConfigContainer> included();

	/** @return the containers that include this one */
	Iterator<ConfigContainer> including();

	/** @return the items of this container and of those it includes */
	Iterator iterator();

	/**
	 * @param key item key
	 * @return the item, from this container or one it includes; null if none
	 */
	Object get(String key);

	/**
	 * @param key item key
	 * @return the container (this one or one it includes) that holds the item; null if none
	 */
	ConfigContainerImpl getContainerFor(String key);
}
