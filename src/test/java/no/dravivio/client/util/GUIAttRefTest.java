package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

/**
 * The order of attribute references held in a sorted collection.
 */
public class GUIAttRefTest
{
	/** Two different references sort the same way whichever comes first. */
	@Test
	public void differentRefsSortTheSameWayInEitherOrder()
	{
		GUIAttRef a = new GUIAttRef(new AttRef(MOID.createMOID("MOID[no.dravivio.im.tech.device.Port,Port:1.1,10.0.0.1]")));
		GUIAttRef b = new GUIAttRef(new AttRef(MOID.createMOID("MOID[no.dravivio.im.tech.device.Port,Port:1.2,10.0.0.1]")));
		List<GUIAttRef> ab = Arrays.asList(a, b);
		List<GUIAttRef> ba = Arrays.asList(b, a);
		assertEquals(new TreeSet<GUIAttRef>(ab).first(), new TreeSet<GUIAttRef>(ba).first());
	}
}
