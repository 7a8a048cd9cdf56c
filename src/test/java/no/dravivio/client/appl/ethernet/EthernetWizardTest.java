package no.dravivio.client.appl.ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.ethernet.pages.L2CPRangeMacAddressEditor;
import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.ne.AxxNeComboBox;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.wfwizard.ActivityHyperlink;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.im.tech.es.L2CPRangeMacAddress;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The Ethernet service wizard (workflow "ESC") from behind the licence check (job 1): a UNI with
 * no name is refused, one with a name is created on Finish; an Ethernet service over the WAN
 * transport gets the first free VLAN id of the transport's VLAN mux proposed and is created, and the
 * next service over it gets the next free id; the summary shows the workflow's feedback. A workflow table cell holding an L2CP MAC address edits
 * with its editor into the workflow.
 */
public class EthernetWizardTest {

	private static final RID NE = new RID("10.0.0.1");

	@Test(timeout = 180000)
	public void createsUniAndEthernetService() throws Exception {
		EthernetWizard w = open();
		step(w, "UNI Basic");
		type(w, "UniName", "");
		step(w, "Summary");
		AppDriver.click(AppDriver.button(root(w), "Finish"));
		summary(w, "Cancelled");
		AxxMultilineLabel2 error = AppDriver.all(root(w), AxxMultilineLabel2.class).get(0);
		assertEquals("The UNI must have a name", error.getText());
		assertTrue(MgtStore.getInstance().query(new MOID("no.dravivio.im.vines.es.UNI", null, NE)).size() == 1);

		step(w, "UNI Basic");
		type(w, "UniName", "UNI-2");
		step(w, "Summary");
		AppDriver.click(AppDriver.button(root(w), "Finish"));
		summary(w, "Completed");
		Map<String, Object> uni = MgtStore.getInstance().get(new MOID("no.dravivio.im.vines.es.UNI", "UNI-2", NE)).attributes;
		assertEquals(new MOID("no.dravivio.im.tech.device.Port", "Port:1.1", NE), uni.get("UniPort"));
		AppDriver.click(AppDriver.button(root(w), "Close"));

		w = service("EVC-1", "4");
		Map<String, Object> es = MgtStore.getInstance().get(new MOID("no.dravivio.im.vines.es.EthernetService", "EVC-1", NE))
				.attributes;
		assertEquals(Integer.valueOf(4), es.get("EsVlanId"));
		assertEquals(new MOID("no.dravivio.im.vines.ethernet.WanPort", "WAN:1", NE), es.get("EsTransport"));
		assertNull(MgtStore.getInstance().get(new MOID("no.dravivio.standin.wfm.EthernetServiceWorkflow", "ESC",
				new RID("DBResource"))).attributes.get("EsName"));
		AppDriver.click(AppDriver.button(root(w), "Close"));

		w = service("EVC-2", "5");
		assertEquals(Integer.valueOf(5), MgtStore.getInstance().get(new MOID("no.dravivio.im.vines.es.EthernetService",
				"EVC-2", NE)).attributes.get("EsVlanId"));
		AppDriver.click(AppDriver.button(root(w), "Close"));
	}

