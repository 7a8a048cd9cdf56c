package no.dravivio.common;

import java.util.LinkedList;

/**
 * A daemon thread that runs queued {@link Operation}s one after the other. Every queued operation
 * runs: one at a time, so within any maximum of operations at once that its callers give.
 */
public class OpThread extends Thread implements ICleanUp
{
	private Logger log = Logger.getLogger(getClass());

	private LinkedList<Operation> queue = new LinkedList<Operation>();
	private boolean running = true;
	private boolean ending = false;
	/** The operation running now, or null. */
	protected Operation current;

	/** A thread; start it with start(). */
	public OpThread(String name, int maxOperations)
	{
		super(name);
		setDaemon(true);
	}

	/** Queues an operation. */
	public synchronized void addOp(Operation op)
	{
		queue.addLast(op);
		notifyAll();
	}

	/** Runs the queued operations until ended or cleaned up. */
	public void run()
	{
		while (true)
		{
			Operation op;
			synchronized (this)
			{
				while (running && !ending && queue.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				if (!running || queue.isEmpty())
					return;
				op = queue.removeFirst();
				current = op;
			}
			try
			{
				op.execute();
			}
			catch (Throwable t)
			{
				failed(t);
			}
			synchronized (this)
			{
				current = null;
			}
		}
	}

	/** Logs an operation that failed. */
	protected void failed(Throwable t)
	{
		log.error("Operation failed in " + getName(), t);
	}

	/** Stops the thread once the queued operations are done. */
	public synchronized void endThread()
	{
		ending = true;
		notifyAll();
	}

	/** Stops the thread at once; queued operations are dropped. */
	public synchronized void cleanUp()
	{
		running = false;
		queue.clear();
		notifyAll();
	}
}
