package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JComponent;

/** Base of every ensemble processing worker: its parameters, names, result of the last work and its outputs.
 * Workers tell listeners of changes through the inherited broadcast(origin, message). */
public abstract class EnsembleWorker_Base extends GenericObjectListener
{
	public ParameterTree parameters = new ParameterTree();

	/** Result of the last work(): false and errorMessage set when it failed. */
	public boolean workSucceeded = true;
	public String errorMessage;

	public String workerName;
	public String category;
	public String description;
	/** True when the worker is set up and can run. */
	public boolean enabled;

	/** Source workers produce the ensembles of a sequence (prepareSource, hasMoreEnsembles, nextEnsemble). */
	public boolean isSource;
	public boolean isSink;
	public String typeName;
	public EnsembleWorker_SharedData sharedData;
	protected EnsembleWorker_Sequence parentSequence;

	// further flags and labels set by single workers
	public boolean acceptsInput = true, producesOutput = true, modifiesData = true, modifiesInput = true;
	public boolean editable, selectable, autoRun, hidden, locked, listed, userEditable, parametersAreEditable;
	public boolean busy, dirty, split, resize, all_p, actionsEnabled, widgetEnabled, previewEnabled, threadSafe;
	public boolean outputRequired, usesMessenger, traceFlagsEnabled, variesColumnNameWithParameters, failed, changeFont;
	public boolean D_WorkerIsLocal, D_WorkerCanSpawn, CoreJobEngine;
	public String helpKey, m_uniqueIcon, workerId, workerKey;
	public String EnsembleOutputs_ID, EnsembleOutputs_Name, EnsembleOutputs_Description;
	/** Options of a distributed run (see getIsRunningInGeoSpark); none in this program. */
	public static class RunOptions
	{
		public boolean filterEnabled;
	}

	public RunOptions runOptions;

	/** Set by picking workers: the pick header they produced. */
	public boolean hasOutputPick;
	public String outputPickName;

	public EnsembleWorker_Base()
	{
		typeName = uniqueID();
	}

	public abstract String uniqueID();

	public abstract boolean hasEditorWidget();

	public abstract JComponent editorWidget() throws Exception;

	public abstract void reloadEditorWidgetFromParams();

	public abstract void getParametersFromWidget();

	protected abstract void work(Ensemble input) throws Exception;

	public abstract int outputCount();

	public abstract boolean outputValid(int index) throws Exception;

	public abstract String outputName(int index) throws Exception;

	public abstract Ensemble output(int index) throws Exception;

	/** Runs work() on the input, first clearing the result of the last run. */
	public void performWork(Ensemble input) throws Exception
	{
		workSucceeded = true;
		errorMessage = null;
		work(input);
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	/** Starts a source worker over again. */
	public void resetInputWorker()
	{
		prepareSource();
	}

	public void setParentSequence(EnsembleWorker_Sequence sequence)
	{
		parentSequence = sequence;
	}

	/** Hooks of a worker that runs the whole sequence itself: its settings, its number of passes and its run. */
	public void readParameters(Object settings)
	{
	}

	public int getIterationCount()
	{
		return 1;
	}

	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
	}

	/** Picking workers: the name of the pick header they write. */
	public String getColumnName()
	{
		return null;
	}

	public boolean getIsRunningInGeoSpark()
	{
		return false;
	}
}
