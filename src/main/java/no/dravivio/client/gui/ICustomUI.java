package no.dravivio.client.gui;

/**
 * A page that is told when it is about to be hidden.
 */
public interface ICustomUI {

	/** Called before the page becomes invisible. */
	void pageWillBecomeInvisible();
}
