/*
 * Holds an ordered list of entries, each tying a byte offset and value type in a SEG-Y trace
 * header to a named ensemble header column within a group. prepareSeismicHeaderDictionary must run
 * before fillTraceHeader, since it stores each entry's column index, while writeTraceHeader looks
 * columns up by name on each call. Entries are saved and loaded as tab-separated lines, and
 * changes are broadcast to listeners.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Which bytes of a SEG-Y trace header go to which ensemble header entry, and as what type.
 * Kept in a text file, one entry a line. */
public class Segy_Dictionary
{
	public enum Modification
	{
		None;

		public final String Description = name();
	}

	/**
	 * getEntry_Create never adds a second entry for a group and name pair it already finds.
	 */
	public static class Entry
	{
		public String group;
		public String name;
		/** Type of the value in the trace header bytes. */
		public DataType dataType = DataType.Int;
		/** Type of the ensemble header entry. */
		public DataType headerType = DataType.Double;
		/** Byte offset in the 240-byte trace header, from 0. */
		public int offset;
		public Modification modification = Modification.None;
		public double scale = 1.0;
		/**
		 * When set, fillTraceHeader and writeTraceHeader use the raw value without the scale.
		 */
		public boolean ignoreScale;
		/** Index of the entry in the ensemble dictionary, set by prepareSeismicHeaderDictionary. */
		public int index = -1;
	}

	public static final String FILE_EXTENSION = ".segydict";
	public static final String[] EXTENSIONS = { "segydict" };

	public ArrayList<Entry> entries = new ArrayList<Entry>();
	/**
	 * Set by isValidPreStack; validationMessage then names the last conflicting pair found, or is
	 * null when there is none.
	 */
	public boolean conflicts;
	public String validationMessage;
	protected String fileName;
	protected boolean fileNameValid;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	/**
	 * Reuses an existing entry with the same group and name and overwrites its fields, leaving
	 * ignoreScale and index as they were.
	 */
	public Entry addEntry(String group, String name, DataType dataType, DataType headerType, int offset, Modification modification, int scale)
	{
		Entry entry = getEntry_Create(group, name);
		entry.dataType = dataType;
		entry.headerType = headerType;
		entry.offset = offset;
		entry.modification = modification;
		entry.scale = scale;
		listenerController.broadcast(this, entry);
		return entry;
	}

