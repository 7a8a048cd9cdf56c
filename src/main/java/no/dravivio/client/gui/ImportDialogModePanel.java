package no.dravivio.client.gui;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import no.dravivio.common.lang.TranslationManager;

/**
 * The import mode choice of the import dialog: Append (default) or Overwrite.
 */
public class ImportDialogModePanel extends JPanel implements ImportDialogConstants {

	private static final long serialVersionUID = 1L;

	private JRadioButton append = new JRadioButton(TranslationManager.getInstance().getString(STR_APPEND), true);
	private JRadioButton overwrite = new JRadioButton(TranslationManager.getInstance().getString(STR_OVERWRITE));

	/**
	 * Creates the two choices.
	 */
	public ImportDialogModePanel() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		append.setOpaque(false);
		overwrite.setOpaque(false);
		append.setName("Append");
		overwrite.setName("Overwrite");
		ButtonGroup g = new ButtonGroup();
		g.add(append);
		g.add(overwrite);
		add(append);
		add(overwrite);
	}

	/** True when Append is chosen. */
	public boolean isAppend() {
		return append.isSelected();
	}

	/** Enables both choices. */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		append.setEnabled(enabled);
		overwrite.setEnabled(enabled);
	}
}
