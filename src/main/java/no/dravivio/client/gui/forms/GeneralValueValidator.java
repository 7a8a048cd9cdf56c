/*
 * Checks form values by their runtime type, sending each value to the check for its type. Values
 * of any other type, including null, count as valid. The first matching instanceof branch decides,
 * so a value that is an instance of more than one listed type is checked only by the earliest one.
 * Integer, double, address and enum values answer through their own validity methods. IPv6 and
 * mixed addresses are checked by reparsing their string form, and strings by their optional
 * constraint.
 */
package no.dravivio.client.gui.forms;

import no.dravivio.common.msg.ConstraintViolationException;
import no.dravivio.common.val.AxxDouble;
import no.dravivio.common.val.AxxEditableEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringConstraint;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.common.IPv4v6Address;
import no.dravivio.im.common.IPv6Address;

public class GeneralValueValidator 
{	
	public static boolean validate(Object value)
	{
		// Starts as true, so a value that matches no branch is reported as valid.
		boolean isValid = true;
		if(value instanceof AxxInteger)
		{
			isValid = validateInteger((AxxInteger) value);
		}
		else if(value instanceof AxxDouble)
		{
			isValid = validateDouble((AxxDouble) value);
		}
		else if(value instanceof IPAddress)
		{
			isValid = validateIPAddress((IPAddress) value);		
		}
		else if(value instanceof IPv6Address)
		{
			isValid = validateIPv6Address((IPv6Address) value);		
		}
		else if(value instanceof IPv4v6Address)
		{
			isValid = validateIPv4v6Address((IPv4v6Address) value);		
		}
		else if(value instanceof AxxString)
		{
			isValid = validateString((AxxString) value);		
		}
	
		return isValid;
	}
	
	public static boolean validateInteger(AxxInteger value)
	{
		return value.isLegal();
	}
	
	public static boolean validateDouble(AxxDouble value)
	{
		return value.isLegal();
	}
	
	/**
	 * Returns false only when the constraint throws ConstraintViolationException; a value without
	 * a constraint is valid. The value's constraint must otherwise be an AxxStringConstraint, or
	 * the cast throws ClassCastException.
	 */
	public static boolean validateString(AxxString value)
	{
		boolean valid = true;

		AxxStringConstraint asc = (AxxStringConstraint) value.getConstraint();
		if (asc == null)
		{
			return valid;
		}

		try
		{
			asc.validate(value);
		}
		catch (ConstraintViolationException e)
		{
			valid = false;
		}

		return valid;
	}
	
	public static boolean validateIPAddress(IPAddress ip)
	{
		return ip.isValid();
	}
	
	public static boolean validateEditableEnum(AxxEditableEnum editableEnum)
	{		
		return editableEnum.isValid();		
	}
	

	public static boolean validateIPv6Address(IPv6Address ip)
	{		
		// Checks the value's textual form with the class's static parser rather than asking the
		// instance.
		return IPv6Address.validate(ip.toString());		
	}
	
	public static boolean validateIPv4v6Address(IPv4v6Address ip)
	{		
		return IPv4v6Address.validate(ip.toString());		
	}
}
