package com.BrasaLin.Math.Filter;

// Trapezoid pass band: zero below f1, cosine ramp up to f2, one to f3, cosine ramp down to f4 (Hz).
public class BandpassParams
{
	protected float f1, f2, f3, f4;

	public void setFrequencies(float f1, float f2, float f3, float f4)
	{
		this.f1 = f1;
		this.f2 = f2;
		this.f3 = f3;
		this.f4 = f4;
	}

	public double response(double f)
	{
		if (f <= f1 || f >= f4)
			return 0.0;
		if (f < f2)
			return 0.5 - 0.5 * Math.cos(Math.PI * (f - f1) / (f2 - f1));
		if (f > f3)
			return 0.5 + 0.5 * Math.cos(Math.PI * (f - f3) / (f4 - f3));
		return 1.0;
	}
}
