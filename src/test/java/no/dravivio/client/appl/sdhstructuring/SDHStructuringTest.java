package no.dravivio.client.appl.sdhstructuring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Container;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * SDH structuring from behind the licence check (job 2): the STM port's "SDH Structuring" in the
 * Management Tree ("SDHStructuring.Open") shows the port's AUG4/AUG1/TUG3 structure read-only, the
 * next page lets the user change the root structure and the rows (the rows below a point follow its
 * structure), and Finish applies the structure to the port on the management server.
 */
public class SDHStructuringTest {

	private static final MOID PORT = new MOID("no.dravivio.im.tech.sdh.StmPort", "STM:1.1", new RID("10.0.0.1"));

	@Test(timeout = 180000)
	public void showsAndAppliesStructure() throws Exception {
		BehindLicence.desktop();
		AppDriver.runOnObject(PORT, "SDH Structuring");
		final SDHStructuringWizard w = AppDriver.showingWindow(SDHStructuringWizard.class);
		final Container root = w.getContentPane();
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = AppDriver.shownText(root);
				return t.contains("4 x AUG1") && table(root) != null && table(root).getRowCount() == 7;
			}
		});
		final JTable shown = table(root);
		assertEquals(7, shown.getRowCount());
		assertFalse(shown.isCellEditable(1, 1));
		assertEquals("3 x TUG3", label(shown, 0));
		assertEquals("AU-4", label(shown, 4));

		AppDriver.click(w.getNextButton());
		final JTable rows = AppDriver.waitFor(new Callable<JTable>() {
			public JTable call() {
				return AppDriver.all(root, JComboBox.class).get(0).isShowing() ? table(root) : null;
			}
		});
		AppDriver.onEdt(new Runnable() {
			public void run() {
				AxxEnum v = (AxxEnum) ((AxxEnum) ((AxxTableModel) rows.getModel()).getRow(4).get("Structure")).clone();
				v.setValue("2");
				rows.getModel().setValueAt(v, 4, rows.getModel().getColumnCount() - 1);
			}
		});
		assertEquals("3 x TUG3", label(rows, 4));
		assertEquals(10, rows.getRowCount());
		final JComboBox combo = AppDriver.all(root, JComboBox.class).get(0);
		AppDriver.onEdt(new Runnable() {
			public void run() {
				combo.setSelectedIndex(0);
			}
		});
		assertEquals(0, rows.getRowCount());
		AppDriver.onEdt(new Runnable() {
			public void run() {
				combo.setSelectedIndex(1);
			}
		});
		assertEquals(10, rows.getRowCount());
		AppDriver.click(AppDriver.button(w.getContentPane(), "Finish"));
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(2).equals(port().get("AUG1:2"));
			}
		});
		assertEquals(Integer.valueOf(2), port().get("AUG4"));
		assertEquals(Integer.valueOf(1), port().get("AUG1:3"));
	}

	private static Map<String, Object> port() {
		return MgtStore.getInstance().get(PORT).attributes;
	}

	private static JTable table(Container root) {
		for (JTable t : AppDriver.all(root, JTable.class)) {
			if (t.isShowing()) {
				return t;
			}
		}
		return null;
	}

	/** The label of the structure value of a row. */
	private static String label(JTable t, int row) {
		Object v = ((AxxTableModel) t.getModel()).getRow(row).get("Structure");
		return v instanceof AxxEnum ? ((AxxEnum) v).getLabel() : null;
	}
}
