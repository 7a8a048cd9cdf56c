/*
 * Event naming an Updatable source, one of four change codes and optional extra info text.
 */
package no.dravivio.common.update;

import java.util.EventObject;

public class UpdateEvent extends EventObject
{
	static final long serialVersionUID = -1786052844603969994L;
	public static final int UNCHANGED = 0;
	public static final int CREATED = 1;
	public static final int UPDATED = 2;
	public static final int DELETED = 3;

	private int type;
	private String info;


	public UpdateEvent( Updatable source, int type, String info )
	{
		super( source );
		this.type = type;
		this.info = info;
	}


	public int getType()
	{
		return type;
	}


	@Override
	public String toString()
	{
		// Renders the source, then the change word, then the info in brackets if present, for
		// example "data.xml updated [reload]".
		StringBuffer sb = new StringBuffer( getSource().toString() );
		sb.append( " " ).append( getChangeDesc( getType() ) );
		if( info != null )
		{
			sb.append( " [" ).append( info ).append( "]" );
		}
		return sb.toString();
	}


	/**
	 * Any code outside 0 to 3 yields "unknown".
	 */
	public static String getChangeDesc( int type )
	{
		switch( type )
		{
		  case UNCHANGED :
			return "unchanged";
		  case CREATED :
			return "created";
		  case UPDATED :
			return "updated";
		  case DELETED :
			return "deleted";
		}
		return "unknown";
	}
}
