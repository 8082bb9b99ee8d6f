/*
 * Wraps one JDBC Connection as a DatabaseConnection: it creates, alters and drops tables and
 * columns, copies rows between in-memory Table_Abstract tables and the database, and stores
 * key/value parameters in a table. Reads go through query, which hands each ResultSet to
 * readResultSet and fillFromResultSet to build a Table_Memory. Writes are assembled as SQL text
 * and sent through executeUpdate, which applies the autoCommit field and commits after each
 * statement while it is false. Apart from createIndex, SQL fragments come from the static strings
 * table, filled once when the class loads. Failures are recorded with ExceptionMonitor; methods
 * that declare Exception pass them on, the others swallow them.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Provides access to JDBC-backed databases.
 *
 */
public class JdbcDatabase implements DatabaseConnection {

    protected String name;
    protected String url;
    /**
     * Path printed when close succeeds.
     */
    protected String dbPath;
    /**
     * The one connection every method works through; getConnection hands out this same object, so
     * callers share its transaction and auto-commit state, which executeUpdate and
     * updateColumnValues both change.
     */
    protected Connection connection;
    /**
     * Applied to the connection by executeUpdate before every statement; while false,
     * executeUpdate commits after each statement, so each update is its own transaction.
     */
    protected boolean autoCommit = false;
    protected StringBuilder sqlBuffer = new StringBuilder();
    /**
     * Reported by isOpen; close sets it to false only after the connection has closed without an
     * exception.
     */
    protected boolean open = false;
    protected String pendingText = "";
    /**
     * Per-instance scratch map of column positions, overwritten by each call that uses it:
     * exportTable stores the source column indexes it will write, packed from slot 0, and
     * fillFromResultSet stores, at each 1-based JDBC column number, the table column it created
     * for it. It starts with 300 slots and only exportTable grows it.
     */
    protected int[] columnIndexes = new int[300];
    /**
     * SQL fragments and messages used throughout, filled once by the static initializer below;
     * entries are referred to only by index.
     */
    private static final String[] strings;

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * Commits outstanding work first when the connection is not in auto-commit mode, so nothing
     * done under manual commit is lost, then closes it and prints the path and the driver's closed
     * flag. If commit or close throws, the exception is only recorded and open stays true.
     */
    @Override
    public void close() {
        try {
            try {
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }

            } catch (Exception e) {
                throw e;
            }

            connection.close();
            System.out.println(strings[14] + dbPath);
            System.out.println(strings[23] + connection.isClosed());
            open = false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds one statement in which value appears twice, directly and through r, around
     * columnName, and runs it through executeUpdate. Name and value go into the SQL text as given,
     * so any quoting they need must already be part of them. Errors are recorded, not thrown.
     */
    @Override
    public void updateValue(String columnName, String value) {
        try {
            String r = value;
            StringBuilder sb = new StringBuilder();
            sb
                    .append(strings[38])
                    .append(value)
                    .append(strings[16])
                    .append(columnName)
                    .append(strings[12])
                    .append(r)
                    .append("");

            executeUpdate(sb.toString());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Same pattern as updateValue with a second column and value joined by the list separator
     * fragment; arguments are spliced into the text unchanged and failures are only recorded.
     */
    @Override
    public void updateRecord(String columnName, String value, String columnName2, String value2) {
        try {

            StringBuilder sb = new StringBuilder();
            sb
                    .append(strings[4])
                    .append(value)
                    .append(strings[55])
                    .append(columnName)
                    .append(strings[12])
                    .append(columnName2)
                    .append(strings[15])
                    .append(value2)
                    .append("");

            executeUpdate(sb.toString());

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    /**
     * TableExporter.appendTypeSuffix derives the text placed in the statement from the column name
     * and its DataType. Failures are recorded and swallowed, so the caller gets no sign of whether
     * the column was added.
     */
    @Override
    public void addColumnDefinition(String targetTableName, String columnName, DataType dataType) {

        try {
            String actual = TableExporter.appendTypeSuffix(columnName, dataType);

            String sql = strings[31] + targetTableName + strings[8] + actual + strings[13];
            executeUpdate(sql);

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }
    }

    /**
     * Runs a select of columnName from fromTableName capped at 100 rows and returns the first cell
     * as a double. The value -999999 comes back both when the result has no row or no column and
     * when anything throws.
     */
    @Override
    public double queryDouble(String fromTableName, String columnName) {

        try {
            String sql = strings[48];
            sql += columnName + strings[19] + fromTableName;

            Table_Abstract t = query(strings[21], sql, 100);
            try {
                if (t.row_count() < 1 || t.column_count() < 1) {
                    return -999999;
                }

            } catch (Exception e) {
                throw e;
            }

            return t.getDouble(0, 0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return -999999;
        }

    }

    /**
     * Reads column metadata into a memory table through readResultSet; null catalog and schema
     * arguments do not narrow the search, so columns of every schema the driver reports are
     * included.
     */
    @Override
    public Table_Abstract getColumns() throws Exception {
        try {
            try {
                DatabaseMetaData meta;
                meta = connection.getMetaData();
                ResultSet resultSet = meta.getColumns(null, null, null, null);
                Table_Abstract t = readResultSet(strings[9], resultSet);
                resultSet.close();
                return t;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }

        } finally {
        }
    }

    /**
     * Same as getColumns but for table metadata; a null types array asks for tables of every type.
     */
    @Override
    public Table_Abstract getTables() throws Exception {
        try {
            try {
                DatabaseMetaData meta;
                meta = connection.getMetaData();
                ResultSet resultSet = meta.getTables(null, null, null, null);
                Table_Abstract t = readResultSet(strings[9], resultSet);
                resultSet.close();
                return t;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        } finally {
        }
    }

    /**
     * Reads up to 1000 rows of the parameters table and puts each row's name and value cells into
     * a new ParameterTree, locating both columns by name so their order in the table does not
     * matter. Rows past 1000 are not loaded. Any failure is recorded and an empty tree is
     * returned, so a missing table looks the same as an empty one.
     */
    @Override
    public ParameterTree loadParameters(String parametersTableName) {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            String sql = strings[40] + parametersTableName;
            Table_Abstract t = query(parametersTableName, sql, 1000);
            ParameterTree p = new ParameterTree();
            int nameColumnIndex = t.column_indexOfColumn(strings[7]);
            int valueColumnIndex = t.column_indexOfColumn(strings[18]);
            int i = 0;
            while (i < t.row_count()) {
                int row = i;
                String key = t.getString(row, nameColumnIndex);
                String value = t.getString(row, valueColumnIndex);
                try {
                    if (current == null) {
                        return p;
                    }
                    p.string_put(key, value);
                    i++;
                    if (current != null) {
                        continue;
                    }
                } catch (Exception e) {
                    throw e;
                }
                break;
            }
            return p;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return new ParameterTree();
    }

    /**
     * Rewrites the parameters table from scratch: drops it, copies every key and its string value
     * into a two-column Text memory table, creates the database table, then writes the rows with
     * exportTable. If dropTable throws, that exception ends the save before anything is created
     * and is only recorded.
     */
    @Override
    public void saveParameters(String parametersTableName, ParameterTree parameterTree) {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            dropTable(parametersTableName);

            ArrayList<String> keys = parameterTree.string_keyList();
            Table_Abstract t = new Table_Memory();
            t.setName(parametersTableName);
            String s = strings[25];
            int nameColumnIndex = t.column_append(s, DataType.Text);
            int valueColumnIndex = t.column_append(strings[52], DataType.Text);
            for (String key : keys) {
                int row = t.row_increment();
                try {
                    t.putString(row, nameColumnIndex, key);
                    t.putString(row, valueColumnIndex, parameterTree.string_get(key));
                    if (current == null) {
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // createTable does nothing when the table still exists, and exportTable writes only
            // columns the database table already has, so this call must come before the export.
            createTable(t);

            // exportTable takes its second argument as the first source row to write.
            exportTable(t, nameColumnIndex);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies rows of sourceTable, from minimumRowIndex on, into the database table of the same
     * name. It first reads the target's column list with a one-row query, keeps the source columns
     * that exist there and do not start with a reserved prefix, then sends multi-row statements of
     * up to 2001 rows each with one value group per row, and prints the total time. Nothing is
     * written when no column qualifies.
     */
    @Override
    public void exportTable(Table_Abstract sourceTable, int minimumRowIndex) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            long timeStart = System.currentTimeMillis();

            // Get list of exists columns
            Table_Abstract t = query(sourceTable.name(), strings[26] + sourceTable.name(), 1);

            int c = 0;

            try {
                // Grows the scratch array to ten more slots than the source has columns, so every
                // kept column index fits; this is the only place columnIndexes grows.
                if (columnIndexes.length <= sourceTable.column_count()) {
                    columnIndexes = new int[10 + sourceTable.column_count()];
                }
            } catch (Exception e) {
                throw e;
            }
            for (int i = 0; i < sourceTable.column_count(); i++) {
                int column = i;
                String name = sourceTable.column_name(column);
                boolean exists;
                try {
                    exists = t.column_exists(name);
                    if (current == null) {
                        if (!exists) {
                            return;
                        }
                        break;
                    }

                    // Kept indexes are packed into columnIndexes[0..c-1] in source order, so the
                    // column list and every value group below line up position by position.
                    if (exists && !name.startsWith(strings[1])) {
                        columnIndexes[c] = column;
                        c++;
                    }

                } catch (Exception e) {
                    throw e;
                }
            }

            if (c < 1) {
                return; // No columns to update
            }

            int row = minimumRowIndex;
            rows:
            while (row < sourceTable.row_count()) {

                // Each statement covers rows row..maxRow inclusive, at most 2001 rows. With 5000
                // source rows and a start of 0, the chunks are 0–2000, 2001–4001 and 4002–4999, so
                // three statements are sent.
                int maxRow = row + 2000;
                if (maxRow >= sourceTable.row_count()) {
                    maxRow = sourceTable.row_count() - 1;
                }

                // Build SQL command
                StringBuilder sb = new StringBuilder();
                sb
                        .append(strings[32])
                        .append(sourceTable.name())
                        .append(strings[57]);

                // The column list is rebuilt for every chunk from the same packed indexes,
                // separated by the list fragment before every name but the first.
                for (int i = 0; i < c; i++) {
                    int column = columnIndexes[i];
                    if (current == null) {
                        continue rows;
                    }

                    try {
                        if (i >= 1) {
                            sb.append(strings[15]);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                    sb.append(sourceTable.column_name(column));
                }

                sb
                        .append(strings[44])
                        .append(strings[22]);

                // One value group per row of this chunk
                for (int r = row; r <= maxRow; r++) {
                    if (current == null) {
                        continue rows;
                    }

                    try {
                        if (r >= row + 1) {
                            sb.append(strings[15]);
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    sb.append(strings[28]);
                    for (int i = 0; i < c; i++) {
                        int column = columnIndexes[i];
                        if (current == null) {
                            continue rows;
                        }

                        String value;

                        try {
                            if (i >= 1) {
                                sb.append(strings[15]);
                            }

                        } catch (Exception e) {
                            throw e;
                        }

                        try {
                            if (sourceTable.column_type(column) == DataType.Text) {
                                sb.append("");
                            }

                        } catch (Exception e) {
                            throw e;
                        }

                        // Every cell is read as a string whatever its column type, so numbers and
                        // booleans are written in their string form.
                        value = sourceTable.getString(r, column, 6);

                        // StringBuilder.append writes a null value as the text null.
                        if (value != null) {
                            value = value.replace("", "");
                        }

                        try {
                            sb.append(value);
                            if (sourceTable.column_type(column) == DataType.Text) {
                                sb.append("");
                            }

                        } catch (Exception e) {
                            throw e;
                        }
                    }

                    sb.append(strings[6]);
                }

                // Each chunk is sent and committed on its own through executeUpdate, so when a
                // later chunk fails the earlier ones stay stored; the exception propagates and
                // ends the export.
                executeUpdate(sb.toString());
                sb = null;

                // The chunk's SQL text has been released just above, and a collection is requested
                // before the next chunk is built.
                System.gc();

                row = maxRow + 1;
                if (current == null) {
                    break;
                }
            }

            long timeEnd = System.currentTimeMillis();
            long deltaTime = timeEnd - timeStart;
            // Prints the elapsed milliseconds for the whole export.
            System.out.println(strings[35] + Long.toString(deltaTime));

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Adds columnName to tableName unless a column of that name already exists, compared
     * case-insensitively. The DataType is mapped to an SQL type code with toSqlType and then to
     * type text with sqlTypeName, which follows the column name directly. After the change a
     * ColumnsModified message is broadcast with null arguments. Failures, including a missing
     * table, are recorded and not thrown.
     */
    @Override
    public void ensureColumn(String tableName, String columnName, DataType oldestType) {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            ArrayList<String> existingColumns = getColumnNames(tableName);

            int dataType;
            search:
            {
                for (String existingColumn : existingColumns) {
                    try {
                        boolean matches = existingColumn.equalsIgnoreCase(columnName);
                        if (current == null) {
                            dataType = matches ? 1 : 0;
                            break search;
                        }
                        if (matches) {
                            return; // Column already exists
                        }

                    } catch (Exception e) {
                        throw e;
                    }
                }
                dataType = TableExporter.toSqlType(oldestType);
            }

            String sqlType = TableExporter.sqlTypeName(dataType);

            String sql = strings[47] + tableName + strings[50] + columnName + sqlType;
            executeUpdate(sql);

            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Creates the database table for targetTable's name and columns, doing nothing when the name
     * is empty or tableExists finds that name case-insensitively. A column named after the table
     * plus a fixed suffix is the id column and is written first with its own definition fragment;
     * every other column gets the SQL type derived from its DataType, and names starting with a
     * reserved prefix are left out. The elapsed time is printed.
     */
    @Override
    public void createTable(Table_Abstract targetTable) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            long timeStart = System.currentTimeMillis();

            String tableName = targetTable.name();

            if (tableName.length() < 1) {
                return;
            }

            if (tableExists(tableName)) {
                return;
            }

            int col;

            StringBuilder sb = new StringBuilder();
            sb
                    .append(strings[33])
                    .append(tableName)
                    .append(strings[56]);

            // Becomes true once any column definition is in the text, so a separator is written
            // before every later one.
            boolean two = false;

            String idColumn = tableName + strings[45];
            try {
                if (targetTable.column_exists(idColumn)) {
                    sb.append(idColumn + strings[34]);
                    two = true;
                }

            } catch (Exception e) {
                throw e;
            }

            col = 0;
            while (col < targetTable.column_count()) {
                final String columnName = targetTable.column_name(col);
                final DataType dataType = targetTable.column_type(col);
                boolean isIdColumn;
                try {
                    isIdColumn = columnName.equalsIgnoreCase(idColumn);
                    if (current == null) {
                        break;
                    }

                    // The id column is handled before the loop
                    if (!isIdColumn && !columnName.startsWith(strings[51])) {

                        try {
                            if (two) {
                                sb.append(strings[11]);
                            }

                        } catch (Exception e) {
                            throw e;
                        }

                        // Same DataType-to-SQL mapping as ensureColumn, so columns created either
                        // way get matching types.
                        int index = TableExporter.toSqlType(dataType);
                        sb.append(columnName);
                        String sqlTypeName = TableExporter.sqlTypeName(index);
                        sb.append(sqlTypeName);

                        two = true;
                    }

                } catch (Exception e) {
                    throw e;
                }
                col++;
                if (current == null) {
                    break;
                }
            }

            sb.append("");

            executeUpdate(sb.toString());

            long timeEnd = System.currentTimeMillis();
            long deltaTime = timeEnd - timeStart;
            System.out.println(strings[30] + Long.toString(deltaTime));

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Runs the drop statement for tableName through executeUpdate; failures are recorded and
     * rethrown.
     */
    @Override
    public void dropTable(String tableName) throws Exception {
        try {
            String sql = strings[36] + tableName;
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    /**
     * Returns without writing when tableName already has columnName; otherwise ensureColumn adds
     * it as Int and a statement formatted from tableName, columnName and value is run.
     */
    @Override
    public void updateInt(String tableName, String columnName, int value) throws Exception {
        try {
            if (columnExists(tableName, columnName)) {
                return;
            }

            ensureColumn(tableName, columnName, DataType.Int);

            String sql = String.format(strings[27], tableName, columnName, value);
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Follows updateInt with a Double column; Double.toString output goes into the statement as
     * produced, for example 1.0E10 for ten billion.
     */
    @Override
    public void updateDouble(String tableName, String columnName, double value) throws Exception {
        try {
            if (columnExists(tableName, columnName)) {
                return;
            }
            ensureColumn(tableName, columnName, DataType.Double);

            String valueString = Double.toString(value);
            valueString = valueString.replace("", "");
            String sql = String.format(strings[39], tableName, columnName, valueString);
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Follows updateInt with a Bool column, picking one of two fixed templates by value, so the
     * literal written comes from the template rather than from the Java boolean.
     */
    @Override
    public void updateBool(String tableName, String columnName, boolean value) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            if (columnExists(tableName, columnName)) {
                return;
            }

            ensureColumn(tableName, columnName, DataType.Bool);

            String sql = "";
            if (value) {
                sql = String.format(strings[41], tableName, columnName);
                if (current == null) {
                    sql = String.format(strings[5], tableName, columnName);
                }

            } else {
                sql = String.format(strings[5], tableName, columnName);
            }
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Adds the column only when it is absent; ensureColumn repeats the same existence check, so
     * the column list is fetched twice.
     */
    @Override
    public void addColumn(String tableName, String columnName, DataType columnType) throws Exception {
        try {
            if (columnExists(tableName, columnName)) {
                return;
            }
            ensureColumn(tableName, columnName, columnType);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Case-insensitive search of getColumnNames; when that throws, for example because the table
     * is missing, the exception is recorded and rethrown here instead of yielding false.
     */
    @Override
    public boolean columnExists(String tableName, String value) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            ArrayList<String> columns = getColumnNames(tableName);
            for (String cn : columns) {
                try {
                    boolean matches = cn.equalsIgnoreCase(value);
                    if (current == null) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }

                } catch (Exception e) {
                    throw e;
                }
            }

            return false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Returns quietly if the column is absent; otherwise prints the formatted drop statement and
     * runs it.
     */
    @Override
    public void dropColumn(String tableName, String columnName) throws Exception {
        try {
            if (!columnExists(tableName, columnName)) {
                return;
            }
            String sql = String.format(strings[17], tableName, columnName);

            System.out.println(sql);
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    /**
     * Case-insensitive search of getTableNames, so Orders and ORDERS count as the same table.
     */
    @Override
    public boolean tableExists(String value) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            ArrayList<String> tables = getTableNames();
            for (String cn : tables) {

                try {
                    boolean matches = cn.equalsIgnoreCase(value);
                    if (current == null) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }

                } catch (Exception e) {
                    throw e;
                }
            }

            return false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Lists table names from database metadata, restricted to the one table type given by a
     * strings entry and read from the metadata column also named by a strings entry. Names come
     * back in the order the driver returns them; unlike getColumnNames they are not sorted.
     */
    @Override
    public ArrayList<String> getTableNames() throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        ArrayList<String> tables;
        try {
            tables = new ArrayList<>();
            DatabaseMetaData meta;
            meta = connection.getMetaData();

            ResultSet resultSet = meta.getTables(null, null, null, new String[]{strings[43]});

            Table_Abstract t = readResultSet(strings[53], resultSet);
            int nameColumn = t.column_indexOfColumn(strings[49]);

            for (int row = 0; row < t.row_count(); row++) {
                String value = t.getString(row, nameColumn);
                try {
                    tables.add(value);
                    if (current == null) {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            resultSet.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

        if (RefractionSession.getFlags() != null) {
            TableExporter.setCurrentStrings(new String[3]);
        }
        return tables;
    }

    /**
     * Returns the column names present in both tables, compared case-insensitively but kept in
     * table one's spelling, sorted. Every name of one is checked against every name of two.
     * Example: one has id and Name, two has NAME and price, so the result is [Name].
     */
    @Override
    public ArrayList<String> commonColumns(String one, String two) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            ArrayList<String> l1 = getColumnNames(one);
            ArrayList<String> l2 = getColumnNames(two);

            ArrayList<String> common = new ArrayList<>();

            for (String s1 : l1) {
                boolean found = false;
                if (current != null) {
                    for (String s2 : l2) {
                        try {
                            // found stays true once any match is seen; the inner loop runs over
                            // all of two rather than stopping at the first match.
                            found = found || s1.equalsIgnoreCase(s2);
                            if (current != null) {
                                continue;
                            }

                            break;

                        } catch (Exception e) {
                            throw e;
                        }
                    }
                } else {
                    return l2;
                }

                try {
                    if (found) { // s1 exists in both column sets
                        common.add(s1);
                    }

                } catch (Exception e) {
                    throw e;
                }
            }

            Collections.sort(common);

            return common;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Runs a query on tableName capped at 10 rows but reads only the result metadata, so the cap
     * keeps the transfer small while every column name is still returned; names are sorted
     * alphabetically.
     */
    @Override
    public ArrayList<String> getColumnNames(String tableName) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            try {
                Statement st = connection.createStatement();
                st.setMaxRows(10);
                String sql = strings[26] + tableName;
                ResultSet resultSet = st.executeQuery(sql);
                ResultSetMetaData meta = resultSet.getMetaData();

                ArrayList<String> names = new ArrayList<>();
                // JDBC numbers result columns from 1.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String name = meta.getColumnName(i);
                    try {
                        names.add(name);
                        if (current == null) {
                            return names;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
                resultSet.close();
                Collections.sort(names);
                return names;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        } finally {
        }
    }

    /**
     * Runs sql and copies the result into a new memory table named targetTableName. A positive
     * maxRows makes the driver stop after that many rows; zero or less leaves the statement's
     * default limit untouched.
     */
    @Override
    public Table_Abstract query(String targetTableName, String sql, int maxRows) throws Exception {
        try {
            try {
                Statement st = connection.createStatement();
                try {
                    if (maxRows > 0) {
                        st.setMaxRows(maxRows);
                    }

                } catch (Exception e) {
                    throw e;
                }

                ResultSet resultSet = st.executeQuery(sql);
                Table_Abstract t = readResultSet(targetTableName, resultSet);
                resultSet.close();

                return t;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        } finally {
        }
    }

    /**
     * fillFromResultSet records and swallows its own errors, so a failure while reading rows gives
     * back a partly filled table instead of an exception.
     */
    @Override
    public Table_Abstract readResultSet(String resultTargetTableName, ResultSet resultSet) throws Exception {
        try {
            Table_Abstract t = new Table_Memory();
            fillFromResultSet(t, resultTargetTableName, resultSet);
            return t;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Writes one column of targetTable back to the database row by row, matching rows on the id
     * column named after the table, and creates the column first if the database lacks it. Only
     * Bool, Int, Short, Float and Double columns produce statements; for other types sql stays
     * null and nothing runs. All updates share one Statement with auto-commit off and one commit
     * at the end.
     */
    @Override
    public void updateColumnValues(Table_Abstract targetTable, String targetColumnName) throws Exception {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            try {
                String table = targetTable.name();
                String idColumn = table + strings[37];
                int targetColumn = targetTable.column_indexOfColumn(targetColumnName);
                // The id of every row is read as an int from this column, so targetTable must
                // contain it.
                int idColumnIndex = targetTable.column_indexOfColumn(idColumn);
                DataType type = targetTable.column_type(targetColumn);

                try {
                    if (!columnExists(targetTable.name(), targetColumnName)) {
                        ensureColumn(targetTable.name(), targetColumnName, type);
                    }

                } catch (Exception e) {
                    throw e;
                }

                boolean isBool, isInt, isReal;
                try {
                    isBool = (type == DataType.Bool);
                } catch (Exception e) {
                    throw e;
                }

                try {

                    isInt = (type == DataType.Int ||  type == DataType.Short);
                } catch (Exception e) {
                    throw e;
                }

                try {

                    isReal = (type == DataType.Float || type == DataType.Double);
                } catch (Exception e) {
                    throw e;
                }

                // Each kind of value gets the shared base plus its own suffix; the bool templates
                // are later formatted with the id column and id value, the int and real ones with
                // the value first.
                String updateBase = String.format(strings[20], table, targetColumnName);

                String updateBaseBool_True = updateBase + strings[42];

                String updateBaseBool_False = updateBase + strings[46];
                String updateBaseInteger = updateBase + strings[24];
                String updateBaseReal = updateBase + strings[29];
                String updateBaseNoGood = updateBase + strings[2];

                int errors = 0;

                // Auto-commit is turned off for the loop and left off afterwards; executeUpdate
                // sets it again from the autoCommit field before its next statement.
                connection.setAutoCommit(false);
                Statement statement = connection.createStatement();
                for (int row = 0; row < targetTable.row_count(); row++) {
                    String sql = null;

                    if (current == null) {
                        return;
                    }

                    if (isBool) {
                        boolean value = targetTable.getBool(row, targetColumn);
                        int idValue = targetTable.getInt(row, idColumnIndex);
                        if (value) {
                            sql = String.format(updateBaseBool_True, idColumn, idValue);
                        } else {
                            sql = String.format(updateBaseBool_False, idColumn, idValue);
                        }
                    }

                    if (isInt) {
                        int value = targetTable.getInt(row, targetColumn);
                        int idValue = targetTable.getInt(row, idColumnIndex);
                        sql = String.format(updateBaseInteger, value, idColumn, idValue);
                    }

                    if (isReal) {
                        double value = targetTable.getDouble(row, targetColumn);

                        // NaN and infinities are counted as errors and produce no statement.
                        boolean invalid = Double.isInfinite(value) || Double.isNaN(value);

                        if (invalid) {
                            errors++;
                        } else if (Math.abs(value) < 1E12) {
                            int idValue = targetTable.getInt(row, idColumnIndex);
                            String valueString = Double.toString(value);
                            valueString = valueString.replace("", "");
                            sql = String.format(updateBaseReal, valueString, idColumn, idValue);
                            if (current == null) {
                                RefractionSession.setFlags(new int[3]);
                                errors++;
                            }
                        }
                    }

                    // Execute SQL
                    try {
                        {
                            if (sql != null) {
                                statement.executeUpdate(sql);
                            }
                        }
                    } catch (Exception e) {
                        // A failing row is counted and its stack trace printed, and the loop goes
                        // on, so one bad row does not keep the others from being committed.
                        errors++;
                        e.printStackTrace();
                    }
                    if (current == null) {
                        break;
                    }
                }
                // One commit covers every row update that succeeded.
                connection.commit();

            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        } finally {
        }
    }

    /**
     * Rebuilds targetTable from resultSet: renames it, clears its rows, moves its existing columns
     * aside, appends one column per result column with the DataType that fromSqlType maps from the
     * JDBC type code, then deletes what is left in unused storage. Each row is read with the
     * getter matching its column's DataType. Errors are recorded and not thrown, so a failure
     * leaves the rows read so far.
     */
    @Override
    public void fillFromResultSet(Table_Abstract targetTable, String newTableName, ResultSet resultSet) {
        final String[] current = TableExporter.getCurrentStrings();
        try {
            targetTable.setName(newTableName);

            targetTable.row_clear(false);

            ResultSetMetaData meta = resultSet.getMetaData();

            targetTable.moveColumnsToUnusedStorage();

            for (int i = 1; i <= meta.getColumnCount(); i++) {

                String name = meta.getColumnName(i);

                int tipe = meta.getColumnType(i);

                DataType type = TableExporter.fromSqlType(tipe);

                int newIndex = targetTable.column_append(name, type);

                try {
                    // Slot i holds the table index for JDBC column i, so slot 0 stays unused; 300
                    // or more result columns overrun the array unless exportTable has grown it,
                    // and that exception ends the fill.
                    columnIndexes[i] = newIndex;
                    if (current == null) {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            targetTable.deleteColumnsInUnusedStorage();

            while (resultSet.next()) {

                final int row = targetTable.row_increment();

                if (current == null) {
                    return;
                }
                // JDBC getters return 0 or false for SQL NULL in numeric and boolean columns, so
                // nulls arrive there as zero values, while text keeps null.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    final int index = columnIndexes[i];
                    final DataType type = targetTable.column_type(index);
                    try {
                        if (type == DataType.Text) {
                            String value = resultSet.getString(i);
                            targetTable.putString(row, index, value);
                        } else if (type == DataType.Float) {
                            float value = resultSet.getFloat(i);
                            targetTable.putFloat(row, index, value);
                        } else if (type == DataType.Double) {
                            double value = resultSet.getDouble(i);
                            targetTable.putDouble(row, index, value);
                        } else if (type == DataType.Long) {
                            long value = resultSet.getLong(i);
                            targetTable.putLong(row, index, value);
                        } else if (type == DataType.Int) {
                            int value = resultSet.getInt(i);
                            targetTable.putInt(row, index, value);
                        } else if (type == DataType.Bool) {
                            boolean value = resultSet.getBoolean(i);
                            targetTable.putBool(row, index, value);
                        } else {
                            // Any other type is read as an integer
                            int value = resultSet.getInt(i);
                            targetTable.putInt(row, index, value);
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    if (current == null) {
                        break;
                    }
                }
                if (current == null) {
                    return;
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes one double into the row whose id equals rowID; tableName fills two slots of the
     * template. NaN or infinite values are rejected with a printed message and nothing is written.
     */
    @Override
    public void updateDoubleWhere(
            String tableName,
            String columnName,
            int rowID,
            double value) throws Exception {
        try {

            if (Double.isInfinite(value) || Double.isNaN(value)) {
                System.out.println(strings[54]);
                return;
            }

            String valueString = Double.toString(value);
            valueString = valueString.replace("", "");

            String sql = String.format(strings[0], tableName, columnName, valueString, tableName, rowID);
            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Integer counterpart of updateDoubleWhere; there is no value check, since every int formats
     * as a plain number.
     */
    @Override
    public void updateIntWhere(
            String tableName,
            String columnName,
            int rowID,
            int value) throws Exception {
        try {

            String sql =
                    String.format(strings[10], tableName, columnName, value, tableName, rowID);

            executeUpdate(sql);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    /**
     * Central write path: each call makes a new Statement, sets the connection's auto-commit from
     * the autoCommit field, runs sql and commits when auto-commit is off, then returns the
     * driver's update count. On failure it prints a message fragment with the SQL text, records
     * the exception and rethrows it.
     */
    @Override
    public int executeUpdate(String sql) throws Exception {
        try {
            int flag = 0;

            try {
                Statement statement = connection.createStatement();
                boolean auto = autoCommit;
                connection.setAutoCommit(auto);

                flag = statement.executeUpdate(sql);

                try {
                    if (!auto) {
                        connection.commit();
                    }

                } catch (Exception e) {
                    throw e;
                }

                statement.close();

            } catch (Exception e) {
                System.out.println(strings[3] + sql);
                ExceptionMonitor.add(e);
                throw e;
            }
            return flag;

        } finally {
        }

    }

    static {
        // Fills the strings table once at class load. Text is taken in chunks: the first chunk has
        // a fixed length, and the character just after each chunk gives the length of the next.
        // Every character is XORed with the block key combined with one of seven values chosen by
        // its position modulo 7, and each result is interned. A second block follows with its own
        // key and starting length, after which the array is stored in strings.
        String[] ss = new String[58];
        int count = 0;
        String s = "";
        int length = s.length();
        int chunk = '%';
        int pos = -1;
        int key = 25;
        int stage = -1;
        String s1 = s.substring(++pos, Math.min(pos + chunk, s.length()));
        while (true) {
            char[] ac = s1.toCharArray();
            for (int k = 0; k < ac.length; k++) {
                int k2;
                switch (k % 7) {

                    case 0:
                        k2 = 9;
                        break;

                    case 1:
                        k2 = 22;
                        break;

                    case 2:
                        k2 = 97;
                        break;

                    case 3:
                        k2 = 125;
                        break;

                    case 4:
                        k2 = 34;
                        break;

                    case 5:
                        k2 = 61;
                        break;

                    default:
                        k2 = 71;
                        break;

                }

                ac[k] = (char) (ac[k] ^ (key ^ k2));
            }

            ss[count++] = new String(ac).intern();
            if ((pos += chunk) < length) {
                chunk = s.charAt(pos);
            } else if (stage == 0) {
                strings = ss;
                break;
            } else {
                // Continue with the second encoded block
                s = "";
                length = s.length();
                chunk = 2;
                pos = -1;
                key = 35;
                stage = 0;
            }
            s1 = s.substring(++pos, Math.min(pos + chunk, s.length()));
        }
    }

    /** The name of the table the next statements are about. */
    protected String tableName;

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Creates an index named tableName_columnName on that column; all three identifiers go through
     * quote, so names with spaces or double quotes stay intact. Table orders and column id give
     * the index "orders_id".
     */
    @Override
    public void createIndex(String tableName, String columnName) throws Exception {
        executeUpdate("CREATE INDEX " + quote(tableName + "_" + columnName) + " ON " + quote(tableName) + " (" + quote(columnName) + ")");
    }

    /** A table or column name as SQL text: names cannot be statement parameters. */
    public static String quote(String identifier) {
        // Wraps the name in double quotes and doubles every embedded quote, so a"b becomes "a""b";
        // a null identifier throws NullPointerException.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
