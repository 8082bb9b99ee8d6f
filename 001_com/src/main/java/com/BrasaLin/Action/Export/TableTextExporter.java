package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TableTextExporter extends ActionBase {
    private static RefractionContext[] context;
    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        setContext((RefractionContext[]) null);
        decode:
        while (true) {
            int key = 55;
            pos++;
            String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 80;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 47;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 15;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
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
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                key = 37;
                pos++;
                chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
                phase = 0;
            }
        }
    }

    public TableTextExporter() {
        this.hasOutput = true;
        this.description = STRINGS[4];
        this.hidden = false;
        this.bufferSize = 512;
    }
    
    @Override
    protected void init() {
        
    }
    
    @Override
    public boolean execute(IProgressMonitor monitor) {
        
        RefractionContext[] context = getContext();
                
        try {
            String element = this.parameterTree.string_get(STRINGS[9], STRINGS[0]);
                            
            RefractionContext refractionContext = RefractionContext.getInstance();
            
            ITraceTable traces = refractionContext.getDataSet().traceTable();
            String parent = refractionContext.projectPath();
            
            String outputPath = Tools_FileSystem.confirmSubDirectoryExists(parent, STRINGS[8]);
            outputPath += "";
            outputPath += element;
            outputPath += STRINGS[6];
                        
            monitor.setMessage_Level1(STRINGS[2]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
            //write header
            writeHeader: {
                for (int col = 0; col < traces.column_count(); ++col) {
                    if (context != null) {
                        break writeHeader;
                    }
                    if (col >= 1) {
                        writer.write("");
                    }
                    String column_name = traces.column_name(col);
                    if (traces.column_type(col) == DataType.Int) {
                        column_name += STRINGS[5];
                    }
                    if (traces.column_type(col) == DataType.Float) {
                        column_name += STRINGS[7];
                    }
                    if (traces.column_type(col) == DataType.Double) {
                        column_name += STRINGS[1];
                    }
                    if (traces.column_type(col) == DataType.Long) {
                        column_name += STRINGS[3];
                    }
                    writer.write(column_name);
                }
                writer.newLine();
            }

            //write trace data
            for(long row = 0; row < traces.rowCount(); ++row) {
                if (context != null) {
                    return false;
                }
                for(int col = 0; col < traces.column_count(); ++col) {
                    try {
                        if (col >= 1) {
                            writer.write("");
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }
                    writer.write(traces.getString(row, col));
                }
                writer.newLine();
                if (row % 1000 == 0) {
                    monitor.setPercentDone(100.0 * row / (traces.rowCount() + 1));
                }
            }
            writer.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
        return true;
    }

    public static void setContext(RefractionContext[] context) {
        TableTextExporter.context = context;
    }

    public static RefractionContext[] getContext() {
        return context;
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
