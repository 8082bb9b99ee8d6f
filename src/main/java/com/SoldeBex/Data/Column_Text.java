/*
 * Stores text entries and uses the empty string as the empty value, so a cleared or newly grown
 * entry holds "" rather than null. Numbers are written as their Java text form and read back by
 * parsing, with blank text read as 0. Booleans go through Boolean.toString and
 * Boolean.parseBoolean. The int, long and float getters of Column_Typed go through getDouble, so
 * getInt of "7.9" returns 7.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

// A table column of String values; numbers are read from and written as text
public class Column_Text extends Column_Typed
{
	protected String[] values = newValues(defaultSize);

	/**
	 * Every slot starts as "", so entries past count read as empty text rather than null.
	 */
	protected static String[] newValues(int size)
	{
		String[] a = new String[size];
		Arrays.fill(a, "");
		return a;
	}

	@Override
	public DataType type()
	{
		return DataType.Text;
	}

	@Override
	protected int capacity()
	{
		return values.length;
	}

	@Override
	protected void resize(int capacity)
	{
		// Arrays.copyOf would pad the new slots with null, so the array is built by newValues and
		// the old entries are copied over it.
		String[] a = newValues(capacity);
		System.arraycopy(values, 0, a, 0, Math.min(capacity, values.length));
		values = a;
	}

	@Override
	protected void copyValue(int from, int to)
	{
		values[to] = values[from];
	}

	@Override
	protected void clearValue(int index)
	{
		values[index] = "";
	}

	@Override
	protected Column_Typed newColumn()
	{
		return new Column_Text();
	}

	@Override
	public void sort(int mode)
	{
		// Entries are ordered by String.compareTo, so "10" sorts before "9".
		Arrays.sort(values, 0, count);
	}

	@Override
	public void putDouble(int index, double d) throws Exception
	{
		putString(index, Double.toString(d));
	}

	@Override
	public double getDouble(int index)
	{
		String s = values[index].trim();
		// Text that is not a number makes Double.parseDouble throw NumberFormatException.
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	@Override
	public void putInt(int index, int i) throws Exception
	{
		putString(index, Integer.toString(i));
	}

	@Override
	public void putLong(int index, long l) throws Exception
	{
		putString(index, Long.toString(l));
	}

	@Override
	public void putBool(int index, boolean b) throws Exception
	{
		putString(index, Boolean.toString(b));
	}

	@Override
	public boolean getBool(int index)
	{
		return Boolean.parseBoolean(values[index].trim());
	}

	@Override
	public void putString(int index, String str) throws Exception
	{
		ensure(index);
		values[index] = str;
		setModified(index);
	}

	@Override
	public String getString(int index)
	{
		return values[index];
	}
}
