package no.dravivio.client.gui.feedback;

import no.dravivio.common.val.ProcessStatus;

/**
 * Told by a {@link ProcessFeedbackPanel} when processes fail and when all have ended.
 */
public interface IFeedbackStateListener {

	/**
	 * Some processes were cancelled.
	 * @param stats the cancelled processes
	 */
	void errorOccurred(ProcessStatus[] stats);

	/**
	 * Every process shown has completed or been cancelled.
	 */
	void allProcessesFinished();
}
