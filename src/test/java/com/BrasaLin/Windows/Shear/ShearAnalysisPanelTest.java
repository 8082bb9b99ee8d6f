/*
 * Builds three SEG-Y component files whose traces hold constant values, then points a
 * ShearAnalysisPanel at them with theta and phi both 90. It checks the rotated traces the panel's
 * session holds, runs the panel to write one output file, and reads that file back. The panel is
 * created and driven only inside invokeAndWait blocks on the Swing event thread. The
 * RefractionSession instance is replaced under the KeptState rule. The files live in a fresh
 * temporary folder.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class ShearAnalysisPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** A component file of three traces of four samples, trace t holding base + t. */
	static File component(File dir, String name, float base) throws Exception
	{
		// Every sample of trace t is base + t, so c2's trace 1 holds 11 in all four samples.
		Ensemble traces = new Ensemble();
		for (int t = 0; t < 3; t++)
			traces.addTrace().data().insertArray(new float[] { base + t, base + t, base + t, base + t }, 4);
		Segy_Exporter exporter = TestProjects.segyFile(new File(dir, name).getPath(), new Segy_Dictionary(), 4, 2f, traces);
		return new File(exporter.filePath);
	}

	/**
	 * Only the first sample is read; each test trace is constant, so that one value stands for the
	 * whole trace.
	 */
	static float sample(Ensemble e, int trace)
	{
		float[] v = new float[4];
		e.trace(trace).data().copyToArray(v);
		return v[0];
	}

	/**
	 * Three component files of the same traces are rotated by theta and phi (here both 90 degrees: first' = -c3,
	 * second' = c1, third' = -c2), shown from the chosen trace on, and written out trace by trace.
	 */
	@Test
	public void rotatesThreeComponentsAndWritesThemOut() throws Exception
	{
		File dir = Files.createTempDirectory("shear").toFile();
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(dir.getPath() + File.separator, false));
		File[] files = { component(dir, "c1.sgy", 1), component(dir, "c2.sgy", 10), component(dir, "c3.sgy", 100) };
		// A one-element array lets the event-thread lambda hand the new panel back to the test
		// thread.
		ShearAnalysisPanel[] made = new ShearAnalysisPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			ShearAnalysisPanel p = made[0] = new ShearAnalysisPanel();
			p.m_firstTrceFile.setPath(files[0].getPath());
			p.m_secondTrceFile.setPath(files[1].getPath());
			p.m_thirdTrceFile.setPath(files[2].getPath());
			p.m_theta.setText("90");
			p.m_phi.setText("90");
			// This call comes after all three paths and both angles are set, so the session it
			// refreshes sees the full input.
			p.updateFileStatus();
		});
		ShearAnalysisPanel panel = made[0];

		assertTrue(panel.m_session.valid);
		// The shown traces may start past trace 0, so the starting index k is recovered from the
		// second rotated trace, which equals c1 (1 + k). With k = 0, second' is 1, first' = -c3 is
		// -100 and third' = -c2 is -10.
		float shown = sample(panel.m_session.secondTrace.data, 0) - 1;
		assertEquals(-(100 + shown), sample(panel.m_session.firstTrace.data, 0), 1e-4);
		assertEquals(-(10 + shown), sample(panel.m_session.thirdTrace.data, 0), 1e-4);

		File out = new File(dir, "rotated.sgy");
		SwingUtilities.invokeAndWait(() -> {
			panel.m_outputPathField.setText(out.getPath());
			// The run button's event writes the rotated traces to the output path set just above.
			panel.actionPerformed(new ActionEvent(panel.m_runButton, 0, ""));
		});
		Segy written = new Segy();
		written.setFileName(out.getPath());
		// Three traces times three components gives 9 output traces.
		assertEquals(9, written.traceCount());
		Ensemble read = new Ensemble();
		written.populateEnsemble(read, 0, 9, true, false);
		// Output is grouped per input trace as first', second', third': trace 0 gives -100, 1,
		// -10, and trace 1 gives -101, 2, -11.
		float[] expected = { -100, 1, -10, -101, 2, -11, -102, 3, -12 };
		for (int t = 0; t < 9; t++)
			assertEquals(expected[t], sample(read, t), 1e-4);
	}
}
