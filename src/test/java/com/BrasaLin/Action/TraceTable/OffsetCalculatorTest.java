/*
 * Runs OffsetCalculator over a three-trace table and two station tables built here, then checks
 * the counts and offsets it writes into the shot and receiver rows. Before the run, the
 * calculator's string table is filled so each name it looks up resolves to a column the test
 * created. The session's database is replaced by a recording one, and its update list is counted
 * at the end. The previous session is restored in finally.
 */
package com.BrasaLin.Action.TraceTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

// The offset run of the picking menu's search-range item: shot-receiver distances of the project's traces into the
// station tables. Shot 1 at (0,0); receiver 5 at 50 m, receiver 6 at 100 m; the trace to 6 is killed and a trace of
// an unknown shot 2 is left out. Hidden column names are placeholders s<slot>.
public class OffsetCalculatorTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Adds an ID column (the table's name plus s23), then x, y, z and a boolean s20, then one row
	 * per station. The puts rely on this column order: ID at 0, x at 1, y at 2. z is left unset.
	 */
	static Table_Abstract stations(Table_Abstract table, double[][] rows) throws Exception
	{
		table.column_append(table.name() + "s23", DataType.Int);
		for (String xyz : new String[] { "x", "y", "z" }) table.column_append(xyz, DataType.Double);
		table.column_append("s20", DataType.Bool);
		for (double[] row : rows)
		{
			int r = table.row_increment();
			table.putInt(r, 0, (int) row[0]);
			table.putDouble(r, 1, row[1]);
			table.putDouble(r, 2, row[2]);
		}
		return table;
	}

	@Test
	public void shotAndReceiverOffsetsAndTraceCountsGoIntoTheStationTables() throws Exception
	{
		String dir = Files.createTempDirectory("offsets").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("s15", DataType.Int);
		rows.column_append("s14", DataType.Int);
		rows.column_append("s25", DataType.Float);
		rows.column_append("s19", DataType.Int);
		// Each entry is shot, receiver, and the value stored in s19. Every row also gets 1 in the
		// float column s25.
		int[][] traces = { { 1, 5, 0 }, { 1, 6, 1 }, { 2, 5, 0 } };
		for (int[] t : traces)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, t[0]);
			rows.putInt(r, 1, t[1]);
			rows.putFloat(r, 2, 1f);
			rows.putInt(r, 3, t[2]);
		}
		TestProjects.traceTable(dir, rows);

		RefractionSession before = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(dir, false);
		List<String> updates = new ArrayList<>();
		// Each pair is a string-table slot and the name written into it. Slots 0 and 15 both point
		// at s15, and 21 and 14 at s14. Slots 17, 1, 6 and 12, 13, 4 each map to x, y, z.
		String[][] slots = { { "0", "s15" }, { "15", "s15" }, { "21", "s14" }, { "14", "s14" }, { "25", "s25" },
			{ "19", "s19" }, { "23", "s23" }, { "20", "s20" }, { "17", "x" }, { "1", "y" }, { "6", "z" }, { "12", "x" },
			{ "13", "y" }, { "4", "z" }, { "7", "s7" }, { "11", "s11" }, { "2", "s2" }, { "22", "s22" }, { "3", "s3" } };
		try
		{
			for (String[] slot : slots) kept.table(OffsetCalculator.class, "STRINGS")[Integer.parseInt(slot[0])] = slot[1];
			// The recording database collects the updates the run issues into the updates list.
			kept.set(session, "database", RecordingDatabase.create(updates, null));
			Table_Abstract shots = stations(session.shotTable(), new double[][] { { 1, 0, 0 } });
			// Receiver 5 at (30,40) is sqrt(30² + 40²) = 50 m from shot 1 at the origin, and
			// receiver 6 at (60,80) is sqrt(60² + 80²) = 100 m.
			Table_Abstract receivers = stations(session.receiverTable(), new double[][] { { 5, 30, 40 }, { 6, 60, 80 } });
			RefractionSession.setInstance(session);

			assertTrue(new OffsetCalculator().execute(TestProjects.QUIET));

			// live traces, all traces, nearest and farthest offset
			assertEquals(1, shots.getInt(0, shots.column_indexOfColumn("s7")));
			// Shot 1 has two traces, one of them live. Its nearest offset is 50 (to receiver 5)
			// and its farthest is 100 (to receiver 6).
			assertEquals(2, shots.getInt(0, shots.column_indexOfColumn("s11")));
			assertEquals(50.0, shots.getDouble(0, shots.column_indexOfColumn("s2")), 1e-9);
			assertEquals(100.0, shots.getDouble(0, shots.column_indexOfColumn("s22")), 1e-9);
			// Receiver 6 has only the trace with s19 = 1, yet its offset of 100 is still recorded.
			// Receiver 5's farthest offset is 50, so shot 2's trace adds no offset.
			assertEquals(0, receivers.getInt(1, receivers.column_indexOfColumn("s7")));
			assertEquals(1, receivers.getInt(1, receivers.column_indexOfColumn("s11")));
			assertEquals(100.0, receivers.getDouble(1, receivers.column_indexOfColumn("s2")), 1e-9);
			assertEquals(50.0, receivers.getDouble(0, receivers.column_indexOfColumn("s22")), 1e-9);
			assertEquals(8, updates.size());
		}
		finally
		{
			RefractionSession.setInstance(before);
		}
	}
}
