/*
 * Writes a seven-sample trace to a SEG-Y file, has Segy write a compressed copy with 3 as the
 * block setting, and reads that copy back. The trace comes back padded to 9 samples, three blocks
 * of three. Each sample lies within its block's largest magnitude over 127 of the value written.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.CompressedSeismicFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyCompressionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void compressedCopyReadsBackWithinOneStepOfEachBlock() throws Exception
	{
		float[] samples = { 1f, -2f, 0.5f, 100f, -50f, 25f, 3f };
		Ensemble ensemble = new Ensemble();
		ensemble.addTrace().data().insertArray(samples, samples.length);
		Segy_Exporter exporter = TestProjects.segyFile(new File(folder.getRoot(), "in.sgy").getPath(), new Segy_Dictionary(), samples.length, 2f, ensemble);
		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		String output = new File(folder.getRoot(), "out.csf").getPath();
		segy.outputCompressedVersion(output, 3);

		CompressedSeismicFile compressed = new CompressedSeismicFile();
		compressed.setFileName(output);
		assertEquals(1, compressed.traceCount());
		assertEquals(9, compressed.samplesPerTrace());
		Ensemble read = new Ensemble();
		compressed.populateEnsembleWithData(read, 0);
		float[] values = new float[9];
		read.trace(0).data().copyToArray(values);
		// These are the largest magnitudes of the blocks {1, -2, 0.5}, {100, -50, 25} and {3 plus
		// padding}; for example, sample 3 (100) must read back within 100 / 127.
		float[] blockMax = { 2f, 100f, 3f };
		for (int s = 0; s < samples.length; s++)
			assertEquals(samples[s], values[s], blockMax[s / 3] / 127);
		// The last padded sample reads back as exactly zero.
		assertEquals(0f, values[8], 0f);
	}
}
