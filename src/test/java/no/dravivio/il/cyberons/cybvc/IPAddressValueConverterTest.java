package no.dravivio.il.cyberons.cybvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.dravivio.im.common.IPAddress;

import org.junit.Test;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;

/**
 * The converter turns an SNMP IpAddress into the program's IP address value and back; an SNMP
 * value of another type gives an empty, invalid address.
 */
public class IPAddressValueConverterTest
{
	@Test
	public void convertsBetweenSnmpAndProgramAddresses()
	{
		IPAddressValueConverter c = new IPAddressValueConverter();
		IPAddress ip = (IPAddress) c.convertToJava("eq", new IpAddress("192.168.17.3"));
		assertEquals("192.168.17.3", ip.getValue());
		assertTrue(ip.isValid());
		IpAddress snmp = (IpAddress) c.convertToSNMP("eq", new IPAddress("10.20.30.40"), "IpAddress", null);
		assertEquals(new IpAddress("10.20.30.40"), snmp);
	}

	@Test
	public void givesAnEmptyInvalidAddressForAnotherSnmpType()
	{
		IPAddress ip = (IPAddress) new IPAddressValueConverter().convertToJava("eq", new OctetString("10.0.0.1"));
		assertEquals("", ip.getValue());
		assertFalse(ip.isValid());
	}
}
