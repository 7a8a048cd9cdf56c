package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog window: an icon and a text on top, the subclass's fields in the middle (its content
 * pane) and OK/Cancel buttons. OK calls {@link #apply()} and closes when it returns true.
 */
public class DialogWindow extends DesktopWindow {

	/** Buttons: OK only. */
	public static final int OK_BUTTONS = 1;
	/** Buttons: OK and Cancel. */
	public static final int OK_CANCEL_BUTTONS = 2;

	private JLabel text = new JLabel();
	private JButton ok = new JButton("OK");
	private JButton cancel = new JButton("Cancel");
	private JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel content = new JPanel();
	private DesktopWindow parent;
	private boolean modal;
	private boolean built;

	/**
	 * Creates the dialog over a parent window; modal blocks the other windows.
	 */
	public DialogWindow(String title, DesktopWindow parent, boolean modal) {
		setTitle(title);
		setFrameType(JDialogWrapper.class);
		this.parent = parent;
		this.modal = modal;
		JPanel frame = (JPanel) super.getContentPane();
		text.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		ok.setName("OK");
		cancel.setName("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (apply()) {
					dispose();
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowClosing();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		frame.add(text, BorderLayout.NORTH);
		frame.add(content, BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Shows or hides the dialog; before it is first shown, the subclass builds its fields in
	 * {@link #initUI()}.
	 */
	public void setVisible(boolean visible) {
		if (visible && !built) {
			built = true;
			initUI();
		}
		super.setVisible(visible);
	}

	/** The window the dialog belongs to, or null. */
	public DesktopWindow getParent() {
		return parent;
	}

	/** Whether the dialog blocks the other windows. */
	public boolean isModal() {
		return modal;
	}

	/** The panel the subclass fills. */
	public java.awt.Container getContentPane() {
		return content;
	}

	/** Sets the layout of the fields panel. */
	public void setLayout(java.awt.LayoutManager layout) {
		content.setLayout(layout);
	}

	/** Adds a field. */
	public void add(java.awt.Component c) {
		content.add(c);
	}

	/** Adds a field with layout constraints. */
	public void add(java.awt.Component c, Object constraints) {
		content.add(c, constraints);
	}

	/** Sets the text on top. */
	public void setText(String s) {
		text.setText(s);
	}

	/** Sets the icon on top (and of the window). */
	public void setIcon(javax.swing.ImageIcon icon) {
		text.setIcon(icon);
		super.setIcon(icon);
	}

	/** Shows OK only (1) or OK and Cancel (2). */
	public void setButtons(int n) {
		buttons.removeAll();
		buttons.add(ok);
		if (n >= OK_CANCEL_BUTTONS) {
			buttons.add(cancel);
		}
		buttons.revalidate();
	}

	/** Enables OK (something to apply). */
	public void setModified(boolean modified) {
		ok.setEnabled(modified);
	}

	/**
	 * Applies the input; true closes the dialog. The base applies nothing.
	 */
	public boolean apply() {
		return true;
	}
}
