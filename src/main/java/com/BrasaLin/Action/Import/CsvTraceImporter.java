/*
 * Imports a comma-separated file into the project's trace table, replacing the existing one.
 * execute finds the file from a parameter inside a project subdirectory and reads its first line
 * as column headers, choosing each column's type from a name suffix. It then streams the remaining
 * lines into an in-memory table that is flushed into a large on-disk trace table every 1000 rows.
 * The old trace table is unloaded and its directory deleted before the new one is built; after the
 * last flush the session is refreshed and a reload message is broadcast.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTraceImporter extends ActionBase
{
	public CsvTraceImporter()
	{
		showProgress  = true;
		actionName         = strings[15];  
		interactive = false;
        bufferSize = 512;
		
	}

	@Override
	protected void reset() {}

	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		try
		{
            // The file name comes from a parameter with a default; the full path is project
            // subdirectory + that name + a fixed suffix from the strings table.
            String header       = parameters.string_get(strings[12], strings[14]);
			RefractionSession session     = RefractionSession.getInstance();
			String pathTidy     = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[17]);
			String filePath     = pathTidy + "" + header + strings[2];
			// A missing file returns false with errorMessage set, before anything in the session
			// is touched.
			if ( !Tools_FileSystem.exists_file(filePath))
			{
				errorMessage = strings[3];
				return false;
			}

			monitor.setMessage_Level1(strings[7]); 

			BufferedReader 	br = new BufferedReader(new FileReader(filePath));
			String line = br.readLine();
			// An empty file is rejected here, before the current trace table is unloaded or
			// deleted, so a failed import leaves it intact.
			if (line == null)
			{
				br.close();
				JOptionPane.showMessageDialog(null, strings[0], strings[18], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The old trace table is unloaded from the session before its directory is deleted,
			// and a fresh subdirectory is then created for the new one.
			String tracePath = session.projectPath() + strings[13];
			session.unloadTraceTable();
			Tools_FileSystem.deletePathIfExists(tracePath);
			tracePath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[16]);

			Table_Abstract table = new Table_Memory();
			table.setName(strings[4]);

			ArrayList<String> columnNames =  Tools_Strings.tokenizer_comma(line, true);
			DataType[] dataTypes = new DataType[columnNames.size()];
			int columnNumber     = 0;
			// Each column defaults to Float. The four suffix checks run in sequence, so if a name
			// matches more than one, the last matching check decides the type. Every match cuts
			// the last two characters from the name.
			for (String columnName : columnNames)
			{
                DataType dataType = DataType.Float;
                String actualName = columnName;
                if (columnName.endsWith(strings[9]))
                {
                    dataType      = DataType.Double;
                    actualName    = columnName.substring(0, columnName.length()-2);
                }
                if (columnName.endsWith(strings[10]))
                {
                    dataType      = DataType.Float;
                    actualName    = columnName.substring(0, columnName.length()-2);
                }
                if (columnName.endsWith(strings[5]))
                {
                    dataType      = DataType.Int;
                    actualName    = columnName.substring(0, columnName.length()-2);
                }
                if (columnName.endsWith(strings[6]))
                {
                    dataType      = DataType.Long;
                    actualName    = columnName.substring(0, columnName.length()-2);
                }

                table.column_append(actualName, dataType);
                dataTypes[columnNumber++] = dataType;
			}

			// The in-memory table serves as the column layout for the on-disk trace table.
			TraceTable_Huge traceTable = new TraceTable_Huge(tracePath, strings[4], table, 8);			
			line= br.readLine();
			int rowsRead = 0;
			while (line != null)
			{
				// Each field is stored as text: a null token gets one fixed string, an empty token
				// another, and anything else is stored as read.
				ArrayList<String> values =  Tools_Strings.tokenizer_improved(line, ',');
				int rowNumber = table.row_increment();
				for (int i=0; i<values.size(); i++)
				{
					String value = values.get(i);
					if (value == null)
						table.putString(rowNumber, i, strings[11]);
					else if (value.isEmpty())
						table.putString(rowNumber, i, strings[8]);
					else
						table.putString(rowNumber, i, value);
				}				
								
				line = br.readLine();
				
				// Flushing at 1000 rows and clearing the buffer keeps memory bounded. For 2500
				// data rows, flushes happen at 1000 and 2000, and the remaining 500 go in after
				// the loop.
				if (table.row_count() >= 1000)
				{
					traceTable.appendTable(table);
					table.row_clear(false);
				}
				
				rowsRead++;
				if (rowsRead % 10000 == 0)
				{
					String num = Integer.toString(rowsRead);
					monitor.setMessage_Level1(strings[1] + num);
				}
					
				
			} 
			
			// Writes the last partial batch, if any.
			if (table.row_count() >= 1)
			{
				traceTable.appendTable(table);
				table.row_clear(false);
			}
			
			// Appending is closed before the session refresh and the broadcast, so listeners see
			// the complete table.
			traceTable.finishedAppending(null);						
			br.close();
			session.refresh();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
			
			return true;
		}
		catch (Exception ex)
		{
			// Any failure is recorded, its message kept in errorMessage, failed is set, and false
			// is returned.
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	
	//// IGNORE BELOW, CONTAINS ENCRYPTED STRINGS /////////////////////
	
	
	private static final String[] strings;
	/**
	 * Builds the strings table when the class loads. It walks data in chunks: the first chunk's
	 * length is fixed, and the character after each chunk gives the next chunk's length. Each
	 * character is XORed with key ^ mask, where mask cycles with index % 7. When the first data is
	 * used up, a second pass starts with a new key and a new first length; after that pass the
	 * loop stops.
	 */
	static
	{
		String[] values = new String[19];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 33;
		int position = -1;
		int key = 64;
		boolean lastPart = false;
		for (;;) 
		{
			position++;
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) 
			{
				int mask;
				switch (index % 7)
				{
				case 0: 
					mask = 124;
					break;
				case 1: 
					mask = 61;
					break;
				case 2: 
					mask = 65;
					break;
				case 3: 
					mask = 14;
					break;
				case 4: 
					mask = 55;
					break;
				case 5: 
					mask = 51;
					break;
				default: 
					mask = 54;
				}
				chars[index] = ((char)(chars[index] ^ (key ^ mask)));
			}
			values[(count++)] = new String(chars).intern();
			
			// each chunk is followed by the length of the next one
			position += chunkLength;
			if (position < dataLength) 
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			position = -1;
			key = 85;
			lastPart = true;
		}
		strings = values;
	}
}