	/**
	 * Creates an Ethernet service over the L1 transport WAN:1, once the wizard proposes the given
	 * VLAN id for it.
	 */
	private static EthernetWizard service(String name, final String vlanId) throws Exception {
		EthernetWizard w = open();
		final Container root = root(w);
		AppDriver.onEdt(new Runnable() {
			public void run() {
				AppDriver.all(root, JRadioButton.class).get(1).doClick();
			}
		});
		step(w, "Ethernet Service");
		type(w, "EsName", name);
		step(w, "Transport Setup");
		choose(w, 0, "L1 transport");
		choose(w, 1, "WAN:1 - WAN 1");
		final WorkflowTextfield vlan = field(w, "EsVlanId");
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return vlanId.equals(vlan.getText());
			}
		});
		step(w, "Summary");
		AppDriver.click(AppDriver.button(root(w), "Finish"));
		summary(w, "Completed");
		return w;
	}

	/**
	 * A workflow table cell holding an L2CP MAC address edits with the L2CP editor (mapped by value
	 * class in editors.xml); the typed last byte is written into the workflow's table value.
	 */
	@Test(timeout = 180000)
	public void editsL2cpAddressIntoWorkflowTable() throws Exception {
		final EthernetWizard w = open();
		AppDriver.onEdt(new Runnable() {
			public void run() {
				AppDriver.all(root(w), JRadioButton.class).get(1).doClick();
			}
		});
		step(w, "Ethernet Service");
		step(w, "Transport Setup");
		final AxxTable table = AppDriver.waitFor(new Callable<AxxTable>() {
			public AxxTable call() {
				for (AxxTable t : AppDriver.all(root(w), AxxTable.class)) {
					if (t.getModel() instanceof WorkflowTableModel && t.isShowing() && t.getRowCount() > 0) {
						return t;
					}
				}
				return null;
			}
		});
		AppDriver.onEdt(new Runnable() {
			public void run() {
				int col = table.getColumnModel().getColumnIndex("CosLevel");
				((WorkflowTableModel) table.getModel()).setValueAt(new L2CPRangeMacAddress(14), "CosLevel", 0);
				table.editCellAt(0, col);
				assertTrue(table.getCellEditor() instanceof L2CPRangeMacAddressEditor);
				AppDriver.all((Container) table.getEditorComponent(), JTextField.class).get(0).setText("2f");
				table.getCellEditor().stopCellEditing();
			}
		});
		Map<String, Object> workflow = MgtStore.getInstance().get(new MOID("no.dravivio.standin.wfm.EthernetServiceWorkflow",
				"ESC", new RID("DBResource"))).attributes;
		List<?> rows = (List<?>) workflow.get("EsCosMappingTo8021p");
		assertEquals("01:80:C2:00:00:2F", String.valueOf(((Map<?, ?>) rows.get(0)).get("CosLevel")));
		AppDriver.click(AppDriver.button(root(w), "Close"));
		// the workflow keeps its values until a commit: start it over for the other test
		workflow.clear();
	}

	/** Opens the wizard from the Desktop menu and selects NE-1. */
	private static EthernetWizard open() throws Exception {
		final EthernetWizard w = AppDriver.openFromMenu("Ethernet Wizard", EthernetWizard.class);
		final AxxNeComboBox ne = AppDriver.waitFor(new Callable<AxxNeComboBox>() {
			public AxxNeComboBox call() {
				java.util.List<AxxNeComboBox> l = AppDriver.all(root(w), AxxNeComboBox.class);
				return l.isEmpty() || !l.get(0).isShowing() || l.get(0).getItemCount() == 0 ? null : l.get(0);
			}
		});
		AppDriver.onEdt(new Runnable() {
			public void run() {
				ne.setSelectedIndex(0);
			}
		});
		return w;
	}

	private static Container root(EthernetWizard w) {
		return (Container) w.getFrame().getComponent();
	}

	/** Goes to a step with its link and waits until its page shows. */
	private static void step(final EthernetWizard w, final String name) throws Exception {
		AppDriver.onEdt(new Runnable() {
			public void run() {
				for (ActivityHyperlink l : AppDriver.all(root(w), ActivityHyperlink.class)) {
					if (name.equals(l.getText())) {
						l.doClick();
					}
				}
			}
		});
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.shownText(root(w)).contains(name);
			}
		});
		Thread.sleep(600);
	}

	private static WorkflowTextfield field(final EthernetWizard w, final String key) throws Exception {
		return AppDriver.waitFor(new Callable<WorkflowTextfield>() {
			public WorkflowTextfield call() {
				for (WorkflowTextfield f : AppDriver.all(root(w), WorkflowTextfield.class)) {
					if (key.equals(f.getKey()) && f.isShowing()) {
						return f;
					}
				}
				return null;
			}
		});
	}

	/** Types a value into a workflow field and stores it as ENTER does. */
	private static void type(EthernetWizard w, String key, final String text) throws Exception {
		final JTextField f = field(w, key);
		AppDriver.onEdt(new Runnable() {
			public void run() {
				f.setText(text);
				f.postActionEvent();
			}
		});
	}

	/** Chooses an item by its shown text in the n-th showing combo box of the page. */
	private static void choose(final EthernetWizard w, final int n, final String item) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<JComboBox> shown = new java.util.ArrayList<JComboBox>();
				for (JComboBox c : AppDriver.all(root(w), JComboBox.class)) {
					if (c.isShowing()) {
						shown.add(c);
					}
				}
				JComboBox c = shown.get(n);
				for (int i = 0; i < c.getItemCount(); i++) {
					Object v = c.getItemAt(i);
					String text = ((javax.swing.JLabel) c.getRenderer().getListCellRendererComponent(new javax.swing.JList(),
							v, i, false, false)).getText();
					if (item.equals(text)) {
						c.setSelectedIndex(i);
						return true;
					}
				}
				return false;
			}
		});
		Thread.sleep(600);
	}

	private static void summary(final EthernetWizard w, final String state) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				javax.swing.JTable t = AppDriver.all(root(w), javax.swing.JTable.class).get(
						AppDriver.all(root(w), javax.swing.JTable.class).size() - 1);
				for (int i = 0; i < t.getRowCount(); i++) {
					for (int j = 0; j < t.getColumnCount(); j++) {
						if (state.equals(String.valueOf(t.getValueAt(i, j)))) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}
}
