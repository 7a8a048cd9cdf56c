package no.dravivio.il.cyberons;

import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.il.snmp.SnmpValueConverter;

/**
 * The SNMP service (bound as "SnmpFactory"): gives value converters for the equipment types that
 * have an "snmpsig" configuration.
 */
public class SnmpAdapterFactory extends DefaultBaseService
{
	private final SnmpValueConverter converter = new SnmpValueConverter();

	/**
	 * @param eq equipment type
	 * @return its value converter, or null when the type has no "snmpsig" configuration
	 */
	public SnmpValueConverter getValueConverter(String eq)
	{
		ConfigTypeManager tm = ConfigManager.Default.lookup().getTypeManager("snmpsig");
		if (tm == null || tm.getContainer(eq) == null)
		{
			return null;
		}
		return converter;
	}
}
