package com.BrasaLin.Tools;

// Checks on arrays of numbers.
public class NumericChecks
	{
	protected static final NumericChecks instance = new NumericChecks();

	public static NumericChecks getInstance()
		{
		return instance;
		}

	// true when every value lies within [min, max]
	public boolean allWithin(double[] values, double min, double max)
		{
		for (double value : values)
			if (value < min || value > max)
				return false;
		return true;
		}
	}
