package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The pane of a docked window: a line with a close button above the window (the title is in the
 * frame's title bar).
 */
public class ClosePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private DesktopWindow owner;
	private JButton closeButton = new JButton("x");

	/**
	 * Creates the pane for a window.
	 */
	public ClosePane(DesktopWindow owner) {
		super(new BorderLayout());
		this.owner = owner;
		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
		closeButton.setName("Close");
		closeButton.setMargin(new java.awt.Insets(0, 4, 0, 4));
		closeButton.setFocusable(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ClosePane.this.owner != null) {
					ClosePane.this.owner.windowClosing();
				}
			}
		});
		header.add(closeButton, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
	}

	/** Sets the window the close button closes. */
	public void setOwner(DesktopWindow owner) {
		this.owner = owner;
	}

	/** The close button. */
	public JButton getCloseButton() {
		return closeButton;
	}
}
