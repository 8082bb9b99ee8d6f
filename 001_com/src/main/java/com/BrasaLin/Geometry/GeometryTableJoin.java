package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class GeometryTableJoin
{
	protected boolean loaded = false;
	protected String errorMessage = "";

	public boolean isLoaded()
	{
		return loaded;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public Table_Abstract getResultTable()
	{
		return resultTable;
	}

	public HashMap_Integers<GeometryGroup> getGroups()
	{
		return groupsById;
	}

	protected Table_Abstract sourceTable;
	protected Table_Abstract joinTable;
	protected Table_Abstract resultTable;
	protected int sourceGroupColumn = -9999;
	protected int sourceKeyColumn = -9999;
	protected int sourceSecondaryColumn = -9999;
	protected int joinGroupColumn = -9999;
	protected int joinKeyColumn = -9999;
	protected int joinSecondaryColumn = -9999;
	protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<>();
	protected HashMap_Integers<GeometryGroup> groupsById = new HashMap_Integers<>();
	protected HashMap_Integers<String> names;

	public GeometryTableJoin(Table_Abstract sourceTableParam, Table_Abstract joinTableParam, HashMap_Integers<String> sourceNames)
	{
		try
		{
			this.names = sourceNames;
			this.sourceTable = sourceTableParam;
			this.joinTable = joinTableParam;

			this.resultTable = new Table_Memory();
			this.resultTable.setName(strings[18]);

			int resultId = this.resultTable.column_append(strings[12], DataType.Int);

			int resultGroup = this.resultTable.column_append(strings[22], DataType.Int);

			int resultKey = this.resultTable.column_append(strings[2], DataType.Int);
			int resultName = this.resultTable.column_append(strings[6], DataType.Text);
			int resultJoinKey = this.resultTable.column_append(strings[7], DataType.Int);
			int resultJoinName = this.resultTable.column_append(strings[8], DataType.Text);
			int resultJoinSecondary = this.resultTable.column_append(strings[20], DataType.Int);

			if (!this.sourceTable.column_exists(strings[11]))
			{
				this.errorMessage = strings[19];
				return;
			}

			if (!this.joinTable.column_exists(strings[21]))
			{
				this.errorMessage = strings[0];
				return;
			}

			try
			{
				this.sourceGroupColumn = this.sourceTable.column_indexOfColumn(strings[11]);
				this.joinGroupColumn = this.joinTable.column_indexOfColumn(strings[10]);

				sourceSecondaryColumn = -9999;
				joinSecondaryColumn = -9999;

				if (sourceTable.column_exists(strings[4]))
				{
					if (!joinTable.column_exists(strings[16]))
					{
						this.errorMessage = strings[17];
						return;
					}

					sourceSecondaryColumn = sourceTable.column_indexOfColumn(strings[4]);
					joinSecondaryColumn = joinTable.column_indexOfColumn(strings[14]);
				}

				sourceKeyColumn = -9999;
				joinKeyColumn = -9999;

				if (sourceTable.column_exists(strings[15]))
				{
					try
					{
						if (!joinTable.column_exists(strings[23]))
						{
							this.errorMessage = strings[13];
							return;
						}

						sourceKeyColumn = sourceTable.column_indexOfColumn(strings[15]);
						joinKeyColumn = joinTable.column_indexOfColumn(strings[1]);
					}
					catch (Exception ex)
					{
						throw wrapException(ex);
					}
				}

				int name = this.sourceTable.column_indexOfColumn(strings[5]);
				int nameKey = this.sourceTable.column_indexOfColumn(strings[3]);

				int i = 0;
				while (i < this.sourceTable.row_count())
				{
					int group = this.sourceTable.getInt(i, this.sourceGroupColumn);

					int secondary = 0;

					if (this.sourceSecondaryColumn >= 0)
						secondary = this.sourceTable.getInt(i, this.sourceSecondaryColumn);

					int key = 0;

					if (this.sourceKeyColumn >= 0)
						key = this.sourceTable.getInt(i, this.sourceKeyColumn);

					if (this.rowIndexByKey.containsKey(key, group, secondary))
					{
						int index = this.rowIndexByKey.get(key, group, secondary);
						int joinKeyIndex = this.sourceTable.getInt(index, nameKey);
						int joinNameIndex = this.sourceTable.getInt(index, name);

						String joinName = this.names.get(joinKeyIndex);

						int sourceKeyIndex = this.sourceTable.getInt(i, nameKey);
						int sourceNameIndex = this.sourceTable.getInt(i, name);

						String sourceName = this.names.get(sourceKeyIndex);

						int row = this.resultTable.row_increment();

						this.resultTable.putInt(row, resultId, key);
						this.resultTable.putInt(row, resultGroup, group);
						this.resultTable.putInt(row, resultKey, secondary);
						this.resultTable.putString(row, resultName, sourceName);
						this.resultTable.putInt(row, resultJoinKey, sourceNameIndex);
						this.resultTable.putString(row, resultJoinName, joinName);
						this.resultTable.putInt(row, resultJoinSecondary, joinNameIndex);
					}
					else
						this.rowIndexByKey.put(i, key, group, secondary);

					i++;
				}

				int groupId = this.joinTable.column_indexOfColumn(strings[9]);

				int unmatchedCount = 0;

				i = 0;
				while (i < this.joinTable.row_count())
				{
					int key2 = this.joinTable.getInt(i, groupId);

					if (!this.groupsById.containsKey(key2))
					{
						GeometryGroup group = new GeometryGroup(key2);
						this.groupsById.put(group, key2);
					}

					int group2 = this.joinTable.getInt(i, this.joinGroupColumn);

					int secondary2 = 0;

					if (this.joinSecondaryColumn >= 0)
						secondary2 = this.joinTable.getInt(i, this.joinSecondaryColumn);

					int key3 = 0;

					if (this.joinKeyColumn >= 0)
						key3 = this.joinTable.getInt(i, this.joinKeyColumn);

					if (this.rowIndexByKey.containsKey(key3, group2, secondary2))
					{
						GeometryGroup group = this.groupsById.get(key2);

						try
						{
							group.rows.add(Integer.valueOf(i));
							group.rowIndex = this.rowIndexByKey.get(key3, group2, secondary2);
						}
						catch (Exception ex)
						{
							throw wrapException(ex);
						}
					}
					else
						unmatchedCount++;

					i++;
				}

				this.loaded = true;
			}
			catch (Exception ex)
			{
				throw wrapException(ex);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static Exception wrapException(Exception ex) { return ex; }

	public static class GeometryGroup
	{
		public int id;
		public int rowIndex;
		public java.util.ArrayList<Integer> rows = new java.util.ArrayList<Integer>();

		public GeometryGroup(int idParam)
		{
			rowIndex = 0;
			id = idParam;
		}
	}

	private static final String[] strings;

	// Decodes the string table from two length-prefixed blocks, each with its own key.
	static
	{
		String[] decoded = new String[24];
		int count = 0;

		String data = "";
		int chunkLength = '"';
		int position = -1;
		while (true)
		{
			position++;
			decoded[count++] = decodeChunk(data.substring(position, Math.min(position + chunkLength, data.length())), 48);
			position += chunkLength;
			if (position >= data.length())
				break;
			chunkLength = data.charAt(position);
		}

		data = "";
		chunkLength = '\u000b';
		position = -1;
		while (true)
		{
			position++;
			decoded[count++] = decodeChunk(data.substring(position, Math.min(position + chunkLength, data.length())), 118);
			position += chunkLength;
			if (position >= data.length())
				break;
			chunkLength = data.charAt(position);
		}

		strings = decoded;
	}

	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 127;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
