package no.dravivio.client.gui.template.cmd;

import java.io.File;

import javax.swing.JFileChooser;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;

/**
 * Base of Open, Save, Save As and Recent: file choice and the file operations of the window.
 */
abstract class FileAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/** The file last opened or saved, for Recent. */
	static String recent;

	FileAction(String id, String name, String icon, String description, String shortcut, char mnemonic) {
		super(id, name, icon, description, shortcut, mnemonic);
	}

	/**
	 * Lets the user choose a file, starting in the folder of the last file, else in the folder
	 * "path" of the application context, else in the working folder; null when cancelled.
	 */
	String choose(boolean save) {
		Object path = appContext.get("path");
		JFileChooser fc = new JFileChooser(recent != null ? new File(recent).getParentFile()
			: new File(path != null ? path.toString() : "."));
		int r = save ? fc.showSaveDialog(appContext.getDialogParent()) : fc.showOpenDialog(appContext.getDialogParent());
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile().getPath() : null;
	}

	/** Opens (or saves) the location with the window's file operations. */
	AxxResult run(String location, boolean save) {
		IFileOperations ops = (IFileOperations) target(IFileOperations.class);
		if (ops == null) {
			return AxxResult.error("No file operations");
		}
		if (location == null) {
			return OK;
		}
		try {
			if (save) {
				ops.save(location);
			} else {
				ops.open(location);
			}
		} catch (Exception e) {
			appContext.showExceptionDialog("Unable to " + (save ? "save " : "open ") + location, e);
			return AxxResult.error(e.toString());
		}
		recent = location;
		if (ops instanceof CommonWindow) {
			((CommonWindow) ops).setFileName(location);
		}
		return OK;
	}

	/** The file name of the window, or null. */
	String fileName() {
		CommonWindow w = (CommonWindow) target(CommonWindow.class);
		return w != null ? w.getFileName() : null;
	}
}
