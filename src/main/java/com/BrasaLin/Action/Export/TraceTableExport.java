package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExport extends ActionBase
{
    private static int[] flags;
    private static final String[] strings;
    
    // Decodes the string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        final int[] initialFlags = new int[5];
        char chunkLength = '\u0004';
        setFlags(initialFlags);
        int position = -1;
        outer:
        while (true) {
            int key = 55;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 94;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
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
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                }
                key = 44;
                position++;
                chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                phase = 0;
            }
        }
    }
    
    public TraceTableExport() {
        requiresProject = true;
        actionName = strings[2];
        interactive = false;
        bufferSize = 512;
    }
    
    @Override
    protected void reset() {
    }
    
    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final int[] flags = getFlags();
        try {
            final String fileName = this.parameters.string_get(strings[3], strings[9]);
            final RefractionSession session = RefractionSession.getInstance();
            final ITraceTable traceTable = session.getProject().traceTable();
            final String exportPath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[5]) + "" + fileName + strings[0];
            progressMonitor.setMessage_Level1(strings[6]);
            final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(exportPath));
            int i = 0;
            while (i < traceTable.column_count()) {
                try {
                    if (flags == null) {
                        break;
                    }
                    try {
                        if (i >= 1) {
                            bufferedWriter.write("");
                        }
                        String header = traceTable.column_name(i);
                        if (traceTable.column_type(i) == DataType.Int) {
                            header = header + strings[4];
                        }
                        if (traceTable.column_type(i) == DataType.Float) {
                            header = header + strings[8];
                        }
                        if (traceTable.column_type(i) == DataType.Double) {
                            header = header + strings[7];
                        }
                        if (traceTable.column_type(i) == DataType.Long) {
                            header = header + strings[1];
                        }
                        bufferedWriter.write(header);
                        ++i;
                    }
                    catch (Exception e) {
                        throw unwrap(e);
                    }
                }
                catch (Exception e) {
                    throw unwrap(e);
                }
            }
            bufferedWriter.newLine();
            long row = 0L;
            while (row < traceTable.rowCount()) {
                if (flags == null) {
                    return false;
                }
                int column = 0;
                while (column < traceTable.column_count()) {
                    try {
                        if (column >= 1) {
                            bufferedWriter.write("");
                        }
                    }
                    catch (Exception e) {
                        throw unwrap(e);
                    }
                    bufferedWriter.write(traceTable.getString(row, column));
                    ++column;
                }
                bufferedWriter.newLine();
                if (row % 1000L == 0L) {
                    progressMonitor.setPercentDone(100.0 * row / (traceTable.rowCount() + 1L));
                }
                ++row;
            }
            bufferedWriter.close();
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
    }
    
    public static void setFlags(final int[] flags) {
        TraceTableExport.flags = flags;
    }
    
    public static int[] getFlags() {
        return TraceTableExport.flags;
    }
    
    private static Exception unwrap(final Exception ex) {
        return ex;
    }
}
