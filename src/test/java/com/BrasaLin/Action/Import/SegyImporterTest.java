/*
 * Checks SegyImporter two ways. First, appendEnsembleToTable gets a four-trace batch read back
 * from a SEG-Y file written with the importer's own dictionary. Second, execute is run with the
 * action already cancelled. Before appending, the test sets outputDirectory and calls
 * setupOutputTables, and it calls finishedAppending before reopening the trace table. The shot and
 * receiver tables take one row per ID of their group, and a receiver whose ELEV differs between
 * its traces counts as a conflict.
 */
package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImporterTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the import reads its batches through a file opened with a hidden access mode; the test starts behind it
	// with a batch read by the project's SEG-Y reader
	@Test
	public void fillsTheShotAndReceiverTablesAndTheTraceTableFromABatch() throws Exception
	{
		String[] s = kept.names(SegyImporter.class, "strings");
		// the shot and receiver tables are named after the header groups they take
		s[19] = Tools_Ensemble.groupSource;
		// Both overwrites happen before the action is built and before any dictionary entry uses
		// s[19] or s[58].
		s[58] = Tools_Ensemble.groupReceiver;
		SegyImporter action = new SegyImporter();
		String[][] headers = { { s[19], "ID" }, { s[19], "X" }, { s[58], "ID" }, { s[58], "X" }, { s[58], "ELEV" } };
		int[] bytes = { 8, 72, 12, 80, 40 };
		// Every entry has Double as its second type, so every header is put with putDouble below.
		for (int h = 0; h < 5; h++)
			action.segyDictionary.addEntry(headers[h][0], headers[h][1], DataType.Int, DataType.Double, bytes[h], Segy_Dictionary.Modification.None, 1);
		// two shots into receivers 11 and 12; receiver 12 is given two elevations
		int[][] traces = { { 1, 100, 11, 0, 50 }, { 1, 100, 12, 50, 60 }, { 2, 200, 11, 0, 50 }, { 2, 200, 12, 50, 61 } };
		Ensemble written = new Ensemble();
		action.segyDictionary.prepareSeismicHeaderDictionary(written.dictionary());
		// Receiver 11 has ELEV 50 on both of its traces, while receiver 12 has 60 and then 61;
		// that gives the one receiver conflict checked below, and the shots have none.
		for (int[] t : traces)
		{
			EnsembleTrace trace = written.addTrace();
			for (int h = 0; h < 5; h++)
				trace.header().putDouble(written.dictionary().getEntryIndex(headers[h][0], headers[h][1]), t[h]);
			trace.data().insertArray(new float[] { 0, 1, 0, -1 }, 4);
		}
		Segy_Exporter exporter = TestProjects.segyFile(new File(folder.getRoot(), "shots.sgy").getPath(), action.segyDictionary, 4, 1f, written);

		action.outputDirectory = folder.newFolder("project").getPath() + File.separator;
		action.setupOutputTables();
		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		segy.setSegyDictionary(action.segyDictionary);
		Ensemble batch = new Ensemble();
		segy.populateEnsemble(batch, 0, 4, true, false);
		action.appendEnsembleToTable(0, batch);
		action.trace_table.finishedAppending(null);

		// Shot IDs 1 and 2 and receiver IDs 11 and 12 give two rows each, and shot 2's X is 200.
		assertEquals(2, action.shotTable.row_count());
		assertEquals(200.0, action.shotTable.getDouble(1, action.shotTable.column_indexOfColumn("X")), 0);
		assertEquals(2, action.receiverTable.row_count());
		assertEquals(1, action.receiverParser.totalConflicts());
		assertEquals(0, action.shotParser.totalConflicts());
		assertEquals(4, action.number_of_traces_appended);
		TraceTable_Huge table = new TraceTable_Huge(action.traceTableDirectory, s[23]);
		assertEquals(4, table.rowCount());
		// the trace index runs on from the batch's first trace
		assertEquals(3L, table.getLong(3, table.column_indexOfColumn(s[79])));
	}

	// cancelled before the first batch is appended: no trace table is open, and the partial project folder goes
	@Test
	public void aCancelledImportDeletesTheProjectFolder() throws Exception
	{
		String[] s = kept.names(SegyImporter.class, "strings");
		s[40] = "25";
		SegyImporter action = new SegyImporter();
		// The dictionary is empty and the file is written with a null dictionary, so the run has
		// no header entries to map.
		action.presetDictionary = new Segy_Dictionary();
		Ensemble written = new Ensemble();
		written.addTrace().data().insertArray(new float[] { 0, 1, 0, -1 }, 4);
		String segy = TestProjects.segyFile(new File(folder.getRoot(), "shots.sgy").getPath(), null, 4, 1f, written).filePath;
		// Four parameters are empty strings, s[55] is line and s[39] is the temporary root with a
		// trailing separator, so the project folder would be root/line.
		action.parameters.string_put(s[33], "");
		action.parameters.string_put(s[50], "");
		action.parameters.stringList_put(s[12], new ArrayList<String>(Arrays.asList(segy)));
		action.parameters.string_put(s[60], "");
		action.parameters.string_put(s[55], "line");
		action.parameters.string_put(s[44], "");
		action.parameters.string_put(s[39], folder.getRoot().getPath() + File.separator);
		// cancelled is set before execute, so the run must end with the s[25] message and leave no
		// line folder.
		action.cancelled = true;

		assertFalse(action.execute(TestProjects.QUIET));
		assertEquals(s[25], action.errorMessage);
		assertFalse(new File(folder.getRoot(), "line").exists());
	}
}
