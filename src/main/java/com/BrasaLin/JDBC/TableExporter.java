/*
 * Converts between the library's DataType values and java.sql.Types codes, builds a
 * DatabaseConnection chosen by a keyword, and writes selected tables from such a connection to CSV
 * files. createHandler picks the connection class. exportTables then walks that connection's table
 * names, builds a query for each matching table from whichever known columns exist, runs it and
 * writes the result with exportCSV. Every text constant comes by index from lookupStrings, which
 * is filled once in the static block. exportTables also stops as soon as the shared currentStrings
 * array is null.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

public class TableExporter
{

/**
 * Other methods read their constants by index from here, so each index must match the order in
 * which the static block appends entries.
 */
private static final String[] lookupStrings;

// Decodes the lookup strings from the packed, xor-encoded source text
static
	{
	// Entries are appended in decode order through x, into at most 45 slots.
	String[] data = new String[45];
	String[] currentStrings = new String[1];
	int n, n2, n3, n4;
    int x = 0;
    String temp = "";
    int size = 0;
    // Gives currentStrings a non-null value before any method runs, which the null check in
    // exportTables depends on.
    setCurrentStrings(currentStrings);
    n4 = 7;
    n2 = -1;
	outer:
		while (true)
		{
		n = 105;
		n2++;
		String s = temp.substring(n2, Math.min(n2 + n4, temp.length()));
		n3 = -1;
			while (true)
			{
			char[] c = s.toCharArray();
			// Each character is xored with n combined with a key that cycles every seven
			// positions, so position i uses key entry i % 7; n is 105 for the first chunk of a
			// pass and 46 for later ones.
			for (int i = 0, length = c.length; i < length; i++) c[i] = (char) (c[i] ^ (n ^ (i % 7 == 0 ? 35 : i % 7 == 1 ? 125 : i % 7 == 2 ? 13 : i % 7 == 3 ? 109 : i % 7 == 4 ? 66 : i % 7 == 5 ? 25 : 81)));
			String decoded = new String(c).intern();
			// n3 is -1 for the first chunk of a pass and 0 afterwards. After each chunk, the
			// character just past it gives the next chunk's length in n4. Running out of text on a
			// first chunk resets the state, while running out on a later chunk ends the decoding.
			switch (n3)
				{
			case 0:
				data[x++] = decoded;
				n2 += n4;
					if (n2 < size)	n4 = temp.charAt(n2);
					else			break outer;
				break;
			default:
				data[x++] = decoded;
				n2 += n4;
					if (n2 < size)	{ n4 = temp.charAt(n2); continue outer; }
					else			{ temp = ""; size = temp.length(); n4 = 7; n2 = -1; }
				break;
				}
			n = 46;
			n2++;
			s = temp.substring(n2, Math.min(n2 + n4, temp.length()));
			n3 = 0;
			}
		}
	lookupStrings = data;
	}

/**
 * On any failure the exception is recorded and a fixed fallback string is returned, so callers
 * never see an exception from this method.
 */
public static String getParameterString(String path)
{
String result;
try
	{
	ParameterTree tree = new ParameterTree();
	tree.read(path + lookupStrings[40]);
	result = tree.string_get(lookupStrings[29], lookupStrings[14]);
	}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	result = lookupStrings[28];
	}
return result;
}

/**
 * handlerType is compared case-insensitively against fixed keywords, and for the last keyword
 * useFolder chooses between a text and a raw source. An unknown type or a failing constructor
 * yields null, so callers must check the result.
 */
public static DatabaseConnection createHandler(String handlerType, boolean useFolder, String localPath)
{
DatabaseConnection table_handler;
try
	{
	if (handlerType.equalsIgnoreCase(lookupStrings[34])) 				table_handler	= new DriverTableSource(useFolder, localPath);
	else if (handlerType.equalsIgnoreCase(lookupStrings[28]))			table_handler	= new ExcelTableSource(useFolder, localPath);
	else if (handlerType.equalsIgnoreCase(lookupStrings[28]))			table_handler	= new ExcelTableSource(useFolder, localPath);
	else if (handlerType.equalsIgnoreCase(lookupStrings[3]))			table_handler	= new AccessTableSource(useFolder, localPath);
	else if (handlerType.equalsIgnoreCase(lookupStrings[15]))		
		{
			if (useFolder)																table_handler	= new TextTableSource(localPath);
			else																		table_handler	= new RawTableSource(localPath);
		}
	else																				table_handler	= null;
	}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	table_handler = null;
	}
return table_handler;
}

