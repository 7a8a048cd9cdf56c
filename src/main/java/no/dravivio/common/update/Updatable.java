/*
 * Contract for a polled source: checkUpdated reports a change code, and fireUpdate announces it.
 */
package no.dravivio.common.update;

public interface Updatable
{
	public static final int UNCHANGED = 0;
	public static final int CREATED = 1;
	public static final int UPDATED = 2;
	public static final int DELETED = 3;


	int checkUpdated();


	void fireUpdate( int change );
}
