/*
 * Uses a blocker that allows one running thread. The test thread takes the only slot, a second
 * thread then waits in block, and finished on the first thread frees the slot for it. A
 * CountDownLatch shows from outside whether the second thread got past block, while getRunning and
 * getPending give the counts. The timed test checks that block(200) gives up without staying
 * pending.
 */
package no.dravivio.common.thread;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The blocker lets no more threads run than its maximum; the next one runs when a running one has finished.
 */
public class ThreadBlockerTest
{
	@Test(timeout = 10000)
	public void letsTheNextThreadRunWhenOneFinishes() throws Exception
	{
		final ThreadBlocker blocker = new ThreadBlocker("test", 1);
		blocker.block();
		assertEquals(1, blocker.getRunning());

		final CountDownLatch ran = new CountDownLatch(1);
		Thread second = new Thread(new Runnable() {
			public void run()
			{
				try {
					blocker.block();
					ran.countDown();
					blocker.finished();
				} catch (InterruptedException e) {
				}
			}
		});
		second.start();
		// 300 ms pass without the latch opening, which shows the second thread is held inside
		// block.
		assertEquals(false, ran.await(300, TimeUnit.MILLISECONDS));
		assertEquals(1, blocker.getPending());

		blocker.finished();
		assertEquals(true, ran.await(5, TimeUnit.SECONDS));
		second.join();
		blocker.stop();
	}

	@Test(timeout = 10000)
	public void aTimedBlockReturnsWhileStillPending() throws Exception
	{
		final ThreadBlocker blocker = new ThreadBlocker("test", 1);
		blocker.block();
		Thread second = new Thread(new Runnable() {
			public void run()
			{
				try {
					blocker.block(200);
					blocker.finished();
				} catch (InterruptedException e) {
				}
			}
		});
		second.start();
		second.join();
		// By now the second thread has returned from its timed block, so nothing is pending.
		assertEquals(0, blocker.getPending());
		assertEquals(1, blocker.getRunning());
		blocker.stop();
	}
}
