package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The wheel turns through its four tokens in either direction and starts again after a full turn.
 */
public class AsciiWheelTest
{
	private static String turn(AsciiWheel w, int n)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(w.next());
		}
		return b.toString();
	}

	@Test
	public void turnsClockwiseByDefaultAndCounterClockwiseOnRequest()
	{
		assertEquals("/-\\|/", turn(AsciiWheel.getWheel(), 5));
		assertEquals("\\-/|\\", turn(AsciiWheel.getWheel(AsciiWheel.COUNTERCLOCKWISE), 5));
	}
}
