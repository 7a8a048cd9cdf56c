package no.dravivio.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A services file names main classes to run as services: each main runs on a daemon thread of its
 * own with the configured arguments; a service whose class or main is missing is only logged and
 * the services after it still start.
 */
public class ExternalMainClassServiceTest
{
	/** The runs of {@link Main#main(String[])}: its thread and arguments. */
	static final LinkedBlockingQueue<Object[]> RUNS = new LinkedBlockingQueue<Object[]>();

	/** A main class for the services file. */
	public static class Main
	{
		/** Records the call. */
		public static void main(String[] args)
		{
			RUNS.add(new Object[] { Thread.currentThread(), args });
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void runsTheConfiguredMainClassesOfTheProfile() throws Exception
	{
		String svc = ExternalMainClassService.class.getName();
		String main = Main.class.getName();
		File services = tmp.newFile("services.xml");
		FileWriter w = new FileWriter(services);
		w.write("<services><profile name=\"Tools\">"
			+ "<service name=\"NoClass\" class=\"" + svc + "\">"
			+ "<property name=\"mainclass\" value=\"no.such.Main\"/></service>"
			+ "<service name=\"NoMain\" class=\"" + svc + "\">"
			+ "<property name=\"mainclass\" value=\"java.lang.Object\"/></service>"
			+ "<service name=\"Comma\" class=\"" + svc + "\">"
			+ "<property name=\"mainclass\" value=\"" + main + "\"/>"
			+ "<property name=\"arguments\" value=\"-port,161,,x\"/></service>"
			+ "<service name=\"Semicolon\" class=\"" + svc + "\">"
			+ "<property name=\"mainclass\" value=\"" + main + "\"/>"
			+ "<property name=\"separator\" value=\";\"/>"
			+ "<property name=\"arguments\" value=\"a,b;c\"/></service>"
			+ "</profile></services>");
		w.close();

		ServiceStarter.create(services.getPath(), "Tools");

		Object[] first = RUNS.poll(5, TimeUnit.SECONDS);
		Object[] second = RUNS.poll(5, TimeUnit.SECONDS);
		if (((Thread) first[0]).getName().startsWith("Semicolon"))
		{
			Object[] t = first;
			first = second;
			second = t;
		}
		assertEquals("Comma-runner", ((Thread) first[0]).getName());
		assertTrue(((Thread) first[0]).isDaemon());
		assertArrayEquals(new String[] { "-port", "161", "x" }, (String[]) first[1]);
		assertEquals("Semicolon-runner", ((Thread) second[0]).getName());
		assertArrayEquals(new String[] { "a,b", "c" }, (String[]) second[1]);

		assertTrue(((DefaultBaseService) ServiceLocator.getInstance().lookup("NoClass", false)).isRunning());
		assertTrue(((DefaultBaseService) ServiceLocator.getInstance().lookup("NoMain", false)).isRunning());
	}
}
