/*
 * Callback invoked with each update event fired by a source.
 */
package no.dravivio.common.update;

public interface UpdateListener
{
	public void updated( UpdateEvent evt );
}
