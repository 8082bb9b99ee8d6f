package com.SoldeBex.Project;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains references and implements the basic flow needed to create a Atlas project
 */
public class ProjectCreator {
	
	private static ExceptionMonitor[] monitors;
	private static final String[] sd;

	static {
		String[] decoded = new String[114];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		ExceptionMonitor[] initialMonitors = new ExceptionMonitor[3];
		int chunkLength = 10;
		ProjectCreator.setMonitors(initialMonitors);
		int key = 92;
		boolean lastPart = false;
		int position = -1;
		// Each chunk is xor-decoded; the character after a chunk gives the length of the next one.
		while (true) {
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ key ^ "_\u001c\u0068\u000c\u0050\u0064}".charAt(index % 7));
			}
			decoded[count++] = (new String(chars)).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = 28;
			position = -1;
			key = 29;
			lastPart = true;
		}
		sd = decoded;
	}
	
	//***********************************************************************************************************
	// PUBLIC members 

	/** A flag that is set false by the constructor if any problem is detected. */
	public boolean ready  = false;
	
	/** Creator constructor was not happy.  Inspect this array to learn what happened.*/
	public ArrayList<String> errors = new ArrayList<String>();
	
	//***********************************************************************************************************
	// PROTECTED members 

	/**
	 * Parent directory path under which the project is created.
	 */
	protected String projectPath;

	/**
	 * Name of this project.   Not the full path.   Just the last bit, after the file separator character.
	 * Example:  Ivanhoe
	 */
	protected String projectName;
	
	/**
	 * The project name with the project file suffix appended.  There is no path information in here, just the file name.
	 */
	protected String projectFileName;
	
	/** The cleaned mode string passed to the constructor.*/
	protected String projectMode;
	
	/**
	 * Full directory path to the project being created.
	 */
	protected String projectDirectory;
	
	
	protected boolean compressed = false; 
	
	protected float windowLength = 2000f;
	
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	
	
	protected float[] interpolatedBuffer;

	protected int decimationFactor = 1; 
	

	protected Logger logger;

	/**
	 * Every trace added to this project must have it's position expressed in a consistent gridding and binning scheme.  
	 * This object defines that scheme. */
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
	protected String gridSizeSpec = sd[47]; 

	protected String binMode = sd[7];

	/**
	 * This object is used to compute noise levels when noise kill is enabled.
	 */
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

	
	/**
	 * If true, noise analysis is computed and saved to the trace table.
	 */
	protected boolean noiseKillEnabled = false;
	
	/**
	 * If noise kill is enabled this value will contain the operator provided threshold.
	 */
	protected float noiseMaxThreshold = 100f;
	
	/**
	 * If noise kill is enabled this value will contain the operator provided percentile.   Default is 10.  Range 0.5 to 90. 
	 */
	protected float noisePercentile = 10f;
	
	
	
	/** Information about each shot merged is  stored in this object.*/
	protected Table_Abstract shotStore = new Table_Memory();
	
	/**Parses information about the shot and places it into the shot table repository.*/
	protected TableParser shotTableParser;

	/** Information about each receiver merged is  stored in this object.*/
	protected Table_Abstract receiverStore = new Table_Memory();
	
	/**Parses information about the receiver and places it into the repository.*/
	protected TableParser receiverTableParser;

	/** The ensemble header data for the merged ensembles will be interleaved in this object.*/
	protected Table_Abstract headerTable = new Table_Memory();
	
	protected int traceIndexColumn;
	
	protected int pathColumn;
	
	/** Column that contains the folder holding the compressed trace file.*/
	protected int fileColumn;
	
	/**
	 * Main trace data table.  Created and managed by mergeEnsemble.
	 * NULL if no merge ops performed.  
	 * Be sure to call finishedAppending before using this table. 
	 */
	protected TraceTable_Huge traceTable;
	
	/** All files related to the simple trace table will be saved in this folder.*/
	protected String traceTablePath = ""; 
	
	
	/**
	 * So that other code will have an easy life, this is how many traces were merged into this file.   
	 * Use this during validation to make sure the data was not corrupted during save.
	 */
	protected long traceCount = 0;
	
	protected int rowLimit = 999;
	protected long rowLimitLong = 999;
	
	/**
	 * This handles all operations needed to keep track of the sparse files.
	 * If not used this will be null.
	 */
	protected SparseCmpGatherManager sparseGatherManager = null;

	//***********************************************************************************************************
	//************ COMPRESSED format resources ******************************************************************
	//***********************************************************************************************************
	protected int bufferLength;

	protected int paddedSampleCount;
	
	protected float inputScale;
	
	/**
	 * Sample interval for compressed data.
	 */
	protected float binSize;
	
	protected int blockSize = 10;
	
	/**
	 * How many blocks of data.
	 */
	protected int blockCount;
	
	protected int blockStride;
	
	/**
	 * How many bytes of space needed for each trace.
	 */
	protected int recordSize;
	
	protected String compressedFileBase;
	
	protected String compressedFilePath;
	
	/**
	 * Increment this every time a trace is added to the compressed file.
	 */
	protected long appendedTraceCount = 0;
	
	protected float[] scratchBuffer;
	
	//***********************************************************************************************************
	// CONSTRUCTOR 
	
	public ProjectCreator(Logger newLogger, 
							String projectParentPath_init,
							String projectName_init,
							String mode,
							boolean useCompressed,
							float winLength,
							int traceBufferSize,
							float newScale,
							EnsembleHeaderDictionary headerRepository,
							boolean largeGrid,
							boolean altBinMode,
							boolean jfsSafe,
							float newBinSize) throws Exception {
		
		ExceptionMonitor[] currentMonitors = getMonitors();

		try {

			binSize = newBinSize;
			binSize = Math.max(2f, binSize);
	
			logger = newLogger;
			ready = false;
	
			projectPath = projectParentPath_init;  
			
			projectName = projectName_init;
			
			projectFileName = projectName + sd[107];
			
			projectMode = com.SoldeBex.Tools.Tools_Strings.removeCrap(mode);
			
			compressed = useCompressed;
			
			windowLength = winLength;
			
			if (com.SoldeBex.Tools.Tools_FileSystem.exists_path(projectPath) == false) {
				errors.add(sd[94] + projectPath); 
				logger.log(Level.INFO, sd[19] + projectPath);
				return; 
			}
			
			if (projectName.length() < 2) {
				errors.add(sd[56] + projectName);
				logger.log(Level.INFO, sd[78] + projectName);
				return; 
			}
			

			String projectRootDataPath = "";
			if (projectMode.equalsIgnoreCase(sd[31])) {
				projectRootDataPath = SharedApplicationData.staticsProjectPath();
				if (currentMonitors == null) {
					ExceptionMonitor.setCount(ExceptionMonitor.getCount() + 1);
					projectRootDataPath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath, sd[70]);
				}
			} else {
				projectRootDataPath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath, sd[70]);
			}
			
			projectDirectory = projectRootDataPath + "" + projectName;
			
			String projectFilePath = projectRootDataPath + "" + projectFileName;
			
			//****************************************************************************************************************
			// Refuse to create a project over an existing project folder or project file.
			//****************************************************************************************************************
			if (com.SoldeBex.Tools.Tools_FileSystem.exists_path(projectDirectory)
					|| com.SoldeBex.Tools.Tools_FileSystem.exists_path(projectFilePath)) {
				errors.add(sd[37] + projectName);
				logger.log(Level.INFO, sd[87] + projectName);
				throw new Exception(sd[67]);
			}
			
			
			//we have passed all of the fault gates
			logger.log(Level.INFO, sd[45] + projectDirectory);
	        
			//The all important check to make sure we have ensemble dictionary entries that allow proper segregation in
			//the repository.
			if (!confirmHeader(headerRepository, sd[40], sd[58])) return;
			if (!confirmHeader(headerRepository, sd[34], sd[81])) return;
			if (!confirmHeader(headerRepository, sd[34], sd[69])) return;
			if (!confirmHeader(headerRepository, sd[34], sd[68])) return;
			if (!confirmHeader(headerRepository, sd[25], sd[26])) return;
			if (!confirmHeader(headerRepository, sd[25], sd[81])) return;
			if (!confirmHeader(headerRepository, sd[25], sd[69])) return;
			if (!confirmHeader(headerRepository, sd[25], sd[86])) return;
			
			logger.log(Level.INFO, sd[84]);
			
			if (!compressed) {
				if (!confirmHeader(headerRepository, sd[99], sd[18])) {
					return;
				}
			
				if (!confirmHeader(headerRepository, sd[99], sd[6])) {
					return;
				}
			}
			
			
			if (compressed) {
				if (!prepareCompressionOptions(traceBufferSize, newScale)) return;
				
				logger.log(Level.INFO, sd[30]);	
				
			}
			
			
			// Since we have made it this far we can commit to start writing out files related to this merge
			projectDirectory = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectRootDataPath, projectFileName);
			
			
			if (!prepareTables()) {

				logger.log(Level.INFO, sd[61]);
				
				com.SoldeBex.Tools.Tools_FileSystem.deletePathIfExists(projectDirectory);
				return;
			}
			

			if (compressed && !prepareCompressionFile()) {
				com.SoldeBex.Tools.Tools_FileSystem.deletePathIfExists(projectDirectory);
				return;
			}
			
			
			if (largeGrid) gridSizeSpec = sd[113]; else gridSizeSpec = sd[100];
			
			
			double gridSize = com.SoldeBex.Shared.Pecos.gridSize(gridSizeSpec);
			
			gridConverter.setBinSize(gridSize,gridSize);
			

			if (altBinMode) binMode = sd[74]; else binMode = sd[14];

			ready = true;
	    }
		catch (Exception e) {
			logger.log(Level.INFO, sd[98] + e.getMessage());
			throw e;
		}
	}
	
	//***********************************************************************************************************
	//***********************************************************************************************************
	// PUBLIC methods.
	//***********************************************************************************************************
	//***********************************************************************************************************
	
	/**
	 * Augments the default header map to support addition of marine CMP file generation.
	 * Assumes prepareTables has already initialized the receiver table parser.
	 * 
	 * @param decimationDistance	True distance between adjacent bins
	 * @param decimationKeep		How many bins to keep.   Usually meant to be 1.
	 */
	public void prepareReceiverMarineOptions(double decimationDistance, int decimationKeep) {
		try {
			this.decimationFactor = decimationKeep;
			receiverTableParser.marineMode = true;
			receiverTableParser.decimationDistance = decimationDistance;
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[3] + e.getMessage());
		}
	}
	
	
	/**
	 * Call this method if making a sparse CMP volume.
	 * @param scalerA	If scale = (a * sin theta + b)    then this is a
	 * @param scalerB	If scale = (a * sin theta + b)    then this is b
	 */
	public void prepareSparseCmpOptions(double scalerA, double scalerB) {
		try {
			String dir = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, sd[92]);
			this.sparseGatherManager = new SparseCmpGatherManager(dir);
			this.sparseGatherManager.upperLimit = 100000;
			this.sparseGatherManager.lowerLimit = 0;
			this.sparseGatherManager.prepare(scalerA, scalerB);
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[98] + e.getMessage());
		}
	}
	
	
	/**
	 * This should be called by an external method if the project throws an exception or similar weirdness has been detected.
	 * It only reports the abort.
	 */
	public void abort() {
		try {
			System.out.println(sd[93]);
	    }
		catch (Exception e) {
			logger.log(Level.INFO, sd[10] + e.getMessage());
		}
	}
	
	/**
	 * This method will write out all of the various objects and files created during this merge process.
	 * It will then create a parameter file in the project directory.
	 */
	public void done() {
		try {
			
			logger.log(Level.INFO, sd[112]);
			
			System.out.println(sd[66]);
			
			
			if (ready == false){
				System.out.println(sd[59]);
				return;
			}
			
			ready = false;
			
			String tivaVersion = sd[50];
			
			PrintStream out = System.out;
			out.println(sd[105]);
		
			//Save all of the tables 
			logger.log(Level.INFO, sd[1]);
			
			traceTable.finishedAppending(logger);

			traceTable = null;
			
			//must construct a temporary object here so the wrappers can be established.
			new TraceTable_Huge_Wrapper(traceTablePath);
			
			
			logger.log(Level.INFO, sd[52]);
			headerTable.saveToPath(projectDirectory);
			
		
			//**********************************************************************
			// Create the sharedTables folder and start creating sub files within it.
			String sharedTableDirectory = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, sd[85]);
		
			logger.log(Level.INFO, sd[35]);
			shotStore.saveToPath(sharedTableDirectory);
			
			logger.log(Level.INFO, sd[29]);
			
			receiverStore.saveToPath(sharedTableDirectory);
			
			logger.log(Level.INFO, sd[102]);
			
			headerTable.saveToPath(sharedTableDirectory);
				
			out.println(sd[51]);
		
			// add the grid resource
			String path = projectDirectory + sd[71];
			gridConverter.save(path);
	
			out.println(sd[95]);
			
			//******************************************************************************************
			// Create the parameter file containing almost all of our knowledge.
			//******************************************************************************************
			ParameterTree p = new ParameterTree();
			Date today = new Date();
			String dateString = today.toString();


			p.string_put(sd[72], tivaVersion);
			p.string_put(sd[77], gridSizeSpec);
			p.string_put(sd[22], binMode);
			p.bool_put(sd[79], true);
			p.bool_put(sd[23], true );
			p.bool_put(sd[43], true);
			p.bool_put(sd[48], compressed);
			p.int_put(sd[42], shotStore.row_count());
			
			p.int_put(sd[54], receiverStore.row_count());
			
			p.long_put(sd[0], traceCount);
			
			p.string_put(sd[13], projectMode);
			
			p.string_put(sd[9], dateString);
			
			p.string_put(sd[110], ChangeLog_Flatirons.singleton().currentVersion());
			
			String fullNAme = projectDirectory + sd[108];
			p.save(fullNAme);
			
			System.out.println(sd[12]);
			
			p.print(0);
			
			String shotConflictPath = projectDirectory + sd[49];
			shotTableParser.saveConflicts(shotConflictPath);

			String recConflictPath = projectDirectory + sd[60];
			
			try {
				receiverTableParser.saveConflicts(recConflictPath);
				
				
				if (sparseGatherManager != null) {
					sparseGatherManager.flush(true);
				}
			}
			catch (Exception e) {
				throw e;
			}

			return;
        }
		catch (Exception e) {
			logger.log(Level.INFO, sd[64] + e.getMessage());
		}
	}

	
	
	/**
	 * Treats the trace in the ensemble as if it is a marine P-cable trace.  Thins out the traces according
	 * to line and receiver numbers and the decimation factor.
	 * 
	 * @param e
	 */
	protected void marineDecimation(Ensemble e) {
		try {
			int originalCount = e.traceCount();

			int offsetIndex = e.dictionary().getEntryIndex(sd[62], sd[80]);
			
			int recIndex = e.dictionary().getEntryIndex(sd[25], sd[2]);
			
			int killIndex = e.dictionary().addEntry(sd[99], sd[97], DataType.Bool);
					
			for (int i=0; i<e.traceCount(); i++) {
				EnsembleTrace t = e.trace(i);
				
				double cmpOffset = t.header().getDouble(offsetIndex);
				double recId     = t.header().getDouble(recIndex);
				
				int recBin     = (int) (0.5 + recId / receiverTableParser.decimationDistance);
				int cmpOffsetBin = (int) (0.5 + cmpOffset / receiverTableParser.decimationDistance);
				
				boolean keep = ((recBin % decimationFactor) == 0) && ((cmpOffsetBin % decimationFactor) == 0);
				    
				if (!keep) {
					t.header().putBool(killIndex, true);
				}
				else {
					t.header().putBool(killIndex, false);
					t.header().putDouble(offsetIndex, cmpOffsetBin * receiverTableParser.decimationDistance );
					t.header().putDouble(recIndex, recBin * receiverTableParser.decimationDistance);
				}
			}
			e.removeKilledTraces();
			int postDecimation = e.traceCount();
			int diff = originalCount - postDecimation;
		}
		catch (Exception e2) {
			logger.log(Level.INFO, sd[16] + e2.getMessage());
		}
		
	}
	
	

	
	/**
	 * Scale and quantitize the ensemble data.   Append it to the compressed trace file.
	 * Compute the block scales and write them ahead of each block.
	 * 
	 * 
	 * @param ensemble
	 */
	protected void appendData(Ensemble ensemble) {
		float temp;
		
		try {
			
			if (ensemble.traceCount() < 1) return;
			
			
			if (appendedTraceCount != traceCount) {
				ready = false;
				return;
			}
			
			//********************************************************
			// Allocate the buffer we need to hold all of the 
			// data.
			//********************************************************
			int byteCount = ensemble.traceCount() * recordSize;
		
			ByteBuffer b = com.SoldeBex.Data.ByteBuffer_Shared.buffer(1, byteCount);
			
			byte[] singleByteArray = b.array();
			
			int position;
			
			FloatArrayWrapper wrapper;
			
		
			for (int traceIndex=0; traceIndex < ensemble.traceCount(); traceIndex++) {
				EnsembleTrace t = ensemble.trace(traceIndex);
				
				wrapper = t.data();
				
				if (scratchBuffer.length < wrapper.length()) scratchBuffer = new float[wrapper.length()];
			
				wrapper.copyToArray(scratchBuffer);
				
				
				//****************************************************************
				// At this point scratchBuffer has the raw trace data.
				// interpolatedBuffer was allocated to the correct size
				// in prepareCompressionOptions.
				//****************************************************************
			
				interpolator.prepareInput(scratchBuffer, 0f, inputScale);
			
			
				interpolator.interpolate(interpolatedBuffer, 0f, binSize);

				
				position = traceIndex * recordSize;
				
				b.putFloat(position, 0f);
				
				position += 4;
				
				for (int blockIndex = 0; blockIndex < blockCount; blockIndex++) {
					
					//Start from a tiny floor so the scale never divides by zero.
					float maxValue = 1e-20f;   //standard machine float precsion plus fudge.
					for (int blockSamp = 0; blockSamp < blockSize; blockSamp++) {
						maxValue = Math.max(maxValue, Math.abs(interpolatedBuffer[blockIndex * blockSize + blockSamp]));		
					}
					
					float scale = 125f / maxValue;
					
					b.putFloat(position, scale);
					position += 4;
					
					
					for (int blockSamp = 0; blockSamp < blockSize; blockSamp++) {

						temp = interpolatedBuffer[blockIndex * blockSize + blockSamp];
						
						singleByteArray[position++] = (byte) (temp * scale);
					}
				}
			
				appendedTraceCount++;
			}
			
			
			//****************************************************************************************
			// By this point we have all of the data in b.   Append it to the file.
			RandomAccessFile raFile = new RandomAccessFile(compressedFilePath, sd[33]);


			long length = raFile.length();
			
			raFile.seek(length);
			
			raFile.write(b.array(), 0, byteCount);
			
			length = raFile.length();
			
			length = 100 + (appendedTraceCount * recordSize);
			
			if (length != raFile.length()) {
				System.out.println(sd[111]);
			}

			raFile.close();
			raFile = null;
	
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[90] + e.getMessage());
			ready = false;
		}
		
		
	}
	
	
	
	/**
	 * This prepares the system for use of compression.
	 * @param traceBufferSize
	 * @param newScale
	 */
	protected boolean prepareCompressionOptions(int traceBufferSize, float newScale) {
		try {
		
			if (traceBufferSize < 5) {
				logger.log(Level.INFO, sd[88]);
				errors.add(sd[38]);
				return false;
			}
			else {
				bufferLength = traceBufferSize;
				scratchBuffer = new float[bufferLength];
				
				inputScale = newScale;
				if (inputScale < 0.1f)  inputScale = 0.1f;
				
			}
		
			// Since this is computed by dividing two floating point numbers it is
			// possible to have 149.99999, so round.
			paddedSampleCount = (int) (0.5 + (windowLength / binSize));
			
			blockCount = (paddedSampleCount / blockSize);	
			blockCount = Math.max(blockCount, 1);
			
			paddedSampleCount = blockSize * blockCount;

			interpolatedBuffer = new float[paddedSampleCount];
			

			blockStride = 4 + blockSize;
			
			recordSize = 4 + blockStride * blockCount;
			
			return true;
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[32] + e.getMessage());
			errors.add(e.getMessage());
		}
		
		return false;
	}
	
	
	protected boolean prepareCompressionFile() {
		try {
			String p, tempString;
			
			int i;
			
			//***********************************************************************************************
			// Database tables created. Create compressed file 
			//***********************************************************************************************
			p = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, sd[104]);
			compressedFileBase = p + "" + projectName + sd[39];
			
			compressedFilePath = compressedFileBase + sd[83];
			
			
			RandomAccessFile rafScm = new RandomAccessFile(compressedFilePath, sd[91]);
			
			
			//******************************************************************************************************************
			// Now we add the one and only row to the compressed file info table.
			//******************************************************************************************************************
			i = headerTable.row_increment();
			
			headerTable.putInt(i, traceIndexColumn, 1000);
			
			//
			// we want to drop the project file suffix from the project name if it exists.


			tempString = "";
			if (projectName.endsWith(sd[106])) {
				tempString = projectName.substring (0, projectName.length() - (sd[107]).length());
			} else {
				tempString = projectName;
			}

			headerTable.putString(i, pathColumn, tempString + sd[28]);
			
			
			headerTable.putString(i, fileColumn, p);
			
			ByteBuffer b = ByteBuffer.allocate(100);
			
			int position = 0;
			
			//*********************************************************************************************************************
			// Magic number, version, bin size, block size and block count.
			// The rest of the 100 bytes is left zero.
			//*********************************************************************************************************************
			position = 0;
			
			b.putInt(position, 420024);
			position += 4;
			
			b.putInt(position, 1000);   //version
			
			position = 8;
			
			b.putFloat(position, binSize);
			position += 4;
			
			b.putInt(position, blockSize);
			position += 4;
			
			b.putInt(position, blockCount);
			position += 4;
			
			
			rafScm.write(b.array(), 0, 100);
			

			rafScm.close();
			b = null;
			rafScm = null;
			
			return true;
		}
		
		catch (Exception e)	{
			logger.log(Level.INFO, sd[63] + e.getMessage());
			errors.add(e.getMessage());
		}

		return false;
	}
	
	
	public void killNoisyTraces(float maxValue, float percentile) {
		try {
			noiseKillEnabled = true;
			noisePercentile = Math.max(percentile, 0.5f);
			noisePercentile = Math.min(noisePercentile, 90f);
			
			noiseMaxThreshold = Math.max(maxValue, 50f);
			noiseMaxThreshold = Math.min(noiseMaxThreshold, 500f);
			
		}
		catch (Exception e) {
			
		}
	}
	
	
	
	/**
	 * Merges the ensembles into a combined set of simple trace tables.
	 * Handles several SPECIAL cases.   See comments below.
	 * 
	 * Note::::  The traceTable variable is created the first time this method is called successfully. 
	 * 
	 * @param ensemble
	 */
	public void mergeEnsemble(Ensemble ensemble) {
		try {
			if (ready == false) {
				logger.log(Level.INFO, sd[46]);
				return;
			}
			
			//special case for marine data.   Throw away extra RCV lines.
			if (compressed && receiverTableParser.marineMode && decimationFactor >= 2) {
				marineDecimation(ensemble);
			}
			
			
			if (compressed) {
				Tools_Ensemble.setHeaderValue(
										ensemble, 
										sd[24], sd[76], 0,
										1000,
										0);
			
				Tools_Ensemble.setHeaderLong(
		        		ensemble, 
		        		sd[99],sd[11], 0, 
		        		traceCount, 
		        		1);
				
				appendData(ensemble);
			}
			
			
			//*******************************************************************************
			// Set these extra header items to 0.
			//*******************************************************************************
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[8], 0,
					0,
					0);
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[4], 0,
					0,
					0);
			
			
			if (!ensemble.dictionary().containsEntry(sd[99], sd[75])) {
				Tools_Ensemble.setHeaderValue(
						ensemble, 
						sd[99],sd[44], 0,
						-9999,
						0);
			}
			
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[53], 0,
					-9999,
					0);
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[82], 0,
					-9999,
					0);
			
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[109], 0,
					-9999,
					0);
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[15], 0,
					-9999,
					0);


			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[36], 0,
					-9999,
					0);
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[101], 0,
					-9999,
					0);
			
			
			
			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[89], 0,
					-9999,
					0);
			

			Tools_Ensemble.setHeaderValue(
					ensemble, 
					sd[99],sd[41], 0,
					-9999,
					0);
			
			
			if (PluginManager.singleton().currentPlugin() != null) {
				PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
			}
			
			if (noiseKillEnabled) {
				try {
					ensembleTools.computeNoiseLevel(ensemble, false, true, noiseMaxThreshold, noisePercentile, true);
				}
				catch (Exception e) {}
			}
			
			shotTableParser.enabled = true;
			receiverTableParser.enabled = true;
			
			shotTableParser.handleEnsemble(ensemble);
			receiverTableParser.handleEnsemble(ensemble);
			
			//Compute inlineIndex / crossLineIndex locaiton in the grid and place into the ensemble header
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);
			

			// First time through we have to create the table.
			if (traceTable == null) {	
				
				//add three extra header entries and build the main trace table.
				ensemble.dictionary().addEntry(sd[99], sd[44], DataType.Float);
				ensemble.dictionary().addEntry(sd[99], sd[18], DataType.Int);
				ensemble.dictionary().addEntry(sd[99], sd[6], DataType.Long);
				
				traceTable = new TraceTable_Huge(traceTablePath, sd[99], ensemble, 6);
			}
	
			
			
			//************************************************************************
			// Append the ensemble to the main trace table.
			//************************************************************************
			
			int added = traceTable.appendEnsemble(ensemble);
			if (added != ensemble.traceCount()) {
				System.out.println(sd[27]);
				
			}
			
			

			//*******************************************************************************
			// If this project has a sparse gather manager then have it index this ensemble.
			//*******************************************************************************
			try {
				if (this.sparseGatherManager != null) {
					Tools_Ensemble.setHeaderLong(ensemble, sd[99], sd[96], 0, traceCount, 1);
					sparseGatherManager.append(ensemble);
				}
			} catch (Exception e) {
				
			}
			
			traceCount += added;
	    }
		
		catch (Exception e) {
			logger.log(Level.INFO, sd[57] + e.getMessage());
		}
	}
	
	//***********************************************************************************************************
	// PROTECTED methods.
	//***********************************************************************************************************
	
	
	/**
	 * Called only from the constructor.  Puts all of the tables for this merge process into a ready state
	 * and configures/initializes values in the main header table.
	 */
	protected boolean prepareTables() {

		try {

			headerTable.setName(sd[55]);
			
			
			traceIndexColumn = headerTable.column_append(sd[18], DataType.Int);
			
			pathColumn = headerTable.column_append(sd[5], DataType.Text);
			
			fileColumn = headerTable.column_append(sd[65], DataType.Text);

			traceTablePath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, sd[103]);
		
			receiverStore.setName(sd[25]);
			
			receiverTableParser =new TableParser(receiverStore);
			
			
			shotStore.setName(sd[34]);
			
			shotTableParser = new TableParser(shotStore);
			
			
			return true;
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[73] + e.getMessage());
			errors.add(e.getMessage());
		}
		
		
		if (ExceptionMonitor.getCount() == 0) ProjectCreator.setMonitors(new ExceptionMonitor[4]);
		return false;
	}
	
	
	/**
	 * Called only from the constructor.   Confirms that the specified dictionary values exist.
	 * No need to test against duplicates or read-only status at this time.
	 * 
	 * @param headerRepository
	 * @param table
	 * @param header
	 */
	protected boolean confirmHeader(EnsembleHeaderDictionary headerRepository, String table, String header) {
		try {
			if (headerRepository.containsEntry(table, header)) {
				return true;
			}
			errors.add(sd[17] + table + "" + header);
			logger.log(Level.INFO, sd[21] + table + "" + header);
			return false;
		}
		catch (Exception e) {
			logger.log(Level.INFO, sd[20] + e.getMessage());
			errors.add(e.getMessage()); 
		}
		return false;
	}

	public Table_Abstract shotTable() { return shotStore; }
	
	public TableParser shotParser() { return shotTableParser; }
	
	public Table_Abstract receiverTable() { return receiverStore; }
	
	public TableParser receiverParser() { return receiverTableParser; }

	public boolean valid() { return ready; }

	public ArrayList<String> errorReasons() { return errors;  }
	public static void setMonitors(ExceptionMonitor[] value) {
		monitors = value;
	}
	public static ExceptionMonitor[] getMonitors() {
		return monitors;
	}

}
