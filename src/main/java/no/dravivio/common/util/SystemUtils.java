/*
 * Runs operating-system commands and reads what they print, and uses that to get the current
 * process id, to wait for another process to end, to wait for a file to fill, and to read a
 * product's install path from the Windows registry. exec is the shared core: it starts the command
 * and drains stdout and stderr on two StreamReader threads, then returns only the stdout text.
 * waitPeerExit polls tasklist through exec, and findInstallDir queries the registry through exec.
 */
package no.dravivio.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dravivio.common.Logger;

/**
 * SystemUtils provides a set of utility methods for
 * 	getting ProcessId for current Java application,
 * 	synchronizing two co-working processes,
 * 	finding a product's installation directory,
 * 	executing system commands with stdout returned as a String,
 * 	and so on.
 *
 */
public class SystemUtils
{
	/**
	 * Copies a stream into a StringWriter on its own thread, one byte per char, so multi-byte text
	 * is not decoded; getResult is complete only after the thread has been joined.
	 */
	private static class StreamReader extends Thread
	{
		private InputStream is;
		private StringWriter sw;
		
		StreamReader(InputStream is)
		{
			this.is = is;
			sw = new StringWriter();
		}
		
		@Override
		public void run()
		{
			try
			{
				int c;
				while ((c = is.read()) != -1)
					sw.write(c);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		String getResult()
		{
			return sw.toString();
		}
	}
	
	/**
	 * Matches a tasklist data row: an image name free of path-forbidden characters, the numeric
	 * PID (group 1), a session word, a session number, then the rest; e.g. "java.exe   4321
	 * Console   1   20,000 K" gives "4321", while header rows fail because their second column is
	 * not digits.
	 */
	private static final Pattern IMAGE_NAME
		= Pattern.compile("[^\\\\/:*?\\\"<>\\|]+\\s+(\\d+)\\s+\\w+\\s+\\d+\\s.+", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The runtime name has the form "pid@host" on common JVMs; the part before '@' is parsed, and
	 * any other form throws NumberFormatException.
	 */
	public static long getPID()
	{
		String processName =
			java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
		return Long.parseLong(processName.split("@")[0]);
	}
	
	/**
	 * Polls once a second and returns only when no tasklist row has a PID string equal to pid, so
	 * pid must be plain decimal text; an interrupt or I/O failure ends that round with running
	 * false, which stops the loop.
	 */
	public static void waitPeerExit(String pid)
	{
		boolean running = false;
		do
		{
			// Reset each round so a sighting from an earlier poll cannot keep the loop going.
			running = false;
			
			try
			{
				Thread.sleep(1000);
				
				String tl = SystemUtils.exec(String.format("tasklist.exe /fi \"pid eq %s\"", pid));
				StringReader sr = new StringReader(tl);
				BufferedReader br = new BufferedReader(sr);
				String line = br.readLine();
				Matcher m;
				String id;
				
				if (line != null)
					do
					{
						m = IMAGE_NAME.matcher(line);
						m.reset(line);
						if (m.matches())
						{
							id = m.group(1);
							running |= id.equals(pid);
						}
					} while ((line = br.readLine()) != null && !running);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		} while (running);
	}
	
	/**
	 * Asterisks become spaces before the path is built; sleeps at least once, then until the file
	 * exists with at least one byte, and on interrupt restores the flag and returns the file even
	 * if it is still missing or empty.
	 */
	public static File waitTillNotEmpty(String file)
	{
		String swap = file.replaceAll("\\*", " ");
		File sf = new File(swap);
		do
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		} while (!sf.exists() || sf.length() < 1L);
		return sf;
	}
	
	/**
	 * Runtime.exec(String) splits the command at whitespace and starts no shell; both pipes are
	 * drained so the child cannot stall on a full buffer.
	 */
	public static String exec(String command) throws IOException
	{
		Process process = Runtime.getRuntime().exec(command);
		StreamReader reader = new StreamReader(process.getInputStream());
		reader.start();
		StreamReader errReader = new StreamReader(process.getErrorStream());
		errReader.start();
		try
		{
			// Joining both readers after exit ensures all output is collected; stderr text and the
			// exit code are discarded.
			process.waitFor();
			reader.join();
			errReader.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + command);
		}
		return reader.getResult();
	}
	
	/**
	 * Reads the value named key under the product's Uninstall entry; output like "InstallLocation
	 * REG_SZ    C:\Apps\Tool" yields the trimmed text after REG_SZ, kept only if it is a drive
	 * letter, colon and backslash followed by legal characters, and any failure is rethrown as one
	 * generic IOException.
	 */
	public static String findInstallDir(String product, String key) throws IOException
	{
		String query =
			"reg query \"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\%s\" /v %s";
		try
		{
			String value = exec(String.format(query, product, key));
			// Only REG_SZ values are found; a value of another type such as REG_EXPAND_SZ is
			// reported as not installed.
			int p = value.indexOf("REG_SZ");
			
			if (p < 0)
			{
				throw new IOException("Oops! No " + product + " is installed!");
			}
			
			String result = new String(value.substring(p + "REG_SZ".length()).trim());
			
			if (result.matches("[a-zA-Z]:\\\\[^/:*?\"<>|]*"))
			{
				return result;
			}
			else
			{
				Logger.getLogger().error(result + " is not a valid path on Windows.");
				throw new IOException(result + "\n is an invalid path.");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.getLogger().error("Query Registry failed.", e);
			throw new IOException(
				"Querying Registry failed.\n" +
				"Try running the application again latter.");
		}
	}
}
