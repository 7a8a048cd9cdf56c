package no.dravivio.client.gui.template;

import java.io.IOException;

/**
 * Opening and saving a file (a path or address).
 */
public interface IFileOperations {

	/** Opens a file. */
	void open(String location) throws IOException;

	/** Saves to a file. */
	void save(String location) throws IOException;
}
