package com.BrasaLin.Action.Geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class GeometryExporterTest
{
	@Rule
	public KeptState kept = new KeptState();

	static void table(Table_Abstract table, String[] columns, double[][] rows) throws Exception
	{
		for (String c : columns) table.column_append(c, c.equals("id") || !c.startsWith("x") ? DataType.Int : DataType.Double);
		for (double[] row : rows)
		{
			int r = table.row_increment();
			for (int c = 0; c < row.length; c++) table.putDouble(r, c, row[c]);
		}
	}

	// The shot table export's trace summary: a row for each trace in use, with its shot's number and position and its
	// receiver's position, written to the project's summary file. The station tables' SQL before it is hidden, so the
	// export starts at the summary as exportTables reaches it; column names and the file suffix are placeholders.
	@Test
	public void theTraceSummaryListsTheTracesInUseWithTheirStations() throws Exception
	{
		File dir = Files.createTempDirectory("export").toFile();
		Table_Memory rows = new Table_Memory();
		// shot, receiver, source, in use, code
		table(rows, new String[] { "s32", "s4", "s53", "s39", "s21" }, new double[][] { { 1, 11, 5, 1, 7 }, { 1, 12, 6, 0, 8 } });
		TestProjects.traceTable(dir.getPath(), rows);
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		table(session.shotTable(), new String[] { "id", "s37", "xs57", "xs13" }, new double[][] { { 1, 101, 10.5, 20.5 } });
		table(session.receiverTable(), new String[] { "id", "xs43", "xs8" }, new double[][] { { 11, 30.5, 40.5 }, { 12, 50, 60 } });
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession.setInstance(session);
		try
		{
			for (int slot : new int[] { 29, 19, 12, 38, 27, 26, 47, 10, 32, 4, 53, 39, 21, 37, 24 })
				kept.table(GeometryExporter.class, "strings")[slot] = "s" + slot;
			kept.table(GeometryExporter.class, "strings")[57] = "xs57";
			kept.table(GeometryExporter.class, "strings")[13] = "xs13";
			kept.table(GeometryExporter.class, "strings")[43] = "xs43";
			kept.table(GeometryExporter.class, "strings")[8] = "xs8";
			new GeometryExporter().exportTraceSummary(dir.getPath() + File.separator, "p");
		}
		finally { RefractionSession.setInstance(before); }
		List<String> lines = Files.readAllLines(new File(dir, "ps24").toPath());
		assertEquals(2, lines.size());
		assertArrayEquals(new String[] { "s29", "s19", "s12", "s38", "s27", "s26", "s47", "s10" }, lines.get(0).trim().split("\\s+"));
		String[] row = lines.get(1).trim().split("\\s+");
		assertEquals(101, Integer.parseInt(row[0]));
		assertEquals(5, Integer.parseInt(row[1]));
		assertEquals(7, Integer.parseInt(row[3]));
		assertEquals(10.5, Double.parseDouble(row[4]), 1e-9);
		assertEquals(40.5, Double.parseDouble(row[7]), 1e-9);
	}
}
