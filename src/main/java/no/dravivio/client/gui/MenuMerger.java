package no.dravivio.client.gui;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the merge points of the menus: placeholder menus, by key, where applications put their
 * own menus.
 */
public class MenuMerger {

	private static MenuMerger instance = new MenuMerger();

	private Map<String, AxxMenu> mergePoints = new HashMap<String, AxxMenu>();

	private MenuMerger() {
	}

	/** The single instance. */
	public static MenuMerger getInstance() {
		return instance;
	}

	/** The merge points by key. */
	public Map<String, AxxMenu> getMergePoints() {
		return mergePoints;
	}
}
