package no.dravivio.client.gui;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Side bar holding context lists one under the other.
 */
public class AxxContextBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel lists = new JPanel();

	/**
	 * Creates an empty bar.
	 */
	public AxxContextBar() {
		super(new BorderLayout());
		lists.setLayout(new BoxLayout(lists, BoxLayout.Y_AXIS));
		lists.setOpaque(false);
		add(lists, BorderLayout.NORTH);
		setBackground(UIManager.getColor("Table.background"));
	}

	/**
	 * Adds a context list at the bottom.
	 * @param list the list
	 */
	public void addContext(AxxContextList list) {
		list.setAlignmentX(LEFT_ALIGNMENT);
		lists.add(list);
		lists.revalidate();
	}
}
