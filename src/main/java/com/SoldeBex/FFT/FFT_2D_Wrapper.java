package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_2D;

// The frequency-wavenumber transform of a gather: columns are traces of equal length
public class FFT_2D_Wrapper
{
	protected int rows, columns;

	// data[column][2 * row], complex interleaved
	protected float[][] data;

	public void setExternalDimensions(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		data = new float[columns][2 * rows];
	}

	public void insertColumn_Float(int column, float[] values)
	{
		java.util.Arrays.fill(data[column], 0);
		for (int r = 0; r < Math.min(rows, values.length); r++)
		{
			data[column][2 * r] = values[r];
		}
	}

	// The real part of the column
	public void getColumn_Float(int column, float[] values)
	{
		for (int r = 0; r < Math.min(rows, values.length); r++)
		{
			values[r] = data[column][2 * r];
		}
	}

	public void forward()
	{
		new FloatFFT_2D(columns, rows).complexForward(data);
	}

	public void inverse()
	{
		new FloatFFT_2D(columns, rows).complexInverse(data, true);
	}

	// Zeroes the highest highFraction of the frequencies and the highest lowFraction of the wavenumbers
	public void filter(double highFraction, double lowFraction)
	{
		for (int c = 0; c < columns; c++)
		{
			double k = Math.min(c, columns - c) / (columns / 2.0);
			for (int r = 0; r < rows; r++)
			{
				double f = Math.min(r, rows - r) / (rows / 2.0);
				if (f > 1 - highFraction || k > 1 - lowFraction)
				{
					data[c][2 * r] = 0;
					data[c][2 * r + 1] = 0;
				}
			}
		}
	}
}
