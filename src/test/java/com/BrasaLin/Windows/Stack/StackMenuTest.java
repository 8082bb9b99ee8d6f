package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenuBar;

import javax.swing.SwingUtilities;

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

	// the time item's screen scans a gather over the time range typed in it; the refraction menu's stack action
	// opens the stack window as the stack menu does
	@Test
	public void timeScreenScansOverItsTimeRange() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			new StackMenu(new JMenuBar()).timeDialogItem.doClick();
			TimeDialog time = (TimeDialog) tabs.screen;
			time.timeMinField.setText("100");
			time.timeMaxField.setText("300");
			time.timeStepField.setText("50");
		});
		TimeDialog screen = (TimeDialog) tabs.screen;
		Ensemble gather = TestProjects.spikeGather();
		SwingUtilities.invokeAndWait(() -> screen.showGather(gather));
		ChartDialog chart = screen.chart;
		assertEquals(5, chart.bestVelocityIndex.length);
		Stacker stacker = chart.getStacker();
		double best = stacker.velocityMin + chart.bestVelocityIndex[2] * (stacker.velocityMax - stacker.velocityMin) / (stacker.velocityCount - 1);
		assertEquals(2000, best, 61);

		SwingUtilities.invokeAndWait(() -> Stacker.open());
		assertTrue(tabs.screen instanceof StackWindow);
	}

	// a place marked on the stack window's map (R key) is the time screen's gather: its scan peaks at 2000 m/s
	@Test
	public void timeScreenScansTheGatherAtTheStackWindowsPlace() throws Exception
	{
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("stack").toString(), false)
		{
			public void ensemble_Bin2D(Ensemble ensemble, int bin, int binCount, boolean loadData)
			{
				try
				{
					TestProjects.spikeGather().copyToOtherEnsemble(ensemble);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> new StackMenu(new JMenuBar()).openItem.doClick());
		StackWindow window = (StackWindow) tabs.screen;
		window.stackController.getStack(window.selectedFile).toggleAt(0, 0);
		SwingUtilities.invokeAndWait(() -> new StackMenu(new JMenuBar()).timeDialogItem.doClick());
		ChartDialog chart = ((TimeDialog) tabs.screen).chart;
		Stacker stacker = chart.getStacker();
		double best = stacker.velocityMin + chart.bestVelocityIndex[8] * (stacker.velocityMax - stacker.velocityMin) / (stacker.velocityCount - 1);
		assertEquals(2000, best, 61);
	}

	// the stack window opened with no stack chosen reads no stack file (the project folder is none): the stack
	// catalog reports no failed read to the exception monitor (the error stream)
	@Test
	public void stackWindowWithNoStackReadsNoFile() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> new StackMenu(new JMenuBar()).openItem.doClick());
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(tabs.screen instanceof StackWindow);
		assertFalse(log.toString().contains(StackCatalog.class.getName()));
	}

	// saving a stored stack not yet read in this session keeps its list of files
	@Test
	public void savingAStackNotYetReadKeepsItsFiles() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		File function = new File(session.projectPath(), "f1"), stack = new File(session.projectPath(), "s1");
		Files.write(function.toPath(), "0 0\n0 2000\n".getBytes());
		Files.write(stack.toPath(), (function.getPath() + "\n").getBytes());
		session.getStackingMethods().save("s1");
		assertEquals(Arrays.asList(function.getPath()), Files.readAllLines(stack.toPath()));
	}

	// the stack window scans its gather over the ranges of its fields (its default sequence stops at a setting
	// kept under a hidden key, so the gather goes through an empty one)
	@Test
	public void stackWindowScansItsGather() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> new StackMenu(new JMenuBar()).openItem.doClick());
		StackWindow window = (StackWindow) tabs.screen;
		Ensemble gather = TestProjects.spikeGather();
		SwingUtilities.invokeAndWait(() -> {
			window.timeMaxField.setText("400");
			window.traceEnsemble = gather;
			window.worker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
			window.processEnsemble(true);
		});
		assertEquals(400, window.plotPanel.getStacker().timeMax, 0);
		assertEquals(17, window.plotPanel.bestVelocityIndex.length);
	}
}
