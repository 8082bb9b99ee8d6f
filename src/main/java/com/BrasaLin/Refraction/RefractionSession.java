package com.BrasaLin.Refraction;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcDatabase;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Geometry.TableParserConflict;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelSession;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.CompassStack;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.CompressedSeismicFile;

import java.io.File;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;

import javax.swing.JOptionPane;
import java.util.ArrayList;

/**
 * The open refraction project: its folder, parameters, shot and receiver tables, database and action queue.
 */
public class RefractionSession {

    private static RefractionSession instance;
    private static int[] flags;

    protected String projectPath;
    protected ParameterTree parameters = new ParameterTree();
    protected DatabaseConnection database;
    protected String databaseName;
    /** The names the shot and receiver tables have in the project database. */
    public static final String shotTableName = "SHOTS", receiverTableName = "RECEIVERS";
    protected Table_Abstract shotTable = new Table_Memory();
    protected Table_Abstract receiverTable = new Table_Memory();
    protected ActionList actionQueue = new ActionList();
    protected ITraceTable_Wrapper project;
    protected SparseCmpGatherManager gatherManager;
    protected History history;
    protected MutePolygon mutePolygon = new MutePolygon();
    protected Grid3D_Conversion grid3D = new Grid3D_Conversion();
    protected boolean advanced;

    public static RefractionSession getInstance() {
        if (instance == null) instance = new RefractionSession(null, false);
        return instance;
    }

    /** Makes the session the open one, e.g. while an action works on another project. */
    public static void setInstance(RefractionSession session) { instance = session; }

    public static int[] getFlags() { return flags; }

    public static void setFlags(int[] value) { flags = value; }

    public RefractionSession(String projectPath, boolean openDatabase) {
        this.projectPath = projectPath;
        shotTable.setName(shotTableName);
        receiverTable.setName(receiverTableName);
        if (openDatabase) openDatabase(getProjectName());
    }

    /** Opens the project of the folder in this session, so that the menus and screens holding it work on it. */
    public void open(String projectPath) {
        closeDatabase();
        this.projectPath = projectPath;
        parameters = new ParameterTree();
        refresh();
        gatherManager = null;
        history = null;
        stack = null;
        shotTable = new Table_Memory();
        shotTable.setName(shotTableName);
        receiverTable = new Table_Memory();
        receiverTable.setName(receiverTableName);
        openDatabase(getProjectName());
    }

    public String projectPath() { return projectPath; }

