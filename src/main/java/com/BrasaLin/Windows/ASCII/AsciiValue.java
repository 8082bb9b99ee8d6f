package com.BrasaLin.Windows.ASCII;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The layout of an ASCII data file, or of the trace header values written from it: one entry per value, naming its
 * column and type and where it sits (the field of a line, counting from 1, or the byte of a trace header).
 * Shown and edited as a table: name, type (when typed), position.
 */
public class AsciiValue extends AbstractTableModel
{
	public static class Entry
	{
		public String name = "";
		public DataType dataType = DataType.Int;
		public int position;
		public boolean highlight;
		public boolean scaleCoordinate;
		public boolean scaleElevation;
		/** The column of the bound table holding this value, -1 when it has none. */
		public int column = -1;
	}

	/** Flow guard of DataTableEditor: set, so that an empty data file is reported. */
	private static final String[] NAMES = new String[0];

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	public boolean typed;
	public boolean modified;
	public int selectedIndex = -1;

	/** Whether a geometry run writes the file (an output) rather than reads it (an input). */
	public boolean output;

	/** Marks the file as an input of the geometry run. */
	public void update()
	{
		output = false;
	}

	/** Marks the file as an output of the geometry run. */
	public void refresh()
	{
		output = true;
	}

	public static String[] getNames()
	{
		return NAMES;
	}

	public ArrayList<Entry> getEntries()
	{
		return entries;
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	public boolean hasItem(String name)
	{
		for (Entry e : entries)
			if (e.name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** Appends a table column for each entry; false when there are none. */
	public boolean addColumns(Table_Abstract table) throws Exception
	{
		for (Entry e : entries)
			table.column_append(e.name, e.dataType);
		return entries.size() > 0;
	}

	/** Finds the table column of each entry by its name. */
	public void bindTable(Table_Abstract table) throws Exception
	{
		for (Entry e : entries)
			e.column = table.column_indexOfColumn(e.name);
	}

	/**
	 * Adds a row to the table holding the values of one line, whose fields are parted by blanks or commas; the
	 * value of entry i goes to column firstColumn + i. Entries without a field in the line are left empty.
	 */
	public void parseLine(Table_Abstract table, String line, int firstColumn) throws Exception
	{
		String[] fields = line.trim().split("[\\s,]+");
		int row = table.row_increment();
		for (int i = 0; i < entries.size(); i++)
		{
			Entry e = entries.get(i);
			if (e.position < 1 || e.position > fields.length)
				continue;
			String text = fields[e.position - 1];
			int column = firstColumn + i;
			if (e.dataType == DataType.Text)
				table.putString(row, column, text);
			else if (e.dataType == DataType.Double || e.dataType == DataType.Float)
				table.putDouble(row, column, Double.parseDouble(text));
			else
				table.putInt(row, column, Integer.parseInt(text));
		}
	}

	public void load(String path) throws Exception
	{
		ArrayList<Entry> read = new ArrayList<Entry>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] parts = line.split("\t");
				if (parts.length < 6)
					continue;
				Entry e = new Entry();
				e.name = parts[0];
				e.dataType = DataType.typeFromDescription(parts[1]);
				e.position = Integer.parseInt(parts[2]);
				e.highlight = Boolean.parseBoolean(parts[3]);
				e.scaleCoordinate = Boolean.parseBoolean(parts[4]);
				e.scaleElevation = Boolean.parseBoolean(parts[5]);
				read.add(e);
			}
		}
		entries.clear();
		entries.addAll(read);
		modified = false;
	}

	public void save(String path) throws Exception
	{
		try (PrintWriter writer = new PrintWriter(path))
		{
			for (Entry e : entries)
				writer.println(e.name + "\t" + e.dataType.Description + "\t" + e.position + "\t" + e.highlight + "\t"
						+ e.scaleCoordinate + "\t" + e.scaleElevation);
		}
		modified = false;
	}

	public void addRecord()
	{
		entries.add(new Entry());
		modified = true;
	}

	public void deleteRecord(int index)
	{
		if (index >= 0 && index < entries.size())
			entries.remove(index);
		modified = true;
	}

	public void deleteAllRecords()
	{
		entries.clear();
		modified = true;
	}

	/** Puts entry {@code row} at field {@code field} (counted from 0); the line it was chosen on, {@code offset}, does not matter. */
	public void editRecord(int row, int field, int offset)
	{
		entries.get(row).position = field + 1;
		modified = true;
	}

	/** Takes every entry out of the line: none has a position. */
	public void clear()
	{
		for (Entry e : entries)
			e.position = 0;
		modified = true;
	}

	/** Gives the entries the fields of the line in their order. */
	public void fill()
	{
		for (int i = 0; i < entries.size(); i++)
			entries.get(i).position = i + 1;
		modified = true;
	}

	public void sort()
	{
		Collections.sort(entries, Comparator.comparingInt(e -> e.position));
		modified = true;
	}

	public void reverse()
	{
		Collections.reverse(entries);
		modified = true;
	}

	@Override
	public int getRowCount()
	{
		return entries.size();
	}

	@Override
	public int getColumnCount()
	{
		return typed ? 3 : 2;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Entry e = entries.get(row);
		if (column == 0)
			return e.name;
		if (typed && column == 1)
			return e.dataType.Description;
		return e.position;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		Entry e = entries.get(row);
		if (column == 0)
			e.name = value.toString();
		else if (typed && column == 1)
			e.dataType = DataType.typeFromDescription(value.toString());
		else
		{
			try
			{
				e.position = Integer.parseInt(value.toString().trim());
			}
			catch (NumberFormatException ex)
			{
				return;
			}
		}
		modified = true;
		listeners.broadcast(this, e);
	}
}
