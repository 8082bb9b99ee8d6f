package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;

/** The named header entries of an ensemble; an entry's index is its slot in every trace header. */
public class EnsembleHeaderDictionary
{
	public static class Entry
	{
		public DataType type;
		public String group;
		public int index;
		public String name;
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	/** Returns the index of the entry, adding it first when it is missing. */
	public int addEntry(String group, String name, DataType type)
	{
		int index = getEntryIndex(group, name);
		if (index >= 0)
		{
			return index;
		}
		Entry entry = new Entry();
		entry.group = group;
		entry.name = name;
		entry.type = type;
		entry.index = entries.size();
		entries.add(entry);
		return entry.index;
	}

	/** Returns the index of the entry, or -1 when there is none. */
	public int getEntryIndex(String group, String name)
	{
		for (Entry entry : entries)
		{
			if (same(entry.group, group) && same(entry.name, name))
			{
				return entry.index;
			}
		}
		return -1;
	}

	public boolean containsEntry(String group, String name)
	{
		return getEntryIndex(group, name) >= 0;
	}

	public DataType getPreferredType(String group, String name)
	{
		int index = getEntryIndex(group, name);
		return index < 0 ? DataType.Double : entries.get(index).type;
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public int size()
	{
		return entries.size();
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
