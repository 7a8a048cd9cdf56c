/*
 * Base for updatable sources that keeps a list of listeners and delivers update events to each one
 * synchronously on the calling thread.
 */
package no.dravivio.common.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractUpdatable implements Updatable
{
	protected static final Logger log = Logger.getLogger( "common.AbstractUpdatable" );
	private List listeners = new ArrayList();


	public void fireUpdate( int type )
	{
		fireUpdateEvent( type );
	}


	public void addUpdateListener( UpdateListener listener )
	{
		synchronized( listeners )
		{
			listeners.add( listener );
		}
	}


	public void removeUpdateListener( UpdateListener listener )
	{
		synchronized( listeners )
		{
			listeners.remove( listener );
		}
	}


	protected void fireUpdateEvent( int change )
	{
		// Events fired by change code alone carry no info text.
		UpdateEvent evt = new UpdateEvent( this, change, null );
		fireUpdateEvent( evt );
	}


	protected void fireUpdateEvent( UpdateEvent evt )
	{
		if( log.isDebugEnabled() ) log.debug( evt );

		// Listeners are copied under the lock so they can add or remove listeners during delivery,
		// and no lock is held while their callbacks run.
		List listeners = null;
		synchronized( this.listeners )
		{
			listeners = new ArrayList( this.listeners );
		}

		for( Iterator iter = listeners.iterator(); iter.hasNext(); )
		{
			UpdateListener listener = (UpdateListener)iter.next();
			listener.updated( evt );
		}
	}
}
