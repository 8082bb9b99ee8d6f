package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.Messenger;

// The tomography result: a velocity field and the stations it was solved for. Sampled at map
// points and along lines; tells the program when station times change.
public class TomographyModel
{
	public static class TomographyNode
	{
	}

	public HashMap_Integers<TomographyNode> shotNodes = new HashMap_Integers<TomographyNode>();
	public HashMap_Integers<TomographyNode> receiverNodes = new HashMap_Integers<TomographyNode>();
	public VelocityField field;
	public double sampledValue;
	public int sectionSamples = 100;

	public TomographyModel(VelocityField field)
	{
		this.field = field;
	}

	// the velocity at the top of the model at (x, y)
	public void sample(double x, double y, boolean bilinear, boolean velocity)
	{
		field.computeAt(x, y, false, velocity, !velocity, bilinear);
		sampledValue = velocity ? field.velocityProfile[0] : field.slownessProfile[0];
	}

	public TomographySection newSection()
	{
		return new TomographySection();
	}

	// the velocities below sectionSamples points from (x1, y1) to (x2, y2)
	public void fillSection(TomographySection section, double x1, double y1, double x2, double y2)
	{
		int n = sectionSamples;
		section.depth = field.depthAxis();
		section.spacing = Math.hypot(x2 - x1, y2 - y1) / n;
		section.values = new float[n][];
		for (int i = 0; i < n; i++)
		{
			double w = (i + 0.5) / n;
			field.computeAt(x1 + w * (x2 - x1), y1 + w * (y2 - y1), false, true, false, true);
			section.values[i] = field.velocityProfile;
		}
	}

	public void updateShots()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, null);
	}

	public void updateReceivers()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, null);
	}
}
