package no.dravivio.common;

/**
 * A piece of work queued on an {@link OpThread}.
 */
public abstract class Operation
{
	/** Result of an operation that succeeded. */
	public static final Integer SUCCESS = Integer.valueOf(0);
	/** Result of an operation that failed. */
	public static final Integer ERROR = Integer.valueOf(1);

	private volatile boolean cancelled = false;

	/**
	 * Does the work.
	 *
	 * @return the result, e.g. {@link #SUCCESS} or {@link #ERROR}
	 */
	public abstract Object execute();

	/** Asks the operation to stop; a long operation checks {@link #isCancelled()}. */
	public void cancel()
	{
		cancelled = true;
	}

	/** True once cancelled. */
	public boolean isCancelled()
	{
		return cancelled;
	}
}
