package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Math.LineFit;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class imports SegY data and stores in Pecos Trace Table.
 */
public class SegyImporter extends ActionBase
{
    private static final String[] strings;
    
    /**
     * This constructor creates a SegyImporter ActionBase method with its description
     * and a size limit of 1024.
     */
    public SegyImporter()
    {
        // Store a description of this method for use in error messages.
        this.description = strings[84];
        
        // Store the size limit.
        bufferSize = 1024;
    }
    
    /**
     * This action has no state to reset.
     */
    @Override
    protected void reset() {
    }
    
    //  Root directory for the created database.
    protected String  projectDirectory   = "";
    
    //  Base name for this project.
    protected String  projectName        = "";
    
    //  Directory in which generated databases, tables, and traces are stored.
    protected String  outputDirectory    = "";
    
    //  Directory in which traces are stored.
    protected String  traceTableDirectory = "";
    
    //  Input file name list, used by several functions, thus local to the class.
    protected ArrayList<String> fileNames         = null;
    
    //  Segy file objects, used by several functions, thus local to the class.
    protected ArrayList<Segy> segys = new ArrayList<Segy>();
    
    //  Size and type of bins.
    protected String grid_size_option = "";
    
    //  Processing options.
    protected String processing_option = "";
    
    //  The vast number of traces in this class is such that >32 bits may be required.
    //  The total number of traces in all files.
    protected long    totalTraceCount    = 0;
    
    //  Number of traces processed.
    protected long    tracesProcessed    = 0;
    
    //  Used to handle packets of SEG-Y header words.
    protected Segy_Dictionary  segyDictionary     = new Segy_Dictionary();
    
    //  Optional dictionary used instead of the one named in the options.
    public Segy_Dictionary presetDictionary = null;
    
    //  Grid conversion holding the bin size.
    protected Grid3D_Conversion grid_converter = new Grid3D_Conversion();
    
    //  Shot table.
    protected Table_Abstract shotTable       = new Table_Memory();
    protected TableParser shotParser;
    
    //  Receiver table.
    protected Table_Abstract  receiverTable   = new Table_Memory();
    protected TableParser receiverParser;
    
    //  File table has three columns: the file number, the file name and the file path.
    protected Table_Abstract headerTable   = new Table_Memory();
    protected int header_seq_column;
    protected int header_name_column;
    protected int header_path_column;
    
    //  Runtime variables and other non-user options.
    
    //  Common trace table handler.
    protected TraceTable_Huge trace_table;
    
    //  Total number of traces appended to trace table.
    protected long number_of_traces_appended = 0;
    
    //  Min and max value of the inline header.
    protected int max_inline_value = Integer.MIN_VALUE;
    protected int min_inline_value = Integer.MAX_VALUE;
    
    //  File number.  Incremented for each loaded file.
    protected int file_number = 999;
    
    //  Unused long parameter.
    protected long unused_long = 999L;
    
    //  Spacing of output positions along the fitted line.
    double output_tolerance_fraction = 20.0;
    
    //  Project creator.
    protected ProjectCreator projectCreator = null;
    
    //  Line fit used to transform input x,y.
    protected LineFit transform = new LineFit();
    
