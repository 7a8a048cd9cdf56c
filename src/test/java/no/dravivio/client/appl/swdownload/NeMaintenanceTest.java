package no.dravivio.client.appl.swdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.appl.swdownload.cmd.AuDownloadAction;
import no.dravivio.client.appl.swdownload.cmd.SwitchBankAction;
import no.dravivio.client.appl.swdownload.cmd.UploadAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ne.AxxNeComboBox;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The NE maintenance window (radio-link software download) from behind the licence check.
 */
public class NeMaintenanceTest {

	/** The network element with software download in the stand-in's data. */
	static final MOID NE = new MOID("no.dravivio.im.tech.device.Device", "eqroot", new RID("10.0.0.1"));

	/**
	 * Job 1: the welcome page, then selecting the NE shows its time, modules and status;
	 * selecting a module lists its entries on the equipment and sets the actions as its type
	 * says; "show Download status..." opens the download result table.
	 */
	@Test(timeout = 180000)
	public void selectsNeAndModules() throws Exception {
		final AuSoftwareDownload w = open();
		assertTrue(texts(w).contains("Welcome to NE Maintenance"));
		selectNe(w);
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(w).toString().contains("NE time: ");
			}
		}));
		assertEquals("Software", modules(w).getModel().getElementAt(0).toString());
		assertEquals("Configuration", modules(w).getModel().getElementAt(1).toString());

		final ApplicationContext ac = w.getApplicationContext();
		assertFalse(ac.getAction(AuDownloadAction.class).isEnabled());
		selectModule(w, w.getNeModuleUI(), "Software", 2);
		actions(ac, "Download", false);
		assertTrue(texts(w.getNeModuleUI()).contains("Idle"));
		assertTrue(ac.getAction(AuDownloadAction.class).isEnabled());
		assertEquals("Switch Bank", ac.getAction(SwitchBankAction.class).getName());

		selectModule(w, w.getNeModuleUI(), "Configuration", 1);
		actions(ac, "Restore", true);

		AppDriver.onEdt(new Runnable() {
			public void run() {
				AppDriver.button(w.getNeModuleUI(), "show Download status...").doClick();
			}
		});
		final AttributesViewer viewer = AppDriver.waitForWindow(AttributesViewer.class);
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.getFrame().getComponent().getWidth() > 100;
			}
		});
	}

	static javax.swing.AbstractButton button(AuSoftwareDownload w, Class action) {
		return AppDriver.button(w.getFrame().getContentPane().getParent(), w.getApplicationContext().getAction(action));
	}

	static Map<String, Object> state() {
		return MgtStore.getInstance().get(new MOID("no.dravivio.bs.swdl.NeDownload", "NeDownload", NE.getResourceId()))
				.attributes;
	}

	/** Waits until the module's actions are set: the download action's name and whether Upload is enabled. */
	private static void actions(final ApplicationContext ac, final String download, final boolean upload) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return download.equals(ac.getAction(AuDownloadAction.class).getName())
						&& ac.getAction(UploadAction.class).isEnabled() == upload;
			}
		});
	}

	/** Opens the window from the Desktop menu. */
	static AuSoftwareDownload open() throws Exception {
		return AppDriver.openFromMenu("AU Software Download", AuSoftwareDownload.class);
	}

	/** Selects NE-1 in the network element box and waits for its modules. */
	static void selectNe(final AbstractSoftwareDownload w) throws Exception {
		AppDriver.onEdt(new Runnable() {
			public void run() {
				AppDriver.all(w.getFrame().getContentPane(), AxxNeComboBox.class).get(0).setSelectedItem(NE);
			}
		});
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modules(w).getModel().getSize() > 0 && NE.equals(w.getCurrentNE());
			}
		});
	}

	/** Selects a module and waits until the entry table shows the given number of rows. */
	static JTable selectModule(final AbstractSoftwareDownload w, final java.awt.Container ui, final String name,
			final int rows) throws Exception {
		AppDriver.onEdt(new Runnable() {
			public void run() {
				JList list = modules(w);
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (name.equals(list.getModel().getElementAt(i).toString())) {
						list.setSelectedIndex(i);
					}
				}
			}
		});
		return AppDriver.waitFor(new Callable<JTable>() {
			public JTable call() {
				JTable t = AppDriver.all(ui, JTable.class).get(0);
				return t.getRowCount() == rows && name.equals(w.getApplicationContext().get("DownloadModuleId").toString())
						? t : null;
			}
		});
	}

	static JList modules(AbstractSoftwareDownload w) {
		return AppDriver.all(w.getDestinationPanel(), JList.class).get(0);
	}

	/** The texts of the showing labels of a container. */
	static java.util.List<String> texts(Object c) {
		java.util.List<String> l = new java.util.ArrayList<String>();
		java.awt.Container root = c instanceof AbstractSoftwareDownload ? ((AbstractSoftwareDownload) c).getFrame()
				.getContentPane() : (java.awt.Container) c;
		for (JLabel label : AppDriver.all(root, JLabel.class)) {
			if (label.isShowing()) {
				l.add(label.getText());
			}
		}
		return l;
	}
}
