package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleExporter extends ActionBase
{
    public String columnName = "";
    public String fileName = "";

    protected String rowFormat = strings[23];
    protected String valueFormat = strings[27];
    protected String label = strings[6];

    protected String emptyFormat = "";

    private static final String[] strings;

    // Decodes the encoded string table into strings.
    static
    {
        String[] decoded = new String[33];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true)
        {
            int key = 108;
            pos++;
            String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 14;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 87;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 56;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }

                String value = new String(chars).intern();
                switch (pass)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = '$';
                        pos = -1;
                        break;
                }
                key = 106;
                pos++;
                chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
                pass = 0;
            }
        }
    }

    public EnsembleExporter() {
        enabled = true;
        title = strings[22];
        cancellable = false;
        bufferSize = 512;
    }

    protected BufferedWriter writeHeader()
    {
        try
        {

            Date date = new Date();
            String dateString = date.toString();

            String v = String.format(strings[12], columnName);

            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
            writer.write(strings[21]);
            writer.newLine();
            writer.write(strings[16]);
            writer.newLine();
            writer.write(strings[15] + dateString);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(strings[30]);
            writer.newLine();
            writer.write(strings[31]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write("");
            writer.newLine();

            writer.write(strings[17]);
            writer.newLine();
            writer.write(strings[9]);
            writer.newLine();
            writer.write(strings[25]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(strings[8]);
            writer.newLine();

            writer.write(v);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(strings[14]);
            writer.newLine();

            return writer;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }


    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        RefractionContext[] contexts = TableTextExporter.getContext();

        try
        {
            String tableName = strings[26];
            
            RefractionContext context = RefractionContext.current();

            if(!context.traceTables().traceTable().column_exists(strings[29]))
            {
                failed = true;
                errorMessage = strings[24];
                return false;
            }

            if(!context.traceTables().traceTable().column_exists(columnName))
            {
                failed = true;
                errorMessage = strings[11];
                return false;
            }

            boolean isInt;
            int index = context.traceTables().traceTable().column_indexOfColumn(columnName);

            DataType type = context.traceTables().traceTable().column_type(index);

            switch (type)
            {
                case Int:
                case Short:
                    isInt = true;
                    break;
                default:
                    isInt = false;
                    break;
            }

            ParameterTree params = context.parameters();

            int minOffset = params.int_get(strings[20], -99999);

            int maxOffset = context.parameters().int_get(strings[1], -99999);

            if(minOffset >= maxOffset)
            {
                failed = true;
                errorMessage = strings[4];
                return false;
            }

            DatabaseConnection database = context.database();

            Table_Abstract table = database.query(strings[18], tableName, 2000000);

            int lineIndex = table.column_indexOfColumn(strings[5]);
            int pointIndex = table.column_indexOfColumn(strings[10]);
            int sequenceIndex = table.column_indexOfColumn(strings[32]);
            int ensembleIndex = table.column_indexOfColumn(strings[2]);

            EnsembleTrace trace;
            Ensemble ensemble = new Ensemble();


            BufferedWriter writer = writeHeader();

            for (int i = 0; i < table.row_count(); i++)
            {
                int line_id = table.getInt(i, lineIndex);
                int point_id = table.getInt(i, pointIndex);
                int sequence_id = table.getInt(i, sequenceIndex);
                int ensemble_id = table.getInt(i, ensembleIndex);

                ensemble.clearTraces(false);

                context.traceTables().populateEnsemble(ensemble, strings[19], ensemble_id, ensemble_id);

                HashMap_Integer offsets = new HashMap_Integer();

                int off_index = ensemble.dictionary().getEntryIndex(strings[0], strings[28]);
                int value_index = ensemble.dictionary().getEntryIndex(strings[7], columnName);
                int bad_index = -9999;

                if(ensemble.dictionary().containsEntry(strings[7], strings[13]))
                {
                    bad_index = ensemble.dictionary().getEntryIndex(strings[7], strings[3]);
                }

                writer.write(String.format(rowFormat, point_id, line_id));
                writer.newLine();

                for (int j = 0; j < ensemble.traceCount(); j++)
                {
                    trace = ensemble.trace(j);

                    int offset = trace.header().getInt(off_index);

                    offsets.put(offset, j);
                }

                for (int j = minOffset; j <= maxOffset; j++)
                {
                    boolean hasRead = false;

                    if (offsets.containsKey(j))
                    {
                        boolean isBad = false;

                        int index2 = offsets.get(j);
                        trace = ensemble.trace(index2);

                        if (bad_index >= 0)
                        {
                            isBad = trace.header().getBool(bad_index);
                        }

                        if(!isBad)
                        {
                            int value = ensemble.trace(index2).header().getInt(value_index);

                            if(value > -9998)
                            {
                                String s = String.format(valueFormat, Integer.toString(value));
                                writer.write(s);
                                writer.newLine();

                                hasRead = true;
                            }
                        }
                    }

                    if(!hasRead)
                    {
                        writer.write(String.format(emptyFormat));
                        writer.newLine();
                    }

                }

                monitor.setPercentDone((100.0 * i) / table.row_count());
            }

            writer.close();

            return true;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
        }

        return false;
    }

    @Override
    protected void reset()
    {
    }
}
