/*
 * Rebuilds an output directory of synthetic survey data: it deletes any previous shot, receiver
 * and binary picks files and the directory itself, then generates geometry and a velocity model
 * from the parameter tree. It then recreates the directory and writes the shot and receiver tables
 * as fixed-size little-endian binary records, followed by the picks file. The shared creator field
 * carries the generated model from execute into the two writer helpers, so those helpers only work
 * after execute has built it. Any failure is logged to ExceptionMonitor and reported as a false
 * result rather than thrown.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExporter extends ActionBase {
    public String outputPath;
    public ParameterTree parameters;
    /**
     * Set in execute and read by writeBinaryPicks, so it is null until execute has reached the
     * generation step.
     */
    protected SyntheticCreator creator;
    /**
     * Filled once by the static block below; indexes into it supply messages, file suffixes and
     * column names.
     */
    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001d';
        int pos = -1;
        decode:
        while (true) {
            int key = 60;
            pos++;
            // Each chunk's length is read from the character just before it, and the length of the
            // first chunk is preset above.
            String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 62;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 114;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    // Each character is XORed with the current key combined with a mask that
                    // cycles over seven values by position.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 5;
                pos++;
                chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
                phase = 0;
            }
        }
    }

    /**
     * The hasOutput, description, hidden and bufferSize fields are inherited from ActionBase, and
     * the description text comes from the decoded table.
     */
    public SyntheticDataExporter() {
        this.hasOutput = false;
        this.description = STRINGS[23];
        this.hidden = false;
        this.bufferSize = 512;
    }
    
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            // The three output paths are built by appending fixed suffixes to outputPath, so
            // outputPath must already be set when execute runs.
            String shotFilePath = this.outputPath + STRINGS[10];
            String recvFilePath = this.outputPath + STRINGS[18];
            String binFilePath = this.outputPath + STRINGS[17];
            
            // Stale outputs are removed first, and a failed delete aborts the whole export before
            // anything is generated.
            File binPicks = new File(binFilePath);
            if (binPicks.exists()) {
                boolean deleted = binPicks.delete();
                if (!deleted) {
                    throw new Exception(STRINGS[3] + binFilePath);
                }
            }

            File shotFile = new File(shotFilePath);
            if (shotFile.exists()) {
                boolean deleted = shotFile.delete();
                if (!deleted) {
                    throw new Exception(STRINGS[24] + shotFilePath);
                }
            }

            File recvFile = new File(recvFilePath);
            if (recvFile.exists()) {
                boolean deleted = recvFile.delete();
                if (!deleted) {
                    throw new Exception(STRINGS[24] + recvFilePath);
                }
            }

            // File.delete only removes a directory when it is empty, so this throws if anything
            // other than the removed files is still inside it.
            File rootDir = new File(this.outputPath);
            if (rootDir.exists()) {
                boolean deleted = rootDir.delete();
                if (!deleted) {
                    throw new Exception(STRINGS[24] + this.outputPath);
                }
            }

            // Geometry must be created before the velocity model is set and before the shot and
            // receiver tables are read from the creator.
            this.creator = new SyntheticCreator();
            this.creator.createGeometry(this.parameters);
            this.creator.setVelocityModel(this.parameters);
            Table_Abstract table_shots = this.creator.getShotTable();
            Table_Abstract table_receivers = this.creator.getReceiverTable();
            
            int nShots = table_shots.row_count();
            int nReceivers = table_receivers.row_count();
            try {
                System.out.println(STRINGS[6] + Integer.toString(nShots));
                System.out.println(STRINGS[16] + Integer.toString(nReceivers));
                // mkdir does not create missing parent directories, so the parent of outputPath
                // has to exist already.
                if (!rootDir.mkdir()) {
                    throw new Exception(STRINGS[0] + this.outputPath);
                }
            } catch (Exception e) {
                throw passThrough(e);
            }
                

            System.out.println(STRINGS[4]);
            // Receivers are written by the same routine as shots, so both tables share the same
            // 72-byte record layout.
            writeShotTable(table_shots, shotFile);
            System.out.println(STRINGS[15]);
            writeShotTable(table_receivers, recvFile);
            System.out.println(STRINGS[13]);
            // Runs last, because the picks come from the creator after both tables have been
            // written.
            writeBinaryPicks(binPicks);
            
            System.out.println(STRINGS[26]);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
        
        return true;
    }

    
    /**
     * Writes one record per table row in a single buffered channel write; the column lookups use
     * the table's own name to find its id column.
     */
    private void writeShotTable(Table_Abstract table, File file) throws Exception {
        RefractionContext[] context = TableTextExporter.getContext();
        FileOutputStream io;
        try {
            // Opening the stream creates the file, or truncates it if it already exists.
            io = new FileOutputStream(file);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        String file_name = file.getAbsolutePath();
                        throw new Exception(STRINGS[22] + file_name);
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }
            }

            FileChannel channel = io.getChannel();            

            int reserved = 1341;
            int row_count = table.row_count();
            int file_record_size = 72;
            // Each record is six 4-byte ints plus six 8-byte doubles, which is 24 + 48 = 72 bytes,
            // so a table of 3 rows needs a 216-byte buffer.
            int buffer_size = row_count * file_record_size;
            ByteBuffer buffer = ByteBuffer.allocate(buffer_size);
            // Little-endian order applies to every int and double that is put into the buffer
            // below.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            String table_name = table.name();
            String id_str = table_name + STRINGS[25];
                    
            int id_index = table.column_indexOfColumn(id_str);
            int label_index = table.column_indexOfColumn(STRINGS[14]);
            int shot_point_index = table.column_indexOfColumn(STRINGS[11]);
            int stat_index = table.column_indexOfColumn(STRINGS[21]);
            int tracking_index = table.column_indexOfColumn(STRINGS[19]);

                    
            int x_index = table.column_indexOfColumn(STRINGS[7]);
            int y_index = table.column_indexOfColumn(STRINGS[8]);
            int z_index = table.column_indexOfColumn(STRINGS[20]);
                    
            // The value -999 marks an optional offset column as absent, and the loop then writes
            // 0.0 in its place so every record keeps its full 72 bytes.
            int AngleCAlongOffset_index = -999;
            if (table.column_exists(STRINGS[28])) {
                AngleCAlongOffset_index = table.column_indexOfColumn(STRINGS[27]);
            } 
            int DistCOrthoOffset_index = -999;
            if (table.column_exists(STRINGS[2])) {
                DistCOrthoOffset_index = table.column_indexOfColumn(STRINGS[9]);
            }
            int DistCVerticalOffset_index = -999;
            if (table.column_exists(STRINGS[1])) {
                DistCVerticalOffset_index = table.column_indexOfColumn(STRINGS[5]);
            }
            
            writeRecords: {
                for (int row = 0; row < row_count; ++row) {
                    // The same constant is written at the start of every record, ahead of the five
                    // integer columns.
                    buffer.putInt(90909);
                    buffer.putInt(table.getInt(row, id_index));
                    buffer.putInt(table.getInt(row, shot_point_index)); //shotpoint
                    buffer.putInt(table.getInt(row, stat_index)); //stat index
                    buffer.putInt(table.getInt(row, tracking_index)); //tracking
                    buffer.putInt(table.getInt(row, label_index));
                    
                    buffer.putDouble(table.getDouble(row, x_index)); //x
                    buffer.putDouble(table.getDouble(row, y_index)); //y
                    buffer.putDouble(table.getDouble(row, z_index)); //z
                    // context is the static value held by TableTextExporter, and any non-null
                    // value leaves the loop before the buffer is flipped or written.
                    if (context != null) {
                        // nothing is written to the file in this case
                        break writeRecords;
                    }
                    if (AngleCAlongOffset_index >= 0) {
                        buffer.putDouble(table.getDouble(row, AngleCAlongOffset_index));
                    } else {  
                        buffer.putDouble(0.0);
                    }       
                    if (DistCOrthoOffset_index >= 0) {
                        buffer.putDouble(table.getDouble(row, DistCOrthoOffset_index)); 
                    } else {  
                        buffer.putDouble(0.0);
                    }
                    if (DistCVerticalOffset_index >= 0) {
                        buffer.putDouble(table.getDouble(row, DistCVerticalOffset_index));
                    } else {  
                        buffer.putDouble(0.0);
                    }     
                }
                // flip sets the limit to the number of bytes written and the position to zero, so
                // the channel writes exactly the bytes filled in above.
                buffer.flip();

                channel.write(buffer);
            }
            // The channel is closed before the stream is flushed and closed, and both happen only
            // when no exception was raised earlier.
            channel.close();
            io.flush();
            io.close();
        } catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Depends on creator having been built by execute; otherwise the call below fails with a
     * NullPointerException.
     */
    private void writeBinaryPicks(File file) throws Exception {
        FileOutputStream io;
        try {
            io = new FileOutputStream(file);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        String file_name = file.getAbsolutePath();
                        throw new Exception(STRINGS[12] + file_name);
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }
            }

            FileChannel channel = io.getChannel();            

            // The buffer holds three ints, or 12 bytes, and filling it and writing to the channel
            // are left to createBinaryPicks.
            int buffer_size = Integer.BYTES * 3;
            ByteBuffer buffer = ByteBuffer.allocate(buffer_size);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.creator.createBinaryPicks(buffer, channel);
            channel.close();
            io.flush();
            io.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the original exception with
     * its type and stack trace intact.
     */
    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
