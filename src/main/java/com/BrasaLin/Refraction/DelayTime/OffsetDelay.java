package com.BrasaLin.Refraction.DelayTime;

// Flat layers over a refractor: thresholds[i] is the velocity of layer i, depths[i] its thickness.
// delay(k) is the one-way delay time (ms) of a station over refractor k (k <= count).
public class OffsetDelay
{
	public int count;
	public double[] thresholds = new double[11];
	public double[] depths = new double[11];

	public double delay(int k)
	{
		double vk = thresholds[k], sum = 0.0;
		for (int i = 0; i < k && i < count; i++)
		{
			double vi = thresholds[i];
			sum += depths[i] * Math.sqrt(vk * vk - vi * vi) / (vk * vi);
		}
		return 1000.0 * sum;
	}
}
