package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.dravivio.common.Logger;

/**
 * A window that shows a text file of the resource folder (e.g. the readme of the start id).
 */
public class InfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(InfoDialog.class);

	private InfoDialog(Window owner, String title, String text) {
		super(owner, title, ModalityType.MODELESS);
		setName("InfoDialog");
		JTextArea area = new JTextArea(text);
		area.setName("InfoText");
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		area.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(new Dimension(600, 400));
		JButton ok = new JButton("OK");
		ok.setName("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the file (a name in the resource folder, or a path) in a window over the parent.
	 * When ifExists is true a missing file shows nothing; otherwise it says the file is missing.
	 * Returns the window, or null.
	 */
	public static InfoDialog show(String title, String fileName, boolean ifExists, DesktopWindow parent) {
		File f = new File(Client.resRoot + fileName);
		if (!f.exists()) {
			f = new File(fileName);
		}
		String text;
		if (f.exists()) {
			try {
				text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			} catch (IOException e) {
				log.error("Unable to read " + f, e);
				return null;
			}
		} else if (ifExists) {
			log.info("No file " + fileName + " to show");
			return null;
		} else {
			text = "File not found: " + fileName;
		}
		Window owner = null;
		if (parent != null && parent.getFrame().getComponent() instanceof Window) {
			owner = (Window) parent.getFrame().getComponent();
		} else if (parent != null) {
			owner = SwingUtilities.getWindowAncestor(parent.getFrame().getComponent());
		}
		InfoDialog d = new InfoDialog(owner, title, text);
		d.setVisible(true);
		return d;
	}
}
