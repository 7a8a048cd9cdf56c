package no.dravivio.client.gui.terminal.util;

import javax.swing.JOptionPane;

import com.jcraft.jsch.UserInfo;

import no.dravivio.client.gui.ApplicationContext;

/**
 * SSH user information that answers with a fixed password and asks the user about the host key.
 */
public class PassAuthUserInfo implements UserInfo
{
	private final String password;

	/** @param password the password to give */
	public PassAuthUserInfo(String password)
	{
		this.password = password;
	}

	/** {@inheritDoc} */
	public String getPassword()
	{
		return password;
	}

	/** {@inheritDoc} */
	public boolean promptPassword(String message)
	{
		return true;
	}

	/** {@inheritDoc} */
	public String getPassphrase()
	{
		return null;
	}

	/** {@inheritDoc} */
	public boolean promptPassphrase(String message)
	{
		return false;
	}

	/** Asks the user in a Yes/No warning dialog on the event thread; true for Yes. */
	public boolean promptYesNo(final String message)
	{
		final int[] answer = new int[] { JOptionPane.CLOSED_OPTION };
		Runnable ask = new Runnable()
		{
			public void run()
			{
				answer[0] = JOptionPane.showConfirmDialog(null, message, "Warning", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			}
		};
		ApplicationContext.runOnEdt(ask);
		return answer[0] == JOptionPane.YES_OPTION;
	}

	/** {@inheritDoc} */
	public void showMessage(String message)
	{
	}
}
