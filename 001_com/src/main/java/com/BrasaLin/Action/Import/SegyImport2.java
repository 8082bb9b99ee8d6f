/*
 * Imports a list of SEG-Y files into a new output directory. It reads its parameters, then makes
 * two passes over each file's traces in blocks of up to 2000. The first pass feeds one pair of
 * header coordinates from each trace into a shared LineFitter. After fit(), the second pass moves
 * coordinates onto that line, stamps file and index headers, and appends each block to a trace
 * table that is created on the first block. Table parsers build ensemble and trace header tables
 * alongside; these are exported to a database, and the dictionary, grid conversion, parameter file
 * and conflict lists are saved.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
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
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Math.LineFitter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport2 extends ActionBase {
    // files and directories
    protected String baseDir = "";
    protected String subDirName = "";
    protected String outputDir = "";
    protected String traceTableDir = "";
    protected ArrayList<String> fileNames = null;
    /**
     * One Segy per input file that passed isFileOK(); scanSegyFile and importSegyFile both walk
     * this list in the same order.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    // dictionary and conversion
    protected String gridName = "";
    protected String outputLabel = "";
    /**
     * Sum of traceCount() over the accepted files; it is the denominator of the progress
     * percentage.
     */
    protected long totalTraceCount = 0;
    /**
     * Counts traces across all files during the import pass and is never reset between files, so
     * progress runs from 0 to 100 over the whole job rather than per file.
     */
    protected long tracesWritten = 0;
    /**
     * Header layout used to decode every trace; it is handed to each Segy in loadSegyFiles, so it
     * must be settled before that method runs.
     */
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	/**
	 * When set before execute, this dictionary replaces segyDictionary and the dictionary file
	 * parameter is not read.
	 */
	public Segy_Dictionary inputDictionary = null;
    /**
     * Bin size comes from readGridSize; computeInlineCrossline uses it for each appended ensemble,
     * and it is saved to the output directory at the end.
     */
    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
    // tables
    protected Table_Abstract ensembleTable = new Table_Memory();
    /**
     * Parses each ensemble into ensembleTable and records conflicts, which are saved at the end of
     * execute.
     */
    protected TableParser ensembleParser;
    protected Table_Abstract traceHeaderTable = new Table_Memory();
    protected TableParser traceParser;
    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIndexColumn;
    protected int fileNameColumn;
    protected int fileDirColumn;
    /**
     * Created lazily by appendEnsemble from the first ensemble it receives, so its layout follows
     * that ensemble's dictionary.
     */
    protected TraceTable_Huge hugeTraceTable;
    protected long appendedTraceCount = 0;
	/**
	 * Start at opposite extremes so that the first value read sets both; if no ensemble carries
	 * the header, they are saved unchanged, with max below min.
	 */
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
    // file numbering
	protected int fileCounter = 999;
	protected long defaultLimit = 999;
    // binning
    double binSize = 20.0;
	protected ProjectCreator projectCreator = null;    
	// linefitter
	protected LineFitter lineFitter = new LineFitter();
    private static final String[] strings;

    static {
        // Holds up to 100 entries, looked up by index throughout the class.
        String[] decoded = new String[100];
        int count = 0;
        count = decodeBlock("", 5, 84, decoded, count);
        count = decodeBlock("", 8, 70, decoded, count);
        strings = decoded;
    }

    // each block is a sequence of chunks, every chunk after the first is preceded by its length
    private static int decodeBlock(String data, int chunkLength, int key, String[] target, int count) {
        int length = data.length();
        int pos = -1;
        while (true) {
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            target[count++] = decodeChunk(chunk, key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = data.charAt(pos);
        }
    }

    /**
     * Reverses a position-dependent XOR. Character n is XORed with key ^ mask, where mask cycles
     * through seven constants by n % 7, so applying the same key again restores the input. The
     * result is interned.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public SegyImport2()
    {
        // title and bufferSize are inherited from ActionBase.
        title = strings[70];
        bufferSize = 1024;
    }
@Override
    protected void prepareState()
    {}
    /**
     * Must run after outputDir is final, because the trace table directory is created inside it.
     * It also names the three in-memory tables and binds a parser to each header table.
     */
    protected boolean initTables() {
    	try {
	        fileTable.setName(strings[98]);
	        fileIndexColumn = fileTable.column_append(strings[62], DataType.Int);
	        fileNameColumn = fileTable.column_append(strings[74], DataType.Text);
	        fileDirColumn = fileTable.column_append(strings[9], DataType.Text);
	        traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[77]);
	        traceHeaderTable.setName(strings[4]);
	        traceParser = new TableParser(traceHeaderTable);
	        ensembleTable.setName(strings[51]);
	        ensembleParser = new TableParser(ensembleTable);
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }
    protected boolean validateState()
    {
		return true;
    }

    /**
     * Reads the grid name. Any name other than the one accepted case-insensitively is replaced by
     * a fixed default, so only two grid names can reach Pecos.gridSize. The size is applied to
     * both axes.
     */
    protected boolean readGridSize() {
    	try {
	        if(!parameters.string_exists(strings[0])) {
	            errorMessage = strings[48];
	            failed = true;
	            return false;
	        }
	        try {
	        	gridName = parameters.string_get(strings[0]);
	        	if(!gridName.equalsIgnoreCase(strings[88]))
	        		gridName = strings[86];
		        double size = Pecos.gridSize(gridName);
		        gridConversion.setBinSize(size, size);
	        } catch (Exception e) {
	        	// wrapException returns its argument unchanged, so this rethrows the same
	        	// exception to the outer catch, which records it and sets failed.
	        	throw wrapException(e);
	        }
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }

    /**
     * Builds segyFiles from the file-name list. Files that fail isFileOK() are skipped silently,
     * but an exception on any file aborts the whole load. The job fails when the accepted files
     * hold no traces at all.
     */
    protected boolean loadSegyFiles() {
    	try {
	        if (!parameters.stringList_exists(strings[43])) {
	            errorMessage = strings[18];
	            failed = true;
	            return false;
	        }
	        fileNames = parameters.stringList_get(strings[43]);
	        for (String fileName : fileNames) { 
	            Segy aSegy = new Segy();
	            try {
	            	aSegy.setFileName(fileName);
	            	if(aSegy.isFileOK()) {
	            		aSegy.setSegyDictionary(segyDictionary);
	            		segyFiles.add(aSegy);
	            		totalTraceCount += aSegy.traceCount();
	            	}
	            } catch (Exception e) {
	            	throw wrapException(e);
	            }
	        }

	        
	        if(totalTraceCount < 1)
	        {
	            errorMessage = strings[91];
	            failed = true;
	            return false;
	        }
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }

    /**
     * Needs subDirName from readSubDirectoryName. The base directory must exist and the combined
     * output path must not, so an import never writes into an existing directory.
     */
    protected boolean readOutputDirectory() {
    	try {
	        if (!parameters.string_exists(strings[52])) {
	            errorMessage = strings[53];
	            failed = true;
	            return false;
	        }
	        baseDir = parameters.string_get(strings[7]);
	        if (!Tools_FileSystem.exists_path(baseDir)) {
	            errorMessage = strings[94];
	            failed = true;
	            return false;
	        }
	        outputDir = baseDir + "" + subDirName;
	        if(Tools_FileSystem.exists_path(outputDir)) {
	            errorMessage = strings[81];
	            failed = true;
	            return false;
	        }
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }

    /**
     * An inputDictionary set by the caller takes priority. Otherwise a dictionary file name
     * parameter must exist and pass isFileNameValid(), or the step fails.
     */
    protected boolean loadSegyDictionary() {
    	try {
    		try {
	    		if(inputDictionary != null) {
	    			segyDictionary = inputDictionary;
	    			return true;
	    		}
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
    		try {
    	    	if (!parameters.string_exists(strings[82])) {
    	            errorMessage = strings[23];
    	            failed = true;
    	            return false;
    	        }    			
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
    		try {
		        String openFileName = parameters.string_get(strings[27]);
		        segyDictionary.setOpenFileName(openFileName);
		        if(!segyDictionary.isFileNameValid()) {
		        	errorMessage = strings[39];
		        	failed = true;
		        	return false;
		        }
		        return true;
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }
    /**
     * The subdirectory name must be at least two characters long; anything shorter sets failed.
     */
    protected boolean readSubDirectoryName() {
    	try {
	        if(!parameters.string_exists(strings[58])) {
	            errorMessage = strings[6];
	            failed = true;
	            return false;
	        }
	        subDirName = parameters.string_get(strings[8]);
	        if(subDirName.length() <= 1) {
	        	errorMessage = strings[49];
	        	failed = true;
	        	return false;
	        }
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }

    /**
     * The order matters. The dictionary is loaded before the files so that each Segy gets the
     * final dictionary object. The subdirectory name is read before the output directory that is
     * built from it. Tables are initialised only after the output directory exists.
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
    	try {
	        String driver = strings[67];
	        SharedApplicationData.singleton().setDatabaseDriver(driver);
	        if(!readGridSize()) {return false;}
        	if (!validateState()) {return false;}
	        if(!loadSegyDictionary()) {return false;}
	        if(!loadSegyFiles()) {return false;}
	        if(!readSubDirectoryName()) {return false;}
	        if(!readOutputDirectory()) {return false;}
	        // readOutputDirectory has just confirmed that this path does not exist, so this call
	        // creates it.
	        outputDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, subDirName);
	        if(!initTables()) {return false;}
	        // First pass: only collects coordinates for the line fit, and nothing is written.
	        for(Segy segy : segyFiles) {
	        	try {
		        	if(cancelled) break;
		        	try {
		            	scanSegyFile(segy,progressMonitor);
		        	} catch (Exception e) {
		        		throw wrapException(e);
		        	}
	        	} catch (Exception e) {
	        		throw wrapException(e);
	        	}
	        }
	        // Fitting happens once, after all files are scanned, so every file is projected onto
	        // the same line.
	        lineFitter.fit();
	        // Second pass: reads the traces again, adjusts coordinates and appends them to the
	        // trace table.
	        for(Segy segy : segyFiles) {
	        	try {
		        	if(cancelled) break;
		        	try {
		            	importSegyFile(segy,progressMonitor);
		        	} catch (Exception e) {
		        		throw wrapException(e);
		        	}
	        	} catch (Exception e) {
	        		throw wrapException(e);
	        	}
	        }
	        // Closes the trace table before a cancelled run deletes its directory, and before the
	        // wrapper below opens it.
	        if(hugeTraceTable != null) {
	        	hugeTraceTable.finishedAppending(null);
	        }
	        // On cancellation, the whole output directory is removed and the step reports failure
	        // instead of saving partial metadata.
	        if(cancelled) {
	        	Tools_FileSystem.deletePathIfExists(outputDir);
	        	errorMessage = strings[13];
	        	failed = true;
	        	return false;
	        }
	        hugeTraceTable = null;
	        progressMonitor.setMessage_Level1(strings[10]);
	        // Constructed over the trace table directory only after appending has finished and the
	        // field is cleared.
	        new TraceTable_Huge_Wrapper(traceTableDir);
	        progressMonitor.setMessage_Level1(strings[32]);
	        String dataDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[93]);
	        String databaseDir = Tools_FileSystem.confirmSubDirectoryExists(dataDir, strings[46]);
	        fileTable.saveToPath(outputDir);
	        String databasePathName = databaseDir + strings[21];
	        DatabaseConnection accessor = JdbcTypes.createDefaultAccessor(false, databasePathName);
	        // Times the six table exports, and the elapsed milliseconds are printed.
	        long startTime = System.currentTimeMillis();
	        accessor.exportTable(ensembleTable);
	        accessor.exportTable(ensembleTable,0);
	        accessor.exportTable(traceHeaderTable);
	        accessor.exportTable(traceHeaderTable,0);
	        accessor.exportTable(fileTable);
	        accessor.exportTable(fileTable,0);
	        long endTime = System.currentTimeMillis();
	        System.out.println(strings[50] + Long.toString(endTime-startTime));
            // Each addColumn is followed by an execute whose statement is formatted from stored
            // strings, so each column exists before the statement that fills it runs.
            accessor.addColumn(strings[64],strings[30],DataType.Bool);
            accessor.execute(String.format(strings[79],strings[30]));
            accessor.addColumn(strings[14],strings[30],DataType.Bool);
            accessor.execute(String.format(strings[61],strings[30]));
            accessor.addColumn(strings[64], strings[97], DataType.Double);
            accessor.execute(String.format(strings[71],
	        strings[65], strings[22]));
            accessor.addColumn(strings[64], strings[55], DataType.Double);
            accessor.execute(String.format(strings[85],
	        strings[78], strings[47]));
            accessor.addColumn(strings[64], strings[69], DataType.Double);
            accessor.execute(String.format(strings[85],
	        strings[99], strings[44]));
            accessor.addColumn(strings[14], strings[65], DataType.Double);
            accessor.execute(String.format(strings[24],
	        strings[65], strings[40]));
            accessor.addColumn(strings[14], strings[78], DataType.Double);
            accessor.execute(String.format(strings[72],
	        strings[78], strings[47]));
            accessor.addColumn(strings[14], strings[99], DataType.Double);
            accessor.execute(String.format(strings[72],
	        strings[99], strings[44]));
	        // The dictionary, grid conversion and parameter file are written into the new output
	        // directory. The parameter file records counts, the header range and the dictionary
	        // path for later use.
	        String segyDictFileName = outputDir + strings[80] + Segy_Dictionary.fileExtension;
	        segyDictionary.setFileName(segyDictFileName);
	        String conversionFileName = outputDir + strings[89];
	        gridConversion.save(conversionFileName);
	        ParameterTree paramTree = new ParameterTree();
	        Date now = new Date();
	        String nowStr = now.toString();
	        paramTree.string_put(strings[15], driver);
	        paramTree.string_put(strings[41],gridName);
	        paramTree.string_put(strings[5], outputLabel);
	        paramTree.bool_put(strings[83], true);
	        paramTree.bool_put(strings[42], true);
	        paramTree.bool_put(strings[96], true);
	        paramTree.int_put(strings[56], ensembleTable.row_count());
	        paramTree.int_put(strings[45], traceHeaderTable.row_count());
	        paramTree.long_put(strings[12], appendedTraceCount);
	        paramTree.string_put(strings[11], strings[17]);
	        paramTree.string_put(strings[27], segyDictFileName);
	        paramTree.string_put(strings[60], nowStr);
	        paramTree.string_put(strings[95], nowStr);
	        paramTree.string_put(strings[57], nowStr);
        	// These are the sentinel extremes unless updateHeaderRange saw at least one value.
        	paramTree.int_put(strings[84], maxHeaderValue);
        	paramTree.int_put(strings[73], minHeaderValue);
	        String propFileName = outputDir + strings[54];
	        paramTree.save(propFileName);
	        String ensembleConflictPath = outputDir + strings[16];
	        ensembleParser.saveConflicts(ensembleConflictPath);
	        String traceConflictPath = outputDir + strings[35];
	        traceParser.saveConflicts(traceConflictPath);
	        return true;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		errorMessage = e.getMessage();
    		failed = true;
    		return false;
    	}
    }

	/**
	 * Widens minHeaderValue and maxHeaderValue with one integer header of each trace. It returns
	 * early when the ensemble's dictionary lacks the checked entry. An exception on any trace ends
	 * the loop and is only logged, so values from earlier traces are kept.
	 */
	protected void updateHeaderRange(Ensemble ensemble) {
    	try {
	    	final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
	    	if(!dictionary.containsEntry(strings[19],strings[3]))
	    		return;
	    	final int trace_count = ensemble.traceCount();
	    	final int column =
	    		ensemble.dictionary().getEntryIndex(strings[19],strings[92]);
	    	for(int t=0;t<trace_count;t++) {
	            final EnsembleTrace trace = ensemble.trace(t);
	            int value;
	            try {
	            	value = trace.header().getInt(column);
		            maxHeaderValue = Math.max(maxHeaderValue,value);
		            minHeaderValue = Math.min(minHeaderValue,value);
	            } catch (Exception e) {
	            	throw wrapException(e);
	            }
	    	}
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
	}
    /**
     * Stamps per-block headers before writing. These are the file index from fileCounter, the
     * block's first trace index via setHeaderLong, and several fields set to -9999. It then feeds
     * both parsers and computes inline and crossline with gridConversion. Errors are only logged
     * and do not set failed, so a bad block is skipped while the import continues.
     */
    protected void appendEnsemble(long sourceEnsembleIndex, Ensemble ensemble) {
    	try {
    		try {
    			updateHeaderRange(ensemble);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[76], strings[25], 0, 0, 0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[63], 0, fileCounter, 0);
		        Tools_Ensemble.setHeaderLong(ensemble, strings[19], strings[38], 0, sourceEnsembleIndex, 1);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[28], 0, 0, 0);
		        ensembleParser.handleEnsemble(ensemble);
		        traceParser.handleEnsemble(ensemble);
		        // The same field is filled with -9999 whether it is missing from segyDictionary or
		        // from the ensemble's own dictionary.
		        if(!segyDictionary.hasEntry(strings[19], strings[59])) {
		        	Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[31], 0,-9999,0);
		        }
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
    		try {
		        if(!ensemble.dictionary().containsEntry(strings[19], strings[31])) {
		        	Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[31], 0,-9999,0);
		        }
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
    		try {
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[26], 0,-9999,0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[1], 0, -9999, 0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[33], 0, -9999, 0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[34], 0,-9999,0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[29], 0,-9999,0);
		        Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[36], 0,-9999,0);
		        Tools_Ensemble.computeInlineCrossline(ensemble,gridConversion);
		        // The first ensemble that reaches this point fixes the trace table's structure;
		        // later ensembles are appended into it.
		        if(hugeTraceTable == null) {
		    		hugeTraceTable
		    		= new TraceTable_Huge(traceTableDir,strings[19],ensemble,6);
		        }
    		} catch (Exception e) {
    			throw wrapException(e);
    		}
	    	long currentAppend = hugeTraceTable.appendEnsemble(ensemble);
	    	// Adds the count returned by the table, not ensemble.traceCount(), and this total is
	    	// saved in the parameter file.
	    	appendedTraceCount += currentAppend;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }


    /**
     * Records the file in fileTable under the next fileCounter value. It then reads the file in
     * blocks of up to 2000 traces, decodes the headers, moves coordinates onto the fitted line,
     * and passes each block to appendEnsemble. One Ensemble and one buffer sized for a full block
     * are reused for every block.
     */
    protected void importSegyFile(final Segy segy, IProgressMonitor progressMonitor) {
    	try {
	    	if(cancelled) return;
	    	File segyFile = new File(Tools_FileSystem.convertToUnixFileName(segy.fileName()));
	    	fileCounter++;
	    	int row = fileTable.row_increment();
	    	fileTable.putInt(row, fileIndexColumn, fileCounter);
	    	fileTable.putString(row, fileNameColumn, segyFile.getName());
	    	fileTable.putString(row, fileDirColumn, segyFile.getParent());
	    	Ensemble ensemble = new Ensemble();
	    	final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
	        segyDictionary.prepareSeismicHeaderDictionary(dictionary);
	        dictionary.addEntry(strings[19], strings[62], DataType.Int);
	        long traceStart = 0;
	        int traceCount = 2000;
	        int byteCount = segy.bytesPerTrace() * traceCount;
			ByteBuffer blockByteBuffer = ByteBuffer_Shared.buffer(0, byteCount);
			blockByteBuffer.order(segy.binaryHeader().byteOrder);
	        RandomAccessFile rand = new RandomAccessFile(segy.fileName(),"");
	        while(traceStart < segy.traceCount() && !cancelled)	{
	        	// The last block is clipped to the file's trace count: with 4500 traces the blocks
	        	// are 0–1999, 2000–3999 and 4000–4499, the last holding 500 traces.
	        	long lastTraceRead = traceStart + traceCount - 1;
	        	lastTraceRead = Math.min(lastTraceRead, segy.traceCount() - 1);
	        	long longCount = lastTraceRead - traceStart + 1;
	        	int intCount = 0;
	        	try {
		        	if(longCount > Integer.MAX_VALUE) {
		        		throw new Exception(strings[87]);
		        	}
		        	intCount = (int)longCount;
	        	} catch (Exception e) {
	        		throw wrapException(e);
	        	}

	            // Reusing the ensemble requires dropping the previous block's traces before
	            // refilling it.
	            ensemble.clearTraces(false);
	            if(intCount >= 1)
	            {
		        	// fill a trace block
		        	long offset = 3600 + traceStart * segy.bytesPerTrace();
		        	rand.seek(offset);
		        	int rand_count  = intCount * segy.bytesPerTrace();
		        	rand.read(blockByteBuffer.array(),0,rand_count);
	            	// convert traces
	            	for(int t=0;t<intCount;t++) {
	            		EnsembleTrace trace = ensemble.addTrace();
	                	int trace_offset = t * segy.bytesPerTrace();
	                	try {
	                		segyDictionary.fillTraceHeader(blockByteBuffer,trace_offset,trace.header());
	                	} catch (Exception e) {
	                		throw wrapException(e);
	                	}
	            	}
                    // snap the points onto the fitted line at whole bin positions
            		int x_index = 0, y_index = 0, regularFlag = 0;
            		try {
		                x_index = ensemble.dictionary().getEntryIndex(strings[14], strings[47]);
                        y_index = ensemble.dictionary().getEntryIndex(strings[14], strings[44]);
                        regularFlag = ensemble.dictionary().addEntry(strings[14], strings[37], DataType.Int);
            		} catch (Exception e) {
            			throw wrapException(e);
            		}
                        for(int t=0;t<ensemble.traceCount();t++)
                        {
                            EnsembleTrace trace = ensemble.trace(t);
                            double x = trace.header().getDouble(x_index);
                            double y = trace.header().getDouble(y_index);
                            lineFitter.project(x, y);
                            int inline = (int)(.5 + lineFitter.alongLine / binSize);
                            double along_line = inline * binSize;
                            x = along_line / Math.sqrt(1 + lineFitter.slope * lineFitter.slope);
                            y = lineFitter.slope * x + lineFitter.intercept;
                    		try {
                    			trace.header().putInt(regularFlag, inline);
                                trace.header().putDouble(x_index, x);
                                trace.header().putDouble(y_index, y);
                    		} catch (Exception e) {
                    			throw wrapException(e);
                    		}
                        }
        	         // The other coordinate pair is projected onto the fitted line without
        	         // snapping to bins.
        	         x_index = ensemble.dictionary().getEntryIndex(strings[64], strings[47]);
                     y_index = ensemble.dictionary().getEntryIndex(strings[64], strings[44]);
                     for(int t=0;t<ensemble.traceCount();t++) {
                    	 EnsembleTrace trace = ensemble.trace(t);
                         double x = trace.header().getDouble(x_index);
                         double y = trace.header().getDouble(y_index);
                         try {
                            lineFitter.project(x, y);
     	                    trace.header().putDouble(x_index, lineFitter.projectedX);
                             trace.header().putDouble(y_index, lineFitter.projectedY);	                 
                         } catch (Exception e) {
                     		throw wrapException(e);
                     	 }
                     }
	        		appendEnsemble(traceStart,ensemble);
                }
                // Added even when the block was empty, so progress stays consistent. For example,
                // after the first 2000 of 10000 total traces, 20.0 percent is reported.
                tracesWritten += ensemble.traceCount();
            	String message1 = String.format(strings[90], tracesWritten, ensembleTable.row_count(), traceHeaderTable.row_count());
            	progressMonitor.setMessage_Level1(message1);
                message1 = String.format(strings[66], ensembleParser.totalConflicts(), traceParser.totalConflicts());
            	progressMonitor.setMessage_Level2(message1);
            	progressMonitor.setPercentDone(100.0 * tracesWritten / totalTraceCount);
	            traceStart += traceCount;
	        }
	        rand.close();
	        System.out.println(String.format(strings[68], 
	        		tracesWritten, ensembleTable.row_count(), traceHeaderTable.row_count()
	        	));
	        // Requests garbage collection after each file, once the reused buffers and ensemble
	        // are no longer needed.
	        System.gc();
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }
    /**
     * Reads the file with the same block layout as importSegyFile, but only decodes the headers
     * and adds one coordinate pair of every trace to lineFitter. Nothing is recorded or written,
     * and fileCounter is not advanced. Errors are logged, so a failing file contributes the points
     * read before the failure.
     */
    protected void scanSegyFile(final Segy segy, IProgressMonitor progressMonitor) {
    	try {
	    	if(cancelled) return;
	    	new File(Tools_FileSystem.convertToUnixFileName(segy.fileName()));
	    	Ensemble ensemble = new Ensemble();
	        segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
	        long traceStart = 0;
	        int traceCount = 2000;
	        int byteCount = segy.bytesPerTrace() * traceCount;
			ByteBuffer blockByteBuffer = ByteBuffer_Shared.buffer(0, byteCount);
			blockByteBuffer.order(segy.binaryHeader().byteOrder);
	        RandomAccessFile rand = new RandomAccessFile(segy.fileName(),"");
	        while(traceStart < segy.traceCount() && !cancelled)	{
	        	long lastTraceRead = traceStart + traceCount - 1;
	        	lastTraceRead = Math.min(lastTraceRead, segy.traceCount() - 1);
	        	long longCount = lastTraceRead - traceStart + 1;
	        	int intCount = 0;
	        	try {
		        	if(longCount > Integer.MAX_VALUE) {
		        		throw new Exception(strings[2]);
		        	}
		        	intCount = (int)longCount;
	        	} catch (Exception e) {
	        		throw wrapException(e);
	        	}
	            ensemble.clearTraces(false);
	            if(intCount >= 1)
	            {
		        	// fill a trace block
		        	long offset = 3600 + traceStart * segy.bytesPerTrace();
		        	rand.seek(offset);
		        	int rand_count  = intCount * segy.bytesPerTrace();
		        	rand.read(blockByteBuffer.array(),0,rand_count);
	            	// convert traces
	            	for(int t=0;t<intCount;t++) {
	            		EnsembleTrace trace = ensemble.addTrace();
	                	int trace_offset = t * segy.bytesPerTrace();
	                	try {
	                		segyDictionary.fillTraceHeader(blockByteBuffer,trace_offset,trace.header());
	                	} catch (Exception e) {
	                		throw wrapException(e);
	                	}
	            	}
            	}
               // Skipped for an empty block, so the entry lookups are made only when there are
               // traces to read.
               if(ensemble.traceCount() >= 1) {
            		EnsembleTrace trace;
               		int index1,index2;
               		index1 =  ensemble.dictionary().getEntryIndex(strings[64], strings[75]);
               		index2 =  ensemble.dictionary().getEntryIndex(strings[64], strings[20]);
           			for(int t=0;t<ensemble.traceCount();t++) {
           				trace  = ensemble.trace(t);
               			double x = trace.header().getDouble(index1);
               			double y = trace.header().getDouble(index2);
                		try {
                			lineFitter.addPoint(x,y);
                		} catch (Exception e) {
                			throw wrapException(e);
                		}
               		}
               }
 	            traceStart += traceCount;
	        }
	        rand.close();
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    /**
     * Returns the exception itself, so every throw wrapException(e) in this class rethrows it
     * unchanged to the nearest catch.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}
