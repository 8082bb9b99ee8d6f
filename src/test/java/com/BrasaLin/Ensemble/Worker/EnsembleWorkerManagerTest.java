/*
 * Queries EnsembleWorkerManager's singleton for the groups it offers per sequence type and the
 * workers in each group. One test checks that the processing offer repeats no worker class, holds
 * four named classes and counts more than 50 classes. The other moves every source worker into one
 * category and checks that only processing sequences are offered that group.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

public class EnsembleWorkerManagerTest
{
	/**
	 * Collects the workers of every group that getGroups(true, type) returns. A class listed under
	 * two groups would appear twice here.
	 */
	static ArrayList<EnsembleWorker_Base> offered(SequenceType type)
	{
		EnsembleWorkerManager manager = EnsembleWorkerManager.getInstance();
		ArrayList<EnsembleWorker_Base> all = new ArrayList<EnsembleWorker_Base>();
		for (String group : manager.getGroups(true, type))
			all.addAll(manager.getWorkers(group));
		return all;
	}

	@Test
	public void registryHoldsOneOfEachWorkerClassOfBothParts()
	{
		HashSet<Class<?>> classes = new HashSet<Class<?>>();
		for (EnsembleWorker_Base worker : offered(SequenceType.Processing))
			assertTrue(worker.getClass().getName(), classes.add(worker.getClass()));
		assertTrue(classes.contains(com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker.class));
		assertTrue(classes.contains(com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackPicker.class));
		assertTrue(classes.contains(com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker.class));
		assertTrue(classes.contains(com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker.class));
		assertTrue(classes.size() > 50);
	}

	@Test
	public void interactiveSequencesAreNotOfferedSourceWorkers()
	{
		ArrayList<EnsembleWorker_Base> sources = new ArrayList<EnsembleWorker_Base>();
		for (EnsembleWorker_Base worker : offered(SequenceType.Processing))
			if (worker.isSource)
				sources.add(worker);
		ArrayList<String> kept = new ArrayList<String>();
		for (EnsembleWorker_Base worker : sources)
		{
			kept.add(worker.category);
			// The original categories are saved in order and written back in finally, because
			// these workers come from the shared manager instance.
			worker.category = "Sources";
		}
		try
		{
			EnsembleWorkerManager manager = EnsembleWorkerManager.getInstance();
			assertFalse(sources.isEmpty());
			assertTrue(manager.getGroups(false, SequenceType.Processing).contains("Sources"));
			assertFalse(manager.getGroups(false, SequenceType.Interactive).contains("Sources"));
			// The list must equal the collected sources element by element and in the same order.
			assertEquals(sources, manager.getWorkers("Sources"));
		}
		finally
		{
			for (int i = 0; i < sources.size(); i++)
				sources.get(i).category = kept.get(i);
		}
	}
}
