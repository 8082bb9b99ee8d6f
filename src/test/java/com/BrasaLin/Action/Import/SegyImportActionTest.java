package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.Refraction.ContentDialog;
import com.BrasaLin.Windows.Refraction.RebinTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImportActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Four traces of ten samples (shots 1 and 2, receivers 1 and 2) are appended to an empty project: the trace table
	 * gets a row each, the station tables a row per shot and receiver, the file table the file, and the compressed
	 * trace file an RMS-scaled trace each, which a project opened afterwards reads with the shot.
	 */
	@Test
	public void appendsTheTracesStationsAndCompressedSamplesOfTheFile() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry("SHOTS", "shot", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry("SHOTS", "X", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry("RECEIVERS", "receiver", DataType.Int, DataType.Int, 12, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry("RECEIVERS", "X", DataType.Int, DataType.Double, 80, Segy_Dictionary.Modification.None, 1);
		Ensemble traces = new Ensemble();
		dictionary.prepareSeismicHeaderDictionary(traces.dictionary());
		for (int t = 0; t < 4; t++)
		{
			traces.addTrace().header().putInt(dictionary.getEntry("SHOTS", "shot").index, 1 + t / 2);
			traces.trace(t).header().putDouble(dictionary.getEntry("SHOTS", "X").index, 100 * (1 + t / 2));
			traces.trace(t).header().putInt(dictionary.getEntry("RECEIVERS", "receiver").index, 1 + t % 2);
			traces.trace(t).header().putDouble(dictionary.getEntry("RECEIVERS", "X").index, 10 * (1 + t % 2));
			float[] samples = new float[10];
			samples[2 + t] = 4f;
			samples[3 + t] = -2f;
			traces.trace(t).data().insertArray(samples, 10);
		}
		Segy_Exporter exporter = TestProjects.segyFile(folder.newFile("line.sgy").getPath(), dictionary, 10, 2f, traces);
		File dictionaryFile = folder.newFile("line.segydict");
		dictionary.setFileName(dictionaryFile.getPath());

		// the project: an empty trace table, station tables with their columns, header and file tables, and a
		// compressed trace file of one block of ten samples at 2 ms with no traces yet
		File project = folder.newFolder("project");
		String sep = File.separator;
		ByteBuffer header = ByteBuffer.allocate(CompressedSeismicFile.headerBytes);
		header.putInt(0, CompressedSeismicFile.magicNumber).putFloat(8, 2f).putInt(12, 10).putInt(16, 1);
		File compressed = new File(project, "project" + "s82");
		Files.write(compressed.toPath(), header.array());

		RefractionSession open = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(project.getPath(), false);
		session.shotTable().column_append("shot", DataType.Int);
		session.shotTable().column_append("X", DataType.Double);
		session.receiverTable().column_append("receiver", DataType.Int);
		session.receiverTable().column_append("X", DataType.Double);
		session.getParameters().bool_put("s62", true);
		RefractionSession.setInstance(session);
		Table_Abstract files;
		try
		{
			// the XML attributes a table is saved and read back under, and its file suffix
			String[][] table = { { "0" }, { "5", "26" }, { "14", "29" }, { "13", "31" }, { "4", "25" }, { "10", "19" }, { "21", "24" }, { "27", "32" }, { "7" } };
			for (String[] slots : table)
				for (String slot : slots) kept.table(Table_Abstract.class, "strings")[Integer.parseInt(slot)] = "t" + slots[0];
			// names and keys of the action, the trace table's folder separator, messages' formats, the compressed
			// file's separator, suffix and write mode
			for (int i : new int[] { 62, 15, 61, 19, 22, 85, 9, 27, 12, 25, 42, 29, 35, 5, 16, 4, 8, 33, 83, 66, 52, 58 })
				kept.table(SegyImportAction.class, "encodedStrings")[i] = "s" + i;
			kept.table(SegyImportAction.class, "encodedStrings")[34] = "s34";
			kept.table(SegyImportAction.class, "encodedStrings")[87] = "s34";
			kept.table(SegyImportAction.class, "encodedStrings")[72] = "s85t7";
			kept.table(SegyImportAction.class, "encodedStrings")[75] = sep;
			kept.table(SegyImportAction.class, "encodedStrings")[17] = sep;
			kept.table(SegyImportAction.class, "encodedStrings")[7] = sep;
			kept.table(SegyImportAction.class, "encodedStrings")[82] = "s82";
			kept.table(SegyImportAction.class, "encodedStrings")[11] = "s82";
			kept.table(SegyImportAction.class, "encodedStrings")[64] = "%s";
			kept.table(SegyImportAction.class, "encodedStrings")[54] = "%s";
			kept.table(SegyImportAction.class, "encodedStrings")[45] = "rw";

			Table_Memory headers = new Table_Memory();
			headers.setName("s15");
			headers.column_append("s61", DataType.Int);
			headers.column_append("s19", DataType.Text);
			headers.column_append("s22", DataType.Text);
			headers.saveToPath(project.getPath());
			Table_Memory fileList = new Table_Memory();
			fileList.setName("s85");
			fileList.column_append("s9", DataType.Text);
			fileList.column_append("s27", DataType.Text);
			fileList.saveToPath(project.getPath());

			Segy segy = new Segy();
			segy.setFileName(exporter.filePath);
			SegyImportAction action = new SegyImportAction()
			{
				// the file list stops at a hidden separator (lastIndexOf("")); the test hands on the list it makes
				@Override
				protected boolean loadFileList()
				{
					segys.add(segy);
					totalTraces = segy.traceCount();
					return true;
				}
			};
			action.parameters.string_put("s34", dictionaryFile.getPath());
			RebinTest.whenShown(ContentDialog.class, d -> d.dispose());
			assertTrue(action.execute(TestProjects.QUIET));
			files = Table_Memory.readTable(project.getPath(), "s85");
		}
		finally
		{
			RefractionSession.setInstance(open);
		}

		ITraceTable rows = session.getProject().traceTable();
		assertEquals(4, rows.rowCount());
		assertEquals(2, rows.getInt(3, rows.column_indexOfColumn("shot")));
		assertEquals(1000, rows.getInt(3, rows.column_indexOfColumn("s29")));
		// each trace is binned at the midpoint of the positions its shot and receiver groups carry (25 m bins)
		assertEquals(2, rows.getInt(0, rows.column_indexOfColumn("Inline")));
		assertEquals(4, rows.getInt(3, rows.column_indexOfColumn("Inline")));
		// one crossline: the imported line is 2D though its traces carry inline and crossline columns
		assertFalse(session.is3D());
		assertEquals(2, session.shotTable().row_count());
		assertEquals(200, session.shotTable().getDouble(1, 1), 0);
		assertEquals(2, session.receiverTable().row_count());
		assertEquals(20, session.receiverTable().getDouble(1, 1), 0);
		assertEquals(1, files.row_count());
		assertEquals("line.sgy", files.getString(0, 0));

		Ensemble shot = new Ensemble();
		new RefractionSession(project.getPath(), false).ensemble_Shot(shot, 2, true);
		assertEquals(2, shot.traceCount());
		for (int t = 0; t < 2; t++)
		{
			float[] samples = new float[10];
			shot.trace(t).data().copyToArray(samples);
			// RMS of 4 and -2 over ten samples
			float rms = (float) Math.sqrt(20 / 10.0);
			assertEquals(4 / rms, samples[4 + t], 0.02f);
			assertEquals(-2 / rms, samples[5 + t], 0.02f);
			assertEquals(0f, samples[0], 0.02f);
		}
	}
	/** A dictionary whose entries share header bytes is refused before any project file is touched. */
	@Test
	public void refusesADictionaryWithOverlappingEntries() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry("SHOTS", "shot", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry("RECEIVERS", "receiver", DataType.Int, DataType.Int, 10, Segy_Dictionary.Modification.None, 1);
		File dictionaryFile = folder.newFile("overlap.segydict");
		dictionary.setFileName(dictionaryFile.getPath());
		kept.table(SegyImportAction.class, "encodedStrings")[34] = "s34";
		kept.table(SegyImportAction.class, "encodedStrings")[87] = "s34";
		SegyImportAction action = new SegyImportAction()
		{
			@Override
			protected boolean loadFileList()
			{
				throw new AssertionError("the files are read after a refused dictionary");
			}
		};
		action.parameters.string_put("s34", dictionaryFile.getPath());
		assertFalse(action.execute(TestProjects.QUIET));
		assertTrue(action.failed);
	}

	/** A batch of one trace (a file of one, or the last of 2001) is handed on to be written like a longer one. */
	@Test
	public void handsOnABatchOfOneTrace() throws Exception
	{
		Ensemble traces = new Ensemble();
		traces.addTrace().data().insertArray(new float[] { 0, 1, 0, -1 }, 4);
		Segy segy = new Segy();
		segy.setFileName(TestProjects.segyFile(folder.newFile("one.sgy").getPath(), null, 4, 1f, traces).filePath);
		long[] written = { 0 };
		SegyImportAction action = new SegyImportAction()
		{
			@Override
			protected void writeEnsemble(long fileOffset, Ensemble ensemble) { written[0] += ensemble.traceCount(); }
		};
		action.hasExistingTraces = true;
		action.fileTable = new Table_Memory();
		action.fileNameColumn = action.fileTable.column_append("name", DataType.Text);
		action.filePathColumn = action.fileTable.column_append("path", DataType.Text);
		action.processSegy(segy, TestProjects.QUIET);
		assertEquals(1, written[0]);
	}
}
