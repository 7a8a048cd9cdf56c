package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * Durations split into days, hours, minutes, seconds and milliseconds and print from the first unit that is set.
 */
public class DurationTest
{
	@Test
	public void splitsAndPrintsFromTheFirstUnitSet()
	{
		Duration d = new Duration(89999);
		assertEquals(1, d.getMinutes());
		assertEquals(29, d.getSeconds());
		assertEquals(999, d.getMillis());
		assertEquals("1 m, 29 s, 999 ms", d.toString());
		assertEquals("1 h, 0 m, 0 s, 0 ms", Duration.asString(3600000));
		assertEquals("1 d, 1 h, 0 m, 0 s, 1 ms", Duration.asString(90000001L));
	}

	@Test
	public void measuresBetweenDatesAndPrintsNoTimeWhenNothingIsSet()
	{
		Duration d = new Duration(new Date(1000), new Date(3000));
		assertEquals(2, d.getSeconds());
		assertEquals("(no time)", Duration.asString(0));
		assertEquals("(no time)", new Duration(new Date(3000), new Date(1000)).toString());
	}
}
