/*
 * Tests the refraction session's action handling and its 3D bin gathers. CountingAction signals
 * through a latch when it executes, so a test can wait for work run off its own thread, and the
 * KeptState rule restores the shared fields the tests clear or change.
 */
package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;

public class RefractionSessionTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Succeeds only when built with true and when reset has read the "column" parameter as ELEV
	 * before execute; without that reset call, setting stays null and execute returns false.
	 */
	static class CountingAction extends ActionBase
	{
		final CountDownLatch done = new CountDownLatch(1);
		final boolean result;
		String setting;

		CountingAction(boolean result) { this.result = result; parameters.string_put("column", "ELEV"); }

		@Override
		protected void reset() { setting = parameters.string_get("column"); }

		@Override
		public boolean execute(IProgressMonitor monitor)
		{
			monitor.setPercentDone(50);
			done.countDown();
			return result && "ELEV".equals(setting);
		}
	}

	@Test
	public void runsAnActionThroughTheSession() throws Exception
	{
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		ScreenTabs.install();
		CountingAction action = new CountingAction(true);
		// Clearing the shared session (restored after the test) keeps getInstance from handing
		// back one left by another test.
		kept.set(RefractionSession.class, "instance", null);
		RefractionSession.getInstance().runAction(action);
		assertTrue(action.done.await(10, TimeUnit.SECONDS));
		assertTrue(RefractionSession.getInstance().getActionQueue().contains(action));
	}

	@Test
	public void aFailedActionStopsTheQueue() throws Exception
	{
		CountingAction failing = new CountingAction(false);
		CountingAction next = new CountingAction(true);
		ActionList list = new ActionList();
		list.add(failing);
		list.add(next);
		new RefractionActionWindow().show(list);
		assertTrue(failing.done.await(10, TimeUnit.SECONDS));
		// The one-second wait is expected to time out, since the failed first action must stop the
		// list before the second one executes.
		assertFalse(next.done.await(1, TimeUnit.SECONDS));
	}

	@Test
	public void aBinGatherHoldsTheTracesOfItsInlineAndCrossline() throws Exception
	{
		String dir = Files.createTempDirectory("bins").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.keyInline, DataType.Int);
		rows.column_append(Tools_Ensemble.keyCrossline, DataType.Int);
		// Nine rows form a 3 by 3 grid: row i has inline i / 3 and crossline i % 3, so row 5 is
		// inline 1, crossline 2.
		for (int i = 0; i < 9; i++)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, i / 3);
			rows.putInt(r, 1, i % 3);
		}
		TestProjects.traceTable(dir, rows);

		RefractionSession session = new RefractionSession(dir, false);
		assertTrue(session.is3D());
		Ensemble bin = new Ensemble();
		// With the third number 0 only the trace at inline 1, crossline 2 is expected; with 1
		// around inline 1, crossline 1, all nine traces of the grid are.
		session.ensemble_Bin3D(bin, 1, 2, 0, false);
		assertEquals(1, bin.traceCount());
		session.ensemble_Bin3D(bin, 1, 1, 1, false);
		assertEquals(9, bin.traceCount());
	}
}
