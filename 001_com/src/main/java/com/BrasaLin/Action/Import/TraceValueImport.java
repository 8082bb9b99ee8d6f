/*
 * Fills a new Float column of the project trace table from a text file of per-trace values. Every
 * row of that column is first set to -9999, then the file is scanned line by line. A three-token
 * marker line gives a trace and shot number, and findEnsemble looks this pair up in the shot table
 * and loads the matching shot ensemble. Value lines that follow are numbered from 1 and passed to
 * setTraceValue, which finds that trace in the ensemble by a header key and writes the value plus
 * offset into the row named by another header. ensemble, the header indexes and valueColumn are
 * state that execute and findEnsemble set before setTraceValue reads them.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceValueImport extends ActionBase {

    /**
     * filePath starts empty, so execute returns false until it is set; offset is added to every
     * imported value.
     */
    public  String columnName  = strings[6];
    public  String filePath    = "";
    public  double offset      = 0;

    protected Table_Abstract shotTable;

    /**
     * Column indexes in the shot table, resolved by name at the start of execute.
     */
    protected int shotColumn     ;
    protected int traceColumn    ;
    protected int ensembleColumn ;
    protected int valueColumn    ;

    /**
     * Refreshed each time findEnsemble loads an ensemble.
     */
    protected int headerKeyIndex   ;
    protected int headerValueIndex ;

    protected Ensemble  ensemble;
    protected ITraceTable traceTable;

    public TraceValueImport() {

        visible     = true;
        category    = strings[4];
        cacheable   = false;
        bufferSize  = 512;
        }

    /**
     * Scans the shot table for the first row matching both numbers, then loads that row's ensemble
     * and looks up the two header entries. If no row matches, ensemble stays null and
     * setTraceValue ignores values until the next marker. Exceptions are logged and rethrown so
     * execute's catch also records them.
     */
    protected void findEnsemble(int traceNumber, int shotNumber) throws Exception {

        try {
            ensemble = null;

            RefractionContext context = RefractionContext.getInstance();

            for (int row=0; row < shotTable.row_count(); ++row) {

                int s = shotTable.getInt(row, shotColumn);
                int t = shotTable.getInt(row, traceColumn);

                if (s != shotNumber) continue;
                if (t != traceNumber) continue;

                int ensembleNumber = shotTable.getInt(row, ensembleColumn);

                ensemble = new Ensemble();
                context.ensemble_Shot(ensemble, ensembleNumber, false);

                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                headerKeyIndex   = dictionary.getEntryIndex(strings[3], strings[10]);
                headerValueIndex = ensemble.dictionary().getEntryIndex(strings[9], strings[1]);

                return;
                }
            }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
            }
    }

    /**
     * Example: value 1.5 with offset 0.25 stores 1.75. When no trace's key header equals
     * traceNumber, nothing is written and the row keeps -9999.
     */
    protected void setTraceValue(int traceNumber, float value) throws Exception {

        try {
            if (ensemble == null) return;

            value += (float) offset;

            for (int t=0; t < ensemble.traceCount(); ++t ) {
                int  keyValue = ensemble.trace(t).header().getInt(headerKeyIndex);

                if (keyValue != traceNumber) continue;

                // The row number comes from an int header widened to long.
                long rowNumber = ensemble.trace(t).header().getInt(headerValueIndex);

                traceTable.putFloat(rowNumber, valueColumn, value);

                return;
                }
            }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
            }
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {

        try {
            // A missing file returns false without setting errorMessage or hasError, unlike the
            // exception path.
            if (!Tools_FileSystem.exists_file(filePath)) return false;

            RefractionContext context = RefractionContext.getInstance();

            shotTable   = context.shotTable();
            shotColumn     = shotTable.column_indexOfColumn(strings[7]);
            traceColumn    = shotTable.column_indexOfColumn(strings[5]);
            ensembleColumn = shotTable.column_indexOfColumn(strings[0]);

            traceTable = context.getDataSet().traceTable();

            // column_append returns the new column's index, and each call appends another column.
            valueColumn = traceTable.column_append(columnName, DataType.Float);

            progressMonitor.setMessage_Level1(strings[8]);

            for (long traceRow=0; traceRow < traceTable.rowCount(); ++traceRow) {

                // -9999 marks rows the import never reaches; progress is updated every 10000 rows.
                traceTable.putFloat(traceRow, valueColumn, -9999f);

                if (traceRow % 10000 == 0) progressMonitor.setPercentDone(100.0 * (double) traceRow / (double) traceTable.rowCount());
                }

            progressMonitor.setPercentDone(0);
            progressMonitor.setMessage_Level1(strings[2]);

            BufferedReader reader = new BufferedReader(new FileReader(filePath));

            String  line = reader.readLine();

            // t numbers value lines since the last marker, starting at 1, and is incremented even
            // when a value line lacks exactly two tokens, so later values keep their positions.
            int t = 1;
            int traceNumber = -9999;
            int shotNumber = -9999;

            while (line != null) {

                // Cancelling breaks out of the loop, so the reader is still closed and the section
                // saved.
                if (cancelled) break;

                if (!line.startsWith("")) {
                    ArrayList<String> tokens = Tools_Strings.tokenizer(line);

                    if (tokens.size() >= 1) {

                        if (tokens.get(0).equalsIgnoreCase("")) {
                            if (tokens.size() == 2) {
                                // Malformed numbers throw NumberFormatException, which ends the
                                // import through the catch.
                                float value = Float.parseFloat(tokens.get(1));
                                setTraceValue(t, value);
                                }
                            ++t;
                            }

                        if (tokens.size() == 3) {
                            if (tokens.get(0).equalsIgnoreCase("")) {
                                // Each marker restarts trace numbering at 1 before the ensemble
                                // lookup.
                                t = 1;
                                traceNumber = Integer.parseInt(tokens.get(1));
                                shotNumber  = Integer.parseInt(tokens.get(2));

                                findEnsemble(traceNumber, shotNumber);
                                }
                            }
                        }
                    }

                line = reader.readLine();
                } // end while

            reader.close();

            // Only reached when reading ends normally or is cancelled; an exception skips it.
            traceTable.saveCurrentSection();
            }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);

            this.errorMessage = ex.getMessage();
            this.hasError = true;

            return false;
            }

        return true;
    }

    @Override
    protected void reset() {
    }
    
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[11];
        int count = decode("", (char) 6, 11, decoded, 0);
        decode("", (char) 5, 55, decoded, count);
        strings = decoded;
    }

    /**
     * Same chunked XOR scheme as in CsvTableImport, with a different seven-step mask cycle.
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
                    case 0:  mask = 16; break;
                    case 1:  mask = 62; break;
                    case 2:  mask = 69; break;
                    case 3:  mask = 85; break;
                    case 4:  mask = 70; break;
                    case 5:  mask = 69; break;
                    default: mask = 18; break;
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
