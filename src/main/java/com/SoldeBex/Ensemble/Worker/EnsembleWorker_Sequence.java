package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/** An ordered list of workers run one after the other over an ensemble; passes on its workers' broadcasts. */
public class EnsembleWorker_Sequence extends GenericObjectListener implements GenericObjectListener.Listener
{
	public enum SequenceType { Interactive, Processing }

	/** Set when a worker of the sequence has told of a change (read by the listeners of the sequence). */
	public static class Status
	{
		public boolean changed;
	}

	public Status status = new Status();
	protected int selectedIndex;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected SequenceType type;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		this.type = type;
	}

	public SequenceType getType()
	{
		return type;
	}

	public void add(EnsembleWorker_Base worker)
	{
		workers.add(worker);
		worker.addListener(this);
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
		{
			worker.getParametersFromWidget();
		}
	}

	/** Runs every worker in turn, each on the first output of the one before; null when one fails. */
	public Ensemble work(Ensemble input)
	{
		try
		{
			for (EnsembleWorker_Base worker : workers)
			{
				worker.performWork(input);
				if (!worker.workSucceeded)
				{
					return null;
				}
				input = worker.output(0);
			}
			return input;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	public void handleGenericObjectListener(Object origin, Object message)
	{
		status.changed = true;
		broadcast(this, message);
	}
}
