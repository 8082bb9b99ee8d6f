package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

// The column API of a trace table (as Table_Abstract's), with long row indices
public interface ITraceTable
{
	long rowCount();

	int column_count();

	boolean column_exists(String columnName) throws Exception;

	int column_indexOfColumn(String column_key) throws Exception;

	String column_name(int index) throws Exception;

	DataType column_type(int index) throws Exception;

	int column_append(String column_key, DataType dataType) throws Exception;

	ArrayList<String> columns() throws Exception;

	// The names of the columns that start with prefix
	ArrayList<String> columns(String prefix) throws Exception;

	int getInt(long r, int c) throws Exception;

	long getLong(long r, int c) throws Exception;

	float getFloat(long r, int c) throws Exception;

	String getString(long r, int c) throws Exception;

	void putInt(long r, int c, int value) throws Exception;

	void putFloat(long r, int c, float value) throws Exception;

	// Sets every row of the column to value
	void setColumnValue(int c, float value) throws Exception;

	// True when a new column of that type would not fit in the free memory
	boolean needToExpandTableMemory(DataType dataType);

	// Writes the changes to the file
	void saveCurrentSection() throws Exception;

	// Fills table with count rows from row firstRow on (fewer at the end of the table)
	void populateTable(Table_Abstract table, long firstRow, int count) throws Exception;

	// Gives the ensemble a trace header entry for each column of the table (its traces keep no row to fill them from)
	default void fillEnsembleHeaders(Ensemble ensemble) throws Exception
	{
		for (int c = 0; c < column_count(); c++)
		{
			ensemble.dictionary().addEntry(Tools_Ensemble.groupTrace, column_name(c), column_type(c));
		}
	}
}
