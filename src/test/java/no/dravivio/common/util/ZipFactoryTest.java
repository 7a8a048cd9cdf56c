package no.dravivio.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

/**
 * The zip factory packs a serializable object into a smaller zip object and unpacks it to an equal
 * object; bytes that do not compress still come back whole, and data that is no object gives null.
 */
public class ZipFactoryTest
{
	@Test
	public void packsAnObjectAndUnpacksAnEqualOne()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 200; i++)
		{
			list.add("slot " + (i % 10) + " port " + (i % 4));
		}
		ZipFactory zf = new ZipFactory(9);
		ZipObject zip = zf.compress(list);
		assertTrue(zip.getData().length < zip.getOriginalSize() / 4);
		assertEquals(list, zf.decompress(zip));
	}

	@Test
	public void keepsIncompressibleBytesAndRefusesDataThatIsNoObject()
	{
		byte[] noise = new byte[5000];
		new Random(7).nextBytes(noise);
		ZipFactory zf = new ZipFactory(0);
		byte[] packed = zf.compressBytes(noise);
		assertTrue(packed.length > noise.length);
		assertArrayEquals(noise, zf.decompressBytes(packed, noise.length));

		ZipObject notAnObject = new ZipObject();
		notAnObject.setData(zf.compressBytes(noise), noise.length);
		assertNull(zf.decompress(notAnObject));
	}
}
