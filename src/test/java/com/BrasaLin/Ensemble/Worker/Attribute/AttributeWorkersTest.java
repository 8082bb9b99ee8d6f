/*
 * Runs the amplitude spectrum worker on a sine and checks that the peak position its plot reports
 * lies at 50, within 8.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttributeWorkersTest
{
	@Test
	public void amplitudeSpectrumFindsTheFrequencyOfASine()
	{
		AmplitudeSpectrumWorker worker = new AmplitudeSpectrumWorker();
		worker.parameters = params();
		run(worker, ensemble(1f, sine(500, 0.05, 1)));
		assertEquals(50.0, worker.plot.peakPosition, 8.0);
	}
}
