package com.BrasaLin.Refraction.Tomography.VNS;

import com.BrasaLin.Math.Field2D;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Messenger;

// The VNS velocity model: at each node of a bin grid the surface elevation and the velocity at
// each depth of the depth axis below it. Shot and receiver statics solved with it are kept by station.
public class VelocityField
{
	public static class Entry
	{
	}

	public HashMap_Integers<Entry> shotEntries = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<Entry>();
	public double worldX, worldY;
	public float[] interpolatedValues, velocityProfile, slownessProfile;
	protected Field2D grid;
	protected float[] depth;
	protected float[][] surface;
	protected float[][][] velocity;

	public VelocityField(Grid3D_Conversion geometry, float[] depth)
	{
		grid = new Field2D(geometry);
		this.depth = depth;
		surface = new float[grid.numInline()][grid.numCrossline()];
		velocity = new float[grid.numInline()][grid.numCrossline()][depth.length];
	}

	public int inlineCount() {return velocity.length;}
	public int crosslineCount() {return velocity.length == 0 ? 0 : velocity[0].length;}
	public float[] depthAxis() {return depth;}
	public Field2D geometry() {return grid;}
	public float[][] offsets() {return surface;}
	public float[][][] velocities() {return velocity;}

	public float[][][] slowness()
	{
		float[][][] s = new float[velocity.length][][];
		for (int i = 0; i < s.length; i++)
		{
			s[i] = new float[velocity[i].length][depth.length];
			for (int j = 0; j < s[i].length; j++)
				for (int k = 0; k < depth.length; k++)
					s[i][j][k] = 1f / velocity[i][j][k];
		}
		return s;
	}

	// world position of node (i, j)
	public void selectTrace(int i, int j)
	{
		worldX = grid.getX(i, j);
		worldY = grid.getY(i, j);
	}

	// the elevations of the depth axis below (x, y) and the velocity and slowness there, each when
	// asked for; bilinear between the four nodes around the point, else from the nearest node
	public void computeAt(double x, double y, boolean elevations, boolean velocities, boolean slownesses, boolean bilinear)
	{
		worldX = x;
		worldY = y;
		grid.setWorldLocation(x, y);
		double fi = grid.localInlineOffset / grid.inlineBinSize() - (grid.inlineMin() - grid.inlineAtOrigin()) / (double) grid.inlineIncrement();
		double fj = grid.localCrosslineOffset / grid.crosslineBinSize() - (grid.crosslineMin() - grid.crosslineAtOrigin()) / (double) grid.crosslineIncrement();
		if (!bilinear)
		{
			fi = Math.round(fi);
			fj = Math.round(fj);
		}
		int i0 = clamp(fi, inlineCount()), j0 = clamp(fj, crosslineCount());
		int i1 = Math.min(i0 + 1, inlineCount() - 1), j1 = Math.min(j0 + 1, crosslineCount() - 1);
		double wi = Math.max(0.0, Math.min(1.0, fi - i0)), wj = Math.max(0.0, Math.min(1.0, fj - j0));
		double top = mix(surface[i0][j0], surface[i1][j0], surface[i0][j1], surface[i1][j1], wi, wj);
		interpolatedValues = elevations ? new float[depth.length] : null;
		velocityProfile = velocities ? new float[depth.length] : null;
		slownessProfile = slownesses ? new float[depth.length] : null;
		for (int k = 0; k < depth.length; k++)
		{
			double v = mix(velocity[i0][j0][k], velocity[i1][j0][k], velocity[i0][j1][k], velocity[i1][j1][k], wi, wj);
			if (elevations)
				interpolatedValues[k] = (float) (top - depth[k]);
			if (velocities)
				velocityProfile[k] = (float) v;
			if (slownesses)
				slownessProfile[k] = (float) (1.0 / v);
		}
	}

	protected static int clamp(double f, int n)
	{
		return (int) Math.max(0, Math.min(n - 1, Math.floor(f)));
	}

	protected static double mix(double a, double b, double c, double d, double wi, double wj)
	{
		return (1 - wj) * ((1 - wi) * a + wi * b) + wj * ((1 - wi) * c + wi * d);
	}

	public void shotStaticsUpdated()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, null);
	}

	public void receiverStaticsUpdated()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, null);
	}
}
