package com.BrasaLin.Action.TraceTable;

public class OffsetCalculator 
	extends com.BrasaLin.Action.ActionBase
{
	protected com.SoldeBex.Map.HashMap_Integers<OffsetStats> shotStats;
	protected com.SoldeBex.Map.HashMap_Integers<OffsetStats> receiverStats;

	private static final String[] STRINGS;

	static
	{
		String[] decoded = new String[26];
		setBypass(false);
		int next = decodeStrings(decoded, 0, "", '\u0006', 103);
		decodeStrings(decoded, next, "", '\t', 51);
		STRINGS = decoded;
	}

	// Splits length-prefixed segments and XOR-unmasks each with the key and a 7-step pattern.
	private static int decodeStrings(String[] target, int index, String packed, char firstLength, int key)
	{
		int length = packed.length();
		int partLength = firstLength;
		int position = 0;
		while(true)
		{
			char[] chars = packed.substring(position, Math.min(position + partLength, packed.length())).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0:
						mask = 62;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 67;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += partLength;
			if(position >= length)
				return index;
			partLength = packed.charAt(position);
			position++;
		}
	}

	protected class OffsetStats
	{
		public int key, count=0, hits=0;
		public double minDistance, maxDistance = 0.0;

		public OffsetStats(int id) 
		{
			minDistance = 1e20;
			boolean bypassLocal = canRun();
			key = id;
			if(com.BrasaLin.Refraction.RefractionSession.getFlags() != null)
				setBypass(!bypassLocal);				
		}

		public void addDistance(double distance) 
		{
			if(distance < minDistance)
				minDistance = distance;
			if(distance > maxDistance)
				maxDistance = distance;
			
		}

		public void increment() 
		{
			count++;			
		}
	}
	
	
	protected void fillOffsetColumns(com.SoldeBex.Map.HashMap_Integers<OffsetStats> stats, 
										 com.SoldeBex.Data.Table_Abstract table) 
	{
		boolean bypassLocal = isBypass();

		try 
		{
			String idColumn = table.name() + STRINGS[23];
			int keyColumn = table.column_indexOfColumn(idColumn);

			int traceCountColumn = table.column_append(STRINGS[7],
												       com.SoldeBex.Data.DataType.Int);

			int pickedColumn = table.column_append(STRINGS[11],
												   com.SoldeBex.Data.DataType.Int);
										   
			int minOffsetColumn = table.column_append(STRINGS[2],
													  com.SoldeBex.Data.DataType.Double);
										  
			int maxOffsetColumn = table.column_append(STRINGS[22],
													  com.SoldeBex.Data.DataType.Double);
										 
			for(int i=0; i<table.row_count(); i++) 
			{
				int key = table.getInt(i, keyColumn);
				int shotCount=0, shotHits=0;				
				double minDist=0; double maxDist = 0.0;
				try 
				{
					if(bypassLocal) 
						return;
					
					if(stats.containsKey(key)) 
					{
						shotCount = stats.get(key).count;
						shotHits = stats.get(key).hits;
						minDist = stats.get(key).minDistance;
						maxDist = stats.get(key).maxDistance;
					}
				} catch (Exception ex) 
				{
					throw wrap(ex);
				}
				table.putInt(i, traceCountColumn, shotCount);
				table.putInt(i, pickedColumn, shotHits);
				table.putDouble(i, minOffsetColumn, minDist);
				table.putDouble(i, maxOffsetColumn, maxDist);
			}
			com.BrasaLin.Refraction.RefractionSession session =
					com.BrasaLin.Refraction.RefractionSession.getInstance();
			
			session.getDatabase().updateColumnValues(table, STRINGS[10]);
			session.getDatabase().updateColumnValues(table, STRINGS[5]);
			session.getDatabase().updateColumnValues(table, STRINGS[16]);
			session.getDatabase().updateColumnValues(table, STRINGS[24]);

		} catch (Exception ex) 
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	private static boolean bypass;
	public static void setBypass(boolean value) { bypass = value; }
	public static boolean isBypass() { return bypass; }

	public static boolean canRun() 
	{
		boolean local = isBypass();
		return !local;
	}

	public OffsetCalculator() 
	{
		boolean bypassLocal = canRun();
		shotStats = new com.SoldeBex.Map.HashMap_Integers();
		receiverStats = new com.SoldeBex.Map.HashMap_Integers();
		enabled = true;
		actionName = STRINGS[18];
		cancelable = false;
		bufferSize = 512;
		runInBackground = true;
			
		if(!bypassLocal)
			com.BrasaLin.Refraction.RefractionSession.setFlags(new int[3]);		
	}
		
	@Override
	public boolean execute(com.SoldeBex.Windows.Shared.IProgressMonitor monitor)
	{
		boolean bypassLocal = isBypass();

		try 
		{
			com.BrasaLin.Refraction.RefractionSession session 
							= com.BrasaLin.Refraction.RefractionSession.getInstance();

			com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper wrapper 
										= session.getProject();
			
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable 
								= wrapper.traceTable();
			
			int traceShotColumn = -9999;
			if(traceTable.column_exists(STRINGS[0]))
				traceShotColumn = traceTable.column_indexOfColumn(STRINGS[15]);
			
			int traceRecColumn = -9999;
			if(traceTable.column_exists(STRINGS[21]))
				traceRecColumn = traceTable.column_indexOfColumn(STRINGS[14]);
			
			int traceWeightColumn = traceTable.column_indexOfColumn(STRINGS[25]);
			int traceKillColumn = traceTable.column_indexOfColumn(STRINGS[19]);

			com.SoldeBex.Data.Table_Abstract shotTable = session.shotTable();
			com.SoldeBex.Map.HashMap_Integer shotMap = session.shotIndexMap();
			int shotXColumn = shotTable.column_indexOfColumn(STRINGS[17]);
			int shotYColumn = shotTable.column_indexOfColumn(STRINGS[1]);
			int shotZColumn = shotTable.column_indexOfColumn(STRINGS[6]);
			int shotSkippedColumn = shotTable.column_indexOfColumn(STRINGS[20]);

			int shotReturnChannelColumn = -9999;
			if(shotTable.column_exists(STRINGS[3]))
				shotReturnChannelColumn = shotTable.column_indexOfColumn(STRINGS[9]);

			com.SoldeBex.Data.Table_Abstract receiverTable = session.receiverTable();
			com.SoldeBex.Map.HashMap_Integer recvMap = session.receiverIndexMap();
			int receiverXColumn = receiverTable.column_indexOfColumn(STRINGS[12]);
			int receiverYColumn = receiverTable.column_indexOfColumn(STRINGS[13]);
			int receiverZColumn = receiverTable.column_indexOfColumn(STRINGS[4]);
			int receiverSkippedColumn = receiverTable.column_indexOfColumn(STRINGS[20]);
			

			monitor.setMessage_Level1(STRINGS[8]);
			for (long i = 0; i < traceTable.rowCount(); i++) 
			{
				int traceShot = traceTable.getInt(i, traceShotColumn);
				int traceRec = traceTable.getInt(i, traceRecColumn);

				try 
				{
					boolean shotKnown = shotMap.containsKey(traceShot);
					if(bypassLocal) 
						return shotKnown;
					
					process:
					{
						if(!(shotKnown && recvMap.containsKey(traceRec)))
							break process;
						
						if(!receiverStats.containsKey(traceRec))
							receiverStats.put(new OffsetStats(traceRec), traceRec);

						if(!shotStats.containsKey(traceShot))
							shotStats.put(new OffsetStats(traceShot), traceShot);

						shotStats.get(traceShot).hits++;
						receiverStats.get(traceRec).hits++;
						
						int shotRow = shotMap.get(traceShot);
						int recvRow = recvMap.get(traceRec);
						double shotSourceX = shotTable.getDouble(shotRow, shotXColumn);
						double shotSourceY = shotTable.getDouble(shotRow, shotYColumn);
						double recvX = receiverTable.getDouble(recvRow, receiverXColumn);
						double recvY = receiverTable.getDouble(recvRow, receiverYColumn);
						double shotOffset = Math.sqrt(((shotSourceX-recvX)*(shotSourceX-recvX))
												+ ((shotSourceY-recvY)*(shotSourceY-recvY)));

						float traceWeight = traceTable.getFloat(i, traceWeightColumn);
						int trcKill = traceTable.getInt(i, traceKillColumn);

						try 
						{
							if(shotTable.getBool(shotRow, shotSkippedColumn))
								break process;
							
							if(receiverTable.getBool(recvRow, receiverSkippedColumn))
								break process;
							
							shotStats.get(traceShot).addDistance(shotOffset);
							receiverStats.get(traceRec).addDistance(shotOffset);
							
							if(!(traceWeight >= 1.0 && trcKill == 0))
								break process;
							
							shotStats.get(traceShot).increment();
							receiverStats.get(traceRec).increment();
							
						} catch(Exception ex) 
						{
							throw wrap(ex);
						}
					}
					if(i%50000 == 0)
						monitor.setPercentDone((100.0*(double)i)/((double)(2*traceTable.rowCount())));

				} catch (Exception ex) 
				{
					throw wrap(ex);
				}
			}
			fillOffsetColumns(receiverStats, session.receiverTable());
			fillOffsetColumns(shotStats, session.shotTable());
			
		} catch (Exception ex) 
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

    private static Exception wrap(Exception ex) { return ex; }
}
