/*
 * Captures an exception and the time it was recorded, and exposes its stack trace as a Swing table
 * model. The table has one row per stack frame and four columns: class, file, line number and
 * method. Column headers come from a six-string array decoded at class load by the same chunked
 * XOR scheme used in Aram, here with seeds 8 and 116 and starting chunk lengths 9 and 10. The
 * table accessors return zero counts or empty strings, rather than throwing, when the trace is
 * missing or an index is out of range.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel {
    /**
     * Indices 0 to 3 of this array head the four columns in a different order from their display
     * order. Index 4 is returned for an unknown column and index 5 when the lookup itself throws.
     */
    private static final String[] columnNames;

    static {
        String[] strings = new String[6];
        int stringIndex = 0;
        String rawString = "";
        int length = rawString.length();
        int delimiterCount = 9;
        int offset = -1;
        int seed = 8;
        boolean lastPart = false;

        // each entry is prefixed by its length; two encoded parts use different seeds
        while (true) {
            offset++;
            String currentString = rawString.substring(offset, Math.min(offset + delimiterCount, rawString.length()));
            char[] charArray = currentString.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 102; break;
                    case 1: mask = 3; break;
                    case 2: mask = 117; break;
                    case 3: mask = 119; break;
                    case 4: mask = 92; break;
                    case 5: mask = 120; break;
                    default: mask = 42;
                }
                // Example: the first character of a chunk is XORed with 8 ^ 102 in the first part
                // and 116 ^ 102 in the second.
                charArray[i] = (char) (charArray[i] ^ (seed ^ mask));
            }
            strings[stringIndex++] = new String(charArray).intern();
            // As in Aram, the character after each chunk sets the next chunk's length, and the
            // second part begins once the first is used up.
            if ((offset += delimiterCount) < length) {
                delimiterCount = rawString.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            rawString = "";
            length = rawString.length();
            delimiterCount = 10;
            offset = -1;
            seed = 116;
            lastPart = true;
        }
        // The decoded array is kept as is, so its order fixes the index mapping used in
        // getColumnName.
        columnNames = strings;
    }

    /**
     * A null input makes getStackTrace throw a NullPointerException. The catch prints it and
     * leaves stackTrace null, so the table reports zero rows and columns, while timestamp is still
     * set.
     */
    public ExceptionMonitorEntry(Exception exceptionInput) {
        try {
            exception = exceptionInput;
            Date date = new Date();
            // The timestamp is text in Date.toString's fixed format, using the default time zone
            // at the moment of capture.
            timestamp = date.toString();

            // get the stack trace from the input exception
            stackTrace = exceptionInput.getStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int getRowCount() {
        if (stackTrace == null)
            return 0;
        return stackTrace.length;
    }

    @Override
    public int getColumnCount() {
        if (stackTrace == null)
            return 0;
        // The column count also follows the null check, so an entry without a trace shows neither
        // cells nor headers.
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (stackTrace == null)
                return "";
            
            // These guards let a JTable ask for any cell without getting an exception.
            if (rowIndex < 0 || rowIndex >= getRowCount())
                return "";
    
            if (columnIndex < 0 || columnIndex >= 4)
                return "";
            
            // return string based on which column is requested
            if (columnIndex == 0) {
                return stackTrace[rowIndex].getClassName();
            } else if (columnIndex == 1) {
                    // StackTraceElement.getFileName returns null for frames without source
                    // information, and that null is passed to the table as the cell value.
                    return stackTrace[rowIndex].getFileName();
            } else if (columnIndex == 2) {
                // Negative line numbers, such as -2 for native methods, are shown as text
                // unchanged.
                return Integer.toString(stackTrace[rowIndex].getLineNumber());
            } else if (columnIndex == 3) {
                return stackTrace[rowIndex].getMethodName();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        try {
            // Display column 0 uses columnNames[2], column 1 uses [0], column 2 uses [3] and
            // column 3 uses [1].
            if (column == 0)
                return columnNames[2];
            else if (column == 1)
                return columnNames[0];
            else if (column == 2)
                return columnNames[3];
            else if (column == 3)
                return columnNames[1];
            return columnNames[4];
        } catch (Exception e) {
            e.printStackTrace();
            return columnNames[5];
        }
    }

    public StackTraceElement[] getStackTraceArray() {
        return stackTrace;
    }

    protected StackTraceElement[] stackTrace;

    public Exception exception;
    public String timestamp;
}
