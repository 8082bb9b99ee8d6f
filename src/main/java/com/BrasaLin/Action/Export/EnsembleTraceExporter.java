/*
 * Exports one block of text per row of a geometry query to the file at outputPath, listing a
 * trace-header value for each channel number in a configured range. The static initializer unpacks
 * the STRINGS table that every message, format, column name and parameter key is read from.
 * execute checks that the needed trace table columns exist and that the channel range is valid,
 * then opens the writer through openOutputWriter. For each row it loads the row's ensemble and
 * indexes its traces by receiver number. It then writes a header line and one line per channel in
 * the range.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleTraceExporter extends ActionBase
{
	/**
	 * Filled once by the static initializer; constants, formats and messages below are read from
	 * it by index.
	 */
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[33];
		// The second pass starts writing at the count returned by the first, so both passes land
		// in one array whose size of 33 must cover all entries.
		int count = decodeStrings("", 7, 42, strings, 0);
		decodeStrings("", 10, 123, strings, count);
		STRINGS = strings;
	}

	public String xColumn = "";
	public String outputPath = "";
	
	/**
	 * Formatted with the receiver line number first and the shot line number second.
	 */
	protected String headerLineFormat = STRINGS[12];
	protected String traceLineFormat = STRINGS[15];
	protected String alternateFormat = STRINGS[28];
	/**
	 * Passed to String.format with no arguments and written for every channel that gets no trace
	 * line.
	 */
	protected String emptyTraceLine = "";
	
	
	public EnsembleTraceExporter()
	{
		enabled =true;
	
		actionName = STRINGS[14];
		interactive = false;
		
		bufferSize = 512;
	}

	// unpacks the length-prefixed, xor-masked chunks of a packed string into the target array
	private static int decodeStrings(String packed, int firstLength, int mask, String[] target, int count)
	{
		// Only the first chunk's length comes from the caller; each later length is read from the
		// char just before that chunk.
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (mask ^ keyAt(k % 7)));
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return count;
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int keyAt(int position)
	{
		switch (position)
		{
			case 0:
				return 41;
			case 1:
				return 65;
			case 2:
				return 17;
			case 3:
				return 21;
			case 4:
				return 19;
			case 5:
				return 30;
			default:
				// Also covers position 6, since callers pass k % 7.
				return 42;
		}
	}

	
	@Override
	protected void reset()
	{
		
	}


	/**
	 * Writes a fixed block of header lines, including the current time and xColumn formatted into
	 * STRINGS[11], and returns the writer still open for the caller to append to and close. On any
	 * exception it records the error and returns null.
	 */
	protected BufferedWriter openOutputWriter()
	{
    	try
    	{
            Date d = new Date();
            String timestamp =  d.toString();
            String vline = String.format( STRINGS[11], xColumn);
            
    		// FileWriter without an append flag replaces any existing file at outputPath.
    		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outputPath));
            bufferedWriter.write( STRINGS[6]);
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[4]);  
            bufferedWriter.newLine();
            bufferedWriter.write( STRINGS[32]+ timestamp);
            bufferedWriter.newLine();
            bufferedWriter.write( "");
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[24]);
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[21]);
            bufferedWriter.newLine();
            bufferedWriter.write("");
            bufferedWriter.newLine();
            bufferedWriter.write("");
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[22]);
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[10]);
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[26]);
            bufferedWriter.newLine();
            bufferedWriter.write(""); 
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[13]);
            bufferedWriter.newLine();
            bufferedWriter.write(vline);
            bufferedWriter.newLine();
            bufferedWriter.write(""); 
            bufferedWriter.newLine();
            bufferedWriter.write(STRINGS[7]);
            bufferedWriter.newLine();
            
            return bufferedWriter;
    	}
    	catch( Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    		
		return null;
	}
	
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		// Read before anything else; its only use is the null check inside the row loop.
		int[] outTraceSequence = TraceTableExport.getFlags();
		
		try
		{
			String targetTableID = STRINGS[1];
			
			RefractionSession session = RefractionSession.getInstance();
			
			String tn = STRINGS[0];
			if (!session.getProject().traceTable().column_exists(tn))
			{
				failed = true;
				errorMessage = STRINGS[20];
				return false;
			}

			if(!session.getProject().traceTable().column_exists(xColumn))
			{
				failed = true;
				errorMessage = STRINGS[17];
				return false;
			}
			int cidx = session.getProject().traceTable().column_indexOfColumn(xColumn);
			DataType t = session.getProject().traceTable().column_type(cidx);
			
			boolean isIntType = false;
			if (t == DataType.Int || t== DataType.Short)
				isIntType = true;
	
			// Both parameters default to -99999, so if neither is set the values are equal and the
			// range check below fails.
			int startCh = session.getParameters().int_get( STRINGS[9],-99999);
			int endCh = session.getParameters().int_get(STRINGS[31], -99999);
			
			// A range needs at least two channels: startCh 1 and endCh 1 is rejected, while 1 to 4
			// is accepted.
			if(startCh>=endCh)
			{
				failed = true;
				errorMessage = STRINGS[29];
				return false;			
			}
	
			DatabaseConnection dblink = session.getDatabase();
			Table_Abstract geomTable = dblink.query( STRINGS[27], targetTableID, 2000000);
			
			int shotLineCIdx = geomTable.column_indexOfColumn( STRINGS[5]);
			int recvLineCIdx  = geomTable.column_indexOfColumn(STRINGS[18]);
			int recvCIdx = geomTable.column_indexOfColumn(STRINGS[30]);
			int ensCIdx = geomTable.column_indexOfColumn( STRINGS[8]);
			
			// One Ensemble is reused for every row and cleared before each load.
			Ensemble en = new Ensemble();
			BufferedWriter w = openOutputWriter();
			
	        for(int j = 0; j < geomTable.row_count(); j++)
	        {
	        	int shotLineNum = geomTable.getInt( j,  shotLineCIdx);
	        	int recvLineNum = geomTable.getInt(j, recvLineCIdx);
	        	int recvNum = geomTable.getInt( j, recvCIdx);
	        	int ensemblenum = geomTable.getInt( j, ensCIdx);

	        	//load the ensemble
	        	en.clearTraces(false);
	        	// The row's ensemble number is passed as both bounds.
	        	session.getProject().populateEnsemble( en, STRINGS[16], ensemblenum, ensemblenum);
	        	
	  
				HashMap_Integer frDictionary = new HashMap_Integer();
				int rxHeaderIdx = en.dictionary().getEntryIndex( STRINGS[23], STRINGS[3]);
			
				int offsetIdx = en.dictionary().getEntryIndex( STRINGS[2], xColumn);
							
				int deadIndex = -9999;
				boolean hasDeadEntry = en.dictionary().containsEntry(STRINGS[2], STRINGS[19]);
				// Returns at the first row, before any line is written for it.
				if (outTraceSequence == null)
					return hasDeadEntry;
				if (hasDeadEntry)
					deadIndex = en.dictionary().getEntryIndex(STRINGS[2],STRINGS[25]);
					
	        	// write header line
		    	w.write(String.format( headerLineFormat, recvLineNum, shotLineNum));
		    	w.newLine();
				
				//index the traces by ZCSP
				for(int ii=0; ii< en.traceCount(); ii++ )
				{
					// Builds receiver number to trace index. For example, with receivers 1 and 3
					// at trace indexes 0 and 1, the map is {1→0, 3→1}.
					int receiver = en.trace(ii).header().getInt(rxHeaderIdx);
					frDictionary.put(receiver, ii);
				}
							       	
				// write out the trace if there is one
				for (int xch= startCh; xch<=endCh; xch++)
				{
					boolean found = false;
					
					if(frDictionary.containsKey(xch))
					{
						//if the trace exists, then evaluate and write accordingly
		        		int tIndex = frDictionary.get(xch);
		        		
		        		EnsembleTrace xt = en.trace(tIndex);
		        		boolean dt = false;
		        		// deadIndex stays at -9999 when the dictionary has no dead entry, and the
		        		// check is skipped.
		        		if (deadIndex >=0)
		        			dt = xt.header().getBool(deadIndex);
		        			
		        		if (dt==false)
		        		{
				        	int chout = en.trace(tIndex).header().getInt(offsetIdx);
			        		// Header values of -9998 and below are treated as missing, so the
			        		// channel falls through to the placeholder line.
			        		if (chout >-9998)
				        	{
				        		String xChStr = Integer.toString(chout);

					        	w.write(String.format( traceLineFormat, xChStr));
					        	w.newLine();
					        	found = true;
				        	}
		        		}
					}
					
					if (!found )
					{
						//if we didn't find or write a trace, then write a placeholder
						w.write(String.format(emptyTraceLine));
						w.newLine();
					}
				}
				
				// The 100.0 factor keeps the division in floating point. For example, row 50 of
				// 200 reports 25.0.
				progressMonitor.setPercentDone(100.0 * j / geomTable.row_count());			
	        }
	        
	        w.close();
	        
			return true;
		}
		
		catch( Exception e)
		{
			 // Any failure, including an unopened writer, ends the export with the exception
			 // message as errorMessage.
			 ExceptionMonitor.add(e);
	    	 errorMessage = e.getMessage();
	    	 failed = true;
	    	 return false;
		}   
	}
}
