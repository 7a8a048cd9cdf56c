/*
 * A transparent check box with no margin, whose text is translated through TranslationManager. Its
 * state can be copied to and pasted from the system clipboard as the strings "true" and "false".
 */
package no.dravivio.client.gui;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.common.lang.TranslationManager;

public class AxxCheckBox extends JCheckBox implements IClipboardOperations {
	private static final Insets INSETS = new Insets(0,0,0,0);

	public AxxCheckBox() {
		init();
	}

	public AxxCheckBox(String text) {
		super(text);
		init();
	}

	public AxxCheckBox(String text, boolean selected) {
		super(text, selected);
		init();
	}

	public AxxCheckBox(Action action) {
		super(action);
		init();
	}

	public AxxCheckBox(Icon icon) {
		super(icon);
		init();
	}

	public AxxCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
		init();
	}

	public AxxCheckBox(String text, Icon icon) {
		super(text, icon);
		init();
	}

	public AxxCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		init();
	}

	// eliminates the margin around the icon of the JCheckBox
	private final void init() {
		setOpaque(false);
		setMargin(INSETS);
	}
	
	@Override
	public void setText(String text) {
		// Every text set is treated as a translation key, including constructor text, because
		// JCheckBox's constructors pass it through setText.
		text = TranslationManager.getInstance().getString(text);
		super.setText(text);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see no.dravivio.client.gui.template.IClipboardOperations#copy()
	 */
	public void copy() {
		// Writes "true" or "false" from Boolean.toString, the same strings that paste accepts.
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(new StringSelection( isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString() ), null);
	}

	/* 
	 * (non-Javadoc)
	 * @see no.dravivio.client.gui.template.IClipboardOperations#cut()
	 */
	public void cut() {
		// a check box state cannot be cut
	}

	/* 
	 * (non-Javadoc)
	 * @see no.dravivio.client.gui.template.IClipboardOperations#paste()
	 */
	public void paste() {
		// Only an exact, case-sensitive "true" or "false" changes the state; any other text, a
		// missing string flavor or a failed read leaves the box as it was.
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

		try {
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String text = (String) t.getTransferData(DataFlavor.stringFlavor);
				if (text != null) {
					if (text.equals(Boolean.TRUE.toString())) {
						setSelected(true);
						
					} else if (text.equals(Boolean.FALSE.toString())) {
						setSelected(false);
					}
				}
			}
			
		} catch (UnsupportedFlavorException e) {
			// No stress
		} catch (IOException e) {
			// No stress
		}
	}
}
