package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * Header of a collapsible group: an arrow and a bold title followed by a line. A click toggles the
 * expanded state and then notifies the action listeners.
 */
public class AxxCollapsableLabelSeparator extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label = new JLabel();
	private boolean expanded = true;
	private EventListenerList actionListeners = new EventListenerList();

	/**
	 * @param text the title
	 */
	public AxxCollapsableLabelSeparator(String text) {
		super(new BorderLayout(4, 0));
		setOpaque(false);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		add(label, BorderLayout.WEST);
		JPanel line = new JPanel(new BorderLayout());
		line.setOpaque(false);
		line.add(new JSeparator(), BorderLayout.CENTER);
		add(line, BorderLayout.CENTER);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isEnabled()) {
					setExpanded(!expanded);
					fireActionPerformed();
				}
			}
		});
		setText(text);
		updateIcon();
	}

	private void updateIcon() {
		Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
		label.setIcon(icon);
	}

	/**
	 * @param text the title
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * @return true if expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Sets the state without notifying the listeners.
	 * @param expanded true for expanded
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		updateIcon();
	}

	/**
	 * Frames the title (shown while the mouse is over it).
	 */
	public void setLabelBorder() {
		Color c = UIManager.getColor("controlShadow");
		label.setBorder(BorderFactory.createLineBorder(c != null ? c : Color.gray));
	}

	/**
	 * Removes the frame of the title.
	 */
	public void removeLabelBorder() {
		label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}

	/**
	 * @param l listener told after each toggle by the user
	 */
	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class, l);
	}

	private void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, expanded ? "expanded" : "collapsed");
		ActionListener[] ls = actionListeners.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].actionPerformed(e);
		}
	}
}