	/** Adds the standard SEG-Y trace header fields the ensemble tools use (coordinate scalars not applied). */
	public void addDefaultEntries()
	{
		// Each of these is a 4-byte int, so FFID occupies bytes 8 to 11 and the four coordinates
		// fill bytes 72 to 87.
		addEntry(Tools_Ensemble.groupTrace, "FFID", DataType.Int, DataType.Int, 8, Modification.None, 1);
		addEntry(Tools_Ensemble.groupTrace, "Channel", DataType.Int, DataType.Int, 12, Modification.None, 1);
		addEntry(Tools_Ensemble.groupTrace, "CDP", DataType.Int, DataType.Int, 20, Modification.None, 1);
		addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Int, DataType.Double, 36, Modification.None, 1);
		addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyX, DataType.Int, DataType.Double, 72, Modification.None, 1);
		addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyY, DataType.Int, DataType.Double, 76, Modification.None, 1);
		addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, DataType.Int, DataType.Double, 80, Modification.None, 1);
		addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, DataType.Int, DataType.Double, 84, Modification.None, 1);
	}

	/**
	 * Linear scan returning the first entry whose group and name both match, where null matches
	 * only null; returns null when none does.
	 */
	public Entry getEntry(String group, String name)
	{
		for (Entry entry : entries)
		{
			if (same(entry.group, group) && same(entry.name, name))
			{
				return entry;
			}
		}
		return null;
	}

	public Entry getEntry_Create(String group, String name)
	{
		Entry entry = getEntry(group, name);
		if (entry == null)
		{
			entry = new Entry();
			entry.group = group;
			entry.name = name;
			entries.add(entry);
		}
		return entry;
	}

	public boolean hasEntry(String group, String name)
	{
		return getEntry(group, name) != null;
	}

	/**
	 * Removing a pair that is absent leaves the list unchanged but still notifies listeners.
	 */
	public void removeEntry(String group, String name)
	{
		entries.remove(getEntry(group, name));
		listenerController.broadcast(this, null);
	}

	public void removeAll()
	{
		entries.clear();
		listenerController.broadcast(this, null);
	}

	/** Names of the entries of a group. */
	public ArrayList<String> columns(String group)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
		{
			if (same(entry.group, group))
			{
				names.add(entry.name);
			}
		}
		return names;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	/** Adds every entry to the ensemble dictionary and remembers its index there. */
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		// The returned column index is where fillTraceHeader writes, so entries keep index -1
		// until this runs.
		for (Entry entry : entries)
		{
			entry.index = dictionary.addEntry(entry.group, entry.name, entry.headerType);
		}
	}

	/** Puts the values of the trace header that starts at offset in the buffer into the ensemble trace header. */
	public void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header) throws Exception
	{
		for (Entry entry : entries)
		{
			// For example, an Int at offset 72 with scale 0.01 turns a stored 123456 into 1234.56
			// for a Double column; an Int column gets it rounded to 1235.
			double value = readValue(buffer, offset + entry.offset, entry.dataType);
			if (!entry.ignoreScale)
			{
				value *= entry.scale;
			}
			if (entry.headerType == DataType.Double || entry.headerType == DataType.Float)
			{
				header.putDouble(entry.index, value);
			}
			else
			{
				header.putLong(entry.index, Math.round(value));
			}
		}
	}

	/** Writes the entries' values of the ensemble trace header into the trace header at offset in the buffer. */
	public void writeTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header, EnsembleHeaderDictionary dictionary) throws Exception
	{
		for (Entry entry : entries)
		{
			// Entries whose group and name are missing from the ensemble dictionary are skipped,
			// leaving those buffer bytes untouched.
			int index = dictionary.getEntryIndex(entry.group, entry.name);
			if (index < 0)
			{
				continue;
			}
			double value = header.getDouble(index);
			// Undoes the scale applied on read, so 1234.56 with scale 0.01 writes back 123456; a
			// zero scale is skipped to avoid dividing by zero.
			if (!entry.ignoreScale && entry.scale != 0)
			{
				value /= entry.scale;
			}
			writeValue(buffer, offset + entry.offset, entry.dataType, value);
		}
	}

	static double readValue(ByteBuffer buffer, int position, DataType type)
	{
		switch (type)
		{
			case Short: return buffer.getShort(position);
			case Float: return buffer.getFloat(position);
			case FloatIBM: return Tools_ByteArray.extractFloatUsingIBM(buffer.array(), position);
			case Double: return buffer.getDouble(position);
			case Long: return buffer.getLong(position);
			default: return buffer.getInt(position);
		}
	}

	/**
	 * Mirror of readValue: integer types are rounded to the nearest whole value before narrowing,
	 * and FloatIBM is stored as the 4-byte int from Segy.floatToIbm.
	 */
	static void writeValue(ByteBuffer buffer, int position, DataType type, double value)
	{
		switch (type)
		{
			case Short: buffer.putShort(position, (short) Math.round(value)); break;
			case Float: buffer.putFloat(position, (float) value); break;
			case FloatIBM: buffer.putInt(position, Segy.floatToIbm((float) value)); break;
			case Double: buffer.putDouble(position, value); break;
			case Long: buffer.putLong(position, Math.round(value)); break;
			default: buffer.putInt(position, (int) Math.round(value)); break;
		}
	}

	/** Pre-stack imports need entries whose header bytes do not overlap. */
	public boolean isValidPreStack()
	{
		conflicts = false;
		validationMessage = null;
		for (int i = 0; i < entries.size(); i++)
		{
			for (int j = i + 1; j < entries.size(); j++)
			{
				Entry a = entries.get(i), b = entries.get(j);
				// Byte ranges [offset, offset + size) overlap when each starts before the other
				// ends: an Int at 8 (8 to 11) and a Short at 10 (10 to 11) conflict, while Ints at
				// 8 and 12 do not.
				if (a.offset < b.offset + size(b.dataType) && b.offset < a.offset + size(a.dataType))
				{
					conflicts = true;
					validationMessage = a.name + " / " + b.name;
				}
			}
		}
		// An empty dictionary is never valid, even though it has no conflicts.
		return !entries.isEmpty() && !conflicts;
	}

	public boolean isValidPostStack(boolean postStack)
	{
		// Uses the same overlap check as pre-stack; the argument does not change the result.
		return isValidPreStack();
	}

	private static int size(DataType type)
	{
		// Short takes 2 bytes, Double and Long take 8, and every other type, FloatIBM included,
		// takes 4.
		return type == DataType.Short ? 2 : (type == DataType.Double || type == DataType.Long) ? 8 : 4;
	}

	/** Saves the dictionary to the file and keeps its name. */
	public void setFileName(String name)
	{
		fileName = name;
		try
		{
			StringBuilder text = new StringBuilder();
			for (Entry e : entries)
			{
				// One line per entry, with eight tab-separated fields in the order setOpenFileName
				// reads them back.
				text.append(e.group).append('\t').append(e.name).append('\t').append(e.dataType).append('\t')
					.append(e.headerType).append('\t').append(e.offset).append('\t').append(e.modification).append('\t')
					.append(e.scale).append('\t').append(e.ignoreScale).append('\n');
			}
			Files.write(new File(name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			fileNameValid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileNameValid = false;
		}
	}

	/** Reads the dictionary from the file. */
	public void setOpenFileName(String name)
	{
		fileName = name;
		// Cleared first so the file replaces the current entries; a parse failure partway keeps
		// the lines read so far and marks the name invalid.
		entries.clear();
		try
		{
			for (String line : Files.readAllLines(new File(name).toPath(), StandardCharsets.UTF_8))
			{
				// The -1 limit keeps trailing empty fields; lines with fewer than eight fields are
				// skipped, and a repeated group and name overwrites the earlier line's values.
				String[] f = line.split("\t", -1);
				if (f.length < 8)
				{
					continue;
				}
				Entry e = getEntry_Create(f[0], f[1]);
				e.dataType = DataType.valueOf(f[2]);
				e.headerType = DataType.valueOf(f[3]);
				e.offset = Integer.parseInt(f[4]);
				e.modification = Modification.valueOf(f[5]);
				e.scale = Double.parseDouble(f[6]);
				e.ignoreScale = Boolean.parseBoolean(f[7]);
			}
			fileNameValid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileNameValid = false;
		}
		// Listeners are notified even when reading failed.
		listenerController.broadcast(this, null);
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isFileNameValid()
	{
		return fileNameValid;
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
