package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.alarmgenerator.AlarmGenerator;
import no.dravivio.client.appl.cdbeditor.ConfigEditor;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;

/**
 * The frames of application windows run from behind the licence check: a window whose content is
 * taller than the size it sets (the alarm generator, 350x600) grows to show all of it, and a docked,
 * titled window shows its title once (in its frame's title bar).
 */
public class WindowFrameTest {

	@BeforeClass
	public static void logOn() throws Exception {
		BehindLicence.desktop();
	}

	/** The alarm generator's Generate button lies wholly inside its window. */
	@Test(timeout = 120000)
	public void windowShowsAllItsContent() throws Exception {
		run("AlarmGenerator.Run(mode:'frame')");
		final AlarmGenerator w = AppDriver.showingWindow(AlarmGenerator.class);
		final boolean[] inside = new boolean[1];
		AppDriver.onEdt(new Runnable() {
			public void run() {
				AbstractButton generate = AppDriver.button(w.getContentPane(), "Generate");
				JRootPane root = SwingUtilities.getRootPane(generate);
				Rectangle r = SwingUtilities.convertRectangle(generate.getParent(), generate.getBounds(), root);
				inside[0] = new Rectangle(root.getSize()).contains(r);
			}
		});
		assertTrue(inside[0]);
	}

	/** A docked, titled configuration editor: its frame's title is the only text showing it. */
	@Test(timeout = 120000)
	public void dockedWindowShowsItsTitleOnce() throws Exception {
		run("ConfigEditor.Run(mode:'docked',titled:'yes')");
		final ConfigEditor w = AppDriver.showingWindow(ConfigEditor.class);
		final int[] labels = new int[1];
		AppDriver.onEdt(new Runnable() {
			public void run() {
				DockedWrapper frame = (DockedWrapper) w.getFrame();
				assertEquals("Configuration Editor", frame.getTitle());
				for (JLabel l : AppDriver.all(frame.getContentPane(), JLabel.class)) {
					if (frame.getTitle().equals(l.getText())) {
						labels[0]++;
					}
				}
			}
		});
		assertEquals(0, labels[0]);
	}

	private static void run(final String command) throws Exception {
		AppDriver.onEdt(new Runnable() {
			public void run() {
				CommandManager.getInstance().execute(command, null);
			}
		});
	}
}
