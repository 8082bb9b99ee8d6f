/*
 * Maps the program's DataType values to and from java.sql.Types codes and SQL column text, picks a
 * DatabaseConnection implementation by driver name, and exports selected tables to CSV files.
 * Every literal name, suffix and query fragment is read from stringTable, which the static
 * initializer fills once when the class loads. The static currentSession is shared state:
 * exportTables reads it before its loop. Most public methods report errors to ExceptionMonitor and
 * return null or a fallback string instead of throwing; toJdbcType and fromJdbcType declare
 * Exception instead.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.sql.Types;
import java.util.ArrayList;

public class JdbcTypes {
  /**
   * Set to a non-null value during class initialization; exportTables stops before any table if it
   * is null when the export starts.
   */
  private static String currentSession;
  /**
   * Indexed by fixed positions 0 to 40 throughout the class, so entries must stay in the order the
   * initializer produces them.
   */
  private static final String[] stringTable;

  static {
    String[] table = new String[41];
    int index = 0;
    String data = "";
    int dataLength = "".length();
    // Holds the length of the chunk about to be read, starting at 10 for the first chunk.
    char chunkLength = '\n';
    int dataIndex = -1;

    // Runs before stringTable is assigned, so this setter must not read the table.
    setCurrentSession("");

    // Each chunk is prefixed by its length; the first segment uses key 56, the second key 75
    l1:
    while(true) {
      // Reset on every outer pass, so each chunk of the first segment is decoded with the first
      // key.
      int key = 56;
      ++dataIndex;
      // Math.min clamps the last chunk to the end of the data.
      String chunk = data.substring(dataIndex, Math.min(dataIndex + chunkLength, data.length()));
      int state = -1;

      while(true) {
        char[] decoded = chunk.toCharArray();
        for(int k = 0; k < decoded.length; k++) {
          int mask;
          // The mask repeats every seven characters and is combined with the key; at position 8
          // with key 56 the XOR value is 56 ^ 41 = 17.
          switch(k % 7) {
            case 0:
              mask = 11;
              break;
            case 1:
              mask = 41;
              break;
            case 2:
              mask = 17;
              break;
            case 3:
              mask = 39;
              break;
            case 4:
              mask = 69;
              break;
            case 5:
              mask = 116;
              break;
            default:
              mask = 64;
              break;
          }
          decoded[k] = (char)(decoded[k] ^ (key ^ mask));
        }
        String nowDecoded = new String(decoded).intern();

        // State -1 marks a chunk of the first segment and 0 a chunk of the second; the second
        // segment ends the whole decoding with break l1.
        switch(state) {
          case 0:
            table[index++] = nowDecoded;
            dataIndex += chunkLength;
            if(dataIndex < dataLength) {
              chunkLength = data.charAt(dataIndex);
              // This break leaves only the switch, so control falls to the second-segment read
              // below.
              break;
            }
            break l1;
          default:
            table[index++] = nowDecoded;
            dataIndex += chunkLength;
            if(dataIndex < dataLength) {
              chunkLength = data.charAt(dataIndex);
              // Restarts the outer loop, resetting key and state for the next first-segment chunk.
              continue l1;
            }
            data = "";
            dataLength = "".length();
            // Switches to the second segment, whose first chunk length is preset to 25 because it
            // carries no leading length character.
            chunkLength = (char)25;
            dataIndex = -1;
            break;
        }

        key = 75;
        ++dataIndex;
        chunk = data.substring(dataIndex, Math.min(dataIndex + chunkLength, data.length()));
        state = 0;
      }
    }

    // The local array is assigned only once the loop finishes, so the final field is set exactly
    // once.
    stringTable = table;
  }

  /// <summary>
  /// Creates the accessor matching the given driver name, or null if the name is unknown
  /// </summary>
  public static DatabaseConnection createAccessor(String serverType, boolean sessionEnabled, String jdbcUrl) {
    // Names are compared case-insensitively in this order; a null serverType throws inside the
    // try, is logged and yields null.
    try {
      if(serverType.equalsIgnoreCase(stringTable[21])) {
        return new PrimaryAccessor(sessionEnabled, jdbcUrl);
      }

      if(serverType.equalsIgnoreCase(stringTable[7])) {
        return new SecondaryAccessor(sessionEnabled, jdbcUrl);
      }

      if(serverType.equalsIgnoreCase(stringTable[17])) {
        // For the third driver name the session flag selects the class instead of being passed on.
        if(sessionEnabled) {
          return new ReadOnlyAccessor(jdbcUrl);
        }

        return new BasicAccessor(jdbcUrl);
      }

      return null;
    }
    catch(Exception E) {
      ExceptionMonitor.add(E);
      return null;
    }
  }

  /// <summary>
  /// Creates the accessor for the application's configured database driver
  /// </summary>
  public static DatabaseConnection createDefaultAccessor(boolean sessionEnabled, String jdbcUrl) {
    try {
      // Any failure reading the configured driver is logged and gives null, as an unknown driver
      // name also does.
      String jdbcDriver = SharedApplicationData.singleton().databaseDriver();
      DatabaseConnection sql = createAccessor(jdbcDriver, sessionEnabled, jdbcUrl);
      return sql;
    }
    catch(Exception E) {
      ExceptionMonitor.add(E);
      return null;
    }
  }

  /// <summary>
  /// Exports the selected tables of the database to CSV files below outputPath
  /// </summary>
  public static void exportTables(String jdbcUrl, String outputPath, boolean retryFailedTables) {
    // Captured once, so clearing the session during the export does not stop it.
    String session = getCurrentSession();

    try {
      DatabaseConnection sql = new PrimaryAccessor(false, jdbcUrl);

      String query0 = stringTable[29];

      ArrayList<String> tableNames = sql.listTableNames();
      for(String tableName : tableNames) {
        if(session == null) {
          return;
        }

        // Only tables matching one of two fixed names are exported; all others are skipped.
        if(!tableName.equalsIgnoreCase(stringTable[37]) && !tableName.equalsIgnoreCase(stringTable[25])) {
          continue;
        }

        // No separator is inserted, so outputPath must already end with one to write inside a
        // directory.
        String dest = outputPath + "" + tableName + stringTable[14];
        // An existing output file counts as done unless retryFailedTables forces a re-export.
        if(!retryFailedTables && Tools_FileSystem.exists_file(dest)) {
          continue;
        }

        String query = query0;

        if(sql.tableHasTag(tableName, stringTable[31])) {
          query += stringTable[20];
        }

        if(sql.tableHasTag(tableName, stringTable[3])) {
          query += stringTable[9];
        }

        if(sql.tableHasTag(tableName, stringTable[8])) {
          query += stringTable[11];
        }

        if(sql.tableHasTag(tableName, stringTable[27])) {
          query += stringTable[19];
        }

        if(sql.tableHasTag(tableName, stringTable[10])) {
          query += stringTable[33];
        }

        if(sql.tableHasTag(tableName, stringTable[0])) {
          query += stringTable[40];
        }

        // Each tag adds its fragment to the base query before the table name is appended.
        query += stringTable[16] + tableName;

        try {
          // The row limit of 1000000000 applies to every exported table.
          Table_Abstract table = sql.loadTable(tableName, query, 1000000000);
          System.out.println(stringTable[26] + tableName + stringTable[4] + table.row_count());
          table.exportCSV(dest);
        }
        catch(Exception E) {
          // A failing table is only printed, so the remaining tables are still exported.
          E.printStackTrace();
        }
      }
    }
    catch(Exception E) {
      ExceptionMonitor.add(E);
    }
  }

  /// <summary>
  /// Appends the SQL type of columnType to columnName
  /// </summary>
  public static String buildColumnDefinition(String columnName, DataType columnType) {
    try {
      int sqlType = toJdbcType(columnType);
      if(sqlType == Types.BIGINT) return columnName + stringTable[6];
      if(sqlType == Types.BOOLEAN) return columnName + stringTable[32];
      if(sqlType == Types.SMALLINT) return columnName + stringTable[36];
      if(sqlType == Types.INTEGER) return columnName + stringTable[39];
      if(sqlType == Types.VARCHAR) return columnName + stringTable[28];
      if(sqlType == Types.DOUBLE) return columnName + stringTable[35];
      if(sqlType == Types.FLOAT) return columnName + stringTable[24];
      return columnName + stringTable[15];
    }
    catch(Exception E) {
      ExceptionMonitor.add(E);
      // This fallback does not include columnName; toJdbcType throws for null or unmapped DataType
      // values.
      return stringTable[38];
    }
  }

  /// <summary>
  /// Returns the type name for a java.sql.Types code
  /// </summary>
  public static String getTypeName(int sqlType) {
    try {
      if(sqlType == Types.BIGINT) return stringTable[2];
      if(sqlType == Types.BOOLEAN) return stringTable[23];
      if(sqlType == Types.SMALLINT) return stringTable[1];
      if(sqlType == Types.INTEGER) return stringTable[18];
      if(sqlType == Types.VARCHAR) return stringTable[13];
      if(sqlType == Types.DOUBLE) return stringTable[34];
      if(sqlType == Types.FLOAT) return stringTable[5];
      // Codes not listed, such as Types.REAL, get this default name.
      return stringTable[12];
    }
    catch(Exception E) {
      ExceptionMonitor.add(E);
      return stringTable[30];
    }
  }

  /// <summary>
  /// Maps a DataType to its java.sql.Types code
  /// </summary>
  public static int toJdbcType(DataType dataType) throws Exception {
    if(dataType == DataType.Bool) return Types.BOOLEAN;
    if(dataType == DataType.Int) return Types.INTEGER;
    if(dataType == DataType.Short) return Types.SMALLINT;
    if(dataType == DataType.Long) return Types.BIGINT;
    if(dataType == DataType.Float) return Types.FLOAT;
    if(dataType == DataType.Double) return Types.DOUBLE;
    if(dataType == DataType.Text) return Types.VARCHAR;

    // Reached for null and for any DataType beyond the seven mapped ones.
    throw new Exception(stringTable[22]);
  }

  /// <summary>
  /// Maps a java.sql.Types code to a DataType; unknown codes become Text
  /// </summary>
  public static DataType fromJdbcType(int sqlType) throws Exception {
    if(sqlType == Types.BIGINT) return DataType.Long;
    if(sqlType == Types.BOOLEAN) return DataType.Bool;
    if(sqlType == Types.DOUBLE) return DataType.Double;
    if(sqlType == Types.FLOAT) return DataType.Float;
    // REAL and FLOAT both become Float, so a REAL column maps back to Types.FLOAT through
    // toJdbcType.
    if(sqlType == Types.REAL) return DataType.Float;
    if(sqlType == Types.INTEGER) return DataType.Int;
    if(sqlType == Types.SMALLINT) return DataType.Short;
    if(sqlType == Types.VARCHAR) return DataType.Text;
    return DataType.Text;
  }

  public static void setCurrentSession(String session) {
    currentSession = session;
  }

  public static String getCurrentSession() {
    return currentSession;
  }
}
