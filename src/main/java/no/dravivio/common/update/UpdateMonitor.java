/*
 * Polls registered Updatables on a daemon background thread and fires an update for each one that
 * reports a change. Calls to add and remove only stage items in the added and removed lists under
 * the items lock; the monitor thread applies them after each wait, then runs the checks. After
 * every cycle it wakes callers blocked in waitForUpdate. getInstance gives a shared instance
 * registered for cleanup, which cleanUp stops and clears.
 */
package no.dravivio.common.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.SingletonRegister;
import no.dravivio.common.thread.AxxThread;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class UpdateMonitor implements Runnable, ICleanUp
{
	/**
	 * A set, so an item equal to one already present is stored once.
	 */
	private Collection items = new HashSet();
	private Collection added = new ArrayList();
	private Collection removed = new ArrayList();

	/**
	 * Milliseconds between cycles; a profile property may replace the default of 30000.
	 */
	private long checkInterval = 30000;
	private Thread thread;
	private boolean stopped = false;
	private static Logger log;
	private static UpdateMonitor INSTANCE = null;

	/**
	 * Monitor on which waitForUpdate blocks and which each cycle notifies.
	 */
	private Object updateWaiters = new Object();
	/**
	 * Once a profile has been found, the interval property is not read again.
	 */
	private boolean gotProfileProp = false;


	private static final Logger log()
	{
		if( log == null ) log = Logger.getLogger();
		return log;
	}


	public UpdateMonitor( String name )
	{
		// The thread runs one step below normal priority as a daemon and is started during
		// construction.
		this.thread = new AxxThread( this, name );
		this.thread.setPriority( Thread.NORM_PRIORITY - 1 );
		this.thread.setDaemon( true );
		this.thread.start();
	}


	public static synchronized UpdateMonitor getInstance()
	{
		if( INSTANCE == null )
		{
			INSTANCE = new UpdateMonitor( "UpdateMonitor" );
			SingletonRegister.getInstance().add( INSTANCE );
		}
		return INSTANCE;
	}


	@Override
	public void cleanUp()
	{
		stop();

		if( this == INSTANCE )
		{
			INSTANCE = null;
		}
	}


	/**
	 * The item is not checked until the cycle after it is merged into items.
	 */
	public void add( final Updatable item )
	{
		synchronized( items )
		{
			added.add( item );
			items.notifyAll();

			if( log().isDebugEnabled() )
			{
				log().debug( "Added updatable: " + item );
			}

			if( items.contains( item ) && log().isDebugEnabled() )
			{
				log().debug( item + " added twice", new Exception() );
			}

			// Catches a second object with the same text form, such as two UpdatableFile objects
			// for one path; like the check above, this only logs.
			Predicate pred = new Predicate()
			{
				public boolean evaluate( Object input )
				{
					return input.toString().equals( item.toString() );
				}
			};
			if( CollectionUtils.find( items, pred ) != null
				&& log().isDebugEnabled() )
			{
				log().debug( item + " added twice", new Exception() );
			}
		}
	}


	public void remove( Updatable item )
	{
		synchronized( items )
		{
			if( log().isDebugEnabled() ) log().debug( "Schedule remove of: " + item );
			removed.add( item );
		}
	}


	public void waitForUpdate()
	{
		// Wait for update cycle to finnish
		try
		{
			synchronized( updateWaiters )
			{
				// stop sets stopped under this same lock, so a caller either sees it and returns
				// at once or is woken by the final cycle's notifyAll.
				if( !stopped )
				{
					updateWaiters.wait();
				}
			}
		}
		catch( InterruptedException ie )
		{
			log().error( ie );
		}
	}


	public void run()
	{
		while( !stopped )
		{
			try
			{
				try
				{
					refreshCheckInterval();

					synchronized( thread )
					{
						// stop() notifies this monitor, so a stop ends the wait early.
						thread.wait( checkInterval );
					}

					synchronized( items )
					{
						// Additions are applied before removals, so an item both added and removed
						// within one interval ends up absent.
						items.addAll( added );
						items.removeAll( removed );
						added.clear();
						removed.clear();
					}
				}
				catch( InterruptedException ie )
				{
					log().error( ie );
				}

				if( !stopped )
				{
					// items is changed only by this thread, in the block above.
					for( Iterator iter = items.iterator(); iter.hasNext(); )
					{
						Updatable updatable = (Updatable)iter.next();

						int change = updatable.checkUpdated();
						if( change != Updatable.UNCHANGED )
						{
							updatable.fireUpdate( change );
						}
					}
				}

				synchronized( updateWaiters )
				{
					updateWaiters.notifyAll();
				}
			}
			catch( Throwable t )
			{
				log().error( t );
				t.printStackTrace();
			}
		}

		log().debug( "Stopped" );
	}


	/**
	 * @param checkInterval The checkInterval to set.
	 */
	public void setCheckInterval( long checkInterval )
	{
		this.checkInterval = checkInterval;
	}


	/**
	 * Example: a thread named "UpdateMonitor" with property "UpdateMonitor.Interval" set to 10
	 * gives 10000 ms; a missing, unparsable or non-positive value keeps the current interval.
	 */
	private void refreshCheckInterval()
	{
		if( !gotProfileProp )
		{
			ServiceProfile prof = ApplicationRunner.getCurrentProfile();
			if( prof != null )
			{
				gotProfileProp = true;
				try
				{
					int sec = (new Integer( prof.getProperty( thread.getName() + ".Interval" ) )).intValue();
					if( sec > 0 )
					{
						setCheckInterval( sec * 1000 );
					}
				}
				catch( Exception e ) {/* ignore */}
			}
		}
	}


	/**
	 * stopped is set under the waiters lock to match the check in waitForUpdate, and the thread is
	 * notified so the loop exits without waiting out the interval.
	 */
	public void stop()
	{
		synchronized( updateWaiters )
		{
			stopped = true;
		}

		synchronized( thread )
		{
			thread.notifyAll();
		}
	}
}
