/*
 * Holds the logic that all typed columns share. Each subclass supplies a backing array through
 * capacity, resize, copyValue and clearValue, and count tracks how many entries are in use. Every
 * put first calls ensure, which grows the array and raises count, and then records the change with
 * setModified. The int, long, float and boolean accessors all go through getDouble and putDouble,
 * while copying, saving and reading pass every value as text through getString and putString.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

// The part the Column_* kinds share: a value count over a growing array,
// and each kind's conversions made through its getDouble/putDouble and getString/putString.
abstract class Column_Typed extends Column_Abstract
{
	/**
	 * Number of entries in use; slots from count up to the capacity are spare room. ensure raises
	 * it, and remove and the owning table lower it.
	 */
	protected int count = 0;

	protected abstract int capacity();

	protected abstract void resize(int capacity);

	protected abstract void copyValue(int from, int to);

	// Sets the entry to the kind's empty value
	protected abstract void clearValue(int index);

	protected abstract Column_Typed newColumn();

	// The getters throw no checked exception
	@Override
	public abstract double getDouble(int index);

	@Override
	public abstract String getString(int index);

	// Makes room for the entry at index
	protected void ensure(int index)
	{
		// Doubling keeps repeated appends cheap, and a distant index grows the array straight to
		// index + 1. With capacity 10, index 12 gives 20 and index 25 gives 26. Writing past count
		// also counts every gap entry, which keeps whatever the array held there.
		if (index >= capacity())
		{
			resize(Math.max(index + 1, 2 * capacity()));
		}
		count = Math.max(count, index + 1);
	}

	@Override
	public String uniqueID()
	{
		return type().Description;
	}

	@Override
	public void putLong(int index, long l) throws Exception
	{
		putDouble(index, l);
	}

	@Override
	public long getLong(int index)
	{
		// The cast truncates toward zero, so 2.7 reads as 2 and -2.7 as -2.
		return (long) getDouble(index);
	}

	@Override
	public void putInt(int index, int i) throws Exception
	{
		putDouble(index, i);
	}

	@Override
	public int getInt(int index)
	{
		return (int) getDouble(index);
	}

	@Override
	public void putBool(int index, boolean b) throws Exception
	{
		putDouble(index, b ? 1 : 0);
	}

	@Override
	public boolean getBool(int index)
	{
		return getDouble(index) != 0;
	}

	@Override
	public void putFloat(int index, float f) throws Exception
	{
		putDouble(index, f);
	}

	@Override
	public float getFloat(int index)
	{
		return (float) getDouble(index);
	}

	@Override
	public void putString(int index, String str) throws Exception
	{
		// Text that is not a number throws NumberFormatException; Column_Bool and Column_Text
		// replace this with their own parsing.
		putDouble(index, Double.parseDouble(str.trim()));
	}

	@Override
	public String getString(int index, int charCount)
	{
		// Returns the text cut to at most charCount characters.
		String s = getString(index);
		return s.substring(0, Math.min(charCount, s.length()));
	}

	// Puts the array into the entries from index on
	@Override
	public void putIntArray(int index, int[] array)
	{
		// A failing put is reported to ExceptionMonitor and stops the loop, and the entries
		// written before it stay.
		try
		{
			for (int k = 0; k < array.length; k++)
			{
				putInt(index + k, array[k]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Returns the entries from index on
	@Override
	public int[] getIntArray(int index)
	{
		// An index at or past count gives an empty array.
		int[] array = new int[Math.max(0, count - index)];
		for (int k = 0; k < array.length; k++)
		{
			array[k] = getInt(index + k);
		}
		return array;
	}

	@Override
	public void putFloatArray(int index, float[] array)
	{
		try
		{
			for (int k = 0; k < array.length; k++)
			{
				putFloat(index + k, array[k]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public float[] getFloatArray(int index)
	{
		float[] array = new float[Math.max(0, count - index)];
		for (int k = 0; k < array.length; k++)
		{
			array[k] = getFloat(index + k);
		}
		return array;
	}

	@Override
	public void remove(int index)
	{
		// Later entries shift down by one. The old last slot keeps its value but falls outside
		// count.
		for (int i = index + 1; i < count; i++)
		{
			copyValue(i, i - 1);
		}
		count--;
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Typed c = newColumn();
		c.columnName = columnName;
		c.enabled = enabled;
		c.headerIndex = headerIndex;
		try
		{
			for (int i = 0; i < count; i++)
			{
				// Each value makes a round trip through its text form, which a column of the same
				// kind parses back.
				c.putString(i, getString(i));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// The flags are set after the puts, because each put marks its entry as modified; the copy
		// ends up with this column's flags instead.
		c.modificationFlags = modificationFlags.clone();
		return c;
	}

	@Override
	public void save(RandomAccessFile raf) throws Exception
	{
		// Layout: magic number, column name, entry count, then each entry as modified UTF-8 text.
		// read expects the same order.
		raf.writeInt(magicNumber);
		raf.writeUTF(columnName);
		raf.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			raf.writeUTF(getString(i));
		}
	}

	@Override
	public void read(RandomAccessFile raf) throws Exception
	{
		if (raf.readInt() != magicNumber)
		{
			// The exception message holds the file position just after the int that did not match.
			throw new Exception(Long.toString(raf.getFilePointer()));
		}
		columnName = raf.readUTF();
		int n = raf.readInt();
		// Resetting count first lets the reads refill from index 0, so the column ends with
		// exactly n entries and keeps its spare capacity.
		count = 0;
		for (int i = 0; i < n; i++)
		{
			putString(i, raf.readUTF());
		}
		// Values just read are not counted as edits.
		clearModificationFlag();
	}
}
