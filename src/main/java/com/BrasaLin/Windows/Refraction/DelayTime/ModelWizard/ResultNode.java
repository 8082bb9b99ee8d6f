/*
 * Supplies the text of the result entry in the model tree. toString reads the current selection
 * from the DelayModel and formats one number and one integer from the matching row of the shot
 * table or the receiver table. The constructor looks up column positions once, and the read
 * methods use those cached indices, returning 0 when the double column was not found. Failures are
 * logged to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ResultNode
{
  DelayModel source;
  /**
   * Receiver table; the primary* indices refer to it, and the secondary* indices to the shot
   * table.
   */
  Table_Abstract primaryTable;
  Table_Abstract secondaryTable;
  String columnName;
  /**
   * -1 marks a column that was not found.
   */
  int secondaryDoubleColumn = -1;
  int primaryDoubleColumn = -1;
  int secondaryIntColumn = -1;
  int primaryIntColumn = -1;
  
  
  private static final String[] labels;
  
  // Unpacks the encoded label table: entries are length-prefixed and spread over two packed strings.
  static {
    String[] decoded = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 4;
    int offset = -1;
    int seed = 86;
    boolean secondPart = false;
    while (true) {
      offset++;
      decoded[count++] = decode(packed.substring(offset, Math.min(offset + chunkLength, packed.length())), seed);
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = 5;
      offset = -1;
      seed = 64;
      secondPart = true;
    }
    labels = decoded;
  }
  
  public ResultNode(DelayModel model) {
    try {
      this.source = model;
      this.primaryTable = this.source.getReceiverTable();
      this.secondaryTable = this.source.getShotTable();
      this.columnName = labels[2];
      // Columns are resolved only when both tables exist; otherwise every index stays -1 and the
      // read methods return zeros.
      if (this.secondaryTable != null) {
        if (this.primaryTable == null) {
          return;
        }
        // The same column name is looked up in each table separately, because the two tables may
        // order their columns differently.
        if (this.secondaryTable.column_exists(this.columnName)) {
          this.secondaryDoubleColumn = this.secondaryTable.column_indexOfColumn(this.columnName);
        }
        
        if (this.primaryTable.column_exists(this.columnName)) {
          this.primaryDoubleColumn = this.primaryTable.column_indexOfColumn(this.columnName);
        }
        if (this.secondaryTable.column_exists(labels[4])) {
          this.secondaryIntColumn = this.secondaryTable.column_indexOfColumn(labels[3]);
        }
        if (this.primaryTable.column_exists(labels[10])) {
          this.primaryIntColumn = this.primaryTable.column_indexOfColumn(labels[1]);
        }
      }
    } catch (Exception localException) {
      ExceptionMonitor.add(localException);
    }
  }
  @Override
  public String toString() {
    int i = DelayModel.getGuardB();
    try {
      ModelSelection localPosition = this.source.getSelection();
      // JTree takes this text through toString each time the node is drawn. A shot selection whose
      // index is inside the shot count shows that shot row.
      if (localPosition.shot) {
        int j = this.source.getShotCount();
        if (localPosition.index >= 0 && localPosition.index < j) {
          double d = readSecondaryDouble(localPosition.index);
          int k = readSecondaryInt(localPosition.index);
          String str1 = String.format(labels[0], new Object[]{ Double.valueOf(d) });
          String str2 = Integer.toString(k);
          
          return 
            labels[7] + str1 + labels[12] + str2;
        }
        // For an out-of-range shot index, the fallback text is returned when getGuardB returns 0;
        // otherwise the same index is tried against the receiver table.
        if (i == 0) {
          return labels[6];
        }
      }
      int m = this.source.getReceiverCount();
      // The index is checked against the model's count before any table read; for example, index
      // 10 with 10 receivers falls through to the fallback text.
      if (localPosition.index >= 0 && localPosition.index < m) {
        double d = readPrimaryDouble(localPosition.index);
        int n = readPrimaryInt(localPosition.index);
        String str3 = String.format(labels[9], new Object[]{ Double.valueOf(d) });
        String str4 = Integer.toString(n);
        
        return labels[8] + str3 + labels[5] + str4;
      }
    } catch (Exception localException) {
      // Any exception, including one from String.format, is logged and a separate error text is
      // returned.
      ExceptionMonitor.add(localException);
      return labels[11];
    }
    
    return labels[6];
  }
  
  public int readSecondaryInt(int row) throws Exception
  {
    // Returns 0 while the shot table's double column index is -1, which also covers a constructor
    // that found no tables.
    int i = 0;
    if (this.secondaryDoubleColumn >= 0) {
      i = this.secondaryTable.getInt(row, this.secondaryIntColumn);
    }
    return i;
  }
  public double readSecondaryDouble(int row) throws Exception {
    double d = 0.0D;
    if (this.secondaryDoubleColumn >= 0) {
      d = this.secondaryTable.getDouble(row, this.secondaryDoubleColumn);
    }
    return d;
  }
  
  public int readPrimaryInt(int row) throws Exception {
    // Returns 0 while the receiver table's double column index is -1, as in the shot-table
    // readers.
    int i = 0;
    if (this.primaryDoubleColumn >= 0) {
      i = this.primaryTable.getInt(row, this.primaryIntColumn);
    }
    return i;
  }
  public double readPrimaryDouble(int row) throws Exception {
    double d = 0.0D;
    if (this.primaryDoubleColumn >= 0) {
      d = this.primaryTable.getDouble(row, this.primaryDoubleColumn);
    }
    return d;
  }
  
  private static String decode(String paramString, int seed) {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j;
    for (int k = 0; i > k; k++) {
      switch (k % 7) {
      case 0: 
        j = 64;
        break;
      case 1: 
        j = 41;
        break;
      case 2: 
        j = 72;
        break;
      case 3: 
        j = 14;
        break;
      case 4: 
        j = 5;
        break;
      case 5: 
        j = 113;
        break;
      
      default: 
        j = 121;
      }
      arrayOfChar[k] = ((char)(arrayOfChar[k] ^ (seed ^ j)));
    }
    
    return new String(arrayOfChar).intern();
  }
}
