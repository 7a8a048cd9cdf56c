package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A titled list of entries (e.g. links) in a context bar, one under the other.
 */
public class AxxContextList extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel titleLabel = new JLabel();
	private JPanel entries = new JPanel();
	private int gap;

	/**
	 * @param title the title, or null for none
	 * @param gap the vertical space between entries in pixels
	 */
	public AxxContextList(String title, int gap) {
		this.gap = gap;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		entries.setLayout(new BoxLayout(entries, BoxLayout.Y_AXIS));
		entries.setOpaque(false);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setAlignmentX(LEFT_ALIGNMENT);
		entries.setAlignmentX(LEFT_ALIGNMENT);
		setTitle(title);
		super.addImpl(titleLabel, null, -1);
		super.addImpl(entries, null, -1);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * @param title the title, or null for none
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
		titleLabel.setVisible(title != null && title.length() > 0);
	}

	/**
	 * Shows the list plainly: no title, no frame.
	 */
	public void setSimple() {
		setTitle(null);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setBackground(UIManager.getColor("Table.background"));
	}

	/**
	 * Adds an entry at the end.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp instanceof JComponent) {
			((JComponent) comp).setAlignmentX(LEFT_ALIGNMENT);
		}
		int count = entries.getComponentCount();
		int pos = index < 0 ? count : Math.min(gap > 0 ? Math.min(index, count) * 2 : index, count);
		if (gap > 0 && count > 0 && pos >= count) {
			entries.add(Box.createVerticalStrut(gap));
		}
		entries.add(comp, constraints, pos >= count ? -1 : pos);
		if (gap > 0 && pos < count) {
			entries.add(Box.createVerticalStrut(gap), pos + 1);
		}
		entries.revalidate();
		entries.repaint();
	}

	/**
	 * Removes an entry.
	 */
	public void remove(Component comp) {
		if (comp == null) {
			return;
		}
		if (comp.getParent() == entries) {
			int pos = entries.getComponentZOrder(comp);
			entries.remove(comp);
			if (gap > 0 && entries.getComponentCount() > 0) {
				entries.remove(pos > 0 ? pos - 1 : 0);
			}
			entries.revalidate();
			entries.repaint();
		} else {
			super.remove(comp);
		}
	}

	/**
	 * Removes all entries.
	 */
	public void removeAll() {
		entries.removeAll();
		entries.revalidate();
		entries.repaint();
	}
}
