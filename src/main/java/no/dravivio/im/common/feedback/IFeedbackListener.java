package no.dravivio.im.common.feedback;

import no.dravivio.mgt.MOID;

/**
 * Listens to the progress of long-running operations on managed objects.
 */
public interface IFeedbackListener {

	/**
	 * An operation was registered.
	 * @param root the object it runs on
	 * @param operation the operation
	 */
	void registered(MOID root, String operation);

	/**
	 * An operation made progress.
	 * @param emsTime server time
	 * @param root the object it runs on
	 * @param operation the operation
	 * @param progress percent done
	 * @param txt status text
	 * @param eta expected time left
	 */
	void update(long emsTime, MOID root, String operation, int progress, String txt, String eta);

	/**
	 * An operation completed.
	 * @param emsTime server time
	 * @param root the object it ran on
	 * @param operation the operation
	 */
	void completed(long emsTime, MOID root, String operation);

	/**
	 * An operation was cancelled or failed.
	 * @param emsTime server time
	 * @param root the object it ran on
	 * @param operation the operation
	 * @param description why
	 */
	void cancelled(long emsTime, MOID root, String operation, String description);
}
