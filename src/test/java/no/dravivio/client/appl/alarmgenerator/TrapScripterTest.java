package no.dravivio.client.appl.alarmgenerator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The trap script runner started as the README says ({@code TrapScripter.main script.xml} in its
 * own JVM, from bin/): a script's loop sends its traps with the variables it counts to the
 * receiver its def names; a script that is not well-formed is reported.
 */
public class TrapScripterTest
{
	private static final String ENT = "1.3.6.1.4.1.99999.1";

	/** A loop of three traps with an incremented %n arrives as three traps carrying 1, 2, 3. */
	@Test(timeout = 120000)
	public void sendsTheTrapsOfAScript() throws Exception
	{
		final BlockingQueue<PDUv1> traps = new LinkedBlockingQueue<PDUv1>();
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
		snmp.addCommandResponder(new CommandResponder()
		{
			public void processPdu(CommandResponderEvent e)
			{
				traps.add((PDUv1) e.getPDU());
			}
		});
		snmp.listen();
		try
		{
			int port = ((UdpAddress) snmp.getMessageDispatcher().getTransportMappings().iterator().next()
				.getListenAddress()).getPort();
			File script = write("<?xml version=\"1.0\"?><script>"
				+ "<def gentype=\"6\" spectype=\"3\" agentip=\"10.0.0.9\" receiver=\"127.0.0.1:" + port
				+ "\" agentent=\"" + ENT + "\" CommunityString=\"public\">"
				+ "<varbind name=\"count\" oid=\"" + ENT + ".1.0\" type=\"Integer32\"/>"
				+ "<varbind name=\"text\" oid=\"" + ENT + ".2.0\" type=\"OctetString\"/></def>"
				+ "<set n=\"1\" pause=\"10\"/>"
				+ "<loop val=\"3\"><trap spectype=\"2\"><var val=\"%n\"/><var val=\"hello\"/></trap>"
				+ "<inc id=\"n\"/><sleep val=\"%pause\"/></loop></script>");
			assertEquals(0, run(script).waitFor());
			for (int i = 1; i <= 3; i++)
			{
				PDUv1 t = traps.poll(10, TimeUnit.SECONDS);
				assertNotNull("trap " + i, t);
				assertEquals(new OID(ENT), t.getEnterprise());
				assertEquals(2, t.getSpecificTrap());
				assertEquals(i, t.getVariable(new OID(ENT + ".1.0")).toInt());
				assertEquals("hello", t.getVariable(new OID(ENT + ".2.0")).toString());
			}
			assertNull(traps.poll(500, TimeUnit.MILLISECONDS));
		}
		finally
		{
			snmp.close();
		}
	}

	/** A script that is not well-formed is reported with its file name. */
	@Test(timeout = 120000)
	public void reportsAMalformedScript() throws Exception
	{
		File script = write("<script><set a=\"1\"></script>");
		Process p = run(script);
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		assertTrue(out, out.contains("Failed reading file " + script.getPath()));
	}

	private static File write(String text) throws Exception
	{
		File f = File.createTempFile("script", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Process run(File script) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), TrapScripter.class.getName(), script.getPath());
		pb.redirectErrorStream(true);
		return pb.start();
	}
}
