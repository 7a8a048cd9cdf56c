/*
 * Application context named OMS, created with a null second argument. Its initialize method
 * registers eight command actions, one new instance of each, in a fixed order; that order is the
 * order the actions are added to the context.
 */
package no.dravivio.client.appl.oms;

import no.dravivio.client.appl.oms.cmd.AU;
import no.dravivio.client.appl.oms.cmd.ERP;
import no.dravivio.client.appl.oms.cmd.LAG;
import no.dravivio.client.appl.oms.cmd.MSP;
import no.dravivio.client.appl.oms.cmd.MSP2;
import no.dravivio.client.appl.oms.cmd.ModuleProtection;
import no.dravivio.client.appl.oms.cmd.NIM;
import no.dravivio.client.appl.oms.cmd.Pseudowire;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The OMS Application Context
 *
 */
public class OMSApplicationContext extends ApplicationContext {
	public OMSApplicationContext() {
		super("OMS", null);
	}

	public void initialize() {
		add(new MSP());
		add(new MSP2());
		add(new NIM());
		add(new ModuleProtection());
		add(new LAG());
		add(new ERP());
		add(new Pseudowire());
		add(new AU());
	}
}
