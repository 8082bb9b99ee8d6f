package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.util.ArrayList;

// Keeps the project's delay-time model (a file in the project directory) and puts the stations'
// delay times (shot and receiver columns DT0, DT1 ...) and the modelled first breaks into ensembles.
public class DelayTimeCalculator
{
	protected DelayModel model = new DelayModel();

	public DelayTimeCalculator()
	{
		discard();
	}

	// the model's file in the project folder; none while no project is open
	public String getProjectPath()
	{
		String folder = RefractionSession.getInstance().projectPath();
		return folder == null ? null : new File(folder, DelayModel.class.getSimpleName()).getPath();
	}

	public DelayModel getModel() {return model;}
	public void apply(DelayModel model) {this.model = model;}

	// back to the model on file
	public void discard()
	{
		model = new DelayModel();
		model.loadFromFile(getProjectPath());
	}

	// gives the shot and receiver tables a delay-time column for every refractor of the model
	public void prepare() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		for (Table_Abstract t : new Table_Abstract[] {session.shotTable(), session.receiverTable()})
			for (int k = 1; k <= model.layerCount(); k++)
				if (!t.column_exists(Pecos.getColNameDT(k)))
					t.column_append(Pecos.getColNameDT(k), DataType.Float);
	}

	public void commit()
	{
		model.saveToFile(getProjectPath());
	}

	public void save()
	{
		RefractionSession.getInstance().save();
	}

	public DelayTimeCalculator delaySolver() {return this;}
	public int recordCount() {return model.getCount();}

	// copies each trace's shot and receiver delay times and velocities (DT0 and Vel0, the surface layer's, to DTn
	// and Veln) and surface-layer elevations (Elev0, Elev1, which the delay mode and surface-delay scheme use) from
	// the station tables into the ensemble, while the delay-time menu has delay times on
	public void solve(Ensemble ensemble) throws Exception
	{
		if (!SharedApplicationData.delayTimesOn)
			return;
		RefractionSession session = RefractionSession.getInstance();
		copy(ensemble, Tools_Ensemble.groupSource, session.shotTable(), session.shotIndexMap());
		copy(ensemble, Tools_Ensemble.groupReceiver, session.receiverTable(), session.receiverIndexMap());
	}

	protected void copy(Ensemble ensemble, String group, Table_Abstract table, HashMap_Integer rows) throws Exception
	{
		int station = ensemble.dictionary().getEntryIndex(group, Tools_Ensemble.keyStation);
		ArrayList<String> names = new ArrayList<String>();
		for (int k = 0; k <= model.layerCount(); k++)
		{
			names.add(Pecos.getColNameDT(k));
			names.add(Pecos.getColNameVel(k));
		}
		names.add(Pecos.getColNameElev(0));
		names.add(Pecos.getColNameElev(1));
		for (String name : names)
		{
			if (!table.column_exists(name))
				continue;
			int column = table.column_indexOfColumn(name);
			int entry = ensemble.dictionary().addEntry(group, name, DataType.Float);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				Column_Abstract h = ensemble.trace(i).header();
				int s = h.getInt(station);
				if (rows.containsKey(s))
					h.putFloat(entry, table.getFloat(rows.get(s), column));
			}
		}
	}

	// modelled first break (ms) of each trace: offset over the refractor velocity plus the
	// source and/or receiver delay times, into the trace entry Horizon0
	public void compute(Ensemble ensemble, boolean sourceDelays, boolean receiverDelays, boolean lt, boolean st, boolean is) throws Exception
	{
		solve(ensemble);
		ensemble.prepDelayTimeAnalysisIndices();
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX);
		int sy = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
		int rx = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX);
		int ry = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
		int out = d.addEntry(Tools_Ensemble.groupTrace, Pecos.getColNameHorizon(0), DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract h = ensemble.trace(i).header();
			double x0 = h.getDouble(sx), y0 = h.getDouble(sy), x1 = h.getDouble(rx), y1 = h.getDouble(ry);
			double offset = Math.hypot(x1 - x0, y1 - y0);
			int k = model.getDelay(0.5 * (x0 + x1), 0.5 * (y0 + y1), offset);
			double vs = value(h, ensemble.sourceVelocityIndexes[k]), vr = value(h, ensemble.receiverVelocityIndexes[k]);
			double v = vs > 0 && vr > 0 ? 2.0 / (1.0 / vs + 1.0 / vr) : Math.max(vs, vr);
			if (!(v > 0))
				continue;
			double t = 1000.0 * offset / v;
			if (sourceDelays && k > 0)
				t += value(h, d.getEntryIndex(Tools_Ensemble.groupSource, Pecos.getColNameDT(k)));
			if (receiverDelays && k > 0)
				t += value(h, d.getEntryIndex(Tools_Ensemble.groupReceiver, Pecos.getColNameDT(k)));
			h.putFloat(out, (float) t);
		}
	}

	protected static double value(Column_Abstract h, int entry) throws Exception
	{
		return entry < 0 ? 0.0 : h.getDouble(entry);
	}
}
