package no.dravivio.common.val;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * State of one process (e.g. one job on one object) shown in a feedback panel.
 */
public class ProcessStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Registered, not started. */
	public static final int REGISTERED = 0;
	/** Running. */
	public static final int RUNNING = 1;
	/** Completed. */
	public static final int COMPLETED = 2;
	/** Cancelled or failed. */
	public static final int CANCELLED = 3;

	private MOID moid;
	private int status;
	private String msg;
	private int progress;
	private String errorDescription;

	/**
	 * @param moid the object the process works on
	 */
	public ProcessStatus(MOID moid)
	{
		this.moid = moid;
	}

	/** @return the object the process works on */
	public MOID getMOID()
	{
		return moid;
	}

	/** @return the status (REGISTERED, RUNNING, COMPLETED or CANCELLED) */
	public int getStatus()
	{
		return status;
	}

	/** @param status the status */
	public void setStatus(int status)
	{
		this.status = status;
	}

	/** @return the current message */
	public String getMsg()
	{
		return msg;
	}

	/** @param msg the current message */
	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	/** @return progress in percent */
	public int getProgress()
	{
		return progress;
	}

	/** @param progress progress in percent */
	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	/** @return the error description, or null */
	public String getErrorDescription()
	{
		return errorDescription;
	}

	/** @param errorDescription the error description */
	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}
}
