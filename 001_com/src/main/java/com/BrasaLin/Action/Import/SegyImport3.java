package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.GeometryProcessor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImport3  extends ActionBase
{

// Read a SEGY file in ensembles of traces.
// Write the traces to the database table and update the geometry information.
// The first ensemble is used to create the database table.

	protected String baseDirectory = "", subDirectory = "", outputDirectory = "", tempDirectory = "";        // Directories
	protected String stackType;
	protected boolean postStack;                                                                             // True for post-stack data
	protected String segyFileName;
	protected Segy segy;                                                                                     // SEGY file
	protected long totalTraces, tracesRead;                                                                  // Statistics
	protected Segy_Dictionary segyDictionary;
	protected GeometryProcessor geometry;
	protected long tracesWritten;
	protected String tableDirectory, tablePath;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected long traceSequence;                                                                            // The trace sequence number

public SegyImport3()
//
// Constructor
//
{
	super();

	stackType = lookupStrings[40];
	postStack = true;
	segy = new Segy();
	totalTraces = 0;
	tracesRead = 0;
	segyDictionary = new Segy_Dictionary();
	geometry = new GeometryProcessor();
	tracesWritten = 0;
	traceSequence = 1;

	title = lookupStrings[17];
	blockSize = 1024;
}

@Override protected void initialize()
//
// Initialize the action and prepare to execute
//
{
	return;
}

protected boolean createWorkDirectory()
//
// Confirm and return the work directory
//
{

	try
	{
		tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[24]);

		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}

}

