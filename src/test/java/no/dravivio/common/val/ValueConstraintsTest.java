/*
 * Exercises AxxIdRange parsing of ids and dash ranges, AxxDoubleStepConstraint range and step
 * checks, AxxEditableEnum mapping of typed text to ids, and a length-limited ByteArrayConstraint.
 */
package no.dravivio.common.val;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.DataFormatException;

import org.junit.Test;

/**
 * The value constraints of the first commit accept and refuse values: an id range, a stepped
 * double range and an enum whose text the user may type.
 */
public class ValueConstraintsTest
{
	private static HashSet<Integer> set(Integer... ids)
	{
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	@Test
	public void idRangeGivesItsIdsAndFollowsANewValue() throws Exception
	{
		// Outer blanks are dropped and 4-4 is a single id, so the text gives eight ids; toString
		// keeps the trimmed text in its given order.
		AxxIdRange r = new AxxIdRange(" 1,3,5-9,4-4 ");
		assertEquals(set(1, 3, 4, 5, 6, 7, 8, 9), r.getIds());
		assertEquals("1,3,5-9,4-4", r.toString());
		// A new value replaces the earlier ids rather than adding to them.
		r.setValue("12-13");
		assertEquals(set(12, 13), r.getIds());
		assertEquals("12-13", r.toString());
	}

	@Test
	public void idRangeTakesBlanksAfterTheSeparator() throws Exception
	{
		assertEquals(set(1, 3, 5, 6, 7), new AxxIdRange("1, 3, 5-7").getIds());
	}

	@Test
	public void idRangeRefusesOverlapsReversedOrMalformedRangesNegativeAndEmpty()
	{
		// Each input is paired with its exact message; "2,2" shows that a repeated single id
		// counts as an overlap.
		String[][] bad = {
			{ "3,1-4", "3 is overlapped with the id range:1-4." },
			{ "2,2", "2 is overlapped with the id range:2,2." },
			{ "5-2", "The start of the range must not larger than its end." },
			{ "1-2-3", "The Id range must contain and only contain two parts: the start and the end of range." },
			{ "x", "The Id range must contain and only contain two parts: the start and the end of range." },
			{ "a-b", "The start or end of the range isn't an integer." },
			{ "-1", "The id cannot be negative." },
			{ ",", "The id range is empty." },
		};
		for (String[] b : bad)
		{
			AxxIdRange r = new AxxIdRange(b[0]);
			// getIds is called twice so that a bad value fails again with the same message instead
			// of passing the second time.
			for (int i = 0; i < 2; i++)
			{
				try
				{
					r.getIds();
					fail(b[0] + " accepted");
				}
				catch (DataFormatException e)
				{
					assertEquals(b[0], b[1], e.getMessage());
				}
			}
		}
	}

	@Test
	public void stepConstraintAcceptsValuesOnItsStepsWithinItsRange()
	{
		AxxDoubleStepConstraint c = new AxxDoubleStepConstraint("test.gain");
		// Legal values are 1.5 plus whole 0.5 steps up to 10: 7.0 is 11 steps up and 10.0 is 17.
		c.parseDoubleConstraint(c, "1.5..10", "0.5");
		ConstraintRepositoryImpl.getInstance().addConstraint(c);
		assertTrue(c.isLegal(1.5));
		assertTrue(c.isLegal(7.0));
		assertTrue(c.isLegal(10.0));
		AxxStepDouble v = (AxxStepDouble) c.createValue(Double.valueOf(3.5));
		assertTrue(v.isLegal());
		// 3.2 lies 3.4 steps above 1.5, so the value turns illegal.
		v.setValue(Double.valueOf(3.2));
		assertFalse(v.isLegal());
		assertEquals("Legal values: 1.5..10.0", c.getLimitationDescription());
		c.setStepSize(2);
		assertEquals("Legal values: 1.5..10.0, in steps of 2.0", c.getLimitationDescription());
	}

	@Test
	public void stepConstraintRefusesValuesOffStepOrOutsideTheRange()
	{
		AxxDoubleStepConstraint c = new AxxDoubleStepConstraint("test.level");
		c.parseDoubleConstraint(c, "0..3", "0.1");
		assertFalse(c.isLegal(0.05));
		assertFalse(c.isLegal(-0.1));
		assertFalse(c.isLegal(3.1));
		// 0.3 passes although 0.3 / 0.1 is not exactly 3 in double arithmetic.
		assertTrue(c.isLegal(0.3));
		// A zero step makes even 1.0, inside the range, illegal.
		c.setStepSize(0);
		assertFalse(c.isLegal(1.0));
		try
		{
			c.parseDoubleConstraint(c, "0..3", "fine");
			fail("step accepted");
		}
		catch (NumberFormatException e)
		{
			// refused
		}
	}

	@Test
	public void editableEnumTakesALabelAndKeepsTextItDoesNotKnowAsInvalid()
	{
		AxxEnumConstraint con = new AxxEnumConstraint("test.direction");
		con.addValue(1, "up", null, null);
		// The extra text dn also maps to id 2 in setValue.
		con.addValue(2, "down", "dn", null);
		AxxEditableEnum e = new AxxEditableEnum(1, con);
		assertTrue(e.isValid());
		e.setValue("dn");
		assertEquals(2, e.value());
		assertTrue(e.isValid());
		// Unknown text becomes the label, the id keeps its last valid value 2, and the value
		// reports itself invalid.
		e.setValue("sideways");
		assertEquals("sideways", e.getLabel());
		assertEquals(2, e.value());
		assertFalse(e.isValid());
		assertTrue(e.isValid("up"));
		// Digits naming an existing id are not accepted as text.
		assertFalse(e.isValid("2"));

		ConstraintRepositoryImpl.getInstance().addConstraint(con);
		// Once the constraint is registered, an AxxEnum of id 3, outside it, is invalid and id 1
		// shows the label up.
		assertFalse(new AxxEditableEnum(new AxxEnum(3, "test.direction")).isValid());
		assertEquals("up", new AxxEditableEnum(new AxxEnum(1, "test.direction")).getLabel());
	}

	@Test
	public void byteArrayFromHexDefaultKeepsItsLengthLimits()
	{
		ByteArrayConstraint c = new ByteArrayConstraint("test.mac", 6, 6);
		// Both limits are 6, so two hex bytes are refused and six are accepted.
		assertFalse(c.createValue("00 11").isValid());
		assertTrue(c.createValue("00 11 22 33 44 55").isValid());
	}
}
