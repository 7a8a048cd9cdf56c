package no.dravivio.client.gui.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.JDialogWrapper;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.common.Logger;

/**
 * A dialog window showing a form (<code>form://</code> address) with the buttons OK, Apply,
 * Refresh and Cancel (or Close). Apply writes the form's changes; OK applies and closes;
 * Refresh reads the values again. The form's first table is put in the context as the
 * active {@link AxxTable}.
 */
public class FormDialog extends DesktopWindow {

	/** Button bit: OK. */
	public static final int OK = 1;
	/** Button bit: Cancel. */
	public static final int CANCEL = 2;
	/** Button bit: Close (only). */
	public static final int CLOSE = 4;
	/** Button bit: Apply. */
	public static final int APPLY = 8;
	/** Button bit: Refresh. */
	public static final int REFRESH = 16;

	private boolean modal;
	private boolean autoPack = true;
	private boolean resizable = true;
	private JPanel centerPanel;
	private AxxFormContainer form = new AxxFormContainer();
	private JButton okButton = new JButton("OK");
	private JButton applyButton = new JButton("Apply");
	private JButton refreshButton = new JButton("Refresh");
	private JButton cancelButton = new JButton("Cancel");
	private JButton closeButton = new JButton("Close");

	/**
	 * @param title the title
	 * @param parent the owner window
	 * @param modal true for a modal dialog
	 */
	public FormDialog(String title, Desktop parent, boolean modal) {
		this.modal = modal;
		setTitle(title);
		setFrameType("dialog");
		setDesktopParent(parent);
	}

	/** Builds the form panel and the buttons. */
	public void initUI() {
		super.initUI();
		centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(new JScrollPane(form), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(applyButton);
		buttons.add(refreshButton);
		buttons.add(cancelButton);
		buttons.add(closeButton);
		closeButton.setVisible(false);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (apply()) {
					dispose();
				}
			}
		});
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		ActionListener close = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		cancelButton.addActionListener(close);
		closeButton.addActionListener(close);
	}

	/** Shows the buttons whose bits are set (see the constants). */
	public void setButtons(int buttons) {
		okButton.setVisible((buttons & OK) != 0);
		cancelButton.setVisible((buttons & CANCEL) != 0);
		closeButton.setVisible((buttons & CLOSE) != 0);
		applyButton.setVisible((buttons & APPLY) != 0);
		refreshButton.setVisible((buttons & REFRESH) != 0);
	}

	/** @return the OK button. */
	public JButton getOkButton() {
		return okButton;
	}

	/** @return the Apply button. */
	public JButton getApplyButton() {
		return applyButton;
	}

	/** @return the Refresh button. */
	public JButton getRefreshButton() {
		return refreshButton;
	}

	/** @return the panel holding the form. */
	public JPanel getCenterPanel() {
		return centerPanel;
	}

	/** Packs the dialog to its content when shown (true by default). */
	public void setAutoPack(boolean autoPack) {
		this.autoPack = autoPack;
	}

	/** Lets the user resize the dialog (or not). */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/** Shows the form of the address and reads its values. */
	public void setAddress(Address address) {
		super.handleAddress(address);
		try {
			AxxFormModel model = new AxxFormModel(address);
			form.setApplicationContext(appContext);
			form.removeForm();
			form.setModel(model, true);
			// The form's first table is the dialog's active table (read by apply callbacks).
			for (JComponent c : form.getFormComponents()) {
				if (c instanceof AxxFormTable && appContext != null) {
					appContext.setActive(AxxTable.class, ((AxxFormTable) c).getTable());
					break;
				}
			}
			refresh();
		} catch (Exception e) {
			Logger.getLogger().error("Unable to show form " + address, e);
			showErrorDialog("Unable to show " + address + ": " + e.getMessage());
		}
	}

	/** Shows the address (see {@link #setAddress}). */
	public Address handleAddress(Address address) {
		setAddress(address);
		return address;
	}

	/** Reads the form's values again. */
	public void refresh() {
		final AxxFormModel model = form.getModel();
		if (model == null) {
			return;
		}
		new Thread("FormDialog") {
			public void run() {
				try {
					model.fetch(appContext);
				} catch (Exception e) {
					Logger.getLogger().error("Unable to read form values", e);
				}
			}
		}.start();
	}

	/** Writes the form's changes. @return true when done */
	public boolean apply() {
		AxxFormModel model = form.getModel();
		try {
			if (model != null && model.isEdited()) {
				model.commit(appContext);
			}
			return true;
		} catch (Exception e) {
			Logger.getLogger().error("Unable to save form", e);
			showErrorDialog("Unable to save changes: " + e.getMessage());
			return false;
		}
	}

	/** Shows or hides the dialog (modal as given, resizable and packed as set). */
	public void setVisible(final boolean visible) {
		if (visible) {
			JDialogWrapper.setParent(getDesktopParent(), modal);
			IFrame frame = getFrame();
			JDialogWrapper.setParent(null, false);
			if (frame instanceof JDialogWrapper) {
				((JDialogWrapper) frame).setResizable(resizable);
			}
			if (autoPack) {
				frame.pack();
			}
		}
		super.setVisible(visible);
	}
}
