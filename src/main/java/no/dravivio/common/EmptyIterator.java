package no.dravivio.common;

/**
 * An {@link AxxIterator} with no items.
 */
public class EmptyIterator<T> implements AxxIterator<T>
{
	private static final EmptyIterator<Object> INSTANCE = new EmptyIterator<Object>();

	/** The shared instance. */
	public static EmptyIterator<Object> getInstance()
	{
		return INSTANCE;
	}

	/** Always 0. */
	public int size()
	{
		return 0;
	}

	/** Always 1. */
	public int getPreferredBatchSize()
	{
		return 1;
	}

	/** Always false. */
	public boolean hasNext()
	{
		return false;
	}

	/** Always throws NoSuchElementException. */
	public T next()
	{
		throw new java.util.NoSuchElementException();
	}

	/** Always an empty array. */
	public Object[] next_n(int n)
	{
		return new Object[0];
	}

	/** Does nothing. */
	public void close()
	{
	}
}
