package no.dravivio.client.gui.file.filters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with one of the given extensions.
 */
public class GenericFileFilter extends FileFilter {

	private String[] extensions;
	private String description;

	/**
	 * @param extensions the extensions accepted, without the dot
	 * @param description the description shown in the chooser
	 */
	public GenericFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	/**
	 * Accepts directories and files whose extension is one of the given ones (ignoring case).
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].trim().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
