/*
 * Builds a synthetic survey from a parameter tree and writes it as three binary files under one
 * output path: shot records, receiver records and picks. execute first deletes any earlier copies
 * of the three files and then the output directory. It then has a SyntheticCreator build geometry
 * and a velocity model, recreates the directory, writes both tables through writeTableRecords, and
 * finally hands a file channel to the creator for the picks. The creator field carries state from
 * execute into writePicksFile. Messages, file suffixes and column names come from a string table
 * built once in the static initializer.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticExport extends ActionBase
{
    /**
     * Used as the directory path, and each of the three file paths is this same string with a
     * suffix from the string table appended, so all four locations derive from this one value.
     */
    public String outputPath;
    /**
     * Given to the creator twice, once for geometry and once for the velocity model; it must be
     * set before execute runs.
     */
    public ParameterTree parameters;
    /**
     * Built fresh in each execute call and read later by writePicksFile, so picks can only be
     * written after execute has created this object.
     */
    protected SyntheticCreator creator;
    /**
     * Filled once by the static initializer and read only by position.
     */
    private static final String[] strings;
    
    // Decodes the string table
    static {
        // Sized for exactly 29 entries; the loop below appends one string per chunk, so both
        // sources together may yield at most 29 chunks.
        String[] decoded = new String[29];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        // Chunk lengths are stored inline: the first length is 8, and after each chunk the
        // character at the new position gives the next chunk's length, which position++ then steps
        // past.
        outer:
        while (true) {
            // The first source is read with key 85; after the second source is installed the key
            // becomes 34.
            int key = 85;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // Masks repeat every 7 characters, so characters 1 and 8 of a chunk share mask
                    // 73.
                    switch (index % 7) {
                        case 0:
                            mask = 17;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 6;
                            break;
                        case 3:
                            mask = 26;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    // Each character is XORed with key ^ mask; for key 85 and mask 73 that is 85 ^
                    // 73 = 28, and XOR with the same value undoes itself.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                // Phase -1 jumps back to the outer loop for each further chunk of the first
                // source; once that source runs out it installs the second one and drops into
                // phase 0, which stays in the inner loop and publishes the array when its own
                // source is exhausted.
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                key = 34;
                position++;
                chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                phase = 0;
            }
        }
    }
    
    /**
     * Sets the base-class flags so the action runs without an open project and non-interactively;
     * the action name comes from the string table.
     */
    public SyntheticExport() {
        requiresProject = false;
        actionName = strings[6];
        interactive = false;
        bufferSize = 512;
    }
    
    /**
     * Returns true only after the shot, receiver and picks files are all written; any exception on
     * the way, including a failed delete or mkdir, goes to ExceptionMonitor and the method returns
     * false.
     */
    @Override
    public boolean execute(final IProgressMonitor monitor) {
        try {
            String shotFilePath = this.outputPath + strings[25];
            String receiverFilePath = this.outputPath + strings[27];
            String picksFilePath = this.outputPath + strings[16];
            final File picksFile = new File(picksFilePath);
            // An existing picks file is removed first; if the delete fails, an exception naming
            // the path is thrown, which aborts the whole export.
            if (picksFile.exists()) {
                final boolean deleted = picksFile.delete();
                try {
                    if (!deleted) {
                        throw new Exception(strings[4] + picksFilePath);
                    }
                }
                catch (Exception e) {
                    throw unwrap(e);
                }
            }
            final File shotFile = new File(shotFilePath);
            if (shotFile.exists()) {
                final boolean deleted = shotFile.delete();
                try {
                    if (!deleted) {
                        throw new Exception(strings[12] + shotFilePath);
                    }
                }
                catch (Exception e2) {
                    throw unwrap(e2);
                }
            }
            final File receiverFile = new File(receiverFilePath);
            if (receiverFile.exists()) {
                final boolean deleted = receiverFile.delete();
                try {
                    if (!deleted) {
                        throw new Exception(strings[12] + receiverFilePath);
                    }
                }
                catch (Exception e3) {
                    throw unwrap(e3);
                }
            }
            // The directory is handled after the files because File.delete removes a directory
            // only when it is empty; any other content still inside makes this fail and stops the
            // export.
            final File outputDirectory = new File(this.outputPath);
            if (outputDirectory.exists()) {
                final boolean deleted = outputDirectory.delete();
                try {
                    if (!deleted) {
                        throw new Exception(strings[12] + this.outputPath);
                    }
                }
                catch (Exception e4) {
                    throw unwrap(e4);
                }
            }
            // A new creator per run builds geometry and then the velocity model from the same
            // parameters; only afterwards are the shot and receiver tables read from it.
            this.creator = new SyntheticCreator();
            this.creator.createGeometry(this.parameters);
            this.creator.setVelocityModel(this.parameters);
            final Table_Abstract shotTable = this.creator.getShotTable();
            final Table_Abstract receiverTable = this.creator.getReceiverTable();
            final int shotCount = shotTable.row_count();
            final int receiverCount = receiverTable.row_count();
            try {
                System.out.println(strings[28] + Integer.toString(shotCount));
                System.out.println(strings[20] + Integer.toString(receiverCount));
                // mkdir returns false if the directory still exists or its parent is missing;
                // either case throws before any file is written.
                final boolean created = outputDirectory.mkdir();
                try {
                    if (!created) {
                        throw new Exception(strings[3] + this.outputPath);
                    }
                }
                catch (Exception e5) {
                    throw unwrap(e5);
                }
            }
            catch (Exception e6) {
                throw unwrap(e6);
            }
            System.out.println(strings[23]);
            // Files are written in a fixed order, shot records, then receiver records, then picks,
            // each preceded by a console message.
            this.writeTableRecords(shotTable, shotFile);
            System.out.println(strings[13]);
            this.writeTableRecords(receiverTable, receiverFile);
            System.out.println(strings[9]);
            this.writePicksFile(picksFile);
            System.out.println(strings[0]);
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    // Writes one fixed-size little-endian record of 72 bytes per table row
    private void writeTableRecords(final Table_Abstract table, final File file) throws Exception {
        // Calling the static getter initializes TraceTableExport, whose static block stores a
        // five-element array, so this is true unless setFlags has since been given null.
        boolean flagsSet = TraceTableExport.getFlags() != null;
        try {
            // Opening the stream creates the file or truncates an existing one.
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                if (!file.exists()) {
                    try {
                        final boolean newFile = file.createNewFile();
                        try {
                            if (!newFile) {
                                throw new Exception(strings[17] + file.getAbsolutePath());
                            }
                        }
                        catch (Exception e) {
                            throw unwrap(e);
                        }
                    }
                    catch (Exception e2) {
                        throw unwrap(e2);
                    }
                }
                final FileChannel channel = fileOutputStream.getChannel();
                final int reservedValue = 1341;
                final int rowCount = table.row_count();
                // One buffer holds the whole table at 72 bytes per row, for example 1,000 rows
                // need 72,000 bytes; each row is six ints (24 bytes) plus six doubles (48 bytes).
                final ByteBuffer buffer = ByteBuffer.allocate(rowCount * 72);
                // Little-endian, so every int and double in a record is stored low byte first.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The key column name is the table's own name plus a suffix, which lets one method
                // serve both the shot table and the receiver table.
                final int tableKeyColumn = table.column_indexOfColumn(table.name() + strings[26]);
                final int fifthIntColumn = table.column_indexOfColumn(strings[5]);
                final int secondIntColumn = table.column_indexOfColumn(strings[21]);
                final int thirdIntColumn = table.column_indexOfColumn(strings[19]);
                final int fourthIntColumn = table.column_indexOfColumn(strings[14]);
                final int firstDoubleColumn = table.column_indexOfColumn(strings[7]);
                final int secondDoubleColumn = table.column_indexOfColumn(strings[18]);
                final int thirdDoubleColumn = table.column_indexOfColumn(strings[11]);
                // -999 marks an optional column that is absent; the row loop then writes 0.0 in
                // its place so each full record keeps its 72-byte size.
                int firstOptionalColumn = -999;
                if (table.column_exists(strings[22]))
                {
                    firstOptionalColumn = table.column_indexOfColumn(strings[10]);
                }
                int secondOptionalColumn = -999;
                if (table.column_exists(strings[2]))
                {
                    secondOptionalColumn = table.column_indexOfColumn(strings[15]);
                }
                int thirdOptionalColumn = -999;
                if (table.column_exists(strings[8]))
                {
                    thirdOptionalColumn = table.column_indexOfColumn(strings[24]);
                }
                int row = 0;
                while (row < rowCount) {
                    // Each record starts with the constant 90909, followed by the key, four int
                    // columns and three double columns, 48 bytes up to the check below.
                    buffer.putInt(90909);
                    buffer.putInt(table.getInt(row, tableKeyColumn));
                    buffer.putInt(table.getInt(row, secondIntColumn));
                    buffer.putInt(table.getInt(row, thirdIntColumn));
                    buffer.putInt(table.getInt(row, fourthIntColumn));
                    buffer.putInt(table.getInt(row, fifthIntColumn));
                    buffer.putDouble(table.getDouble(row, firstDoubleColumn));
                    buffer.putDouble(table.getDouble(row, secondDoubleColumn));
                    buffer.putDouble(table.getDouble(row, thirdDoubleColumn));
                    // When flags are null the loop ends here after the first row's first 48 bytes,
                    // and only those bytes reach the file.
                    if (!flagsSet) {
                        break;
                    }
                    try {
                        try {
                            if (firstOptionalColumn >= 0) {
                                buffer.putDouble(table.getDouble(row, firstOptionalColumn));
                            }
                            else {
                                buffer.putDouble(0.0);
                            }
                        }
                        catch (Exception e3) {
                            throw unwrap(e3);
                        }
                        try {
                            try {
                                if (secondOptionalColumn >= 0) {
                                    buffer.putDouble(table.getDouble(row, secondOptionalColumn));
                                }
                                else {
                                    buffer.putDouble(0.0);
                                }
                            }
                            catch (Exception e4) {
                                throw unwrap(e4);
                            }
                            try {
                                try {
                                    if (thirdOptionalColumn >= 0) {
                                        buffer.putDouble(table.getDouble(row, thirdOptionalColumn));
                                    }
                                    else {
                                        buffer.putDouble(0.0);
                                    }
                                }
                                catch (Exception e5) {
                                    throw unwrap(e5);
                                }
                                // row advances only after all six doubles are put, so an exception
                                // midway leaves the record incomplete and propagates up to
                                // execute.
                                ++row;
                            }
                            catch (Exception e6) {
                                throw unwrap(e6);
                            }
                        }
                        catch (Exception e7) {
                            throw unwrap(e7);
                        }
                    }
                    catch (Exception e8) {
                        throw unwrap(e8);
                    }
                }
                // flip limits the buffer to the bytes actually put, so a loop that stopped early
                // writes only what it produced.
                buffer.flip();
                // The whole table goes out in one channel write; closing the channel obtained from
                // the stream also closes that stream.
                channel.write(buffer);
                channel.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            catch (Exception e9) {
                throw unwrap(e9);
            }
        }
        catch (Exception e10) {
            throw e10;
        }
    }
    
    /**
     * Writes the picks by handing the open channel and a 12-byte little-endian buffer to the
     * creator, which fills and writes them itself; execute must have set the creator first,
     * otherwise the call fails on a null creator.
     */
    private void writePicksFile(final File file) throws Exception {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                if (!file.exists()) {
                    try {
                        final boolean newFile = file.createNewFile();
                        try {
                            if (!newFile) {
                                throw new Exception(strings[1] + file.getAbsolutePath());
                            }
                        }
                        catch (Exception e) {
                            throw unwrap(e);
                        }
                    }
                    catch (Exception e2) {
                        throw unwrap(e2);
                    }
                }
                final FileChannel channel = fileOutputStream.getChannel();
                final ByteBuffer buffer = ByteBuffer.allocate(12);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                this.creator.createBinaryPicks(buffer, channel);
                channel.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            catch (Exception e3) {
                throw unwrap(e3);
            }
        }
        catch (Exception e4) {
            throw e4;
        }
    }
    
    /**
     * Returns its argument unchanged, so every catch-and-rethrow passes the original exception up
     * to execute's handler.
     */
    private static Exception unwrap(final Exception ex) {
        return ex;
    }
}
