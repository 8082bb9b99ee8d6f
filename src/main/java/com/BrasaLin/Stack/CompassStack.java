package com.BrasaLin.Stack;

import java.io.File;
import java.util.ArrayList;

// The stack lines of a project: one sub-directory each of its directory.
public class CompassStack
{
	protected String directory;
	protected ArrayList<String> entries = new ArrayList<>();

	public CompassStack(String directory)
	{
		this.directory = directory.endsWith(File.separator) ? directory : directory + File.separator;
		refresh();
	}

	public String getDirectory() {return directory;}

	// the number of lines so far
	public int getCurrentNumber() {return entries.size();}

	// a line name not in use yet
	public String nextEntryName()
	{
		int n = entries.size() + 1;
		while (entries.contains(Integer.toString(n)))
			n++;
		return Integer.toString(n);
	}

	// false when a line of that name is there already
	public boolean addEntry(String name)
	{
		if (entries.contains(name))
			return false;
		entries.add(name);
		return true;
	}

	// the velocity functions placed on the map for the lines; none until one is added
	protected LayerStack flags = new LayerStack();

	public LayerStack getFlags() {return flags;}

	// the lines are read again from the directory
	public void refresh()
	{
		entries.clear();
		File[] files = new File(directory).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory())
				entries.add(files[i].getName());
	}
}
