package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

/**
 * Text field for a file path with a browse button that opens a file chooser. The action listeners
 * are told when the user presses ENTER in the field or picks a file.
 */
public class AxxBrowseTextfield extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextField field = new JTextField();
	private JButton browse = new JButton("...");
	private String startDir;
	private FileFilter[] filters;
	private EventListenerList actionListeners = new EventListenerList();

	/**
	 * @param startDir the folder the chooser opens first
	 */
	public AxxBrowseTextfield(String startDir) {
		super(new BorderLayout(2, 0));
		this.startDir = startDir;
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		browse.setMargin(new java.awt.Insets(0, 4, 0, 4));
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireActionPerformed();
			}
		});
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
	}

	/**
	 * Opens the file chooser and puts the chosen file into the field.
	 */
	public void browse() {
		String current = field.getText();
		JFileChooser chooser = new JFileChooser(current.length() > 0 ? new File(current).getParent() : startDir);
		if (filters != null && filters.length > 0) {
			for (int i = 0; i < filters.length; i++) {
				chooser.addChoosableFileFilter(filters[i]);
			}
			chooser.setFileFilter(filters[0]);
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			field.setText(chooser.getSelectedFile().getAbsolutePath());
			fireActionPerformed();
		}
	}

	/**
	 * @param dir the folder the chooser opens first
	 */
	public void setStartDir(String dir) {
		this.startDir = dir;
	}

	/**
	 * @param filters the filters of the chooser; the first is selected
	 */
	public void setFilters(FileFilter[] filters) {
		this.filters = filters;
	}

	/**
	 * @return the path in the field
	 */
	public String getText() {
		return field.getText();
	}

	/**
	 * @param text the path
	 */
	public void setText(String text) {
		field.setText(text);
	}

	/**
	 * Enables or disables field and button.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

	/**
	 * @param l listener told on ENTER and on a chosen file
	 */
	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class, l);
	}

	private void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, field.getText());
		ActionListener[] ls = actionListeners.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].actionPerformed(e);
		}
	}
}
