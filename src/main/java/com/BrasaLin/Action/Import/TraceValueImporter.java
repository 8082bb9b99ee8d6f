/*
 * Reads a text file of per-trace values and writes each value, plus offset, into a new float
 * column of the project's trace table. execute appends the column and fills every row with
 * -9999.0, then scans the file. Three-token lines give a receiver and source, which loadEnsemble
 * resolves through the shot table to an ensemble and two header entry indices. The value lines
 * that follow are numbered from 1, and setTraceValue matches each number to a trace header key to
 * find its trace-table row. The protected fields carry this state between calls, and a value is
 * written only after loadEnsemble has found an ensemble.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceValueImporter extends ActionBase
{
	/**
	 * Set by the caller before execute: the input file, the new column's name, and a constant
	 * added to every value.
	 */
	public String                 filePath     = "";
	public String                 columnName   = strings[3];
	public double                 offset       = 0.0;
	
	protected ITraceTable         traceTable         = null;
	protected int                 valueColumn        = 0;
	protected Table_Abstract      shotTable          = null;
	protected int                 sourceColumn       = 0;
	protected int                 receiverColumn     = 0;
	protected int                 ensembleShotColumn = 0;
	
	/**
	 * Header entry indices into the current ensemble's dictionary; they are valid only while
	 * ensemble is non-null.
	 */
	protected int                 keyEntryIndex   = 0;
	protected int                 rowEntryIndex   = 0;
	protected Ensemble     ensemble        = null;
	
	public TraceValueImporter()
	{
		showProgress  = true;
		actionName         = strings[0];  
		interactive   = false;
		bufferSize = 512;
		
	}
	
	/**
	 * Scans the shot table linearly and stops at the first row whose source and receiver both
	 * match. That row's shot is loaded into a new ensemble, and the key and row-number entry
	 * indices are looked up. If no row matches, ensemble stays null, so values are skipped until
	 * the next header line.
	 */
	protected void loadEnsemble(int receiver, int source) throws Exception
	{
		try
		{
			ensemble  = null;
			RefractionSession session = RefractionSession.getInstance();
			for (int i=0; i<shotTable.row_count(); i++)
			{
				int sn = shotTable.getInt(i, sourceColumn);
				int rn = shotTable.getInt(i, receiverColumn);
				if ( (sn != source) || (rn != receiver) )
					continue;
				
				int shot = shotTable.getInt(i, ensembleShotColumn);
				ensemble = new Ensemble();
				session.ensemble_Shot(ensemble, shot, false);
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				keyEntryIndex = dictionary.getEntryIndex(strings[1], strings[4]);
				rowEntryIndex = ensemble.dictionary().getEntryIndex(strings[8], strings[10]);
				return;
			}
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Adds offset before writing; for example, 1.5 with offset 0.25 is stored as 1.75. Only the
	 * first trace whose key equals traceNumber is written, at the trace-table row taken from its
	 * header. If no trace matches, nothing is written.
	 */
	protected void setTraceValue(int traceNumber, float value) throws Exception
	{
		try
		{
			if (ensemble == null)
				return;
			
			value += (float) offset;
			for (int i=0; i<ensemble.traceCount(); i++)
			{
				int key = ensemble.trace(i).header().getInt(keyEntryIndex);

				if (key != traceNumber)
					continue;
				
				long rowNumber = ensemble.trace(i).header().getInt(rowEntryIndex);
				traceTable.putFloat(rowNumber, valueColumn, value);
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	@Override
	protected void reset() {}

	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		try
		{
			if ( !Tools_FileSystem.exists_file(filePath))
				return false;
			
			RefractionSession session = RefractionSession.getInstance();
			shotTable = session.shotTable();
			sourceColumn       = shotTable.column_indexOfColumn(strings[6]);
			receiverColumn     = shotTable.column_indexOfColumn(strings[2]);
			ensembleShotColumn = shotTable.column_indexOfColumn(strings[7]);
			
			traceTable    = session.getProject().traceTable();
			valueColumn   = traceTable.column_append(columnName, DataType.Float);
			monitor.setMessage_Level1(strings[5]);
			// The -9999.0 fill marks rows that get no value from the file. Progress is updated
			// every 10000 rows; row 20000 of 80000 reports 25%.
			for (long i=0; i<traceTable.rowCount(); i++)
			{
				traceTable.putFloat(i, valueColumn, -9999.0f);
                if (i % 10000 == 0)
                    monitor.setPercentDone(100.0 * i / traceTable.rowCount());                                                			
			}
			monitor.setPercentDone(0.0);
			monitor.setMessage_Level1(strings[9]);

			BufferedReader 	br = new BufferedReader(new FileReader(filePath));
			String line= br.readLine();
			final String targetHeadline = "";
			int traceIndex = 1;
			int lastSourceNumber   = -9999;
			int lastReceiverNumber = -9999;
			while (line != null) 
			{
				// After a cancel, the loop stops, but the reader is still closed and values
				// written so far are saved.
				if (cancelled)
					break;
				
				if (line.startsWith(targetHeadline) == false)
				{
					ArrayList<String> tokens =  Tools_Strings.tokenizer(line);
					// Lines with no tokens are skipped.
					if (tokens.size() < 1)
					{
						line = br.readLine();
						continue;
					}

					if (tokens.get(0).equalsIgnoreCase(""))
					{				
						// A three-token header line also enters this branch and bumps traceIndex,
						// but only two-token lines carry a value, and the next check resets
						// traceIndex to 1.
						if (tokens.size() == 2)
						{
							// A value that does not parse as a number throws, which ends the whole
							// import through the catch below.
							float value = Float.parseFloat(tokens.get(1));
							setTraceValue(traceIndex, value);
						}
						traceIndex++;
					}

					if ( (tokens.size() == 3) && (tokens.get(0).equalsIgnoreCase("")) )
					{
						traceIndex = 1;
						int receiverNumber = Integer.parseInt(tokens.get(1));
						int sourceNumber   = Integer.parseInt(tokens.get(2));
						loadEnsemble(receiverNumber, sourceNumber);
					}
				}
				line = br.readLine();
			}
			br.close();
			// Saves the trace-table section holding the values written during the scan.
			traceTable.saveCurrentSection();
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	
	//// IGNORE BELOW, CONTAINS ENCRYPTED STRINGS /////////////////////
	
	
	private static final String[] strings;
	/**
	 * Builds this class's strings table with the same chunked XOR scheme, using its own keys,
	 * masks and chunk lengths.
	 */
	static
	{
		String[] values = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 25;
		int position = -1;
		int key = 4;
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
					mask = 106;
					break;
				case 1: 
					mask = 41;
					break;
				case 2: 
					mask = 57;
					break;
				case 3: 
					mask = 88;
					break;
				case 4: 
					mask = 115;
					break;
				case 5: 
					mask = 63;
					break;
				default: 
					mask = 66;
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
			chunkLength = 9;
			position = -1;
			key = 99;
			lastPart = true;
		}
		strings = values;
	}
}
