/*
 * Converts IP address values between SNMP4J's IpAddress and the common IPAddress type in both
 * directions, via their string forms; eqId is ignored throughout.
 */
package no.dravivio.il.cyberons.cybvc;

import no.dravivio.il.snmp.ValueConverter;
import no.dravivio.im.common.IPAddress;

import org.snmp4j.smi.IpAddress;

public class IPAddressValueConverter implements ValueConverter {

    public IPAddressValueConverter() {
    }

    public Object convertToJava(String eqId, Object value) {
        try {
            String ip = ((IpAddress) value).toString();
            return new IPAddress(ip);
        } catch (Exception e) {
            return new IPAddress("");
        }
    }

    /**
     * type and constructedType are not used.
     */
    public Object convertToSNMP(String eqId, Object value, String type, String constructedType) {
        // Unlike convertToJava, nothing is caught here, so a null or wrong-typed value throws.
        return new IpAddress(((IPAddress) value).toString());
    }
}
