/*
 * Recomputes one column of the project's trace table by passing its rows through a database in
 * blocks and writing the query results back. The run method reads a setting of the form name=text,
 * split on '=', and takes the field name from the part before it. In blocks of 5000 rows it copies
 * trace rows into one reused in-memory table, loads them into a new connection, executes the
 * setting-derived statement, queries the column back and stores each value at the matching trace
 * row. The static block fills the labels array used for setting keys, messages and SQL text.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class ColumnRefresh extends ActionBase 
{
    public ColumnRefresh()
    {
    	cancellable = true;
    	title = labels[4];
    	undoable = false;
    	bufferSize = 512;

        if (RefractionContext.getSharedFlags() == null)
        {
        }
        else
        {
        	setSharedFlags(new int[1]);
        }
    }

    @Override
    protected void reset()
    {
    }

    @Override
    public boolean run(IProgressMonitor progress)
    {
    	try
    	{
            String s = settings.string_get(labels[6], "");
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(s, '=');

            // A setting with no '=' yields fewer than two tokens; this returns false without
            // setting failed or errorMessage.
            if (tokens.size() < 2)
            {
                return false;
            }

            String fieldName = Tools_Strings.removeSpace(tokens.get(0));
            System.out.println(labels[9] + fieldName);

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getProject().traceTable();
            // An unknown column also returns false with failed left unset.
            if (!traceTable.column_exists(fieldName))
            {
                System.out.println(labels[10] + fieldName);
                return false;
            }

            progress.setMessage_Level1(labels[8]);
            // One in-memory table is reused for every block and cleared at the start of each pass.
            Table_Abstract samplingTable = new Table_Memory();
            samplingTable.setName(labels[3]);

            long traceRow = 0;
            int tracesPerQuery = 5000;
            int loadExtra = 1000;

            // The full setting text, prefixed with labels[2], is the statement executed once on
            // each block's connection.
            s = labels[2] + s;
            String createTableSql = labels[1] + fieldName + labels[7];
            long traceRowCount;
            double percent;
            // The row count is checked again on each pass; with 12000 rows, blocks start at 0,
            // 5000 and 10000, and the loop ends when traceRow reaches 15000.
            while (traceRow < traceTable.rowCount())
            {
                // Cancelling returns true, so rows already written stay changed and the run is not
                // marked failed.
                if (cancelled)
                {
                    return true;
                }
                traceRowCount = traceTable.rowCount();
                // For example, traceRow 10000 of 25000 rows reports 40 percent.
                percent = 100.0 * traceRow / traceRowCount;
                progress.setPercentDone(percent);

                samplingTable.row_clear(false);
                traceTable.populateTable(samplingTable, traceRow, tracesPerQuery);
                
                DatabaseConnection connection = JdbcTypes.createDefaultAccessor(true, labels[5]);
                connection.createTable(samplingTable);
                connection.insertRows(samplingTable, 0);
                connection.execute(s);
                // The result is capped at 6000 rows, 5000 per block plus loadExtra.
                Table_Abstract resultTable = connection.query(labels[0], createTableSql, tracesPerQuery + loadExtra);

                int traceCol = traceTable.column_indexOfColumn(fieldName);
                int resultCol = resultTable.column_indexOfColumn(fieldName);
                DataType colType;
                colType = traceTable.column_type(traceCol);
                int resultRowId;
                float fvalue;
                int ivalue;
                // Result row i is written to trace row traceRow + i, so the query's row order must
                // match the order of the sampled rows.
                for (resultRowId = 0; resultRowId < resultTable.row_count(); resultRowId++) 
                {
                    // Float columns are copied as floats; every other column type goes through
                    // getInt and putInt.
                    if (colType == DataType.Float || colType == DataType.Float)
                    {
                        fvalue = resultTable.getFloat(resultRowId, resultCol);
                        traceTable.putFloat(traceRow + resultRowId, traceCol, fvalue);
                    }
                    else
                    {
                        ivalue = resultTable.getInt(resultRowId, resultCol);
                        traceTable.putInt(traceRow + resultRowId, traceCol, ivalue);
                    }
                }
                // The queried table is dropped and the connection closed before the next block
                // opens its own connection.
                connection.dropTable(labels[0]);
                connection.close();
                connection = null;

                System.gc();
                System.gc();
                System.gc();
                
                traceRow += tracesPerQuery;
            }

            return true;

    	}
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
    		return false;
    	}
    }
    private static int[] sharedFlags;

    private static final String[] labels;
    
    public static void setSharedFlags(int[] sharedFlags)
    {
        ColumnRefresh.sharedFlags = sharedFlags;
    }
    
    public static int[] getSharedFlags()
    {
        return sharedFlags;
    }
    
    /**
     * Builds the strings with a two-pass loop. Each pass reads chunks from its source text and
     * XORs every character with mask ^ offset.
     */
    static
    {
        String[] strings = new String[11];
        int stringIndex = 0;
        String encoded = "";
        int chunkLength = 5;
        int position = 0;
        int mask = 84;
        boolean lastPart = false;
        setSharedFlags((int[])null);
        while (true)
        {
            // The first chunk has the fixed length chunkLength, and Math.min keeps the substring
            // inside the text.
            char[] cipherIn = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int processPos = 0; processPos < cipherIn.length; processPos++)
            {
                int offset;
                // The offset cycles through seven values by position within the chunk. For
                // example, position 8 gives 8 % 7 = 1, offset 87, and a key of 84 ^ 87 = 3.
                switch(processPos % 7)
                {
                case 0:
                	offset = 78;
                    break;

                case 1:
                	offset = 87;
                    break;

                case 2:
                	offset = 40;
                    break;

                case 3:
                	offset = 90;
                    break;

                case 4:
                	offset = 81;
                    break;

                case 5:
                	offset = 96;
                    break;

                case 6:
                default:
                	offset = 33;
                    break;
                }
                cipherIn[processPos] = (char)(cipherIn[processPos] ^ (mask ^ offset));
            }
            strings[(stringIndex++)] = new String(cipherIn).intern();

            position += chunkLength;
            // After the first chunk, the next character holds the next chunk's length and is
            // skipped.
            if (position < encoded.length())
            {
                // each following chunk is preceded by a character holding its length
                chunkLength = encoded.charAt(position);
                position++;
            }
            else if (lastPart)
            {
                break;
            }
            else
            {
                // When the first pass runs out of text, the second pass starts with length 14 and
                // mask 44. After that pass, the loop stops.
                encoded = "";
                chunkLength = 14;
                position = 0;
                mask = 44;
                lastPart = true;
            }
        }
        labels = strings;
    }
}
