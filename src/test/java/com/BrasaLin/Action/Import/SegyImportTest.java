/*
 * Exercises SegyImport both in pieces and through execute. writeSegy builds a small SEG-Y file
 * whose traces carry three headers. importSegy appends that file to a trace table, writeBins
 * writes the per-offset bins, checkOutputName and checkDirectories validate parameters, and a
 * cancelled execute must remove its output folder. The tests that call importSegy directly set
 * outputDirectory, call initTables and set totalTraceCount first, and finishedAppending is called
 * before the trace table is reopened for reading. EnsembleTableBuilder is checked on its own for
 * how it numbers groups of header keys.
 */
package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BrasaLin.Geometry.EnsembleTableBuilder;
import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImportTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A SEG-Y file of traces {pick sample, offset, trace kind}, 8 samples each, 2 ms, written by the project's exporter. */
	static File writeSegy(File file, Segy_Dictionary dictionary, String group, String[] names, int[][] traces) throws Exception
	{
		// Header bytes 8, 36 and 28 take the three names in order; the first type is Int, Int and
		// Short.
		DataType[] types = { DataType.Int, DataType.Int, DataType.Short };
		int[] bytes = { 8, 36, 28 };
		// The second type is Double only for the offset (h == 1) and Int otherwise, matching the
		// putDouble or putInt call each header gets below.
		for (int h = 0; h < 3; h++)
			dictionary.addEntry(group, names[h], types[h], h == 1 ? DataType.Double : DataType.Int, bytes[h], Segy_Dictionary.Modification.None, 1);
		Ensemble ensemble = new Ensemble();
		dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		for (int[] t : traces)
		{
			EnsembleTrace trace = ensemble.addTrace();
			for (int h = 0; h < 3; h++)
			{
				int key = ensemble.dictionary().getEntryIndex(group, names[h]);
				if (h == 1) trace.header().putDouble(key, t[h]);
				else trace.header().putInt(key, t[h]);
			}
			// Every trace gets the same eight samples, so only the headers tell the traces apart.
			trace.data().insertArray(new float[] { 0, 0, 1, -1, 2, -2, 1, 0 }, 8);
		}
		TestProjects.segyFile(file.getPath(), dictionary, 8, 2f, ensemble);
		return file;
	}

	@Test
	public void importsTheTracesIntoTheTraceTableAndBinsTheirPickTimesByOffset() throws Exception
	{
		String[] s = kept.names(SegyImport.class, "STRINGS");
		SegyImport action = new SegyImport();
		// pick sample, offset and trace kind under the names binEnsemble reads
		File sgy = writeSegy(folder.newFile("line.sgy"), action.segyDictionary, s[20], new String[] { s[63], s[21], s[35] },
				new int[][] { { 5, 10, 1 }, { 7, 20, 1 }, { 4, 30, 1 }, { 6, 40, 2 } });
		action.outputDirectory = folder.newFolder("out").getPath() + File.separator;
		action.initTables();
		Segy segy = new Segy();
		segy.setFileName(sgy.getPath());
		// totalTraceCount is set by hand here; with writeSegy called once, it is the count of
		// traces passed in.
		action.totalTraceCount = segy.traceCount();
		action.importSegy(segy, TestProjects.QUIET);
		// The table is closed for appending before a new TraceTable_Huge reopens it below.
		action.hugeTraceTable.finishedAppending(null);

		assertEquals(4, action.appendedTraceCount);
		assertEquals("line.sgy", action.fileTable.getString(0, action.fileNameColumn));
		assertEquals(4, new TraceTable_Huge(action.traceTableDirectory, s[20]).rowCount());

		// offsets 10, 20 fall in the first 25 m bin, 30 in the second; the kind-2 trace is left out
		action.writeBins(action.secondBins, "bins");
		List<String> lines = Files.readAllLines(new File(action.outputDirectory, "bins").toPath());
		// The first line holds the bin count 2, the s[32] separator and the bin width 25.0.
		assertEquals("2" + s[32] + "25.0", lines.get(0));
		// Pick samples times the 2 ms interval give 10, 14 and 8 ms: the first bin averages 10 and
		// 14 to 12 over 2 traces, and the second holds 8 from 1 trace.
		double[][] bins = { { 12, 2 }, { 8, 1 } };
		for (int b = 0; b < 2; b++)
		{
			// s[38] splits each bin row into its value and its trace count.
			String[] values = lines.get(b + 1).split(s[38]);
			assertEquals(bins[b][0], Double.parseDouble(values[0]), 1e-9);
			assertEquals(bins[b][1], Double.parseDouble(values[1]), 1e-9);
		}
	}

	// the names the action asks for: a name of 2 letters or more, a base folder that exists, an output not there yet
	@Test
	public void refusesAShortNameAMissingBaseFolderAndAnExistingOutput() throws Exception
	{
		String[] s = kept.names(SegyImport.class, "STRINGS");
		SegyImport action = new SegyImport();
		action.parameters.string_put(s[27], "A");
		action.parameters.string_put(s[6], "A");
		// Only s[6] changes between the two checks, so its length alone decides the result: one
		// letter fails and Line7 passes.
		assertEquals(false, action.checkOutputName());
		action.parameters.string_put(s[6], "Line7");
		assertEquals(true, action.checkOutputName());

		File base = folder.newFolder("projects");
		action.parameters.string_put(s[44], "x");
		action.parameters.string_put(s[8], new File(base, "none").getPath());
		// A base folder that does not exist fails, while the real folder given with a trailing
		// separator passes.
		assertEquals(false, action.checkDirectories());
		action.parameters.string_put(s[8], base.getPath() + File.separator);
		assertEquals(true, action.checkDirectories());
		// A Line7 folder under the base now matches the s[6] name, so the output already exists
		// and the check fails with the s[45] message.
		new File(base, "Line7").mkdir();
		assertEquals(false, action.checkDirectories());
		assertEquals(s[45], action.errorMessage);
	}

	// cancelled before any ensemble is appended: no trace table is open, and the new output folder goes
	@Test
	public void aCancelledImportDeletesTheOutputFolder() throws Exception
	{
		String[] s = kept.names(SegyImport.class, "STRINGS");
		SegyImport action = new SegyImport();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// The three entries in group s[49] are added only after writeSegy, so the SEG-Y file is
		// written with the three s[20] headers alone.
		File sgy = writeSegy(folder.newFile("line.sgy"), dictionary, s[20], new String[] { s[36], s[49], s[5] }, new int[][] { { 5, 10, 1 } });
		dictionary.addEntry(s[49], s[39], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(s[49], s[49], DataType.Int, DataType.Int, 24, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(s[49], s[5], DataType.Int, DataType.Int, 16, Segy_Dictionary.Modification.None, 1);
		dictionary.setFileName(folder.newFile("line.segydict").getPath());
		action.parameters.string_put(s[52], dictionary.getFileName());
		// The same one-file list goes under both s[50] and s[33].
		for (int key : new int[] { 50, 33 }) action.parameters.stringList_put(s[key], new ArrayList<String>(Arrays.asList(sgy.getPath())));
		action.parameters.string_put(s[27], "");
		action.parameters.string_put(s[6], "Line7");
		action.parameters.string_put(s[44], "");
		action.parameters.string_put(s[8], folder.getRoot().getPath() + File.separator);
		// cancelled is true before execute starts, so the run has to give the s[14] message and
		// leave no Line7 folder under the root.
		action.cancelled = true;

		assertFalse(action.execute(TestProjects.QUIET));
		assertEquals(s[14], action.errorMessage);
		assertFalse(new File(folder.getRoot(), "Line7").exists());
	}

	// a file of one trace (or a last batch of one) is appended too
	@Test
	public void importsAFileOfOneTrace() throws Exception
	{
		String[] s = kept.names(SegyImport.class, "STRINGS");
		SegyImport action = new SegyImport();
		File sgy = writeSegy(folder.newFile("one.sgy"), action.segyDictionary, s[20], new String[] { s[63], s[21], s[35] }, new int[][] { { 5, 10, 1 } });
		action.outputDirectory = folder.newFolder("out").getPath() + File.separator;
		action.initTables();
		Segy segy = new Segy();
		segy.setFileName(sgy.getPath());
		action.totalTraceCount = segy.traceCount();
		// One trace is both the whole file and its last batch, so a count of 1 shows that a batch
		// of one is appended rather than dropped.
		action.importSegy(segy, TestProjects.QUIET);
		assertEquals(1, action.appendedTraceCount);
	}

	// traces of two new keys (s10/s1, s10/s3) each start a row; its group is the running count from 1000, its source the key's id;
	// a trace of a key already seen is given that row's group
	@Test
	public void eachNewKeyGetsTheNextGroupNumber() throws Exception
	{
		// Loads EnsembleTableBuilder's strings; the test itself uses the literal names s10, s1 and
		// s3 and reads back s2/s9.
		kept.names(EnsembleTableBuilder.class, "strings");
		Table_Memory table = new Table_Memory();
		EnsembleTableBuilder builder = new EnsembleTableBuilder(table, false);
		Ensemble ensemble = new Ensemble();
		int first = ensemble.dictionary().addEntry("s10", "s1", DataType.Int);
		int second = ensemble.dictionary().addEntry("s10", "s3", DataType.Int);
		// The keys are (5,1), (5,2) and (5,1): the first two are new and take rows 0 and 1, and
		// the third repeats row 0's key, so it adds no row.
		for (int[] t : new int[][] { { 5, 1 }, { 5, 2 }, { 5, 1 } })
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(first, t[0]);
			trace.header().putInt(second, t[1]);
		}
		builder.appendTraceColumns(ensemble);
		assertEquals(2, table.row_count());
		for (int r = 0; r < 2; r++)
		{
			// Row r carries group 1000 + r and source 1 + r, so rows 0 and 1 hold 1000/1 and
			// 1001/2.
			assertEquals(1000 + r, table.getInt(r, builder.groupColumn));
			assertEquals(1 + r, table.getInt(r, builder.sourceColumn));
		}
		assertEquals(1000, ensemble.trace(2).header().getInt(ensemble.dictionary().getEntryIndex("s2", "s9")));
	}
}
