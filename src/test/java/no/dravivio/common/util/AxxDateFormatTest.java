/*
 * Formats one fixed local date and time under the UK format locale and then the US one. The locale
 * saved at construction is put back after each test.
 */
package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * Dates format with the pattern of the chosen format, month first under the US locale only.
 */
public class AxxDateFormatTest
{
	/**
	 * Read when the test instance is created, before the test changes it, so restoreLocale can put
	 * it back.
	 */
	private final Locale saved = Locale.getDefault(Locale.Category.FORMAT);

	@After
	public void restoreLocale()
	{
		Locale.setDefault(Locale.Category.FORMAT, saved);
	}

	private static java.util.Date date()
	{
		Calendar c = Calendar.getInstance();
		// clear zeroes every field, milliseconds included, so only the values set next affect the
		// formatted text.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
		return c.getTime();
	}

	@Test
	public void formatsYearFirstOutsideTheUsAndMonthFirstInTheUs()
	{
		Locale.setDefault(Locale.Category.FORMAT, Locale.UK);
		assertEquals("2024-03-05 14:07:09", new AxxDateFormat().format(date()));
		assertEquals("2024-03-05_14-07-09", new AxxDateFormat(AxxDateFormat.Format.DATE_TIME_FORMAT_SPECIAL2).format(date()));
		Locale.setDefault(Locale.Category.FORMAT, Locale.US);
		assertEquals("03-05-2024", new AxxDateFormat(AxxDateFormat.Format.DATE_FORMAT).format(date()));
		assertEquals("14:07", new AxxDateFormat("HH:mm").format(date()));
	}
}
