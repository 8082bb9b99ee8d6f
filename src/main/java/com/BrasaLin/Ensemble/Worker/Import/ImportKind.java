/*
 * Runs as the source of a sequence. prepareSource fetches the shot table of the RefractionSession
 * instance and resets the cursor. The sequence then alternates hasMoreEnsembles and nextEnsemble,
 * each call refilling the same Ensemble object with the next shot. percentDone reports progress
 * from the cursor.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

/** The source worker of a processing sequence: hands out the shot gathers of the project one after the other. */
public class ImportKind extends EnsembleWorker_Base
{
	public enum GatherType { Shot }

	public enum Mode { Sequential }

	// flow guard of SegyImportWorker: it stays null
	private static RefractionSession[] guard;

	public static RefractionSession[] guardFlags() { return guard; }

	public static void setGuardFlags(RefractionSession[] value) { guard = value; }

	protected Mode mode = Mode.Sequential;
	protected Table_Abstract shots;
	protected int shotIndex;
	/**
	 * One Ensemble is reused for every shot, so a caller that keeps a returned gather sees it
	 * replaced by the next call.
	 */
	protected Ensemble ensemble = new Ensemble();

	public ImportKind()
	{
		isSource = true;
		enabled = true;
	}

	public void setMode(Mode mode) { this.mode = mode; }

	@Override
	public String uniqueID() { return getClass().getName(); }
	@Override
	public boolean hasEditorWidget() { return false; }
	@Override
	public JComponent editorWidget() { return null; }
	@Override
	public void reloadEditorWidgetFromParams() { }
	@Override
	public void getParametersFromWidget() { }

	@Override
	public boolean prepareSource()
	{
		shots = RefractionSession.getInstance().shotTable();
		shotIndex = 0;
		// A null shot table makes the source report failure, and hasMoreEnsembles then stays
		// false.
		return shots != null;
	}

	@Override
	public boolean hasMoreEnsembles() { return shots != null && shotIndex < shots.row_count(); }

	@Override
	public Ensemble nextEnsemble()
	{
		ensemble.clearTraces(false);
		// shotIndex advances even when loading throws. A failing shot is reported and skipped
		// rather than retried, and the cleared ensemble is still returned.
		try
		{
			// the shot table's row gives the shot's id (column 0), the id ensemble_Shot takes
			RefractionSession.getInstance().ensemble_Shot(ensemble, shots.getInt(shotIndex++, 0), true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return ensemble;
	}

	/**
	 * With 4 shots and shotIndex 1 this gives 25.0; an absent or empty table counts as finished.
	 */
	@Override
	public double percentDone() { return shots == null || shots.row_count() == 0 ? 100.0 : 100.0 * shotIndex / shots.row_count(); }

	@Override
	protected void work(Ensemble input) throws Exception { ensemble = input; }
	@Override
	public int outputCount() { return 1; }
	@Override
	public boolean outputValid(int index) { return index == 0 && ensemble != null; }
	@Override
	public String outputName(int index) { return null; }
	@Override
	public Ensemble output(int index) { return index == 0 ? ensemble : null; }
}