    public String getProjectName() {
        try {
            if (!isEnabled()) return null;
            return Tools_FileSystem.getObjectName(projectPath);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public ParameterTree getParameters() { return parameters; }

    public Table_Abstract shotTable() { return shotTable; }

    public Table_Abstract receiverTable() { return receiverTable; }

    public DatabaseConnection getDatabase() { return database; }

    public String getDatabaseName() { return databaseName; }

    public String getDatabasesDirectory() { return projectPath; }

    /** A subfolder of the project, made when missing. */
    public String folderPath(String name) { return Tools_FileSystem.confirmSubDirectoryExists(projectPath, name); }

    public String getDatabaseDirectory() { return Tools_FileSystem.confirmSubDirectoryExists(projectPath, databaseName); }

    /** The kind of database the project keeps its tables in. */
    public String getDatabaseSettings() { return TableExporter.getParameterString(projectPath); }

    public void openDatabase(String name) {
        try {
            closeDatabase();
            databaseName = name;
            openDatabase(TableExporter.createHandler(getDatabaseSettings(), false, getDatabaseDirectory() + name));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Takes the database as the project's: reads the project's parameters and its shot and receiver tables. */
    public void openDatabase(DatabaseConnection connection) {
        database = connection;
        parameters = database.loadParameters(getProjectName());
        update();
    }

    public void closeDatabase() {
        if (database != null) database.close();
        database = null;
    }

    public void saveParameters() {
        try {
            database.saveParameters(getProjectName(), parameters);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void save() {
        try {
            saveParameters();
            store(shotTable);
            store(receiverTable);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Writes the table to the project database in place of the table of its name. */
    protected void store(Table_Abstract table) throws Exception {
        String name = JdbcDatabase.quote(table.name());
        StringBuilder columns = new StringBuilder(), values = new StringBuilder();
        for (int c = 0; c < table.column_count(); c++) {
            columns.append(c > 0 ? ", " : "").append(JdbcDatabase.quote(table.column_name(c))).append(' ');
            columns.append(JDBCType.valueOf(TableExporter.toSqlType(table.column_type(c))).getName());
            values.append(c > 0 ? ", ?" : "?");
        }
        database.executeUpdate("DROP TABLE IF EXISTS " + name);
        database.executeUpdate("CREATE TABLE " + name + " (" + columns + ")");
        Connection connection = database.getConnection();
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + name + " VALUES (" + values + ")")) {
            for (int r = 0; r < table.row_count(); r++) {
                for (int c = 0; c < table.column_count(); c++) {
                    DataType type = table.column_type(c);
                    if (type == DataType.Text) insert.setString(c + 1, table.getString(r, c));
                    else if (type == DataType.Bool) insert.setBoolean(c + 1, table.getBool(r, c));
                    else if (type == DataType.Double || type == DataType.Float) insert.setDouble(c + 1, table.getDouble(r, c));
                    else insert.setLong(c + 1, table.getLong(r, c));
                }
                insert.addBatch();
            }
            insert.executeBatch();
        }
        if (!connection.getAutoCommit()) connection.commit();
    }

    /** Opens the project's trace table when it is not open yet. */
    public void prepare() {
        try {
            if (project == null) project = new TraceTable_Huge_Wrapper(projectPath);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Lets go of the project's trace table, e.g. before its files are replaced. */
    public void unloadTraceTable() {
        project = null;
        seismicFile = null;
    }

    /** Opens the project's trace table again, after it changed on disk. */
    public void refresh() {
        unloadTraceTable();
        prepare();
    }

    public boolean isReady() { return project != null; }

    /** The full edition's features: only a licence that grants them sets this. */
    public boolean isAdvanced() { return advanced; }

    public ITraceTable_Wrapper getProject() {
        prepare();
        return project;
    }

    public SparseCmpGatherManager getGatherManager() {
        if (gatherManager == null) gatherManager = new SparseCmpGatherManager(projectPath);
        return gatherManager;
    }

    /** Row of each shot in the shot table, by its id. */
    public HashMap_Integer shotIndexMap() {
        try {
            return shotTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /** Row of each receiver in the receiver table, by its id. */
    public HashMap_Integer receiverIndexMap() {
        try {
            return receiverTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /** The polygon that bounds the project's area of interest. */
    public MutePolygon getMutePolygon() { return mutePolygon; }

    /** The project's bin grid: world coordinates to inline and crossline. */
    public Grid3D_Conversion getGrid3D() { return grid3D; }

    /** The project's log of what was done to it, a file of the project folder (beside its database folder). */
    public History getHistory() {
        if (history == null) history = new History(new File(projectPath, "history").getPath());
        return history;
    }

    /** The delay-time analysis: its model, how shot delays enter it, the surface-layer delays and its refractor count. */
    protected DelayTimeCalculator delayTimeCalculator;
    protected DelayModeChoice.DelayMode delayMode = DelayModeChoice.DelayMode.SoftwareDeterminesBest;
    protected DelaySchemeChoice.DelayScheme delayScheme = DelaySchemeChoice.DelayScheme.None;
    protected double delayValue = 5000.0;
    protected int levelCount = 4;

    public DelayTimeCalculator getDelayTimeCalculator() {
        if (delayTimeCalculator == null) delayTimeCalculator = new DelayTimeCalculator();
        return delayTimeCalculator;
    }

    /** Whether the delay-time estimator solves the delays again at each of its iterations, not only at the first. */
    public boolean recalculateEachIteration;

    protected HeaderStore headerStore = new HeaderStore();

    public HeaderStore headerStore() { return headerStore; }

    public DelayModeChoice.DelayMode getDelayMode() { return delayMode; }

    public void setDelayMode(DelayModeChoice.DelayMode mode) { delayMode = mode; }

    public DelaySchemeChoice.DelayScheme getDelayScheme() { return delayScheme; }

    public void setDelayScheme(DelaySchemeChoice.DelayScheme scheme) { delayScheme = scheme; }

    public double getDelayValue() { return delayValue; }

    public void setDelayValue(double value) { delayValue = value; }

    /** The velocity search of the offset run: first velocity, highest velocity and depth step. */
    protected double searchVelocity, searchMaxVelocity, searchDepthIncrement;

    public void setSearchRange(double velocity, double maxVelocity, double depthIncrement) {
        searchVelocity = velocity;
        searchMaxVelocity = maxVelocity;
        searchDepthIncrement = depthIncrement;
    }

    public int getLevelCount() { return levelCount; }

    public void setLevelCount(int count) { levelCount = count; }

    /** Columns of the shot table in the database; with common, only those the receiver table has too. */
    public ArrayList<String> getColumnNames(DatabaseConnection database, boolean common) throws Exception {
        if (common) return database.commonColumns(shotTable.name(), receiverTable.name());
        return database.getColumnNames(shotTable.name());
    }

    /** Adds the column to the shot table, filled with value, when it has none of that name. */
    public void ensureShotColumn(String name, double value) throws Exception { ensureColumn(shotTable, name, value); }

    /** Adds the column to the receiver table, filled with value, when it has none of that name. */
    public void ensureReceiverColumn(String name, double value) throws Exception { ensureColumn(receiverTable, name, value); }

    protected static void ensureColumn(Table_Abstract table, String name, double value) throws Exception {
        if (table.column_exists(name)) return;
        int column = table.column_append(name, DataType.Double);
        for (int row = 0; row < table.row_count(); row++) table.putDouble(row, column, value);
    }

    public ActionList getActionQueue() { return actionQueue; }

    /** Queues the action alone and shows the action window, which runs it. */
    public void runAction(ActionBase action) {
        try {
            actionQueue.clear();
            actionQueue.add(action);
            IComponentManager m = SharedApplicationData.singleton().getComponentManager();
            RefractionActionWindow w = (RefractionActionWindow) m.showAndLockComponent(RefractionActionWindow.class.getName(), action.actionName, action.description);
            w.mode = RefractionActionWindow.WindowMode.Refraction;
            w.show(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Whether the survey is 3D (a bin grid of inlines and crosslines) or a 2D line: 3D when the project's traces
     *  span more than one inline and more than one crossline; with no project open, a 2D line. */
    public boolean is3D() {
        if (!isEnabled()) return false;
        try {
            ITraceTable table = getProject().traceTable();
            if (!table.column_exists(Tools_Ensemble.keyInline) || !table.column_exists(Tools_Ensemble.keyCrossline)) return false;
            int i = table.column_indexOfColumn(Tools_Ensemble.keyInline), x = table.column_indexOfColumn(Tools_Ensemble.keyCrossline);
            boolean inlines = false, crosslines = false;
            for (long r = 1; r < table.rowCount() && !(inlines && crosslines); r++) {
                inlines |= table.getInt(r, i) != table.getInt(0, i);
                crosslines |= table.getInt(r, x) != table.getInt(0, x);
            }
            return inlines && crosslines;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /** Whether the project measures distances in feet rather than metres. */
    public boolean units_feet() { return parameters.bool_get("feet", false); }

    /** Whether station positions come from their line and station numbers through the coordinate map. */
    public boolean isLatticeMode() { return parameters.bool_get("lattice", false); }

    /** The switch of the refraction menu's toggle item. */
    public boolean toggled;

    /** Whether a project is open. */
    public boolean isEnabled() { return projectPath != null; }

    /** Asks the user for the Echos user name and keeps it in the application's settings. */
    public static void requestUser() {
        String user = JOptionPane.showInputDialog(null, "Echos user");
        if (user != null) SharedApplicationData.singleton().setEchosUser(user);
    }

    /** The folder the project's screens keep their settings in. */
    public String getConfigPath() { return projectPath; }

    /** Shots and receivers seen again with other values during the last SEG-Y import. */
    protected HashMap_Integers<TableParserConflict> primaryConflicts = new HashMap_Integers<TableParserConflict>();
    protected HashMap_Integers<TableParserConflict> secondaryConflicts = new HashMap_Integers<TableParserConflict>();

    public HashMap_Integers<TableParserConflict> getPrimaryConflicts() { return primaryConflicts; }

    public HashMap_Integers<TableParserConflict> getSecondaryConflicts() { return secondaryConflicts; }

    /** Reads the shot table again from the database, after SQL changed it there. */
    public void refreshFirst() { shotTable = reload(shotTable); }

    /** Reads the receiver table again from the database, after SQL changed it there. */
    public void refreshSecond() { receiverTable = reload(receiverTable); }

    /** Reads the shot and receiver tables again from the database, after SQL changed both. */
    public void update() {
        refreshFirst();
        refreshSecond();
    }

    protected Table_Abstract reload(Table_Abstract table) {
        try {
            return database.query(table.name(), "SELECT * FROM " + JdbcDatabase.quote(table.name()), 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return table;
        }
    }

    /** The database the shot and receiver geometry is kept in: the project's database. */
    public DatabaseConnection geometryDatabase() { return database; }

    public boolean hasTable(String name) {
        try {
            return database.tableExists(name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /** Flow guard of the database screens: no other sessions are held. */
    public static RefractionSession[] getSessions() { return null; }

    /** Fills the ensemble with the traces of one shot from the project's trace table, with their samples when asked. */
    public void ensemble_Shot(Ensemble ensemble, int shot, boolean loadData) {
        try {
            int first = ensemble.traceCount();
            getProject().populateEnsemble(ensemble, "shot", shot, shot);
            ArrayList<Long> rows = rows(null, "shot", shot, shot);
            addPositions(ensemble, first, rows);
            if (loadData) loadSamples(ensemble, first, rows);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** The traces of a 2D bin and of the binCount bins on either side of it. */
    public void ensemble_Bin2D(Ensemble ensemble, int bin, int binCount, boolean loadData) {
        try {
            int first = ensemble.traceCount();
            getProject().populateEnsemble(ensemble, "bin", bin - binCount, bin + binCount);
            if (loadData) loadSamples(ensemble, first, rows(null, "bin", bin - binCount, bin + binCount));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** The traces of a 3D bin (its inline and crossline) and of the binCount bins around it. */
    public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int binCount, boolean loadData) {
        try {
            Ensemble lines = new Ensemble();
            getProject().populateEnsemble(lines, Tools_Ensemble.keyInline, inline - binCount, inline + binCount);
            lines.filter(lines.dictionary().getEntry(0).group, Tools_Ensemble.keyCrossline, crossline - binCount, crossline + binCount);
            if (loadData) loadSamples(lines, 0, rows(rows(null, Tools_Ensemble.keyInline, inline - binCount, inline + binCount), Tools_Ensemble.keyCrossline, crossline - binCount, crossline + binCount));
            lines.copyToOtherEnsemble(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills the ensemble with count rows of the project's trace table from firstRow on, a trace each. */
    public void readTraces(Ensemble ensemble, long firstRow, int count, boolean loadData) {
        try {
            Table_Memory rows = new Table_Memory();
            getProject().traceTable().populateTable(rows, firstRow, count);
            ensemble.clearTraces(false);
            rows.fillEnsemble(ensemble);
            ArrayList<Long> read = new ArrayList<Long>();
            for (long r = firstRow; r < firstRow + rows.row_count(); r++) read.add(r);
            addPositions(ensemble, 0, read);
            if (loadData) loadSamples(ensemble, 0, read);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Of the trace table's rows (all when rows is null), those whose value in the column lies in min..max. */
    protected ArrayList<Long> rows(ArrayList<Long> rows, String column, int min, int max) throws Exception {
        ITraceTable table = getProject().traceTable();
        int c = table.column_indexOfColumn(column);
        long count = rows == null ? table.rowCount() : rows.size();
        ArrayList<Long> found = new ArrayList<Long>();
        for (int i = 0; i < count; i++) {
            long r = rows == null ? i : rows.get(i);
            int value = table.getInt(r, c);
            if (value >= min && value <= max) found.add(r);
        }
        return found;
    }

    /** Gives the ensemble's traces from first on the ids and positions (Source and Receiver Station, X and Y) of the
     *  rows' shot and receiver, from the shot and receiver tables (by their ids, the tables' first column). */
    protected void addPositions(Ensemble ensemble, int first, ArrayList<Long> rows) throws Exception {
        addPositions(ensemble, first, rows, "shot", Tools_Ensemble.groupSource, shotTable, shotIndexMap());
        addPositions(ensemble, first, rows, "receiver", Tools_Ensemble.groupReceiver, receiverTable, receiverIndexMap());
    }

    protected void addPositions(Ensemble ensemble, int first, ArrayList<Long> rows, String column, String group, Table_Abstract stations, HashMap_Integer stationRows) throws Exception {
        ITraceTable table = getProject().traceTable();
        if (!table.column_exists(column) || !stations.column_exists(Tools_Ensemble.keyX) || !stations.column_exists(Tools_Ensemble.keyY)) return;
        int c = table.column_indexOfColumn(column), x = stations.column_indexOfColumn(Tools_Ensemble.keyX), y = stations.column_indexOfColumn(Tools_Ensemble.keyY);
        int entryX = ensemble.dictionary().addEntry(group, Tools_Ensemble.keyX, DataType.Double);
        int entryY = ensemble.dictionary().addEntry(group, Tools_Ensemble.keyY, DataType.Double);
        int entryStation = ensemble.dictionary().addEntry(group, Tools_Ensemble.keyStation, DataType.Int);
        for (int i = 0; i < rows.size(); i++) {
            int station = table.getInt(rows.get(i), c);
            ensemble.trace(first + i).header().putInt(entryStation, station);
            if (!stationRows.containsKey(station)) continue;
            ensemble.trace(first + i).header().putDouble(entryX, stations.getDouble(stationRows.get(station), x));
            ensemble.trace(first + i).header().putDouble(entryY, stations.getDouble(stationRows.get(station), y));
        }
    }

    /** Gives the ensemble's traces from first on the samples of the rows, from the project's compressed trace file,
     *  which holds a trace per row of the trace table in the same order. */
    protected void loadSamples(Ensemble ensemble, int first, ArrayList<Long> rows) throws Exception {
        CompressedSeismicFile file = getSeismicFile();
        for (int i = 0; i < rows.size(); i++) file.readTrace(rows.get(i).intValue(), ensemble.trace(first + i));
    }

    /** The project's compressed trace file: the file of the project folder, named after the project, that opens as one. */
    protected CompressedSeismicFile seismicFile;

    public CompressedSeismicFile getSeismicFile() throws Exception {
        if (seismicFile != null || !isEnabled()) return seismicFile;
        for (String path : Tools_FileSystem.files(projectPath, true, true)) {
            if (!new File(path).getName().startsWith(getProjectName()) || !CompressedSeismicFile.isCompressed(path)) continue;
            seismicFile = new CompressedSeismicFile();
            seismicFile.setFileName(path);
            return seismicFile;
        }
        return null;
    }

    /** How survey positions map to 2D bins, and the settings a SEG-Y import gives the next one. */
    protected CoordinateMap coordinateMap = new GridTransform();
    public double rotation, spacing = 100, originX, originY;
    public String dataFileName;
    protected boolean dirty;

    public CoordinateMap getCoordinateMap() { return coordinateMap; }

    public boolean hasPointTransform() { return coordinateMap instanceof GridTransform; }

    public void resetTransform() { coordinateMap = new GridTransform(); }

    public void setTransform(CoordinateMap transform) { coordinateMap = transform; }

    /** Whether the project's trace table opens. */
    public boolean verify() { prepare(); return isReady(); }

    /** Whether the project changed since it was last saved. */
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    /** Ends an update of the project's files: opens its trace table again. */
    public void finish() { refresh(); }

    /** The bin grid's field: trace counts and values per bin, made from the bin grid when first asked for. */
    protected Field2D gridGeometry;

    public Field2D getGridGeometry() {
        if (gridGeometry == null) gridGeometry = new Field2D(grid3D);
        return gridGeometry;
    }

    /** Whether the traces have been binned (the bin field was made). */
    public boolean isGridded() { return gridGeometry != null; }

    /** Forgets the bin field, before the traces are binned again. */
    public void reset() { gridGeometry = null; }

    /** Whether binning goes along the coordinate map, as in a 2D project. */
    public boolean isRebinRequired() { return !is3D(); }

    /** The velocity field the VNS analysis made, if any. */
    protected VelocityField velocityField;

    public VelocityField velocityField() { return velocityField; }

    /** The tomography model over the velocity field; none while there is no field. */
    protected TomographyModel tomographyModel;

    public TomographyModel getTomographyModel() {
        if (tomographyModel == null && velocityField != null) tomographyModel = new TomographyModel(velocityField);
        return tomographyModel;
    }

    /** Keeps the velocity field a tomography run made; the tomography model follows it. */
    public void setVelocityField(VelocityField field) {
        velocityField = field;
        tomographyModel = null;
    }

    protected StackCatalog stackCatalog = new StackCatalog();

    public StackCatalog getStackingMethods() { return stackCatalog; }

    /** The project's stack lines, kept in a subfolder of the project. */
    protected CompassStack stack;

    public CompassStack getStack() {
        if (stack == null) stack = new CompassStack(folderPath("stack"));
        return stack;
    }

    /** The picks of the interactive tomography model. */
    protected ModelSession model = new ModelSession();

    public ModelSession getModel() { return model; }

    /** Gets a gather ready for display: clears its selection and marks, and adds trace coordinates when asked. */
    public void prepareEnsemble(Ensemble ensemble, boolean clearSelection, boolean addCoordinates) {
        for (int i = 0; clearSelection && i < ensemble.traceCount(); i++) {
            ensemble.trace(i).selected = false;
            ensemble.trace(i).marked = false;
        }
        if (addCoordinates) HeaderCalculator.updateCoordinates(ensemble);
    }

    /** Fills in the gather's offsets from the shot and receiver tables. */
    public void completeEnsemble(Ensemble ensemble) {
        try {
            HeaderCalculator.updateOffsets(ensemble, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Whether the project has sparse CMP gathers. */
    public boolean hasGathers() { return getGatherManager().valid(); }

    /** Tells the screens that columns of the shot and receiver tables changed. */
    public void tablesChanged() { Messenger.broadcast(Messenger.Message.ColumnsModified, this, null); }

    /** Samples per trace of the project's seismic data: those of its compressed trace file (0 when it has none). */
    public int getTraceLength() {
        try {
            CompressedSeismicFile file = getSeismicFile();
            return file == null ? 0 : file.samplesPerTrace();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /** A velocity for each of the three refractors. */
    public double[] createVector(double first, double second, double third) { return new double[] {first, second, third}; }
    /** The GLI models of the project's locations, the statics saved from them and the hybrid with delay time. */
    protected com.BrasaLin.Refraction.GLI.VelocityLayer velocityLayer = new com.BrasaLin.Refraction.GLI.VelocityLayer();
    protected com.BrasaLin.Refraction.GLI.ModelSaveTask modelSaveTask = new com.BrasaLin.Refraction.GLI.ModelSaveTask();
    protected com.BrasaLin.Refraction.HybridGLI.HybridGLI hybridGli = new com.BrasaLin.Refraction.HybridGLI.HybridGLI();
    protected int lineCount = 1;

    public com.BrasaLin.Refraction.GLI.VelocityLayer getVelocityLayer() { return velocityLayer; }

    public com.BrasaLin.Refraction.GLI.ModelSaveTask getModelSaveTask() { return modelSaveTask; }

    public com.BrasaLin.Refraction.HybridGLI.HybridGLI getHybridGli() { return hybridGli; }

    /** The 3D refraction model built from the trace table's picks. */
    protected com.BrasaLin.Windows.Java2D.Paintables.ModelLayer modelLayer = new com.BrasaLin.Windows.Java2D.Paintables.ModelLayer();

    public com.BrasaLin.Windows.Java2D.Paintables.ModelLayer getModelLayer() { return modelLayer; }

    /** The number of lines a GLI location takes, and who hears when it changes (the GLI layer). */
    public int getLineCount() { return lineCount; }

    public void setLineCount(int count) { lineCount = count; }

    public com.BrasaLin.Refraction.GLI.VelocityLayer getChangeNotifier() { return velocityLayer; }

    /** The columns the shot and receiver tables share. */
    public ArrayList<String> getStringList() throws Exception { return getColumnNames(database, true); }

    /** The FWI model loaded from the project's FWI folder, or null. */
    protected com.BrasaLin.Refraction.FWI.FWI fwi;
    protected static PickManager pickManager = new PickManager();
    protected TableEvents tableEvents = new TableEvents();
    protected WindowManager windowManager = new WindowManager();

    public com.BrasaLin.Refraction.FWI.FWI fwi() { return fwi; }

    public void setFwi(com.BrasaLin.Refraction.FWI.FWI fwi) { this.fwi = fwi; }

    public String fwiDirectory() { return folderPath("FWI"); }

    public static PickManager pickManager() { return pickManager; }

    public TableEvents tableEvents() { return tableEvents; }

    public WindowManager getWindowManager() { return windowManager; }

    /** The window in front. */
    public java.awt.Window getActiveView() { return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(); }

    /** The uphole model of the uphole screen. */
    protected UpholeModel upholeModel = new UpholeModel();

    public UpholeModel getUpholeModel() { return upholeModel; }

    /** Marks the project changed, after a screen changed its data. */
    public void fireDataChanged() { setDirty(true); }

    /** The moveout trend the moveout workers apply and remove. */
    protected MoveoutTrends moveoutTrends = new MoveoutTrends();

    public MoveoutTrends getMoveoutTrends() { return moveoutTrends; }

    protected HeaderCalculator headerCalculator = new HeaderCalculator();

    public HeaderCalculator getHeaderCalculator() { return headerCalculator; }

    /** Opens the trace table, or lets go of it between the ensembles a worker reads. */
    public void setTablesOpen(boolean open) {
        if (open) prepare();
        else unloadTraceTable();
    }

    /** The worker sequence of the gather settings, and which offsets (and azimuths, radians) the gathers keep. */
    protected EnsembleWorker_Sequence sequenceWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
    protected boolean enabledSetting, rangeEnabled, angleEnabled;
    protected double rangeMin, rangeMax = 30000.0, startAngle, endAngle = Math.PI / 4;

    public EnsembleWorker_Sequence getSequenceWorker() { return sequenceWorker; }

    public boolean isEnabledSetting() { return enabledSetting; }

    public void setEnabledSetting(boolean enabled) { enabledSetting = enabled; }

    /** Shows the gathers again with the settings. */
    public void refreshSettings() { Messenger.broadcastReloadAllGathers(this); }

    public boolean isRangeEnabled() { return rangeEnabled; }

    public void setRangeEnabled(boolean enabled) { rangeEnabled = enabled; }

    public double getRangeMin() { return rangeMin; }

    public void setRangeMin(double min) { rangeMin = min; }

    public double getRangeMax() { return rangeMax; }

    public void setRangeMax(double max) { rangeMax = max; }

    public boolean isAngleEnabled() { return angleEnabled; }

    public void setAngleEnabled(boolean enabled) { angleEnabled = enabled; }

    public double getStartAngle() { return startAngle; }

    public void setStartAngle(double angle) { startAngle = angle; }

    public double getEndAngle() { return endAngle; }

    public void setEndAngle(double angle) { endAngle = angle; }

    /** Whether stacks are computed again as soon as their settings change; off while a stack line is built. */
    protected boolean autoRecompute = true;

    public boolean isAutoRecompute() { return autoRecompute; }

    public void setAutoRecompute(boolean recompute) { autoRecompute = recompute; }

    /** Whether stack lines place traces by their projection on the line from its start: the project's own setting. */
    public boolean isReverseX() { return parameters.bool_get("reverseX", false); }
}
