/*
 * Limits how many caller threads may proceed at once, up to the maximum given to the constructor.
 * A caller of block() queues an entry and waits on it, while a daemon thread running run() moves
 * entries from the pending list, oldest first, into the running table and wakes their owners. A
 * caller that is done calls finished(), which frees its slot and wakes the dispatcher to admit the
 * next pending entry. The pending list is the monitor shared by callers and the dispatcher.
 */
package no.dravivio.common.thread;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Thread that will not return until queued thread is running.
 */
public class ThreadBlocker implements Runnable
{
	static Category cat = Category.getInstance( "commom.thread.ThreadBlocker" );

	/**
	 * Pairs a caller thread with its admission state and is the monitor its owner waits on until
	 * the dispatcher marks it RUNNING.
	 */
	public class ThreadBlockEntry
	{
		public static final int BLOCKED = 0;
		public static final int RUNNING = 1;
		public static final int FINISHED = 2;

		private int state = BLOCKED;
		private Thread thread;


		public ThreadBlockEntry( Thread thread )
		{
			this.thread = thread;
		}


		public boolean isBlocked()
		{
			return state == BLOCKED;
		}


		public void setState( int state )
		{
			this.state = state;
		}


		public Thread getThread()
		{
			return thread;
		}
	}

	private boolean keepRunning = true;
	/**
	 * Admitted entries keyed by their Thread, so a second admission for the same thread replaces
	 * the first; its size is compared with max.
	 */
	private Hashtable runningThreads = new Hashtable();
	/** Threads not running. Oldest = first */
	private List pending = new LinkedList();
	private int max;


	public ThreadBlocker( String name, int maxRunning )
	{
		this( name, maxRunning, Thread.currentThread().getThreadGroup() );
	}


	/**
	 * The dispatcher thread is started here as a daemon, so it does not keep the JVM alive.
	 */
	public ThreadBlocker( String name, int maxRunning, ThreadGroup threadGroup )
	{
		this.max = maxRunning;

		Thread thread = new Thread( threadGroup, this, name );
		thread.setDaemon( true );
		thread.start();
	}


	private ThreadBlockEntry createEntry( Thread t )
	{
		return new ThreadBlockEntry( t );
	}


	public int getMaxRunning()
	{
		return this.max;
	}


	/**
	 * Wakes the dispatcher so its loops see keepRunning false; callers already waiting on their
	 * entries are not woken here.
	 */
	public void stop()
	{
		keepRunning = false;

		synchronized( pending )
		{
			pending.notifyAll();
		}
	}


	public int getPending()
	{
		return pending.size();
	}


	public int getRunning()
	{
		return runningThreads.size();
	}


	public void block() throws InterruptedException
	{
		boolean dbg = cat.isDebugEnabled();

		ThreadBlockEntry entry = createEntry( Thread.currentThread() );
		add( entry );

		// Checking the state under the entry lock means that if the dispatcher already admitted
		// the entry, the caller skips the wait and does not miss the notify.
		synchronized( entry )
		{
			if( entry.isBlocked() )
			{
				if( dbg ) cat.debug( "Wait" );
				entry.wait();
				if( dbg ) cat.debug( "Wait finished" );
			}
		}
	}


	/**
	 * After a timeout the entry stays queued and may still be admitted later; finished() removes
	 * it either way.
	 */
	public void block( long timeout ) throws InterruptedException
	{
		boolean dbg = cat.isDebugEnabled();

		ThreadBlockEntry entry = createEntry( Thread.currentThread() );
		add( entry );

		synchronized( entry )
		{
			if( entry.isBlocked() )
			{
				if( dbg ) cat.debug( "Wait" );
				entry.wait( timeout );
				if( dbg ) cat.debug( "Wait finished" );
			}
		}
	}


	public void finished()
	{
		ThreadBlockEntry entry = null;

		Thread t = Thread.currentThread();

		synchronized( runningThreads )
		{
			entry = (ThreadBlockEntry)runningThreads.remove( Thread.currentThread() );
		}

		// No running entry means the caller was never admitted, for example after a timed-out
		// block, so its pending entry is dropped instead.
		if( entry != null )
		{
			entry.setState( ThreadBlockEntry.FINISHED );
		}
		else
		{
			synchronized( pending )
			{
				boolean found = false;
				for( Iterator iter = pending.iterator(); !found && iter.hasNext(); )
				{
					ThreadBlockEntry e = (ThreadBlockEntry)iter.next();

					if( t.equals( e.getThread() ) )
					{
						found = true;
						iter.remove();
					}
				}
			}
		}

		// A slot or a queue entry has just been freed, so the dispatcher is woken to admit the
		// next one.
		synchronized( pending )
		{
			pending.notify();
		}
	}


	private void add( ThreadBlockEntry entry )
	{
		synchronized( pending )
		{
			pending.add( entry );
			// Wakes the dispatcher if it is waiting for work.
			pending.notify();
		}
	}


	public void run()
	{
		while( keepRunning )
		{
			synchronized( pending )
			{
				try
				{
					/* Nothing pending, or as many running as allowed */
					while( keepRunning && ( pending.isEmpty() || runningThreads.size() >= max ) )
					{
						if( cat.isDebugEnabled() ) cat.debug( "pending.wait()" );
						pending.wait();
					}

					// Example: with max 2, one running and three pending, only the oldest pending
					// entry is admitted and the other two stay queued.
					synchronized( runningThreads )
					{
						for( Iterator iter = pending.iterator(); iter.hasNext() && runningThreads.size() < max; )
						{
							ThreadBlockEntry entry = (ThreadBlockEntry)iter.next();
							runningThreads.put( entry.thread, entry );
							iter.remove();

							// The state is set under the entry lock so a caller checking isBlocked
							// sees either BLOCKED followed by this notify, or RUNNING.
							synchronized( entry )
							{
								entry.setState( ThreadBlockEntry.RUNNING );
								if( cat.isDebugEnabled() ) cat.debug( "entry.notify()" );
								entry.notify();
								if( cat.isDebugEnabled() ) cat.debug( "entry.notify() finished" );
							}
						}
					}
				}
				catch( InterruptedException e )
				{
					// The error is logged and the outer loop continues while keepRunning is true.
					cat.error( "Caught exeption", e );
				}
			}
		}
	}
}
