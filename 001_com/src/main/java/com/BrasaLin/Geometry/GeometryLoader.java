/*
 * Loads a geometry project's settings, then matches rows of a detail table to rows of a primary
 * table by a composite integer key and groups the detail rows by a group column. filterRows can
 * then test whether a value falls in a start–end range held by one group's rows. The constructor
 * reads the settings file, and initialize fetches the tables, checks the detail columns and builds
 * both maps through buildIndexes. Until initialize has filled rowGroups, every filterRows call
 * counts a miss. Column and table names come from lookupStrings, which the static initializer
 * fills, and failures are passed to ExceptionMonitor while the methods return false.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryLoader extends ProjectSettings {

  /**
   * Detail rows that share one group key; rowIndexes holds only the rows whose composite key
   * matched a primary row, and matchedRow is overwritten by each match, so it keeps the primary
   * row of the last one, or 0 if there was none.
   */
  public class RowGroup {
    public int groupKey;
    public ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
    public int matchedRow;

    public RowGroup(int key) {
      matchedRow = 0;
      groupKey = key;
    }
  }

  public static String tableNameMain;

  public static String tableNameSecondary;

  public static String tableNameDetail;

  /**
   * Keyed by the detail table's group value and rebuilt by buildIndexes; filterRows reads it to
   * find a group's rows.
   */
  protected HashMap_Integers<RowGroup> rowGroups = new HashMap_Integers<RowGroup>();

  /**
   * Maps the triple (secondaryKey, primaryKey, linkKey) to a primary row index, with -9999
   * standing in for any part whose column is absent.
   */
  protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();

  protected Table_Abstract primaryTable = null;

  protected Table_Abstract secondaryTable = null;

  protected Table_Abstract detailTable = null;

  public String errorMessage = "";

  protected boolean hasSecondaryKeyColumn = false;

  protected boolean hasPrimaryKeyColumn = false;

  protected boolean isReady = false;

  protected boolean isValid = false;

  protected int primaryKeyColumnIndex;

  /**
   * -9999 marks a column not found; the index loops read a column only when its index is >= 0.
   */
  protected int secondaryKeyColumnIndex = -9999;

  protected int primaryLinkColumnIndex = -9999;

  protected int detailKeyColumnIndex;

  protected int secondaryLinkColumnIndex = -9999;

  protected int optionalLinkColumnIndex = -9999;

  protected int startColumnIndex;

  protected int endColumnIndex;

  protected int extraColumnIndex;

  /**
   * Raised by filterRows when a group is unknown or the value lies outside its rows' ranges; the
   * constructor and initialize reset it.
   */
  protected int missCount;

  private static final String[] lookupStrings;

  public GeometryLoader(String projectName) throws Exception {
    missCount = 0;
    // Exceptions are logged, not rethrown, so the object can be built with loaded still false;
    // loaded is set only after the parameters are read.
    try {
      name = projectName;
      String projectPath = SharedApplicationData.geometryProjectPath();
      baseDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath, name);
      settingsFile = baseDir + lookupStrings[13];
      parameters.read(settingsFile);
      loaded = true;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Three required-column checks, each setting its own errorMessage, run before the three column
   * indexes that filterRows reads are cached.
   */
  protected boolean validateDetailColumns() {
    try {
      if (!detailTable.column_exists(lookupStrings[6])) {
        errorMessage = lookupStrings[17];
        return false;
      }
      if (!detailTable.column_exists(lookupStrings[4])) {
        errorMessage = lookupStrings[5];
        return false;
      }
      if (!detailTable.column_exists(lookupStrings[27])) {
        errorMessage = lookupStrings[25];
        return false;
      }
      startColumnIndex = detailTable.column_indexOfColumn(lookupStrings[22]);
      endColumnIndex = detailTable.column_indexOfColumn(lookupStrings[2]);
      extraColumnIndex = detailTable.column_indexOfColumn(lookupStrings[26]);
      return true;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
    return false;
  }

  /**
   * Both maps are cleared first, so a repeated call rebuilds them instead of merging into old
   * entries.
   */
  protected boolean buildIndexes() {
    int mode = ProjectSettings.modeFlag();
    try {
      rowGroups.clear();
      rowIndexByKey.clear();
      if (!primaryTable.column_exists(lookupStrings[28])) {
        errorMessage = lookupStrings[7];
        return false;
      }
      if (!detailTable.column_exists(lookupStrings[12])) {
        errorMessage = lookupStrings[21];
        return false;
      }
      try {
        primaryKeyColumnIndex = primaryTable.column_indexOfColumn(lookupStrings[9]);
        detailKeyColumnIndex = detailTable.column_indexOfColumn(lookupStrings[20]);
        hasPrimaryKeyColumn = primaryTable.column_exists(lookupStrings[15]);
        // An optional link column on the primary side requires its counterpart on the detail side,
        // or the build fails; both columns then join the composite key.
        if (hasPrimaryKeyColumn) {
          if (!detailTable.column_exists(lookupStrings[30])) {
            errorMessage = lookupStrings[14];
            return false;
          }
          primaryLinkColumnIndex = primaryTable.column_indexOfColumn(lookupStrings[0]);
          optionalLinkColumnIndex = detailTable.column_indexOfColumn(lookupStrings[24]);
        }
        hasSecondaryKeyColumn = primaryTable.column_exists(lookupStrings[29]);
        if (hasSecondaryKeyColumn) {
          if (!detailTable.column_exists(lookupStrings[8])) {
            errorMessage = lookupStrings[16];
            return false;
          }
          secondaryKeyColumnIndex = primaryTable.column_indexOfColumn(lookupStrings[10]);
          secondaryLinkColumnIndex = detailTable.column_indexOfColumn(lookupStrings[3]);
        }
        int row = 0;
        int groupColumn;
        int firstDetailRow;
        // Index the primary rows by their composite key; mode 0 leaves early
        while (true) {
          if (row < primaryTable.row_count()) {
            int secondaryKey = -9999;
            int primaryKey = primaryTable.getInt(row, primaryKeyColumnIndex);
            int linkKey = -9999;
            firstDetailRow = primaryLinkColumnIndex;
            if (mode == 0) {
              groupColumn = secondaryKey;
              break;
            }
            if (primaryLinkColumnIndex >= 0) {
              linkKey = primaryTable.getInt(row, primaryLinkColumnIndex);
            }
            if (secondaryKeyColumnIndex >= 0) {
              secondaryKey = primaryTable.getInt(row, secondaryKeyColumnIndex);
            }
            // A repeated key triple among primary rows fails the whole build, and the maps keep
            // whatever was already added.
            if (rowIndexByKey.containsKey(secondaryKey, primaryKey, linkKey)) {
              errorMessage = lookupStrings[19];
              return false;
            }
            // For example, row 3 with primary key 12 and no optional columns is stored under
            // (-9999, 12, -9999).
            rowIndexByKey.put(new Integer(row), secondaryKey, primaryKey, linkKey);
            row++;
            if (mode != 0) {
              continue;
            }
          }
          // After the last primary row the detail scan starts at row 0, grouping rows by the
          // looked-up group column.
          row = 0;
          groupColumn = detailTable.column_indexOfColumn(lookupStrings[11]);
          firstDetailRow = 0;
          break;
        }
        for (int detailRow = firstDetailRow; detailRow < detailTable.row_count(); detailRow++) {
          int groupKey = detailTable.getInt(detailRow, groupColumn);
          boolean knownGroup = rowGroups.containsKey(groupKey);
          if (mode == 0) {
            return knownGroup;
          }
          // A group is made for every group key seen, even one whose rows never match, so
          // filterRows finds the key, walks an empty list and counts a miss.
          if (!knownGroup) {
            rowGroups.put(new RowGroup(groupKey), groupKey);
          }
          int secondaryKey = -9999;
          int detailKey = detailTable.getInt(detailRow, detailKeyColumnIndex);
          int linkKey = -9999;
          if (optionalLinkColumnIndex >= 0) {
            linkKey = detailTable.getInt(detailRow, optionalLinkColumnIndex);
          }
          if (secondaryLinkColumnIndex >= 0) {
            secondaryKey = detailTable.getInt(detailRow, secondaryLinkColumnIndex);
          }
          // The detail row builds the same triple, with -9999 for absent columns, so detail key 12
          // with no optional columns finds primary row 3 and joins its group with matchedRow 3.
          if (rowIndexByKey.containsKey(secondaryKey, detailKey, linkKey)) {
            RowGroup rowGroup = rowGroups.get(groupKey);
            rowGroup.rowIndexes.add(Integer.valueOf(detailRow));
            rowGroup.matchedRow = rowIndexByKey.get(secondaryKey, detailKey, linkKey);
          }
          else {
            // local count of unmatched detail rows; not used further
            row++;
          }
          if (mode == 0) {
            break;
          }
        }

      }
      catch (Exception exception) {
        // Rethrown to the outer catch, which logs it and returns false.
        throw exception;
      }
      return true;
    }
    catch (Exception exception1) {
      ExceptionMonitor.add(exception1);
    }
    return false;
  }

  /**
   * Looks the group up, then reads each of its rows' start and end values for an inclusive range
   * test; a miss is counted when the group is missing or no row's range holds the value.
   */
  public void filterRows(int groupKey, int value, ByteBuffer buffer, int index) {
    int mode = ProjectSettings.getMode();
    try {
      if (!rowGroups.containsKey(groupKey)) {
        missCount++;
        return;
      }
      RowGroup rowGroup = rowGroups.get(groupKey);
      for (Integer rowIndex : rowGroup.rowIndexes) {
        // With start 10 and end 20, a value of 20 returns without a miss, while 21 moves to the
        // next row.
        int start = detailTable.getInt(rowIndex, startColumnIndex);
        int end = detailTable.getInt(rowIndex, endColumnIndex);
        detailTable.getInt(rowIndex, extraColumnIndex);
        if (mode != 0) {
          return;
        }
        // the value lies inside one of the group's ranges
        if (value >= start && value <= end) {
          return;
        }
        if (mode != 0) {
          break;
        }
      }
      missCount++;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Validation runs before indexing, so a missing detail column stops the work before either map
   * is rebuilt.
   */
  public boolean initialize() {
    try {
      missCount = 0;
      primaryTable = tables.get(pathKey);
      secondaryTable = tables.get(rootKey);
      detailTable = tables.get(dirKey);
      if (!validateDetailColumns()) {
        return false;
      }
      if (!buildIndexes()) {
        return false;
      }
      return true;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
    return false;
  }

  static {
    // Holds 31 entries, filled in order through count across both blocks.
    String[] strings = new String[31];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\n';
    int position = -1;
    int key = 1;
    boolean lastBlock = false;
    // Two blocks of length-prefixed chunks, each XOR-decoded with its own key
    while (true) {
      position++;
      // Each character is XORed with key ^ mask, where mask repeats every seven characters of the
      // chunk, and the result is interned.
      char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 54;
            break;
          case 1:
            mask = 8;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 115;
            break;
          case 4:
            mask = 31;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 112;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      // The first chunk's length is the starting chunkLength; each later chunk is preceded by one
      // character giving its length, and the position++ at the top of the loop steps past that
      // character.
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // When the first block ends, the second is decoded with key 126 into the same array,
      // continuing from count; the loop stops after the second block.
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\n';
      position = -1;
      key = 126;
      lastBlock = true;
    }
    lookupStrings = strings;
    // The three public table names are taken from fixed slots of the filled array.
    tableNameMain = lookupStrings[18];
    tableNameSecondary = lookupStrings[23];
    tableNameDetail = lookupStrings[1];
  }
}
