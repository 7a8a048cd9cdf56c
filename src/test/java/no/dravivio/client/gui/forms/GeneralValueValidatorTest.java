/*
 * Checks GeneralValueValidator.validate against each kind of value it has a rule for, with one
 * value just inside and one just outside each rule. It then checks that values with no rule, null,
 * or text without a constraint are counted as valid.
 */
package no.dravivio.client.gui.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.dravivio.common.val.AxxDouble;
import no.dravivio.common.val.AxxDoubleConstraint;
import no.dravivio.common.val.AxxIdRange;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringConstraint;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.common.IPv4v6Address;
import no.dravivio.im.common.IPv6Address;

import org.junit.Test;

/**
 * The general validator accepts each kind of value its own rule accepts and refuses the rest;
 * values it has no rule for, and text without a constraint, are valid.
 */
public class GeneralValueValidatorTest
{
	@Test
	public void checksEachKindOfValueByItsRule()
	{
		// The bounds are inclusive: 16 is the last valid slot and 17 is the first invalid one.
		AxxIntConstraint slots = new AxxIntConstraint("test.slot", 1, 16);
		assertTrue(GeneralValueValidator.validate(new AxxInteger(16, slots)));
		assertFalse(GeneralValueValidator.validate(new AxxInteger(17, slots)));

		AxxDoubleConstraint power = new AxxDoubleConstraint("test.power");
		// Parsing "0..2.5" sets the range on power, so 2.5 is accepted and 2.6 is refused.
		AxxDoubleConstraint.parseDoubleConstraint(power, "0..2.5");
		assertTrue(GeneralValueValidator.validate(new AxxDouble(2.5, power)));
		assertFalse(GeneralValueValidator.validate(new AxxDouble(2.6, power)));

		assertTrue(GeneralValueValidator.validate(new IPAddress("10.0.0.255")));
		// 256 does not fit an IPv4 octet, which runs from 0 to 255.
		assertFalse(GeneralValueValidator.validate(new IPAddress("10.0.0.256")));
		assertTrue(GeneralValueValidator.validate(new IPv6Address("fe80::1")));
		// g is not a hexadecimal digit.
		assertFalse(GeneralValueValidator.validate(new IPv6Address("fe80::g")));
		// The combined type accepts either family, but "10.1.1" has only three octets.
		assertTrue(GeneralValueValidator.validate(new IPv4v6Address("10.1.1.1")));
		assertTrue(GeneralValueValidator.validate(new IPv4v6Address("::1")));
		assertFalse(GeneralValueValidator.validate(new IPv4v6Address("10.1.1")));

		// A length of 1 to 8 and lowercase letters or digits only. "Node7" fails on the capital
		// letter, "" is too short, and "node77777" has nine characters.
		AxxStringConstraint name = new AxxStringConstraint("test.name", 1, 8, "[a-z0-9]*");
		assertTrue(GeneralValueValidator.validate(new AxxString("node7", name)));
		assertFalse(GeneralValueValidator.validate(new AxxString("Node7", name)));
		assertFalse(GeneralValueValidator.validate(new AxxString("", name)));
		assertFalse(GeneralValueValidator.validate(new AxxString("node77777", name)));
	}

	@Test
	public void countsValuesWithoutARuleOrConstraintAsValid()
	{
		// A plain String is valid even when its text would fail as an IPAddress, so only the
		// value's type decides which rule applies.
		assertTrue(GeneralValueValidator.validate(null));
		assertTrue(GeneralValueValidator.validate("10.0.0.256"));
		assertTrue(GeneralValueValidator.validate(new AxxString("free text")));
		assertTrue(GeneralValueValidator.validate(new AxxIdRange("1-4")));
	}
}
