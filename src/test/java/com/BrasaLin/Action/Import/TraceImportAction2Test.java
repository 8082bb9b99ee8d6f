/*
 * Feeds importFile a five-line text made of two shot lines, each followed by its receiver lines.
 * The test sets outputDir and calls initTables first, and calls finishedAppending before the trace
 * table is reopened. Shots fill the point table, distinct receiver nodes fill the node table, and
 * each receiver line becomes a trace row of the shot above it.
 */
package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceImportAction2Test
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsShotLinesAndTheirReceiverLinesIntoPointNodeAndTraceTables() throws Exception
	{
		String[] s = kept.names(TraceImportAction2.class, "strings");
		// a shot line: token, id, x, y and three values; a receiver line: token, node, x, y, z, pick
		File text = folder.newFile("line1.txt");
		// Node 7 appears under both shots, so three receiver lines give only two node rows, and
		// the trace rows number three.
		Files.write(text.toPath(), (s[49] + " 11 100 100 1 2 3\n" + s[41] + " 7 150 100 10 12.5\n"
				+ s[41] + " 8 100 200 11 20\n" + s[49] + " 12 300 100 1 2 3\n" + s[41] + " 7 150 100 10 30\n").getBytes());
		TraceImportAction2 action = new TraceImportAction2();
		action.outputDir = folder.newFolder("run").getPath() + File.separator;
		action.initTables();
		action.importFile(1000, text.getPath(), TestProjects.QUIET);
		action.traceTable.finishedAppending(null);

		assertEquals(2, action.pointTable.row_count());
		assertEquals(12, action.pointTable.getInt(1, action.pointTypeColumn));
		assertEquals(2, action.nodeTable.row_count());
		assertEquals(200.0, action.nodeTable.getDouble(1, action.nodeYColumn), 0);
		TraceTable_Huge traces = new TraceTable_Huge(action.traceDir, s[52]);
		assertEquals(3, traces.rowCount());
		// the third receiver line belongs to the second shot (numbered from 1000); its midpoint (225, 100) is in 25 m cell (9, 4)
		assertEquals(1001, traces.getInt(2, traces.column_indexOfColumn(s[11])));
		// Shot 12 at (300, 100) and node 7 at (150, 100) have their midpoint at (225, 100), and
		// 225 / 25 = 9 and 100 / 25 = 4.
		assertEquals(9, traces.getInt(2, traces.column_indexOfColumn(s[38])));
		assertEquals(4, traces.getInt(2, traces.column_indexOfColumn(s[85])));
		assertEquals(30f, traces.getFloat(2, traces.column_indexOfColumn(s[80])), 0f);
	}
}
