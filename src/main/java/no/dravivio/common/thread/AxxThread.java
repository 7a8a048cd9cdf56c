package no.dravivio.common.thread;

/**
 * A named thread of the program.
 */
public class AxxThread extends Thread
{
	/** A thread running a task under a name. */
	public AxxThread(Runnable task, String name)
	{
		super(task, name);
	}
}
