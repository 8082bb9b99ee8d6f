/*
 * Imports a list of Segy trace files into a new output directory named by the parameters. execute
 * first validates the header dictionary, the file list, the output name and the base directory, in
 * that order. It then reads each file in blocks of 2000 traces into one reused Ensemble and stamps
 * each block with the file number and block position. Each block goes to the geometry trace table,
 * to a disk-backed huge trace table created from the first block, and to two parallel lists of
 * offset bins. Finally it saves and exports the trace and file tables, writes an info parameter
 * file and writes one text file per bin list.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.EnsembleTableBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport extends ActionBase
{
	protected String baseDirectory = "";
	protected String outputName = "";
	protected String outputDirectory = "";
	protected String traceTableDirectory = "";
	
	/**
	 * Filled by loadFileList; segys keeps only the entries whose file passed isFileOK.
	 */
	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segys = new ArrayList<Segy>();
	/**
	 * Sum of traceCount over the accepted files, used as the denominator of the percent shown by
	 * importSegy.
	 */
	protected long totalTraceCount = 0;
	/**
	 * Running total across all files, not reset per file, so progress climbs from 0 to 100 over
	 * the whole import.
	 */
	protected long tracesProcessed = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	/**
	 * Overwritten by checkDictionary before initTables passes it to EnsembleTableBuilder, and
	 * recorded in the info file.
	 */
	protected boolean verifyHeaders = true;
	protected Table_Abstract traceTable = new Table_Memory();

	protected EnsembleTableBuilder geometry;
	
	/**
	 * One row per imported file: its number, its name and its parent directory.
	 */
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileDirColumn;
	
	/**
	 * Stays null until appendEnsemble sees the first non-empty block, so its layout is taken from
	 * that block's ensemble.
	 */
	protected TraceTable_Huge hugeTraceTable;
	protected long appendedTraceCount = 0;
	/**
	 * Incremented before each file is read, so the first file is numbered 1000 and the next 1001.
	 */
	protected int fileNumber = 999;
	protected long traceLimit = 999;
	
	/**
	 * Width of each offset bin: an offset of 60 with width 25 falls in bin 2.
	 */
	protected double binSize = 25;
	/**
	 * Both lists are grown to the same length in binEnsemble, so a given index refers to the same
	 * offset range in each.
	 */
	protected ArrayList<Bin> firstBins = new ArrayList<Bin>();
	protected ArrayList<Bin> secondBins = new ArrayList<Bin>();
	
	private static final String[] STRINGS;
	
	// decodes the string table
	static
	{
		// Rebuilds the text table from packed data: each chunk's length is the character just
		// before it, and each character is XORed with the stage key combined with a mask that
		// repeats every seven positions. The first data segment uses key 7, the second uses key
		// 62, and STRINGS is assigned only once the second segment is used up.
		String[] decoded = new String[64];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '$';
		int position = -1;
		
		outer: while ( true )
		{
			int key = 7;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int stage = -1;
			
			while ( true )
			{
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int k = 0;
				
				while ( true )
				{
					if ( length <= k )
					{
						String text = new String(chars).intern();
						
						switch ( stage )
						{
							case 0:
								decoded[count++] = text;
								if ( (position += chunkLength) < dataLength )
								{
									chunkLength = data.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ( (position += chunkLength) < dataLength )
								{
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0015';
								position = -1;
								break;
						}
						
						key = 62;
						position++;
						chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
						stage = 0;
						break;
					}
					
					int mask;
					switch ( k % 7 )
					{
						case 0:
							mask = 113;
							break;
						case 1:
							mask = 96;
							break;
						case 2:
							mask = 102;
							break;
						case 3:
							mask = 57;
							break;
						case 4:
							mask = 86;
							break;
						case 5:
							mask = 59;
							break;
						default:
							mask = 103;
							break;
					}
					
					// XOR with the same value twice restores the character, so this one step both
					// packs and unpacks.
					chars[k] = (char) (chars[k] ^ (key ^ mask));
					k++;
				}
			}
		}
	}
	
	/**
	 * Sets the action name from the decoded table and a buffer size of 1024.
	 */
	public SegyImport()
	{
		super();
		this.actionName = STRINGS[0];
		this.bufferSize = 1024;
	}
	
	@Override
	protected void reset()
	{
	}
	
	/**
	 * Must run after execute has created outputDirectory, because the trace table directory is
	 * made inside it. The column indices stored here are the ones importSegy later uses to fill
	 * each file row.
	 */
	protected boolean initTables()
	{
		try
		{
			this.fileTable.setName(STRINGS[33]);
			
			this.fileIdColumn = this.fileTable.column_append(STRINGS[17], DataType.Int);
			this.fileNameColumn = this.fileTable.column_append(STRINGS[10], DataType.Text);
			this.fileDirColumn = this.fileTable.column_append(STRINGS[55], DataType.Text);
			
			this.traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, STRINGS[11]);
			
			this.traceTable.setName(STRINGS[23]);
			
			this.geometry = new EnsembleTableBuilder(this.traceTable, this.verifyHeaders);
			this.geometry.forceAll = true;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}

		return true;
	}

	/**
	 * Builds segys from the listed names and adds up their trace counts. A file that fails
	 * isFileOK is left out without an error, but an exception from any file ends the whole load
	 * through the outer catch. If no trace remains (every file was rejected or empty), it fails.
	 */
	protected boolean loadFileList()
	{
		String[] flags = ProjectImportParameters.getImportFlags();
		boolean fileOK = true;
		Segy segy;
		
		try
		{
			if (  this.parameters.stringList_exists(STRINGS[50]) == false )
			{
				this.errorMessage = STRINGS[58];
				this.failed = true;
				return false;
			}
			
			this.fileNames = this.parameters.stringList_get(STRINGS[33]);
			
			for ( String fileName : this.fileNames )
			{
				segy = new Segy();
				
				segy.setFileName(fileName);
				
				try
				{
					fileOK = segy.isFileOK();
					
					if ( flags != null ) return true;
					
					if ( fileOK )
					{
						segy.setSegyDictionary(this.segyDictionary);
						this.segys.add(segy);
						this.totalTraceCount = this.totalTraceCount + segy.traceCount();
					}
				}
				catch ( Exception e0 )
				{
					throw e0;
				}
				finally
				{
				}
			}
			
			if (  this.totalTraceCount < 1 )
			{
				this.errorMessage = STRINGS[48];
				this.failed = true;
				return false;
			}	
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{
		}		

		return true;
	}
	
	/**
	 * Depends on checkOutputName having set outputName. The base directory must exist and the
	 * output directory must not, so an earlier import is never written over.
	 */
	protected boolean checkDirectories()
	{
		try
		{
			if ( this.parameters.string_exists(STRINGS[44]) == false ) {this.errorMessage = STRINGS[15]; this.failed = true; return false;}
			this.baseDirectory = this.parameters.string_get(STRINGS[8]);
			if ( Tools_FileSystem.exists_path(this.baseDirectory) == false ) {this.errorMessage = STRINGS[62]; this.failed = true; return false;}
			
			// Plain concatenation with nothing inserted, so any separator has to come from the
			// base directory text.
			this.outputDirectory = this.baseDirectory + "" + this.outputName;
			if ( Tools_FileSystem.exists_path(this.outputDirectory) == true ) {this.errorMessage = STRINGS[45]; this.failed = true; return false;}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{
		}

		return true;
	}

	/**
	 * Reads verifyHeaders first because the header entries required next depend on it: one entry
	 * when verifying, two others when not, plus two that are always required. Each missing entry
	 * sets its own error message.
	 */
	protected boolean checkDictionary()
	{
		String dictionaryFile = "";
		
		try 
		{
			this.verifyHeaders = this.parameters.bool_get(STRINGS[51], true);
			
			if ( this.parameters.string_exists(STRINGS[52]) == false ) {this.errorMessage = STRINGS[19]; this.failed = true; return false;}
			dictionaryFile = this.parameters.string_get(STRINGS[52]);
			
			this.segyDictionary.setOpenFileName(dictionaryFile);
			
			if ( this.segyDictionary.isFileNameValid() == false ) {this.errorMessage = STRINGS[28]; this.failed = true; return false;}

			if ( this.segyDictionary.hasEntry(STRINGS[20], STRINGS[36]) == false ) {this.errorMessage = STRINGS[12]; this.failed = true; return false;}
			
			try
			{
				if ( this.verifyHeaders )
				{
					if ( this.segyDictionary.hasEntry(STRINGS[49], STRINGS[49]) == false ) {this.errorMessage = STRINGS[34]; this.failed = true; return false;}
				}
				else
				{
					if ( this.segyDictionary.hasEntry(STRINGS[49], STRINGS[29]) == false ) {this.errorMessage = STRINGS[47]; this.failed = true; return false;}
					if ( this.segyDictionary.hasEntry(STRINGS[49], STRINGS[30]) == false ) {this.errorMessage = STRINGS[37]; this.failed = true; return false;}
				}
			
				if ( this.segyDictionary.hasEntry(STRINGS[49], STRINGS[5]) == false ) {this.errorMessage = STRINGS[4]; this.failed = true; return false;}
				if ( this.segyDictionary.hasEntry(STRINGS[49], STRINGS[39]) == false ) {this.errorMessage = STRINGS[42]; this.failed = true; return false;}
			}
			catch ( Exception e0 )
			{
				throw e0;
			}
			finally
			{
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{
		}

		return true;
	}

	/**
	 * Rejects a missing name and any name shorter than two characters, so "A" fails and "AB"
	 * passes.
	 */
	protected boolean checkOutputName()
	{
		try
		{
			if ( this.parameters.string_exists(STRINGS[27]) ) this.outputName = this.parameters.string_get(STRINGS[6]);
			else {this.errorMessage = STRINGS[24]; this.failed = true; return false;}
			if ( this.outputName.length() < 2 ) {this.errorMessage = STRINGS[13]; this.failed = true; return false;}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{
		}
		
		return true;
	}

	/**
	 * The order of the checks matters: checkDirectories needs outputName from checkOutputName, and
	 * initTables needs the directory created just below. Any failed step returns false with
	 * errorMessage set.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		Segy segy = null;
		int i = 0;
		String[] flags = ProjectImportParameters.getImportFlags();
		
		try
		{
			if ( checkDictionary() == false ) return false;
			if ( this.loadFileList() == false ) return false;
			if ( checkOutputName() == false ) return false;
			if ( checkDirectories() == false ) return false;
			
			// Creates the directory that checkDirectories has just confirmed was absent.
			this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.baseDirectory, this.outputName);
			
			if ( initTables() == false ) return false;
			
			for ( i=0; i<this.segys.size(); i++ )
			{
				segy = this.segys.get(i);
				
				try
				{
					if ( flags != null ) break;
					
					if ( this.cancelled == false ) this.importSegy(segy, progressMonitor); 
				}
				catch ( Exception e0 )
				{
					throw e0;
				}
				finally
				{
					
				}
			}
			
			// only once every file has been visited
			if ( i == this.segys.size() && this.hugeTraceTable != null ) this.hugeTraceTable.finishedAppending(null);
			
			// On cancel the whole output directory is removed, including trace data already
			// written to disk, and the run reports failure.
			if ( this.cancelled )
			{
				Tools_FileSystem.deletePathIfExists(this.outputDirectory);
				this.errorMessage = STRINGS[14];
				this.failed = true;
				return false;
			}
			
			// Clears the field once appending has been finished, before a wrapper is opened on the
			// same directory.
			this.hugeTraceTable = null;
			
			progressMonitor.setMessage_Level1(STRINGS[26]);
			TraceTable_Huge_Wrapper traceTableWrapper = new TraceTable_Huge_Wrapper(this.traceTableDirectory);
			
			progressMonitor.setMessage_Level1(STRINGS[9]);
			
			// Both tables are saved into the output directory and then exported through the
			// handler, each with createTable followed by exportTable.
			this.traceTable.saveToPath(this.outputDirectory);
			this.fileTable.saveToPath(this.outputDirectory);
			
			String exportType = STRINGS[1];
			String fileName = this.outputDirectory + STRINGS[31];
			DatabaseConnection connection = TableExporter.createHandler(exportType, false, fileName);
			
			// Only the export calls are timed; the elapsed milliseconds are printed to standard
			// output.
			long startTime = System.currentTimeMillis();
			connection.createTable(this.traceTable);
			connection.exportTable(this.traceTable, 0);
			connection.createTable(this.fileTable);
			connection.exportTable(this.fileTable, 0);
			
			long endTime = System.currentTimeMillis();
			
			System.out.println(STRINGS[54] + Long.toString(endTime - startTime));
			
			// Names the dictionary file inside the output directory and records that path in the
			// info tree.
			String dictionaryFile = this.outputDirectory + STRINGS[53] + Segy_Dictionary.FILE_EXTENSION;
			
			this.segyDictionary.setFileName(dictionaryFile);
			
			ParameterTree info = new ParameterTree();
			
			Date date = new Date();
			String dateText = date.toString();
			
			info.string_put(STRINGS[43], exportType);
			info.bool_put(STRINGS[61], this.verifyHeaders);
			// Stores both the geometry table's row count and the number of traces the huge table
			// reported as appended.
			info.int_put(STRINGS[3], this.traceTable.row_count());
			info.long_put(STRINGS[16], this.appendedTraceCount);
			info.string_put(STRINGS[59], STRINGS[7]);
			info.string_put(STRINGS[25], dictionaryFile);
			info.string_put(STRINGS[60], dateText);
			info.save(this.outputDirectory + STRINGS[57]);
			
			fileName = this.outputDirectory + STRINGS[22];
			
			this.writeBins(this.firstBins, STRINGS[41]);
			this.writeBins(this.secondBins, STRINGS[40]);
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{

		}

		return true;
	}
	
	/**
	 * The first line holds the number of bins and the bin width. Each following line holds a bin's
	 * mean (sum divided by count) and its count. Errors are only logged, so a failed bin file does
	 * not fail the import.
	 */
	protected void writeBins(ArrayList<Bin> bins, String name)
	{
		String[] flags = ProjectImportParameters.getImportFlags();
		String fileName = "";
		
		try
		{
			fileName = this.outputDirectory + "" + name;
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			
			writer.write(Integer.toString(bins.size()));
			writer.write(STRINGS[32]);
			writer.write(Double.toString(this.binSize));
			writer.newLine();
			
			for ( Bin bin : bins )
			{
				// A bin that got no trace keeps count 1e-40 and sum 0, so its mean is written as
				// 0.0 rather than NaN. After three traces the count reads 3.0, because the 1e-40
				// is lost in rounding.
				double ratio = bin.sum / bin.count;
				
				try
				{
					writer.write(Double.toString(ratio));
					writer.write(STRINGS[38]);
					writer.write(Double.toString(bin.count));
					writer.newLine();
					
					if ( flags != null ) return;
				}
				catch ( Exception e0 )
				{
					throw e0;
				}
				finally
				{
				}
			}
			
			writer.close();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			
		}
	}
	
	/**
	 * For each trace it computes a value: the first sample's coordinate including shifts, plus the
	 * sample interval times the sample number read from the header. With coordinate 0, interval 4
	 * and sample number 250, the value is 1000. The value is then added to the bin chosen by the
	 * trace's offset.
	 */
	protected void binEnsemble(Ensemble ensemble)
	{
		String[] flags = ProjectImportParameters.getImportFlags();
		int i = 0;
		EnsembleTrace trace;
		FloatArrayWrapper fArray;
		int sampleNumber = -1;
		double value;
		double offset;
		double ratio = 20.0;
		int binIndex;
		Bin bin1;
		Bin bin2;
		int headerKey = 0;
		int offsetKey = 0;
		int sampleKey = 0;
		
		try
		{
			Tools_Ensemble.findFirstValidSample(ensemble);
			
			headerKey = ensemble.dictionary().getEntryIndex(STRINGS[20], STRINGS[63]);
			offsetKey = ensemble.dictionary().getEntryIndex(STRINGS[20], STRINGS[21]);
			sampleKey = ensemble.dictionary().getEntryIndex(STRINGS[20], STRINGS[35]);
			
			for ( i=0; i<ensemble.traceCount(); i++ )
			{
				trace = ensemble.trace(i);
				
				fArray = trace.data();
				
				sampleNumber = trace.header().getInt(headerKey);
				value = fArray.getFirstSampleCoord_WithShifts() + fArray.getSampleInterval() * sampleNumber;
				offset = trace.header().getDouble(offsetKey);
				
				int sampleType = trace.header().getInt(sampleKey);
				
				try
				{
					if ( flags != null ) return;
					
					// Only traces whose sample-type header is 1, whose sample number is positive,
					// and whose offset and value are both non-negative are binned. The others are
					// skipped.
					if ( !(sampleType == 1 && sampleNumber > 0 && offset >= 0.0d && value >= 0.0d) ) continue;
					
					// Truncates toward zero: an offset of 74.9 with width 25 gives bin 2.
					binIndex = (int)(offset / this.binSize);

					// Adds empty bins until the index exists, so the lists can grow past gaps in
					// the offsets that no trace fills.
					while ( binIndex >= this.firstBins.size() )
					{
						try
						{
							this.firstBins.add(new Bin());
							
							if ( flags != null ) return;
						}
						catch ( Exception e0 )
						{
							throw e0;
						}
						finally
						{
							
						}
					}
					
					while (binIndex >= this.secondBins.size() )
					{
						try
						{
							this.secondBins.add(new Bin());
							if ( flags != null ) return;
						}
						catch ( Exception e0 )
						{
							throw e0;
						}
						finally
						{
							
						}
					}						
						
					bin2 = this.secondBins.get(binIndex);
					bin1 = this.firstBins.get(binIndex);
					
					bin2.count++;
					bin2.sum = bin2.sum + value;
					
					bin1.count++;
					// Each trace adds 20 more to the first list's sum than to the second's, so for
					// the same traces the first list's mean is exactly 20 higher.
					bin1.sum = bin1.sum + value + ratio;
				}
				catch ( Exception e0 )
				{
					throw e0;
				}
				finally
				{
					
				}
			}
			
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			
		}
	}
	
	/**
	 * Stamps the file number and the block position into the headers before the geometry columns
	 * and the bins read the ensemble. Any exception is logged here and not passed on, so
	 * importSegy moves on to the next block.
	 */
	protected void appendEnsemble(long position, Ensemble ensemble)
	{
		try
		{
			try
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[46], STRINGS[56], 0, this.fileNumber, 0);
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[20], STRINGS[2], 0, position, 1);
				
				this.geometry.appendTraceColumns(ensemble);
				this.binEnsemble(ensemble);
				
				if ( this.hugeTraceTable == null )
				{
					// The third argument names the header group, and the last sets a value of 8,
					// as given at creation; later blocks only append.
					this.hugeTraceTable = new TraceTable_Huge(this.traceTableDirectory, STRINGS[20], ensemble, 8);
				}
			}
			catch ( Exception e0 )
			{
				throw e0;
			}
			finally
			{
				
			}
			
			int numberOfTracesInEnsemble = 0;
			numberOfTracesInEnsemble = this.hugeTraceTable.appendEnsemble(ensemble);
			
			this.appendedTraceCount = this.appendedTraceCount + numberOfTracesInEnsemble;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the file's row to the file table before reading traces, then requests blocks of 2000
	 * consecutive trace indices starting at traceNumber. For a file with 4500 traces, the third
	 * block asks for 4000 to 5999. How many traces come back is up to populateEnsemble, and the
	 * loop then ends because traceNumber becomes 6000.
	 */
	protected void importSegy(Segy segy, IProgressMonitor progressMonitor)
	{
		String fileName = "";
		File file;
		int row = 0;
		Ensemble ensemble;
		long traceNumber= 0;
		int i = 0;
		long[] traceIndices;
		int stepSize = 2000;
		String[] flags = ProjectImportParameters.getImportFlags();
		
		try
		{
			if ( this.cancelled ) return;
			
			fileName = segy.fileName();
			fileName = Tools_FileSystem.convertToUnixFileName(fileName);
			file = new File(fileName);
			
			this.fileNumber++;
			
			row = this.fileTable.row_increment();
			this.fileTable.putInt(row, this.fileIdColumn, this.fileNumber);
			this.fileTable.putString(row, this.fileNameColumn, file.getName());
			this.fileTable.putString(row, this.fileDirColumn, file.getParent());
			
			ensemble = new Ensemble();
			
			traceNumber = 0;
			
			traceIndices = new long[stepSize ];
			
			segy.setSegyDictionary(this.segyDictionary);
			
			while ( traceNumber < segy.traceCount() && this.cancelled == false )
			{
				for ( i=0; i<stepSize; i++ )
				{
					try
					{
						traceIndices[i] = traceNumber + i;
						
						if ( flags != null ) break;
					}
					catch ( Exception e0 )
					{
						throw e0;
					}
					finally
					{
					}
					
				}
				
				if ( flags == null )
				{
					// The same ensemble is cleared and refilled for every block rather than being
					// created again.
					ensemble.clearTraces(false);
					
					segy.populateEnsemble(ensemble, traceIndices, stepSize, true, true);
				}
				
				try
				{
					// The position passed is the index of the block's first trace within this
					// file, not within the whole import.
					if ( ensemble.traceCount() > 0 ) this.appendEnsemble(traceNumber, ensemble);
				}
				catch ( Exception e0 )
				{
					throw e0;				
				}
				finally
				{
					
				}
				
				this.tracesProcessed = this.tracesProcessed + ensemble.traceCount();
				fileName = String.format(STRINGS[18], this.tracesProcessed, this.traceTable.row_count());
				progressMonitor.setMessage_Level1(fileName);
				// With 3000 of 12000 traces processed, this shows 25.0.
				progressMonitor.setPercentDone(100.0 * this.tracesProcessed / this.totalTraceCount );
				
				traceNumber = traceNumber + stepSize;
				
				if ( flags != null ) break;
			}
			
			System.gc();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
		}
	}
	
	/**
	 * count starts at 1e-40 instead of zero, so dividing an untouched bin's sum by it gives 0.0.
	 */
	protected class Bin
	{
		public double count = 1e-40;
		public double extraValue = 0;
		public double sum = 0;
		public double otherValue =  0;
	}
}
