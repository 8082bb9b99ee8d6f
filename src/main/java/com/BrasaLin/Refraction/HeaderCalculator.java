package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.CoordinateMap;

public class HeaderCalculator
{	
	// Stores each trace's offset (from its header coordinates, see Tools_Ensemble.computeAzimuthAndOffset) under name;
	// signed: negative where the receiver lies at a smaller x than the source.
	public void calculate(Ensemble ensemble, String name, boolean signed) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int offset = d.getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		int sx = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX), rx = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX);
		if (offset < 0)
			return;
		int result = d.addEntry(Tools_Ensemble.groupTrace, name, DataType.Double);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract h = ensemble.trace(i).header();
			double value = h.getDouble(offset);
			if (signed && sx >= 0 && rx >= 0 && h.getDouble(rx) < h.getDouble(sx))
				value = -value;
			h.putDouble(result, value);
		}
	}

	public static boolean updateCoordinates(Ensemble ensemble)
	{
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			if (session.isLatticeMode() == true)
			{
				return updateCoordinatesFromLattice(ensemble);
			}
			
			else
			{
				return updateCoordinatesFromInline(ensemble);
			}
			
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return false;
	}
	
	//=========================================================================================================  updateCoordinatesFromLattice
	
	public static boolean updateCoordinatesFromLattice(Ensemble ensemble)
	{
		boolean areCoordinatesAlreadyValidCheck = ColumnValidator.isStrict();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();		
			
			if (ensemble == null)
			{
				return false;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[29], lookupStrings[12]) == false)
			{
				return false;
			}						
			
			int xIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[23], DataType.Double);
			int yIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[17], DataType.Double);
			
			int receiverlineIndex = ensemble.dictionary().getEntryIndex(lookupStrings[29], lookupStrings[14]);
			
			CoordinateMap coordinateMap = session.getCoordinateMap();
			
			for (int i=0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				int receiverline = trace.header().getInt(receiverlineIndex);
			
				if (areCoordinatesAlreadyValidCheck == false)
				{
					return (receiverline & 0x1) != 0;
				}
				
				double x = coordinateMap.cellToX(receiverline);
				double y = coordinateMap.cellToY(receiverline);
				
				trace.header().putDouble(xIndex, x);
				trace.header().putDouble(yIndex, y);
			
				if (areCoordinatesAlreadyValidCheck == false)
				{
					break;
				}
			}	
			
			return true;
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return false;		
	}	
	
	//=========================================================================================================  updateCoordinatesFromInline
	
	public static boolean updateCoordinatesFromInline(Ensemble ensemble)
	{
		boolean areCoordinatesAlreadyValidCheck = ColumnValidator.isStrict();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			if (ensemble == null)
			{
				return false;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[29], lookupStrings[16]) == false)
			{
				return false;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[29], lookupStrings[25]) == false)
			{
				return false;
			}
			
			ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[8], DataType.Double);
			ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[1], DataType.Double);
			int xIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[24], DataType.Double);
			int yIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[7], DataType.Double);

			int inlineIndex = ensemble.dictionary().getEntryIndex(lookupStrings[29], lookupStrings[13]);
			int crosslineIndex = ensemble.dictionary().getEntryIndex(lookupStrings[29], lookupStrings[22]);
			
			Grid3D_Conversion grid = session.getGrid3D();
			
			for (int i=0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				int inline = trace.header().getInt(inlineIndex);
				
				int crossline = trace.header().getInt(crosslineIndex);
			
				if (areCoordinatesAlreadyValidCheck == false)
				{
					return (crossline & 0x1) != 0;
				}

				grid.setInlineCrossline(inline, crossline);
				
				double x = grid.worldX;
				
				double y = grid.worldY;
				
				trace.header().putDouble(xIndex, x);
				
				trace.header().putDouble(yIndex, y);
				
				if (areCoordinatesAlreadyValidCheck == false)
				{
					break;
				}
			}	
			
			return true;
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return false;		
	}
	
	//=========================================================================================================  updateCdpCoordinates
	
	public static boolean updateCdpCoordinates(Ensemble ensemble)
	{
		boolean areCoordinatesAlreadyValidCheck = false;
		
		if (areCoordinatesAlreadyValidCheck == ColumnValidator.isActive())
		{
			areCoordinatesAlreadyValidCheck = true;
		}	
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			if (ensemble == null)
			{
				return false;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[10], lookupStrings[26]) == false)
			{
				return false;
			}			
			
			if (ensemble.dictionary().containsEntry(lookupStrings[11], lookupStrings[21]) == false)
			{
				return false;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[20], lookupStrings[15]) == false)
			{
				return false;
			}		
			
			if (ensemble.dictionary().containsEntry(lookupStrings[6], lookupStrings[19]) == false)
			{
				return false;
			}
			
			int xIndex = ensemble.dictionary().addEntry(lookupStrings[0], lookupStrings[28], DataType.Double);
			int yIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[3], DataType.Double);
			
			int sourceXIndex = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[15]);
			int sourceYIndex = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[19]);
			int receiverXIndex = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[15]);
			int receiverYIndex = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[19]);
			
			session.getGrid3D();
			
			for (int i=0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				double sourcex = trace.header().getDouble(sourceXIndex);
				double sourcey = trace.header().getDouble(sourceYIndex);
				double receiverx = trace.header().getDouble(receiverXIndex);
				double receivery = trace.header().getDouble(receiverYIndex);
				
				double x = 0.5 * (sourcex + receiverx);
				double y = 0.5 * (sourcey + receivery);
				
				trace.header().putDouble(xIndex, x);
				trace.header().putDouble(yIndex, y);

				if (areCoordinatesAlreadyValidCheck == false)
				{
					break;
				}
			}	
			
			return true;
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return false;		
	}	
	
	//=========================================================================================================  updateOffsets
	
	public static void updateOffsets(Ensemble ensemble, boolean useTables) throws Exception
	{
		boolean isStrict = ColumnValidator.isStrict();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			if (session.isEnabled() == false)
			{
				return;
			}
			
			if (ensemble == null)
			{
				return;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[11], lookupStrings[4]) == false)
			{
				return;
			}
			
			if (ensemble.dictionary().containsEntry(lookupStrings[6], lookupStrings[2]) == false)
			{
				return;
			}
			
			int stationIndex = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[2]);
			
			int groupIndex = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[2]);
			
			int polarityIndex = -9999;
			
			if (ensemble.dictionary().containsEntry(lookupStrings[29], lookupStrings[18]) == true)
			{
				polarityIndex = ensemble.dictionary().getEntryIndex(lookupStrings[29], lookupStrings[27]);
			}
			
			int offsetIndex = ensemble.dictionary().addEntry(lookupStrings[29], lookupStrings[2], DataType.Float);		
			
			int firstTrace = 0;
			
			{
				if (useTables == true)
				{
					Table_Abstract shotTable = session.shotTable();
					
					HashMap_Integer shotIndexMap = session.shotIndexMap();
					
					int stationLineIndex = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[5]);
					
					int shotColumn = shotTable.column_indexOfColumn(lookupStrings[2]);
					
					Table_Abstract receiverTable = session.receiverTable();
					
					HashMap_Integer receiverIndexMap = session.receiverIndexMap();										
					
					int groupLineIndex = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[9]);
					
					int receiverColumn = receiverTable.column_indexOfColumn(lookupStrings[2]);					
					
					for (int i=0; i < ensemble.traceCount(); i++)
					{
						EnsembleTrace trace = ensemble.trace(i);
						
						int stationline = trace.header().getInt(stationLineIndex);
						
						int groupline = trace.header().getInt(groupLineIndex);
						
						boolean shotSoffsetsAreValid = shotIndexMap.containsKey(stationline);
						
						if (isStrict == false)
						{
							// the polarity pass then starts behind a trace whose shot line is known
							if (shotSoffsetsAreValid == true)
							{
								firstTrace = 1;
							}
							
							break;
						}
						
						if (shotSoffsetsAreValid == true)
						{
							if (receiverIndexMap.containsKey(groupline) == true)
							{
								int shotRowIndex = shotIndexMap.get(stationline);
								
								int receiverRowIndex = receiverIndexMap.get(groupline);								
								
								double soffset = shotTable.getDouble(shotRowIndex, shotColumn);
								
								trace.header().putDouble(stationIndex, soffset);
								
								double goffset = receiverTable.getDouble(receiverRowIndex, receiverColumn);
								
								trace.header().putDouble(groupIndex, goffset);								
							}	
						}
						
						if (isStrict == false)
						{
							break;
						}
					}						
				}				
			}
			
			for (int i=firstTrace; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				int polarity = 1;
				
				if (isStrict == false)
				{
					return;
				}
				
				if (polarityIndex >= 0)
				{
					boolean flagged = Tools_Ensemble.getFlag(trace, polarityIndex, 1);
					
					if (flagged == true)
					{
						polarity = -1;
						
						if (isStrict == false)
						{
							polarity = 1;
						}
					}						
				}				
				
				int soffset = trace.header().getInt(stationIndex);
				
				int goffset = trace.header().getInt(groupIndex);				
				
				int offset = soffset*goffset*polarity;
				
				if (offset > 0)
				{
					trace.data().setPolarity(1);
					
					if (isStrict == false)
					{
						trace.data().setPolarity(-1);
					}
				}
				
				else
				{
					trace.data().setPolarity(-1);					
				}
				
				trace.header().putDouble(offsetIndex, offset);
				
				if (isStrict == false)
				{
					break;
				}					
			}				
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw e;
		}		
	}
	
	private static final String lookupStrings[];
	
	// decodes the lookup strings, the first part with key 86 and the second part with key 66
	static
	{
		String table[] = new String[30];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\u0005';
		int position = -1;
		int key = 86;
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
					case 0: mask = 114; break;
					case 1: mask = 44; break;
					case 2: mask = 22; break;
					case 3: mask = 33; break;
					case 4: mask = 29; break;
					case 5: mask = 21; break;
					default: mask = 81; break;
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
			segmentLength = '\u0004';
			position = -1;
			key = 66;
			secondPart = true;
		}
		
		lookupStrings = table;
	}	
}
