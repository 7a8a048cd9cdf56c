package no.dravivio.client.appl.oms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The OMS actions from behind the licence check, run from the menus of the objects in the
 * Management Tree: NE-1's "Create AU" creates an AU through the AU folder of the network element
 * (up to its limit, then "Maximum number of AUs exceeded!") and the AU's "Delete AU" deletes it
 * after "Delete Radio Link?" Yes; NE-1's "Create Pseudowire" creates a pseudowire through the PWE3
 * manager; the manager actions (here NE-1's "Create LAG" and the group's "Delete LAG") create and,
 * after confirmation, delete through their manager object.
 */
public class OMSTest {

	private static final RID NE = new RID("10.0.0.1");

	@Test(timeout = 180000)
	public void createsAndDeletesAuAndCreatesPseudowire() throws Exception {
		BehindLicence.desktop();
		MOID ne1 = new MOID("no.dravivio.im.tech.device.Device", "eqroot", NE);
		final MOID au4 = new MOID("no.dravivio.im.vines.au.AU", "4", NE);
		assertNull(MgtStore.getInstance().get(au4));
		AppDriver.runOnObject(ne1, "Create AU");
		waitFor(au4, true);

		AppDriver.runOnObject(ne1, "Create AU");
		close(AppDriver.optionPane("Maximum number of AUs exceeded!"), 0);

		AppDriver.runOnObject(au4, "Delete AU");
		close(AppDriver.optionPane("Delete Radio Link?"), 0);
		waitFor(au4, false);

		MOID pw = new MOID("no.dravivio.im.tech.pseudowire.Pseudowire", "PW-1", NE);
		assertNull(MgtStore.getInstance().get(pw));
		AppDriver.runOnObject(ne1, "Create Pseudowire");
		waitFor(pw, true);
		assertFalse(MgtStore.getInstance().children(new MOID("no.dravivio.im.tech.pseudowire.PWE3", "PWE3", NE))
				.isEmpty());

		AppDriver.runOnObject(ne1, "Create LAG");
		final MOID lag = new MOID("no.dravivio.im.tech.lag.LAG", "LAG-1", NE);
		waitFor(lag, true);
		AppDriver.runOnObject(lag, "Delete LAG");
		close(AppDriver.optionPane("Delete link aggregation group?"), 0);
		waitFor(lag, false);
	}

	/** Waits until the object is on the management server stand-in, or gone from it. */
	private static void waitFor(final MOID moid, final boolean there) throws Exception {
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (MgtStore.getInstance().get(moid) != null) == there;
			}
		});
	}

	private static void close(final JOptionPane pane, final int option) throws Exception {
		AppDriver.onEdt(new Runnable() {
			public void run() {
				Object[] options = pane.getOptions();
				pane.setValue(options == null ? Integer.valueOf(option) : options[option]);
			}
		});
	}
}
