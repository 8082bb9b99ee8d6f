package com.SoldeBex.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class Tools_StringsTest
{
	@Test
	public void splitsCsvLinesOfTableImport()
	{
		assertEquals(Arrays.asList("1", "a,b", "", "3"), Tools_Strings.tokenizer_improved("1,\"a,b\",,3", ','));
		assertEquals(Arrays.asList("x", "y", ""), Tools_Strings.tokenizer_comma(" x , y,", true));
		assertTrue(Tools_Strings.containsDoubleChar("x,,y", ','));
		assertFalse(Tools_Strings.containsDoubleChar("x,y", ','));
	}
}
