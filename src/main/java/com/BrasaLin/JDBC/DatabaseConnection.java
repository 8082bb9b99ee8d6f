/*
 * Declares one contract for a project database: connection lifecycle, schema queries and changes
 * on named tables, copying whole Table_Abstract tables to and from the store, per-column value
 * updates, parameter trees, and raw SQL. Methods without throws Exception can raise no checked
 * exception, so their implementations must deal with such failures themselves.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A project database: tables of the project kept in one embedded database.
 */
public interface DatabaseConnection {

    Connection getConnection();
    void close();
    boolean isOpen();
    String getName();

    /**
     * updateValue and updateRecord take no table name, unlike updateInt, updateDouble and
     * updateBool; setTableName is the one member that takes a table name by itself.
     */
    void updateValue(String columnName, String value);
    void updateRecord(String columnName, String value, String columnName2, String value2);
    void addColumnDefinition(String targetTableName, String columnName, DataType dataType);
    double queryDouble(String fromTableName, String columnName);
    Table_Abstract getColumns() throws Exception;
    Table_Abstract getTables() throws Exception;
    ParameterTree loadParameters(String parametersTableName);
    void saveParameters(String parametersTableName, ParameterTree parameterTree);

    /**
     * createTable and exportTable take a whole Table_Abstract, so the table name and columns come
     * from that object rather than from separate arguments.
     */
    void createTable(Table_Abstract targetTable) throws Exception;
    void exportTable(Table_Abstract sourceTable, int minimumRowIndex) throws Exception;
    void ensureColumn(String tableName, String columnName, DataType oldestType);
    void dropTable(String tableName) throws Exception;
    void updateInt(String tableName, String columnName, int value) throws Exception;
    void updateDouble(String tableName, String columnName, double value) throws Exception;
    void updateBool(String tableName, String columnName, boolean value) throws Exception;
    void addColumn(String tableName, String columnName, DataType columnType) throws Exception;
    boolean columnExists(String tableName, String value) throws Exception;
    void dropColumn(String tableName, String columnName) throws Exception;
    boolean tableExists(String value) throws Exception;
    ArrayList<String> getTableNames() throws Exception;
    ArrayList<String> commonColumns(String one, String two) throws Exception;
    ArrayList<String> getColumnNames(String tableName) throws Exception;
    Table_Abstract query(String targetTableName, String sql, int maxRows) throws Exception;
    Table_Abstract readResultSet(String resultTargetTableName, ResultSet resultSet) throws Exception;
    void updateColumnValues(Table_Abstract targetTable, String targetColumnName) throws Exception;
    void fillFromResultSet(Table_Abstract targetTable, String newTableName, ResultSet resultSet);
    /**
     * The Where variants take an int row ID on top of the table, column and value that updateInt
     * and updateDouble take.
     */
    void updateDoubleWhere(String tableName, String columnName, int rowID, double value) throws Exception;
    void updateIntWhere(String tableName, String columnName, int rowID, int value) throws Exception;
    int executeUpdate(String sql) throws Exception;
    void setTableName(String tableName);
    void createIndex(String tableName, String columnName) throws Exception;
}
