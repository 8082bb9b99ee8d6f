/*
 * Shows the process environment as a two-column table of names and values. The inner model copies
 * System.getenv() once, when it is constructed. It sorts the names first and then fills a value
 * list in that same order. The panel installs the model into the inherited table and sets the
 * widths of both columns. Column titles come from a static table filled at class load.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class EnvironmentVariablesPanel extends TablePanel
{
	public EnvironmentVariablesPanel()
	{
		try
		{
			table.setModel(new EnvironmentTableModel());
			setColumnWidth(0, 400);
			setColumnWidth(1, 800);
		}
		catch (Exception ez){ExceptionMonitor.add(ez);}
	}
	
	// Returns the exception unchanged
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	
	protected class EnvironmentTableModel extends AbstractTableModel
	{
		/**
		 * The two lists are parallel, so row i is keys[i] with values[i]. This holds because the
		 * values are filled by walking the already-sorted keys.
		 */
		protected ArrayList<String> keys = new ArrayList<String>();
		protected ArrayList<String> values = new ArrayList<String>();
		
		private static final String[] columnNames;
		
		// Decodes the embedded strings; each chunk is preceded by its length
		static
		{
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = '\r';
			int offset = -1;
			
			while (true)
			{
				offset++;
				char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
				
				for (int index = 0; index < chars.length; index++)
				{
					int key;
					switch (index % 7)
					{
						case 0:	key = 52;	break;
						case 1:	key = 13;	break;
						case 2:	key = 44;	break;
						case 3:	key = 89;	break;
						case 4:	key = 63;	break;
						case 5:	key = 88;	break;
						default:	key = 76;	break;
					}
					chars[index] = (char) (chars[index] ^ (70 ^ key));
				}
				
				decoded[count++] = new String(chars).intern();
				
				offset += chunkLength;
				if (offset >= packedLength)	break;
				chunkLength = packed.charAt(offset);
			}
			
			columnNames = decoded;
		}
		
		public EnvironmentTableModel()
		{
			super();
			
			String[] header = headers();
			
			try
			{
				Map<String, String> env = System.getenv();
				
				Iterator<String> keyIterator = env.keySet().iterator();
				while (true)
				{
					if (keyIterator.hasNext())
					{
						String name = keyIterator.next();
						
						try
						{
							keys.add(name);
							if (header == null)	break;
						}
	                    catch(Exception e){throw wrapException(e);}
						if (header != null)	continue;
					}
					
					// The sort has to happen before the values are looked up, so that the value
					// list follows the sorted name order.
					Collections.sort(keys);
					break;
				}
				
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); )
				{
					String name = iterator.next();
					
					try
					{
						// Each value is looked up by name in the same map snapshot, so every row
						// pairs a name with its own value.
						values.add(env.get(name));
						if (header != null)	continue;
						if (header == null)	break;
					}
                    catch(Exception e){throw wrapException(e);}
				}
			}
			catch (Exception e)
			{
				// A failure while loading is only printed, and the model keeps whatever rows were
				// collected up to that point.
				e.printStackTrace();
			}
		}

		@Override
		public int getRowCount()
		{
			return keys.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		public Object getValueAt(int row, int col)
		{
			try
			{
				// A row outside the range gives an empty string. A valid row with a column other
				// than 0 or 1 falls through to a single space.
				if ((row >= 0) && (row < keys.size()))
				{
					if (col == 0)	return keys.get(row);
					if (col == 1)	return values.get(row);
				}
				else
				{
					return "";
				}
				
				// Should never happen
				return " ";
			}
			catch (Exception e){ExceptionMonitor.add(e);}
			return " ";
		}

		public String getColumnName(int column)
		{
			try
			{
				if (column == 0)	return columnNames[0];
				// Column 1 takes the third entry, and any other column falls back to the second,
				// so the title order in the table differs from the column order.
				if (column == 1)	return columnNames[2];
			}
			catch (Exception e){ExceptionMonitor.add(e);}
			
			return columnNames[1];
		}
	}
}
