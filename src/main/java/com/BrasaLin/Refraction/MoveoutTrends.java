package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

/**
 * The project's moveout trend: first-break time (ms) against offset, linear between its points (by growing
 * offset) and through the last two past them. Applying it moves each trace up by the trend time at its offset,
 * which flattens the first breaks; removing it moves them back.
 */
public class MoveoutTrends
{
	public ArrayList<double[]> points = new ArrayList<double[]>();

	public double timeAt(double offset)
	{
		if (points.size() < 2)
			return points.isEmpty() ? 0 : points.get(0)[1];
		int i = 1;
		while (i < points.size() - 1 && points.get(i)[0] < offset)
			i++;
		double[] a = points.get(i - 1), b = points.get(i);
		return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (offset - a[0]) / (b[0] - a[0]);
	}

	public void apply(Ensemble ensemble, boolean apply) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		if (key < 0 || points.isEmpty())
			return;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double shift = timeAt(Math.abs(ensemble.trace(t).header().getDouble(key)));
			ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (apply ? -shift : shift));
		}
	}
}
