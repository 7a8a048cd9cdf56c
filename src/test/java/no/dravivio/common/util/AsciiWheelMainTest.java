/*
 * Captures System.out and runs AsciiWheel.main on a daemon thread. It then polls the captured text
 * for up to five seconds until the text starts with the three numbered turns followed by the first
 * three live steps of the clockwise wheel.
 */
package no.dravivio.common.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * AsciiWheel.main prints one turn of each wheel, numbered, and then turns a clockwise wheel live.
 */
public class AsciiWheelMainTest
{
	@Test(timeout = 10000)
	public void printsATurnOfEachWheelThenTurnsLive() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					AsciiWheel.main(new String[0]);
				}
			});
			// Daemon because main goes on turning the live wheel and the thread is never stopped,
			// so it must not keep the JVM alive.
			t.setDaemon(true);
			t.start();
			String n = System.getProperty("line.separator");
			String expected = "-- DEFAULT ---" + n + "0: /" + n + "1: -" + n + "2: \\" + n + "3: |" + n
				+ "-- CLOCKWISE ---" + n + "0: /" + n + "1: -" + n + "2: \\" + n + "3: |" + n
				+ "-- COUNTERCLOCKWISE ---" + n + "0: \\" + n + "1: -" + n + "2: /" + n + "3: |" + n
				+ "-- CLOCKWISE ---" + n + "/" + n + "-" + n + "\\" + n;
			long end = System.currentTimeMillis() + 5000;
			while (!out.toString().startsWith(expected) && System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			assertTrue(out.toString(), out.toString().startsWith(expected));
		}
		finally
		{
			// Restored in finally so later output goes to the real stream even when the assertion
			// fails.
			System.setOut(saved);
		}
	}
}
