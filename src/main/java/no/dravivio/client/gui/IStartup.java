package no.dravivio.client.gui;

import no.dravivio.common.Env;

/**
 * A start class for a desktop id: Client loads no.dravivio.client.startup.&lt;id&gt; and calls it.
 */
public interface IStartup {

	/**
	 * Starts the program with the command line arguments.
	 */
	void startup(Env config);
}
