/*
 * Exports a small VNS velocity field to SEG-Y through VnsVelocityExporter and reads the file back
 * with Segy. Each test installs a RefractionSession whose velocityField returns the field built
 * here, and restores the previously open session in finally. The first test checks the trace
 * count, samples per trace and resampled values of one node. The second counts the traces written
 * over the bin grid and over a line grid.
 */
package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VnsVelocityExporterTest
{
	/**
	 * The velocity field of a 2 x 3 grid (surface at 50, velocities 1000, 2000, 3000 at depths 0, 100, 200) is
	 * written as one trace per node, sampled by elevation from the start time down to the end time.
	 */
	@Test
	public void writesEachNodesVelocityByElevation() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinCounts(2, 3);
		VelocityField field = new VelocityField(grid, new float[] { 0, 100, 200 });
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
			{
				field.offsets()[i][j] = 50;
				// The deepest velocity grows by 100 per node in row-major order, so node i=1, j=2
				// (index 5) ends at 3500 and each trace carries its own value.
				field.velocities()[i][j] = new float[] { 1000, 2000, 3000 + 100 * (3 * i + j) };
			}
		File dir = Files.createTempDirectory("vns").toFile();
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(dir.getPath(), false)
		{
			@Override public VelocityField velocityField() { return field; }
		});
		try
		{
			VnsVelocityExporter exporter = new VnsVelocityExporter();
			exporter.outputVelocity = true;
			// Sampling from elevation 50 down to -150 in steps of 50 gives (50 - (-150)) / 50 + 1
			// = 5 samples, the count checked below.
			exporter.startTime = 50;
			exporter.endTime = -150;
			exporter.sampleInterval = 50;
			exporter.outputPath = new File(dir, "velocity.sgy").getPath();
			assertTrue(exporter.execute(TestProjects.QUIET));

			Segy segy = new Segy();
			segy.setFileName(exporter.outputPath);
			assertEquals(6, segy.traceCount());
			assertEquals(5, segy.samplesPerTrace());
			Ensemble traces = new Ensemble();
			segy.populateEnsemble(traces, 0, 6, true, false);
			float[] v = new float[5];
			traces.trace(5).data().copyToArray(v);
			// Trace 5 is node i=1, j=2. Elevations 50, 0, -50, -100 and -150 lie at depths 0, 50,
			// 100, 150 and 200 below its surface at 50. The velocity is therefore read at the
			// levels 1000, 2000 and 3500, and halfway between them as 1500 and 2750.
			float[] expected = { 1000, 1500, 2000, 2750, 3500 };
			for (int k = 0; k < 5; k++)
				assertEquals(expected[k], v[k], 1e-3);
		}
		finally
		{
			// Puts back the session that was open before, not null.
			RefractionSession.setInstance(open);
		}
	}

	/**
	 * Over the 2 x 3 bin grid, and along a line grid of 3 lines of 3 traces (indices 0..2 inclusive), every trace
	 * of every line is written, the last crossline too.
	 */
	@Test
	public void writesTheLastCrosslineOfEachLine() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinCounts(2, 3);
		// Two depth levels, and start 0 to end -50, give two samples per trace. Only the trace
		// count is checked here.
		VelocityField field = new VelocityField(grid, new float[] { 0, 100 });
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				field.velocities()[i][j] = new float[] { 1000, 2000 };
		File dir = Files.createTempDirectory("vns").toFile();
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(dir.getPath(), false)
		{
			@Override public VelocityField velocityField() { return field; }
			// getGridGeometry also returns the field's geometry, so both modes see the same 2 x 3
			// grid.
			@Override public Field2D getGridGeometry() { return field.geometry(); }
		});
		try
		{
			int[] traces = new int[2];
			for (int mode = 0; mode < 2; mode++)
			{
				VnsVelocityExporter exporter = new VnsVelocityExporter();
				exporter.outputVelocity = true;
				// Mode 0 writes over the 2 x 3 bin grid; mode 1 writes over the line grid set by
				// the corners below.
				exporter.useInlineGrid = mode == 0;
				exporter.useLineGrid = mode == 1;
				exporter.lineIndices = new int[] { 0, 0, 2 };
				exporter.traceIndices = new int[] { 0, 2, 0 };
				exporter.cornerX = new double[] { 0, 50, 0 };
				exporter.cornerY = new double[] { 0, 0, 50 };
				exporter.startTime = 0;
				exporter.endTime = -50;
				exporter.sampleInterval = 50;
				exporter.outputPath = new File(dir, mode + ".sgy").getPath();
				assertTrue(exporter.execute(TestProjects.QUIET));
				Segy segy = new Segy();
				segy.setFileName(exporter.outputPath);
				traces[mode] = (int) segy.traceCount();
			}
			// 6 = 2 x 3 bins. 9 = 3 lines x 3 traces, which counts trace index 2 of each line.
			assertEquals(6, traces[0]);
			assertEquals(9, traces[1]);
		}
		finally
		{
			RefractionSession.setInstance(open);
		}
	}
}
