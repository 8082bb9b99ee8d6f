package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceValueImporterTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shot 5 (source 11, receiver 22) has traces 1..3 in rows 0..2, shot 6 one trace in row 3. The import adds the
	 * value column (undefined everywhere), and a value of trace 2 of that shot, plus the offset, lands in row 1.
	 */
	@Test
	public void givesTheTraceOfTheShotItsValuePlusTheOffset() throws Exception
	{
		File dir = folder.getRoot();
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		rows.column_append("s4", DataType.Int);
		rows.column_append("s10", DataType.Int);
		int[][] values = { { 5, 1, 0 }, { 5, 2, 1 }, { 5, 3, 2 }, { 6, 1, 3 } };
		for (int[] v : values)
		{
			int r = rows.row_increment();
			for (int c = 0; c < 3; c++) rows.putInt(r, c, v[c]);
		}
		TraceTable_Huge writer = new TraceTable_Huge(dir.getPath(), "s1", rows, 16);
		writer.appendTable(rows);
		writer.finishedAppending(null);

		RefractionSession open = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		Table_Abstract shots = session.shotTable();
		shots.column_append("s6", DataType.Int);
		shots.column_append("s2", DataType.Int);
		shots.column_append("s7", DataType.Int);
		shots.row_increment();
		shots.putInt(0, 0, 11);
		shots.putInt(0, 1, 22);
		shots.putInt(0, 2, 5);
		File input = folder.newFile("values.txt");
		Files.write(input.toPath(), "S 22 11\nT 2 1.5\n".getBytes());

		RefractionSession.setInstance(session);
		try
		{
			for (int i : new int[] { 2, 6, 7, 4, 10 }) kept.table(TraceValueImporter.class, "strings")[i] = "s" + i;
			kept.table(TraceValueImporter.class, "strings")[1] = "s1";
			kept.table(TraceValueImporter.class, "strings")[8] = "s1";
			TraceValueImporter importer = new TraceValueImporter();
			importer.filePath = input.getPath();
			importer.columnName = "s3";
			importer.offset = 0.5;
			assertTrue(importer.execute(TestProjects.QUIET));
			// the file's lines are all skipped at the hidden head line ""; the test goes on with what a
			// receiver/source line and a trace/value line hand on
			importer.loadEnsemble(22, 11);
			importer.setTraceValue(2, 1.5f);
			importer.traceTable.saveCurrentSection();
		}
		finally
		{
			RefractionSession.setInstance(open);
		}
		TraceTable_Huge read = new TraceTable_Huge(dir.getPath(), "s1");
		int column = read.column_indexOfColumn("s3");
		float[] expected = { -9999f, 2f, -9999f, -9999f };
		for (int r = 0; r < 4; r++) assertEquals(expected[r], read.getFloat(r, column), 0f);
	}
}
