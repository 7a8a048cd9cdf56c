/*
 * Runs the client's main with no arguments while standard output is captured, then checks that the
 * text starts with the version line and carries the usage text.
 */
package no.dravivio.client.gui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import no.dravivio.common.build.BuildIdWrapper;

import org.junit.Test;

/**
 * {@code bin/client} with no arguments prints the version line and the usage text.
 */
public class ClientUsageTest
{
	@Test(timeout = 30000)
	public void noArgumentsPrintVersionAndUsage() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush sends each println straight into the buffer, so the text is complete when it
		// is read.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			Client.main(new String[0]);
		}
		finally
		{
			// Restored in finally, so later output goes to the console even if main throws.
			System.setOut(out);
		}
		String text = bytes.toString();
		assertTrue(text, text.startsWith("VENDORAPP, " + BuildIdWrapper.getBuildDesc() + " (build " + BuildIdWrapper.getBuildId() + "), "));
		assertTrue(text, text.contains("Usage: Client <-log PropertiesFile> <-servicesfile ServiceXML> <-service ServiceId>"));
		assertTrue(text, text.contains("<-desktop DesktopId>"));
	}
}
