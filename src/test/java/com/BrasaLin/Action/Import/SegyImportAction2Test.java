/*
 * Writes six traces to a SEG-Y file through the action's own four-entry dictionary, reads them
 * back as one batch, and hands that batch to writeEnsemble with a database whose exportTable only
 * counts rows. The same dictionary is used for writing and reading, so every header lands at the
 * same byte both ways. The traces form a 2 by 3 grid of integer keys and coordinates spaced 25
 * apart, and the checks cover the trace count, the exported rows, one table column and the
 * geometry lookup.
 */
package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImportAction2Test
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the import stops where it opens the file with a hidden access mode, and the database's SQL is hidden: the test
	// starts behind both, with the traces importSegy reads in a batch and a database that keeps the rows it is given
	@Test
	public void writesTheTraceHeadersToTheTableDatabaseAndTheCellsToTheGeometry() throws Exception
	{
		String[] s = kept.names(SegyImportAction2.class, "STRINGS");
		SegyImportAction2 action = new SegyImportAction2();
		String[] names = { s[5], s[40], s[44], s[15] };
		int[] bytes = { 188, 192, 180, 184 };
		// h < 2 picks Int as the second type for the first two entries and Double for the last
		// two, matching the putInt and putDouble calls below.
		for (int h = 0; h < 4; h++)
			action.segyDictionary.addEntry(s[9], names[h], DataType.Int, h < 2 ? DataType.Int : DataType.Double, bytes[h], Segy_Dictionary.Modification.None, 1);
		Ensemble written = new Ensemble();
		action.segyDictionary.prepareSeismicHeaderDictionary(written.dictionary());
		for (int t = 0; t < 6; t++)
		{
			EnsembleTrace trace = written.addTrace();
			// Trace 4, for example, gets {101, 201, 5025, 9025}: t / 3 steps the first key and the
			// second coordinate, t % 3 steps the second key and the first coordinate.
			int[] values = { 100 + t / 3, 200 + t % 3, 5000 + 25 * (t % 3), 9000 + 25 * (t / 3) };
			for (int h = 0; h < 4; h++)
			{
				int key = written.dictionary().getEntryIndex(s[9], names[h]);
				if (h < 2) trace.header().putInt(key, values[h]);
				else trace.header().putDouble(key, values[h]);
			}
			trace.data().insertArray(new float[] { 1, -1, 0, 2 }, 4);
		}
		Segy_Exporter exporter = TestProjects.segyFile(new File(folder.getRoot(), "stack.sgy").getPath(), action.segyDictionary, 4, 4f, written);

		action.outputDirectory = folder.newFolder("stack").getPath() + File.separator;
		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		segy.setSegyDictionary(action.segyDictionary);
		Ensemble batch = new Ensemble();
		segy.populateEnsemble(batch, 0, 6, true, false);
		// A one-element array, so the anonymous subclass can add to it; each exportTable call adds
		// that table's row count.
		int[] exported = { 0 };
		action.table = Tools_Ensemble.createEmptyTable(batch, s[9]);
		action.database = new DriverTableSource(false, new File(folder.getRoot(), "db").getPath())
		{
			@Override
			public void exportTable(Table_Abstract rows, int first) { exported[0] += rows.row_count(); }
		};
		action.writeEnsemble(0, batch);

		assertEquals(6, action.tracesProcessed);
		assertEquals(6, exported[0]);
		int inline = action.table.column_indexOfColumn(s[5]);
		for (int t = 0; t < 6; t++) assertEquals(100 + t / 3, action.table.getInt(t, inline));
		// (5049, 9026) lies within a unit of trace 5's coordinates (5050, 9025), and trace 5's
		// keys are 101 and 202.
		assertEquals(101, action.geometryWriter.firstIndexAt(5049, 9026));
		assertEquals(202, action.geometryWriter.secondIndexAt(5049, 9026));
	}
}
