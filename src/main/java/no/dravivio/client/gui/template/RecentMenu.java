package no.dravivio.client.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.action.AxxAction;

/**
 * The menu of the files (addresses) a window opened last; kept in the user preferences under
 * the window's id. Choosing one runs the window's "Open" file operation.
 */
public class RecentMenu extends AxxMenu {

	private static final long serialVersionUID = 1L;

	private static final int MAX = 8;

	private CommonWindow window;
	private List<String> entries = new ArrayList<String>();

	/**
	 * Creates the menu of a window.
	 */
	public RecentMenu(CommonWindow window) {
		super("Recent");
		setName("Recent");
		this.window = window;
	}

	/** Puts an entry first. */
	public void addRecent(String location) {
		entries.remove(location);
		entries.add(0, location);
		while (entries.size() > MAX) {
			entries.remove(entries.size() - 1);
		}
		rebuild();
	}

	/** Stores the entries in the preferences. */
	public void saveMenu() {
		Preferences p = node();
		for (int i = 0; i < MAX; i++) {
			if (i < entries.size()) {
				p.put("recent." + i, entries.get(i));
			} else {
				p.remove("recent." + i);
			}
		}
	}

	/** Reads the entries from the preferences. */
	public void loadMenu() {
		Preferences p = node();
		entries.clear();
		for (int i = 0; i < MAX; i++) {
			String s = p.get("recent." + i, null);
			if (s != null) {
				entries.add(s);
			}
		}
		rebuild();
	}

	private Preferences node() {
		String id = window.getBaseAppId() != null ? window.getBaseAppId() : window.getId();
		return Preferences.userRoot().node("Recent").node(id);
	}

	private void rebuild() {
		removeAll();
		for (int i = 0; i < entries.size(); i++) {
			final String location = entries.get(i);
			JMenuItem item = new JMenuItem(location);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					open(location);
				}
			});
			add(item);
		}
	}

	private void open(String location) {
		if (window instanceof IFileOperations) {
			try {
				((IFileOperations) window).open(location);
			} catch (Exception e) {
				window.showExceptionDialog("Unable to open " + location, e);
			}
		} else if (window.getApplicationContext() != null) {
			AxxAction a = window.getApplicationContext().getAction("Open");
			if (a != null) {
				a.actionPerformed(null);
			}
		}
	}
}
