/*
 * Builds an in-memory result table by pairing rows of a source table that share a (group, id, sub)
 * key, and indexes the rows of a second table into groups keyed by one of its integer columns. The
 * constructor does all of the work. It checks the required columns and records their positions,
 * then scans the source table. For each key it keeps the first row and emits a result row for
 * every later duplicate. Last it buckets the other table's rows and links each group to a matching
 * source row. Column names, the table name and error texts all come from lookupStrings, which the
 * static initializer fills before any constructor runs; lookupBin relies on the indexes the
 * constructor leaves behind.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class GeometryTableBuilder {

    /**
     * Set true only as the constructor's last step, so a missing column (early return) or a caught
     * exception leaves it false.
     */
    protected boolean loaded = false;
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Set only by the missing-column checks; exceptions are passed to ExceptionMonitor instead and
     * leave this at its initial value.
     */
    protected String errorMessage = "";
    public String getErrorMessage() {
        return errorMessage;
    }
  
    protected Table_Abstract sourceTable;
    protected Table_Abstract otherTable;
    protected Table_Abstract resultTable;
    public Table_Abstract getResultTable() {
        return resultTable;
    }
    
    /**
     * -9999 marks a column as absent; every use tests ">= 0" and substitutes 0 for the key part.
     */
    protected int sourceGroupIndex = -9999;
    protected int sourceIdIndex = -9999;
    protected int sourceSubIndex = -9999;
    protected int otherGroupIndex = -9999;
    protected int otherIdIndex = -9999;
    protected int otherSubIndex = -9999;
    
    /**
     * Maps a (group, id, sub) key to the first source row index that carried it; later rows with
     * the same key are not stored.
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
    /**
     * Keyed by the value of the other-table column read in the second scan; holds one RowGroup per
     * distinct value.
     */
    protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<RowGroup>();
    public HashMap_Integers<RowGroup> getGroups(){
        return groups;
    }
    
    protected HashMap_Integers<String> nameLookup;
    public GeometryTableBuilder(Table_Abstract sourceTable, Table_Abstract otherTable, HashMap_Integers<String> nameLookup){
        try {
            this.nameLookup = nameLookup;
            this.sourceTable = sourceTable;
            this.otherTable = otherTable;
            // The result table has seven columns: group, id and sub as ints, then a text/int pair
            // for the current row and another for the first row with that key.
            resultTable = new Table_Memory();
            resultTable.setName(lookupStrings[2]);
            int groupIndex = resultTable.column_append(lookupStrings[23], DataType.Int);
            int idIndex = resultTable.column_append(lookupStrings[21], DataType.Int);
            int subIndex = resultTable.column_append(lookupStrings[19], DataType.Int);
            int sourceNameIndex = resultTable.column_append(lookupStrings[13], DataType.Text);
            int sourceDataIndex = resultTable.column_append(lookupStrings[5], DataType.Int);
            int otherNameIndex = resultTable.column_append(lookupStrings[18], DataType.Text);
            int otherDataIndex = resultTable.column_append(lookupStrings[20], DataType.Int);            
            // Each failed check sets errorMessage and returns before any scanning, so resultTable
            // keeps its columns but has no rows.
            if (!this.sourceTable.column_exists(lookupStrings[1])) {
                errorMessage = lookupStrings[11];
                return;
            }
            if (!this.otherTable.column_exists(lookupStrings[17])) {
                errorMessage = lookupStrings[4];
                return;
            }
            sourceIdIndex = this.sourceTable.column_indexOfColumn(lookupStrings[1]);
            otherIdIndex = this.otherTable.column_indexOfColumn(lookupStrings[8]);
            sourceSubIndex = -9999;
            otherSubIndex = -9999;
            // The sub column is optional, but if the source table has one the other table must
            // have one too, or construction stops.
            if (this.sourceTable.column_exists(lookupStrings[3])) {
                if (this.otherTable.column_exists(lookupStrings[0])) {
                    sourceSubIndex = this.sourceTable.column_indexOfColumn(lookupStrings[3]);
                    otherSubIndex = this.otherTable.column_indexOfColumn(lookupStrings[15]);
                } else {
                    errorMessage = lookupStrings[22];
                    return;
                }
            }
            sourceGroupIndex = -9999;
            otherGroupIndex = -9999;
            // The group column follows the same rule: optional, but required in the other table
            // whenever the source table has it.
            if (this.sourceTable.column_exists(lookupStrings[9])) {
                if (!this.otherTable.column_exists(lookupStrings[14])) {
                    errorMessage = lookupStrings[16];
                    return;
                }
                sourceGroupIndex = this.sourceTable.column_indexOfColumn(lookupStrings[9]);
                otherGroupIndex = this.otherTable.column_indexOfColumn(lookupStrings[6]);
            }
            int sourceValueIndex = this.sourceTable.column_indexOfColumn(lookupStrings[12]);
            int sourceNameRefIndex = this.sourceTable.column_indexOfColumn(lookupStrings[10]);
            // Example: if source rows 0, 3 and 5 all have key (0, 7, 0), row 0 is stored and rows
            // 3 and 5 each add one result row paired with row 0.
            for (int i = 0; i < this.sourceTable.row_count(); i++) {
                int id = this.sourceTable.getInt(i, sourceIdIndex);
                int sub = 0;
                if (sourceSubIndex >= 0) {
                    sub = this.sourceTable.getInt(i, sourceSubIndex);
                }
                int group = 0;
                if (sourceGroupIndex >= 0) {
                    group = this.sourceTable.getInt(i, sourceGroupIndex);
                }
                // On a repeated key the current row i fills the source name/value columns and the
                // first-seen row fills the other name/value columns.
                if (this.rowIndexByKey.containsKey(group, id, sub)) {
                    int value1 = this.rowIndexByKey.get(group, id, sub);
                    int name1Ref = this.sourceTable.getInt(value1, sourceNameRefIndex);
                    int value1Value = this.sourceTable.getInt(value1, sourceValueIndex);
                    String name1 = nameLookup.get(name1Ref);
                    int name2Ref = this.sourceTable.getInt(i, sourceNameRefIndex);
                    int value2 = this.sourceTable.getInt(i, sourceValueIndex);
                    String name2 = nameLookup.get(name2Ref);
                    int newIndex = resultTable.row_increment();
                    this.resultTable.putInt(newIndex, groupIndex, group);
                    this.resultTable.putInt(newIndex, idIndex, id);
                    this.resultTable.putInt(newIndex, subIndex, sub);
                    this.resultTable.putString(newIndex, sourceNameIndex, name2);
                    this.resultTable.putInt(newIndex, sourceDataIndex, value2);
                    this.resultTable.putString(newIndex, otherNameIndex, name1);
                    this.resultTable.putInt(newIndex, otherDataIndex, value1Value);
                } else {
                    this.rowIndexByKey.put(new Integer(i), group, id, sub);
                }
            }
            int otherDataIndex2 = this.otherTable.column_indexOfColumn(lookupStrings[7]);
            // A group is created for every distinct value, even when none of its rows match a
            // source key, so rowIndexes may stay empty.
            for(int i = 0; i < this.otherTable.row_count(); i ++){
                int key1 = this.otherTable.getInt(i, otherDataIndex2);
                if(!this.groups.containsKey(key1)){
                    RowGroup rg = new RowGroup(key1);
                    this.groups.put(rg, key1);
                }
                int group = 0;
                int id = this.otherTable.getInt(i, otherIdIndex);
                int sub = 0;
                if(otherSubIndex >= 0)
                    sub = this.otherTable.getInt(i, otherSubIndex);
                if(otherGroupIndex >= 0)
                    group = this.otherTable.getInt(i, otherGroupIndex);
                // Rows whose key never appeared in the source table are left out of every group.
                if(!this.rowIndexByKey.containsKey(group, id, sub)) continue;
                RowGroup rg = this.groups.get(key1);
                rg.rowIndexes.add(Integer.valueOf(i));
                // Overwritten by each matching row, so it ends as the source row matched by the
                // group's last matching row.
                rg.matchRow = this.rowIndexByKey.get(group, id, sub);
            }
            this.loaded = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    // the source-table row of the row among rows (of the other table) whose id is id; -1 when none
    public int lookupBin(ArrayList<Integer> rows, int id) throws Exception {
        for (int row : rows)
            if (otherTable.getInt(row, otherIdIndex) == id) {
                Integer match = rowIndexByKey.get(otherGroupIndex >= 0 ? otherTable.getInt(row, otherGroupIndex) : 0, id,
                    otherSubIndex >= 0 ? otherTable.getInt(row, otherSubIndex) : 0);
                if (match != null)
                    return match;
            }
        return -1;
    }

    public static class RowGroup {

        public int key;
        public ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
        
        /**
         * Stays 0 when no row in the group matched, which cannot be told apart from a match on
         * source row 0.
         */
        public int matchRow = 0;
        public RowGroup(int key){
            this.key = key;
        }
    }
    /**
     * Holds 24 entries, filled once by the static initializer and read only by index in the
     * constructor.
     */
    private static final String[] lookupStrings;
    static {
      // decodes two packed blocks of length-prefixed, xor-masked strings
      String[] _s = new String[24];
      // Counts the decoded strings; each segment of either block fills the next slot in order.
      int i_s = 0;
      String s = "";
      int slen = s.length();
      // Length of the first segment of the first block; every later segment takes its length from
      // the character just before it.
      char c = '\016';
      int j = -1;
      int code = 111;
      boolean secondBlock = false;
      OUTER:
      while (true) {
        // The pre-increment steps j past the length character (from -1 to 0 for the first
        // segment), and Math.min clips a final segment that would run past the end.
        String part = s.substring(++j, Math.min(j + c, s.length()));
        
        char[] chars = part.toCharArray();
        for (int l = 0, len = chars.length; l < len; l++) {
            // substitute key depends on the character position
            int subKey;
            switch(l % 7) {
                case 0: subKey = 40; break;
                case 1: subKey = 82; break;
                case 2: subKey = 11; break;
                case 3: subKey = 103; break;
                case 4: subKey = 36; break;
                case 5: subKey = 7; break;
                default: subKey = 82; break;
            }
            // The mask is code XOR the position key, e.g. at position 3 of the first block 111 ^
            // 103 = 8, and the mask pattern repeats every seven characters.
            chars[l] = (char) (chars[l] ^ (code ^ subKey));
        }
        _s[i_s++] = new String(chars).intern();
        // j now points at the next length character; reaching the end of the block ends its loop.
        if ((j += c) < slen) {
          c = s.charAt(j);
          continue OUTER;
        }
        if (secondBlock) {
          break OUTER;
        }
        
        // switch to the second block
        secondBlock = true;
        // The second block restarts with its own string, first segment length and code, and its
        // strings continue filling _s after those of the first block.
        s = "";
        slen = s.length();
        c = '@';
        j = -1;
        code = 88;
      }
      lookupStrings = _s;
    }
}
