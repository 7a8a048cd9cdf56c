package no.dravivio.client.gui.forms;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A form container on screen.
 */
public class AxxFormContainerTest
{
	/** A form put into a container that is already shown is laid out, with nothing else asking. */
	@Test(timeout = 60000)
	public void formPutIntoAShownContainerIsLaidOut() throws Exception
	{
		final AxxFormContainer container = new AxxFormContainer();
		final JLabel form = new JLabel("form");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame("form");
				frame.add(container);
				frame.setSize(300, 200);
				frame.setVisible(true);
				container.setModel(new AxxFormModel(), false);
			}
		});
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				container.setFormComponent(form);
			}
		});
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				assertTrue(form.getWidth() > 0);
			}
		});
	}
}
