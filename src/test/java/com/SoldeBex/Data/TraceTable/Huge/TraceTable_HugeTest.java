/*
 * Writes six rows to a TraceTable_Huge, with shot values 0,0,0,1,1,1 and pick values 10.5 × i, and
 * closes it with finishedAppending. It then reopens the folder through TraceTable_Huge_Wrapper and
 * checks the row count, the pick column's type and the last pick. Finally it loads the shot-1
 * gather into an Ensemble and checks its trace count and first pick.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;

import org.junit.Test;

public class TraceTable_HugeTest
{
	@Test
	public void appendedRowsReopenAndLoadAShotGather() throws Exception
	{
		String dir = Files.createTempDirectory("traces").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		rows.column_append("pick", DataType.Float);
		for (int i = 0; i < 6; i++)
		{
			int r = rows.row_increment();
			// Integer division i / 3 gives shot 0 for rows 0 to 2 and shot 1 for rows 3 to 5.
			rows.putInt(r, 0, i / 3);
			rows.putFloat(r, 1, 10.5f * i);
		}
		TraceTable_Huge writer = new TraceTable_Huge(dir, "traces", rows, 8);
		writer.appendTable(rows);
		writer.finishedAppending(null);

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(dir);
		ITraceTable t = wrapper.traceTable();
		assertEquals(6, t.rowCount());
		assertEquals(DataType.Float, t.column_type(1));
		// Row 5 holds 10.5 × 5 = 52.5.
		assertEquals(52.5f, t.getFloat(5, t.column_indexOfColumn("pick")), 0);

		Ensemble shot = new Ensemble();
		wrapper.populateEnsemble(shot, "shot", 1, 1);
		assertEquals(3, shot.traceCount());
		int pick = shot.dictionary().getEntryIndex("traces", "pick");
		// The shot-1 gather starts at row 3, whose pick is 10.5 × 3 = 31.5.
		assertEquals(31.5, shot.trace(0).header().getDouble(pick), 0);
	}
}
