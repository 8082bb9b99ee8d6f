/*
 * Stores float entries in a growing array. Column_Typed routes all other conversions through
 * putDouble and getDouble, so a double written here is narrowed to float and loses precision: 0.1
 * reads back as 0.10000000149011612.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

// A table column of float values
public class Column_Float extends Column_Typed
{
	protected float[] values = new float[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Float;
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
		values[index] = 0;
	}

	@Override
	protected Column_Typed newColumn()
	{
		return new Column_Float();
	}

	// Ascending order
	@Override
	public void sort(int mode)
	{
		// Only the first count entries are sorted ascending; the spare capacity past them is left
		// alone.
		Arrays.sort(values, 0, count);
	}

	@Override
	public void putDouble(int index, double d) throws Exception
	{
		ensure(index);
		values[index] = (float) d;
		setModified(index);
	}

	@Override
	public double getDouble(int index)
	{
		return values[index];
	}

	@Override
	public String getString(int index)
	{
		return Float.toString(values[index]);
	}
}
