package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TableMemoryTest
{
	@Test
	public void appendKeepsEachColumnsTypeAndValues() throws Exception
	{
		Table_Memory source = new Table_Memory();
		DataType[] types = {DataType.Int, DataType.Long, DataType.Float, DataType.Double, DataType.Bool, DataType.Text};
		for (DataType t : types)
		{
			source.column_append(t.Description, t);
		}
		int r = source.row_increment();
		source.putInt(r, 0, -3);
		source.putLong(r, 1, (1L << 40) + 1);
		source.putFloat(r, 2, 1.5f);
		source.putDouble(r, 3, 0.1);
		source.putBool(r, 4, true);
		source.putString(r, 5, "shot 7");

		Table_Memory target = new Table_Memory();
		target.row_increment();
		assertEquals(1, target.append(source));
		for (int c = 0; c < types.length; c++)
		{
			assertEquals(types[c], target.column_type(c));
		}
		assertEquals(-3, target.getInt(1, 0));
		assertEquals((1L << 40) + 1, target.getLong(1, 1));
		assertEquals(1.5f, target.getFloat(1, 2), 0);
		assertEquals(0.1, target.getDouble(1, 3), 0);
		assertTrue(target.getBool(1, 4));
		assertEquals("shot 7", target.getString(1, 5));
		assertEquals("", target.getString(0, 5));
	}

	@Test
	public void idMapFollowsDeletedRows() throws Exception
	{
		Table_Memory t = new Table_Memory();
		t.column_append("ID", DataType.Int);
		for (int id = 100; id < 103; id++)
		{
			t.putInt(t.row_increment(), 0, id);
		}
		t.row_delete(0);
		assertEquals(2, t.row_count());
		assertEquals(1, t.createMapID().get(102));
		assertEquals(-1, t.createMapID().get(100));
	}
}
