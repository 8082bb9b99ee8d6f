/*
 * Reads a six-line text through TraceImportAction in the order defineTables, loadInputRows,
 * buildTraceRows, after setting outputDir and inputFile. Grid lines define receiver and source
 * station ranges. Each receiver range is then paired with the source stations listed under the
 * same id, and each pair becomes one trace row.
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

public class TraceImportActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pairsEachReceiverRangeWithTheSourceRangesOfItsIdIntoTraceRows() throws Exception
	{
		String[] s = kept.names(TraceImportAction.class, "strings");
		// receiver line 1, stations 1-3 from (0,0) to (50,0); source line 5, stations 10-12 from (0,100) to (50,100);
		// receivers 1-3 (id 7) record sources 10-12 step 2, i.e. 10 and 12
		File text = folder.newFile("traces.txt");
		Files.write(text.toPath(), (s[71] + " 1 1 3 1 0 0 50 0 0\n" + s[62] + " 5 10 12 1 0 100 50 100 0\n"
				+ s[18] + " 7\n" + s[17] + " 1 1 3 1\n" + s[27] + " 7\n" + s[33] + " 5 10 12 2\n").getBytes());
		TraceImportAction action = new TraceImportAction();
		action.outputDir = folder.newFolder("run").getPath() + File.separator;
		action.inputFile = text.getPath();
		action.defineTables();
		action.loadInputRows(TestProjects.QUIET);
		action.buildTraceRows(TestProjects.QUIET);

		assertEquals(3, action.gridNodeTable.row_count());
		assertEquals(3, action.gridPointTable.row_count());
		TraceTable_Huge traces = new TraceTable_Huge(action.traceDir, s[77]);
		// Three receivers times two sources (10 and 12, stepping by 2) make six rows.
		assertEquals(6, traces.rowCount());
		// the last trace: receiver 3 (1002, at 50,0) with source 12 (1002, at 50,100)
		int[] expected = { 1005, 1002, 1002 };
		// Columns 0 to 2 of the last row. Receiver 3 and source 12 are each third in their ranges,
		// so both carry 1002.
		for (int c = 0; c < 3; c++) assertEquals(expected[c], traces.getInt(5, c));
	}
}
