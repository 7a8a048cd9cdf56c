package no.dravivio.client.gui.action;

/**
 * A command that can be run with parameters.
 */
public interface ICommand {

	/**
	 * Runs the command.
	 */
	AxxResult execute(AxxParam param);
}
