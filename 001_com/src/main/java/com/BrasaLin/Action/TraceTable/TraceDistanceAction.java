/*
 * Counts, for each shot and receiver that appears in the trace table, its traces and its nearest
 * and farthest shot-to-receiver distance, then writes these figures into new columns of the shot
 * and receiver tables. execute walks every trace row and resolves its shot and receiver keys to
 * table rows through the context's index maps. It builds per-key TraceStats in the two instance
 * maps, then calls writeStats once per table, receivers first. Column names come from a static
 * array that is filled when the class loads.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * This action is used to calculate the distance to each receiver in the trace table and then store this info in the shot and receiver tables.
 */
public class TraceDistanceAction extends ActionBase {

    /**
     * Per-shot accumulators keyed by shot key. execute fills them and never clears them, so
     * running execute twice on one instance adds to the earlier totals.
     */
    protected HashMap_Integers<TraceStats> shotStats = new HashMap_Integers();

    /**
     * This class is used to store the distances for each source or receiver point.
     */
    protected class TraceStats {

        /**
         * hits rises for every trace whose shot and receiver are both indexed. count rises only
         * when the trace also passes the flag and weight test in execute.
         */
        public int count = 0;
        public int hits = 0;
        public double maxDistance = 0;
        /**
         * Starts at 1e20 so the first addDistance replaces it. A key whose traces were all flagged
         * keeps 1e20 here and 0 in maxDistance, and writeStats writes those values unchanged.
         */
        public double minDistance = 1e20;
        public int key;

        public TraceStats(int keyValue) {
            key = keyValue;
            if (RefractionContext.getLookupValues() != null) {
                TraceDistanceAction.setLookupStrings(new String[1]);
            }
        }

        /**
         * Each call can only widen the min/max range, so the order of traces does not change the
         * result.
         */
        public void addDistance(double distance) {
            if (distance < minDistance) minDistance = distance;
            if (distance > maxDistance) maxDistance = distance;
        }

        public void increment() {
            count++;
        }

    }

    protected HashMap_Integers<TraceStats> receiverStats = new HashMap_Integers();

    public TraceDistanceAction() {
        String[] lookup = getLookupStrings();
        enabled = true;
        description = columnNames[16];
        repeatable = false;
        bufferSize = 512;
        active = true;
        if (lookup != null) {
            RefractionContext.setLookupValues(new int[5]);
        }
    }

