package no.dravivio.common;

/**
 * Something that frees its resources when the program or a window closes.
 */
public interface ICleanUp
{
	/** Frees the resources. */
	void cleanUp();
}
