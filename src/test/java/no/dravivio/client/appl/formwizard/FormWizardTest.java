package no.dravivio.client.appl.formwizard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.formwizard.cmd.CancelAction;
import no.dravivio.client.appl.formwizard.cmd.FinishAction;
import no.dravivio.client.appl.formwizard.cmd.NextAction;
import no.dravivio.client.appl.formwizard.cmd.PreviousAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * The form wizard, from behind the licence check: res/forms/System.wizard with
 * two steps; Next, Previous, Finish (commits to the stand-in) and Cancel (saves nothing).
 */
public class FormWizardTest
{
	/**
	 * The device whose Location attribute each test reads before and after the wizard runs.
	 */
	private static final MOID NE2 = MOID.createMOID("MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.2]");

	private static Object location()
	{
		// Holds the MgtStore instance's monitor, so the read cannot interleave with any other
		// block that synchronizes on that instance.
		synchronized (MgtStore.getInstance())
		{
			return MgtStore.getInstance().get(NE2).attributes.get("Location");
		}
	}

	/**
	 * Depth-first search that lists a parent's match before its descendants' matches. Only showing
	 * components of the type are added. Hidden containers are still searched, but their children
	 * cannot be showing, so they add nothing.
	 */
	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && child.isShowing())
				list.add(type.cast(child));
			if (child instanceof Container)
				list.addAll(all((Container) child, type));
		}
		return list;
	}

	/** The one text field the wizard's current step shows, once it holds the text. */
	private static JTextField waitField(final FormWizard w, final String text) throws Exception
	{
		// One-element array, because the anonymous Runnable can only write to a captured final
		// variable through its contents.
		final JTextField[] f = new JTextField[1];
		// A 20 second deadline; once it has passed, the assertion fails the test with the text it
		// was waiting for.
		long end = System.currentTimeMillis() + 20000;
		while (f[0] == null)
		{
			assertTrue("The step shows no " + text, System.currentTimeMillis() < end);
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					List<JTextField> fields = all(w.getUI(), JTextField.class);
					// A match is taken only while at most two text fields show in the wizard; with
					// three or more, none is taken and the loop polls again. If two fields hold
					// the text, the later one in search order wins.
					for (JTextField t : fields)
						if (fields.size() <= 2 && text.equals(t.getText()))
							f[0] = t;
				}
			});
			// The sleep runs off the event thread, so the wizard can update between polls.
			Thread.sleep(100);
		}
		return f[0];
	}

	/**
	 * Clicks every showing button whose action is an instance of the class. Passing false queues
	 * the click instead of waiting for it, because a click that opens a modal prompt would keep
	 * invokeAndWait from returning until the prompt closed.
	 */
	private static void press(final FormWizard w, final Class action, boolean wait) throws Exception
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				for (JButton b : all(w.getUI(), JButton.class))
					if (action.isInstance(b.getAction()))
						b.doClick();
			}
		};
		if (wait)
			SwingUtilities.invokeAndWait(r);
		else
			SwingUtilities.invokeLater(r);
	}

	private static FormWizard open() throws Exception
	{
		return (FormWizard) CommandManager.getInstance().execute("FormWizard.Run(address:'../res/forms/System.wizard')", null)
			.getResultObject();
	}

	private static void edit(final JTextField f, final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				f.setText(text);
				// Fires the field's action listeners as Enter would, after the text is set.
				f.postActionEvent();
			}
		});
	}

	private static void waitClosed(FormWizard w) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (w.getUI().isShowing())
		{
			assertTrue("The wizard stays open", System.currentTimeMillis() < end);
			// Every 200 ms, each showing window that holds an option pane gets its No button
			// clicked on the event thread. A save prompt raised by Cancel is therefore declined.
			// String.valueOf turns a null button text into "null", so the comparison cannot throw.
			for (Window d : Window.getWindows())
				if (d.isShowing() && !all(d, JOptionPane.class).isEmpty())
					for (final AbstractButton b : all(d, AbstractButton.class))
						if (String.valueOf(b.getText()).equals(javax.swing.UIManager.getString("OptionPane.noButtonText")))
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									b.doClick();
								}
							});
			Thread.sleep(200);
		}
	}

	@Test(timeout = 120000)
	public void stepsFinishAndCancel() throws Exception
	{
		BehindLicence.logOn();
		String before = String.valueOf(location());
		FormWizard w = open();
		// The first step shows a field holding "1.0"; the second step's field holds the current
		// Location.
		waitField(w, "1.0");
		press(w, NextAction.class, true);
		edit(waitField(w, before), "Site W");
		// Going Previous and then Next must bring back the edited text, so the edit is kept across
		// steps.
		press(w, PreviousAction.class, true);
		waitField(w, "1.0");
		press(w, NextAction.class, true);
		waitField(w, "Site W");
		// Nothing is written to MgtStore until Finish is pressed.
		assertEquals(before, location());
		press(w, FinishAction.class, true);
		waitClosed(w);
		assertEquals("Site W", location());

		w = open();
		waitField(w, "1.0");
		press(w, NextAction.class, true);
		edit(waitField(w, "Site W"), "Site V");
		// Cancel is queued rather than waited on, because it may raise a save prompt; waitClosed
		// then answers that prompt with No, so "Site V" is never stored.
		press(w, CancelAction.class, false);
		waitClosed(w);
		assertEquals("Site W", location());
	}

	/** A wizard that saves each step when it is left: Finish saves the last step's edit. */
	@Test(timeout = 120000)
	public void alwaysSaveFinishSavesTheLastStep() throws Exception
	{
		BehindLicence.logOn();
		// The wizard file is written under ../target with alwaysSave set, and its address is built
		// from that folder and the file's name.
		Path wizard = Files.createTempFile(Paths.get("../target"), "always", ".wizard");
		wizard.toFile().deleteOnExit();
		Files.write(wizard, ("<wizard title=\"System\" alwaysSave=\"true\">"
			+ "<step form=\"../res/forms/System.form\"/><step form=\"../res/forms/Location.form\"/></wizard>").getBytes());
		FormWizard w = (FormWizard) CommandManager.getInstance()
			.execute("FormWizard.Run(address:'../target/" + wizard.getFileName() + "')", null).getResultObject();
		waitField(w, "1.0");
		press(w, NextAction.class, true);
		// The expected text is read from MgtStore, because earlier tests may already have changed
		// the Location.
		edit(waitField(w, String.valueOf(location())), "Site F");
		press(w, FinishAction.class, true);
		waitClosed(w);
		assertEquals("Site F", location());
	}

	/** Closing the save prompt of a wizard being closed keeps the wizard open with its edit. */
	@Test(timeout = 120000)
	public void closingTheSavePromptKeepsTheWizardOpen() throws Exception
	{
		BehindLicence.logOn();
		final FormWizard w = open();
		waitField(w, "1.0");
		press(w, NextAction.class, true);
		edit(waitField(w, String.valueOf(location())), "Site K");
		press(w, CancelAction.class, false);
		// Cancel raises the save prompt. Its window is found from the option pane that
		// AppDriver.optionPane returns for "save".
		final Window prompt = SwingUtilities.getWindowAncestor(AppDriver.optionPane("save"));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Closes the prompt as its title-bar close button would, without choosing any
				// option.
				prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
			}
		});
		Thread.sleep(1000);
		// After a pause, the wizard must still show the edited field. The second Cancel's prompt
		// is then declined by waitClosed.
		waitField(w, "Site K");
		press(w, CancelAction.class, false);
		waitClosed(w);
	}
}
