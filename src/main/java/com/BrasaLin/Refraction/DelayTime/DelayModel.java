package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

// The delay-time model: at control points (x, y) the crossover offsets at which the first
// break passes from one refractor to the next. Stored as text, one point a line: x y offsets...
// Listeners hear of every change.
public class DelayModel extends GenericObjectListener
{
	protected static class Entry
	{
		double x, y;
		double[] crossovers;
	}

	protected ArrayList<Entry> entries = new ArrayList<>();
	public String errorMessage;

	public int getCount() {return entries.size();}

	public double getX(int index) {return entries.get(index).x;}

	public double getY(int index) {return entries.get(index).y;}

	public double[] getCrossovers(int index) {return entries.get(index).crossovers.clone();}

	// a control point at (x, y) with its crossovers; index = count adds one
	public void setEntry(int index, double x, double y, double[] crossovers)
	{
		Entry e = new Entry();
		e.x = x;
		e.y = y;
		e.crossovers = crossovers.clone();
		if (index < entries.size())
			entries.set(index, e);
		else
			entries.add(e);
		broadcast(this, null);
	}

	// the control point nearest (x, y), -1 when there is none
	public int nearest(double x, double y)
	{
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < entries.size(); i++)
		{
			double d = (entries.get(i).x - x) * (entries.get(i).x - x) + (entries.get(i).y - y) * (entries.get(i).y - y);
			if (d < bestDistance)
			{
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	// refractors below the surface layer: the most crossovers of a point
	public int layerCount()
	{
		int n = 0;
		for (Entry e : entries)
			n = Math.max(n, e.crossovers.length);
		return n;
	}

	public int getPickCount()
	{
		int n = 0;
		for (Entry e : entries)
			n += e.crossovers.length;
		return n;
	}

	public boolean isComplete(int index)
	{
		return entries.get(index).crossovers.length == layerCount();
	}

	// crossovers positive and increasing
	public boolean isEntryValid(int index)
	{
		double last = 0.0;
		for (double c : entries.get(index).crossovers)
		{
			if (!(c > last))
				return false;
			last = c;
		}
		return true;
	}

	public boolean isValid()
	{
		for (int i = 0; i < entries.size(); i++)
			if (!isEntryValid(i) || !isComplete(i))
			{
				errorMessage = Integer.toString(i);
				return false;
			}
		errorMessage = null;
		return true;
	}

	// the refractor of the first break at this offset, from the point nearest (x, y): 0 for the direct wave
	public int getDelay(double x, double y, double offset)
	{
		int i = nearest(x, y);
		Entry best = i < 0 ? null : entries.get(i);
		int layer = 0;
		while (best != null && layer < best.crossovers.length && offset >= best.crossovers[layer])
			layer++;
		return layer;
	}

	// puts each trace's refractor (at its midpoint and offset) into the trace header entry name
	public void writeToEnsemble(Ensemble ensemble, String name) throws Exception
	{
		int sx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX);
		int sy = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
		int rx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX);
		int ry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
		int out = ensemble.dictionary().addEntry(Tools_Ensemble.groupTrace, name, DataType.Int);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract h = ensemble.trace(i).header();
			double x0 = h.getDouble(sx), y0 = h.getDouble(sy), x1 = h.getDouble(rx), y1 = h.getDouble(ry);
			h.putInt(out, getDelay(0.5 * (x0 + x1), 0.5 * (y0 + y1), Math.hypot(x1 - x0, y1 - y0)));
		}
	}

	protected static ArrayList<Entry> read(String file) throws Exception
	{
		ArrayList<Entry> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			for (String line; (line = in.readLine()) != null; )
			{
				String[] f = line.trim().split("\\s+");
				if (f.length < 2)
					continue;
				Entry e = new Entry();
				e.x = Double.parseDouble(f[0]);
				e.y = Double.parseDouble(f[1]);
				e.crossovers = new double[f.length - 2];
				for (int k = 2; k < f.length; k++)
					e.crossovers[k - 2] = Double.parseDouble(f[k]);
				list.add(e);
			}
		}
		return list;
	}

	protected int indexAt(Entry e)
	{
		for (int i = 0; i < entries.size(); i++)
			if (entries.get(i).x == e.x && entries.get(i).y == e.y)
				return i;
		return -1;
	}

	// mode 0 load, 1 append all, 2 add new points only, 3 replace points and add new, 4 update existing points only
	protected void readFile(String file, int mode)
	{
		try
		{
			ArrayList<Entry> list = read(file);
			if (mode == 0)
				entries.clear();
			for (Entry e : list)
			{
				int i = mode == 0 || mode == 1 ? -1 : indexAt(e);
				if (i >= 0 && mode >= 3)
					entries.set(i, e);
				else if (i < 0 && mode != 4)
					entries.add(e);
			}
			errorMessage = null;
		}
		catch (Exception e)
		{
			errorMessage = e.getMessage();
		}
		broadcast(this, null);
	}

	public void loadFromFile(String file) {readFile(file, 0);}
	public void appendFromFile(String file) {readFile(file, 1);}
	public void mergeFromFile(String file) {readFile(file, 2);}
	public void replaceFromFile(String file) {readFile(file, 3);}
	public void importFromFile(String file) {readFile(file, 4);}

	public void saveToFile(String file)
	{
		try (PrintWriter out = new PrintWriter(file))
		{
			for (Entry e : entries)
			{
				StringBuilder line = new StringBuilder().append(e.x).append(' ').append(e.y);
				for (double c : e.crossovers)
					line.append(' ').append(c);
				out.println(line);
			}
			errorMessage = null;
		}
		catch (Exception e)
		{
			errorMessage = e.getMessage();
		}
	}
}
