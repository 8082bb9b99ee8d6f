package com.BrasaLin.Math.Filter;

// Low pass of Butterworth shape: 1 / sqrt(1 + (f / frequency)^(2 order)).
public class FilterParams
{
	protected float frequency = 60f, order = 2f;

	public void setFrequency(float frequency) {this.frequency = frequency;}
	public void setOrder(float order) {this.order = order;}

	public double response(double f)
	{
		return 1.0 / Math.sqrt(1.0 + Math.pow(f / frequency, 2.0 * order));
	}
}
