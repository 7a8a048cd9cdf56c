package no.dravivio.client.appl.oms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * The OMS actions from behind the licence check: "OMS.AU" creates an AU through the AU folder of
 * the network element (up to its limit, then "Maximum number of AUs exceeded!") and deletes one
 * after "Delete Radio Link?" Yes; "OMS.Pseudowire" creates a pseudowire through the PWE3 manager; the
 * manager actions (here "OMS.LAG") create and, after confirmation, delete through their manager object.
 */
public class OMSTest {

	private static final RID NE = new RID("10.0.0.1");

	@Test(timeout = 180000)
	public void createsAndDeletesAuAndCreatesPseudowire() throws Exception {
		BehindLicence.desktop();
		final MOID au4 = new MOID("no.dravivio.im.vines.au.AU", "4", NE);
		assertNull(MgtStore.getInstance().get(au4));
		run("OMS.AU(command:create,moid:'MOID[no.dravivio.im.vines.au.AU,1,10.0.0.1]')");
		assertNotNull(MgtStore.getInstance().get(au4));

		run("OMS.AU(command:create,moid:'" + au4 + "')");
		close(AppDriver.optionPane("Maximum number of AUs exceeded!"), 0);

		run("OMS.AU(command:delete,moid:'" + au4 + "')");
		close(AppDriver.optionPane("Delete Radio Link?"), 0);
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MgtStore.getInstance().get(au4) == null;
			}
		});

		MOID pw = new MOID("no.dravivio.im.tech.pseudowire.Pseudowire", "PW-1", NE);
		assertNull(MgtStore.getInstance().get(pw));
		assertTrue(run("OMS.Pseudowire(command:create,moid:'MOID[no.dravivio.im.tech.pseudowire.PWE3,PWE3,10.0.0.1]')")
				.isOK());
		assertNotNull(MgtStore.getInstance().get(pw));
		assertFalse(MgtStore.getInstance().children(new MOID("no.dravivio.im.tech.pseudowire.PWE3", "PWE3", NE))
				.isEmpty());

		assertTrue(run("OMS.LAG(command:create,moid:'MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]')").isOK());
		final MOID lag = new MOID("no.dravivio.im.tech.lag.LAG", "LAG-1", NE);
		assertNotNull(MgtStore.getInstance().get(lag));
		run("OMS.LAG(command:delete,moid:'" + lag + "')");
		close(AppDriver.optionPane("Delete link aggregation group?"), 0);
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MgtStore.getInstance().get(lag) == null;
			}
		});
	}

	/** Runs a command on a thread of its own (it may show a modal dialog); waits up to 2 s for it. */
	private static AxxResult run(final String command) throws Exception {
		final AxxResult[] result = new AxxResult[1];
		Thread t = new Thread() {
			public void run() {
				result[0] = CommandManager.getInstance().execute(command, null);
			}
		};
		t.start();
		t.join(2000);
		return result[0] == null ? AxxResult.error("running") : result[0];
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
