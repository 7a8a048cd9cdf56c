/*
 * Watches one file by its modification time, where -1 stands for a missing file.
 */
package no.dravivio.common.update;

import java.io.File;

public class UpdatableFile extends AbstractUpdatable
{
	private File file;
	private long timestamp;


	public UpdatableFile( File file )
	{
		this.file = file;
		timestamp = timestamp( file );
	}


	@Override
	public int checkUpdated()
	{
		int updated = UNCHANGED;
		long ts = timestamp( this.file );
		file.lastModified();

		if( this.timestamp != ts )
		{
			// Example: a stored -1 and a current 5000 gives CREATED, while a stored 5000 and a
			// current -1 gives DELETED; the new time is kept, so each change is reported once.
			if( this.timestamp == -1 ) updated = CREATED;
			else if( ts == -1 ) updated = DELETED;
			else updated = UPDATED;
			this.timestamp = ts;
		}

		return updated;
	}


	private static final long timestamp( File file )
	{
		long ts = -1;

		if( file.exists() )
		{
			ts = file.lastModified();
		}

		return ts;
	}


	@Override
	public String toString()
	{
		return file.getPath();
	}
}
