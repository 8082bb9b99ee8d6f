package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

// The exports of the picking menu on a project made in a temp folder: the file each writes, read back. Hidden column
// names and line prefixes are placeholders s<slot>; the trace headers are under the trace table's name "traces".
public class ProjectExportsTest
{
	@Rule
	public KeptState kept = new KeptState();

	RefractionSession before = RefractionSession.getInstance(), session;
	File dir;

	@Before
	public void project() throws Exception
	{
		dir = Files.createTempDirectory("exports").toFile();
		session = new RefractionSession(dir.getPath(), false);
		RefractionSession.setInstance(session);
	}

	@After
	public void restore()
	{
		RefractionSession.setInstance(before);
	}

	/** The project's trace table: a row a trace, the columns named, the values given a row. */
	void traces(String[] columns, DataType[] types, double[][] values) throws Exception
	{
		TestProjects.traceTable(dir.getPath(), TestProjects.rows(columns, types, values));
	}

	void set(Class<?> owner, String table, String... slots) throws Exception
	{
		for (String slot : slots) kept.table(owner, table)[Integer.parseInt(slot.substring(1))] = slot;
	}

	// shot list: a line a live shot, then a line a trace of it with a receiver time; skipped shot 2 is left out
	@Test
	public void shotListWritesEachLiveShotWithItsTimedTraces() throws Exception
	{
		set(ShotListExportAction.class, "lookupStrings", "s2", "s3", "s4", "s5", "s7", "s8", "s9", "s10", "s14", "s16",
			"s18", "s19", "s25", "s28");
		kept.table(ShotListExportAction.class, "lookupStrings")[17] = "s4";
		kept.table(ShotListExportAction.class, "lookupStrings")[15] = "s8";
		for (int slot : new int[] { 23, 24 }) kept.table(ShotListExportAction.class, "lookupStrings")[slot] = "traces";
		Table_Abstract shots = session.shotTable();
		String[] columns = { "s10", "s16", "s3", "s7", "s28", "s4", "s8" };
		DataType[] types = { DataType.Int, DataType.Bool, DataType.Double, DataType.Double, DataType.Double, DataType.Double, DataType.Double };
		for (int c = 0; c < columns.length; c++) shots.column_append(columns[c], types[c]);
		for (int i = 1; i <= 2; i++)
		{
			int r = shots.row_increment();
			shots.putInt(r, 0, i);
			shots.putBool(r, 1, i == 2);
			for (int c = 2; c < columns.length; c++) shots.putDouble(r, c, 10 * i + c);
		}
		traces(new String[] { "shot", "s18", "s14", "s19", "s28", "s5" },
			new DataType[] { DataType.Int, DataType.Int, DataType.Double, DataType.Double, DataType.Double, DataType.Float },
			new double[][] { { 1, 5, 30, 40, 7, 12.5 }, { 1, 6, 60, 80, 8, 0 }, { 2, 5, 30, 40, 7, 3 } });

		ShotListExportAction export = new ShotListExportAction();
		export.outputPath = new File(dir, "shots.txt").getPath();
		assertTrue(export.execute(TestProjects.QUIET));
		List<String> lines = Files.readAllLines(new File(export.outputPath).toPath());
		assertEquals(Arrays.asList("s91 12.0 13.0 14.0 15.0 16.0 ", "s255 30.0 40.0 7.0 12.5 "), lines);
	}

	/** Stations 1 (shots) or 5 (receivers) with their columns: key, x, y, z, three counts and a static. */
	static void station(Table_Abstract table, String key, int id) throws Exception
	{
		String[] columns = { key, "s26", "s9", "s29", "s30", "s21", "s31", "s18" };
		for (int c = 0; c < columns.length; c++) table.column_append(columns[c], c == 0 || c > 3 && c < 7 ? DataType.Int : DataType.Double);
		int r = table.row_increment();
		for (int c = 0; c < columns.length; c++) table.putDouble(r, c, c == 0 ? id : c);
	}

	void picksColumns() throws Exception
	{
		set(TraceMuteExport.class, "strTable", "s3", "s4", "s9", "s10", "s13", "s16", "s17", "s18", "s19", "s21",
			"s22", "s25", "s26", "s27", "s29", "s30", "s31");
		kept.table(TraceMuteExport.class, "strTable")[1] = "s18";
		kept.table(TraceMuteExport.class, "strTable")[15] = "s0";
	}

