package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class StackMenuTest
{
	@Rule
	public KeptState kept = new KeptState();

	ScreenTabs tabs;

	@Before
	public void project() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("stack").toString(), false));
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		tabs = ScreenTabs.install();
	}

	// a gather with a spike on t = 200 ms + offset / 2000 m/s
	static Ensemble gather() throws Exception
	{
		Ensemble gather = new Ensemble();
		int key = gather.dictionary().addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Double);
		for (int offset = 100; offset <= 1000; offset += 100)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putDouble(key, offset);
			float[] samples = new float[1000];
			samples[200 + offset / 2] = 1;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1);
		}
		return gather;
	}

	// the time item's screen scans a gather over the time range typed in it; the refraction menu's stack action
	// opens the stack window as the stack menu does
	@Test
	public void timeScreenScansOverItsTimeRange() throws Exception
	{
		new StackMenu(new JMenuBar()).timeDialogItem.doClick();
		TimeDialog screen = (TimeDialog) tabs.screen;
		screen.timeMinField.setText("100");
		screen.timeMaxField.setText("300");
		screen.timeStepField.setText("50");
		screen.showGather(gather());
		ChartDialog chart = screen.chart;
		assertEquals(5, chart.bestVelocityIndex.length);
		Stacker stacker = chart.getStacker();
		double best = stacker.velocityMin + chart.bestVelocityIndex[2] * (stacker.velocityMax - stacker.velocityMin) / (stacker.velocityCount - 1);
		assertEquals(2000, best, 61);

		Stacker.open();
		assertTrue(tabs.screen instanceof StackWindow);
	}

	// the stack window scans its gather over the ranges of its fields (its default sequence stops at a setting
	// kept under a hidden key, so the gather goes through an empty one)
	@Test
	public void stackWindowScansItsGather() throws Exception
	{
		new StackMenu(new JMenuBar()).openItem.doClick();
		StackWindow window = (StackWindow) tabs.screen;
		window.timeMaxField.setText("400");
		window.traceEnsemble = gather();
		window.worker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		window.processEnsemble(true);
		assertEquals(400, window.plotPanel.getStacker().timeMax, 0);
		assertEquals(17, window.plotPanel.bestVelocityIndex.length);
	}
}