    /**
     * This method writes the stats to the given table using the given stats.
     *
     * @param stats The stats to output to the shot or receiver table.
     * @param table The output table, receivers or shots typically.
     */
    protected void writeStats(HashMap_Integers<TraceStats> stats, Table_Abstract table) {
        String[] lookup = getLookupStrings();
        try {
            // Rows are matched to stats through a key column whose name is the table's own name
            // plus a fixed suffix, which lets one method serve both tables.
            int keyIndex = table.column_indexOfColumn(table.name() + columnNames[1]);
            // Four columns are appended on every call, before any row is filled.
            int countIndex = table.column_append(columnNames[8], DataType.Int);
            int hitIndex = table.column_append(columnNames[10], DataType.Int);
            int minDistanceIndex = table.column_append(columnNames[2], DataType.Double);
            int maxDistanceIndex = table.column_append(columnNames[12], DataType.Double);

            int hitCount;
            double minDistance;
            double maxDistance;
            int count;
            for (int row = 0; row < table.row_count(); row++) {
                int key = table.getInt(row, keyIndex);
                // Defaults for a row whose key never appeared in a valid trace, so such rows get
                // zero in all four columns.
                hitCount = 0;
                count = 0;
                minDistance = 0;
                maxDistance = 0;
                if (lookup != null) {
                    return;
                }
                if (stats.containsKey(key)) {
                    hitCount = stats.get(key).count;
                    count = stats.get(key).hits;
                    minDistance = stats.get(key).minDistance;
                    maxDistance = stats.get(key).maxDistance;
                }
                // The column appended at countIndex receives TraceStats.count, and the one at
                // hitIndex receives TraceStats.hits.
                table.putInt(row, countIndex, hitCount);
                table.putInt(row, hitIndex, count);
                table.putDouble(row, minDistanceIndex, minDistance);
                table.putDouble(row, maxDistanceIndex, maxDistance);
                if (lookup != null) {
                    break;
                }
            }
            // The filled columns are saved through the context's database only after every row has
            // been written.
            RefractionContext context = RefractionContext.getInstance();
            context.database().saveColumn(table, columnNames[7]);
            context.database().saveColumn(table, columnNames[25]);
            context.database().saveColumn(table, columnNames[14]);
            context.database().saveColumn(table, columnNames[9]);
        } catch (Exception e) {
            // Errors are recorded and not rethrown, so execute still returns true after a failed
            // write.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean execute(IProgressMonitor progress) {
        String[] lookup = getLookupStrings();
        try {
            RefractionContext context = RefractionContext.getInstance();

            ITraceTable_Wrapper traceWrapper = context.traceTableWrapper();
            ITraceTable traceTable = traceWrapper.traceTable();
            // Stays -9999 unless the checked column exists in the trace table; the receiver key
            // index below follows the same rule.
            int shotKeyIndex = -9999;
            if (traceTable.column_exists(columnNames[15])) shotKeyIndex = traceTable.column_indexOfColumn(columnNames[23]);

            int receiverKeyIndex = -9999;
            if (traceTable.column_exists(columnNames[24])) receiverKeyIndex = traceTable.column_indexOfColumn(columnNames[5]);

            // The float column read here and the int column read at skipIndex together decide
            // whether a trace adds to count.
            int distanceIndex = traceTable.column_indexOfColumn(columnNames[18]);
            int skipIndex = traceTable.column_indexOfColumn(columnNames[6]);

            Table_Abstract shotTable = context.shotTable();
            HashMap_Integer shotIndex = context.shotIndex();
            int shotXIndex = shotTable.column_indexOfColumn(columnNames[3]);
            int shotYIndex = shotTable.column_indexOfColumn(columnNames[19]);

            shotTable.column_indexOfColumn(columnNames[13]);
            int shotSkip2Index = shotTable.column_indexOfColumn(columnNames[22]);
            int shotCheckIndex = -9999;
            if (shotTable.column_exists(columnNames[4])) shotCheckIndex = shotTable.column_indexOfColumn(columnNames[17]);

            Table_Abstract receiverTable = context.receiverTable();
            HashMap_Integer receiverIndex = context.receiverIndex();
            int receiverXIndex = receiverTable.column_indexOfColumn(columnNames[20]);
            int receiverYIndex = receiverTable.column_indexOfColumn(columnNames[21]);

            receiverTable.column_indexOfColumn(columnNames[11]);
            int receiverSkip2Index = receiverTable.column_indexOfColumn(columnNames[22]);

            progress.setMessage_Level1(columnNames[0]);
            float skipWeight;
            // Uses a long row index because the trace table's rowCount is compared as a long.
            for (long i = 0; i < traceTable.rowCount(); i++) {
                int shotKey = traceTable.getInt(i, shotKeyIndex);
                int receiverKey = traceTable.getInt(i, receiverKeyIndex);

                boolean validShot = shotIndex.containsKey(shotKey);
                if (lookup != null) {
                    return validShot;
                }
                // Traces whose shot or receiver key is missing from either index map are skipped
                // completely and leave no stats.
                if (validShot && receiverIndex.containsKey(receiverKey)) {
                    // this is a valid shot number and a valid receiver number

                    // make the stats objects if needed
                    if (!receiverStats.containsKey(receiverKey)) {
                        receiverStats.put(new TraceStats(receiverKey), receiverKey);
                    }
                    if (!shotStats.containsKey(shotKey)) {
                        shotStats.put(new TraceStats(shotKey), shotKey);
                    }

                    // increment the hits for this combination
                    shotStats.get(shotKey).hits++;
                    // hits is raised before any flag check, so flagged shots and receivers still
                    // count the trace here.
                    receiverStats.get(receiverKey).hits++;

                    int shotRow = shotIndex.get(shotKey);
                    int receiverRow = receiverIndex.get(receiverKey);

                    double shotX = shotTable.getDouble(shotRow, shotXIndex);
                    double shotY = shotTable.getDouble(shotRow, shotYIndex);

                    double receiverX = receiverTable.getDouble(receiverRow, receiverXIndex);
                    double receiverY = receiverTable.getDouble(receiverRow, receiverYIndex);

                    double deltaX = receiverX - shotX;
                    double deltaY = receiverY - shotY;


                    // Straight-line map distance; a shot at (0,0) and a receiver at (3,4) give
                    // deltas 3 and 4 and a distance of 5.
                    double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

                    skipWeight = traceTable.getFloat(i, distanceIndex);
                    int skipTre = traceTable.getInt(i, skipIndex);

                    // only unflagged shots and receivers contribute to the distances
                    if (!shotTable.getBool(shotRow, shotSkip2Index) && !receiverTable.getBool(receiverRow, receiverSkip2Index)) {
                        // Reached only when neither the shot row nor the receiver row is flagged
                        // in its boolean column.
                        shotStats.get(shotKey).addDistance(distance);
                        receiverStats.get(receiverKey).addDistance(distance);

                        // A trace adds to count only if its float value is at least 1 and its int
                        // value is 0. For example, 0.5, or an int value of 1, leaves count
                        // unchanged.
                        if (skipWeight >= 1 && skipTre == 0) {
                            shotStats.get(shotKey).increment();
                            receiverStats.get(receiverKey).increment();
                        }
                    }
                }

                // Progress is reported every 50000 rows against twice the row count. With 200000
                // rows, i = 50000 gives 100*50000/400000 = 12.5 percent, so this loop reports at
                // most about half.
                if (i % 50000 == 0) {
                    double progress_Percent = 100.0 * i / (traceTable.rowCount() * 2L);
                    progress.setPercentDone(progress_Percent);
                }
                if (lookup != null) {
                    break;
                }
            }

            // Receivers are written before shots; each call appends its own four columns to its
            // table.
            this.writeStats(receiverStats, context.receiverTable());
            this.writeStats(shotStats, context.shotTable());

            return true;
        } catch (Exception e) {
            // The failure is recorded and exposed through errorMessage and failed, and the method
            // returns false.
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.failed = true;
            return false;
        }
    }

    /**
     * Static and therefore shared by every instance. The static initializer sets it to null, and
     * the TraceStats constructor may replace it.
     */
    private static String[] lookupStrings;

    public static void setLookupStrings(String[] strings) {
        lookupStrings = strings;
    }

    public static String[] getLookupStrings() {
        return lookupStrings;
    }

    private static final String[] columnNames;

    static {
        // Holds all 26 names; later code reads entries by fixed index, so the order of the decoded
        // entries matters.
        String[] decoded = new String[26];
        setLookupStrings(null);
        int decodedCount = 0;
        // The second block keeps filling from the count returned by the first, so its entries
        // follow directly after the first block's.
        decodedCount = decodeBlock("", 56, decoded, decodedCount);
        decodeBlock("", 115, decoded, decodedCount);
        columnNames = decoded;
    }

    /**
     * Decodes the length-prefixed entries of one encoded block into the target array.
     *
     * @return the number of entries in the target array after decoding
     */
    private static int decodeBlock(String data, int key, String[] target, int count) {
        // Reads a first chunk of 10 characters. After each chunk, the next character gives the
        // next chunk's length, until the position passes the end of data.
        int length = data.length();
        int chunkLength = 10;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // Each character is XORed with the block key combined with a mask chosen by its
                // position in the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ maskFor(index)));
            }
            // Each decoded chunk becomes one interned entry, and count advances so the caller
            // knows where the next block starts.
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = data.charAt(position);
            position++;
        }
    }

    /**
     * Returns one of seven fixed masks, repeating every seven positions within a chunk.
     */
    private static int maskFor(int index) {
        switch (index % 7) {
            case 0:
                return 54;
            case 1:
                return 110;
            case 2:
                return 50;
            case 3:
                return 95;
            case 4:
                return 9;
            case 5:
                return 44;
            default:
                return 45;
        }
    }

}
