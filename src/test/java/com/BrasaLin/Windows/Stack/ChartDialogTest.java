package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Stack.Stacker;

import org.junit.Test;

public class ChartDialogTest
{
	// traces with a spike on the line t = 200 ms + offset / 2000 m/s: the scan's best velocity at 200 ms is 2000
	@Test
	public void bestVelocityIsTheMoveoutOfTheEvent() throws Exception
	{
		Ensemble gather = TestProjects.spikeGather();
		ChartDialog chart = new ChartDialog((origin, message) -> { });
		Stacker stacker = chart.getStacker();
		stacker.setVelocityRange(1000, 4000);
		stacker.setVelocityCount(7);
		stacker.setTimeRange(100, 300);
		stacker.setTimeStep(50);
		stacker.setOffsetRange(0, 2000);
		stacker.setSpacing(1);
		chart.setEnsemble(gather);
		chart.computeStack();

		assertEquals(2, chart.bestVelocityIndex[2], 0);
	}
}
