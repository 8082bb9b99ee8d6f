/*
 * Tests that the AVO and volume project singletons run the actions they are given, and that a
 * failed AVO open leaves no project open. Before each use, the singleton's instance field is set
 * to null through the KeptState rule, so getInstance builds a fresh project. The test action
 * releases a latch when executed, so a test can wait for it even if it runs on another thread. The
 * window tests are skipped when no display is available.
 */
package com.BrasaLin.AVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Application.Main;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

/** The AVO and volume projects run the actions handed to them in an action window. */
public class ProjectActionsTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Its execute counts the latch down once and reports success.
	 */
	static class Action extends ActionBase
	{
		/**
		 * A count of 1 means the first execute releases any await.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public boolean execute(IProgressMonitor monitor)
		{
			done.countDown();
			return true;
		}
	}

	@Test
	public void theAvoProjectRunsItsActionInTheMainWindowsActionTab() throws Exception
	{
		// A window is opened, so the test is skipped in a headless environment.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(SharedApplicationData.singleton(), "componentManager", "appFrame");
		MainWindow window = Main.openMainWindow();
		try
		{
			Action action = new Action();
			kept.set(AvoProject.class, "instance", null);
			AvoProject.getInstance().runAction(action);
			// await returns false after 10 seconds without an execute, which fails the test.
			assertTrue(action.done.await(10, TimeUnit.SECONDS));
			// The action is still in the project's queue after it has run.
			assertTrue(AvoProject.getInstance().getActionQueue().contains(action));
		}
		finally
		{
			// Disposing the window in finally means a failed assertion does not leave it open.
			window.dispose();
		}
	}

	/** An AVO project that fails to open (its folder missing) leaves none open: the next project opens. */
	@Test
	public void aFailedOpenLeavesNoProjectOpen() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		// Slot 14 of the shared string table becomes "s14", so the AVO projects folder is
		// home/s14, where folder P is made next.
		kept.table(SharedApplicationData.class, "stringTable")[14] = "s14";
		new File(home, "s14" + File.separator + "P").mkdirs();
		kept.set(AvoProject.class, "instance", null);
		kept.keep(RefractionSession.class, "flags");
		AvoProject avo = AvoProject.getInstance();
		// fail() throws AssertionError, an Error, which the catch of Exception does not swallow.
		// The test therefore fails if opening the missing project returns normally.
		try { avo.openProject("Missing"); fail(); } catch (Exception e) { }
		try { avo.openProject("P"); } catch (Exception e) { }	// its later steps may stop at hidden names
		// The directory is that of P, so the earlier failed open did not leave "Missing" as the
		// open project.
		assertEquals(new File(home, "s14").getPath() + File.separator + "P", avo.getProjectDir());
	}

	@Test
	public void theVolumeProjectRunsItsActionInAnActionWindow() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Action action = new Action();
		kept.set(ProjectVolume.class, "instance", null);
		ProjectVolume.getInstance().applyAction(action);
		try
		{
			assertTrue(action.done.await(10, TimeUnit.SECONDS));
		}
		finally
		{
			// Disposes every ActionWindow frame in the JVM, including any left over from the
			// action.
			for (Frame f : Frame.getFrames())
				if (f instanceof ActionWindow) f.dispose();
		}
	}
}