    /**
     * This method creates and initializes database tables for output and some work tables
     * used during execution.
     * 
     * @return  true if the tables were created correctly, false if they were not created correctly.
     */
    protected boolean setupOutputTables() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  methods in this message.
        try {
            //  Populate the table of input files.  File table has three
            //  columns: the file number, the file name and the file path.
            headerTable.setName(strings[52]);
            header_seq_column = headerTable.column_append(strings[73], DataType.Int);
            header_name_column = headerTable.column_append(strings[45], DataType.Text);
            header_path_column = headerTable.column_append(strings[63], DataType.Text);
            
            //  Confirm the existence of the subdirectory in which the traces
            //  will be stored.
            traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists (outputDirectory, strings[21]);
            
            //  Create the receiver table.
            receiverTable.setName(strings[58]);
            receiverParser = new TableParser(receiverTable);
            
            //  Create the shot table.
            shotTable.setName(strings[19]);
            shotParser = new TableParser(shotTable);
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method checks and verifies any pre-requisites for execution.
     * 
     * @return  true if all checks are satisfied and false if they are not.
     */
    protected boolean checkPrerequisites() {
        //  No prerequisites for this action.
        return true;
    }
    
    /**
     * This method reads and verifies the bin size option.
     * 
     * @return  true if the bin size was read and verified correctly.  Return false if 
     *          the bin size option is not found or is invalid for any reason.
     */
    protected boolean readBinSize() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Confirm that the grid option exists.
            if (!parameters.string_exists(strings[33])) {
                failed = true;
                errorMessage = strings[0];
                return false;
            }
            //  Get the value of the grid option.
            grid_size_option = parameters.string_get(strings[50]);
            
            //  Replace any other value with the default grid option.
            if (!grid_size_option.equalsIgnoreCase(strings[62])) {
                grid_size_option = strings[40];
            }
            
            //  Get the grid size as a double.
            double binSize = Pecos.gridSize(grid_size_option);
            
            //  Load the bin size into the converter.
            grid_converter.setBinSize(binSize, binSize);            
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method uses options to find SEG-Y files and then verify that they exist.
     * 
     * @return  true if SEG-Y files were found and verified.  Return false if no files
     *          were found or if all of the files are invalid.
     */
    protected boolean loadSegyFiles() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Confirm that the file list parameter exists.
            if (!parameters.stringList_exists(strings[12])) {
                failed = true;
                errorMessage = strings[53];
                return false;
            }
            //  Get the file name list.
            fileNames = parameters.stringList_get(strings[12]);
            
            //  Process individual input files.
            for (String fileName: fileNames) {
                //  Create a Segy object and attempt to open the file.
                Segy segy = new Segy();
                //  This wrapped block provides exception handling for unhandled errors that may be posed by
                //  some methods in this for loop.
                try {
                    //  Open the file.
                    segy.setFileName(fileName);
                
                    //  If the file is OK, attach the dictionary and keep the file.
                    if (segy.isFileOK())
                    {
                        //  Add the Segy object to the list, if the file is valid.
                        segy.setSegyDictionary(segyDictionary);
                        segys.add(segy);
                    
                        //  Add trace count for the file.
                        totalTraceCount += segy.traceCount();
                    }
                }
                //  Catch any unhandled exceptions thrown in the preceding block of statements, abort the
                //  program, and let the user know about the problem.
                catch (Exception e) {
                    ExceptionMonitor.add(e);
                    errorMessage = e.getMessage();
                    failed = true;
                    return false;
                }
            }
            //  If no trace files found, errorMessage and return false.
            if (totalTraceCount < 1) {
                failed = true;
                errorMessage = strings[66];
                return false;
            }
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method checks the validity of the output project path.
     * 
     * @return  true if the user supplied project path is valid.  Return false if 
     *          it is not.
     */
    protected boolean checkOutputPath() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Confirm that the project directory parameter exists.
            if (!parameters.string_exists(strings[44])) {
                failed = true;
                errorMessage = strings[97];
                return false;
            }
            //  Get the project directory.
            projectDirectory = parameters.string_get(strings[39]);
            
            //  Confirm that the project directory exists.
            if (!Tools_FileSystem.exists_path(projectDirectory)) {
                failed = true;
                errorMessage = strings[41];
                return false;
            }
            
            //  Create the output directory name.
            outputDirectory = projectDirectory + "" + projectName;
            
            //  Confirm that the project doesn't already exist.
            if (Tools_FileSystem.exists_path(outputDirectory)) {
                failed = true;
                errorMessage = strings[32];
                return false;
            }
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method reads the SEG-Y Dictionary used to read SEG-Y files and create segyDictionary class.
     * 
     *  * A preset dictionary takes precedence over the dictionary file named in the options.
     *  * If the dictionary option is not present, return false.
     */
    protected boolean loadSegyDictionary() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Use the preset dictionary, if any, else the dictionary file option.
            if (presetDictionary != null)
            {
                //  If the value for the presetDictionary is set, 
                segyDictionary = presetDictionary;
            } else {
                if (!parameters.string_exists(strings[80])) {
                    failed = true;
                    errorMessage = strings[17];
                    return false;
                }
                String dictionary_file_name = parameters.string_get(strings[48]);
                segyDictionary.setOpenFileName(dictionary_file_name);
                //  Check to determine if the dictionary is valid.
                if (!segyDictionary.isFileNameValid()) {
                    failed = true;
                    errorMessage = strings[81];
                    return false;
                }
            }
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method reads the name of the project from the options.
     * 
     * @return  true if the name of the project could be read from the options.
     *          Return false if this value doesn't exist in the options.
     */
    protected boolean readProjectName() {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Confirm that the project name parameter exists.
            if (!parameters.string_exists(strings[60])) {
                failed = true;
                errorMessage = strings[16];
                return false;
            }
            //  Get the project name.
            projectName = parameters.string_get(strings[55]);
            
            //  Check the length of the project name to validate.
            if (projectName.length() > 1)
                return true;
            failed = true;
            errorMessage = strings[51];
            return false;
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }
    
    /**
     * This is the master method for SEG-Y import.
     * 
     * @param progress_monitor  A ProgressMonitor is used to update the user with work
     *                          progress.
     * @return  true if the program completed successfully, false if this didn't occur.
     */
    @Override
    public boolean execute(IProgressMonitor progress_monitor) {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some calls in the method.
        try {
            //  Database type for the exporter.
            String  database_type  = strings[7];
            
            //  Read the grid option and the bin size.
            if (!readBinSize()) return false;
            
            //  Check validity of user-supplied options.
            if (!checkPrerequisites()) return false;
            
            //  Load the SEG-Y dictionary or set one if not specified by user.
            if (!loadSegyDictionary()) return false;
            
            //  Load input files.
            if (!loadSegyFiles()) return false;
            
            //  Read the project name.
            if (!readProjectName()) return false;
            
            //  Check the output path.
            if (!checkOutputPath()) return false;
            
            //  Confirm the existence of the directory which will hold generated 
            //  databases, tables, trace files, and other data products.
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists (projectDirectory, projectName);
            
            //  Create database files and output tables.
            if (!setupOutputTables()) return false;
            
            //  Accumulate bin geometry
            for (Segy segy: segys) {
                if (!cancelled) accumulateBins(segy, progress_monitor);
            }
            transform.fit();
            
            //  Process individual input files.
            for (Segy segy: segys) {
                //  If the user has cancelled the import, skip the remaining files.
                if (cancelled) continue;
                
                //  Call a method to load the traces and the supporting header 
                //  information into tables.
                loadTraces(segy, progress_monitor);
            }
            
            //  Tell the trace table handler that we are finished writing to it.
            if (trace_table != null) trace_table.finishedAppending(null);
            
            //  If the user cancelled, delete files written thus far and update the
            //  interface to alert the user to the result.
            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                failed = true;
                errorMessage = strings[25];
                return false;
            }
            
            //  Set the trace table to null so that the trace file will be closed.  The 
            //  table is already created.
            trace_table = null;
            
            //  Display progress message for user.
            progress_monitor.setMessage_Level1(strings[31]);
            
            //  Create the handler used to access the trace table.
            TraceTable_Huge_Wrapper trace_table_wrapper = new TraceTable_Huge_Wrapper (traceTableDirectory);
            
            //  Display progress message for user.
            progress_monitor.setMessage_Level1(strings[70]);
            
            //  Create a JDBC table exporter.
            String  exportDirectory     = Tools_FileSystem.confirmSubDirectoryExists (outputDirectory, strings[85]);
            String  jdbcDirectory       = Tools_FileSystem.confirmSubDirectoryExists (exportDirectory, strings[28]);
            headerTable.saveToPath(outputDirectory);
            String  db_path = jdbcDirectory+strings[18];
            DatabaseConnection handler = TableExporter.createHandler(database_type, false, db_path);
            
            //  Send tables to database.
            long    startTime = System.currentTimeMillis();
            handler.createTable (shotTable);
            handler.exportTable (shotTable, 0);
            handler.createTable (receiverTable);
            handler.exportTable (receiverTable, 0);
            handler.createTable(headerTable);
            handler.exportTable(headerTable, 0);
            long    stopTime = System.currentTimeMillis();
            System.out.println (strings[76] + Long.toString(stopTime-startTime));
            
            //  Add columns and run the related statements.
            handler.addColumn (strings[47], strings[38], DataType.Bool);
            handler.executeUpdate (String.format (strings[77], strings[38]));
            handler.addColumn (strings[90], strings[38], DataType.Bool);
            handler.executeUpdate (String.format (strings[88], strings[38]));
            handler.addColumn (strings[47], strings[15], DataType.Double);
            handler.executeUpdate (String.format (strings[4], strings[59], strings[22]));
            handler.addColumn (strings[47], strings[9], DataType.Double);
            handler.executeUpdate (String.format (strings[26], strings[8], strings[61]));
            handler.addColumn (strings[47], strings[78], DataType.Double);
            handler.executeUpdate (String.format (strings[26], strings[42], strings[91]));
            handler.addColumn (strings[90], strings[59], DataType.Double);
            handler.executeUpdate (String.format (strings[46], strings[59], strings[56]));
            handler.addColumn (strings[90], strings[8], DataType.Double);
            handler.executeUpdate (String.format (strings[96], strings[8], strings[61]));
            handler.addColumn (strings[90], strings[42], DataType.Double);
            handler.executeUpdate (String.format (strings[96], strings[42], strings[91]));
            
            //  Create the dictionary file name and assign it to the dictionary.
            String  dictionary_file_name = outputDirectory + strings[14] + Segy_Dictionary.FILE_EXTENSION;
            segyDictionary.setFileName(dictionary_file_name);
            
            //  Define the name of the bins file and save the bin geometry to it.
            String  bins_file_name = outputDirectory + strings[11];
            grid_converter.save(bins_file_name);
            
            //  Create the ParameterTree and populate it with relevant information.
            ParameterTree   page_info = new ParameterTree();
            Date            timeStamp = new Date();
            String          timeStampString = timeStamp.toString();
            page_info.string_put(strings[29], database_type);
            page_info.string_put(strings[50], grid_size_option);
            page_info.string_put(strings[72], processing_option);
            page_info.bool_put(strings[71], true);
            page_info.bool_put(strings[2], true);
            page_info.bool_put(strings[65], true);
            page_info.int_put(strings[34], shotTable.row_count());
            page_info.int_put(strings[95], receiverTable.row_count());
            page_info.long_put(strings[27], number_of_traces_appended);
            page_info.string_put(strings[20], strings[37]);
            page_info.string_put(strings[48], dictionary_file_name);
            page_info.string_put(strings[67], timeStampString);
            page_info.string_put(strings[36], timeStampString);
            page_info.string_put(strings[30], timeStampString);
            page_info.int_put(strings[89], max_inline_value);
            page_info.int_put(strings[74], min_inline_value);
            String  output_file_name = outputDirectory + strings[98];
            page_info.save(output_file_name);
            
            //  Add Shot table conflicts table to output data
            String shotConflictFile = outputDirectory + strings[86];
            shotParser.saveConflicts(shotConflictFile);
             
            //  Add Receiver table conflicts table to output data
            String recConflictFile = outputDirectory + strings[92];
            receiverParser.saveConflicts(recConflictFile);
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        
        //  Return true if no problems occurred.
        return true;
    }
    
    /**
     * This method, given an ensemble containing inline values, updates the minimum and maximum inline values
     * of this importer.
     * 
     * @param ensemble  The input ensemble header, from which the maximum and minimum inline values are computed.
     */
    protected void updateInlineRange(Ensemble ensemble) {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  If the dictionary lacks the entry, return.
            if (!ensemble.dictionary().containsEntry(strings[13], strings[43]))
                return;
            
            //  Index of the inline header.
            int inline_index = ensemble.dictionary().getEntryIndex(strings[23], strings[1]);
            
            //  For each trace compute maximum and minimum bin values traversed.
            for (int trace_index = 0; trace_index<ensemble.traceCount(); trace_index++)
            {
                //  Get the inline for the current trace.
                int inline = ensemble.trace(trace_index).header().getInt(inline_index);
                
                //  Update max and min inline values.
                max_inline_value = Math.max(max_inline_value, inline);
                min_inline_value = Math.min(min_inline_value, inline);
            }
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * This method appends the current ensemble trace table.
     * 
     * @param firstTraceIndex  The index of the first trace in the ensemble.
     * @param ensemble         The input ensemble with data and header information to be appended to the table.
     */
    protected void appendEnsembleToTable(long firstTraceIndex, Ensemble ensemble) {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            //  Update the inline range, then set the file number and trace numbers on the ensemble.
            updateInlineRange(ensemble);
            
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[10], 0, 0, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[68], 0, file_number, 0);
            Tools_Ensemble.setHeaderLong (ensemble, strings[23], strings[79], 0, firstTraceIndex, 1);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[6], 0, 0, 0);
            
            //  Load source and receiver information into tables.
            shotParser.handleEnsemble(ensemble);
            receiverParser.handleEnsemble(ensemble);
            
            //  If the dictionary lacks this entry, add a default header value.
            if (!segyDictionary.hasEntry(strings[23], strings[93])) {
                Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[83], 0, -9999, 0);
            }
            
