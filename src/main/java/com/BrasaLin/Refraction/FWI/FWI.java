package com.BrasaLin.Refraction.FWI;

import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * A saved FWI model: velocities (m/s) on the project's bin grid at levels spaced verticalSpacing below the top
 * elevation originZ. It is the folder of its name in the project's FWI folder, with the file "model" (int level
 * count, doubles originZ and verticalSpacing, then the velocities as floats, inline by inline, crossline by
 * crossline, top level first) and the history of what was done with it. It gives maps of the model, the vertical
 * time below a station, and for each station the time down a depth.
 */
public class FWI {

	/** A value kept for a station (by its id). */
	public static class StationValue {
		public double value;
	}

	public HashMap_Integers<StationValue> shotValues = new HashMap_Integers<StationValue>();
	public HashMap_Integers<StationValue> receiverValues = new HashMap_Integers<StationValue>();
	/** What evaluate gave. */
	public double result;
	protected String name;
	protected Field2D grid;
	protected float[][][] velocity;
	protected double originZ, verticalSpacing;
	protected History history;

	public FWI(String name) throws Exception {
		this.name = name;
		String folder = new File(RefractionSession.getInstance().fwiDirectory(), name).getPath();
		grid = new Field2D(RefractionSession.getInstance().getGrid3D());
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(folder, "model"))))) {
			int levels = in.readInt();
			originZ = in.readDouble();
			verticalSpacing = in.readDouble();
			velocity = new float[grid.numInline()][grid.numCrossline()][levels];
			for (float[][] inline : velocity)
				for (float[] column : inline)
					for (int k = 0; k < levels; k++) column[k] = in.readFloat();
		}
		history = new History(new File(folder, "history").getPath());
	}

	public String name() { return name; }
	public int countX() { return velocity.length; }
	public int countY() { return grid.numCrossline(); }
	public int countZ() { return velocity.length == 0 ? 0 : velocity[0][0].length; }
	public double originZ() { return originZ; }
	public double horizontalSpacing() { return grid.inlineBinSize(); }
	public double verticalSpacing() { return verticalSpacing; }
	public History history() { return history; }

	protected Field2D map(int kind, int level, double depth) {
		Field2D f = new Field2D(RefractionSession.getInstance().getGrid3D());
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++) {
				float[] v = velocity[i][j];
				if (kind == 0) {
					double sum = 0;
					for (float value : v) sum += value;
					f.data[i][j] = (float) (sum / v.length);
				} else if (kind == 1) f.data[i][j] = v[level];
				else if (kind == 2) f.data[i][j] = 1000f / v[level];
				else f.data[i][j] = (float) velocityAt(v, depth);
			}
		return f;
	}

	/** The mean velocity of each column. */
	public Field2D mapGrid() { return map(0, 0, 0); }

	/** The velocities of the level. */
	public Field2D levelGrid(int level) { return map(1, level, 0); }

	/** The slowness (ms/m) of the level. */
	public Field2D alternateLevelGrid(int level) { return map(2, level, 0); }

	/** The velocities at that depth below the top, linear between levels. */
	public Field2D gridAtDepth(float depth) { return map(3, 0, depth); }

	protected double velocityAt(float[] v, double depth) {
		double k = Math.max(0.0, Math.min(v.length - 1, depth / verticalSpacing));
		int k0 = (int) k, k1 = Math.min(k0 + 1, v.length - 1);
		return v[k0] + (k - k0) * (v[k1] - v[k0]);
	}

	/** The one-way time (ms) from depth top to depth bottom below the model top through the column nearest (x, y). */
	protected double time(double x, double y, double top, double bottom) {
		grid.setWorldLocation(x, y);
		int i = Math.max(0, Math.min(countX() - 1, grid.inlineRelativeToMin));
		int j = Math.max(0, Math.min(countY() - 1, grid.crosslineRelativeToMin));
		double t = 0, step = verticalSpacing / 10.0;
		for (double d = top; d < bottom; d += step) t += Math.min(step, bottom - d) / velocityAt(velocity[i][j], d);
		return 1000.0 * t;
	}

	/**
	 * Sets result: the vertical time (ms) from the station's elevation z down to the datum elevation, at most
	 * maxDepth, less the time at the replacement velocity when that is positive.
	 */
	public void evaluate(double x, double y, double z, double datum, double replacementVelocity, double maxDepth) {
		double thickness = Math.min(z - datum, maxDepth);
		result = time(x, y, originZ - z, originZ - z + thickness);
		if (replacementVelocity > 0) result -= 1000.0 * thickness / replacementVelocity;
	}

	/** Keeps for each shot and receiver the time (ms) down depth below the model top there. The second flag is not known; unused. */
	public void run(float depth, boolean applyStatic) throws Exception {
		RefractionSession session = RefractionSession.getInstance();
		fill(shotValues, session.shotTable(), depth);
		fill(receiverValues, session.receiverTable(), depth);
	}

	protected void fill(HashMap_Integers<StationValue> values, Table_Abstract table, float depth) throws Exception {
		values.clear();
		int x = table.column_indexOfColumn(Tools_Ensemble.keyX), y = table.column_indexOfColumn(Tools_Ensemble.keyY);
		for (int row = 0; row < table.row_count(); row++) {
			StationValue s = new StationValue();
			s.value = time(table.getDouble(row, x), table.getDouble(row, y), 0, depth);
			values.put(s, table.getInt(row, 0));
		}
	}
}
