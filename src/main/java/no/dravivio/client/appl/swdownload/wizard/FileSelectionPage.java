/*
 * Builds the wizard page where the user picks a file to install, and publishes details of that
 * choice through setEnv for later pages. A browse field feeds fileListener, which stores the raw
 * text, enables Next only for a non-empty entry, remembers the parent directory in the "Config"
 * env and refreshes an info label. The label text and the "Name", "FileType" and "Count" values
 * depend on the extension: .cdb files, .zip bundles read through Bundle, or anything else treated
 * as a script. When the page is hidden, the current text is saved as "Filename".
 */
package no.dravivio.client.appl.swdownload.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.filechooser.FileFilter;

import no.dravivio.client.appl.swdownload.deploy.Bundle;
import no.dravivio.client.gui.AxxBrowseTextfield;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.common.Env;

/**
 * The file selection page
 */
public class FileSelectionPage extends WizardPage {
	private JPanel panel = new JPanel(new GridBagLayout());
		
    private Insets insets = new Insets(0, 0, 0, 0);
	
	private JLabel fileLabel = new JLabel("File: ");
	private JLabel infoLabel = new JLabel("");
			
	/**
	 * The absolute form of the working directory, used as the browse start when no "Path" is
	 * configured.
	 */
	private String defaultPath = new File(".").getAbsolutePath();
	private AxxBrowseTextfield fileField = new AxxBrowseTextfield(defaultPath);
		
	/**
	 * The next free GridBagLayout row; each addItem call uses it and then advances it by one.
	 */
	private int ypos = 0;	
	
	/**
	 * Accepts directories so the chooser can navigate, plus any name ending in .zip regardless of
	 * case.
	 */
	private FileFilter fileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory() ||
					(pathname.isFile() && pathname.getName()
							.toLowerCase().endsWith(".zip"));
			}
			public String getDescription() { return "Packages and Network Releases (*.package.zip;*.zip)"; }
	};

	private FileFilter cdbFilter = new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory() ||
					(pathname.isFile() && pathname.getName()
							.toLowerCase().endsWith(".cdb"));
			}
			public String getDescription() { return "Configuration DataBase files (*.cdb)"; }
	};
	
	/**
	 * Constructor
	 */
	public FileSelectionPage(boolean isCdbSelection) {
		super("Select", "Select the package you want to add to the management system");
		init(isCdbSelection);
		add(panel);
	}
		
	/**
	 * The type argument is not read, and this constructor sets no file filters.
	 */
	public FileSelectionPage(String type) {
		super("Select", "Select the package you want to add to the management system");
		init();
		add(panel);
	}

	
	protected void pageWillBecomeVisible(int type) {
		super.pageWillBecomeVisible(type);
		
		Env env = (Env)getEnv("Config");
		
		// The start directory comes from the "Path" the listener last stored, or from defaultPath.
		String path = env.getString("Path", defaultPath);
		fileField.setStartDir(path);
		// Running the listener with a null event re-applies the Next state and info text for
		// whatever the field already holds; the listener never reads its event.
		fileListener.actionPerformed(null);
	}
	
	protected void pageWillBecomeInvisible(int event) {
		super.pageWillBecomeInvisible(event);
		
		setEnv("Filename", fileField.getText());
	}
	
	private void init(boolean isCdbSelection) {
		fileField.addActionListener(fileListener);
        fileField.setPreferredSize(new Dimension(350, 20));
		
		// Only the order of the two filters differs between the modes; both filters are installed
		// either way.
		if (isCdbSelection) {
			fileField.setFilters(new FileFilter[] { cdbFilter, fileFilter });
		} else {
			fileField.setFilters(new FileFilter[] { fileFilter, cdbFilter });
		}
		
		JPanel p = new JPanel();
		p.add(fileLabel);
		p.add(fileField);

		addItem(p);
		// The separator gets 10 pixels of padding above and below.
		addItem(new JSeparator(), 10);
		addItem(infoLabel);
	}
	
	private void init() {
		fileField.addActionListener(fileListener);
        fileField.setPreferredSize(new Dimension(350, 20));
		
		JPanel p = new JPanel();
		p.add(fileLabel);
		p.add(fileField);

		addItem(p);
		addItem(new JSeparator(), 10);
		addItem(infoLabel);
	}

	
	/**
	 * Handle filefield events
	 */
	ActionListener fileListener = new ActionListener() {
		// Field initializers run before the constructor body, so this listener already exists when
		// init registers it.
		public void actionPerformed(ActionEvent e) {
			String file = fileField.getText();
			setEnv("File", file);
			getNextButton().setEnabled(file.length() > 0);

			if (file.length() > 0) {
				File f = new File(file);				
				// Takes the parent of the absolute path, e.g. "/data/pkg/a.zip" gives "/data/pkg".
				// A root path has no parent and leaves Path unchanged.
				f = f.getAbsoluteFile().getParentFile();
				if (f != null) {
					Env env = (Env)getEnv("Config");
					env.set("Path", f.getAbsolutePath());
				}
			}
			
			showSelectionInfo(file);
		}
	};

	private void showSelectionInfo(String file) {
		String text = null;
		
		if (file != null && file.length() > 0) {
			// Checked in order: .cdb first, then .zip, and any other non-empty name is treated as
			// a CLI script.
			if (file.toLowerCase().endsWith(".cdb")) {
				text = "Configuration database file";
				setEnv("Name", new File(file).getName());
				setEnv("FileType", "configuration");
			} else if (file.toLowerCase().endsWith(".zip")) {
				// On a null result only the label changes; Name, FileType and Count keep any
				// earlier values.
				Env bundle = Bundle.getBundle(file);
				
				if (bundle != null) {
					text = bundle.getString("name");
					setEnv("Name", text);
					setEnv("FileType", "package");
					
					String customer = bundle.getString("customer");
					
					if (customer != null) {
						text += " - " + customer;
					}
					
					ArrayList list = bundle.getList("entries");
					
					int count = 0;
					
					if (list != null) {
						count = list.size();
					}
					
					setEnv("Count", new Integer(count));
					
					// For example, name "Rel", customer "X" and three entries give "Rel - X - 3
					// files"; a null customer drops that part.
					text += " - " + count + " files";
				} else {
					text = "File is missing the '" + Bundle.DEPLOY_XML + "' descriptor!";
				}
			} else {
				text = "CLI script file";
				setEnv("Name", new File(file).getName());
				setEnv("FileType", "script");
			}
		}
		
		// An empty field leaves text null, which clears the label.
		infoLabel.setText(text);
	}

	
	/**
	 * Add a JComponent to the panel with a certain ypadding
	 * top and bottom ypad
	 */
	private void addItem(JComponent comp, int ypad) {
		// Places one component per row in column 0, anchored west and stretched horizontally.
		panel.add(comp, new GridBagConstraints(0, ypos, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new
			Insets(ypad, 0, ypad, 0), 0, 0));
		ypos++;
	}

	/**
	 * Add a JComponent to the panel
	 */
	private void addItem(JComponent comp) {
		panel.add(comp, new GridBagConstraints(0, ypos, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		ypos++;
	}

	public String getFileName() {
		return fileField.getText();
	}
}