            //  Make sure the entry exists on the ensemble.
            if (!ensemble.dictionary().containsEntry(strings[23], strings[83])) {
                Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[83], 0, -9999, 0);
            }
            
            //  Add default header values.
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[99], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[69], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[64], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[5]  , 0, -9999, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[75] , 0, -9999, 0);
            Tools_Ensemble.setHeaderValue (ensemble, strings[23], strings[94], 0, -9999, 0);
            
            //  Compute inline, crossline.
            Tools_Ensemble.computeInlineCrossline(ensemble, grid_converter);
            
            //  Create the trace table.
            if (trace_table == null) {
                trace_table = new TraceTable_Huge(traceTableDirectory, strings[23], ensemble, 6);
            }
            
            //  Append the ensemble.
            long number_traces = trace_table.appendEnsemble (ensemble);
            number_of_traces_appended += number_traces;
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * This method reads the traces from the SEG-Y file, processes the headers in each trace,
     * and appends the traces to the trace table.
     * 
     * Traces are read in batches; each batch is loaded into the ensemble and appended to the
     * trace table by appendEnsembleToTable.
     * 
     * @param segy              The input SEG-Y data to be loaded to traces.
     * @param progress_monitor  The progress monitor to be updated as the traces are loaded.
     */
    protected void loadTraces (Segy segy, IProgressMonitor progress_monitor) {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            String  unixFileName = null;
            
            //  If the user has cancelled the operation, break out of this method.
            if (cancelled) return;
            
            //  Convert the file name into a unix format for consistency.
            unixFileName = Tools_FileSystem.convertToUnixFileName (segy.fileName());
            
            //  Create a file object for the file name.
            File fileObject = new File(unixFileName);
            
            //  Write the path file was read from to the table.  This table tracks
            //  the input files loaded during processing.
            
            //  Increment the fileNumber and write it and the file name to 
            //  the file table.
            file_number++;
            int new_row_number = headerTable.row_increment();
            headerTable.putInt(new_row_number, header_seq_column, file_number);
            headerTable.putString(new_row_number, header_name_column, fileObject.getName());
            headerTable.putString(new_row_number, header_path_column, fileObject.getParent());
            
            //  Declare the ensemble which will hold the traces in memory.
            Ensemble    ensemble = new Ensemble();
            
            //  Prepare an ensemble which will hold SEG-Y header values.
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            
            //  Add the entry that holds the file number.
            ensemble.dictionary().addEntry(strings[23], strings[68], DataType.Int);
            
            long    trace_number = 0;
            
            //  Set the batch size to the number of traces to process at one time.
            int batch_size = 2000;
            
            //  Declare the ByteBuffer used to hold the traces.
            int bytes_needed = segy.bytesPerTrace() * batch_size;
            ByteBuffer byte_buffer = ByteBuffer_Shared.buffer(0, bytes_needed);
            byte_buffer.order(segy.binaryHeader().byteOrder);
            
            //  Open the file.
            RandomAccessFile reader = new RandomAccessFile(segy.fileName(),"");
            
            //  While the last trace has not yet been read, process a buffer full of traces.
            while ((trace_number < segy.traceCount())  && !cancelled) {
                //  Set the last trace number in the batch.
                long batch_stop_point = trace_number + batch_size - 1;
                
                //  If we are read the last batch, this value should be adjusted to match the
                //  index of the last trace in the file.
                //  We could get an integer overflow error.  If one occurs,
                //  we won't be able to handle the number of traces required.
                batch_stop_point = Math.min (batch_stop_point, segy.traceCount() - 1);
                long    traces_in_batch_long = batch_stop_point - trace_number + 1;
                if (traces_in_batch_long > Integer.MAX_VALUE)
                {
                    throw new Exception (strings[49]);
                }
                int traces_in_batch = (int)traces_in_batch_long;
                
                //  Clear the ensemble.
                ensemble.clearTraces (false);
                
                //  If the number of traces in this batch is nonzero, then read in the desired number
                //  of traces.
                if (traces_in_batch >= 1) {
                    long final_byte_offset = 3600L + (trace_number * (long)segy.bytesPerTrace());
                    
                    //  Read the traces associated with this byte offset.
                    reader.seek(final_byte_offset);
                    int bytesToRead = traces_in_batch * segy.bytesPerTrace();
                    reader.read(byte_buffer.array(), 0, bytesToRead);
                    
                    //  Create traces and fill them with header words.
                    for (int trace_index = 0; trace_index < traces_in_batch; trace_index++) {
                        //  Load an empty trace into the ensemble.
                        EnsembleTrace new_trace = ensemble.addTrace();
                        
                        //  Copy header data into this trace.
                        int byte_offset = trace_index * segy.bytesPerTrace();
                        segyDictionary.fillTraceHeader(byte_buffer, byte_offset, new_trace.header());
                    }
                    
                    //  Save indices of the inline and crossline values into named variables.
                    int index_inline_number = ensemble.dictionary().getEntryIndex(strings[90], strings[35]);
                    int index_crossline_number = ensemble.dictionary().getEntryIndex(strings[90], strings[87]);
                    
                    //  Add the entry for the map inline number.
                    int index_map_inline_location = ensemble.dictionary().addEntry(strings[90], strings[54], DataType.Int);
                    
                    //  Snap each location onto the fitted line.
                    for (int trace_index = 0; trace_index < ensemble.traceCount(); trace_index++) {
                        //  Define a trace.
                        EnsembleTrace trace = ensemble.trace(trace_index);
                        
                        double x = trace.header().getDouble (index_inline_number);
                        double y = trace.header().getDouble (index_crossline_number);
                        transform.project(x, y);
                        double il = (int)(0.5 + transform.distanceAlongLine / this.output_tolerance_fraction);
                        double xil = il * this.output_tolerance_fraction;
                        double gx = xil / Math.sqrt(1.0 + transform.slope * transform.slope);
                        double gy = gx * transform.slope + transform.intercept;
                        int new_trace_index_inline_number = (int)il;
                        trace.header().putInt(index_map_inline_location, new_trace_index_inline_number);
                        trace.header().putDouble (index_inline_number, gx);
                        trace.header().putDouble (index_crossline_number, gy);
                    }
                    
                    //  Transform the X,Y header values.
                    index_inline_number = ensemble.dictionary().getEntryIndex(strings[47], strings[61]);
                    index_crossline_number = ensemble.dictionary().getEntryIndex(strings[47], strings[91]);
                    for (int trace_index = 0; trace_index < ensemble.traceCount(); trace_index++) {
                        //  Define a trace.
                        EnsembleTrace trace = ensemble.trace(trace_index);
                        
                        //  Retrieve the X and Y coordinates for this trace.
                        double x = trace.header().getDouble (index_inline_number);
                        double y = trace.header().getDouble (index_crossline_number);
                        
                        //  Transform the raw x,y:
                        //  transform.project(x, y) transforms the input locations to local X, Y
                        //  transform.localX and transform.localY are the X, Y locations.
                        transform.project(x, y);
                        
                        //  Store the transformed values.
                        trace.header().putDouble (index_inline_number, transform.localX);
                        trace.header().putDouble (index_crossline_number, transform.localY);
                    }
                    
                    
                    //  Write the contents of the current ensemble to the table.
                    appendEnsembleToTable (trace_number, ensemble);
                    
                }
                
                //  Increment the count for traces imported.
                tracesProcessed += ensemble.traceCount();
                
                //  Update the interface.
                String message = String.format(strings[3], tracesProcessed, shotTable.row_count(), receiverTable.row_count());
                progress_monitor.setMessage_Level1(message);
                
                message = String.format(strings[57], shotParser.totalConflicts(), receiverParser.totalConflicts());
                progress_monitor.setMessage_Level2(message);
                
                progress_monitor.setPercentDone(100.0*(double)tracesProcessed/(double)totalTraceCount);
                
                //  Increment the trace_number by the number of traces in this batch.
                trace_number += batch_size;
            }
            
            //  Close the input file.
            reader.close();
            
            //  Report the totals.
            System.out.println(String.format(strings[24], tracesProcessed, shotTable.row_count(), receiverTable.row_count()));
            
            //  Garbage collection
            System.gc();
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * This method reads the trace headers of the SEG-Y file and adds each X,Y location
     * to the line fit.
     * 
     * @param segy              The input SEG-Y data to be read.
     * @param progress_monitor  The progress monitor.
     */
    protected void accumulateBins(Segy segy, IProgressMonitor progress_monitor) {
        //  This wrapped block provides exception handling for errors that may be posed by
        //  some methods in this message.
        try {
            String  unixFileName = null;
            
            //  If the user has cancelled the operation, break out of this method.
            if (cancelled) return;
            
            //  Convert the file name into a unix format for consistency.
            unixFileName = Tools_FileSystem.convertToUnixFileName (segy.fileName());
            
            //  Declare a file object for the file name.
            File fileObject = new File(unixFileName);
            
            //  Declare the ensemble which will hold the traces in memory.
            Ensemble    ensemble = new Ensemble();
            
            //  Prepare an ensemble which will hold SEG-Y header values.
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            
            long    trace_number = 0;
            
            //  Set the batch size to the number of traces to process at one time.
            int batch_size = 2000;
            
            //  Declare the ByteBuffer used to hold the traces.
            int bytes_needed = segy.bytesPerTrace() * batch_size;
            ByteBuffer byte_buffer = ByteBuffer_Shared.buffer(0, bytes_needed);
            byte_buffer.order(segy.binaryHeader().byteOrder);
            
            //  Open the file.
            RandomAccessFile reader = new RandomAccessFile(segy.fileName(),"");
            
            //  While the last trace has not yet been read, process a buffer full of traces.
            while ((trace_number < segy.traceCount())  && !cancelled) {
                //  Set the last trace number in the batch.
                long batch_stop_point = trace_number + batch_size - 1;
                
                //  If we are read the last batch, this value should be adjusted to match the
                //  index of the last trace in the file.
                //  We could get an integer overflow error.  If one occurs,
                //  we won't be able to handle the number of traces required.
                batch_stop_point = Math.min (batch_stop_point, segy.traceCount() - 1);
                long traces_in_batch_long = batch_stop_point - trace_number + 1;
                if (traces_in_batch_long > Integer.MAX_VALUE)
                {
                    throw new Exception (strings[82]);
                }
                int traces_in_batch = (int)traces_in_batch_long;
                
                //  Clear the ensemble.
                ensemble.clearTraces (false);
                
                //  If the number of traces in this batch is nonzero, then read in the desired number
                //  of traces.
                if (traces_in_batch >= 1) {
                    long final_byte_offset = 3600L + (trace_number * (long)segy.bytesPerTrace());
                    
                    //  Read the traces associated with this byte offset.
                    reader.seek(final_byte_offset);
                    int bytesToRead = traces_in_batch * segy.bytesPerTrace();
                    reader.read(byte_buffer.array(), 0, bytesToRead);
                    
                    //  Create traces and fill them with header words.
                    for (int trace_index = 0; trace_index < traces_in_batch; trace_index++) {
                        //  Load an empty trace into the ensemble.
                        EnsembleTrace new_trace = ensemble.addTrace();
                        
                        //  Copy header data into this trace.
                        int byte_offset = trace_index * segy.bytesPerTrace();
                        segyDictionary.fillTraceHeader(byte_buffer, byte_offset, new_trace.header());
                    }
                    
                    //  Do not load the ensemble to the trace table; only feed the line fit.
                    if (ensemble.traceCount() >= 1) {
                        int index_x = ensemble.dictionary().getEntryIndex(strings[47], strings[61]);
                        int index_y = ensemble.dictionary().getEntryIndex(strings[47], strings[91]);
                        for (int trace_index = 0; trace_index < ensemble.traceCount(); trace_index++) {
                            //  Define a trace.
                            EnsembleTrace trace = ensemble.trace(trace_index);
                            
                            double x = trace.header().getDouble (index_x);
                            double y = trace.header().getDouble (index_y);
                            transform.addPoint(x, y);
                        }
                    }
                }
                
                //  Increment the trace_number by the number of traces in this batch.
                trace_number += batch_size;
            }
            
            //  Close the input file.
            reader.close();
        }
        //  Catch any exceptions thrown in the preceding block of statements, abort the
        //  program, and let the user know about the problem.
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    static {
        //  Decode the packed string table.
        String[] decodeBlock = new String[100];
        int decodeBlockPointer = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char pieceLength = '\u0013';
        int position = -1;
        outer:
        while (true) {
            int key = 37;
            position++;
            String piece = packed.substring(position, Math.min(position + pieceLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = piece.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 51;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 48;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 67;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decodeBlock[decodeBlockPointer++] = value;
                    if ((position += pieceLength) < packedLength) {
                        pieceLength = packed.charAt(position);
                    } else {
                        strings = decodeBlock;
                        break outer;
                    }
                } else {
                    decodeBlock[decodeBlockPointer++] = value;
                    if ((position += pieceLength) < packedLength) {
                        pieceLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = ""
                            .length();
                    pieceLength = '\u0017';
                    position = -1;
                }
                key = 23;
                position++;
                piece = packed.substring(position, Math.min(position + pieceLength, packed.length()));
                stage = 0;
            }
        }
    }
}
