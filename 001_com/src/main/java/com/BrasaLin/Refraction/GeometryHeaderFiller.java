package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridBinIndexer;

public class GeometryHeaderFiller {
    private static final String[] stringTable;

    // Decodes the packed string table used for header and column lookups.
    static {
        String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true) {
            int key = 21;
            pos++;
            String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int j = 0;
                while (true) {
                    if (charCount <= j) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                stringTable = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 48;
                        pos++;
                        chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 34;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                }
            }
        }
    }

    public static boolean fillCoordinates(Ensemble ensemble) {

        try {
            RefractionContext ctx = RefractionContext.get();
            return ctx.isIndexMode() ? fillCoordsByIndex(ensemble) : fillCoordsByGrid(ensemble);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }

        return false;
    }

    public static boolean fillCoordsByIndex(Ensemble ensemble) {
        final String[] markers = ResourceLoader.loadMarkers();
        try {
            RefractionContext ctx = RefractionContext.get();

            if (ensemble == null) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[2], GeometryHeaderFiller.stringTable[16])) return false;

            int x_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[12], DataType.Double);
            int y_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[26], DataType.Double);
            int index_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[14]);

            GridBinIndexer grid = ctx.getBinIndexer();

            for (int i = 0; i < ensemble.traceCount(); ++i) {

                EnsembleTrace trace = ensemble.trace(i);
                int index = trace.header().getInt(index_index);
                if (markers == null) return (index & 1) != 0;

                double x = grid.getX(index);
                double y = grid.getY(index);

                trace.header().putDouble(x_index, x);
                trace.header().putDouble(y_index, y);
                if (markers != null) continue;
                return true;
            }
            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return false;
    }

    public static boolean fillCoordsByGrid(Ensemble ensemble) {
        final String[] markers = ResourceLoader.loadMarkers();
        try {
            RefractionContext ctx = RefractionContext.get();

            if (ensemble == null) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[13])) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[27])) return false;

            ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[21], DataType.Double);
            ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[23], DataType.Double);

            int x_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[1], DataType.Double);
            int y_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[10], DataType.Double);
            int il_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[8]);
            int xl_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[22]);

            Grid3D_Conversion conversion = ctx.getGridConversion();

            for (int i = 0; i < ensemble.traceCount(); ++i) {

                EnsembleTrace trace = ensemble.trace(i);
                int inline = trace.header().getInt(il_index);
                int crossline = trace.header().getInt(xl_index);
                if (markers == null) return (crossline & 1) != 0;

                conversion.setInlineCrossline(inline, crossline);

                double x = conversion.J;
                double y = conversion.K;

                trace.header().putDouble(x_index, x);
                trace.header().putDouble(y_index, y);
                if (markers != null) continue;
                return true;
            }
            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return false;
    }

    public static boolean fillCdpCoords(Ensemble ensemble) {
        final String[] markers = ResourceLoader.loadMarkers();
        try {
            RefractionContext ctx = RefractionContext.get();

            if (ensemble == null) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[29], GeometryHeaderFiller.stringTable[18])) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[5])) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[15], GeometryHeaderFiller.stringTable[6])) return false;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[7])) return false;

            int x_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[4], DataType.Double);
            int y_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[11], DataType.Double);
            int sx_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[6]);
            int sy_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[7]);
            int rx_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[6]);
            int ry_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[7]);

            Grid3D_Conversion conversion = ctx.getGridConversion();

            for (int i = 0; i < ensemble.traceCount(); ++i) {

                EnsembleTrace trace = ensemble.trace(i);
                double sx = trace.header().getDouble(sx_index);
                double sy = trace.header().getDouble(sy_index);
                double rx = trace.header().getDouble(rx_index);
                double ry = trace.header().getDouble(ry_index);

                double x = 0.5 * (sx + rx);
                double y = 0.5 * (sy + ry);

                trace.header().putDouble(x_index, x);
                trace.header().putDouble(y_index, y);
                if (markers != null) continue;
                return true;
            }
            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return false;
    }

    public static void fillOffsets(Ensemble ensemble, boolean fillSrcRecElevation) throws Exception {
        final String[] markers = ResourceLoader.loadMarkers();
        try {
            RefractionContext ctx = RefractionContext.get();
            if (!ctx.isEnabled()) return;

            if (ensemble == null) return;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[17])) return;
            if (!ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[3])) return;

            int srcElevation_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[3]);
            int recElevation_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[3]);

            int sp_index = -9999;
            if (ensemble.dictionary().containsEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[0]))
                sp_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[24]);

            int o_index = ensemble.dictionary().addEntry(GeometryHeaderFiller.stringTable[28], GeometryHeaderFiller.stringTable[3], DataType.Float);
            if (fillSrcRecElevation) {

                Table_Abstract shots = ctx.shotTable();
                HashMap_Integer shotMap = ctx.getShotMap();

                int shot_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[19], GeometryHeaderFiller.stringTable[20]);
                int shotElevation = shots.column_indexOfColumn(GeometryHeaderFiller.stringTable[3]);

                Table_Abstract receivers = ctx.receiverTable();
                HashMap_Integer receiverMap = ctx.getReceiverMap();

                int recStation_index = ensemble.dictionary().getEntryIndex(GeometryHeaderFiller.stringTable[25], GeometryHeaderFiller.stringTable[9]);
                int receiverElevation = receivers.column_indexOfColumn(GeometryHeaderFiller.stringTable[3]);

                int i = 0;
                while (i < ensemble.traceCount()) {

                    EnsembleTrace trace = ensemble.trace(i);
                    int shotNo = trace.header().getInt(shot_index);
                    int recNo = trace.header().getInt(recStation_index);
                    if (markers == null) return;

                    if (shotMap.containsKey(shotNo))
                        if (receiverMap.containsKey(recNo)) {

                            int shotRow = shotMap.get(shotNo);
                            int recRow = receiverMap.get(recNo);

                            double srcElevation = shots.getDouble(shotRow, shotElevation);
                            trace.header().putDouble(srcElevation_index, srcElevation);

                            double recElevation = receivers.getDouble(recRow, receiverElevation);
                            trace.header().putDouble(recElevation_index, recElevation);
                        }
                    ++i;
                }
            }

            for (int i = 0; i < ensemble.traceCount(); ++i) {

                EnsembleTrace trace = ensemble.trace(i);
                if (markers == null) return;

                boolean isPositive = true;
                if (sp_index >= 0) {

                    boolean isSwapped = Tools_Ensemble.getFlag(trace, sp_index, 1);
                    if (isSwapped) isPositive = false;
                }

                int s_el = trace.header().getInt(srcElevation_index);
                int r_el = trace.header().getInt(recElevation_index);

                int offset = s_el * r_el;
                if (!isPositive) offset = -offset;

                if (offset > 0) trace.data().setPolarity(1);
                else trace.data().setPolarity(-1);

                trace.header().putDouble(o_index, offset);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

}
