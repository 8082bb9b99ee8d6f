package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeMap;

/** Splits an ensemble into groups of its traces; each group is an ensemble sharing the parent's traces and dictionary. */
public class EnsembleGroupManager
{
	public static class GroupInfo
	{
		public int id;
		public int value;
		public Ensemble ensemble = new Ensemble();
	}

	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	protected Ensemble parent;

	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
	}

	/** One group for all traces. */
	public void prepareNoGrouping()
	{
		groups.clear();
		GroupInfo info = newGroup(0);
		info.ensemble.traces.addAll(parent.traces);
	}

	/** Consecutive groups of at most count traces. */
	public void prepareGroupsBasedOnCount(int count)
	{
		groups.clear();
		for (int t = 0; t < parent.traceCount(); t++)
		{
			if (t % Math.max(count, 1) == 0)
			{
				newGroup(groups.size());
			}
			groups.get(groups.size() - 1).ensemble.traces.add(parent.trace(t));
		}
	}

	/** One group per value of an integer header, in ascending order of the value. */
	public void prepareGroupsBasedOnInteger(String group, String name)
	{
		groups.clear();
		try
		{
			int key = parent.dictionary().getEntryIndex(group, name);
			TreeMap<Integer, GroupInfo> byValue = new TreeMap<Integer, GroupInfo>();
			for (int t = 0; t < parent.traceCount(); t++)
			{
				int value = parent.trace(t).header().getInt(key);
				GroupInfo info = byValue.get(value);
				if (info == null)
				{
					info = new GroupInfo();
					info.value = value;
					info.ensemble.dictionary = parent.dictionary;
					byValue.put(value, info);
				}
				info.ensemble.traces.add(parent.trace(t));
			}
			for (GroupInfo info : byValue.values())
			{
				info.id = groups.size();
				groups.add(info);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private GroupInfo newGroup(int value)
	{
		GroupInfo info = new GroupInfo();
		info.id = groups.size();
		info.value = value;
		info.ensemble.dictionary = parent.dictionary;
		groups.add(info);
		return info;
	}
}
