/*
 * Collects traces from ensembles into gathers keyed by the grid cell of their source–receiver
 * midpoint, so traces whose midpoints fall in the same cellSize square share a gather. prepare
 * sets the grid and clears the gathers, and append adds each trace within maxOffset. flush or
 * finishAppending writes the settings and gathers to one file in the directory, which the
 * constructor reads back. selectNearestCMP then fills an ensemble with the gather whose average
 * midpoint lies nearest a point, putting each offset in its trace header.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** Common-midpoint gathers collected from appended ensembles on a square grid of cells, kept in a file of
 * the project's directory; the gather nearest a point can be read back into an ensemble. */
public class SparseCmpGatherManager
{
	/**
	 * One grid cell: the running sums of the trace midpoints, whose average is the gather's
	 * position, and the kept samples with each trace's offset at the same list index.
	 */
	protected static class Gather implements Serializable
	{
		double sumX, sumY;
		ArrayList<float[]> traces = new ArrayList<float[]>();
		ArrayList<Double> offsets = new ArrayList<Double>();
	}

	/** Most and fewest traces a gather keeps / needs. */
	public int upperLimit = 100000, lowerLimit = 0;
	/** Time window of the kept samples (ms); all samples when endTime <= startTime. */
	public double startTime, endTime;
	/** Midpoint of the gather chosen by selectNearestCMP. */
	public double selectedX, selectedY;

	protected String directory;
	/**
	 * Defaults used until prepare or a read file sets them; an offset limit of Double.MAX_VALUE
	 * keeps every trace.
	 */
	protected double maxOffset = Double.MAX_VALUE, cellSize = 1.0;
	protected float sampleInterval = 1f;
	/**
	 * Keyed by the packed cell indices that append builds.
	 */
	protected HashMap<Long, Gather> gathers = new HashMap<Long, Gather>();

	public SparseCmpGatherManager(String directory)
	{
		this.directory = directory;
		File file = file();
		if (file.exists())
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
			{
				maxOffset = in.readDouble();
				cellSize = in.readDouble();
				sampleInterval = in.readFloat();
				startTime = in.readDouble();
				endTime = in.readDouble();
				@SuppressWarnings("unchecked")
				HashMap<Long, Gather> read = (HashMap<Long, Gather>) in.readObject();
				gathers = read;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/** Starts anew with traces up to maxOffset collected in cells of cellSize. */
	public void prepare(double maxOffset, double cellSize)
	{
		this.maxOffset = maxOffset;
		this.cellSize = cellSize;
		gathers.clear();
	}

	public void append(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// Header indices of the source and receiver X and Y entries, used for every trace below.
		int sx = d.addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyX, DataType.Double);
		int sy = d.addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyY, DataType.Double);
		int rx = d.addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, DataType.Double);
		int ry = d.addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, DataType.Double);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double x0 = trace.header().getDouble(sx), y0 = trace.header().getDouble(sy);
			double x1 = trace.header().getDouble(rx), y1 = trace.header().getDouble(ry);
			// The offset is the straight source–receiver distance: source (0,0) and receiver
			// (30,40) give 50.
			double offset = Math.hypot(x1 - x0, y1 - y0);
			if (offset > maxOffset || !trace.hasData())
			{
				continue;
			}
			double x = 0.5 * (x0 + x1), y = 0.5 * (y0 + y1);
			// The cell column index fills the upper 32 bits and the masked row index the lower 32,
			// so a negative row does not spill into the column bits. With cellSize 10, the
			// midpoint (25,-3) falls in cell (2,-1).
			long key = (Math.round(Math.floor(x / cellSize)) << 32) ^ (Math.round(Math.floor(y / cellSize)) & 0xffffffffL);
			Gather gather = gathers.computeIfAbsent(key, k -> new Gather());
			// Skipping before the sums are updated keeps the average midpoint over the kept traces
			// only.
			if (gather.traces.size() >= upperLimit)
			{
				continue;
			}
			// The sample interval of the last trace appended is the one saved for all gathers.
			sampleInterval = trace.data().getSampleInterval();
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			if (endTime > startTime)
			{
				// Times become sample indices counted from the first sample and are clamped to the
				// trace. With interval 4 and window 100..200, samples 25 to 49 are kept.
				int first = (int) Math.max(0, Math.min(samples.length, startTime / sampleInterval));
				int last = (int) Math.max(first, Math.min(samples.length, endTime / sampleInterval));
				samples = java.util.Arrays.copyOfRange(samples, first, last);
			}
			gather.sumX += x;
			gather.sumY += y;
			gather.traces.add(samples);
			gather.offsets.add(offset);
		}
	}

	public void finishAppending() throws Exception
	{
		flush(false);
	}

	/** Writes the gathers to the file, dropping those with fewer than lowerLimit traces; clears them when release. */
	public void flush(boolean release) throws Exception
	{
		// At least one trace is always required, so a gather left empty is dropped as well. The
		// drop applies in memory, not only in the file.
		gathers.values().removeIf(g -> g.traces.size() < Math.max(lowerLimit, 1));
		// Overwrites the file, writing in the order the constructor reads.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file())))
		{
			out.writeDouble(maxOffset);
			out.writeDouble(cellSize);
			out.writeFloat(sampleInterval);
			out.writeDouble(startTime);
			out.writeDouble(endTime);
			out.writeObject(gathers);
		}
		if (release)
		{
			gathers = new HashMap<Long, Gather>();
		}
	}

	public int size()
	{
		return gathers.size();
	}

	public boolean valid()
	{
		return !gathers.isEmpty();
	}

	/** Fills the ensemble with the gather whose midpoint is nearest the point (offsets in the trace headers). */
	public void selectNearestCMP(double x, double y, Ensemble ensemble) throws Exception
	{
		Gather nearest = null;
		double best = Double.MAX_VALUE;
		for (Gather g : gathers.values())
		{
			int n = g.traces.size();
			// Distance from the point to the gather's average midpoint; on a tie the first gather
			// met in map order wins.
			double distance = Math.hypot(g.sumX / n - x, g.sumY / n - y);
			if (distance < best)
			{
				best = distance;
				nearest = g;
			}
		}
		// The ensemble is cleared even when there is no gather, so it ends up empty in that case.
		ensemble.clearTraces(true);
		if (nearest == null)
		{
			return;
		}
		selectedX = nearest.sumX / nearest.traces.size();
		selectedY = nearest.sumY / nearest.traces.size();
		// Each trace's offset goes into the header entry at this index, and traces keep the order
		// in which they were appended.
		int offsetKey = ensemble.dictionary().addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Double);
		for (int t = 0; t < nearest.traces.size(); t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(offsetKey, nearest.offsets.get(t));
			trace.data().insertArray(nearest.traces.get(t), nearest.traces.get(t).length);
			trace.data().setSampleInterval(sampleInterval);
			// Traces cut to a time window start at startTime; full traces start at 0.
			trace.data().setFirstSampleCoord((float) (endTime > startTime ? startTime : 0));
		}
	}

	protected File file()
	{
		// The single file that every manager of the same directory reads and writes.
		return new File(directory, "sparse-cmp-gathers.bin");
	}
}
