package com.BrasaLin.Ensemble.Worker;

import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.lang.reflect.Field;
import java.util.HashMap;

/** What the worker tests share: small ensembles, parameters as the workers read them, and a run through a sequence. */
public class WorkerTests
{
	/** Parameters whose keys are hidden strings (null here): a read with a default answers that default, or the value
	 * given for it, as pairs default, value (both as the tree stores them, e.g. "200.0", "50.0"). */
	public static ParameterTree params(final String... defaultThenValue)
	{
		final HashMap<String, String> given = new HashMap<String, String>();
		for (int i = 0; i + 1 < defaultThenValue.length; i += 2)
			given.put(defaultThenValue[i], defaultThenValue[i + 1]);
		return new ParameterTree()
		{
			@Override
			public String string_get(String key, String defaultValue)
			{
				return given.containsKey(defaultValue) ? given.get(defaultValue) : defaultValue;
			}
		};
	}

	/** Entry index of a worker's string table, whose data is hidden (so null or ""): the value the code passes there. */
	public static String hidden(Class<?> worker, String table, int index) throws Exception
	{
		Field f = worker.getDeclaredField(table);
		f.setAccessible(true);
		return ((String[]) f.get(null))[index];
	}

	/** Makes a project in the folder, a trace for each value of the trace-table column, the open session (the caller
	 * sets the instance back to null). */
	public static RefractionSession openProject(String dir, String column, int... values) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.column_append(column, DataType.Int);
		for (int value : values)
			rows.putInt(rows.row_increment(), 0, value);
		TestProjects.traceTable(dir, rows);
		RefractionSession session = new RefractionSession(dir, false);
		session.prepare();
		RefractionSession.setInstance(session);
		return session;
	}

	/** Two traces from a source at (0, 0) to receivers at offsets 50 and 200 along x, with the layer velocities
	 * (Vel0 500, Vel1 2000) and refractor delay times (DT1 10 at the source, 15 at the receiver) at both ends. */
	public static Ensemble delayTimeGather() throws Exception
	{
		Ensemble e = ensemble(2f, new float[10], new float[10]);
		for (String group : new String[] { Tools_Ensemble.groupSource, Tools_Ensemble.groupReceiver })
		{
			Tools_Ensemble.setHeaderFloat(e, group, Tools_Ensemble.keyY, 0f);
			Tools_Ensemble.setHeaderFloat(e, group, "Vel0", 500f);
			Tools_Ensemble.setHeaderFloat(e, group, "Vel1", 2000f);
		}
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.groupSource, Tools_Ensemble.keyX, 0f);
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.groupSource, "DT1", 10f);
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.groupReceiver, "DT1", 15f);
		Tools_Ensemble.setHeaderValue(e, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, 0, 50, 150);
		return e;
	}

	/** An ensemble of traces of the given samples each, sample interval dt. */
	public static Ensemble ensemble(float dt, float[]... traces)
	{
		Ensemble e = new Ensemble();
		for (float[] samples : traces)
		{
			EnsembleTrace t = e.addTrace();
			t.data().insertArray(samples, samples.length);
			t.data().setSampleInterval(dt);
		}
		return e;
	}

	public static float[] sine(int n, double cyclesPerSample, double amplitude)
	{
		float[] a = new float[n];
		for (int i = 0; i < n; i++)
			a[i] = (float) (amplitude * Math.sin(2 * Math.PI * cyclesPerSample * i));
		return a;
	}

	public static float[] constant(int n, float value)
	{
		float[] a = new float[n];
		java.util.Arrays.fill(a, value);
		return a;
	}

	public static float[] spike(int n, int at)
	{
		float[] a = new float[n];
		a[at] = 1f;
		return a;
	}

	/** Runs the worker alone in a processing sequence, as the program runs it, and returns its first output. */
	public static Ensemble run(EnsembleWorker_Base worker, Ensemble input)
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(worker);
		Ensemble output = sequence.work(input);
		assertTrue(worker.errorMessage, worker.workSucceeded && output != null);
		return output;
	}

	public static float[] samples(Ensemble e, int trace)
	{
		float[] a = new float[e.trace(trace).data().length()];
		e.trace(trace).data().copyToArray(a);
		return a;
	}

	public static double rms(float[] a, int from, int to)
	{
		double s = 0;
		for (int i = from; i < to; i++)
			s += a[i] * a[i];
		return Math.sqrt(s / (to - from));
	}

	/** Index of the largest absolute sample. */
	public static int peak(float[] a)
	{
		int best = 0;
		for (int i = 1; i < a.length; i++)
			if (Math.abs(a[i]) > Math.abs(a[best]))
				best = i;
		return best;
	}
}
