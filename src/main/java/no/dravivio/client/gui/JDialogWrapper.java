package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Shows a DesktopWindow in a dialog (frame type "dialog"), owned by the current parent window.
 */
public class JDialogWrapper extends JDialog implements IFrame {

	private static final long serialVersionUID = 1L;

	private static DesktopWindow parent;
	private static boolean modal;

	private DesktopWindow dw;

	/**
	 * Creates the dialog for a window; closing it asks the window (windowClosing).
	 */
	public JDialogWrapper(DesktopWindow dw) {
		super(parentWindow(dw), isModal(dw) ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.dw = dw;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				JDialogWrapper.this.dw.windowClosing();
			}
		});
	}

	private static boolean isModal(DesktopWindow dw) {
		return dw instanceof DialogWindow ? ((DialogWindow) dw).isModal() : modal;
	}

	private static Window parentWindow(DesktopWindow dw) {
		DesktopWindow p = dw instanceof DialogWindow ? ((DialogWindow) dw).getParent() : parent;
		if (p == null) {
			p = Desktop.getInstance();
		}
		if (p != null && p.getFrame() != null && p.getFrame().getComponent() instanceof Window) {
			return (Window) p.getFrame().getComponent();
		}
		return null;
	}

	/**
	 * Sets the owner window of the dialog windows made from now on (other than DialogWindows,
	 * which name their own), and whether they are modal; null returns to the desktop as owner.
	 */
	public static void setParent(DesktopWindow owner, boolean isModal) {
		parent = owner;
		modal = isModal;
	}

	public DesktopWindow getDesktopWindow() {
		return dw;
	}

	/** Sets the window icon. */
	public void setIcon(ImageIcon icon) {
		if (icon != null) {
			setIconImage(icon.getImage());
		}
	}

	public Component getComponent() {
		return this;
	}
}
