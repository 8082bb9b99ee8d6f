package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;

// Value statistics of a seismic line kept in a text file: count, minimum, maximum.
public class StatsFile
{
	protected int count;
	protected double minValue, maxValue;

	public StatsFile(String path)
	{
		try
		{
			if (!new File(path).exists())
				return;
			String[] f = new String(Files.readAllBytes(new File(path).toPath())).trim().split("\\s+");
			count = Integer.parseInt(f[0]);
			minValue = Double.parseDouble(f[1]);
			maxValue = Double.parseDouble(f[2]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getCount() {return count;}
	public double getMinValue() {return minValue;}
	public double getMaxValue() {return maxValue;}

	// whether the line has values yet
	public boolean hasData() {return count > 0;}
}
