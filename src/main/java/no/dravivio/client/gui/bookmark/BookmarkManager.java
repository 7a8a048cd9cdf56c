package no.dravivio.client.gui.bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's bookmarks (address strings) for the session.
 */
public class BookmarkManager {

	private static BookmarkManager instance;

	private List<String> bookmarks = new ArrayList<String>();

	private BookmarkManager() {
	}

	/** Creates the single instance (once). */
	public static void create() {
		if (instance == null) {
			instance = new BookmarkManager();
		}
	}

	/** Adds a bookmark. */
	public void add(String address) {
		if (!bookmarks.contains(address)) {
			bookmarks.add(address);
		}
	}
}
