package no.dravivio.common;

import java.util.Iterator;

/**
 * Reads a (possibly remote) result one item or one batch at a time.
 */
public interface AxxIterator<T> extends Iterator<T>
{
	/** The number of items, or -1 when not yet known. */
	int size();

	/** The batch size the source prefers. */
	int getPreferredBatchSize();

	/** Up to n of the next items. */
	Object[] next_n(int n);

	/** Frees the result. */
	void close();
}
