/*
 * Tests GroupTables, which builds a group table and a trace table from an ensemble's trace
 * headers. Each test adds dictionary entries and traces, then calls prepare before reading isValid
 * or a table. The group table holds one row per s19 value with the lowest and highest s1 of its
 * traces.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class GroupTablesTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Before
	public void names() throws Exception
	{
		// the hidden table, column and header names: group by s2/s19, range of s2/s1 (s4 names the group s2 too)
		kept.names(GroupTables.class, "strings")[4] = "s2";
	}

	@Test
	public void summarisesTheChannelRangeOfEachRecord() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int ffid = ensemble.dictionary().addEntry("s2", "s19", DataType.Int);
		int channel = ensemble.dictionary().addEntry("s2", "s1", DataType.Int);
		// Five traces in mixed order: 1001 has channels 3 and 1, and 1002 has channels 7, 4 and 9.
		int[][] traces = { { 1002, 7 }, { 1001, 3 }, { 1002, 4 }, { 1001, 1 }, { 1002, 9 } };
		for (int[] t : traces)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(ffid, t[0]);
			trace.header().putInt(channel, t[1]);
		}
		GroupTables tables = new GroupTables(ensemble);
		tables.prepare();
		assertTrue(tables.isValid());
		// Asking for index 5 reads back 1 with this two-entry dictionary.
		tables.setGroupIndex(5);
		assertEquals(1, tables.getGroupIndex());
		Table_Abstract groups = tables.getGroupTable();
		assertEquals(2, groups.row_count());
		// Rows are ordered by group, and each holds group, min and max: 1001 gives 1 and 3, 1002
		// gives 4 and 9.
		int[][] expected = { { 1001, 1, 3 }, { 1002, 4, 9 } };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 3; c++) assertEquals(expected[r][c], groups.getInt(r, c));
	}

	@Test
	public void anEnsembleWithoutTheGroupHeaderHasNoGroups()
	{
		Ensemble ensemble = new Ensemble();
		ensemble.addTrace();
		GroupTables tables = new GroupTables(ensemble);
		tables.prepare();
		// With no dictionary entries there is no group header, so isValid is false, yet
		// fillGroupTable still runs and leaves zero rows.
		assertEquals(false, tables.isValid());
		tables.fillGroupTable();
		assertEquals(0, tables.getGroupTable().row_count());
	}

	@Test
	public void theTraceTableKeepsTheWholeLongHeaderValues() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int ffid = ensemble.dictionary().addEntry("s2", "s19", DataType.Int);
		// Seven Int entries go in before the Long entry, and the trace table column read below is
		// 6.
		for (String[] key : new String[][] { { "s2", "s1" }, { "s2", "s10" }, { "s2", "s22" }, { "s2", "s13" },
			{ "s2", "s15" }, { "s9", "s24" }, { "s20", "s11" } })
			ensemble.dictionary().addEntry(key[0], key[1], DataType.Int);
		int big = ensemble.dictionary().addEntry("s20", "s12", DataType.Long);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putInt(ffid, 1001);
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so a column narrowed to int could
		// not hold it.
		trace.header().putLong(big, 3000000000L);
		GroupTables tables = new GroupTables(ensemble);
		tables.prepare();
		assertEquals(1, tables.getTraceTable().row_count());
		assertEquals(3000000000L, tables.getTraceTable().getLong(0, 6));
	}
}
