/*
 * Checks the first-break pickers on a two-trace shot whose wavelets peak at samples 40 and 60,
 * which is 80 and 120 ms at 2 ms. Each picker writes its time into a trace-group header, named by
 * outputPickName or by a given name. assertPicks also checks that the pick is registered as
 * required in the plot data. The expected times follow each picker's rule: the peak gives 80/120,
 * the first sample over 50 % gives 76/116, and the first lobe of either sign gives 68/108. Tests
 * that install a session clear it in finally.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import com.BrasaLin.Refraction.RefractionSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickerWorkersTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public KeptState kept = new KeptState();

	/** A wavelet whose peak is at sample center: first samples over 20, 50 and 80 % are center - 3, - 2, - 1. */
	static float[] wavelet(int center)
	{
		float[] s = new float[120];
		for (int i = 0; i < s.length; i++)
			s[i] = (float) (Math.cos(2 * Math.PI * (i - center) / 16) * Math.exp(-Math.pow((i - center) / 6.0, 2)));
		return s;
	}

	/** Two traces, 2 ms samples, first breaks placed at 80 and 120 ms. */
	static Ensemble shot()
	{
		return ensemble(2f, wavelet(40), wavelet(60));
	}

	static float pick(Ensemble e, String name, int trace) throws Exception
	{
		return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, name));
	}

	static void assertPicks(EnsembleWorker_Base worker, Ensemble out, float first, float second) throws Exception
	{
		assertEquals(first, pick(out, worker.outputPickName, 0), 1e-4f);
		assertEquals(second, pick(out, worker.outputPickName, 1), 1e-4f);
		// The pick must also be registered as required, not only written to the header.
		assertTrue(out.pickPlotData().requiredPicks.contains(worker.outputPickName));
	}

	@Test
	public void pickerPicksThePeakOfTheFirstLobeOverTheThreshold() throws Exception
	{
		PickerWorker worker = new PickerWorker();
		worker.parameters = params();
		// 80 and 120 ms are the peak samples 40 and 60 times 2 ms.
		assertPicks(worker, run(worker, shot()), 80f, 120f);
	}

	@Test
	public void peakPickerPicksThePeakOverEightyPercent() throws Exception
	{
		PickerWorker4 worker = new PickerWorker4();
		worker.parameters = params();
		assertPicks(worker, run(worker, shot()), 80f, 120f);
	}

	@Test
	public void pickerEditorsShowTheSavedSettings() throws Exception
	{
		// the peak picker's filter tab is built in a full-edition session only
		RefractionSession.setInstance(new RefractionSession(null, false) { { advanced = true; } });
		try
		{
			PickerWorker4 peak = new PickerWorker4();
			peak.parameters = params("200.0", "50.0");
			peak.editorWidget();
			// The second saved value is the one the filter width field shows.
			assertEquals("50.0", peak.filterWidthField.getText());
			// the threshold picker's limit list has ten entries; a saved one of the last three stays selected
			kept.table(PickerWorker3.class, "strings")[43] = "s43 %d";
			PickerWorker3 threshold = new PickerWorker3();
			threshold.parameters = params("0", "8");
			threshold.editorWidget();
			// The saved value 8 is shown as the selected index.
			assertEquals(8, threshold.limitCombo.getSelectedIndex());
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}

	@Test
	public void thresholdPickerPicksTheFirstSampleOverTheThreshold() throws Exception
	{
		PickerWorker3 worker = new PickerWorker3();
		worker.parameters = params("0.0", "0.5");
		// The first samples over 50 % are 38 and 58, which give 76 and 116 ms.
		assertPicks(worker, run(worker, shot()), 76f, 116f);
	}

	@Test
	public void pickPlotWorkerPicksWithinItsWindow() throws Exception
	{
		PickPlotWorker worker = new PickPlotWorker();
		worker.parameters = params();
		Ensemble out = run(worker, shot());
		// the first lobe of either sign over 20 % (the trough 12 ms before each peak), both within the 200 ms window
		assertEquals(68f, pick(out, worker.outputPickName, 0), 1e-4f);
		assertEquals(108f, pick(out, worker.outputPickName, 1), 1e-4f);
	}

	@Test
	public void pickPlotWorkerTellsTheSequenceWhenItCannotPick()
	{
		PickPlotWorker worker = new PickPlotWorker();
		worker.parameters = params();
		com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence sequence = new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence(
				com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(worker);
		// a source that failed hands on no ensemble
		assertEquals(null, sequence.work(null));
		assertTrue(!worker.workSucceeded);
	}

	@Test
	public void namedPickerWritesItsPickUnderTheGivenName() throws Exception
	{
		PickerWorker2 worker = new PickerWorker2();
		// the pick name's default is a hidden string: the name a user types
		worker.parameters = params(null, "FirstBreak");
		Ensemble out = run(worker, shot());
		// The same times as the 50 % threshold picker.
		assertEquals(76f, pick(out, "FirstBreak", 0), 1e-4f);
		assertEquals(116f, pick(out, "FirstBreak", 1), 1e-4f);
	}

	@Test
	public void refractionPickerSnapsTheRequiredPicksToTheNearestPeak() throws Exception
	{
		Ensemble in = shot();
		// The entry under the two hidden names is added before the run, with no values put in it.
		in.dictionary().addEntry(hidden(RefractionPicker.class, "STRINGS", 1), hidden(RefractionPicker.class, "STRINGS", 8), DataType.Float);
		int key = in.dictionary().addEntry(Tools_Ensemble.groupTrace, "FirstBreak", DataType.Float);
		// 84 and 116 ms lie 4 ms after and before the peaks at 80 and 120 ms.
		in.trace(0).header().putFloat(key, 84f);
		in.trace(1).header().putFloat(key, 116f);
		// Marks FirstBreak as a required pick, the kind this test expects to be snapped.
		in.pickPlotData().addRequiredPick("FirstBreak");
		RefractionPicker worker = new RefractionPicker();
		worker.parameters = params();
		Ensemble out = run(worker, in);
		assertEquals(80f, pick(out, "FirstBreak", 0), 1e-4f);
		assertEquals(120f, pick(out, "FirstBreak", 1), 1e-4f);
	}

	@Test
	public void delayTimePickWorkerModelsTheFirstBreaksOfAnOpenProject() throws Exception
	{
		RefractionSession session = openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			TestProjects.loadDelayModel(session.getDelayTimeCalculator().getModel(), "0 0 100\n");
			PickWorker worker = new PickWorker();
			worker.parameters = params();
			Ensemble out = run(worker, delayTimeGather());
			int key = out.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, "Horizon0");
			// Horizon0 is read from the trace group: 100 and 125 ms for the two traces, with a
			// single required pick registered.
			assertEquals(100f, out.trace(0).header().getFloat(key), 1e-4f);
			assertEquals(125f, out.trace(1).header().getFloat(key), 1e-4f);
			assertEquals(1, out.pickPlotData().requiredPicks.size());
		}
		finally
		{
			// Clears the session so no later test sees this project.
			RefractionSession.setInstance(null);
		}
	}
}
