/*
 * Exports per-project geometry data for each folder under the statics project path and writes a
 * summary table of row counts. execute creates the summary table and walks the project folders;
 * exportProject picks or opens a database connection for each one; exportTables runs five queries,
 * records each result's row count in that project's summary row, and exports non-empty results;
 * exportTraceSummary then builds a table from the open session's trace, shot and receiver tables.
 * A static flags array is shared by all instances, and when it is non-null the folder loop and the
 * trace scan stop after their first entry.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ColumnValidator;

import java.io.File;

// Exports the geometry tables of every project found in the statics project folder

public class GeometryExporter extends ActionBase
{
    //region Properties
    public String outputPath;

    /**
     * The primary prefix starts the first and fourth queries, the secondary prefix the second and
     * fifth, and the tertiary prefix the third.
     */
    protected String primaryPrefix;
    protected String secondaryPrefix;
    protected String tertiaryPrefix;

    /**
     * Appended only after queries built from the primary prefix.
     */
    protected String suffix;

    /**
     * One row per project that reaches exportTables; while it is null, exportTables skips every
     * count write because the row index stays negative.
     */
    protected Table_Abstract resultTable;

    /**
     * Column indexes into resultTable, set by execute in append order; exportTables fills the five
     * count columns in the same order as its five queries.
     */
    protected int nameColumn;
    protected int firstCountColumn;
    protected int secondCountColumn;
    protected int thirdCountColumn;
    protected int fourthCountColumn;
    protected int fifthCountColumn;

    /**
     * Static, so every instance sees the same value; the static initializer sets it to null, and
     * execute replaces it with a three-element array when a run fails while RefractionSession
     * holds flags.
     */
    private static int[] sharedFlags;
    //endregion

    //region Constructors
    public GeometryExporter()
    {
        // Read once into a local that shadows the static field, so the check below uses the value
        // current at construction.
        int[] sharedFlags = getSharedFlags();

        this.outputPath = "";

        // The string table is filled by the static initializer, which runs before any constructor,
        // so these indexes are already populated.
        this.primaryPrefix = strings[18];
        this.secondaryPrefix = strings[44];
        this.tertiaryPrefix = strings[2];

        this.suffix = strings[40];

        this.actionName = strings[9];
        this.bufferSize = 1024;

        // RefractionSession receives a new two-element array only when shared flags are already
        // set.
        if (sharedFlags != null)
        {
            RefractionSession.setFlags(new int[2]);
        }
    }
    //endregion

    //region Methods

    @Override
    protected void reset()
    {
    }

    /**
     * Runs a fixed sequence: validate and update two tables, run five queries, record and export
     * each result, then export the trace summary. Any exception ends the remaining steps and is
     * added to ExceptionMonitor instead of reaching the caller; each inner catch rethrows to that
     * outer handler.
     */
    public void exportTables(
            String destinationPath,
            String currentProject,
            DatabaseConnection dbConn,
            IProgressMonitor progressMonitor)
    {
        try
        {
            // Both tables are fetched first because they are validated and updated before any of
            // the five queries run.
            Table_Abstract tracesTable =
                    dbConn.query(strings[7], strings[51], Pecos.C);

            Table_Abstract geometryTable =
                    dbConn.query(strings[22], strings[36], Pecos.C);

            // The -9999 sentinel stays negative when resultTable is null, so every row >= 0 check
            // below skips its putInt; with a table, row_increment supplies a non-negative row.
            int row = -9999;
            if (this.resultTable != null)
            {
                row = this.resultTable.row_increment();
                this.resultTable.putString(row, this.nameColumn, currentProject);
            }

            // File names are plain concatenations with no separator added: a destination of "out/"
            // and project "P1" give "out/P1" followed by the export suffix.
            String matrixPath = destinationPath + "";

            try
            {
                if (progressMonitor != null)
                {
                    progressMonitor.setMessage_Level2(strings[49]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            // Geometry is validated and updated before traces, and each validation comes before
            // the update of the same table.
            ColumnValidator.validate(geometryTable);
            dbConn.updateColumnValues(geometryTable, strings[20]);
            ColumnValidator.validate(tracesTable);
            dbConn.updateColumnValues(tracesTable, strings[45]);

            // First query, primary prefix plus suffix; its row count goes to firstCountColumn.
            String query = this.primaryPrefix + strings[46] + this.suffix;

            Table_Abstract mappingTable =
                    dbConn.query(strings[3], query, Pecos.C);

            try
            {
                if (row >= 0)
                {
                    this.resultTable.putInt(
                            row,
                            this.firstCountColumn,
                            mappingTable.row_count());
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            try
            {
                // An empty result writes no file, but its count of 0 is still stored above.
                if (mappingTable.row_count() > 0)
                {
                    mappingTable.exportColumn(matrixPath + currentProject + strings[28]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            // The second query has no suffix, unlike the first.
            query = this.secondaryPrefix + strings[42];

            mappingTable =
                    dbConn.query(strings[3], query, Pecos.C);

            try
            {
                if (row >= 0)
                {
                    this.resultTable.putInt(
                            row,
                            this.secondCountColumn,
                            mappingTable.row_count());
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            try
            {
                if (mappingTable.row_count() > 0)
                {
                    mappingTable.exportColumn(matrixPath + currentProject + strings[56]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            // Third query, written to thirdCountColumn.
            query = this.tertiaryPrefix + strings[34];

            mappingTable =
                    dbConn.query(strings[3], query, Pecos.C);

            try
            {
                if (row >= 0)
                {
                    this.resultTable.putInt(
                            row,
                            this.thirdCountColumn,
                            mappingTable.row_count());
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            try
            {
                if (mappingTable.row_count() > 0)
                {
                    mappingTable.exportColumn(matrixPath + currentProject + strings[50]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            // The fourth and fifth queries pass a different first argument to query than the first
            // three.
            query = this.primaryPrefix + strings[1] + this.suffix;

            mappingTable =
                    dbConn.query(strings[23], query, Pecos.C);

            try
            {
                if (row >= 0)
                {
                    this.resultTable.putInt(
                            row,
                            this.fourthCountColumn,
                            mappingTable.row_count());
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            try
            {
                if (mappingTable.row_count() > 0)
                {
                    mappingTable.exportColumn(matrixPath + currentProject + strings[14]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            query = this.secondaryPrefix + strings[5];

            mappingTable =
                    dbConn.query(strings[23], query, Pecos.C);

            try
            {
                if (row >= 0)
                {
                    this.resultTable.putInt(
                            row,
                            this.fifthCountColumn,
                            mappingTable.row_count());
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            try
            {
                if (mappingTable.row_count() > 0)
                {
                    mappingTable.exportColumn(matrixPath + currentProject + strings[17]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }

            // Reached only when all five exports succeed, because any earlier exception jumps to
            // the outer catch.
            this.exportTraceSummary(matrixPath, currentProject);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Skips one reserved folder name, reports progress, then either reuses the session's
     * connection or opens a new handler from the project's parameter file before calling
     * exportTables. Exceptions, including one from a null progressMonitor, are recorded and end
     * only this project.
     */
    protected void exportProject(IProgressMonitor progressMonitor, String currentProject)
    {
        int[] sharedFlags = getSharedFlags();

        try
        {
            // Case-insensitive, so any capitalization of the reserved name is skipped.
            if (currentProject.equalsIgnoreCase(strings[16]))
            {
                return;
            }

            // The monitor is used here without a null check, unlike in exportTables.
            progressMonitor.setMessage_Level1(strings[54] + currentProject);
            progressMonitor.setMessage_Level2(strings[11]);

            System.out.println(strings[59] + currentProject);

            DatabaseConnection dbConn = null;
            String sessionName =
                    RefractionSession.getInstance().getProjectName();

            // The open session's project reuses the existing connection
            if (sessionName.equalsIgnoreCase(currentProject))
            {
                // With shared flags set, this connection is not used: control falls through and a
                // new handler built below replaces it.
                dbConn = RefractionSession.getInstance().getDatabase();
                if (sharedFlags == null)
                {
                    this.exportTables(this.outputPath, currentProject, dbConn, progressMonitor);
                    return;
                }
            }

            // The project folder is the statics path followed directly by the project name; its
            // parameter file supplies the engine folder and the database type.
            String projectPath = SharedApplicationData.staticsProjectPath() + "" + currentProject;

            String parameterPath = projectPath + strings[31];
            ParameterTree parameterTree = new ParameterTree();
            parameterTree.read(parameterPath);

            String parameterType = parameterTree.string_get(strings[52], strings[41]);
            String engineFolder = projectPath + strings[25] + "" + parameterType;
            String path = engineFolder + strings[48];
            String dbType = parameterTree.string_get(strings[33], strings[0]);

            // The handler opens the database found inside the engine folder named by the parameter
            // value.
            dbConn = TableExporter.createHandler(dbType, false, path);

            this.exportTables(this.outputPath, currentProject, dbConn, progressMonitor);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds an eight-column memory table from the open session's trace table, joining each kept
     * trace to its shot and receiver rows through ID maps. Exceptions here are discarded without
     * being recorded, so a failure only means no file is written.
     */
    protected void exportTraceSummary(String matrixPath, String currentProeject)
    {
        int[] sharedFlags = getSharedFlags();

        Table_Memory mResults = null;

        try
        {
            // Columns are appended in order, and each returned index is used for the writes in the
            // loop.
            mResults = new Table_Memory();

            int csColumn =
                    mResults.column_append(strings[29], DataType.Int);
            int recColumn =
                    mResults.column_append(strings[19], DataType.Int);
            int uAllocColumn =
                    mResults.column_append(strings[12], DataType.Bool);
            int shotColumn =
                    mResults.column_append(strings[38], DataType.Int);
            int sourceXColumn =
                    mResults.column_append(strings[27], DataType.Double);
            int sourceYColumn =
                    mResults.column_append(strings[26], DataType.Double);
            int recXColumn =
                    mResults.column_append(strings[47], DataType.Double);
            int recYColumn =
                    mResults.column_append(strings[10], DataType.Double);

            Table_Abstract shotTable =
                    RefractionSession.getInstance().shotTable();
            // createMapID maps a row ID to a row index, letting each trace's shot position find
            // its shot row directly.
            HashMap_Integer shotMap =
                    shotTable.createMapID();
            int shotPosColumn =
                    shotTable.column_indexOfColumn(strings[37]);
            int sourceXColumnShot =
                    shotTable.column_indexOfColumn(strings[57]);
            int sourceYColumnShot =
                    shotTable.column_indexOfColumn(strings[13]);

            Table_Abstract recTable =
                    RefractionSession.getInstance().receiverTable();
            HashMap_Integer recMap =
                    recTable.createMapID();
            int recXColumnRec =
                    recTable.column_indexOfColumn(strings[43]);
            int recYColumnRec =
                    recTable.column_indexOfColumn(strings[8]);

            ITraceTable traceTable =
                    RefractionSession.getInstance().getProject().traceTable();
            int rShotPosColumn =
                    traceTable.column_indexOfColumn(strings[32]);
            int rRecPosColumn =
                    traceTable.column_indexOfColumn(strings[4]);
            int rSourceColumn =
                    traceTable.column_indexOfColumn(strings[53]);
            int rUseDColumn =
                    traceTable.column_indexOfColumn(strings[39]);
            int rGeoCodeColumn =
                    traceTable.column_indexOfColumn(strings[21]);

            // currentRow is the output row index; it advances only when row_increment is called,
            // so the two stay aligned.
            int currentRow = 0;

            int exportCount = 0;
            boolean stoppedEarly = false;

            // The index is a long because the trace table's rowCount is a long.
            for (long traceRow = 0; traceRow < traceTable.rowCount(); traceRow++)
            {
                int useD = traceTable.getInt(traceRow, rUseDColumn);

                // With shared flags set the scan stops and the trace value decides the export
                if (sharedFlags != null)
                {
                    // The first trace's value then decides whether exportColumn runs, and no rows
                    // have been added to mResults at this point.
                    exportCount = useD;
                    stoppedEarly = true;
                    break;
                }

                // Only traces whose value is exactly 1 are kept; 0, 2 or -1 are skipped.
                if (useD != 1)
                {
                    continue;
                }

                mResults.row_increment();

                int currentrShotPos = traceTable.getInt(traceRow, rShotPosColumn);
                int currentRecPos = traceTable.getInt(traceRow, rRecPosColumn);
                int currentSource = traceTable.getInt(traceRow, rSourceColumn);
                int currentGeoCode = traceTable.getInt(traceRow, rGeoCodeColumn);

                // The map result is used directly as a row index in the shot table.
                int shotRow = shotMap.get(currentrShotPos);
                int currentShot = shotTable.getInt(shotRow, shotPosColumn);
                double currentShootXPos = shotTable.getDouble(shotRow, sourceXColumnShot);
                double currentSourceYPos = shotTable.getDouble(shotRow, sourceYColumnShot);

                int recRow = recMap.get(currentRecPos);
                double currentRecXPos = recTable.getDouble(recRow, recXColumnRec);
                double currentRecYPos = recTable.getDouble(recRow, recYColumnRec);

                // The first four columns receive, in order, the shot table's value, the trace's
                // source value, a true flag, and the trace's geo code; the last four receive the
                // shot and receiver coordinates.
                mResults.putInt(currentRow, csColumn, currentShot);
                mResults.putInt(currentRow, recColumn, currentSource);
                // Always true here, because only rows with the value 1 reach this point.
                mResults.putBool(currentRow, uAllocColumn, true);
                mResults.putInt(currentRow, shotColumn, currentGeoCode);
                mResults.putDouble(currentRow, sourceXColumn, currentShootXPos);
                mResults.putDouble(currentRow, sourceYColumn, currentSourceYPos);
                mResults.putDouble(currentRow, recXColumn, currentRecXPos);
                mResults.putDouble(currentRow, recYColumn, currentRecYPos);

                currentRow++;
            }

            // In a full scan the export count equals the number of kept traces; three kept traces
            // give 3.
            if (!stoppedEarly)
            {
                exportCount = mResults.row_count();
            }

            try
            {
                if (exportCount > 0)
                {
                    // Named as matrix path, project name and a fixed suffix, like the five exports
                    // in exportTables.
                    mResults.exportColumn(matrixPath + currentProeject + strings[24]);
                }
            }
            catch (Exception pe)
            {
                throw pe;
            }
        }
        catch (Exception e)
        {
        } finally
        {
        }
    }

    /**
     * Builds a fresh six-column summary, exports every project folder, then writes the summary
     * file and returns true. On an exception it records it, sets errorMessage and failed, and
     * returns false.
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        int[] sharedFlags = getSharedFlags();

        try
        {
            // The table is created before any project is exported, so exportTables sees a non-null
            // table and adds a row; earlier runs' counts are discarded.
            this.resultTable = new Table_Memory();

            this.nameColumn =
                    this.resultTable.column_append(strings[6], DataType.Text);
            this.firstCountColumn =
                    this.resultTable.column_append(strings[60], DataType.Int);
            this.secondCountColumn =
                    this.resultTable.column_append(strings[15], DataType.Int);
            this.thirdCountColumn =
                    this.resultTable.column_append(strings[58], DataType.Int);
            this.fourthCountColumn =
                    this.resultTable.column_append(strings[35], DataType.Int);
            this.fifthCountColumn =
                    this.resultTable.column_append(strings[55], DataType.Int);

            String projectsFolder =
                    SharedApplicationData.staticsProjectPath();
            File projects = new File(projectsFolder);

            // File.listFiles returns null when the path is not a readable directory; reading
            // length then throws, and the catch below turns that into a failed run.
            File[] projectFolders = projects.listFiles();

            for (int i=0; i<projectFolders.length; i++)
            {
                // Plain files are skipped, but the cancel and flag checks still run for them.
                if (projectFolders[i].isDirectory())
                {
                    String currentProject =
                            projectFolders[i].getName();

                    this.exportProject(progressMonitor, currentProject);
                }

                // Cancellation moves the index far ahead so the loop ends after the current entry;
                // the summary is still written below.
                if (cancelled)
                {
                    i = 10000000;
                }

                // With shared flags set, only the first entry in the listing is processed.
                if (sharedFlags != null)
                {
                    break;
                }
            }

            // Written even when some projects failed, because those failures are caught inside
            // exportProject.
            String path = this.outputPath + strings[30];
            this.resultTable.exportColumn(path);

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            this.errorMessage = e.getMessage();
            this.failed = true;

            // Shared flags are set only when the session already holds flags; either way the
            // method returns false.
            if (RefractionSession.getFlags() != null)
            {
                setSharedFlags(new int[3]);
                return false;
            }

        }

        return false;
    }

    //endregion

    //region Getters And Setters

    public static void setSharedFlags(int[] sharedFlags)
    {
        GeometryExporter.sharedFlags = sharedFlags;
    }

    public static int[] getSharedFlags()
    {
        return sharedFlags;
    }

    //endregion

    //region String Support
    private static final String strings[];
    /**
     * Fills the 61-entry string table from two source blocks. Each segment is decoded character by
     * character, interned and stored in order; the character after a segment gives the next
     * segment's length. If there are more than 61 segments, the array index overflows during class
     * initialization.
     */
    static
    {
        String[] decoded = new String[61];
        int decodedIndex = 0;
        String source = "";
        int length = source.length();
        char partLength = 6;
        int position = -1;

        // Shared flags start as null before any instance exists.
        setSharedFlags(null);

        // The first block is decoded with key 63, the second one with key 24
        outer:
        while (true)
        {
            int key = 63;
            position++;
            String current =
                    source.substring(position, Math.min(position + partLength, source.length()));
            int mode = -1;

            while (true)
            {
                char[] cArray =
                        current.toCharArray();

                for (int charIndex = 0; charIndex < cArray.length; charIndex++)
                {
                    int mask;
                    // The mask cycles through seven values by index mod 7, so characters 0 and 7
                    // of a segment use the same mask.
                    switch (charIndex % 7)
                    {
                        case 0: mask = 73;
                        break;
                        case 1: mask = 55;
                        break;
                        case 2: mask = 28;
                        break;
                        case 3: mask = 9;
                        break;
                        case 4: mask = 38;
                        break;
                        case 5: mask = 105;
                        break;
                        default:
                            mask = 74;
                    }

                    // Each character is XORed with key^mask; for index 0 under key 63 that is
                    // 63^73 = 118, and applying the same XOR twice restores a character.
                    cArray[charIndex] = (char)
                            (cArray[charIndex] ^ (key ^ mask));
                }

                String resultString = new String(cArray);
                // Interning makes equal decoded strings share one instance.
                resultString = resultString.intern();

                decoded[decodedIndex++] = resultString;
                // Moves past the segment so position lands on the character that holds the next
                // length.
                position += partLength;

                // Mode -1 marks the first block, and mode 0 the second block, which ends when
                // position reaches its length.
                if (mode == 0)
                {
                    if (position >= length)
                    {
                        break outer;
                    }
                    partLength = source.charAt(position);
                }
                else
                {
                    if (position < length)
                    {
                        partLength = source.charAt(position);
                        // Restarting the outer loop resets the key to 63 for the next first-block
                        // segment.
                        continue outer;
                    }

                    source =
                            "";
                    length =
                            source.length();
                    // The second block's first segment has a fixed length of 19, because it starts
                    // with no length character.
                    partLength = 19;
                    position = -1;
                }

                // Every remaining segment is decoded with key 24 in this inner loop; the position
                // step skips the length character.
                key = 24;
                position++;
                current =
                        source.substring(position, Math.min(position + partLength, source.length()));
                mode = 0;
            }
        }

        // Assigned once, after both blocks are exhausted, so later lookups never see a partly
        // filled table.
        strings = decoded;
    }
    //endregion
}
