/*
 * Drives the three DevTools testers through their text fields and buttons and reads each result
 * from the first JTable in the tester's window. One XmlRpcNeStandIn on its default port serves
 * every test of the class; it is started before the first and stopped after the last. Text fields
 * are addressed by index in component order, so adding or moving a field in a tester shifts these
 * indexes. closeMessage is public and is also used by BugReportTest.
 */
package no.dravivio.client.appl.devtools;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.standin.xmlrpc.XmlRpcNeStandIn;

/**
 * The three testers that DevTools lists, from behind the licence check, against the management
 * server stand-in (XC fabric) and the XML-RPC network element stand-in on 127.0.0.1.
 */
public class DevToolTestersTest
{
	/**
	 * Set in startNe and stopped in stopNe; the tests share it.
	 */
	private static XmlRpcNeStandIn ne;

	@BeforeClass
	public static void startNe() throws Exception
	{
		ne = new XmlRpcNeStandIn(XmlRpcNeStandIn.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopNe()
	{
		ne.stop();
	}

	@Test(timeout = 180000)
	public void backplaneXcTesterCreatesAndListsXcs() throws Exception
	{
		final Container root = AppDriver.openFromMenu("Backplane XC Tester", BackplaneXCTester.class).getFrame()
			.getContentPane();
		final List<JTextField> f = AppDriver.all(root, JTextField.class);
		List<JTextArea> areas = AppDriver.all(root, JTextArea.class);
		// The last text area in component order is the feedback area that the checks below read.
		final JTextArea feedback = areas.get(areas.size() - 1);
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// Fields 1 and 2 are filled for an sdh-to-int XC. The feedback is read in the same
				// EDT task right after the click, so the test relies on Create XC writing its
				// result before doClick returns.
				f.get(1).setText("1/4/1.1.1.1.1.3");
				f.get(2).setText("2/1/1.1.1.1.1.3");
				click(root, "Create XC");
				assertTrue(feedback.getText(), feedback.getText().contains("Created sdh-to-int XC"));
				click(root, "List sdh-to-int");
			}
		});
		List<Map<String, String>> sdh = rows(DevToolsTest.find(root, JTable.class));
		// The list has two rows and the new XC is the second, so one already existed before this
		// test.
		assertEquals(2, sdh.size());
		assertEquals("1/4/1.1.1.1.1.3", sdh.get(1).get("InternalTp"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// Field 2 still holds the previous value; after this create, wan-to-int holds
				// exactly one XC, with field 0's value in column A.
				f.get(0).setText("3/1/1.2.1.1.1.1");
				click(root, "Create XC");
				click(root, "List wan-to-int");
			}
		});
		List<Map<String, String>> wan = rows(DevToolsTest.find(root, JTable.class));
		assertEquals(1, wan.size());
		assertEquals("3/1/1.2.1.1.1.1", wan.get(0).get("A"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// A malformed B end: the feedback starts with the error, and the wan-to-int list
				// still has its single row.
				f.get(2).setText("2/1/x");
				click(root, "Create XC");
				click(root, "List wan-to-int");
			}
		});
		assertTrue(feedback.getText(), feedback.getText().startsWith("Error:Malformed termination point B"));
		assertEquals(1, rows(DevToolsTest.find(root, JTable.class)).size());
	}

	@Test(timeout = 180000)
	public void filterTesterQueriesTheNe() throws Exception
	{
		final Container root = AppDriver.openFromMenu("XRPC Filter Tester", XRPCFilterTester.class).getFrame()
			.getContentPane();
		final List<JTextField> f = AppDriver.all(root, JTextField.class);
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				f.get(0).setText("no.dravivio.im.tech.shelf.Slot");
				f.get(1).setText("Temperature > 40");
				click(root, "Query");
			}
		});
		List<Map<String, String>> rows = rows(DevToolsTest.find(root, JTable.class));
		// Two slots match the filter, checked in the order the tester lists them.
		assertEquals(2, rows.size());
		assertEquals("STM-4", rows.get(0).get("ModuleType"));
		assertEquals("GbE", rows.get(1).get("ModuleType"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				click(root, "Clear");
			}
		});
		assertEquals(0, rows(DevToolsTest.find(root, JTable.class)).size());

		// Query is clicked with invokeLater because it ends in a message dialog, which
		// closeMessage closes from this thread. The non-numeric operand is expected to produce a
		// message that names NumberFormatException.
		f.get(1).setText("Temperature > forty");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				click(root, "Query");
			}
		});
		String message = closeMessage();
		assertTrue(message, message.contains("NumberFormatException"));
	}

	@Test(timeout = 180000)
	public void queryTesterGetsGetTmnAndGetm() throws Exception
	{
		final Container root = AppDriver.openFromMenu("XRPC Query Tester", XRPCQueryTester.class).getFrame()
			.getContentPane();
		final List<JTextField> f = AppDriver.all(root, JTextField.class);
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// Only fields 0, 2 and 4 are filled for Get; the other fields keep whatever they
				// held.
				f.get(0).setText("160");
				f.get(2).setText("*e*");
				f.get(4).setText("2");
				click(root, "Get");
			}
		});
		List<Map<String, String>> rows = rows(DevToolsTest.find(root, JTable.class));
		assertEquals(2, rows.size());
		assertEquals("eth 1/2", rows.get(1).get("Name"));
		assertEquals("1000", rows.get(1).get("Speed"));
		// rows leaves out null cells, so a missing key means this row had no AdminStatus value.
		assertFalse(rows.get(1).containsKey("AdminStatus"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				f.get(5).setText("no.dravivio.im.tech.shelf.Slot");
				f.get(6).setText("3");
				click(root, "GetTMN");
			}
		});
		rows = rows(DevToolsTest.find(root, JTable.class));
		assertEquals(1, rows.size());
		assertEquals("GbE", rows.get(0).get("ModuleType"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// Fields 8 to 10 feed the GETM button. With 155 and 171 the answer has 16 rows,
				// and ClassIds 155, 156 and 170 are among them.
				f.get(8).setText("GETM");
				f.get(9).setText("155");
				f.get(10).setText("171");
				click(root, "GETM");
			}
		});
		rows = rows(DevToolsTest.find(root, JTable.class));
		assertEquals(16, rows.size());
		// Rows are keyed by ClassId; if an id were repeated, only its last Details would be kept.
		Map<String, String> byId = new LinkedHashMap<String, String>();
		for (Map<String, String> r : rows)
			byId.put(r.get("ClassId"), r.get("Details"));
		assertEquals("OK", byId.get("155"));
		assertEquals("OK : class id not in use", byId.get("156"));
		assertTrue(byId.get("170"), byId.get("170").startsWith("OK - ") && byId.get("170").contains(":20339]"));
	}

	/**
	 * Clicks the first button, in component order, with exactly this text and stops there; fails
	 * the test if none matches. Callers run it on the EDT.
	 */
	static void click(Container root, String text)
	{
		for (AbstractButton b : AppDriver.all(root, AbstractButton.class))
		{
			if (text.equals(b.getText()))
			{
				b.doClick();
				return;
			}
		}
		fail("No button " + text);
	}

	/** The rows of a table as column name to value text. */
	static List<Map<String, String>> rows(final JTable t) throws Exception
	{
		// The table is read on the EDT, and onEdt returns only once it is done. Null cells are
		// left out, so a row map can have fewer keys than there are columns; an empty table gives
		// an empty list.
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				for (int r = 0; r < t.getRowCount(); r++)
				{
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int c = 0; c < t.getColumnCount(); c++)
					{
						Object v = t.getValueAt(r, c);
						if (v != null)
							row.put(t.getColumnName(c), v.toString());
					}
					rows.add(row);
				}
			}
		});
		return rows;
	}

	/** Waits for a message dialog, closes it and returns its message. */
	public static String closeMessage() throws Exception
	{
		// Polls every 100 ms for up to 20 s for a showing dialog that contains a JOptionPane,
		// disposes it with invokeAndWait and returns the message through String.valueOf. A null
		// message therefore comes back as "null". It must be called off the EDT, because
		// invokeAndWait throws when called from the EDT.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					final JOptionPane p = DevToolsTest.find(((JDialog) w).getContentPane(), JOptionPane.class);
					if (p != null)
					{
						final JDialog d = (JDialog) w;
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								d.dispose();
							}
						});
						return String.valueOf(p.getMessage());
					}
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("No message dialog");
	}
}
