package no.dravivio.im.common.feedback;

/**
 * A source of progress events for several operations at once.
 */
public interface IMultiStatusFeedback {

	/**
	 * @param listener a listener to be told of every event
	 */
	void addListener(IFeedbackListener listener);
}
