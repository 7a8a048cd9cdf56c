package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import no.dravivio.common.ICallback;

/**
 * Asks for a password change: the old password (when asked), the new one and its confirmation.
 * OK gives the callback {old, new} when the new password is long enough and confirmed. The
 * fields are built with the dialog, so it is ready to show.
 */
public class PasswordDialog extends DialogWindow {

	private JPasswordField oldPwd = new JPasswordField(16);
	private JPasswordField newPwd = new JPasswordField(16);
	private JPasswordField confirmPwd = new JPasswordField(16);
	private String user;
	private ICallback callback;
	private boolean numericOnly;
	private boolean askOld;
	private boolean confirm;
	private int minLength;

	/**
	 * Creates the dialog with its fields.
	 *
	 * @param parent the parent window
	 * @param user the user whose password changes (shown), or null
	 * @param callback gets {old, new}
	 * @param lettersAllowed false when the password must be digits only
	 * @param askOld whether the old password is asked
	 * @param confirm whether the new password is asked twice
	 * @param modal whether the dialog blocks the other windows
	 * @param minLength the least length of the new password
	 */
	public PasswordDialog(DesktopWindow parent, String user, ICallback callback, boolean lettersAllowed,
		boolean askOld, boolean confirm, boolean modal, int minLength) {
		super("Change Password", parent, modal);
		this.user = user;
		this.callback = callback;
		this.numericOnly = !lettersAllowed;
		this.askOld = askOld;
		this.confirm = confirm;
		this.minLength = minLength;
		setText(user != null ? "Change the password of " + user : "Change the password");
		setButtons(2);
		setLayout(new GridBagLayout());
		oldPwd.setName("OldPassword");
		newPwd.setName("NewPassword");
		confirmPwd.setName("ConfirmPassword");
		int row = 0;
		if (askOld) {
			addRow(row++, "Old password:", oldPwd);
		}
		addRow(row++, "New password:", newPwd);
		if (confirm) {
			addRow(row++, "Confirm password:", confirmPwd);
		}
	}

	private void addRow(int row, String label, JPasswordField field) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 10, 4, 5), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 10), 0, 0));
	}

	/**
	 * Checks the new password and gives {old, new} to the callback.
	 */
	public boolean apply() {
		String n = new String(newPwd.getPassword());
		if (n.length() < minLength) {
			showErrorDialog("The password must have at least " + minLength + " characters.");
			return false;
		}
		if (numericOnly && !n.matches("[0-9]*")) {
			showErrorDialog("The password may only hold digits.");
			return false;
		}
		if (confirm && !n.equals(new String(confirmPwd.getPassword()))) {
			showErrorDialog("The passwords do not match.");
			return false;
		}
		callback.call(new String[] { new String(oldPwd.getPassword()), n });
		return true;
	}
}
