package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class ColumnLoader
{

	public static void loadTables()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			String fileName = lookupStrings[4];
			
			loadFileIntoTable(fileName, session.receiverTable());
			
			fileName = lookupStrings[5];
			
			loadFileIntoTable(fileName, session.shotTable());
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public static void loadFileIntoTable(String fileName, Table_Abstract table)
	{
		boolean isStrict = ColumnValidator.isStrict();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();			
			
			HashMap_Integer indexHash = new HashMap_Integer();

			int lineIndex = table.column_indexOfColumn(lookupStrings[3]);
			
			int polarityIndex = 0;
			
			int firstRow = 0;
			
			boolean indexComplete = true;
			
			for (int i=0; i < table.row_count(); i++)
			{
				int line = table.getInt(i, lineIndex);
				
				boolean alreadyExistsCheck = indexHash.containsKey(line);
				
				if (isStrict == false)
				{
					// no column is appended here; the current row serves as the column index
					polarityIndex = i;
					
					if (alreadyExistsCheck == true)
					{
						firstRow = 1;
					}
					
					indexComplete = false;
					
					break;
				}
				
				if (alreadyExistsCheck == true)
				{
					System.out.println(lookupStrings[2] + line);
				}
				
				indexHash.put(line, i);
			}		
			
			if (indexComplete == true)
			{
				polarityIndex = table.column_append(lookupStrings[0], DataType.Double);
			}
			
			for (int i=firstRow; i < table.row_count(); i++)
			{
				{
					table.putDouble(i, polarityIndex, -9999.0);
				}
				
				if (isStrict == false)
				{
					return;
				}
			}
			
			String line;
			String field;
			String fieldValue;
			int rowIndex;
			BufferedReader reader;
			
			reader = new BufferedReader(new FileReader(fileName));
			
			line = reader.readLine();
			
			while (line != null)
			{
				if (isStrict == false)
				{
					return;
				}
				
				if (line.startsWith(""))
				{
					field = line.substring(12, 20);
					fieldValue = line.substring(25, 35);
					
					lineIndex = Integer.parseInt(field.trim());
					double polarity = Double.parseDouble(fieldValue);
					
					if (indexHash.containsKey(lineIndex) == true)
					{
						rowIndex = indexHash.get(lineIndex);
						
						table.putDouble(rowIndex, polarityIndex, polarity);							
					}
				}
				
				line = reader.readLine();
				
				if (isStrict == false)
				{
					break;
				}
			}					
			
			session.getDatabase().updateColumnValues(table, lookupStrings[1]);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}	

	private static final String lookupStrings[];
	
	// decodes the lookup strings, both parts with key 51
	static
	{
		String table[] = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\u000e';
		int position = -1;
		int key = 51;
		boolean secondPart = false;
		
		while (true)
		{
			position++;
			
			char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
			
			for (int idx = 0; idx < chars.length; idx++)
			{
				int mask;
				
				switch (idx % 7)
				{
					case 0: mask = 106; break;
					case 1: mask = 110; break;
					case 2: mask = 66; break;
					case 3: mask = 51; break;
					case 4: mask = 4; break;
					case 5: mask = 123; break;
					default: mask = 73; break;
				}
				
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
			}
			
			table[count++] = new String(chars).intern();
			
			position += segmentLength;
			
			if (position < length)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			
			if (secondPart == true)
			{
				break;
			}
			
			encoded = "";
			length = encoded.length();
			segmentLength = '=';
			position = -1;
			key = 51;
			secondPart = true;
		}
		
		lookupStrings = table;
	}	
}
