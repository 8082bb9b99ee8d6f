package com.BrasaLin.Ensemble.Worker.TimeShift;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class TimeShiftWorkersTest
{
	/** Two traces whose header (group, name) holds the values. */
	static Ensemble withHeader(String group, String name, double a, double b) throws Exception
	{
		Ensemble e = ensemble(1f, spike(50, 10), spike(50, 10));
		int key = e.dictionary().addEntry(group, name, DataType.Double);
		e.trace(0).header().putDouble(key, a);
		e.trace(1).header().putDouble(key, b);
		return e;
	}

	static float start(Ensemble e, int trace)
	{
		return e.trace(trace).data().getFirstSampleCoord_WithShifts();
	}

	@Test
	public void sliderShiftMovesEveryTraceByTheChosenTime()
	{
		SliderTimeShiftWorker worker = new SliderTimeShiftWorker();
		worker.parameters = params("0.0", "12.0");
		Ensemble out = run(worker, ensemble(2f, spike(50, 10), spike(50, 20)));
		assertEquals(12f, start(out, 0), 0);
		assertEquals(12f, start(out, 1), 0);
	}

	@Test
	public void headerShiftMovesEachTraceByItsHeaderValue() throws Exception
	{
		HeaderTimeShiftWorker worker = new HeaderTimeShiftWorker();
		worker.parameters = params();
		Class<?> c = HeaderTimeShiftWorker.class;
		Ensemble out = run(worker, withHeader(hidden(c, "strings", 7), hidden(c, "strings", 0), 5, -3));
		// the source and the receiver header are read under hidden names, here one entry: the trace moves by both
		assertEquals(10f, start(out, 0), 0);
		assertEquals(-6f, start(out, 1), 0);
	}

	@Test
	public void coordinateShiftMovesTracesBackByTheirCoordinates() throws Exception
	{
		Class<?> c = TimeShiftWorker.class;
		Ensemble in = withHeader(hidden(c, "lookupStrings", 13), hidden(c, "lookupStrings", 2), 0, 0);
		int key = in.dictionary().addEntry(hidden(c, "lookupStrings", 8), hidden(c, "lookupStrings", 0), DataType.Double);
		in.trace(0).header().putDouble(key, 7);
		in.trace(1).header().putDouble(key, 2500);
		Ensemble out = run(new TimeShiftWorker(), in);
		// x and y are read under hidden names, here one entry: a value below 2000 counts twice, a larger one not at all
		assertEquals(-14f, start(out, 0), 0);
		assertEquals(0f, start(out, 1), 0);
	}

	@Test
	public void tableShiftMovesTracesByFactorTimesHeader() throws Exception
	{
		TimeShiftWorker2 worker = new TimeShiftWorker2();
		worker.parameters = params("false", "true", "1.0", "0.5");
		Class<?> c = TimeShiftWorker2.class;
		Ensemble out = run(worker, withHeader(hidden(c, "strings", 17), hidden(c, "strings", 19), 4, -2));
		// the four rows of the table all name the same header here (hidden strings)
		assertEquals(8f, start(out, 0), 0);
		assertEquals(-4f, start(out, 1), 0);
	}
}
