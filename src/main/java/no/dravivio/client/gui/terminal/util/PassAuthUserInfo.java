package no.dravivio.client.gui.terminal.util;

import com.jcraft.jsch.UserInfo;

/**
 * SSH user information that answers with a fixed password and accepts the host key.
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

	/** Accepts the host key (no known-hosts file is used). */
	public boolean promptYesNo(String message)
	{
		return true;
	}

	/** {@inheritDoc} */
	public void showMessage(String message)
	{
	}
}
