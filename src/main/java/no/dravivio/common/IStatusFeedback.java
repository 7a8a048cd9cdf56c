package no.dravivio.common;

/**
 * Receives the status of a running task.
 */
public interface IStatusFeedback
{
	/** Shows a status text. */
	void setStatusText(String text);

	/** Shows a status text at a level (e.g. info, warning, error). */
	void setStatusText(String text, int level);

	/** Shows the progress in percent. */
	void setStatusProgress(int progress);

	/** Reports a named status value. */
	void setStatus(Object name, Object value);
}
