package no.dravivio.il.snmp;

import com.netaphor.snmp.Integer32;
import com.netaphor.snmp.OID;
import com.netaphor.snmp.OctetString;
import com.netaphor.snmp.UnsignedInteger32;
import com.netaphor.snmp.Variable;
import com.netaphor.snmp.VariableBinding;

/**
 * Converts SNMP bindings to Java values and back: integers to Integer, unsigned values and time
 * ticks to Long, octet strings to String, other values to their text.
 */
public class SnmpValueConverter
{
	/**
	 * @param eq equipment type
	 * @param vb the binding
	 * @return the Java value of its variable
	 */
	public Object convertToJava(String eq, VariableBinding vb)
	{
		Variable v = vb.getVariable();
		if (v instanceof Integer32)
		{
			return Integer.valueOf(((Integer32) v).getValue());
		}
		if (v instanceof org.snmp4j.smi.UnsignedInteger32)
		{
			return Long.valueOf(((org.snmp4j.smi.UnsignedInteger32) v).getValue());
		}
		if (v instanceof OctetString)
		{
			return new String(((OctetString) v).getValue());
		}
		return String.valueOf(v);
	}

	/**
	 * @param eq equipment type
	 * @param name display name of the binding
	 * @param value Java value
	 * @return a binding holding the SNMP form of the value
	 */
	public Object convertToSNMP(String eq, String name, Object value)
	{
		Variable v;
		if (value instanceof Integer)
		{
			v = new Integer32(((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			UnsignedInteger32 u = new UnsignedInteger32();
			u.setValue(((Long) value).longValue());
			v = u;
		}
		else
		{
			v = new OctetString(String.valueOf(value));
		}
		VariableBinding vb = new VariableBinding();
		vb.setVariable(v);
		return vb;
	}
}
