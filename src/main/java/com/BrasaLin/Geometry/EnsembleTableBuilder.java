package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTableBuilder
{
	public Table_Abstract table;
	
	public int rowCounter = 1000;
	
	public int groupColumn;
	public int sourceColumn;
	
	protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers();
	protected HashKey_Integer lookupKey = new HashKey_Integer(1);
	protected HashMap_Integer unusedIndex = new HashMap_Integer();
	
	protected boolean useDictionary;
	
	protected HashMap_Integers<Integer> keyToId = new HashMap_Integers();
	protected int nextId = 1;
	
	protected int[] targetColumns = new int[60];
	protected int[] sourceEntries = new int[60];
	protected DataType[] targetTypes = new DataType[60];
	
	public boolean forceAll = false;
	
	public EnsembleTableBuilder(Table_Abstract targetTable, boolean dictionaryMode)
	{
		try
		{
			useDictionary = dictionaryMode;
			
			table = targetTable;
			
			groupColumn = table.column_append(strings[9], DataType.Int);
			sourceColumn = table.column_append(strings[10], DataType.Int);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void appendTraceColumns(Ensemble ensemble)
	{
		String[] sharedStrings = SettingsStore.getSharedStrings();
		
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			
			int firstIndex = -9999;
			int secondIndex = -9999;
			
			if (useDictionary)
			{
				if (!dictionary.containsEntry(strings[5], strings[10])) return;
			}
			else
			{
				firstIndex = dictionary.getEntryIndex(strings[10], strings[1]);
				secondIndex = dictionary.getEntryIndex(strings[10], strings[3]);
			}
			
			dictionary.getEntryIndex(strings[0], strings[11]);
			dictionary.getEntryIndex(strings[2], strings[6]);
			
			int flagIndex = -9999;
			if (ensemble.dictionary().containsEntry(strings[2], strings[7])) flagIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[8]);
			
			int group = dictionary.addEntry(strings[10], strings[10], DataType.Int);
			int source = dictionary.addEntry(strings[10], strings[4], DataType.Int);
			int etrace = dictionary.addEntry(strings[2], strings[9], DataType.Int);
			
			try
			{
				if (targetColumns.length < dictionary.size())
				{
					targetColumns = new int[dictionary.size() + 10];
					sourceEntries = new int[dictionary.size() + 10];
					targetTypes = new DataType[dictionary.size() + 10];
				}
			}
			catch (Exception e)
			{
				throw passException(e);
			}
			
			int coord = 0;
			
			for (int i = 0;i < dictionary.size();i++)
			{
				// Prepare columns in Table given the Trace Header Description
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				
				try
				{
					boolean dictionaryEntry = entry.group.equalsIgnoreCase(strings[10]);
					
					// Stops early when a shared string table has been installed
					if (sharedStrings != null) break;
					
					if (dictionaryEntry)
					{
						sourceEntries[coord] = entry.index;
						targetTypes[coord] = entry.type;
						targetColumns[coord] = table.column_append(entry.name, entry.type);
						
						coord++;
					}
				}
				catch (Exception e)
				{
					throw passException(e);
				}
			}
			
			for (int i = 0;i < ensemble.traceCount();i++)
			{
				Column_Abstract traceHeader = ensemble.trace(i).header();
				
				int type = -9999;
				
				if (sharedStrings != null) return;
				
				if (useDictionary) type = traceHeader.getInt(group);
				else
				{
					int first = traceHeader.getInt(firstIndex);
					int second = traceHeader.getInt(secondIndex);
					
					if (keyToId.containsKey(first, second)) type = keyToId.get(first, second);
					else
					{
						type = nextId;
						keyToId.put(new Integer(type), first, second);
						nextId++;
					}
					
					traceHeader.putInt(group, type);
				}
				
				int flag = 1;
				
				if (flagIndex >= 0) flag = traceHeader.getInt(flagIndex);
				
				int groupID = -9999;
				
				if (forceAll || flag == 1)
				{
					if (!rowByKey.containsKey(type))
					{
						groupID = rowCounter;
						
						int row = table.row_increment();
						
						for (int k = 0;k < coord;k++)
						{
							if (targetTypes[k] == DataType.Int || targetTypes[k] == DataType.Short)
							{
								int val = traceHeader.getInt(sourceEntries[k]);
								table.putInt(row, targetColumns[k], val);
							}
							else
							{
								double val = traceHeader.getDouble(sourceEntries[k]);
								table.putDouble(row, targetColumns[k], val);
							}
						}
						
						table.putInt(row, groupColumn, groupID);
						table.putInt(row, sourceColumn, type);
						
						rowByKey.put(new Integer(row), type);
						
						rowCounter++;
					}
					else
					{
						Integer row = rowByKey.get(type);
						groupID = table.getInt(row, groupColumn);
						traceHeader.putInt(etrace, groupID);
					}
				}
				
				traceHeader.putInt(etrace, groupID);
				traceHeader.putInt(source, groupID);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
private static Exception passException(Exception e) {
return e;
}

/// Decrypted String Pool
private static final String[] strings;

static
{
    String[] pool = new String[12];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
outer:
    while (true)
    {
        int seed = 91;
        position++;
        String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        int mode = -1;
        while (true)
        {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
            {
                if (charCount <= index)
                {
                    String decoded = new String(chars).intern();
                    if (mode == 0)
                    {
                        pool[count++] = decoded;
                        if ((position += chunkLength) >= encodedLength)
                        {
                            break outer;
                        }
                        chunkLength = encoded.charAt(position);
                    }
                    else
                    {
                        pool[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0003';
                        position = -1;
                    }
                    seed = 76;
                    position++;
                    chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                    mode = 0;
                    break;
                }
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            }
        }
    }
    strings = pool;
}
}
