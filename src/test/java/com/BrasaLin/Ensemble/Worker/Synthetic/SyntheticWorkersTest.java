package com.BrasaLin.Ensemble.Worker.Synthetic;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Rule;
import org.junit.Test;

public class SyntheticWorkersTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** One empty trace whose header entries (group, name) hold value. */
	static Ensemble blank(double value, String... groupThenName) throws Exception
	{
		Ensemble e = new Ensemble();
		e.addTrace();
		for (int i = 0; i + 1 < groupThenName.length; i += 2)
			e.trace(0).header().putDouble(e.dictionary().addEntry(groupThenName[i], groupThenName[i + 1], DataType.Double), value);
		return e;
	}

	@Test
	public void syntheticWorkerWritesTheDirectArrivalAtDistanceOverVelocity() throws Exception
	{
		Class<?> c = SyntheticWorker.class;
		SyntheticWorker worker = new SyntheticWorker();
		worker.parameters = params();
		// distance and depth headers (hidden names, here one entry) at 1000: the refracted arrival comes after the direct one
		Ensemble in = blank(1000, hidden(c, "strings", 16), hidden(c, "strings", 5), hidden(c, "strings", 9), hidden(c, "strings", 5),
				hidden(c, "strings", 11), hidden(c, "strings", 13));
		float[] out = samples(run(worker, in), 0);
		assertEquals(400, out.length);
		assertEquals(Math.round(1000 / 2400.0 / 0.004), peak(out), 1);
		assertTrue(out[peak(out)] > 2.5f);
	}

	/** One empty trace with zero coordinates, offset and azimuth under the header names the workers read (hidden strings:
	 * null or ""). */
	static Ensemble atOrigin() throws Exception
	{
		return blank(0, null, null, "", "", null, "", "", null);
	}

	static java.util.List<Integer> eventsOver(float[] s, float level)
	{
		java.util.List<Integer> at = new java.util.ArrayList<Integer>();
		for (int i = 0; i < s.length; i++)
			if (s[i] > level && (i == 0 || s[i] > s[i - 1]) && (i + 1 == s.length || s[i] > s[i + 1]))
				at.add(i);
		return at;
	}

	@Test
	public void refractionWorkerWritesTheDirectAndThreeRefractedArrivals() throws Exception
	{
		SyntheticRefractionWorker worker = new SyntheticRefractionWorker();
		worker.parameters = params();
		// source and receiver at the same place: the direct arrival at time 0
		float[] out = samples(run(worker, atOrigin()), 0);
		assertEquals(750, out.length);
		assertEquals("[0, 13, 50, 85]", eventsOver(out, 50f).toString());
	}

	@Test
	public void traceWorkerAddsItsFiveEventsOverTheNoise() throws Exception
	{
		SyntheticTraceWorker worker = new SyntheticTraceWorker();
		worker.parameters = params();
		float[] out = samples(run(worker, atOrigin()), 0);
		assertEquals(750, out.length);
		assertEquals(250, peak(out));
		assertEquals(25f, out[250], 0.5f);
		assertTrue(Math.abs(out[600]) <= 0.25f);
	}

	/** The trace worker's editor shows the record length saved (and read by the run) under its key. */
	@Test
	public void traceWorkerEditorShowsTheSavedLength() throws Exception
	{
		String[] s = kept.names(SyntheticTraceWorker.class, "STRINGS");
		SyntheticTraceWorker worker = new SyntheticTraceWorker();
		worker.parameters = new ParameterTree();
		worker.parameters.double_put(s[16], 4500);
		worker.editorWidget();
		assertEquals("4500.0", worker.lengthField.getText());
	}

	@Test
	public void faultModelSourceHandsOutGathersOfItsReceivers() throws Exception
	{
		SyntheticEnsembleWorker2 source = new SyntheticEnsembleWorker2();
		source.parameters = params();
		// the sequence editor builds the worker's editor before a run
		source.editorWidget();
		assertTrue(source.isEnsembleSource());
		assertTrue(source.prepareSource());
		assertTrue(source.hasMoreEnsembles());
		Ensemble gather = source.nextEnsemble();
		// receivers every 50 m within 3000 m of the first source (at 25 m)
		assertEquals(61, gather.traceCount());
		float[] trace = samples(gather, 0);
		assertEquals(750, trace.length);
		assertTrue(Math.abs(trace[peak(trace)]) > 2f);
	}

	@Test
	public void faultModelSourceRunsFromItsParametersWithoutItsEditor() throws Exception
	{
		// a saved sequence run without its worker ever shown in the editor
		SyntheticEnsembleWorker2 source = new SyntheticEnsembleWorker2();
		source.parameters = params();
		assertTrue(source.prepareSource());
		assertTrue(source.hasMoreEnsembles());
		assertEquals(61, source.nextEnsemble().traceCount());
	}

	@Test
	public void shotSourceEditorShowsItsCountsInFieldsAsWideAsTheOthers() throws Exception
	{
		SyntheticEnsembleWorker source = new SyntheticEnsembleWorker();
		source.parameters = params();
		source.editorWidget();
		assertTrue(source.sampleCountField.getPreferredSize().width <= source.minFrequencyField.getPreferredSize().width);
	}
}
