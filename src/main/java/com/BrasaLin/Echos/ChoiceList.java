package com.BrasaLin.Echos;

import java.util.ArrayList;

/** The choices of one side (shots: primary, receivers: secondary) of an Echos import. */
public class ChoiceList
{
	private final ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();

	public static ChoiceList createPrimary()
	{
		return new ChoiceList();
	}

	public static ChoiceList createSecondary()
	{
		return new ChoiceList();
	}

	public ArrayList<ChoiceItem> getItems()
	{
		return items;
	}
}
