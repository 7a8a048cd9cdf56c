package no.dravivio.client.appl.alarmgenerator;

import static no.dravivio.client.appl.AppDriver.all;
import static no.dravivio.client.appl.AppDriver.onEdt;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.notification.Severity;

/**
 * The alarm generator from behind the licence check: its Desktop menu item opens it, Generate and
 * Clear send SNMPv1 traps with the typed values to the receiver typed (127.0.0.1, port 162 as the
 * code fixes it), and input it can't send is refused with nothing sent. The new alarm generator
 * opens with its tables, fields and buttons.
 */
public class AlarmGeneratorTest
{
	private static Snmp snmp;
	/**
	 * Shared by all tests: snmp4j's listener adds to it, receive takes from it and clickGenerate
	 * empties it, so a trap not taken by one test stays for the next.
	 */
	private static final BlockingQueue<CommandResponderEvent> TRAPS = new LinkedBlockingQueue<CommandResponderEvent>();
	private static Container form;

	/** Listens for traps on 127.0.0.1:162 and opens the alarm generator from the Desktop menu. */
	@BeforeClass
	public static void open() throws Exception
	{
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/162")));
		snmp.addCommandResponder(new CommandResponder()
		{
			public void processPdu(CommandResponderEvent e)
			{
				TRAPS.add(e);
			}
		});
		// Until the listener runs, no trap reaches the responder, so this comes before anything is
		// clicked.
		snmp.listen();
		BehindLicence.desktop();
		onEdt(new Runnable()
		{
			public void run()
			{
				// Every window's menu items are searched; the first item with exactly this text is
				// clicked and the search stops there.
				for (Window w : Window.getWindows())
					for (JMenuItem m : all(w, JMenuItem.class))
						if ("Alarm Generator".equals(m.getText()))
						{
							m.doClick();
							return;
						}
				fail("No menu item Alarm Generator");
			}
		});
		// The window appears asynchronously, so this polls every 100 ms for up to 30 s until the
		// manager returns a window that has a frame; if that never happens, w stays null and the
		// assert reports it.
		long end = System.currentTimeMillis() + 30000;
		DesktopWindow w = null;
		while ((w == null || w.getFrame() == null) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			w = ApplicationManager.getInstance().getApplication(AlarmGenerator.class);
		}
		assertNotNull("alarm generator window", w);
		form = w.getFrame().getContentPane();
	}

	/** Stops the listener. */
	@AfterClass
	public static void close() throws Exception
	{
		// snmp is still null if opening the transport threw before the assignment.
		if (snmp != null)
			snmp.close();
	}

	/** Generate sends the typed alarm; Clear sends it again as cleared (severity 5). */
	@Test(timeout = 120000)
	public void generateAndClear() throws Exception
	{
		fill("127.0.0.1", "42", "Fan failure");
		onEdt(new Runnable()
		{
			public void run()
			{
				combo("Ne Type").setSelectedItem("OMS 870");
				combo("Severity").setSelectedItem(Severity.from_int(3));
				// Index 4 is the fifth entry, and the value 4 expected at .2.3.0 below matches it.
				combo("Slot Number").setSelectedIndex(4);
				button("Generate").doClick();
			}
		});
		PDUv1 trap = receive();
		String base = AlarmScriptGenerator.OID_OMS870;
		// Variables sit under the NE type's base at .2.n.0: trap number 7, MO class 12, slot 4,
		// port 3, CBKLM 1.2.3.4.5 as five bytes, alarm id 42, severity 3, the description, an
		// 8-byte value at .2.9 and affected MO class 9 at .2.15.
		assertEquals(new OID(base + ".1"), trap.getEnterprise());
		assertEquals("10.0.0.5", trap.getAgentAddress().toString());
		// Generic trap 6 is SNMPv1 enterpriseSpecific, the case in which the specific trap number
		// applies.
		assertEquals(6, trap.getGenericTrap());
		assertEquals(1, trap.getSpecificTrap());
		// There are 14 bindings in all, and only ten of them are checked by value.
		assertEquals(14, trap.size());
		assertEquals(7, trap.getVariable(new OID(base + ".2.1.0")).toInt());
		assertEquals(12, trap.getVariable(new OID(base + ".2.2.0")).toInt());
		assertEquals(4, trap.getVariable(new OID(base + ".2.3.0")).toInt());
		assertEquals(3, trap.getVariable(new OID(base + ".2.4.0")).toInt());
		assertEquals(OctetString.fromHexString("01:02:03:04:05"), trap.getVariable(new OID(base + ".2.5.0")));
		assertEquals(42, trap.getVariable(new OID(base + ".2.6.0")).toInt());
		assertEquals(3, trap.getVariable(new OID(base + ".2.7.0")).toInt());
		assertEquals("Fan failure", trap.getVariable(new OID(base + ".2.8.0")).toString());
		// Only the length of this value is checked.
		assertEquals(8, ((OctetString) trap.getVariable(new OID(base + ".2.9.0"))).length());
		assertEquals(9, trap.getVariable(new OID(base + ".2.15.0")).toInt());

		onEdt(new Runnable()
		{
			public void run()
			{
				button("Clear").doClick();
			}
		});
		PDUv1 cleared = receive();
		// Clear resends from the same form, so the alarm id stays 42 and the severity becomes 5.
		assertEquals(5, cleared.getVariable(new OID(base + ".2.7.0")).toInt());
		assertEquals(42, cleared.getVariable(new OID(base + ".2.6.0")).toInt());
	}

