package no.dravivio.client.util;

/**
 * Reference to the detail table of a row that does not exist on the server yet. Its rows are
 * kept in the form model; once the row is created, the table gets the row's MOID and the
 * reference is committed.
 */
public class OfflineTableRef extends GUIAttRef
{
	/** Creates an empty offline table reference. */
	public OfflineTableRef()
	{
		super();
		isTable = true;
	}
}
