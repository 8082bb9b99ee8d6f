package com.SoldeBex.Tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Tools_ByteArrayTest
{
	@Test
	public void readsIbmFloatsOfSegyTraces()
	{
		// -118.625, 1.0 and 0 as IBM System/360 floats (big-endian)
		byte[] bytes = { (byte) 0xC2, 0x76, (byte) 0xA0, 0x00, 0x41, 0x10, 0x00, 0x00, 0, 0, 0, 0 };
		float[] values = new float[3];
		Tools_ByteArray.populateFloatUsingIBM(bytes, values);
		assertEquals(-118.625f, values[0], 0);
		assertEquals(1.0f, values[1], 0);
		assertEquals(0f, values[2], 0);
		assertEquals(1.0f, Tools_ByteArray.extractFloatUsingIBM(bytes, 4), 0);
	}
}
