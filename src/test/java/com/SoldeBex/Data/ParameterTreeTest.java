package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ParameterTreeTest
{
	@Test
	public void defaultIsStoredOnlyWhenMissing()
	{
		ParameterTree p = new ParameterTree();
		assertEquals(200.0, p.double_get("window", 200.0), 0);
		p.double_put("window", 64.0);
		assertEquals(64.0, p.double_get("window", 200.0), 0);
		assertEquals(5, p.int_get("mode", 5));
		assertEquals(5, p.int_get("mode"));
		p.double_put("start", 50.0);
		assertEquals(0.0, p.double_get_range("start", -300.0, -2000.0, 0.0), 0);
	}

	@Test
	public void saveThenReadKeepsValuesSubTreesAndLists() throws Exception
	{
		ParameterTree p = new ParameterTree();
		p.bool_get("apply", true);
		p.long_put("traces", 1L << 40);
		p.ParameterTree_get("worker").string_put("path", "C:\\data=1\n2");
		p.stringList_put("files", new ArrayList<String>(Arrays.asList("a.sgy", "b c.sgy")));
		File f = File.createTempFile("params", ".txt");
		f.deleteOnExit();
		p.save(f.getPath());

		ParameterTree q = new ParameterTree();
		q.read(f.getPath());
		assertTrue(q.bool_get("apply", false));
		assertEquals(1L << 40, q.long_get("traces"));
		assertEquals("C:\\data=1\n2", q.ParameterTree_get("worker").string_get("path"));
		assertEquals(Arrays.asList("a.sgy", "b c.sgy"), q.stringList_get("files"));
	}
}
