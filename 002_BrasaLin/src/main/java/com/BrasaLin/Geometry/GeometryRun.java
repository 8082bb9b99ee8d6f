package com.BrasaLin.Geometry;

import com.BrasaLin.Windows.ASCII.AsciiValue;

// A geometry being made from its input files: the inputs are the ASCII files of its keys;
// prepare stores the setup and the inputs, run loads and indexes the tables.
public class GeometryRun extends GeometryLoader
{
	public GeometryRun(String name) throws Exception
	{
		super(name);
	}

	public AsciiValue getInput(String key)
	{
		return getAsciiFile(key);
	}

	public void prepare()
	{
		save();
		saveAsciiFiles();
	}

	public boolean run()
	{
		return initialize();
	}
}
