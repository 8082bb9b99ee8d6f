package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.TraceTableExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.BrasaLin.Windows.Refraction.Database.TableEditorDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class AvoProject
{
    protected int                 projectVersion = 0;
        protected ParameterTree             parameters;                             // Parameter tree object that makes up the parameter file
        protected String                    parameterFile;                  // Absolute path of the parameter file
        protected int                       traceLimit = 0;
        protected int[]                     columnIndices = new int[50];    // Array that maps header table column indices to ensemble indices
        protected DataType[]                columnTypes = new DataType[50]; // Array storing header table column data types
        protected boolean[]                 columnIsFloat = new boolean[50];        // Array storing booleans indicating of the columns are float vs int
        protected Table_Abstract    headerTable;                    // Table object that holds trace file names and locations
        protected ArrayList<TraceEntry>     traceEntries = new ArrayList<TraceEntry>();     // List of the TraceEntry objects
        protected static AvoProject  instance;                                       // Static singleton instance of this class
    protected Geometry                  geometry = new Geometry();              // Geometry object
    protected String                    geometryPath;                   // Path of the geometry file
    protected MutePolygon               polygons = new MutePolygon();   // MutePolygon object of the project
    protected String                    polygonPath = "";      // Path of the MutePolygon save file
    protected ActionList                actionQueue = new ActionList();                 // List of actions to be executed by the action window
    protected String            projectName = null;                     // Name of the currently open project
    protected String                    projectDir;                     // Absolute path of the current project directory
    protected String        subDirectory;           // Trace sub-directory of the current project
    protected DatabaseConnection        database;                       // Database connection object of the project
    protected TraceTable_Huge_Wrapper    traceTable;                     // Huge trace table of the current project
    protected Table_Abstract    sourceTable;            // Table loaded from the project database
    protected HashMap_Integer                 idMap;                                  // Map object that maps unique source IDs to table row indices
    public String                           segyFileName;                   // Name of segy file from which traces are imported
    public Segy_FileHeader                binaryHeader;                   // Binary header contained in loaded Segy file
    public byte[]                               ebcdicHeader;           // EBCDIC header bytes stored in the loaded Segy file
    protected double                            xInterval;                      // Offset interval of the end-time function
    protected double[]                          xValues;                        // Validity values read for the end-time function (above 0.5 marks a valid sample)
    protected double[]                          xValuesFiltered;        // End-time function values, with invalid samples filled in
    protected double                            yInterval;                      // Offset interval of the start-time function
    protected double[]                          yValues;                        // Validity values read for the start-time function (above 0.5 marks a valid sample)
    protected double[]                          yValuesFiltered;        // Start-time function values, with invalid samples filled in
    protected boolean                           statsComputed = false;                  // Boolean indicating whether or not statistical computations have been executed
    protected double                    averageVelocity = 1; 
    /**
     * Gets an existing ParameterTree object representing the *.param file associated with the current project
     * @return ParameterTree object
     */
    public ParameterTree getParameters()
    {
        return parameters;
    }

    /**
     * Gets an list reference containing TraceEntry objects for the current project
     * @return ArrayList of TraceEntry objects
     */
    public ArrayList<TraceEntry> getTraceEntries()
    {
        return traceEntries;
    }
    
    /**
     * Gets a trace file path string for the trace with the specified index value
     * @param traceIndex Trace index to look for
     * @return File path string
     * @throws Exception
     */
    public String getTracePath(int traceIndex) throws Exception
    {
        try
        {
            for (TraceEntry te : traceEntries)
            {
                if (te.traceIndex == traceIndex) return te.fullPath;
            }
            
            throw new Exception(strings[45] + traceIndex);
        }
        catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }

    
    /**
     * Computes the maximum number of samples per trace for the current project (loops through all loaded traces)
     * @return Number of samples
     */
    public int getMaxSamplesPerTrace()
    {
        try
        {
            int s = 0;
            for (TraceEntry e : traceEntries)
            {
                if (e.seismicFile != null)
                    s = Math.max(s, e.seismicFile.samplesPerTrace());
            }
            
            return s;
        }
        catch (Exception e) {ExceptionMonitor.add(e); return 0;}
    }
    
    protected AvoProject()
    {
         
    }

    
    /**
     * Gets the static AvoProject instance, creating it on first use
     * @return AvoProject object
     */
    public static AvoProject getInstance()
    {
        try
        {
            if (instance == null) instance = new AvoProject();
            return instance;
        }
        catch (Exception e) {ExceptionMonitor.add(e); return null;}
    }

    
    /**
     * Gets a reference to the Geometry object of the project
     * @return Geometry object
     */
    public Geometry getGeometry()
    {
        return geometry;
    }

    
    /**
     * Gets the absolute file path of the saved geometry file
     * @return Absolute file path string
     */
    public String getGeometryPath()
    {
        return geometryPath;
    }
    
    
    /**
     * Gets a reference to the polygon object for the currently open project
     * @return MutePolygon object
     */
    public MutePolygon getPolygons()
    {
        return polygons;
    }

    
    /**
     * Saves the polygon object to its project file and broadcasts a Messenger method call to alert other classes
     */
    public void savePolygons()
    {
        try
        {
            polygons.save(polygonPath);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    /**
     * Gets a reference to the action queue for use by outside classes
     * @return ActionList object
     */
    public ActionList getActionQueue()
    {
        return actionQueue;
    }

    
    /**
     * Shows the Action Window in refraction mode (and locks all other components on the ComponentManager)
     */
    public void showRefractionWindow()
    {
        try
        {
            IComponentManager m = SharedApplicationData.singleton().getComponentManager();
            RefractionActionWindow w = (RefractionActionWindow)m.showAndLockComponent(RefractionActionWindow.class.getName(), strings[25], strings[9]);
            w.mode = RefractionActionWindow.WindowMode.Refraction;
            w.show(actionQueue);
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    /**
     * Clears the action queue, adds the specified actionBase object, and shows the action window to run through the list
     * @param queuedAction Action object to be added to the queue
     */
    public void runAction(ActionBase queuedAction)
    {
        try
        {
            actionQueue.clear();
            actionQueue.add(queuedAction);
            showRefractionWindow();                     // Shows the action window and locks other components
        }
        catch (Exception e) {ExceptionMonitor.add(e);}           
    }
    
    /**
     * Gets the path of the current project directory
     * @return File Path
     */
    public String getProjectDir()
    {
        return projectDir;
    }
    
    /**
     * Gets the trace sub-directory of the current project, as returned when it was confirmed to exist
     * @return the sub-directory as a string 
     */
    public String getSubDirectory()
    {
        return subDirectory;
    }

    
    /**
     * Gets a reference to the JDBC database connection object for the current project
     * @return Database Connection object
     */
    public DatabaseConnection getDatabase()
    {
        return database;
    }

    
    /**
     * Gets a reference to the huge trace table object of the current open project 
     * @return HugeTraceTable object
     */
    public TraceTable_Huge_Wrapper getTraceTable()
    {
        return traceTable;
    }

    
    /**
     * Releases the reference to the huge trace table object of the current project
     */
    public void closeTraceTable()
    {
        traceTable = null;
    }

    
    /**
     * Opens a new huge trace table object for the trace table file of the project
     */
    public void openTraceTable()
    {
        try
        {
            String fileName = projectDir + strings[42];
            traceTable = new TraceTable_Huge_Wrapper (fileName);
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }

    
    /**
     * Queues a TraceTableExport followed by a CsvTraceImporter, and then shows the Refraction Action window to run them
     */
    public void exportAndShow()
    {
        try
        {
            TraceTableExport tteFull = new TraceTableExport();
            tteFull.parameters.string_put(strings[38], strings[30]);
            
            CsvTraceImporter csvFull = new CsvTraceImporter();
            csvFull.parameters.string_put(strings[38], strings[12]);
            
            actionQueue.clear();
            actionQueue.add(tteFull);
            actionQueue.add(csvFull);
            this.showRefractionWindow();
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    /**
     * Gets a reference to the source table loaded from the project database
     * @return Database Table object
     */
    public Table_Abstract getSourceTable()
    {
        return sourceTable;
    }

    
    /**
     * Gets the Map object that maps IDs to row indices in the source table
     * @return Map object
     */
    public HashMap_Integer getIdMap()
    {
        return idMap;
    }

    
    // Adds the columns of the table to the ensemble header dictionary and records their indices and types
    protected void loadEnsembleColumns(Ensemble en, Table_Abstract table)
    {
        try
        {
            if (columnIndices.length <= table.column_count())       
                columnIndices = new int[20 + table.column_count()];     // Allocate buffer space for 20 columns beyond the current table count
            if (columnTypes.length <= table.column_count())
                columnTypes = new DataType[20 + table.column_count()];
            if (columnIsFloat.length <= table.column_count())
                columnIsFloat = new boolean[20 + table.column_count()];

            
            String tableName = table.name();
            
            for (int j = 0; j < table.column_count(); j ++)                 // Loop through columns of the table
            {
                String colName = table.column_name(j);                           // Get the current column name
                columnTypes[j] = table.column_type(j);                           // Get the current column data type
                
                // Add the entry to the ensemble header dictionary and add the returned integer to the column indices array (used later when loading source data into ensemble)
                columnIndices[j] = en.dictionary().addEntry(tableName, colName, columnTypes[j]);
                columnIsFloat[j] =      columnTypes[j] == DataType.Double ||
                                                        columnTypes[j] == DataType.Float;
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}  
    }
    
    
    /**
     * Adds a column of source table row indices to the ensemble trace headers, and copies the matching source table row into each trace header
     * @param en Ensemble object to be loaded with source data
     */
    public void applyStaticsToEnsemble(Ensemble en)
    {        
        try
        {
            if (!en.dictionary().containsEntry(strings[27], strings[31]))
                return;
            
            int iID = en.dictionary().getEntryIndex(strings[27], strings[31]);
            int iSource = en.dictionary().addEntry(strings[13], strings[28], DataType.Int);      // Source table row index (int)
            
            loadEnsembleColumns(en, sourceTable);
            
            for (int i = 0; i < en.traceCount(); i ++)
            {
                Column_Abstract ch = en.trace(i).header();
                int sourceID = ch.getInt(iID);                           // Record value
                int r = idMap.get(sourceID);

                ch.putInt(iSource, r);

                for (int j = 0; j < sourceTable.column_count(); j ++)       // Loop through all columns of the source table
                {
                    int iResult = columnIndices[j];                                                          // Destination header column index within ensemble
                    boolean isFloat = columnIsFloat[j];
                    
                    // Copy the value of the matching source table row into the trace header
                    try
                    {
                        if (isFloat) ch.putDouble(iResult, sourceTable.getDouble(r, j));
                        else ch.putInt(iResult, sourceTable.getInt(r, j));
                    }
                    catch (Exception e) {throw e;}
                }
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}      
    }

    
    /**
     * Called immediately after loading an ensemble of trace from the AVO project's huge table - clears the trace flags and applies the source table data
     * @param en Ensemble object to be prepared
     * @param addTimes Currently unused
     * @param addCoordinates Currently unused
     */
    public void prepareEnsemble(Ensemble en, boolean addTimes, boolean addCoordinates)
    {

        try
        {
            for (int i = 0; i < en.traceCount(); i ++)
            {
                en.trace(i).selected = false;      // Clear selection
                en.trace(i).marked = false;      // Clear mark
            }
            
            applyStaticsToEnsemble(en);
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }


    // Computes start and end times for each trace, from its shift or else from the offset functions
    protected void computeTraceTimes(Ensemble ensemble)
    {
        try
        {
            int x = ensemble.dictionary().getEntryIndex(strings[23], strings[22]);
            int y = ensemble.dictionary().getEntryIndex(strings[27], strings[21]);
            int result = ensemble.dictionary().addEntry(strings[27], strings[46], DataType.Double);
            int resultEnd = ensemble.dictionary().addEntry(strings[27], strings[19], DataType.Double);
            int shiftIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[50]);
            double startTime = 0d;
            double endTime = 0d;

            for (int i = 0; i < ensemble.traceCount(); i ++)
            {
                EnsembleTrace tr = ensemble.trace(i);
                
                int shift = tr.header().getInt(shiftIndex);

                if (shift > 0)
                {
                    startTime = tr.data().getFirstSampleCoord_WithShifts() + (shift * tr.data().getSampleInterval());
                    endTime = startTime + 20;
                }
                else
                {
                    double offset = tr.header().getDouble(y);

                    int s = (int)(offset / this.yInterval);
                    s = Math.max(0, s);
                    s = Math.min(s, this.yValuesFiltered.length - 1);
                    startTime = this.yValuesFiltered[s];

                    s = (int)(offset / this.xInterval);
                    s = Math.max(0, s);
                    s = Math.min(s, this.xValuesFiltered.length - 1);
                    endTime = this.xValuesFiltered[s];
                }

                tr.header().putDouble(result, startTime);
                tr.header().putDouble(resultEnd, endTime);
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    /**
     * Loads the traces of one record from the huge trace table, prepares them, optionally adds Segy data, and computes the trace times
     * @param ensemble Ensemble object to be loaded with trace data (note: ensemble is emptied upon import)
     * @param recNum Record number to load
     * @param addSourcePoints Boolean indicating whether or not data from the Segy files is added
     */
    public void loadEnsemble(Ensemble ensemble, int recNum, boolean addSourcePoints)
    {
        try
        {
            long t0 = System.currentTimeMillis();              

            ensemble.clearTraces(false);
            traceTable.populateEnsemble(ensemble, strings[0], recNum, recNum);
            
            prepareEnsemble(ensemble, true, true);
            
            if (addSourcePoints) populateFromSegy(ensemble, false, true);
    
            computeTraceTimes(ensemble);
            
            long t1 = System.currentTimeMillis();
            System.out.println(strings[1] + Long.toString(t1 - t0));
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    /**
     * Imports trace data from all added Segy files for use within the AVO survey interface and other Pecos features
     * @param ensemble Ensemble object used to store trace data
     * @param canAddHeaders Currently unused
     * @param canAddTraces Currently unused
     */
    public void populateFromSegy(Ensemble ensemble, boolean canAddHeaders, boolean canAddTraces)
    {
        try
        {
            ensemble.sortLong(0, strings[27], strings[34], strings[27], strings[26]);

            Iterator<TraceEntry> i = traceEntries.iterator();
            
            while (i.hasNext())
            {
                TraceEntry e = i.next();
                if (e.seismicFile != null)
                {
                    if (e.seismicFile instanceof Segy)
                    {
                        Segy s = (Segy)e.seismicFile;
                        
                        s.loadData = true;
                        s.populateEnsembleWithData(ensemble, e.traceIndex);
                        
                        binaryHeader = s.binaryHeader();                // Store most recent binary file header data for export
                        segyFileName = s.fileName();                            // Store most recent seismic file for export
                        ebcdicHeader = s.ebcdicBytes();
                    }
                    else e.seismicFile.populateEnsembleWithData(ensemble, e.traceIndex);    
                }
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    /**
     * Opens an AVO project
     * @param project Name of the sub-directory representing the project to be opened
     * @throws Exception
     */
    public void openProject(String project) throws Exception
    {
        try
        {
            if (projectName != null) throw new Exception(strings[32]);

            String appData = SharedApplicationData.avoProjectPath();
            projectDir = appData + "" + project;
                            
            // The project directory must already exist
            if (!Tools_FileSystem.exists_path(projectDir))
            {
                throw new Exception(strings[14]);
            }

            parameterFile = projectDir + strings[33];       
            parameters = new ParameterTree();
            parameters.read(parameterFile);

            projectVersion = parameters.int_get(strings[6], 1);
            parameters.int_put(strings[48], projectVersion + 1);
                        
            String database_name =      parameters.string_get(strings[11], strings[39]);
            subDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[17]);

            loadTraceList(true);
            
            polygonPath = projectDir + strings[35];
            polygons.load(polygonPath);
            
            String databasePath = projectDir + strings[41];
            database = TableExporter.createHandler(database_name, false, databasePath);
            
            loadSourceTable();
            
            String traceTablePath = projectDir + strings[20];
            traceTable = new TraceTable_Huge_Wrapper(traceTablePath);

            loadVelocityFunction(strings[51], false);
            loadVelocityFunction(strings[47], true);
            computeAverageVelocity();
            
            geometryPath = projectDir + strings[44];
            geometry.load(geometryPath);
            projectName = project;      // set last: a failed open leaves no project open
        }
        catch (Exception e) {ExceptionMonitor.add(e); throw e;}

        if (TraceEntry.getStrings() == null) RefractionSession.setFlags(new int[1]);
    }
    
    /**
     * Reads a function file of the project; samples with a validity value below 0.5 are linearly interpolated from their valid neighbours
     */
    protected void loadVelocityFunction(String fileName, boolean isVertical)
    {
        try
        {
            String filePath = projectDir + "" + fileName;
            BufferedReader r = new BufferedReader(new FileReader(filePath));
            String line = r.readLine();
            ArrayList<String> terms = Tools_Strings.tokenizer_space(line, false);
            int n = Integer.parseInt(terms.get(0));
            double interval = Double.parseDouble(terms.get(1));
            double[] values = new double[n];
            double[] valuesFilter = new double[n];

            // First and last indices of valid samples
            int max = -9999;
            int maxIndex = 0;
            line = r.readLine();
            int i = 0;
            while (line != null)
            {
                terms = Tools_Strings.tokenizer_space(line, false);
                
                valuesFilter[i] = Double.parseDouble(terms.get(0));
                values[i] = Double.parseDouble(terms.get(1));
                
                if (values[i] > 0.5)
                {
                    if (max < 0) max = i;
                    maxIndex = i;
                }

                line = r.readLine();
                
                i ++;
            }
            
            r.close();
            
            for (int j = maxIndex; j < n; j ++)
            {
                valuesFilter[j] = valuesFilter[maxIndex];
            }
            for (i = 0; i < max; i ++)
            {
                valuesFilter[i] = valuesFilter[max];
            }
            
            for (i = max + 1; i < maxIndex; i ++)
            {
                int s, t;
                
                
                if (values[i] < 0.5)
                {
                    s = i + 1;
                    while (values[s] < 0.5)
                        s ++;

                    t = i - 1;
                    while (values[t] < 0.5)
                        t --;
                    
                    double m = (valuesFilter[s] - valuesFilter[t]) / (s - t);
                    double b = valuesFilter[s] - (m * s);
                    valuesFilter[i] = (m * i) + b;
                }
                
                System.out.println(String.format(strings[49], i, (int)values[i], (float)valuesFilter[i]));
            }
            
            
            if (isVertical)
            {
                yInterval = interval;
                yValues = values;
                yValuesFiltered = valuesFilter;
            }
            else
            {
                xInterval = interval;
                xValues = values;
                xValuesFiltered = valuesFilter;
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    /**
     * Loads the list of trace files of the current project from the header table, opening each Segy file that exists
     */
    public void loadTraceList(boolean canOpenDialog) throws Exception
    {
        try
        {
            traceEntries.clear();

            String partitionMode = parameters.string_get(strings[37]);
            boolean singleMode = partitionMode.equalsIgnoreCase(strings[8]);
            boolean allMode = partitionMode.equalsIgnoreCase(strings[36]);
            boolean foundBadPaths = false;
            
            headerTable = Table_Memory.readTable(projectDir, strings[29]);      
            
            if (headerTable != null)
            {
                int iTraceIndex = headerTable.column_indexOfColumn(strings[4]);
                int iFileName = headerTable.column_indexOfColumn(strings[2]);
                int iDirectory = headerTable.column_indexOfColumn(strings[10]);

                for (int i = 0; i < headerTable.row_count(); i ++)
                {
                    TraceEntry e = new TraceEntry();

                    e.traceIndex = headerTable.getInt(i, iTraceIndex);
                    e.fileName = headerTable.getString(i, iFileName);
                    e.directory = headerTable.getString(i, iDirectory);
                    e.fullPath = e.directory + "" + e.fileName;

                    if (Tools_FileSystem.exists_file(e.fullPath))
                    {
                        ISeismicFile seismicFile;
                        
                        Segy segy = new Segy();
                        segy.setFileName(e.fullPath);
                        if (segy.isFileOK())  
                        {
                            seismicFile = segy;
                            e.seismicFile = seismicFile;
                        }
                    }

                    traceEntries.add(e);
                }
            }

            if (foundBadPaths)
            {
            	JOptionPane.showMessageDialog(null, strings[24], "", JOptionPane.ERROR_MESSAGE);

                if (canOpenDialog)
                {
                    TableEditorDialog dlg = new TableEditorDialog();
                    loadTraceList(false);
                }
            }
        }
        catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
    
    
   /**
     * Loads the source table from the project database
     */
    public void loadSourceTable()
    {
        try
        {
            sourceTable = this.database.query(strings[5], strings[15], 0);
            idMap = sourceTable.createMapID();
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    } 
    
    
    public boolean isStatsComputed()
    {
        return statsComputed;
    }

    
    public double getAverageVelocity()
    {
        return averageVelocity;
    }
    
    
    // Computes the average of one source table column, weighted by the product of two other columns
    public void computeAverageVelocity()
    {
        try
        {
            statsComputed = false;

            if (!sourceTable.column_exists(strings[40]))
                return;
            
            int iAvo1, iAvo2;
            iAvo1 = sourceTable.column_indexOfColumn(strings[16]);
            iAvo2 = sourceTable.column_indexOfColumn(strings[43]);
            
            int c = sourceTable.column_indexOfColumn(strings[18]);
            int a = sourceTable.column_indexOfColumn(strings[3]);
            int b = sourceTable.column_indexOfColumn(strings[7]);

            double sumV = 0d;
            double sumPower = 1e-20d;
            
            for (int i = 0; i < sourceTable.row_count(); i ++)
            {
                double va, vb, vc;
                
                va = sourceTable.getDouble(i, a);
                vb = sourceTable.getDouble(i, b);
                vc = sourceTable.getDouble(i, c);
                
                if (vc > 0 && vb > 0 && va > 0)
                {
                    double power = vb * va;
                    sumV += (power * vc);
                    sumPower += power;
                }
            }
            
            averageVelocity = (sumV / sumPower);
            statsComputed = true;
        }
        catch (Exception e) {ExceptionMonitor.add(e);}
    }
   
    
    
    
    
    // HELPER CLASS
    
    /**
     * Helper class that represents a single trace file of the current project
     */
    public static class TraceEntry
    {
        public String fileName;                 // File name of the Segy file
        public String directory;                // Directory containing the Segy file
        public String fullPath;                 // Full path matching the final string values combined
        public int traceIndex;                  // Trace index read from the header table
        public ISeismicFile seismicFile;        // Opened seismic file, or null
		private static String[] strings;
        
		
		// STATIC CONSTRUCTOR
		static
		{
			if (getStrings() == null)
				setStrings(new String[2]);
		}

		public static void setStrings(String[] value)
		{
			strings = value;
		}

		public static String[] getStrings()
		{
			return strings;
		}
		// END STATIC CONSTRUCTOR

    }
    
    
	private static final String[] strings;
	
	// STATIC CONSTRUCTOR - decodes the string table
	static
	{
		String[] aStrings = new String[52];
		int stringNumber = 0;
		String fullString = "";
		int length = fullString.length();
		int position = 5;
		int i = -1;
		int key = 119;
		boolean lastBlock = false;
		while (true)
		{
			i ++;
			char[] array = fullString.substring(i, Math.min(i + position, fullString.length())).toCharArray();
			for (int k = 0; k < array.length; k ++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 54;
						break;
				}
				array[k] = (char) (array[k] ^ (key ^ mask));
			}
			aStrings[stringNumber ++] = new String(array).intern();
			i += position;
			if (i < length)
			{
				position = fullString.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			fullString = "";
			length = fullString.length();
			position = 16;
			i = -1;
			key = 116;
			lastBlock = true;
		}
		strings = aStrings;
	}
	// END STATIC CONSTRUCTOR
}
