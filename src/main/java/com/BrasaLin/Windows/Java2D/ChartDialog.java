package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

// One layer of a LayeredRenderer: a chart and the options it is drawn with.
public class ChartDialog
	{
	public interface Chart
		{
		void collectRanges(Range_Double primary, Range_Double secondary, Object options);

		void collectRange(Range_Double range, Object options);

		void draw(RenderState state, Object options);

		int getPassCount(Object options);

		boolean needsRedraw(Object options);
		}

	public Chart chart;
	public Object options;
	}
