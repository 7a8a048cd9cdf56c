package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * Exit in the logon dialog ends the program. The program runs in a process of its own, started
 * and driven by {@link Program}.
 */
public class LogonExitTest
{
	@Test(timeout = 120000)
	public void exitEndsTheProgram() throws Exception
	{
		File out = File.createTempFile("exit", ".txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), Program.class.getName()).redirectErrorStream(true)
			.redirectOutput(out).start();
		try
		{
			assertTrue("the program ends", p.waitFor(90, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
			assertTrue(new String(Files.readAllBytes(out.toPath())).contains("Exit pressed"));
		}
		finally
		{
			p.destroyForcibly();
			out.delete();
		}
	}

	/** Starts the program to its logon dialog and presses Exit. */
	public static class Program
	{
		/**
		 * @param args none
		 * @throws Exception when the dialog does not open
		 */
		public static void main(String[] args) throws Exception
		{
			AbstractButton exit = BehindLicence.find(BehindLicence.startProgram().getUI(), AbstractButton.class, "Exit");
			System.out.println("Exit pressed");
			BehindLicence.click(exit);
			Thread.sleep(60000);
			System.exit(2);
		}
	}
}
