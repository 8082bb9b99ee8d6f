package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class ProjectTablesTest
{
	/** Opens the project folder in the session; the database kind is a hidden string, so the test hands the session
	 *  the H2 database TableExporter.createHandler makes for the project's kind. */
	static void open(RefractionSession session, String dir) throws Exception
	{
		session.open(dir);
		session.openDatabase(new DriverTableSource(false, session.getDatabaseDirectory() + session.getProjectName()));
	}

	@Test
	public void stationTablesAreSavedAndReadAgainWhenTheProjectIsOpenedAgain() throws Exception
	{
		String dir = Files.createTempDirectory("line").toString();
		RefractionSession session = new RefractionSession(null, false);
		open(session, dir);
		Table_Abstract shots = session.shotTable();
		int elev = shots.column_append("ELEV", DataType.Double);
		for (int i = 1; i <= 2; i++)
			shots.putDouble(shots.row_increment(), elev, 100.5 * i);
		Table_Abstract receivers = session.receiverTable();
		receivers.column_append("LINE", DataType.Text);
		receivers.putString(receivers.row_increment(), 0, "L7");
		session.save();
		session.closeDatabase();

		RefractionSession reopened = new RefractionSession(null, false);
		open(reopened, dir);
		assertEquals(2, reopened.shotTable().row_count());
		assertEquals(201.0, reopened.shotTable().getDouble(1, reopened.shotTable().column_indexOfColumn("ELEV")), 0.0);
		assertEquals("L7", reopened.receiverTable().getString(0, 0));

		// SQL changes the shot table in the database, refreshFirst reads it again, and a map layer finds it by name
		reopened.getDatabase().executeUpdate("UPDATE \"SHOTS\" SET \"ELEV\" = 5");
		reopened.refreshFirst();
		assertEquals(5.0, reopened.shotTable().getDouble(1, 0), 0.0);
		// the history is a file of its own beside the database folder
		reopened.getHistory().add("saved");
		reopened.getHistory().save();
		assertTrue(new File(reopened.getHistory().getFileName()).isFile());
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession.setInstance(reopened);
		try
		{
			assertNotNull(ColumnValidator.createLayer(RefractionSession.shotTableName));
			assertNotNull(ColumnValidator.createLayer(null));
		}
		finally
		{
			RefractionSession.setInstance(before);
			reopened.closeDatabase();
		}
	}

	@Test
	public void aShotIsReadWithItsSamplesFromTheProjectsCompressedTraceFile() throws Exception
	{
		File dir = Files.createTempDirectory("line").toFile();
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		Ensemble traces = new Ensemble();
		for (int i = 0; i < 3; i++)
		{
			rows.putInt(rows.row_increment(), 0, i == 0 ? 1 : 2);
			float[] samples = { i + 1, -(i + 1), 0, i + 1 };
			traces.addTrace().data().insertArray(samples, samples.length);
		}
		TestProjects.traceTable(dir.getPath(), rows);
		TestProjects.compressedTraces(dir, traces, 4);

		Ensemble shot = new Ensemble();
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		session.ensemble_Shot(shot, 2, true);
		assertEquals(2, shot.traceCount());
		// stack lines take the trace length of the compressed trace file
		assertEquals(4, session.getTraceLength());
		float[] values = new float[4];
		shot.trace(1).data().copyToArray(values);
		assertEquals(3f, values[0], 0.05f);
		assertEquals(-3f, values[1], 0.05f);
	}

	// with no project open there is no trace file to look for: the trace length is 0 and nothing is logged
	@Test
	public void noProjectOpenHasNoTraceLength() throws Exception
	{
		RefractionSession session = new RefractionSession(null, false);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			assertEquals(0, session.getTraceLength());
		}
		finally
		{
			System.setErr(err);
		}
		assertEquals("", log.toString());
	}
}
