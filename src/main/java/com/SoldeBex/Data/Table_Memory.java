/*
 * Keeps a table in memory as parallel lists of Column_Typed columns and their DataType, with one
 * shared row count. Each cell accessor hands the row to the column at index c, and the row methods
 * apply the same change to every column so that their counts stay equal. Columns set aside by
 * moveColumnsToUnusedStorage are taken back by column_append when name and type match; the object
 * and its settings are reused, but its values are cleared. The table is saved and read with Java
 * serialization, and readTable loads one from XML.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Range_Double;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

// A table held in memory: one Column_* per column, of the kind its DataType needs
public class Table_Memory extends Table_Abstract
{
	/**
	 * defaultName comes from Table_Abstract and stays until setName or readBinary replaces it.
	 */
	protected String tableName = defaultName;

	protected int rowCount = 0;

	/**
	 * columns and types are parallel, so index c in one matches index c in the other. Every method
	 * that adds or removes a column changes both lists.
	 */
	protected ArrayList<Column_Typed> columns = new ArrayList<Column_Typed>();

	protected ArrayList<DataType> types = new ArrayList<DataType>();

	/**
	 * Parallel lists of columns set aside, so that a later column_append with the same name and
	 * type reuses the column object.
	 */
	protected ArrayList<Column_Typed> unusedColumns = new ArrayList<Column_Typed>();

	protected ArrayList<DataType> unusedTypes = new ArrayList<DataType>();

	// Reads the table that saveToPath wrote to path
	public static Table_Abstract readTable(String path, String tableName)
	{
		Table_Memory t = new Table_Memory();
		t.setName(tableName);
		// Reads the file that savedFileName gives for this path and table name; the table name is
		// set before the import.
		t.importXML(savedFileName(path, tableName));
		return t;
	}

	protected static Column_Typed newColumn(DataType type)
	{
		// Several types share one storage kind. Short values live in int columns and FloatIBM
		// values in float columns, while Long and Double use double columns, so long values beyond
		// 2^53 lose precision.
		switch (type)
		{
			case Int:
			case Short:
				return new Column_Int();
			case Float:
			case FloatIBM:
				return new Column_Float();
			case Bool:
				return new Column_Bool();
			case Text:
				return new Column_Text();
			default:
				return new Column_Double();
		}
	}

	// Writes the table with Java serialization (columns are Serializable)
	@Override
	public void saveBinary(String path) throws Exception
	{
		// Writes the name, the row count, the columns and the types in the order readBinary reads
		// them; the unused columns are not saved.
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeObject(tableName);
			out.writeInt(rowCount);
			out.writeObject(columns);
			out.writeObject(types);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readBinary(String path) throws Exception
	{
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			// Replaces the lists rather than adding to them, and leaves the unused columns as they
			// were.
			tableName = (String) in.readObject();
			rowCount = in.readInt();
			columns = (ArrayList<Column_Typed>) in.readObject();
			types = (ArrayList<DataType>) in.readObject();
		}
	}

	// Maps the values of the first column (the ID) to their rows
	@Override
	public HashMap_Integer createMapID() throws Exception
	{
		// Column 0 serves as the ID, and each of its values maps to its row number.
		return createMapTwoColumn(column_name(0), null);
	}

	// Maps the values of column_key to those of column_value (to the row when column_value is null)
	@Override
	public HashMap_Integer createMapTwoColumn(String column_key, String column_value) throws Exception
	{
		HashMap_Integer map = new HashMap_Integer();
		// When the table has rows, a column_key that does not exist gives -1 and makes the first
		// getInt throw IndexOutOfBoundsException.
		int key = column_indexOfColumn(column_key);
		int value = (column_value == null) ? -1 : column_indexOfColumn(column_value);
		for (int r = 0; r < rowCount; r++)
		{
			// Keys and values are read as ints, so a Double key of 2.7 becomes 2.
			map.put(getInt(r, key), (value < 0) ? r : getInt(r, value));
		}
		return map;
	}

	@Override
	public String name()
	{
		return tableName;
	}

	@Override
	public void setName(String dataTableName)
	{
		tableName = dataTableName;
	}

	// The columns are kept aside; column_append takes them back by name and type
	@Override
	public void moveColumnsToUnusedStorage()
	{
		// The table keeps its rowCount while it has no columns.
		unusedColumns.addAll(columns);
		unusedTypes.addAll(types);
		columns.clear();
		types.clear();
	}

	@Override
	public void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
		unusedTypes.clear();
	}

	@Override
	public int traceHeader_getIndex(int c) throws Exception
	{
		// Index c counts only the columns in use, never the unused ones.
		return columns.get(c).traceHeader_getIndex();
	}

	@Override
	public void traceHeader_setIndex(int c, int value)
	{
		columns.get(c).traceHeader_setIndex(value);
	}

	@Override
	public void putBool(int r, int c, boolean value) throws Exception
	{
		columns.get(c).putBool(r, value);
	}

	@Override
	public boolean getBool(int r, int c) throws Exception
	{
		return columns.get(c).getBool(r);
	}

	@Override
	public void putInt(int r, int c, int value) throws Exception
	{
		columns.get(c).putInt(r, value);
	}

	@Override
	public int getInt(int r, int c) throws Exception
	{
		return columns.get(c).getInt(r);
	}

	@Override
	public void putLong(int r, int c, long value) throws Exception
	{
		columns.get(c).putLong(r, value);
	}

	@Override
	public long getLong(int r, int c) throws Exception
	{
		return columns.get(c).getLong(r);
	}

	@Override
	public void putFloat(int r, int c, float value) throws Exception
	{
		columns.get(c).putFloat(r, value);
	}

	@Override
	public float getFloat(int r, int c) throws Exception
	{
		return columns.get(c).getFloat(r);
	}

	@Override
	public void putDouble(int r, int c, double value) throws Exception
	{
		columns.get(c).putDouble(r, value);
	}

	@Override
	public double getDouble(int r, int c) throws Exception
	{
		return columns.get(c).getDouble(r);
	}

	@Override
	public void putString(int r, int c, String value) throws Exception
	{
		columns.get(c).putString(r, value);
	}

	@Override
	public String getString(int r, int c) throws Exception
	{
		return columns.get(c).getString(r);
	}

	// Float and Double values rounded to digitsOfPrecision decimals
	@Override
	public String getString(int r, int c, int digitsOfPrecision) throws Exception
	{
		// Other types, Long and Short included, are returned as their plain text.
		if (types.get(c) != DataType.Double && types.get(c) != DataType.Float)
		{
			return getString(r, c);
		}
		// BigDecimal.valueOf starts from the double's shortest text, so 2.675 with 2 digits gives
		// 2.68 rather than the 2.67 its binary value would round to.
		return BigDecimal.valueOf(getDouble(r, c)).setScale(digitsOfPrecision, RoundingMode.HALF_UP).toPlainString();
	}

	// Copies the values of one column into another, added as a Double column when absent
	@Override
	public void column_copy_double(String column_key_input, String column_key_output) throws Exception
	{
		int in = column_indexOfColumn(column_key_input);
		// If the output column already exists with another type, its index is reused and that
		// column's putDouble converts the values.
		int out = column_append(column_key_output, DataType.Double);
		for (int r = 0; r < rowCount; r++)
		{
			putDouble(r, out, getDouble(r, in));
		}
	}

	@Override
	public int column_count()
	{
		return columns.size();
	}

	@Override
	public boolean column_exists(String columnName) throws Exception
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	@Override
	public int column_append(String column_key, DataType dataType) throws Exception
	{
		// An existing name, case ignored, returns its index whatever its type; the type asked for
		// is not compared.
		int index = column_indexOfColumn(column_key);
		if (index >= 0)
		{
			return index;
		}
		Column_Typed column = null;
		// The first unused column with the same name (case ignored) and exactly this type is taken
		// back. One with another type stays aside, and a new column is made.
		for (int i = 0; i < unusedColumns.size() && column == null; i++)
		{
			if (column_key.equalsIgnoreCase(unusedColumns.get(i).columnName) && unusedTypes.get(i) == dataType)
			{
				column = unusedColumns.remove(i);
				unusedTypes.remove(i);
			}
		}
		if (column == null)
		{
			column = newColumn(dataType);
			column.columnName = column_key;
		}
		// The column's count is reset and rows 0..rowCount-1 are set to the kind's empty value. A
		// reused column therefore never brings back old values, and every column holds exactly
		// rowCount entries.
		column.count = 0;
		for (int r = 0; r < rowCount; r++)
		{
			column.ensure(r);
			column.clearValue(r);
		}
		columns.add(column);
		types.add(dataType);
		modified = true;
		return columns.size() - 1;
	}

	@Override
	public ArrayList<String> column_listOfNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column_Typed column : columns)
		{
			names.add(column.name());
		}
		return names;
	}

	@Override
	public String column_name(int index) throws Exception
	{
		return columns.get(index).name();
	}

	@Override
	public DataType column_type(int index)
	{
		return types.get(index);
	}

	// The index of the column of that name (case ignored), -1 when there is none
	@Override
	public int column_indexOfColumn(String column_key) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (column_key.equalsIgnoreCase(columns.get(i).columnName))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public void column_setToValue(int dictionary_index_target, double value) throws Exception
	{
		// Each column kind converts the value its own way: an Int column rounds it, a Bool column
		// stores value != 0 and a Text column stores its text.
		for (int r = 0; r < rowCount; r++)
		{
			putDouble(r, dictionary_index_target, value);
		}
	}

	@Override
	public void column_removeAll()
	{
		// Removed columns are discarded rather than moved to unused storage, and rowCount stays.
		columns.clear();
		types.clear();
		modified = true;
	}

	@Override
	public void column_range(String column_key, Range_Double range) throws Exception
	{
		int c = column_indexOfColumn(column_key);
		// With no rows, the range stays as clearRange left it.
		range.clearRange();
		for (int r = 0; r < rowCount; r++)
		{
			range.expandRange(getDouble(r, c));
		}
	}

	@Override
	public void row_countset(int r)
	{
		for (Column_Typed column : columns)
		{
			// Shrinking only lowers each count and keeps the old values in the arrays, while
			// growing clears each new entry. With counts 5, setting r to 3 and then to 4 clears
			// index 3, so a row removed and added back reads as empty.
			column.count = Math.min(column.count, r);
			for (int i = column.count; i < r; i++)
			{
				column.ensure(i);
				column.clearValue(i);
			}
		}
		rowCount = r;
		modified = true;
	}

	@Override
	public int row_count()
	{
		return rowCount;
	}

	@Override
	public void row_delete(int r)
	{
		for (Column_Typed column : columns)
		{
			// Rows after r move down by one index, so any row numbers held elsewhere for them
			// shift.
			column.remove(r);
		}
		rowCount--;
		modified = true;
	}

	@Override
	public void row_clearRowValues(int r)
	{
		for (Column_Typed column : columns)
		{
			// The row stays, and only its values become each kind's empty value (0, false or "").
			column.clearValue(r);
		}
		modified = true;
	}

	@Override
	public int row_increment()
	{
		// Returns the index of the new row, which is already cleared; a table of 4 rows returns 4.
		row_countset(rowCount + 1);
		return rowCount - 1;
	}

	// Removes every row; the columns stay
	@Override
	public void row_clear(boolean clearRows)
	{
		// Every row is removed, and the column arrays keep their capacity.
		row_countset(0);
	}
}
