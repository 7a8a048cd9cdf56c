package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import no.dravivio.common.ICallback;

/**
 * A modeless message window with a text that may change while it is shown and a row of buttons;
 * a pressed button closes it and gives its label to the callback.
 */
public class MessageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Buttons: OK only. */
	public static final int OK_OPTION = JOptionPane.OK_OPTION;

	private JTextArea text = new JTextArea();

	/**
	 * Creates the window with an OK button.
	 */
	public MessageDialog(String title, int messageType, String msg, ICallback callback, int optionType, DesktopWindow parent) {
		this(title, messageType, msg, callback, new String[] { "OK" }, parent);
	}

	/**
	 * Creates the window with the given buttons; messageType is a JOptionPane message type.
	 */
	public MessageDialog(String title, int messageType, String msg, final ICallback callback, String[] options,
		DesktopWindow parent) {
		super(owner(parent), title, ModalityType.MODELESS);
		text.setText(msg);
		text.setEditable(false);
		text.setOpaque(false);
		text.setName("MessageText");
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		for (int i = 0; i < options.length; i++) {
			final String option = options[i];
			JButton b = new JButton(option);
			b.setName(option);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
					if (callback != null) {
						callback.call(option);
					}
				}
			});
			buttons.add(b);
		}
		getContentPane().add(new javax.swing.JLabel(javax.swing.UIManager.getIcon(iconKey(messageType))), BorderLayout.WEST);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private static String iconKey(int type) {
		switch (type) {
			case JOptionPane.ERROR_MESSAGE:
				return "OptionPane.errorIcon";
			case JOptionPane.WARNING_MESSAGE:
				return "OptionPane.warningIcon";
			case JOptionPane.QUESTION_MESSAGE:
				return "OptionPane.questionIcon";
			default:
				return "OptionPane.informationIcon";
		}
	}

	private static Window owner(DesktopWindow parent) {
		if (parent != null && parent.getFrame().getComponent() instanceof Window) {
			return (Window) parent.getFrame().getComponent();
		}
		return null;
	}

	/** Changes the text. */
	public void setText(String msg) {
		text.setText(msg);
		pack();
	}
}
