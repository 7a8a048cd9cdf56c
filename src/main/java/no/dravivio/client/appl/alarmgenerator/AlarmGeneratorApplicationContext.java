/*
 * Passes the name "AlarmGenerator" and the AlarmGenerator class to the base context, and holds the
 * one action AlarmGenerator.initUI passes on.
 */
package no.dravivio.client.appl.alarmgenerator;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class AlarmGeneratorApplicationContext extends
		CommonWindowApplicationContext {
	
	public static String[] ACTIONS = {"Commit"};

	public AlarmGeneratorApplicationContext() {
		super("AlarmGenerator", AlarmGenerator.class);
	}
	
	public void initialize() {
		
	}

}
