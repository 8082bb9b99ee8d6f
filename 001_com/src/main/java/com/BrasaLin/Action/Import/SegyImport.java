/*
 * Imports a list of seismic trace files into the open project: it skips files that are already
 * recorded or unreadable, reads each remaining file in batches of 2000 traces, passes each batch
 * through an RMS amplitude worker, fills fixed header values, feeds the shot and receiver parsers
 * and appends the traces to the project trace table. execute drives the order:
 * checkProjectSettings, loadSegyFiles, openTables, then importSegy for each file, which calls
 * storeEnsemble per batch. When countTraces is set, each batch is also resampled and written as
 * block-scaled bytes to a data file. After import, the file tables, shot and receiver tables and
 * project parameters are saved, missing coordinates are replaced and the grid transform is
 * rebuilt. Counters, column indices, header ranges and compression sizes live in fields shared
 * across these calls, so one instance serves one run.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport extends ActionBase
{
	/**
	 * Selects the second storage mode; execute loads it from the project parameters, and when true
	 * the trace numbering, the file table rows and the compressed data file all follow a different
	 * path.
	 */
	public boolean countTraces = false;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected TableParser shotParser;
	protected TableParser receiverParser;
	protected TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;
	protected String projectPath;
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected Table_Abstract segyFileTable;
	protected Table_Abstract fileTable;
	/**
	 * Column indices into segyFileTable and fileTable; -1 until openTables looks them up, and
	 * openTables throws if any of the first three is still negative.
	 */
	protected int fileNumberColumn = -1;
	protected int fileNameColumn = -1;
	protected int fileDirColumn = -1;
	protected int fileTableNameColumn = -1;
	protected int fileTableDirColumn = -1;
	/**
	 * Number written to each imported file's row and trace headers; openTables seeds it from the
	 * existing row count and importSegy raises it by one before each file.
	 */
	protected int traceIndex;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected Grid3D_Conversion gridConversion;
	/**
	 * Sum of traceCount over the accepted files, used as the denominator of the progress
	 * percentage; loadSegyFiles fails when it stays below 1, so the division never sees zero.
	 */
	protected long inputTraceCount = 0;
	protected long tracesProcessed = 0;
	protected long tracesAppended = 0;
	/**
	 * Start at the opposite extremes so the first value compared in updateTraceRange becomes both
	 * bounds, unless openTables replaces them with stored values.
	 */
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
	protected float[] sampleBuffer;
	protected float[] interpolatedBuffer;
	protected int sampleCount;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float compressedSampleInterval;
	protected float duration;
	protected int bufferSize;
	protected int paddedSamples;
	/**
	 * Number of samples that share one scale factor in the compressed output; prepareCompression
	 * derives blockCount, headerSize and bytesPerTrace from it.
	 */
	protected int blockSize = 10;
	protected int blockCount;
	protected int headerSize;
	protected int bytesPerTrace;
	protected long totalTraces;
	protected RmsWorker amplitudeWorker = new RmsWorker();
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	private static final String[] STRINGS;
	
	// decodes the packed string table
	static
		{
		// Holds the 89 decoded entries; STRINGS is only assigned once the second pass reaches the
		// end of its source.
		String[] decoded = new String[89];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; after each chunk, the char that follows it gives the length
		// of the next one.
		char chunkLength = '\t';
		int position = -1;
		nextChunk:
		while(true)
			{
			// First pass uses this key for every chunk; the second pass switches to a different
			// key below.
			int key = 12;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			while(true)
				{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while(true)
					{
					if(chars.length <= index)
						{
						String text = new String(chars).intern();
						// A stage of -1 marks the first source, whose entries go through the
						// default branch; stage 0 marks the second source, whose end assigns
						// STRINGS and leaves the outer loop.
						switch(stage)
							{
							case 0:
								decoded[count++] = text;
								if((position += chunkLength) < packedLength)
									{
									chunkLength = packed.charAt(position);
									break;
									}
								STRINGS = decoded;
								break nextChunk;
							default:
								decoded[count++] = text;
								if((position += chunkLength) < packedLength)
									{
									chunkLength = packed.charAt(position);
									continue nextChunk;
									}
								// First source is exhausted, so the reader state is reset before
								// switching to the second source and key.
								packed = "";
								packedLength = "".length();
								chunkLength = '\t';
								position = -1;
								break;
							}
						key = 41;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
						}
					int mask;
					// Each char is paired with one of seven mask values chosen by its position
					// modulo 7, so the pattern repeats every seven chars.
					switch(index % 7)
						{
						case 0:
							mask = 107;
							break;
						case 1:
							mask = 108;
							break;
						case 2:
							mask = 119;
							break;
						case 3:
							mask = 25;
							break;
						case 4:
							mask = 50;
							break;
						case 5:
							mask = 4;
							break;
						default:
							mask = 57;
							break;
						}
					// XOR with the combined key and mask turns each char back; applying the same
					// XOR twice returns the input.
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
					}
				}
			}
		}
	
	
	/**
	 * Configures the action as a non-modal, non-repeatable step that shows progress and marks the
	 * project as modified.
	 */
	public SegyImport()
		{
		showProgress = true;
		actionName = STRINGS[83];
		modal = false;
		preferredWidth = 512;
		modifiesProject = true;
		repeatable = false;
		}
	
	@Override
	public boolean execute(IProgressMonitor monitor)
		{
		try
			{
			if(!checkProjectSettings())
				return false;
			
			if(!loadSegyFiles())
				return false;
			
			// In counting mode totalTraces starts at the rows already in the trace table, so new
			// compressed traces are numbered after the existing ones.
			countTraces = RefractionContext.instance().projectParameters().bool_get(STRINGS[78], false);
			if(countTraces)
				totalTraces = RefractionContext.instance().traceData().traceTable().rowCount();
			
			RefractionContext rc = RefractionContext.instance();
			projectPath = rc.projectFolder;
			
			if(!openTables())
				return false;
			
			for(Segy segy : segyFiles)
				{
				if(cancelled)
					break;
				
				importSegy(segy,monitor);
				}
			// The appender is finished even after a cancel, so traces appended before the cancel
			// are closed out before the failure is reported.
			traceTable.finishedAppending(null);
			RefractionContext.instance().tracesChanged();
			RefractionContext.instance().traceData().recreateIndexers();
			
			// A cancel leaves the file tables, shot and receiver tables and parameters unsaved,
			// although traces already appended stay in the trace table.
			if(cancelled)
				{
				errorMessage = STRINGS[12];
				failed = true;
				return false;
				}
			
			segyFileTable.saveToPath(RefractionContext.instance().projectPath());
			fileTable.saveToPath(RefractionContext.instance().projectPath());
			// Missing coordinates are filled before the tables go to the database and before their
			// row counts are saved as parameters.
			cleanNullValues(shotTable);
			cleanNullValues(receiverTable);
			logTableTimings();
			saveParameters();
			
			RefractionContext.instance().setModified(false);
			rc.refresh();
			// Grid values are recomputed from the refreshed context, then copied into a new
			// transform with rotation, spacing and origin.
			if(rc.hasGrid())
				{
				rc.computeGrid();
				GridTransform gt = new GridTransform();
				gt.setRotation(rc.gridRotation);
				gt.setSpacing(rc.gridSpacing);
				gt.setOrigin(rc.gridOriginX,rc.gridOriginY);
				rc.setGridTransform(gt);
				}
			
			RefractionWindow nw = new RefractionWindow(false,true);
			
			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}
	
	/**
	 * Opens every table the import writes to and positions the trace table for appending; must run
	 * after loadSegyFiles and before any importSegy call, since those methods use the columns,
	 * parsers and appender set here.
	 */
	protected boolean openTables()
		{
		try
			{
			String tablePath = RefractionContext.instance().projectPath() + "";
			
			segyFileTable = Table_Memory.readTable(tablePath, STRINGS[25]);
			if(segyFileTable == null) throw new Exception(STRINGS[10]);
			// Seeds the file number so the first imported file gets 1000 plus the existing row
			// count, e.g. 3 existing rows give 1003 after importSegy's increment.
			traceIndex = 999 + segyFileTable.row_count();
			fileNumberColumn = segyFileTable.column_indexOfColumn(STRINGS[85]);
			fileNameColumn = segyFileTable.column_indexOfColumn(STRINGS[42]);
			fileDirColumn = segyFileTable.column_indexOfColumn(STRINGS[23]);
			if(fileNumberColumn < 0 || fileNameColumn < 0 || fileDirColumn < 0) throw new Exception(STRINGS[19]);
			
			String fileName = STRINGS[14];
			String checkPath = RefractionContext.instance().projectPath() + "" + fileName;
			if(!Tools_FileSystem.exists_file(checkPath)) throw new Exception(STRINGS[47]);
			fileTable = Table_Memory.readTable(tablePath, STRINGS[77]);
			fileTableNameColumn = fileTable.column_indexOfColumn(STRINGS[48]);
			fileTableDirColumn = fileTable.column_indexOfColumn(STRINGS[64]);
			shotTable = RefractionContext.instance().shotTable();
			receiverTable = RefractionContext.instance().receiverTable();
			shotParser = new TableParser(shotTable,false);
			receiverParser = new TableParser(receiverTable,false);
			
			String paramFile = RefractionContext.instance().projectPath() + STRINGS[41];
			ParameterTree pt = new ParameterTree();	
			pt.read(paramFile);
			// Stored bounds, when present, replace the sentinels so the header range keeps growing
			// across repeated imports instead of restarting.
			maxHeaderValue = pt.int_get(STRINGS[29],maxHeaderValue);
			minHeaderValue = pt.int_get(STRINGS[24],minHeaderValue);
			
			gridConversion = RefractionContext.instance().gridConversion();
			String tracePath = RefractionContext.instance().projectPath() + STRINGS[44];
			traceTable = new TraceTable_Huge(tracePath,STRINGS[39]);
			// The appender is created and moved to the end so storeEnsemble adds traces after the
			// existing ones.
			traceTable.createAppender();
			traceTable.seekToEnd();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
			}

		return true;
		}
	
	/**
	 * Builds segyFiles from the action's file list and sums their trace counts; fails if the list
	 * is missing or empty, or if no usable file or no trace remains.
	 */
	protected boolean loadSegyFiles()
		{
		try
			{
			if(!actionParameters.stringList_exists(STRINGS[25]))
				{
				errorMessage = STRINGS[72];
				failed = true;
				return false;
				}
			fileNames = actionParameters.stringList_get(STRINGS[25]);
			segyFiles.clear();
			if(fileNames.size() < 1)
				{
				errorMessage = STRINGS[62];
				failed = true;
				return false;
				}
			for(String segyFileName : fileNames)
				{
				boolean appended = false;
				int ind = segyFileName.lastIndexOf("");
				String s = segyFileName.substring(ind+1, segyFileName.length());
				if(s.length() < 1)
					{
					s = segyFileName.substring(0, segyFileName.length()-1);
					ind = segyFileName.lastIndexOf("");
					s = s.substring(ind,s.length());	
					}
				String path = RefractionContext.instance().projectPath() + "";
				// The record table is read again for every listed file; a name found in it,
				// compared ignoring case, marks the file as already imported and it is skipped.
				Table_Abstract recordTable = Table_Memory.readTable(path, STRINGS[77]);
				int index = recordTable.column_indexOfColumn(STRINGS[48]);
				for(int a = 0; a < recordTable.row_count(); a++)
					{
					String val = recordTable.getString(a,index);
					if(val.equalsIgnoreCase(s))
						appended = true;
					}
				Segy segy = new Segy();
				segy.setFileName(segyFileName);
				// A file is kept only if it opens correctly and was not imported before; both
				// conditions must hold.
				if(segy.isFileOK() && !appended)
					{
					segy.setSegyDictionary(segyDictionary);
					segyFiles.add(segy);
					inputTraceCount += segy.traceCount();
					}
				}
			if(segyFiles.size() < 1)
				{
				errorMessage = STRINGS[81];
				failed = true;
				return false;
				}
			if(inputTraceCount < 1)
				{
				errorMessage = STRINGS[67];
				failed = true;
				return false;
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
			}
		
		return true;
		}
	
	/**
	 * Checks that the action names a dictionary file and that the dictionary accepts it and holds
	 * prestack settings; any failure stops execute before files are read.
	 */
	protected boolean checkProjectSettings()
		{
		try
			{
			if(!actionParameters.string_exists(STRINGS[86]))
				{
				errorMessage = STRINGS[57];
				failed = true;
				return false;
				}
			String openFileName = actionParameters.string_get(STRINGS[88]);
			segyDictionary.setOpenFileName(openFileName);
			if(!segyDictionary.isFileNameValid())
				{
				errorMessage = STRINGS[28];
				failed = true;
				return false;
				}
			if(!segyDictionary.isValidPreStack())
				{
				errorMessage = STRINGS[43];
				failed = true;
				return false;
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
			}
		
		return true;
		}
	
	/**
	 * Records the file in the tables, then reads it in fixed windows of 2000 trace numbers until
	 * the file's trace count is passed or a cancel arrives; failures are logged and the next file
	 * continues.
	 */
	protected void importSegy(Segy segy, IProgressMonitor monitor)
		{
		try
			{
			if(cancelled)
				return;
			
			String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File segyFile = new File(fileName);
			traceIndex++;
			// In counting mode no row is added to segyFileTable, but fileTable always gets one, so
			// later loadSegyFiles calls skip this file either way.
			if(countTraces == false) 
				{	
				int row = segyFileTable.row_increment();
				segyFileTable.putInt(row,fileNumberColumn,traceIndex);
				segyFileTable.putString(row,fileNameColumn,segyFile.getName());
				segyFileTable.putString(row,fileDirColumn,segyFile.getParent());
				}

			int row = fileTable.row_increment();
			fileTable.putString(row,fileTableNameColumn,segyFile.getName());
			fileTable.putString(row,fileTableDirColumn,segyFile.getParent());
			
			segy.setSegyDictionary(segyDictionary);
			Ensemble ensemble = new Ensemble();
			long fileTraces = 0;	
			long[] indices = new long[2000];
			for(int traceNumber = 0; traceNumber < segy.traceCount();)
				{
				if(cancelled)
					break;
				
				int validIndices = 0;
				// The window holds 2000 consecutive numbers from traceNumber; with 4500 traces the
				// windows start at 0, 2000 and 4000, and the last has 500 numbers below the trace
				// count.
				for(int a = 0; a < indices.length; a++)
					{
					indices[a] = a + traceNumber;
					if(indices[a] < segy.traceCount())
						validIndices++;
					}
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble,indices,indices.length,true,countTraces);
				amplitudeWorker.performWork(ensemble);
				// The worker's first output replaces the ensemble, so the counts and storage below
				// use the processed traces.
				ensemble = amplitudeWorker.output(0);
				if(ensemble.traceCount() > 0)
					storeEnsemble(traceNumber,ensemble);
				
				tracesProcessed += ensemble.traceCount();
				fileTraces += ensemble.traceCount();
				
				String statusText = String.format(STRINGS[18],tracesProcessed, shotTable.row_count(), receiverTable.row_count());
				monitor.setMessage_Level1(statusText);
				statusText = String.format(STRINGS[31],shotParser.totalConflicts(),receiverParser.totalConflicts());
				monitor.setMessage_Level2(statusText);
				// Progress counts traces over all files, e.g. 3000 processed of 12000 input gives
				// 25 percent.
				double percentDone = 100.0 * tracesProcessed / inputTraceCount;
				monitor.setPercentDone(percentDone);
				traceNumber += indices.length; 
				}
			
			// Adding the file's traces after the loop makes the next file's shifted indices in
			// storeEnsemble start past this file's traces.
			if(countTraces)
				totalTraces += fileTraces;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Fills fixed header values on every trace, runs both parsers, derives inline and crossline,
	 * appends to the trace table and, in counting mode, writes compressed copies; fileTraceIndex
	 * is the first trace number of the batch within its file.
	 */
	protected void storeEnsemble(long fileTraceIndex, Ensemble ensemble)
		{
		try
			{
			updateTraceRange(ensemble);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[39],STRINGS[30],0,0,0);
			if(countTraces)
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[39],STRINGS[60],0,1000,0);
			else
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[39],STRINGS[60],0,traceIndex,0);
			if(countTraces)
				{
				// Shifted index is the file's start offset plus the batch start, e.g. totalTraces
				// 5000 and batch start 2000 give 7002 for nothing but the batch start, 7000.
				long shiftedIndex = totalTraces + fileTraceIndex;
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[39],STRINGS[82],0,shiftedIndex,1);
				}
			else
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[39],STRINGS[45],0,fileTraceIndex,1);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[39],STRINGS[51],0,0,0); 
			shotParser.handleEnsemble(ensemble);
			receiverParser.handleEnsemble(ensemble);
			// A default of -9999 is set when the dictionary lacks the entry, and again when the
			// ensemble lacks the target entry, so the value exists either way.
			if(!segyDictionary.hasEntry(STRINGS[39],STRINGS[33]))
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[7],-9999);
			if(!ensemble.dictionary().containsEntry(STRINGS[39],STRINGS[7]))
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[7],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[16],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[68],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[17],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[75],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[34],-9999);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[39],STRINGS[1],-9999);
			// Inline and crossline are computed after the parsers run and before the append, so
			// the stored traces carry them.
			Tools_Ensemble.computeInlineCrossline(ensemble,gridConversion);
			
			int tracesAdded = traceTable.appendEnsemble(ensemble);	
			if(countTraces)
				{
				// Compression sizes are recomputed from this ensemble's first trace just before
				// its traces are written.
				prepareCompression(ensemble);
				writeCompressedTraces(ensemble);
				}
			tracesAppended += tracesAdded;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Widens the stored header range to cover every trace in the ensemble; returns without change
	 * when the ensemble dictionary lacks the checked entry.
	 */
	protected void updateTraceRange(Ensemble ensemble)
		{
		try
			{
			if(!ensemble.dictionary().containsEntry(STRINGS[84],STRINGS[4]))
				return;
			
			int index = ensemble.dictionary().getEntryIndex(STRINGS[39],STRINGS[22]);
			for(int a = 0; a < ensemble.traceCount(); a++)
				{
				int value = ensemble.trace(a).header().getInt(index);
				maxHeaderValue = Math.max(maxHeaderValue, value);
				minHeaderValue = Math.min(minHeaderValue, value);
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Adds the traces appended in this run to the stored trace count and saves the date, table
	 * sizes, that count and the header range to the project parameter file.
	 */
	protected void saveParameters()
		{
		try
			{
			ParameterTree parameters = RefractionContext.instance().projectParameters();
			Date date = new Date();
			String dateText = date.toString();
			long numberOfTraces = parameters.long_get(STRINGS[53]);
			numberOfTraces += tracesAppended;
			
			parameters.string_put(STRINGS[40],dateText);
			parameters.int_put(STRINGS[56],shotTable.row_count());
			parameters.int_put(STRINGS[35],receiverTable.row_count());
			parameters.long_put(STRINGS[37],numberOfTraces);
			parameters.int_put(STRINGS[70],maxHeaderValue);
			parameters.int_put(STRINGS[21],minHeaderValue);

			String parameterPath = RefractionContext.instance().projectPath() + STRINGS[76];
			parameters.save(parameterPath);
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/**
	 * Writes the shot, receiver and both file tables to the project database and prints the
	 * elapsed milliseconds; a failure is logged and does not stop execute.
	 */
	protected void logTableTimings()
		{
		try
			{
			DatabaseConnection conn = RefractionContext.instance().database();
			long startTime = System.currentTimeMillis();
			conn.beginTable(STRINGS[27]);
			conn.createTable(shotTable);
			conn.insertRows(shotTable,0);
			conn.beginTable(STRINGS[73]);
			conn.createTable(receiverTable);
			conn.insertRows(receiverTable,0);
			conn.beginTable(STRINGS[52]);
			conn.createTable(segyFileTable);
			conn.insertRows(segyFileTable,0);
			conn.beginTable(STRINGS[71]);
			conn.createTable(fileTable);
			conn.insertRows(fileTable,0);
			long stopTime = System.currentTimeMillis();
			String timeString = Long.toString(stopTime - startTime);
			System.out.println(STRINGS[63] + timeString);
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/**
	 * Replaces values below -900000 in one shot or receiver table: X and Y take the values of
	 * their source columns, and each other listed column that exists takes a fixed default of 1 or
	 * 0.
	 */
	protected void cleanNullValues(Table_Abstract table)
		{
		try
			{
			int sourceXColumn = table.column_indexOfColumn(STRINGS[26]);
			int sourceYColumn = table.column_indexOfColumn(STRINGS[54]);
			int xColumn = table.column_indexOfColumn(STRINGS[5]);
			int yColumn = table.column_indexOfColumn(STRINGS[61]);
			int zColumn = table.column_indexOfColumn(STRINGS[0]);
			int traceColumn = -1;
			int traceAmplitudeColumn = -1;
			int gunIDColumn = -1;
			int statusColumn = -1;
			int groupColumn = -1;
			int apparentVelocityColumn = -1;
			int energyColumn = -1;
			int sourceElevationColumn = -1;
			int residualStaticsColumn = -1;
			int totalStaticsColumn = -1;
			
			// Optional columns keep an index of -1 unless the named column exists; the loop below
			// tests existence again before each use.
			if(table.column_exists(STRINGS[38])){traceColumn = table.column_indexOfColumn(STRINGS[6]);}
			if(table.column_exists(STRINGS[32])){traceAmplitudeColumn = table.column_indexOfColumn(STRINGS[87]);}
			if(table.column_exists(STRINGS[8])){gunIDColumn = table.column_indexOfColumn(STRINGS[2]);}
			if(table.column_exists(STRINGS[11])){statusColumn = table.column_indexOfColumn(STRINGS[15]);}
			if(table.column_exists(STRINGS[74])){groupColumn = table.column_indexOfColumn(STRINGS[50]);}
			if(table.column_exists(STRINGS[59])){apparentVelocityColumn = table.column_indexOfColumn(STRINGS[65]);}
			if(table.column_exists(STRINGS[69])){energyColumn = table.column_indexOfColumn(STRINGS[49]);}
			if(table.column_exists(STRINGS[55])){sourceElevationColumn = table.column_indexOfColumn(STRINGS[3]);}
			if(table.column_exists(STRINGS[66])){residualStaticsColumn = table.column_indexOfColumn(STRINGS[20]);}
			if(table.column_exists(STRINGS[79])){totalStaticsColumn = table.column_indexOfColumn(STRINGS[36]);}
			
			// values below -900000 mark missing entries
			for(int a = 0; a < table.row_count(); a++)
				{
				double value = table.getDouble(a,xColumn);
				double value2 = table.getDouble(a,yColumn);
				if(value < -900000.0)
					{
					double newValue = table.getDouble(a,sourceXColumn);
					table.putDouble(a,xColumn,newValue);
					}
				if(value2 < -900000.0)
					{
					double newValue = table.getDouble(a,sourceYColumn);
					table.putDouble(a,yColumn,newValue);
					}
				if(table.column_exists(STRINGS[6]))
					{
					double temp = table.getDouble(a,traceColumn);
					if(temp < -900000.0)
						table.putDouble(a,traceColumn,1);
					}
				if(table.column_exists(STRINGS[87]))
					{
					double temp = table.getDouble(a,traceAmplitudeColumn);
					if(temp < -900000.0)
						table.putDouble(a,traceAmplitudeColumn,0);
					}
				if(table.column_exists(STRINGS[2]))
					{
					int gun = table.getInt(a,gunIDColumn);
					if(gun < -900000)
						table.putInt(a,gunIDColumn,0);
					}
				if(table.column_exists(STRINGS[15]))
					{
					int stat = table.getInt(a,statusColumn);
					if(stat < -900000)
						table.putInt(a,statusColumn,0);
					}
				if(table.column_exists(STRINGS[50]))
					{
					double temp = table.getDouble(a,groupColumn);
					if(temp < -900000.0)
						table.putDouble(a,groupColumn,0);
					}
				if(table.column_exists(STRINGS[65]))
					{
					double temp = table.getDouble(a,apparentVelocityColumn);
					if(temp < -900000.0)
						table.putDouble(a,apparentVelocityColumn,0);
					}
				if(table.column_exists(STRINGS[49]))
					{
					double temp = table.getDouble(a,energyColumn);
					if(temp < -900000.0)
						table.putDouble(a,energyColumn,0);
					}
				if(table.column_exists(STRINGS[3]))
					{
					double temp = table.getDouble(a,sourceElevationColumn);
					if(temp < -900000.0)
						table.putDouble(a,sourceElevationColumn,0);
					}
				if(table.column_exists(STRINGS[20]))
					{
					double temp = table.getDouble(a,residualStaticsColumn);
					if(temp < -900000.0)
						table.putDouble(a,residualStaticsColumn,0);
					}
				if(table.column_exists(STRINGS[36]))
					{
					double temp = table.getDouble(a,totalStaticsColumn);
					if(temp < -900000.0)
						table.putDouble(a,totalStaticsColumn,0);
					}
				}
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}	
	
	// per trace: a float header, then for every block a float scale followed by the block's samples as bytes
	protected void writeCompressedTraces(Ensemble ensemble)
		{
		try
			{
			if(ensemble.traceCount() < 1) return;
			int ensembleTraceBytes = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer ensembleBuffer = ByteBuffer_Shared.buffer(1, ensembleTraceBytes);
			byte[] buffer = ensembleBuffer.array();
            for(int a = 0; a < ensemble.traceCount(); a++)
                {
                EnsembleTrace trace = ensemble.trace(a);
                FloatArrayWrapper data = trace.data();
				// The sample buffer only grows, so a longer trace replaces it and shorter traces
				// reuse it.
				if(sampleBuffer.length < data.length())
					sampleBuffer = new float[data.length()];
				data.copyToArray(sampleBuffer);
			
				// Samples are resampled from the trace interval to the compressed interval into
				// interpolatedBuffer, whose length is whole blocks.
				interpolator.prepareInput( sampleBuffer, 0, sampleInterval);
				interpolator.interpolate( interpolatedBuffer, 0, compressedSampleInterval);
			
                int startIndex = a * bytesPerTrace;         
				ensembleBuffer.putFloat(startIndex,0);
				startIndex += 4;
                
				for(int blockIndex = 0; blockIndex < blockCount; blockIndex++)
					{
					// The 1e-20 floor keeps the division below finite when a block is all zeros.
					float max = 1e-20f;
					for(int step = 0; step < blockSize; step++)
						{
						int index = step + blockSize * blockIndex;
						max = Math.max(max, (float) Math.abs(interpolatedBuffer[index]));
						}
					// Scaling maps the block's largest magnitude to 125, inside the byte range;
					// e.g. a peak of 2.5 gives scale 50, and a sample of -1.2 is stored as -60.
					float scale = 125.0f / max;
					ensembleBuffer.putFloat(startIndex,scale);
					startIndex += 4;
					for(int step = 0; step < blockSize; step++)
						{
						int index = step + blockSize * blockIndex;
						float newValue = interpolatedBuffer[index];
						byte value = (byte)(scale * newValue);
						buffer[startIndex++] = value;
						}
					}
                }
			String dataName = RefractionContext.instance().projectPath() + STRINGS[80] + RefractionContext.instance().projectName() + STRINGS[58];
			// The file is opened, and the ensemble's bytes are written at its current length, so
			// each call adds after the previous one.
			RandomAccessFile raf = new RandomAccessFile(dataName, STRINGS[13]);
			long endIndex = raf.length();
			raf.seek(endIndex);
			raf.write(ensembleBuffer.array(), 0, ensembleTraceBytes);
			raf.close();
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/**
	 * Derives the compressed layout from the first trace's interval and the compressed file's
	 * settings; with 1000 samples at an interval of 2, duration is 2000, paddedSamples and
	 * blockCount are 1000 and 100, headerSize is 14 and bytesPerTrace is 4 + 14 * 100 = 1404.
	 */
	public void prepareCompression(Ensemble ensemble)
		{
		try
			{
			sampleCount = ensemble.trace(0).data().length();
			sampleInterval = ensemble.trace(0).data().getSampleInterval();
			sampleBuffer = new float[bufferSize];
			
			// Intervals below 0.1 are raised to 0.1 before resampling.
			if(sampleInterval < 0.1f)
				sampleInterval = 0.1f;
			
			CompressedSeismicFile csf = new CompressedSeismicFile();
			String fileName = RefractionContext.instance().projectPath() + STRINGS[46] + RefractionContext.instance().projectName() + STRINGS[9];
			csf.setFileName(fileName);
			
			samplesPerTrace = csf.samplesPerTrace();
			compressedSampleInterval = csf.sampleInterval();
			duration = samplesPerTrace * compressedSampleInterval;
			if(duration < 0.0f) duration = 0.0f;
			
			// Rounds the sample count to the nearest whole number, then down to whole blocks with
			// at least one; 1005 samples give 100 blocks and 1000 padded samples.
			paddedSamples = (int)(0.5 + duration / compressedSampleInterval);
			blockCount = paddedSamples / blockSize;
			blockCount = Math.max(blockCount, 1);
			paddedSamples = blockSize * blockCount;
			interpolatedBuffer = new float[paddedSamples];
			
			// Each block takes 4 bytes for its scale plus one byte per sample.
			headerSize = 4 + blockSize;
			bytesPerTrace  = 4 + headerSize * blockCount;
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	}
