/*
 * Checks the trace selectors by tagging traces with ids, running each selector alone, and reading
 * back the ids that survive. Each test fills one header entry per trace, so which traces pass
 * shows what the selector's default or given parameters accept. The region test edits the
 * session's shared mute polygon and must undo that change.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class SelectorWorkersTest
{
	/** Four traces numbered 0..3 by id, with the header (group, name) set to the values. */
	static Ensemble numbered(String group, String name, double... values) throws Exception
	{
		// Each trace holds one sample equal to its index, and its id is that index too, so
		// ids(out) tells which input traces were kept.
		Ensemble e = new Ensemble();
		int key = e.dictionary().addEntry(group, name, DataType.Double);
		for (int t = 0; t < values.length; t++)
		{
			// Traces are added in order, so trace(t) is the one just added.
			e.addTrace().id = t;
			e.trace(t).data().insertArray(new float[] { t }, 1);
			e.trace(t).header().putDouble(key, values[t]);
		}
		return e;
	}

	static int[] ids(Ensemble e)
	{
		int[] ids = new int[e.traceCount()];
		for (int t = 0; t < ids.length; t++)
			ids[t] = e.trace(t).id;
		return ids;
	}

	@Test
	public void traceRangeSelectorKeepsTracesWithinTheRange() throws Exception
	{
		TraceRangeSelector worker = new TraceRangeSelector();
		worker.parameters = params();
		// Values 10 and 1000 pass the default range, while -5 and 2000 fall outside it, leaving
		// ids 1 and 3.
		Ensemble out = run(worker, numbered("", "", -5, 10, 2000, 1000));
		assertEquals("[1, 3]", java.util.Arrays.toString(ids(out)));
	}

	@Test
	public void headerValueFilterRemovesTheTracesWhoseFlagMatches() throws Exception
	{
		HeaderValueFilter worker = new HeaderValueFilter();
		worker.parameters = params();
		// Traces 1 and 3 carry the flag value 1 and are removed.
		Ensemble out = run(worker, numbered("", "", 0, 1, 0, 1));
		assertEquals("[0, 2]", java.util.Arrays.toString(ids(out)));
	}

	@Test
	public void decimatorKeepsEveryNthTrace() throws Exception
	{
		TraceDecimator worker = new TraceDecimator();
		// The parameter whose default is 1 is set to 3. Counting from the first trace, every third
		// trace is kept: ids 0, 3 and 6 of seven.
		worker.parameters = params("1", "3");
		Ensemble out = run(worker, numbered("", "", 0, 0, 0, 0, 0, 0, 0));
		assertEquals("[0, 3, 6]", java.util.Arrays.toString(ids(out)));
	}

	@Test
	public void azimuthFilterKeepsTheTracesInTheSector() throws Exception
	{
		AzimuthFilter worker = new AzimuthFilter();
		worker.parameters = params();
		// Azimuths 10 and 30 fall in the default sector, while 90 and 200 do not.
		Ensemble in = numbered(Tools_Ensemble.groupTrace, Tools_Ensemble.keyAzimuth, 10, 90, 30, 200);
		assertEquals("[0, 2]", java.util.Arrays.toString(ids(run(worker, in))));
	}

	@Test
	public void regionSelectorKeepsTracesInsideTheMutePolygon() throws Exception
	{
		RegionSelector worker = new RegionSelector();
		// A parameter that defaults to false is switched on for this run.
		worker.parameters = params("false", "true");
		// source and receiver coordinates under the header names the worker reads (hidden strings)
		Ensemble in = numbered(hidden(RegionSelector.class, "strings", 2), hidden(RegionSelector.class, "strings", 12), 1, 5, 1.5, -1);
		// The polygon belongs to the session singleton, which other tests share, so it is cleared
		// in the finally block even when the assertion fails.
		MutePolygon region = RefractionSession.getInstance().getMutePolygon();
		// The square runs from (0, 0) to (2, 2). Values 1 and 1.5 lie inside it, while 5 and -1
		// lie outside, giving ids 0 and 2.
		region.xValues = new double[] { 0, 2, 2, 0 };
		region.yValues = new double[] { 0, 0, 2, 2 };
		try
		{
			assertEquals("[0, 2]", java.util.Arrays.toString(ids(run(worker, in))));
		}
		finally
		{
			region.clear();
		}
	}
}
