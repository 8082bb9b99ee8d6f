/*
 * Stores double entries in an array that Column_Typed grows on demand. Every other numeric and
 * text conversion of the base class reaches this column through putDouble and getDouble, which
 * store and return the value unchanged.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

// A table column of double values
public class Column_Double extends Column_Typed
{
	protected double[] values = new double[defaultSize];

	@Override
	public DataType type()
	{
		return DataType.Double;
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
		return new Column_Double();
	}

	// Ascending order
	@Override
	public void sort(int mode)
	{
		// Only the first count entries are sorted, so the spare zeros past count never move into
		// the ordered part.
		Arrays.sort(values, 0, count);
	}

	@Override
	public void putDouble(int index, double d) throws Exception
	{
		ensure(index);
		values[index] = d;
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
		return Double.toString(values[index]);
	}
}
