package no.dravivio.client.gui;

import no.dravivio.common.OpThread;

/**
 * The worker thread of an application: runs its queued operations one after the other, off the
 * event thread, each queued operation in turn.
 */
public class AppThread extends OpThread {

	private ApplicationContext appContext;

	/**
	 * Creates the (daemon) thread; start it with start().
	 */
	public AppThread(String name, int maxOperations, ApplicationContext appContext) {
		super("AppThread-" + name, maxOperations);
		this.appContext = appContext;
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
		return (AppOperation) current;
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
		if (op.appContext == null) {
			op.setApplicationContext(appContext);
		}
		super.addOp(op);
	}

	/**
	 * Logs an operation that failed and shows it in the application.
	 */
	protected void failed(Throwable t) {
		super.failed(t);
		if (appContext != null) {
			appContext.showExceptionDialog("Operation failed", t);
		}
	}
}
