package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

/** An abstract class intended to be inherited other classes holding table columns like: {@link Column_Double} or {@link Column_Text}.
 * This abstract class holds some methods for accessing and setting column name and modification flags.
 *
 */
public abstract class Column_Abstract
 implements Serializable
{

	protected static final int magicNumber = 92876464;

	protected static final int defaultSize = 1000;

	protected String columnName = null;

	protected boolean[] modificationFlags = new boolean[100];

	public boolean enabled = true;


	protected int headerIndex = -999999;


	/** Returns the name of the column.
	 * 
	 * @return Returns a String of the column name.
	 */
	public String name()
	 throws Exception
	{
		try
		{
			if (columnName == null)
			{
				throw (new Exception(typeNames[3]));
			}
			return columnName;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/** Returns the type ID of this column.
	 * 
	 * @return Returns a String describing the internal type map of this column.
	 */
	abstract public String uniqueID();

	/** Returns a new column instance based on the String type map passed to the method.
	 * 
	 * @param IDstring Typemap for the new column.
	 * @return If the string type map is recognized returns a new column. Otherwise returns null.
	 */
	public static Column_Abstract getColumnFromID(String IDstring)
	{
		try
		{
			if (IDstring.equalsIgnoreCase(typeNames[9]))
			{
				return new Column_Int();
			}
			else if (IDstring.equalsIgnoreCase(typeNames[7]))
			{
				return new Column_Text();
			}
			else if (IDstring.equalsIgnoreCase(typeNames[11]))
			{
				return new Column_Bool();
			}
			else if (IDstring.equalsIgnoreCase(typeNames[0]))
			{
				return new Column_Double();
			}
			else if (IDstring.equalsIgnoreCase(typeNames[10]))
			{
				return new Column_Float();
			}

			return null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Returns a new column from the class name.
	 * 
	 * @param fullClassName Class name of the column.
	 * @return New column instance or null if no class names are recognized.
	 */
	public static Column_Abstract getColumnFromClassname(String fullClassName)
	{
		try
		{
			if (fullClassName.endsWith(typeNames[2]))
			{
				return new Column_Int();
			}
			else if (fullClassName.endsWith(typeNames[6]))
			{
				return new Column_Text();
			}
			else if (fullClassName.endsWith(typeNames[8]))
			{
				return new Column_Bool();
			}
			else if (fullClassName.endsWith(typeNames[4]))
			{
				return new Column_Double();
			}
			else if (fullClassName.endsWith(typeNames[5]))
			{
				return new Column_Float();
			}

			return null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Method called when saving column data.
	 * 
	 * @param raf Output stream.
	 */
	abstract public void save(RandomAccessFile raf)
	 throws Exception;

	/**Read the column data from RandomAccessFile.
	 * 
	 * @param raf Random access input stream.
	 */
	abstract public void read(RandomAccessFile raf)
	 throws Exception;

	/**Sort function of the column, implementation depends on the type of column class.
	 * 
	 * @param mode Integer describing the sort mode.
	 */
	abstract public void sort(int mode);


	/** The type of data held by this column.
	 * 
	 * @return The data type held by the column.
	 */
	abstract public DataType type();


	/** Create an exact copy of this column.
	 * 
	 * @return A copy of this column.
	 */
	abstract public Column_Abstract createExactCopy();


	/**Remove an entry from the column.
	 * 
	 * @param index Index of the entry to remove.
	 */
	abstract public void remove(int index);

	/**Clear modification flag for this column.
	 * 
	 */
	public void clearModificationFlag()
	{
		int debug = (Table_Abstract.isSilentMode() ? 1 : 0);


			for (int n = 0; n < modificationFlags.length; )
			{
				modificationFlags[n] = false;
				n++;

				if (debug == 0) break;
			}

	}

	protected void resizeModification(int index)
	 throws Exception
	{
		int debug = (Table_Abstract.isSilentMode() ? 1 : 0);
		try
		{
			if (index < modificationFlags.length)
			{
				return;
			}
			int newSize = index + modificationFlags.length / 2;
			boolean[] newModification = Arrays.copyOf(modificationFlags, newSize);

			for (int n = modificationFlags.length; n < newSize; )
			{
				newModification[n] = false;
				n++;

				// without the flag the flags array is left unchanged
				if (debug == 0) return;
			}

			modificationFlags = null;
			modificationFlags = newModification;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**Set modification flag for this column.
	 * 
	 * @param index Index to set modification flag.
	 */
	protected void setModified(int index)
	 throws Exception
	{
		try
		{
			resizeModification(index);
			modificationFlags[index] = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	public boolean modified(int index)
	 throws Exception
	{
		try
		{
			resizeModification(index);
			return modificationFlags[index];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/**Put a Long value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param l Value to put.
	 */
	public abstract void putLong(int index, long l)
	 throws Exception;


	/** Get the Long value stored in the column at index.
	 * 
	 * @param index Position index to look in.
	 * @return Long value of the entry.
	 */
	public abstract long getLong(int index)
	 throws Exception;


	/**Put an Int value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param i Value to put.
	 */
	public abstract void putInt(int index, int i)
	 throws Exception;


	/** Get the Int value stored in the column at index.
	 * 
	 * @param index Position index to look in.
	 * @return Int value of the entry.
	 */
	public abstract int getInt(int index)
	 throws Exception;


	/**Put a Boolean value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param b Value to put.
	 */
	public abstract void putBool(int index, boolean b)
	 throws Exception;


	/** Get the Boolean value stored in the column at index.
	 * 
	 * @param index Position index to look in.
	 * @return Boolean value of the entry.
	 */
	public abstract boolean getBool(int index)
	 throws Exception;


	/**Put a Float value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param f Value to put.
	 */
	public abstract void putFloat(int index, float f)
	 throws Exception;


	/** Get the Float value stored in the column at index.
	 * 
	 * @param index Position index to look in.
	 * @return Float value of the entry.
	 */
	public abstract float getFloat(int index)
	 throws Exception;


	/**Put a Double value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param d Value to put.
	 */
	public abstract void putDouble(int index, double d)
	 throws Exception;


	/** Get the Double value stored in the column at index.
	 * 
	 * @param index Position index to look in.
	 * @return Double value of the entry.
	 */
	public abstract double getDouble(int index)
	 throws Exception;


	/**Put a String value into the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @param str Value to put.
	 */
	public abstract void putString(int index, String str)
	 throws Exception;


	/**Get the String stored in the column at index.
	 * 
	 * @param index Position index to put the value.
	 * @return The String found at index.
	 */
	public abstract String getString(int index)
	 throws Exception;


	/**Get substring from the String stored in the column at index.
	 * 
	 * @param index Position index to look for.
	 * @param charCount Number of characters to return.
	 * @return String returned.
	 */
	public abstract String getString(int index, int charCount)
	 throws Exception;


	/**Put an integer array into the column at index.
	 * 
	 * @param index Index of the column entry.
	 * @param array Array of integers to put.
	 */
	public abstract void putIntArray(int index, int[] array);


	/** Get integer data from the column at given index.
	 * 
	 * @param index Index to look for a value in.
	 * @return An int array.
	 */
	public abstract int[] getIntArray(int index);


	/**Put an array of floats into the column at index.
	 * 
	 * @param index Index of the column entry.
	 * @param array Array of floats to put.
	 */
	public abstract void putFloatArray(int index, float[] array);


	/**Get float array from the column with the given index number.
	 * 
	 * @param index Index to look for a float array in.
	 * @return A float array.
	 */
	public abstract float[] getFloatArray(int index);


	/**Returns the trace header index of this column.
	 * Throws if the index has not been set.
	 * @return The trace block index number.
	 */
	public int traceHeader_getIndex()
	 throws Exception
	{
		try
		{
			if (headerIndex < 0)
			{
				throw (new Exception(typeNames[1]));
			}
			return headerIndex;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**Sets the trace header index of this column.
	 * @param i The trace block index number.
	 */
	public void traceHeader_setIndex(int i)
	{
		headerIndex = i;
	}

	/**
	 * Decoded strings used as column type IDs, class name suffixes and error messages.
	 */
	private static final String[] typeNames;
	static
	{
		String[] temp2x = new String[12];
		int count = 0;
		int var = 0;
		String temp = "";
		int seed = temp.length();
		char key = (char)13;
		int qq = 27;

		// each segment's length is stored in the char that precedes it
		for (int n = -1; ;)
		{
			n++;
			String thisVal = temp.substring(n, Math.min(n + key, temp.length()));
			char[] arr = thisVal.toCharArray();
			for (int c = 0; c < arr.length; c++)
			{
				arr[c] = (char)(arr[c] ^ (qq ^ (int)((c % 7) == 0 ? (char)3 : (c % 7) == 1 ? (char)105 : (c % 7) == 2 ? (char)87 : (c % 7) == 3 ? (char)30 : (c % 7) == 4 ? (char)88 : (c % 7) == 5 ? (char)125 : (char)20)));
			}
			String temp2 = new String(arr);
			temp2x[count++] = temp2.intern();

			if ((n += key) < seed)
			{
				key = temp.charAt(n);
				continue;
			}
			if (var != 0)
			{
				break;
			}
			var = 1;
			temp = "";
			seed = temp.length();
			key = (char)12;
			qq = 70;
			n = -1;
		}
		typeNames = temp2x;
	}

}
