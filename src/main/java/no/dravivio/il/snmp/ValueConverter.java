package no.dravivio.il.snmp;

/**
 * Converts one kind of value between its SNMP form and its Java form.
 */
public interface ValueConverter
{
	/**
	 * @param eqId equipment type
	 * @param value the SNMP value
	 * @return the Java value
	 */
	Object convertToJava(String eqId, Object value);

	/**
	 * @param eqId equipment type
	 * @param value the Java value
	 * @param type SNMP type name
	 * @param constructedType constructed type name
	 * @return the SNMP value
	 */
	Object convertToSNMP(String eqId, Object value, String type, String constructedType);
}
