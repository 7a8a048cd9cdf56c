package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A status bar: a status text, a progress bar and named items on the right.
 */
public class Statusbar extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel text = new JLabel(" ");
	private JProgressBar progress = new JProgressBar(0, 100);
	private JPanel items = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private Map<String, JComponent> byId = new LinkedHashMap<String, JComponent>();

	/**
	 * Creates the status bar.
	 */
	public Statusbar(String name) {
		super(new BorderLayout(4, 0));
		setName(name);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		text.setName("StatusText");
		progress.setVisible(false);
		items.add(progress);
		add(text, BorderLayout.CENTER);
		add(items, BorderLayout.EAST);
	}

	/**
	 * Adds an item at the end.
	 */
	public void add(String id, JComponent c) {
		add(id, c, -1);
	}

	/**
	 * Adds an item at a position among the items (-1 = at the end).
	 */
	public void add(String id, JComponent c, int pos) {
		if (c == null) {
			return;
		}
		byId.put(id, c);
		int n = items.getComponentCount();
		items.add(c, (pos < 0 || pos > n) ? -1 : pos);
		items.revalidate();
	}

	/** The item of an id, or null. */
	public JComponent getItem(String id) {
		return byId.get(id);
	}

	/** Shows a status text. */
	public void setStatusText(String s) {
		text.setText(s == null || s.length() == 0 ? " " : s);
	}

	/** Shows a progress 0-100; -2 busy; 0 or less (other) hides it. */
	public void setStatusProgress(int p) {
		showProgress(progress, p);
	}

	/** Shows a progress 0-100 in a bar; -2 busy; 0 or less (other) hides it. */
	static void showProgress(JProgressBar progress, int p) {
		if (p == -2) {
			progress.setIndeterminate(true);
			progress.setVisible(true);
		} else if (p <= 0 || p >= 100) {
			progress.setIndeterminate(false);
			progress.setVisible(false);
		} else {
			progress.setIndeterminate(false);
			progress.setValue(p);
			progress.setVisible(true);
		}
	}
}
