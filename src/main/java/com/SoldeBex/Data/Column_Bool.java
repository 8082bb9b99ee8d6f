/*
 * Stores boolean entries in a growing array and shows them to numbers as 1 and 0. A write through
 * putDouble stores true for any nonzero value, and text goes through Boolean.parseBoolean, so any
 * text other than "true" (case ignored, blanks trimmed) becomes false. Column_Typed's ensure grows
 * the array and raises the count before each write.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

// A table column of boolean values (1 and 0 as numbers)
public class Column_Bool extends Column_Typed
{
	protected boolean[] values = new boolean[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Bool;
	}

	@Override
	protected int capacity()
	{
		return values.length;
	}

	@Override
	protected void resize(int capacity)
	{
		values = Arrays.copyOf(values, capacity);
	}

	@Override
	protected void copyValue(int from, int to)
	{
		values[to] = values[from];
	}

	@Override
	protected void clearValue(int index)
	{
		values[index] = false;
	}

	@Override
	protected Column_Typed newColumn()
	{
		return new Column_Bool();
	}

	// false before true
	@Override
	public void sort(int mode)
	{
		// Counting sort: the first falseCount entries are set to false and the rest up to count to
		// true, so [true, false, true] becomes [false, true, true].
		int falseCount = 0;
		for (int i = 0; i < count; i++)
		{
			falseCount += values[i] ? 0 : 1;
		}
		Arrays.fill(values, 0, falseCount, false);
		Arrays.fill(values, falseCount, count, true);
	}

	@Override
	public void putDouble(int index, double d) throws Exception
	{
		ensure(index);
		values[index] = (d != 0);
		setModified(index);
	}

	@Override
	public double getDouble(int index)
	{
		return values[index] ? 1 : 0;
	}

	@Override
	public void putString(int index, String str) throws Exception
	{
		putBool(index, Boolean.parseBoolean(str.trim()));
	}

	@Override
	public String getString(int index)
	{
		return Boolean.toString(values[index]);
	}
}
