package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class SystemPropertiesPanel extends TablePanel
{
	public SystemPropertiesPanel()
	{
		try
		{
			table.setModel(new SystemPropertiesTableModel());
			setColumnWidth(0, 400);
			setColumnWidth(1, 800);
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	// Returns the exception unchanged
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	
	protected class SystemPropertiesTableModel extends AbstractTableModel
	{
		protected ArrayList<String> keys = new ArrayList<String>();
		protected ArrayList<String> values = new ArrayList<String>();
		
		private static final String[] columnNames;
		
		// Decodes the embedded strings from two packed parts; each chunk is preceded by its length
		static
		{
			String[] decoded = new String[6];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = '\u000f';
			int seed = 117;
			boolean secondPart = false;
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
						case 0:	key = 123;	break;
						case 1:	key = 52;	break;
						case 2:	key = 53;	break;
						case 3:	key = 22;	break;
						case 4:	key = 126;	break;
						case 5:	key = 88;	break;
						default:	key = 123;	break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}
				
				decoded[count++] = new String(chars).intern();
				
				offset += chunkLength;
				if (offset < packedLength)
				{
					chunkLength = packed.charAt(offset);
					continue;
				}
				
				if (secondPart)	break;
				
				// Continue with the second packed part
				packed = "";
				packedLength = packed.length();
				chunkLength = '/';
				offset = -1;
				seed = 41;
				secondPart = true;
			}
			
			columnNames = decoded;
		}
		
		public SystemPropertiesTableModel()
		{
			super();
			
			String[] header = headers();
			
			try
			{
				String separator = "";
				String classPath = "";
				Properties properties = System.getProperties();
				
				Iterator<Object> propertyIterator = properties.keySet().iterator();
				while (true)
				{
					if (propertyIterator.hasNext())
					{
						Object property = propertyIterator.next();
						
						try
						{
							keys.add(property.toString());
							
							if (header == null)	break;
						}
	                    catch(Exception e){throw wrapException(e);}
						if (header != null)	continue;
					}
					
					// Sort a-z
					Collections.sort(keys);
					break;
				}
				
				// Lookup in dictionary
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); )
				{
					String key = iterator.next();
					String value = properties.getProperty(key);
					values.add(value);
					
					try
					{
						boolean isSeparatorKey = key.equalsIgnoreCase(columnNames[2]);
						
						if (header == null)	return;
						
						if (isSeparatorKey)	separator = value;
						if (key.equalsIgnoreCase(columnNames[0]))	classPath = value;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if (header != null)	continue;
					break;
				}
				
				// Print the tokens of the collected value, one per line
				try
				{
					if (classPath.length() > 5)
					{
						ArrayList<String> classList = Tools_Strings.tokenizer(classPath, separator, false);
						System.out.println(columnNames[4]);
						
						for (Iterator<String> iterator1 = classList.iterator(); iterator1.hasNext(); )
						{
							String token = iterator1.next();
							
							try
							{
								System.out.println(token);
								if (header == null)	return;
							}
							catch (Exception e4){throw wrapException(e4);}
							if (header != null)	continue;
							break;
						}
						
						System.out.println(" ");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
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
				if (column == 0)	return columnNames[5];
				if (column == 1)	return columnNames[3];
			}
			catch (Exception e){ExceptionMonitor.add(e);}
			
			return columnNames[1];
		}
	}
}