	// picks export: the shot and receiver lines, then a line a picked trace of a listed shot and receiver
	@Test
	public void picksExportWritesStationsAndThePickedTracesBetweenThem() throws Exception
	{
		picksColumns();
		station(session.shotTable(), "s27", 1);
		station(session.receiverTable(), "s16", 5);
		traces(new String[] { "s4", "s19", "s13" }, new DataType[] { DataType.Int, DataType.Int, DataType.Float },
			new double[][] { { 1, 5, 12.5 }, { 1, 6, 20 }, { 1, 5, 0 } });

		TraceMuteExport export = new TraceMuteExport();
		export.outputPath = new File(dir, "picks.txt").getPath();
		assertTrue(export.execute(TestProjects.QUIET));
		assertEquals(Arrays.asList("s171 4 5 6 1.0 2.0 3.0 7.0 s25", "s35 4 5 6 1.0 2.0 3.0 7.0 s25", "s221 5 12.5"),
			Files.readAllLines(new File(export.outputPath).toPath()));
	}

	// ensemble export: after the file's head, a line a geometry row (receiver line, shot line), then a line a channel
	// of the range: the x value of its trace in the row's ensemble, empty where there is none
	@Test
	public void ensembleExportWritesAChannelLineForEachGeometryRow() throws Exception
	{
		set(EnsembleTraceExporter.class, "STRINGS", "s0", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "s13", "s16",
			"s18", "s19", "s21", "s22", "s24", "s26", "s30", "s31", "s32");
		kept.table(EnsembleTraceExporter.class, "STRINGS")[11] = "%s";
		kept.table(EnsembleTraceExporter.class, "STRINGS")[12] = "%d %d";
		kept.table(EnsembleTraceExporter.class, "STRINGS")[15] = "%s";
		for (int slot : new int[] { 2, 23 }) kept.table(EnsembleTraceExporter.class, "STRINGS")[slot] = "traces";
		session.getParameters().int_put("s9", 1);
		session.getParameters().int_put("s31", 3);
		Table_Memory geometry = new Table_Memory();
		for (String column : new String[] { "s5", "s18", "s30", "s8" }) geometry.column_append(column, DataType.Int);
		int row = geometry.row_increment();
		geometry.putInt(row, 0, 4);
		geometry.putInt(row, 1, 2);
		geometry.putInt(row, 3, 7);
		kept.set(session, "database", RecordingDatabase.create(new ArrayList<>(), geometry));
		traces(new String[] { "s0", "s16", "s3", "offset" }, new DataType[] { DataType.Int, DataType.Int, DataType.Int, DataType.Int },
			new double[][] { { 0, 7, 1, 100 }, { 0, 7, 3, 300 }, { 0, 8, 2, 200 } });

		EnsembleTraceExporter export = new EnsembleTraceExporter();
		export.xColumn = "offset";
		export.outputPath = new File(dir, "ensembles.txt").getPath();
		assertTrue(export.execute(TestProjects.QUIET));
		List<String> lines = Files.readAllLines(new File(export.outputPath).toPath());
		assertEquals(Arrays.asList("2 4", "100", "", "300"), lines.subList(16, lines.size()));
	}

	// directory export: the picks export of each project folder of the statics projects folder, into a subfolder of
	// the output folder named after it; the project's stations come from its database (H2, the kind a placeholder)
	@Test
	public void directoryExportWritesThePicksOfEachProjectFolder() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile(), out = Files.createTempDirectory("out").toFile();
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[9] = "s9";
		set(TableExporter.class, "lookupStrings", "s29", "s40");
		set(SubdirectoryExportAction.class, "lookupStrings", "s2");
		for (int slot : new int[] { 14, 34 }) kept.table(TableExporter.class, "lookupStrings")[slot] = "s14";
		picksColumns();
		dir = new File(SharedApplicationData.staticsProjectPath(), "line1");
		dir.mkdirs();
		session.open(dir.getPath());
		session.openDatabase(new DriverTableSource(false, session.getDatabaseDirectory() + session.getProjectName()));
		station(session.shotTable(), "s27", 1);
		station(session.receiverTable(), "s16", 5);
		session.save();
		session.closeDatabase();
		traces(new String[] { "s4", "s19", "s13" }, new DataType[] { DataType.Int, DataType.Int, DataType.Float },
			new double[][] { { 1, 5, 12.5 } });

		SubdirectoryExportAction export = new SubdirectoryExportAction();
		export.outputDirectory = out.getPath();
		assertTrue(export.execute(TestProjects.QUIET));
		assertEquals(Arrays.asList("s171 4 5 6 1.0 2.0 3.0 7.0 s25", "s35 4 5 6 1.0 2.0 3.0 7.0 s25", "s221 5 12.5"),
			Files.readAllLines(new File(out, "line1" + File.separator + "line1").toPath()));
	}
}
