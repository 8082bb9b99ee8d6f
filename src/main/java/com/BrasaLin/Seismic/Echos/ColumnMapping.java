package com.BrasaLin.Seismic.Echos;

import java.util.ArrayList;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

/** Which ensemble header each Echos gather header fills: one column per dictionary entry of a group, by name. */
public class ColumnMapping
{
	public static class ColumnSpec
	{
		public String xtName;
		public int headerKey;
		public int xtIndex = -1;
		public int xtType;
		public boolean mapped;
		public double defaultValue;
	}

	private final String group;
	private final boolean allGroups;
	private final ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

	public ColumnMapping(String group, boolean allGroups)
	{
		this.group = group;
		this.allGroups = allGroups;
	}

	/** Maps the headers of the dictionary (of the group, or all of them) to the gather headers of the same name. */
	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		columns.clear();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			if (!allGroups && !entry.group.equals(group))
				continue;
			ColumnSpec spec = new ColumnSpec();
			spec.xtName = entry.name;
			spec.headerKey = entry.index;
			columns.add(spec);
		}
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public ColumnSpec getColumn(int index)
	{
		return columns.get(index);
	}
}