protected boolean openSegyFile()
//
// Open the SEGY file
//
{

	try
	{

		// Get the SEGY file
		
		if(!parameters.string_exists(lookupStrings[26]))
		{
			errorMessage = lookupStrings[38];
			failed = true;
			return false;
		}
		segyFileName = parameters.string_get(lookupStrings[26]);

		// Open the SEGY file
		
		segy.setFileName(segyFileName);
		if (!segy.isFileOK()) 
		{
			errorMessage = lookupStrings[35];
			failed = true;
			return false;
		}
		totalTraces = segy.traceCount();

		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
	
}

protected boolean checkDirectories()
//
// Check the actual base directory and the output sub-directory
//
{
	
		try
	{

		// Get the base directory
		
		if(!parameters.string_exists(lookupStrings[3]))
		{
			errorMessage = lookupStrings[32];
			failed = true;
			return false;
		}
		baseDirectory = parameters.string_get(lookupStrings[50]);
		if (!Tools_FileSystem.exists_path(baseDirectory)) 
		{
			errorMessage = lookupStrings[39];
			failed = true;
			return false;
		}

		// Check that the sub-directory does not exist
		
		outputDirectory = baseDirectory + "" + subDirectory;
		if (Tools_FileSystem.exists_path(outputDirectory))
		{
			errorMessage = lookupStrings[21];
			failed = true;
			return false;
		}

		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
	
}

protected boolean checkStackParameters()
//
// Get the stack parameters and check their validity
//
{
	
		try
	{

		// Get the stack type
		
		if(!parameters.string_exists(lookupStrings[2]))
		{
			errorMessage = lookupStrings[10];
			failed = true;
			return false;
		}
		stackType = parameters.string_get(lookupStrings[2]);
		postStack = stackType.equalsIgnoreCase(lookupStrings[5]);
		
		// Get the SGY Dictionary
		
		if(!parameters.string_exists(lookupStrings[20]))
		{
			errorMessage = lookupStrings[11];
			failed = true;
			return false;
		}
		String fileName = parameters.string_get(lookupStrings[20]);
		
		// Check the dictionary
		
		segyDictionary.setOpenFileName(fileName);
		if (!segyDictionary.isFileNameValid()) 
		{
			errorMessage = lookupStrings[9];
			failed = true;
			return false;
		}
		
		// Check that the file actual matches the stack type
		
		if(!segyDictionary.isValidPostStack(postStack))
		{
			errorMessage = lookupStrings[22];
			failed = true;
			return false;
		}
		
		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}

}

protected boolean readSubDirectory()
//
// Get the sub directory
//
{
	
		try
	{

		// Get the output sub-directory
		
		if(!parameters.string_exists(lookupStrings[34]))
		{
			errorMessage = lookupStrings[49];
			failed = true;
			return false;
		}
		subDirectory =  parameters.string_get(lookupStrings [46]);
		if(subDirectory.length() <= 1)
		{
				errorMessage = lookupStrings[4];
				failed = true;
				return false;
		 }
		
		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}

}
@Override public boolean execute(IProgressMonitor progressMonitor)
//
// Execute the action.
//
{
	try
	{

		// Get the stack parameters
		
		if(!checkStackParameters()) return false;
		
		// Get the name of the data file
		
		if(!openSegyFile()) return false;
		
		// Get the output sub-directory
		
		if(!readSubDirectory()) return false;

		// Confirm the base directory exists and get the sub-directory
		
		if(!checkDirectories()) return false;

		outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, subDirectory);

		// Create the work directory
		
		if(!createWorkDirectory()) return false;

		

		try
		{

			// Initialize the geometry processor
			
			geometry.initialize(totalTraces);

			// Read the traces in ensembles.
			
			readTraces(segy, progressMonitor);

			// Finish the geometry information

			if(postStack) geometry.finish();
		}
		catch(Exception ex)
		{
			throw ex;
		} // Catch

		// Remove temporary data if the action was canceled
		
		if(cancelled)
		{
			Tools_FileSystem.deletePathIfExists(outputDirectory);
			errorMessage = lookupStrings[19];
			failed = true;
			return false;
		}

		// Write the geometry table
		
		progressMonitor.setMessage_Level1(lookupStrings[0]);
		if (postStack)
		{
			String fileName = outputDirectory + lookupStrings[31];
			geometry.save(fileName);
		}

		// Update the dictionary and save it
		
		String f = outputDirectory + lookupStrings[7] + Segy_Dictionary.defaultFileName;
		segyDictionary.setFileName(f);

		// Prepare the tree
		
		ParameterTree p = new ParameterTree();
		Date date;
		date = new Date();
		String d = date.toString();

		p.long_put(lookupStrings[51], tracesWritten);
		p.string_put(lookupStrings[13], lookupStrings[27]);
		p.string_put(lookupStrings[12], f);
		p.string_put(lookupStrings[36], d);
		p.string_put(lookupStrings[28], stackType);
		p.string_put(lookupStrings[26], segyFileName);
		p.int_put(lookupStrings[47], segy.samplesPerTrace());
		p.double_put(lookupStrings[6], segy.sampleInterval());
		f = outputDirectory + lookupStrings[25];
		p.save(f);

		// Finish
		
		return true;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

protected void writeEnsemble(long topTrace, Ensemble ensemble)
//
// Write the ensemble to the database
//
{
	try
	{

		// Set the trace sequence number as long
		
		Tools_Ensemble.setHeaderLong(ensemble, lookupStrings[48], lookupStrings[43], 0, topTrace, 1);
		Tools_Ensemble.setHeaderLong(ensemble, lookupStrings[48], lookupStrings[30], 0, traceSequence, 1);
		traceSequence += ensemble.traceCount();
		
		// Initialize the table
		
		if (database == null)
		{
			table = Tools_Ensemble.createEmptyTable(ensemble, lookupStrings[48]);
			tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[37]);
			tablePath = tableDirectory + lookupStrings[42];
			database = JdbcTypes.createDefaultAccessor(false, tablePath);
			database.createTable(table);

			// Create the indexes
			
			try
			{
				
				// Post-stack data gets two indexes, other data one
				
				if (postStack)
				{
					database.createIndex(lookupStrings [48], lookupStrings [1]);
					database.createIndex(lookupStrings [48], lookupStrings [41]);
				}
				else
				{
					database.createIndex(lookupStrings [48], lookupStrings [33]);
				}
			}
			catch(Exception ex)
			{
				throw ex;
			} // Catch
		} // Not initialized
		
		// Write all traces to the table
		
		table.populateFromEnsemble(ensemble);
		database.writeTable(table, 0);
			
		// Update the geometry index if this is a post-stack data list
		
		if(postStack)
		{
			int xIndex = ensemble.dictionary().getEntryIndex(lookupStrings[48], lookupStrings[15]);
			int yIndex = ensemble.dictionary().getEntryIndex(lookupStrings[48], lookupStrings[16]);
			int zoneIndex = ensemble.dictionary().getEntryIndex(lookupStrings[48], lookupStrings[23]);
			int typeIndex = ensemble.dictionary().getEntryIndex(lookupStrings[48], lookupStrings[44]);

			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				Column_Abstract header = ensemble.trace(i).header();
				double x = header.getDouble(xIndex);
				double y = header.getDouble(yIndex);
				int zone = header.getInt(zoneIndex);
				int type = header.getInt(typeIndex);
				
				try
				{
					geometry.addTrace(zone, type, x, y);
				}
							
				catch(Exception ex)
				{
					throw ex;
				} // Catch
	
			} // For all traces
			
		} // For a post-stack ensemble
			
		// Update the count
		
		tracesWritten += ensemble.traceCount();

		// Finish
		
		return;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		return;
	}
	
}

protected void readTraces(Segy file, IProgressMonitor progressMonitor)
//
// Read SEGY traces in ensembles of 2000 traces and send to the writer
//
{
	try
	{

		// Any traces to read?
		
		if(cancelled) return;
		
		// Prepare the ensemble and access structure
		
		segy.setSegyDictionary(segyDictionary);
		Ensemble ensemble = new Ensemble();
		segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[29], DataType.Int);
		
		int traceNumber = 0;                                  // Current trace being read
		int traceCount = 2000;                                // Number of traces in each ensemble
		long[] traceNumbers = new long[traceCount];           // Trace numbers for each ensemble
		int traceBytes = file.bytesPerTrace();                // Number of bytes per trace
		int bufferLength = traceBytes * traceCount;           // Number of bytes in buffer
		ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferLength);
		buffer.order(file.binaryHeader().byteOrder);

		// Prepare needed objects
		
		RandomAccessFile accessFile;
		accessFile = new RandomAccessFile(file.fileName(), "");

		// Read the traces
		
		while (traceNumber < file.traceCount())
		{
			if (cancelled) break;

			// Prepare an array of trace numbers for the ensemble
			
			try
			{
				for(int traceIndex = 0; traceIndex < traceCount; traceIndex++)
				{
					traceNumbers[traceIndex] = traceIndex + traceNumber;
				}
			}

						catch(Exception ex)
			{
				throw ex;
			} // Catch
			
			// Read the traces
			
			ensemble.clearTraces(false);
			file.populateEnsemble(ensemble, traceNumbers, traceCount, true, true);

			// Compute the maximum amplitude
			
			Tools_Ensemble.computeMaximumAmplitude(ensemble, lookupStrings[45]);

			// Compute the average absolute amplitude
			
			Tools_Ensemble.computeAverageAmplitude(ensemble, lookupStrings[52]);
			
			// Send these traces to the table
			
			writeEnsemble(traceNumber, ensemble);
			
			// Print progress
			
			tracesRead += ensemble.traceCount();
			String s = String.format(lookupStrings[14], tracesRead);
			progressMonitor.setMessage_Level1(s);
			progressMonitor.setPercentDone(100.0 * (double) tracesRead / (double) totalTraces);

			// Next set
			
			traceNumber += traceCount;
		}

		// Cleanup
		
		accessFile.close();
		System.out.println(String.format(lookupStrings[18], tracesRead));
		System.gc();
		return;
	}
	catch(Exception ex)
	{
		ExceptionMonitor.add(ex);
		return;
	}
}
private static final String[] lookupStrings;
static
{
	// Decode the packed lookup strings
	
	String[] strings = new String[53];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	int chunkLength = 11;
	int offset = -1;
	int key = 88;
	boolean lastBlock = false;
	while (true)
	{
		offset++;
		char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
					case 0:
						mask = 29;
						break;

					case 1:
						mask = 4;
						break;

					case 2:
						mask = 7;
						break;

					case 3:
						mask = 15;
						break;

					case 4:
						mask = 90;
						break;

					case 5:
						mask = 97;
						break;

					default:
						mask = 108;
						break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		strings[count++] = (new String(chars)).intern();
		offset += chunkLength;
		if (offset < packedLength)
		{
			chunkLength = packed.charAt(offset);
			continue;
		}
		if (lastBlock) break;

		// Continue with the second packed block
		
		packed = "";
		packedLength = "".length();
		chunkLength = 10;
		offset = -1;
		key = 109;
		lastBlock = true;
	}
	lookupStrings = strings;
}
}
