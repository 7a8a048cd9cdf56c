package no.dravivio.client.gui.template;

/**
 * Moving back and forward through the history of what was shown.
 */
public interface INavigationOperations {

	/** Shows the previous one. */
	void back();

	/** Shows the next one. */
	void forward();

	/** Shows the first one. */
	void home();
}
