/*
 * Round-trips two traces through a SEG-Y file made by the test helper, each with three header
 * values named in a Segy_Dictionary and four samples. It checks the file's trace count, sample
 * count, interval and IBM float format code. It then reads both traces back with the same
 * dictionary and compares the headers exactly and the samples within a relative tolerance.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesAndReadsBackTraceHeadersAndIbmSamples() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry("Trace", "FFID", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		// Channel is a short in the file but an int in the header, so the negative values -3 and
		// -4 check that the sign survives.
		dictionary.addEntry("Trace", "Channel", DataType.Short, DataType.Int, 12, Segy_Dictionary.Modification.None, 1);
		// coordinate kept in the file in tenths: file value * scale = header value
		dictionary.addEntry("Source", "X", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.None, 1);
		// For example, 523456.7 is kept in the file as the int 5234567 and comes back within 1e-6.
		dictionary.getEntry("Source", "X").scale = 0.1;

		Ensemble ensemble = new Ensemble();
		// The ensemble's dictionary must hold these entries before getEntryIndex can find them for
		// the header writes below.
		dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		float[][] samples = { { 1f, -118.625f, 0f, 0.015625f }, { -2.5f, 3e5f, -1e-3f, 7f } };
		for (int t = 0; t < samples.length; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(ensemble.dictionary().getEntryIndex("Trace", "FFID"), 1001 + t);
			trace.header().putInt(ensemble.dictionary().getEntryIndex("Trace", "Channel"), -3 - t);
			trace.header().putDouble(ensemble.dictionary().getEntryIndex("Source", "X"), 523456.7 + t);
			trace.data().insertArray(samples[t], 4);
		}
		Segy_Exporter exporter = TestProjects.segyFile(new File(folder.getRoot(), "out.sgy").getPath(), dictionary, 4, 2f, ensemble);

		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		assertTrue(segy.isFileOK());
		assertEquals(2, segy.traceCount());
		assertEquals(4, segy.samplesPerTrace());
		assertEquals(2f, segy.sampleInterval(), 0);
		assertEquals(Segy_FileHeader.formatIbmFloat, segy.binaryHeader().formatCode);

		// Setting the same dictionary lets the header bytes map back to the named entries of the
		// read ensemble.
		segy.setSegyDictionary(dictionary);
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, 0, 2, true, false);
		assertEquals(2, read.traceCount());
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = read.trace(t);
			assertEquals(1001 + t, trace.header().getInt(read.dictionary().getEntryIndex("Trace", "FFID")));
			assertEquals(-3 - t, trace.header().getInt(read.dictionary().getEntryIndex("Trace", "Channel")));
			assertEquals(523456.7 + t, trace.header().getDouble(read.dictionary().getEntryIndex("Source", "X")), 1e-6);
			float[] values = new float[4];
			trace.data().copyToArray(values);
			for (int s = 0; s < 4; s++)
			{
				// The tolerance scales with each value, so the zero sample must come back exactly.
				assertEquals(samples[t][s], values[s], 1e-6f * Math.abs(samples[t][s]));
			}
		}
	}
}
