package no.dravivio.common.val;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of process states reported together.
 */
public class MultiFeedback implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<ProcessStatus> statuses = new ArrayList<ProcessStatus>();

	/**
	 * Adds a process state.
	 * @param status state
	 */
	public synchronized void addStatus(ProcessStatus status)
	{
		statuses.add(status);
	}

	/**
	 * @return the process states in the order added
	 */
	public synchronized ProcessStatus[] getStatuses()
	{
		return statuses.toArray(new ProcessStatus[statuses.size()]);
	}
}
