package no.dravivio.client.util;

/**
 * Told when the label, icon or state of a GUIMOID changes (see GUIMOIDContainer).
 */
public interface GUIMOIDListener
{
	/**
	 * @param moid the GUIMOID that changed
	 */
	void moidUpdate(GUIMOID moid);
}
