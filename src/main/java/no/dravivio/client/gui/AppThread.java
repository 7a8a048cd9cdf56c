package no.dravivio.client.gui;

import java.util.LinkedList;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * The worker thread of an application: runs its queued operations one after the other, off the
 * event thread. At most a given number of operations wait; older ones are dropped beyond that.
 */
public class AppThread extends Thread implements ICleanUp {

	private static Logger log = Logger.getLogger(AppThread.class);

	private LinkedList<AppOperation> queue = new LinkedList<AppOperation>();
	private int maxOperations;
	private ApplicationContext appContext;
	private boolean running = true;
	private AppOperation current;

	/**
	 * Creates the (daemon) thread; start it with start().
	 */
	public AppThread(String name, int maxOperations, ApplicationContext appContext) {
		super("AppThread-" + name);
		this.maxOperations = maxOperations;
		this.appContext = appContext;
		setDaemon(true);
	}

	/**
	 * Creates an unbounded (daemon) thread with a priority; start it with start().
	 */
	public AppThread(String name, int priority) {
		this(name, 0, null);
		setPriority(priority);
	}

	/**
	 * The operation running now, or null.
	 */
	public synchronized AppOperation getCurrentOperation() {
		return current;
	}

	/**
	 * Cancels the running operation (and interrupts the thread if asked).
	 */
	public synchronized void cancelCurrent(boolean interrupt) {
		if (current != null) {
			current.cancel();
			if (interrupt) {
				interrupt();
			}
		}
	}

	/**
	 * Queues an operation.
	 */
	public synchronized void addOp(AppOperation op) {
		if (maxOperations > 0) {
			while (queue.size() >= maxOperations) {
				log.warn("Dropping queued operation " + queue.removeFirst());
			}
		}
		if (op.appContext == null) {
			op.setApplicationContext(appContext);
		}
		queue.addLast(op);
		notifyAll();
	}

	/**
	 * Runs the queued operations until cleaned up.
	 */
	public void run() {
		while (true) {
			AppOperation op;
			synchronized (this) {
				while (running && queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running) {
					return;
				}
				op = queue.removeFirst();
				current = op;
			}
			try {
				op.execute();
			} catch (Throwable t) {
				log.error("Operation failed in " + getName(), t);
				if (appContext != null) {
					appContext.showExceptionDialog("Operation failed", t);
				}
			}
			synchronized (this) {
				current = null;
			}
		}
	}

	/**
	 * Stops the thread; queued operations are dropped.
	 */
	public synchronized void cleanUp() {
		running = false;
		queue.clear();
		notifyAll();
	}
}
