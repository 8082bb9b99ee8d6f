/*
 * Each trace with data is rebuilt from the source and receiver positions in its headers. The
 * velocity at every output sample comes from LayerStack.evaluate at the trace's midpoint.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// Normal moveout by the velocities of a stack at each trace's midpoint: output time t0 (ms after
// datumTime) takes the input at sqrt(t0^2 + (offset / v)^2); samples stretched more than
// stretchPercent are muted.
public class StackMoveoutApplier
{
	public void apply(Ensemble e, LayerStack stack, float datumTime, double stretchPercent) throws Exception
	{
		EnsembleHeaderDictionary d = e.dictionary();
		int sx = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX), sy = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
		int rx = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX), ry = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
		for (int i = 0; i < e.traceCount(); i++)
		{
			if (!e.trace(i).hasData())
				continue;
			Column_Abstract h = e.trace(i).header();
			double x0 = h.getDouble(sx), y0 = h.getDouble(sy), x1 = h.getDouble(rx), y1 = h.getDouble(ry);
			// The midpoint chooses the velocity, and the source-to-receiver distance is the
			// offset.
			double mx = 0.5 * (x0 + x1), my = 0.5 * (y0 + y1), offset = Math.hypot(x1 - x0, y1 - y0);
			FloatArrayWrapper data = e.trace(i).data();
			float[] in = new float[data.length()], out = new float[in.length];
			data.copyToArray(in);
			double dt = data.getSampleInterval(), start = data.getFirstSampleCoord_WithShifts();
			for (int k = 0; k < out.length; k++)
			{
				double t0 = start + k * dt - datumTime, v = stack.evaluate(mx, my, t0);
				// Samples at or before the datum, or with no positive velocity, stay zero.
				if (!(v > 0.0) || !(t0 > 0.0))
					continue;
				// 1000 * offset / v is in ms when v is in distance units per second.
				double tx = Math.sqrt(t0 * t0 + Math.pow(1000.0 * offset / v, 2));
				// For example, t0 = 100 and tx = 120 give a stretch of 20%, which is muted when
				// stretchPercent is below 20.
				if (100.0 * (tx - t0) / t0 > stretchPercent)
					continue;
				// s is the fractional input index of tx. Linear interpolation uses samples j and
				// j+1, so input times past the last pair leave zero.
				double s = (tx + datumTime - start) / dt;
				int j = (int) s;
				if (j + 1 < in.length)
					out[k] = (float) ((j + 1 - s) * in[j] + (s - j) * in[j + 1]);
			}
			// Only the samples are replaced; the sample interval and first-sample time are
			// unchanged.
			data.insertArray(out, out.length);
		}
	}
}
