/*
 * Writes a services.xml with a one-second UpdateMonitor.Interval and starts its Test profile
 * through ServiceStarter. It registers an UpdatableFile whose listener queues every event. Then it
 * creates, touches and deletes the watched file, taking one event from the queue after each step.
 * waitForUpdate lines the test up with the monitor's polling before changes and after removal.
 */
package no.dravivio.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.dravivio.common.as.ServiceStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update monitor polls a watched file at the interval its profile gives and tells the file's
 * listeners that it was created, updated and deleted; a removed file is no longer polled.
 */
public class UpdateMonitorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void reportsCreationUpdateAndDeletionOfAWatchedFile() throws Exception
	{
		File services = tmp.newFile("services.xml");
		write(services, "<services><profile name=\"Test\">"
			+ "<property name=\"UpdateMonitor.Interval\" value=\"1\"/></profile></services>");
		ServiceStarter.create(services.getPath(), "Test");

		final LinkedBlockingQueue<UpdateEvent> events = new LinkedBlockingQueue<UpdateEvent>();
		File watched = new File(tmp.getRoot(), "watched.txt");
		UpdatableFile item = new UpdatableFile(watched);
		item.addUpdateListener(new UpdateListener()
		{
			public void updated(UpdateEvent evt)
			{
				events.add(evt);
			}
		});
		UpdateMonitor monitor = UpdateMonitor.getInstance();
		monitor.add(item);
		// Waiting for a pass before the file exists means the first write is reported as a
		// creation.
		monitor.waitForUpdate();

		write(watched, "one");
		UpdateEvent evt = events.poll(5, TimeUnit.SECONDS);
		assertEquals(Updatable.CREATED, evt.getType());
		assertEquals(watched.getPath() + " created", evt.toString());

		// The modification time is moved five seconds ahead instead of rewriting the file, so the
		// change shows even where file timestamps are coarse.
		watched.setLastModified(watched.lastModified() + 5000);
		assertEquals(Updatable.UPDATED, events.poll(5, TimeUnit.SECONDS).getType());

		watched.delete();
		assertEquals(Updatable.DELETED, events.poll(5, TimeUnit.SECONDS).getType());

		monitor.remove(item);
		monitor.waitForUpdate();
		write(watched, "two");
		// Two waits after the write give the monitor at least one full pass after the change. An
		// empty queue then shows the removed file is no longer polled.
		monitor.waitForUpdate();
		monitor.waitForUpdate();
		assertNull(events.poll());

		monitor.cleanUp();
		monitor.waitForUpdate();
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
