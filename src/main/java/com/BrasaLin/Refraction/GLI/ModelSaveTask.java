package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * The GLI statics. Run as an action it writes the delay of the GLI model nearest each shot and receiver into a
 * column of the shot and receiver tables and notes the column in the project's parameters; loaded, it gives the
 * time shift (s) of a shot-receiver pair: the sum of their delays.
 */
public class ModelSaveTask extends ActionBase {

	protected static final String OUTPUT_KEY = "GLI";
	protected String outputName;
	protected double[] shotDelays, receiverDelays;

	public void setOutputName(String name) { outputName = name; }

	public boolean execute(IProgressMonitor monitor) {
		try {
			RefractionSession session = RefractionSession.getInstance();
			VelocityLayer layer = session.getVelocityLayer();
			write(session.shotTable(), layer);
			write(session.receiverTable(), layer);
			session.getParameters().string_put(OUTPUT_KEY, outputName);
			session.saveParameters();
			shotDelays = receiverDelays = null;
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failed = true;
			errorMessage = e.getMessage();
			return false;
		}
	}

	protected void write(Table_Abstract table, VelocityLayer layer) throws Exception {
		int column = table.column_exists(outputName) ? table.column_indexOfColumn(outputName) : table.column_append(outputName, DataType.Double);
		int x = table.column_indexOfColumn(Tools_Ensemble.keyX), y = table.column_indexOfColumn(Tools_Ensemble.keyY);
		for (int row = 0; row < table.row_count(); row++)
			table.putDouble(row, column, layer.delayAt(table.getDouble(row, x), table.getDouble(row, y)));
	}

	public boolean isLoaded() { return receiverDelays != null; }

	/** Reads the receiver delays of the saved column; the shot delays are read one shot at a time by prepareShot. */
	public void load() throws Exception {
		RefractionSession session = RefractionSession.getInstance();
		outputName = session.getParameters().string_get(OUTPUT_KEY, outputName);
		Table_Abstract receivers = session.receiverTable();
		int column = receivers.column_indexOfColumn(outputName);
		receiverDelays = new double[receivers.row_count()];
		for (int row = 0; row < receiverDelays.length; row++) receiverDelays[row] = receivers.getDouble(row, column);
		shotDelays = new double[session.shotTable().row_count()];
	}

	public int shotCount() { return shotDelays == null ? 0 : shotDelays.length; }

	/** Reads the delay of the shot of that number (1 = the first row). */
	public void prepareShot(int shot) throws Exception {
		Table_Abstract shots = RefractionSession.getInstance().shotTable();
		shotDelays[shot - 1] = shots.getDouble(shot - 1, shots.column_indexOfColumn(outputName));
	}

	/** The time shift (s) of the trace from shot to receiver (their ids). */
	public double timeShift(int shot, int receiver) {
		RefractionSession session = RefractionSession.getInstance();
		return shotDelays[session.shotIndexMap().get(shot)] + receiverDelays[session.receiverIndexMap().get(receiver)];
	}
}
