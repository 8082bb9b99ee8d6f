package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// The refraction model of a 3D survey on the project's bin grid: in each bin the apparent velocity (m/s) of the
// first breaks whose midpoints fall in it, from a straight line fitted to their pick times (ms) against offset.
// Built from a scan of the trace table, kept in the project folder (file ModelLayer) and drawn as a map.
// The depth range it is given is kept; what it steered is not known.
public class ModelLayer implements Paintable
{
	public double x, y, worldX, worldY;     // centre of the bin last collected, and the point asked for
	public double firstDepth, depthStep;
	protected Field2D field;                // the built model, null when there is none
	protected double[][][] sums;            // per bin: n, sum offset, sum time, sum offset^2, sum offset*time

	protected File file()
	{
		return new File(RefractionSession.getInstance().projectPath(), "ModelLayer");
	}

	public void setDepthRange(double first, double step)
	{
		firstDepth = first;
		depthStep = step;
	}

	public boolean hasModel() {return field != null;}

	public void clear()
	{
		field = null;
		sums = null;
	}

	// drops the model and reads the saved one again
	public void reload(ITraceTable_Wrapper project) throws Exception
	{
		clear();
		load();
	}

	public void addPick(double mx, double my, double offset, double time)
	{
		if (field == null)
			field = new Field2D(RefractionSession.getInstance().getGrid3D());
		if (sums == null)
			sums = new double[field.numInline()][field.numCrossline()][5];
		field.setWorldLocation(mx, my);
		int i = field.inlineRelativeToMin, j = field.crosslineRelativeToMin;
		if (i < 0 || j < 0 || i >= sums.length || j >= sums[i].length)
			return;
		double[] s = sums[i][j];
		s[0]++;
		s[1] += offset;
		s[2] += time;
		s[3] += offset * offset;
		s[4] += offset * time;
	}

	// the velocity of each bin's fit; bins without a rising fit stay 0. Saves the model.
	public void build() throws Exception
	{
		if (sums == null)
			return;
		for (int i = 0; i < sums.length; i++)
			for (int j = 0; j < sums[i].length; j++)
			{
				double[] s = sums[i][j];
				double d = s[0] * s[3] - s[1] * s[1];
				double slope = s[0] > 1 && d != 0 ? (s[0] * s[4] - s[1] * s[2]) / d : 0;
				field.data[i][j] = slope > 0 ? (float) (1000.0 / slope) : 0f;
			}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file())))
		{
			out.writeInt(field.data.length);
			out.writeInt(field.data.length == 0 ? 0 : field.data[0].length);
			for (float[] row : field.data)
				for (float v : row)
					out.writeFloat(v);
		}
	}

	// reads the saved model when there is one for the grid of the project
	public void load() throws Exception
	{
		if (!file().exists())
			return;
		Field2D f = new Field2D(RefractionSession.getInstance().getGrid3D());
		try (DataInputStream in = new DataInputStream(new FileInputStream(file())))
		{
			if (in.readInt() != f.numInline() || in.readInt() != f.numCrossline())
				return;
			for (float[] row : f.data)
				for (int j = 0; j < row.length; j++)
					row[j] = in.readFloat();
		}
		field = f;
	}

	public void updateDisplay()
	{
		if (field != null)
			field.build();
	}

	// puts the traces of the bin holding (wx, wy) into the ensemble
	public void collectTraces(Ensemble ensemble, double wx, double wy) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Grid3D_Conversion grid = session.getGrid3D();
		grid.setWorldLocation(wx, wy);
		worldX = wx;
		worldY = wy;
		x = grid.getWorldX(grid.inlineCoord, grid.crosslineCoord);
		y = grid.getWorldY(grid.inlineCoord, grid.crosslineCoord);
		ensemble.clearTraces(false);
		session.ensemble_Bin3D(ensemble, grid.inlineCoord, grid.crosslineCoord, 0, true);
	}

	public void paint(Graphics2D g, PlotView view)
	{
		if (field != null)
			field.paint(g, view);
	}
}
