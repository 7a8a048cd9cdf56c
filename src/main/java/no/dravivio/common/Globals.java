package no.dravivio.common;

import java.io.File;

/**
 * Where the program keeps per-user data: the folder ".dravivio" in the user's home, or the one
 * named by the Env key "user.datadir".
 */
public class Globals
{
	private Globals()
	{
	}

	/** The user data folder (made when missing). */
	public static File getUserDataDir()
	{
		String dir = Env.getInstance().getString("user.datadir");
		File f = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".dravivio");
		f.mkdirs();
		return f;
	}

	/** A folder for a kind of product data (e.g. "NR", "CFG") inside the user data folder (made when missing). */
	public static File getProductStorageDir(String kind)
	{
		File f = new File(new File(getUserDataDir(), "storage"), kind);
		f.mkdirs();
		return f;
	}
}