public static void exportTables(DatabaseConnection table_handler, String exportExtension, String exportPath, boolean overwrite)
{
ArrayList<String> tableNames;
String s1;
String q;
String tableName;
String[] strings;
String fileName;
Table_Abstract temp_table;

strings = getCurrentStrings();
try
	{
	q = lookupStrings[13];
	tableNames = table_handler.getTableNames();
		for (Iterator<String> tableIt = tableNames.iterator(); tableIt.hasNext(); )
		{
		tableName = tableIt.next();
		// A null shared array ends the whole export, not just this table.
		if (strings == null) 	break;
		// Only tables whose names match one of two fixed names are exported.
		if (tableName.equalsIgnoreCase(lookupStrings[7]) || tableName.equalsIgnoreCase(lookupStrings[12]))
			{
			fileName = exportPath + "" + tableName + lookupStrings[37];
			if (!overwrite && Tools_FileSystem.exists_file(fileName)) 	continue;
			// Starting from the base text, a fragment is appended for each known column the table
			// actually has, so the query names only existing columns.
			s1 = q;
			if (table_handler.columnExists(tableName, lookupStrings[19])) 	s1 += lookupStrings[17];
			if (table_handler.columnExists(tableName, lookupStrings[1]))	s1 += lookupStrings[44];
			if (table_handler.columnExists(tableName, lookupStrings[31]))	s1 += lookupStrings[33];
			if (table_handler.columnExists(tableName, lookupStrings[21]))	s1 += lookupStrings[11];
			if (table_handler.columnExists(tableName, lookupStrings[24]))	s1 += lookupStrings[36];
			if (table_handler.columnExists(tableName, lookupStrings[39]))	s1 += lookupStrings[42];
			s1 += lookupStrings[26] + tableName;
				try
					{
					// The limit argument is one billion rows.
					temp_table = table_handler.query(tableName, s1, 1000000000);
					System.out.println(lookupStrings[22] + tableName + lookupStrings[25] + temp_table.row_count());
					temp_table.exportCSV(fileName);
					}
				catch (Exception e)
					{
					// A failure on one table is printed and the loop moves on to the next table.
					// Errors from listing table names reach the outer catch instead.
					e.printStackTrace();
					}
			}
		}
	}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

/**
 * An unsupported DataType makes toSqlType throw. That exception is recorded here and a fallback
 * string is returned instead of the column name.
 */
public static String appendTypeSuffix(String columnName, DataType dataType)
{
try
	{
	int sqlType = toSqlType(dataType);
		if		(sqlType == Types.BIGINT) 		return columnName + lookupStrings[8];
		else if	(sqlType == Types.BOOLEAN) 		return columnName + lookupStrings[23];
		else if	(sqlType == Types.SMALLINT) 	return columnName + lookupStrings[38];
		else if	(sqlType == Types.INTEGER) 		return columnName + lookupStrings[41];
		else if	(sqlType == Types.VARCHAR) 		return columnName + lookupStrings[18];
		else if	(sqlType == Types.DOUBLE) 		return columnName + lookupStrings[4];
		else if	(sqlType == Types.FLOAT) 		return columnName + lookupStrings[2];
		else 									return columnName + lookupStrings[5];
	}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	return lookupStrings[43];
	}
}

/**
 * Any code other than the seven listed gets the default name from the last branch.
 */
public static String sqlTypeName(int sqlType)
{
try
	{
	if		(sqlType == Types.BIGINT) 		return lookupStrings[35];
	else if	(sqlType == Types.BOOLEAN) 		return lookupStrings[32];
	else if	(sqlType == Types.SMALLINT) 	return lookupStrings[20];
	else if	(sqlType == Types.INTEGER) 		return lookupStrings[9];
	else if	(sqlType == Types.VARCHAR) 		return lookupStrings[6];
	else if	(sqlType == Types.DOUBLE) 		return lookupStrings[30];
	else if	(sqlType == Types.FLOAT) 		return lookupStrings[27];
	else 									return lookupStrings[10];
	}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	return lookupStrings[0];
	}
}

/**
 * Throws for any DataType other than the seven listed.
 */
public static int toSqlType(DataType type) throws Exception
{
if 		(type == DataType.Bool)		return Types.BOOLEAN;
else if (type == DataType.Short)	return Types.SMALLINT;
else if (type == DataType.Int)	 	return Types.INTEGER;
else if (type == DataType.Long)		return Types.BIGINT;
else if (type == DataType.Float)	return Types.FLOAT;
else if (type == DataType.Double)	return Types.DOUBLE;
else if (type == DataType.Text)		return Types.VARCHAR;
else								throw new Exception(lookupStrings[16]);
}

/**
 * REAL and FLOAT both map to Float, and every unlisted code maps to Text, so no branch here
 * throws. Passing one of the seven types through toSqlType and back here returns the same
 * DataType.
 */
public static DataType fromSqlType(int sqlType) throws Exception
{
if		(sqlType == Types.BIGINT)		return DataType.Long;
else if (sqlType == Types.BOOLEAN)		return DataType.Bool;
else if (sqlType == Types.DOUBLE) 		return DataType.Double;
else if (sqlType == Types.FLOAT) 		return DataType.Float;
else if (sqlType == Types.REAL) 		return DataType.Float;
else if (sqlType == Types.INTEGER) 		return DataType.Int;
else if (sqlType == Types.SMALLINT) 	return DataType.Short;
else if (sqlType == Types.VARCHAR) 		return DataType.Text;
else									return DataType.Text;
}

public static void setCurrentStrings(String[] strings) { currentStrings = strings; }
public static String[] getCurrentStrings() { return currentStrings; }
/**
 * The field has no initializer, so the array assigned during the static block is kept.
 */
private static String[] currentStrings;

}
