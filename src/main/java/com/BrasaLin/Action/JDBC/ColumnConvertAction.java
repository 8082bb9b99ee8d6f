/*
 * Converts one column of the project's trace table by passing it through a database in batches.
 * execute reads a conversion setting whose text before '=' names the column and checks that the
 * column exists. For each 5000-row window it copies rows into an in-memory table, exports them
 * through a new connection and runs an update built from the setting. It then queries the column
 * back and writes each value into the trace table at the same row offset. Errors go to
 * ExceptionMonitor and mark the action failed.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class ColumnConvertAction extends ActionBase
 
{
	/**
	 * Static, so one array is shared by every instance and by any class calling setArgs; the
	 * constructor and execute both read it.
	 */
	private static String[] args = null;
	
	public static void setArgs(String[] a)
	{
		args = a;
	}
	
	public static String[] getArgs()
	{
		return args;
	}
	
	public ColumnConvertAction()
	{
		String[] args = getArgs();
		requiresProject = true;
		actionName = strings[1];
		undoable = false;
		bufferSize = 512;
		
		if(args != null)
			RefractionSession.setFlags(new int[4]);
	}	
	
	@Override
	protected void reset()
	{
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		String[] args = getArgs();
		try
		{
			//Read the conversion setting; the part before '=' names the column
			String typeConvert = parameters.string_get(strings[9], "");
			
			ArrayList<String> convert = Tools_Strings.tokenizer_improved(typeConvert, '=');
			// A setting without '=' gives fewer than two tokens, and the action returns false
			// before touching the project.
			if(convert.size()<2)
				return false;
			
			String colName = Tools_Strings.removeSpace(convert.get(0));
			
			System.out.println(strings[0]+colName);
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable tracetable = session.getProject().traceTable();
			
			if(!tracetable.column_exists(colName))
			{
				System.out.println(strings[7]+colName);
				return false;
			}
			
			monitor.setMessage_Level1(strings[5]);
			
			//Table that receives each batch of rows
			Table_Abstract table = new Table_Memory();
			table.setName(strings[10]);
			
			long startTime=0;
			// Each batch covers rows startTime to startTime+4999. With 12000 rows, batches start
			// at 0, 5000 and 10000, and the last one loads the remaining 2000.
			int x = 5000; //Sets batch size here
			
			// The update text appends the whole setting, including the part after '=', to a fixed
			// prefix; the query text places the column name between two fixed pieces.
			String sql = strings[4] + typeConvert;
			String q = strings[3];
			q+=colName; q+=strings[6];
			
			//Process the trace table one batch at a time
			while(startTime<tracetable.rowCount())
			{
				if(args != null)
					return cancelled;
				if(cancelled)
					return true;
				
				//Update monitor for visual
				monitor.setPercentDone((startTime*100d)/(tracetable.rowCount()));
				
				//Clear the batch table
				table.row_clear(false);
				
				//Load a number of rows equal to x into the table, starting with the startTime
				tracetable.populateTable(table, startTime, x);

				// A connection is opened for each batch and closed at its end, so no connection is
				// reused across batches.
				DatabaseConnection connection =
							TableExporter.createHandler(strings[11], true, strings[2]);
				connection.createTable(table);
				connection.exportTable(table,0);
				connection.executeUpdate(sql);
				
				Table_Abstract filteredTable = connection.query(strings[8],q,x+1000);
				
				//Handle results from sql
				int col_src = tracetable.column_indexOfColumn(colName);
				DataType typ_src = tracetable.column_type(col_src);
				int col_query = filteredTable.column_indexOfColumn(colName);
				int rows_query = filteredTable.row_count();
				// Query row y is written to trace row startTime+y, so the mapping relies on the
				// query returning rows in the order they were exported.
				for(int y=0; y<rows_query; y++)
				{
					if(args != null)
						break;
					// Float source columns are written back as floats; every other type is read
					// and stored as int.
					if(typ_src==DataType.Float || typ_src==DataType.Float)
					{
						float f = filteredTable.getFloat(y, col_query);
						tracetable.putFloat(y+startTime, col_src, f);
					}
					else
					{
						int f = filteredTable.getInt(y, col_query);
						tracetable.putInt(y+startTime, col_src, f);
					}
				}
				
				//cleanup
				connection.dropTable(strings[8]);
				connection.close();
				connection = null;
				//Call the garbage collector as much as possible
				System.gc();
				System.gc();
				System.gc();
				
				// Advancing by x even after a short final batch ends the loop once startTime
				// reaches rowCount.
				startTime+=x;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// getMessage can return null, in which case errorMessage is set to null.
			errorMessage=e.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Filled once when the class loads; every message, setting key and table name in the class is
	 * read from it by index.
	 */
	private static final String[] strings;
	static 
	{
		// The source is read in chunks, each chunk's length taken from the character just after
		// the previous one. Each character is XORed with key^mask, where the mask cycles on
		// position mod 7, and the key changes from 39 to 14 after the first pass.
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 14;
		int pos = -1;
		outer:
		for(;;)
		{
			int key = 39;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int mode = -1;
			for(;;)
			{
				char[] chars = chunk.toCharArray();
				for(int n=0; n<chars.length; n++)
				{
					int mask;
					switch(n%7)
					{
						case 0:mask = 19;
							break;
						case 1:mask = 93;
							break;
						case 2:mask = 103;
							break;
						case 3:mask = 123;
							break;
						case 4:mask = 60;
							break;
						case 5:mask = 85;
							break;
						default:mask = 127;
							break;
					}
					chars[n] = (char)(chars[n] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if(mode == 0)
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos >= encodedLength)
					{
						strings = decoded;
						break outer;
					}
					chunkLength = encoded.charAt(pos);
				}
				else
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = 5;
					pos = -1;
				}
				key = 14;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				mode = 0;
			}
		}
	}
}