	/** An empty required field is refused by validateInput; a description with '<' is sent as typed. */
	@Test(timeout = 120000)
	public void refusesWhatItCannotSend() throws Exception
	{
		fill("127.0.0.1", "", "Fan failure");
		clickGenerate();
		// A one-second wait that returns null stands as proof that nothing was sent.
		assertNull(TRAPS.poll(1, TimeUnit.SECONDS));
		assertTrue(labels().contains("Missing alarm id."));

		fill("127.0.0.1", "42", "a<b");
		clickGenerate();
		// The binding list's string form shows each value as " = text", so the '<' must arrive
		// unchanged.
		String sent = receive().getVariableBindings().toString();
		assertTrue(sent, sent.contains(" = a<b"));
		// After a send that got through, the form must show no failure label.
		assertFalse(labels().contains("The alarm could not be generated. See the applivcation log for details."));
	}

	/** The new alarm generator's menu item opens its window with its two tables, fields and buttons. */
	@Test(timeout = 120000)
	public void newAlarmGeneratorOpens() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				for (Window w : Window.getWindows())
					for (JMenuItem m : all(w, JMenuItem.class))
						if ("New Alarm Generator".equals(m.getText()))
						{
							m.doClick();
							return;
						}
				fail("No menu item New Alarm Generator");
			}
		});
		// The same polling as in open, here for the other application class.
		long end = System.currentTimeMillis() + 30000;
		DesktopWindow w = null;
		while ((w == null || w.getFrame() == null) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			w = ApplicationManager.getInstance().getApplication(NewAlarmGenerator.class);
		}
		assertNotNull("new alarm generator window", w);
		final Container c = w.getFrame().getContentPane();
		final List<String> texts = new ArrayList<String>();
		// An array lets the Runnable write results back; its slots hold the counts of tables,
		// combo boxes and progress bars.
		final int[] counts = new int[3];
		onEdt(new Runnable()
		{
			public void run()
			{
				for (JLabel l : all(c, JLabel.class))
					texts.add(l.getText());
				for (AbstractButton b : all(c, AbstractButton.class))
					texts.add(b.getText());
				counts[0] = all(c, javax.swing.JTable.class).size();
				counts[1] = all(c, JComboBox.class).size();
				counts[2] = all(c, javax.swing.JProgressBar.class).size();
			}
		});
		// texts holds the texts of both labels and buttons, so each name may come from either kind
		// of component.
		for (String t : new String[] { "Available alarms", "Time interval", "Filter", "Run", "Stop" })
			assertTrue(t + " in " + texts, texts.contains(t));
		assertEquals(2, counts[0]);
		assertEquals(1, counts[1]);
		assertEquals(1, counts[2]);
	}

	private static void clickGenerate() throws Exception
	{
		// Clearing first stops an earlier trap from satisfying a later poll or receive.
		TRAPS.clear();
		onEdt(new Runnable()
		{
			public void run()
			{
				button("Generate").doClick();
			}
		});
	}

	private static PDUv1 receive() throws Exception
	{
		// Waits up to 10 s for a trap; if none arrives, the assert fails the test.
		CommandResponderEvent e = TRAPS.poll(10, TimeUnit.SECONDS);
		assertNotNull("no trap arrived", e);
		// The security name of an SNMPv1 trap carries its community, which must be "public".
		assertEquals(new OctetString("public"), new OctetString(e.getSecurityName()));
		return (PDUv1) e.getPDU();
	}

	/** Types the form: sender 10.0.0.5, the receiver, trap 7, MO class 12, port 3, CBKLM 1.2.3.4.5, affected MO class 9. */
	private static void fill(final String receiver, final String alarmId, final String description) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// Two fields share the label "IP Address": the first found is the sender and the
				// second is the receiver.
				List<JTextField> ips = fields("IP Address");
				ips.get(0).setText("10.0.0.5");
				ips.get(1).setText(receiver);
				fields("Trap Number").get(0).setText("7");
				fields("MO Class ID").get(0).setText("12");
				fields("Port Number").get(0).setText("3");
				fields("CBKLM Value").get(0).setText("1.2.3.4.5");
				fields("Alarm ID").get(0).setText(alarmId);
				fields("Affected MO class").get(0).setText("9");
				fields("Description").get(0).setText(description);
			}
		});
	}

	/** The components that follow the labels of a text in the form's grid. */
	private static List<Component> after(String label)
	{
		// For each label with exactly this text, the component right after it in the same parent
		// is added, so duplicate labels give several entries; a label that is last in its parent
		// adds nothing, which is why the loop stops one short.
		List<Component> l = new ArrayList<Component>();
		for (JLabel lbl : all(form, JLabel.class))
		{
			if (label.equals(lbl.getText()))
			{
				Container p = lbl.getParent();
				for (int i = 0; i < p.getComponentCount() - 1; i++)
					if (p.getComponent(i) == lbl)
						l.add(p.getComponent(i + 1));
			}
		}
		return l;
	}

	private static List<JTextField> fields(String label)
	{
		List<JTextField> l = new ArrayList<JTextField>();
		// The cast throws if the component after the label is not a text field.
		for (Component c : after(label))
			l.add((JTextField) c);
		return l;
	}

	private static JComboBox combo(String label)
	{
		// Takes the first match; with no match, get(0) throws.
		return (JComboBox) after(label).get(0);
	}

	private static AbstractButton button(String text)
	{
		// Returns the first button with exactly this text; it is called from inside onEdt
		// runnables.
		for (AbstractButton b : all(form, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("No button " + text);
	}

	private static List<String> labels() throws Exception
	{
		// The list is final so the Runnable can add to it.
		final List<String> l = new ArrayList<String>();
		onEdt(new Runnable()
		{
			public void run()
			{
				for (JLabel lbl : all(form, JLabel.class))
					l.add(lbl.getText());
			}
		});
		return l;
	}
}
