package no.dravivio.client.appl.formviewer;

import static no.dravivio.client.appl.AppDriver.all;
import static org.junit.Assert.*;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.elements.Attribute;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser window showing forms of the management server stand-in's objects, from
 * behind the licence check.
 */
public class FormViewerTest
{
	static final MOID NE = MOID.createMOID("MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]");
	static final String DEVICE = "form://../res/forms/Device.form?moid=" + NE;

	@BeforeClass
	public static void logOn() throws Exception
	{
		BehindLicence.logOn();
	}

	/** Runs Browser.Run(address:...) and waits until the browser shows the form viewer. */
	static Viewer browse(String address) throws Exception
	{
		AxxResult r = CommandManager.getInstance().execute("Browser.Run(address:'" + address + "')", null);
		assertTrue(String.valueOf(r), r.isOK());
		final Viewer v = (Viewer) r.getResultObject();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return v.getCurrent() instanceof FormViewer && loaded(v);
			}
		});
		return v;
	}

	/** True once the viewer's form has loaded: Refresh is enabled again and Stop is not (until then the form takes no edits). */
	static boolean loaded(Viewer v)
	{
		java.awt.Container ui = v.getCurrent().getUI();
		return BehindLicence.find(ui, javax.swing.AbstractButton.class, "Refresh").isEnabled()
			&& !BehindLicence.find(ui, javax.swing.AbstractButton.class, "Stop").isEnabled();
	}

	/** Waits (bounded) until the condition holds on the event thread. */
	static void waitFor(final Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		final boolean[] ok = new boolean[1];
		while (System.currentTimeMillis() < end)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						ok[0] = condition.call();
					}
					catch (Exception e)
					{
						ok[0] = false;
					}
				}
			});
			if (ok[0])
				return;
			Thread.sleep(100);
		}
		fail("Timed out waiting");
	}

	/** The text field of the form element labelled label (null while there is none). */
	static JTextField field(Viewer v, String label)
	{
		for (Attribute a : all(v.getCurrent().getUI(), Attribute.class))
		{
			Container p = a.getParent();
			int i = java.util.Arrays.asList(p.getComponents()).indexOf(a);
			if (i > 0 && p.getComponent(i - 1) instanceof JLabel && label.equals(((JLabel) p.getComponent(i - 1)).getText()))
				return all(a, JTextField.class).get(0);
		}
		return null;
	}

	/** The form element labelled label (null while there is none). */
	static Attribute element(Viewer v, String label)
	{
		for (Attribute a : all(v.getCurrent().getUI(), Attribute.class))
		{
			Container p = a.getParent();
			int i = java.util.Arrays.asList(p.getComponents()).indexOf(a);
			if (i > 0 && p.getComponent(i - 1) instanceof JLabel && label.equals(((JLabel) p.getComponent(i - 1)).getText()))
				return a;
		}
		return null;
	}

	static Object stored(MOID moid, String name)
	{
		synchronized (MgtStore.getInstance())
		{
			return MgtStore.getInstance().get(moid).attributes.get(name);
		}
	}

	/** Job 2: the form of a stand-in object shows the object's values (a search value as the object it names). */
	@Test(timeout = 120000)
	public void showsFormWithValues() throws Exception
	{
		final Viewer v = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				List<Table> tables = all(v.getCurrent().getUI(), Table.class);
				return stored(NE, "Name").equals(field(v, "Name").getText())
					&& stored(NE, "Location").equals(field(v, "Location").getText())
					&& tables.size() == 1 && tables.get(0).getTable().getRowCount() == MgtStore.getInstance().children(PORTS).size();
			}
		});
		// the Peer search value shows the port it names, as that port's own Id cell does
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Table t = portTable(v);
				assertEquals(shown(t, rowOf(t, "Port 1/2"), column(t, "Id")), shown(t, rowOf(t, "Port 1/1"), column(t, "Peer")));
			}
		});
	}

	/** The text that a table cell shows. */
	static String shown(Table t, int row, int column)
	{
		return ((JLabel) t.getTable().prepareRenderer(t.getTable().getCellRenderer(row, column), row, column)).getText();
	}

	/** Clicks a button of the window once it is enabled (later on the event thread: a dialog it opens must not block the test). */
	static void click(final Container ui, final String button) throws Exception
	{
		no.dravivio.client.appl.AppDriver.click(BehindLicence.find(ui, javax.swing.AbstractButton.class, button));
	}

	/** Job 3: an edited value is saved to the stand-in and read back; letters in an integer are refused. */
	@Test(timeout = 120000)
	public void editSaveAndBadValueRefused() throws Exception
	{
		final Viewer v = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return String.valueOf(stored(NE, "Mtu")).equals(field(v, "Mtu").getText());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				field(v, "Location").setText("Site Z");
				field(v, "Location").postActionEvent();
				field(v, "Mtu").setText("9a1x00");
			}
		});
		assertEquals("", field(v, "Mtu").getText());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				field(v, "Mtu").setText("9100");
				field(v, "Mtu").postActionEvent();
			}
		});
		click(v.getCurrent().getUI(), "Save");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "Site Z".equals(stored(NE, "Location")) && "9100".equals(String.valueOf(stored(NE, "Mtu")));
			}
		});
		final Viewer again = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "Site Z".equals(field(again, "Location").getText()) && "9100".equals(field(again, "Mtu").getText());
			}
		});
	}

	/**
	 * Job 3, the editors of gui/editors: a double, an unsigned 64-bit and a step value set in their
	 * editors are saved to the stand-in and read back; a double outside its range is marked invalid
	 * by its editor and is left out when the form is saved.
	 */
	@Test(timeout = 120000)
	public void valueEditorsSaveAndCheckRange() throws Exception
	{
		final Viewer v = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return field(v, "Gain") != null && String.valueOf(stored(NE, "Gain")).equals(field(v, "Gain").getText())
					&& field(v, "OctetLimit") != null && String.valueOf(stored(NE, "OctetLimit")).equals(field(v, "OctetLimit").getText())
					&& element(v, "Interval") != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				field(v, "Gain").setText("7.25");
				field(v, "Gain").postActionEvent();
				field(v, "OctetLimit").setText("18446744073709551000");
				field(v, "OctetLimit").postActionEvent();
				all(element(v, "Interval"), no.dravivio.client.gui.spinner.NumberSpinnerComboBox.class).get(0).getNumberModel().setValue(Long.valueOf(40));
			}
		});
		click(v.getCurrent().getUI(), "Save");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "18446744073709551000".equals(String.valueOf(stored(NE, "OctetLimit")))
					&& "7.25".equals(String.valueOf(stored(NE, "Gain"))) && "40".equals(String.valueOf(stored(NE, "Interval")));
			}
		});
		assertTrue(stored(NE, "Gain") instanceof no.dravivio.common.val.AxxDouble);
		assertTrue(stored(NE, "OctetLimit") instanceof no.dravivio.common.val.AxxUInt64);
		assertTrue(stored(NE, "Interval") instanceof no.dravivio.common.val.AxxStepInteger);
		final Viewer again = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return field(again, "Gain") != null && "7.25".equals(field(again, "Gain").getText())
					&& "18446744073709551000".equals(field(again, "OctetLimit").getText())
					&& Long.valueOf(40).equals(all(element(again, "Interval"), no.dravivio.client.gui.spinner.NumberSpinnerComboBox.class).get(0).getValue());
			}
		});

		// 42 lies outside the range 0..10: the editor marks it invalid as it is typed
		final JTextField gain = field(again, "Gain");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				gain.setText("42");
				gain.dispatchEvent(new java.awt.event.KeyEvent(gain, java.awt.event.KeyEvent.KEY_TYPED,
					System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, '2'));
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !((no.dravivio.client.gui.AxxTextField) gain).isContentValid();
			}
		});
		// Save stores the valid value beside it and leaves the invalid one out
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				gain.postActionEvent();
				field(again, "OctetLimit").setText("2000");
				field(again, "OctetLimit").postActionEvent();
			}
		});
		click(again.getCurrent().getUI(), "Save");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "2000".equals(String.valueOf(stored(NE, "OctetLimit")));
			}
		});
		assertEquals("7.25", String.valueOf(stored(NE, "Gain")));
	}

	/** Job 4: a value change on the stand-in (with its notification) shows in the open form. */
	/**
	 * Job 3, the editors of gui/editors: an octet string typed in hex after its char/hex toggle, a
	 * byte array, a MOID enum and an enum chosen in their combos are saved to the stand-in and read
	 * back.
	 */
	@Test(timeout = 120000)
	public void octetStringByteArrayAndEnumEditorsSave() throws Exception
	{
		final Viewer v = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return field(v, "Contact") != null && "noc".equals(field(v, "Contact").getText())
					&& "00 0A 1B".equals(field(v, "MacPrefix").getText()) && element(v, "Uplink") != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				all(element(v, "Contact"), javax.swing.JButton.class).get(0).doClick();
				JTextField contact = field(v, "Contact");
				assertEquals("6e 6f 63", contact.getText());
				contact.setText("6e 6f 63 41");
				contact.postActionEvent();
				field(v, "MacPrefix").setText("00 0A 2C");
				field(v, "MacPrefix").postActionEvent();
				all(element(v, "Uplink"), javax.swing.JComboBox.class).get(0).setSelectedIndex(1);
				all(element(v, "Mode"), javax.swing.JComboBox.class).get(0).setSelectedItem("maintenance");
			}
		});
		click(v.getCurrent().getUI(), "Save");
		final MOID port2 = MOID.createMOID("MOID[no.dravivio.im.tech.device.Port,Port:1.2,10.0.0.1]");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "nocA".equals(String.valueOf(stored(NE, "Contact"))) && "00 0A 2C".equals(String.valueOf(stored(NE, "MacPrefix")))
					&& port2.equals(((no.dravivio.common.val.AxxMOIDEnum) stored(NE, "Uplink")).getLabel())
					&& ((no.dravivio.common.val.AxxEnum) stored(NE, "Mode")).value() == 2;
			}
		});
		final Viewer again = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return field(again, "Contact") != null && "nocA".equals(field(again, "Contact").getText())
					&& "00 0A 2C".equals(field(again, "MacPrefix").getText())
					&& port2.equals(((no.dravivio.common.val.AxxMOIDEnum) all(element(again, "Uplink"), javax.swing.JComboBox.class).get(0).getSelectedItem()).getLabel())
					&& "maintenance".equals(all(element(again, "Mode"), javax.swing.JComboBox.class).get(0).getSelectedItem());
			}
		});
	}

	/** Job 3: the enum editor, moved from an enum cell to a cell without a value, gives back that cell's value. */
	@Test(timeout = 120000)
	public void enumEditorKeepsNoEarlierCellsValue() throws Exception
	{
		no.dravivio.client.gui.editors.AxxEnumEditor editor = new no.dravivio.client.gui.editors.AxxEnumEditor();
		editor.getTableCellEditorComponent(null, new no.dravivio.common.val.AxxEnum(2), false, 0, 0);
		editor.getTableCellEditorComponent(null, null, false, 1, 0);
		assertNull(editor.getCellEditorValue());
	}

	@Test(timeout = 120000)
	public void liveRefreshOnAvc() throws Exception
	{
		final Viewer v = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return stored(NE, "Name").equals(field(v, "Name").getText());
			}
		});
		no.dravivio.client.util.MgtUtil.getInstance().setAttribute(NE, "Name", "NE-1b");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "NE-1b".equals(field(v, "Name").getText());
			}
		});
	}

	/** A value refreshed to one that no bgColor pair names loses the earlier highlight. */
	@Test(timeout = 120000)
	public void bgColorHighlightGoesWithItsValue() throws Exception
	{
		java.nio.file.Path form = java.nio.file.Paths.get("..", "target", "BgColor.form");
		java.nio.file.Files.write(form, "<form><group><attribute id=\"Location\" x=\"1\" y=\"0\" bgColor=\"Down=red\"/></group></form>".getBytes());
		final Viewer v = browse("form://../target/BgColor.form?moid=" + NE);
		no.dravivio.client.util.MgtUtil.getInstance().setAttribute(NE, "Location", "Down");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return java.awt.Color.red.equals(field(v, "Location").getBackground());
			}
		});
		no.dravivio.client.util.MgtUtil.getInstance().setAttribute(NE, "Location", "Up");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "Up".equals(field(v, "Location").getText()) && !java.awt.Color.red.equals(field(v, "Location").getBackground());
			}
		});
	}

	/** Job 7: an address that cannot load shows the error form with a message. */
	@Test(timeout = 120000)
	public void errorPage() throws Exception
	{
		final Viewer v = browse("form://../res/forms/NoSuch.form");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for (no.dravivio.client.gui.forms.elements.Label l : all(v.getCurrent().getUI(), no.dravivio.client.gui.forms.elements.Label.class))
					if (l.isShowing() && l.getText() != null && l.getText().length() > 0 && !l.getText().startsWith("$"))
						return ((FormViewer) v.getCurrent()).getModel().getAddress().getPath().endsWith("Error.form");
				return false;
			}
		});
	}

	static final MOID PORTS = MOID.createMOID("MOID[no.dravivio.mgt.AxxMBTable,Ports,10.0.0.1]");

	static Table portTable(Viewer v)
	{
		List<Table> tables = all(v.getCurrent().getUI(), Table.class);
		return tables.isEmpty() ? null : tables.get(0);
	}

	static int column(Table t, String id)
	{
		for (int i = 0; i < t.getTable().getColumnCount(); i++)
			if (id.equals(String.valueOf(t.getTable().getColumnModel().getColumn(i).getIdentifier())))
				return i;
		return -1;
	}

	static int rowOf(Table t, String name)
	{
		for (int r = 0; r < t.getTable().getRowCount(); r++)
			if (name.equals(String.valueOf(t.getTable().getValueAt(r, column(t, "Name")))))
				return r;
		return -1;
	}

	static boolean storedRow(String name)
	{
		synchronized (MgtStore.getInstance())
		{
			for (MOID row : MgtStore.getInstance().children(PORTS))
				if (name.equals(MgtStore.getInstance().get(row).attributes.get("Name")))
					return true;
		}
		return false;
	}

	/**
	 * Job 5: a table in a form: rows from the stand-in, add (which selects the new row) and delete
	 * (as the table's Access allows) saved to the stand-in, cell copy/paste, the form's column
	 * filter, and the column layout kept for the next form with that row class.
	 */
	@Test(timeout = 120000)
	public void tableInForm() throws Exception
	{
		final Viewer v = browse(DEVICE);
		final int rows = MgtStore.getInstance().children(PORTS).size();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return portTable(v) != null && portTable(v).getTable().getRowCount() == rows;
			}
		});
		final Table t = portTable(v);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				assertEquals(-1, column(t, "IfIndex"));
				t.getTable().setRowSelectionInterval(0, 0);
				t.add();
				int r = t.getTable().getSelectedRow();
				assertEquals(rows, r);
				t.getTable().setValueAt("Port 1/9", r, column(t, "Name"));
			}
		});
		click(v.getCurrent().getUI(), "Save");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return storedRow("Port 1/9");
			}
		});

		final Viewer v2 = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return portTable(v2) != null && rowOf(portTable(v2), "Port 1/9") >= 0;
			}
		});
		final Table t2 = portTable(v2);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				int r = rowOf(t2, "Port 1/9");
				t2.getTable().setRowSelectionInterval(r, r);
				t2.delete();
			}
		});
		click(v2.getCurrent().getUI(), "Save");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !storedRow("Port 1/9");
			}
		});

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				no.dravivio.client.gui.table.AxxTable table = t2.getTable();
				int name = column(t2, "Name");
				table.setCellSelection(true);
				table.changeSelection(0, name, false, false);
				table.copy();
				table.changeSelection(1, name, false, false);
				table.paste();
				assertEquals(table.getValueAt(0, name), table.getValueAt(1, name));
				table.getColumnModel().moveColumn(name, 0);
			}
		});
		final Viewer v3 = browse(DEVICE);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return portTable(v3) != null && portTable(v3).getTable().getRowCount() > 0 && column(portTable(v3), "Name") == 0;
			}
		});

		// a table whose Access allows nothing refuses Add
		final Viewer v4 = browse("form://../res/forms/Role.form?moid=MOID[no.dravivio.coreim.usermgt.Role,Operator,DBResource]");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return portTable(v4) != null && "Operator".equals(field(v4, "Name").getText());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				int before = portTable(v4).getTable().getRowCount();
				portTable(v4).add();
				assertEquals(before, portTable(v4).getTable().getRowCount());
			}
		});
	}

	/**
	 * Job 6: a reference link in a form opens its target in the same browser window, a
	 * right-click on a reference cell of the form's table offers "Open Link in New Window", and
	 * that opens the referenced slot in its form in a new browser window (Browser.Run).
	 */
	@Test(timeout = 120000)
	public void links() throws Exception
	{
		final Viewer v = browse(DEVICE);
		final no.dravivio.client.gui.forms.elements.Hyperlink[] link = new no.dravivio.client.gui.forms.elements.Hyperlink[1];
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				List<no.dravivio.client.gui.forms.elements.Hyperlink> l = all(v.getCurrent().getUI(), no.dravivio.client.gui.forms.elements.Hyperlink.class);
				link[0] = l.isEmpty() ? null : l.get(0);
				return link[0] != null && stored(NE, "Name").equals(field(v, "Name").getText())
					&& portTable(v) != null && rowOf(portTable(v), "Port 1/1") >= 0;
			}
		});
		final FormViewer form = (FormViewer) v.getCurrent();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// a right-click on a reference cell of the form's table offers the links
				no.dravivio.client.gui.table.AxxTable t = portTable(v).getTable();
				java.awt.Rectangle cell = t.getCellRect(rowOf(portTable(v), "Port 1/1"), column(portTable(v), "Slot"), true);
				t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					java.awt.event.InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
				javax.swing.Action newWindow = form.getApplicationContext().getAction(no.dravivio.client.gui.forms.cmd.OpenLinkInNewWindowAction.class);
				javax.swing.JMenuItem offered = null;
				for (java.awt.Window w : java.awt.Window.getWindows())
					for (javax.swing.JPopupMenu p : all(w, javax.swing.JPopupMenu.class))
						if (p.isShowing())
						{
							for (javax.swing.JMenuItem item : all(p, javax.swing.JMenuItem.class))
								if (item.getAction() == newWindow)
									offered = item;
							p.setVisible(false);
						}
				assertNotNull(offered);
				offered.doClick();
			}
		});
		// the slot that the cell refers to opens in its form in a new browser window
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for (no.dravivio.client.gui.DesktopWindow dw : apps())
					if (dw != v && dw instanceof Viewer && ((Viewer) dw).getCurrent() instanceof FormViewer
						&& String.valueOf(((Viewer) dw).getCurrent().getAddress()).contains("Slot.form"))
						return loaded((Viewer) dw);
				return false;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				link[0].dispatchEvent(new java.awt.event.MouseEvent(link[0], java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return v.getCurrent() instanceof no.dravivio.client.appl.objectviewer.ObjectViewer
					&& String.valueOf(v.getCurrent().getAddress()).contains(PORTS.toString());
			}
		});
	}

	/** The open application windows. */
	static java.util.Collection<no.dravivio.client.gui.DesktopWindow> apps()
	{
		return new ArrayList<no.dravivio.client.gui.DesktopWindow>(no.dravivio.client.gui.ApplicationManager.getInstance().getApplications().values());
	}
}
