/*
 * Lets the user pick a directory and writes the CRAFT.IP.n values stored under the user
 * Preferences node Login into a timestamped properties file there. ExportLoginConfig only checks
 * that a DesktopService is registered, then starts a thread that shows a directory chooser. That
 * thread stores the chosen path in SavedPath and queues saveOp on appContext, and saveOp does the
 * actual writing. Because the dialog runs on its own thread, execute returns OK before the user
 * has chosen anything. Nothing is written when the dialog is cancelled.
 */
package no.dravivio.client.gui.cmd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.DesktopConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.resource.ResourceService;

/* This class exports the NE list (the stored login IP addresses) to a file
 * in a directory chosen by the user.
 *
 * Implementation via Java Preference API
 */

public class ExportLogin extends AxxAction implements ICommand, DesktopConstants {

	public static final String ExportLoginConfig = "Export NE List";
	public static final String ExportLoginError = "Error in Export Login Configuration";
	
	//error messages
	private static final String EXPORT_LOGIN_ERROR_TITLE = "Export Login - ERROR";
	private static final String EXPORT_LOGIN_ERROR_FAILURE = "Export Login Configuration failure. The system cannot find the path specified!"; 
	
	/**
	 * Absolute path of the chosen directory. The chooser thread writes it and saveOp reads it, and
	 * saveOp appends the file name to it before opening the file.
	 */
	private String SavedPath = "";
		
	public ExportLogin() {
		super("ExportLogin",ExportLoginConfig,null,
				ExportLoginConfig, "", null);		
	}

	@Override
	public AxxResult execute(AxxParam param) {
		return ExportLoginConfig();
	}
	
	/**
	 * The DesktopService is looked up only as a precondition; when none is registered, no dialog
	 * opens and an error result is returned.
	 */
	public AxxResult ExportLoginConfig() {
		
		ServiceLocator sl = ServiceLocator.getInstance();
		DesktopService ds = (DesktopService) sl.lookup("DesktopService",false);

		if (ds != null) {
			Thread thread = new Thread("Export Login") {
				public void run() {
					
					// dialog box for save
					JDialog dialog = new JDialog();
					ImageIcon imgIcon = ResourceService.getInstance().getImage("Save.gif");					
					dialog.setIconImage(imgIcon.getImage());
				
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int result  = fc.showSaveDialog(dialog);
						
					if (result != JFileChooser.CANCEL_OPTION) {
						if (fc.getSelectedFile() != null) {							
							SavedPath = fc.getSelectedFile().getAbsolutePath();
							// Queued only after SavedPath is set, so saveOp builds the file name
							// from the chosen directory.
							appContext.addOp(saveOp);
						}
					}					
				}
			};
			thread.start();
			return AxxResult.OK;
			
		} else {
			return AxxResult.error(ExportLoginError);
		}				
	}
	
	AppOperation saveOp = new AppOperation() {
						
		private BufferedWriter bufferWritter;
		private FileWriter fileWritter;
		private String enter = "\r\n";
	
		public Object execute() {
			try {
				Date date	= new Date();
				
				// format: yyyy-MM-dd_HH-mm-ss
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				String currentTime = df.format(date);
				// Gives a name of the form Network Element List_<yyyy-MM-dd_HH-mm-ss>.properties
				// under the directory. FileWriter opens in append mode, so two exports within the
				// same second add to one file.
				String fileName = File.separator + File.separator 
								+ "Network Element List" + "_" + currentTime +".properties";
				
				if(!SavedPath.isEmpty()){
					SavedPath += fileName;
				} 
					
				fileWritter = new FileWriter(SavedPath,true);		
				bufferWritter = new BufferedWriter(fileWritter);

				Preferences userRoot = Preferences.userRoot();
				Preferences loginNode = userRoot.node("Login");
				String[] keys = loginNode.keys();
				
				int idx = 0;	
				// Finds the highest numeric suffix among the keys. For CRAFT.IP.0, CRAFT.IP.2 and
				// CRAFT.USER, the suffixes 0 and 2 parse and USER is skipped, so idx becomes 2.
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
		
					String indexStr = key.substring(key.lastIndexOf(".")+1);
					try {
						int index = Integer.valueOf(indexStr).intValue();
						if (index > idx) idx = index;
						
					} catch (NumberFormatException e) {
						// not a login node
					}
				}					
									
				// Writes one CRLF-terminated line per index from 0 to idx. An index with no
				// CRAFT.IP entry yields null from get, which string concatenation writes as the
				// text null. With no numeric keys idx stays 0, and one line is still written.
				for (int i = 0; i <= idx; i++) {						
					String value = loginNode.get("CRAFT.IP."+ i,null);
					bufferWritter.write(value + enter);
				}
				
				bufferWritter.flush();
				bufferWritter.close();
				fileWritter.close();
				
			} catch (IOException e) {
				// An I/O failure shows a fixed path message; the other failures show the
				// exception's own message.
				appContext.showErrorDialog(EXPORT_LOGIN_ERROR_TITLE, EXPORT_LOGIN_ERROR_FAILURE);
				
			} catch (BackingStoreException e) {
				appContext.showErrorDialog(EXPORT_LOGIN_ERROR_TITLE, e.getMessage());
				
			} catch (Exception e) {
				appContext.showErrorDialog(EXPORT_LOGIN_ERROR_TITLE, e.getMessage());
			} finally {
				// Closes the writers again when an exception left them open. Closing an already
				// closed writer has no effect, and errors from close here are ignored.
				try {
					if (bufferWritter != null) bufferWritter.close();
				} catch (IOException e) {
				}
				try {
					if (fileWritter != null) fileWritter.close();
				} catch (IOException e) {
				}
			}		
			
			return null;
		}			
	};	
}
