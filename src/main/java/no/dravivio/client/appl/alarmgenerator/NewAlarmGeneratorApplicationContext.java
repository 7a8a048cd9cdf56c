package no.dravivio.client.appl.alarmgenerator;

import no.dravivio.client.gui.ApplicationContext;

public class NewAlarmGeneratorApplicationContext extends ApplicationContext
{
	
	/**
	 * Registers NewAlarmGenerator.class under the name "NewAlarmGenerator".
	 */
	public NewAlarmGeneratorApplicationContext() {
		// Call super constructor with name and class object
		super( "NewAlarmGenerator", NewAlarmGenerator.class );
	}
	
	@Override
	public void initialize()
	{
	}
}
