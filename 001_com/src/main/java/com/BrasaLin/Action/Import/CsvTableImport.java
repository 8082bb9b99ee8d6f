/*
 * Reads a comma-separated file from the project's import subdirectory and rebuilds the project's
 * trace table from it. The first line names the columns, and a suffix on each name picks that
 * column's numeric type. Each later line becomes a row in an in-memory table, which is flushed to
 * a TraceTable_Huge in batches of 1000 rows. The current trace table is closed and its path
 * deleted before the new one is written. After the final flush the context reloads the table and a
 * TraceTableReloaded message is broadcast.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTableImport extends ActionBase {

    public CsvTableImport() {
        visible     = true;
        category    = strings[6];
        cacheable   = false;
        bufferSize  = 512;
        }

    @Override
    protected void reset() {
        }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        try {

            String filename = parameters.string_get(strings[15],strings[9]);

            RefractionContext context = RefractionContext.getInstance();

            String importPath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[12]);
            String filePath = importPath + "" + filename + strings[13];

            // A missing file sets errorMessage and returns false before anything in the context is
            // touched.
            if (!Tools_FileSystem.exists_file(filePath)) {
                errorMessage = strings[17];
                return false;
                }

            progressMonitor.setMessage_Level1(strings[10]);

            BufferedReader reader = new BufferedReader(new FileReader(filePath));

            String line = reader.readLine();
            // An empty file shows an error dialog and returns false; the existing trace table
            // survives because closing and deleting it happen only after this check.
            if (line == null) {
                reader.close();;
                JOptionPane.showMessageDialog(null, strings[14], strings[2], JOptionPane.ERROR_MESSAGE);
                return false;
                }

            String tracePath = context.projectPath() + strings[18];

            // Closing comes first so the context stops using the table whose path is deleted next.
            context.closeTraceTable();

            Tools_FileSystem.deletePathIfExists(tracePath);

            tracePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[16]);

            Table_Abstract table = new Table_Memory();
            table.setName(strings[5]);

            ArrayList<String> headers = Tools_Strings.tokenizer_comma(line,true);

            DataType[] dataTypes = new DataType[headers.size()];
            
            int i=0;
            // Each header defaults to Float; if it ends with one of four suffixes from the string
            // table, its last two characters are cut off for the column name and the type is set
            // to match. The checks run in order, so if more than one suffix matched, the last one
            // checked wins; a 7-character header ending in the Int suffix becomes a 5-character
            // Int column.
            for (String h : headers) {
                DataType type = DataType.Float;
                String name = h;

                if (h.endsWith(strings[7])) { type = DataType.Double; name = h.substring(0, h.length()-2); }
                if (h.endsWith(strings[3])) { type = DataType.Float;  name = h.substring(0, h.length()-2); }
                if (h.endsWith(strings[0]))  { type = DataType.Int;    name = h.substring(0, h.length()-2); }
                if (h.endsWith(strings[1])) { type = DataType.Long;   name = h.substring(0, h.length()-2); }

                table.column_append(name, type);
                dataTypes[i++] = type;
                }

            TraceTable_Huge traceTable = new TraceTable_Huge(tracePath, strings[5], table, 8);

            ArrayList<String> tokens;

            line = reader.readLine();
            int count = 0;

            while (line != null) {

                // Tokens are written by position, so a line with more tokens than headers writes
                // past the declared columns, and a shorter line leaves its trailing cells
                // unwritten. Null and empty tokens get two different placeholder strings, and
                // every value is stored with putString whatever the column type.
                tokens = Tools_Strings.tokenizer_improved(line, ',');
                int row = table.row_increment();

                for (int column=0; column < tokens.size(); ++column) {

                    String s = tokens.get(column);
                    if (s == null) {
                        table.putString(row, column, strings[11]);
                        continue;
                        }
                    if (s.isEmpty()) {
                        table.putString(row, column, strings[8]);
                        continue;
                        }

                    table.putString(row, column, s);
                    }

                line = reader.readLine();

                // Flushing at 1000 rows and clearing the memory table keeps memory use bounded by
                // the batch size rather than the file size.
                if (table.row_count() >= 1000) {
                    traceTable.appendTable(table);
                    table.row_clear(false);
                    }

                ++count;

                // After 20000 data lines the message ends with "20000".
                if (count % 10000 == 0) {
                    String s = Integer.toString(count);
                    progressMonitor.setMessage_Level1(strings[4] + s);
                    }
                }

            // Rows left over after the loop are flushed here; 2500 data lines give two batches of
            // 1000 in the loop and 500 here.
            if (table.row_count() >= 1) {
                traceTable.appendTable(table);
                table.row_clear(false);
                }

            // finishedAppending must follow the last appendTable and come before the context
            // reloads the table.
            traceTable.finishedAppending(null);

            reader.close();

            context.reloadTraceTable();

            Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
            }

        catch (Exception ex){
            // Any failure is recorded, its message becomes errorMessage and hasError is set.
            ExceptionMonitor.add(ex);

            this.errorMessage = ex.getMessage();
            this.hasError = true;

            return false;
            }

        return true;
        }
    
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[19];
        int count = decode("", (char) 2, 107, decoded, 0);
        decode("", (char) 23, 118, decoded, count);
        strings = decoded;
    }

    /**
     * Splits data into chunks: the first holds firstLength characters, and after each chunk the
     * next character gives the following chunk's length. Each character is XORed with key and a
     * mask that cycles every seven positions, and each chunk is interned and stored from index
     * onward. The return value is the next free index, so a second call continues where the first
     * stopped.
     */
    private static int decode(String data, char firstLength, int key, String[] target, int index) {
        int length = data.length();
        int chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:  mask = 112; break;
                    case 1:  mask = 110; break;
                    case 2:  mask = 89;  break;
                    case 3:  mask = 102; break;
                    case 4:  mask = 97;  break;
                    case 5:  mask = 92;  break;
                    default: mask = 125; break;
                    }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) return index;
            chunkLength = data.charAt(position);
            }
    }
}
