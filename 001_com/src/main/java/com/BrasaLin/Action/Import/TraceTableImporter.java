package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceTableImporter extends ActionBase {

    public TraceTableImporter() {
        actionName = strings[64];
        pageSize = 1024;
    }


    protected String inputPath = "";
    protected String fileSuffix = "";
    protected String outputDir = "";
    protected String tableDir = "";
    protected String inputFile = null;
    protected String gridSizeName = "";
    protected String modeName = "";
    protected Grid3D_Conversion grid = new Grid3D_Conversion();

    protected Table_Abstract nodeTable = new Table_Memory();
    protected int nodeRow;
    protected int nodeCol;
    protected int nodeZone;
    protected int nodeWeight;
    protected int nodeType;

    protected Table_Abstract segmentTable = new Table_Memory();
    protected int segmentFrom;
    protected int segmentTo;
    protected int segmentZone;
    protected int segmentLength;
    protected int segmentLevel;
    protected int segmentName;

    protected Table_Abstract edgeTable = new Table_Memory();
    protected int edgeId;
    protected int edgeRow;
    protected int edgeCol;
    protected int edgeEnd;
    protected int edgeWeight;

    protected Table_Abstract cellTable = new Table_Memory();
    protected int cellId;
    protected int cellRow;
    protected int cellCol;
    protected int cellZone;
    protected int cellWeight;

    protected Table_Abstract lineTable = new Table_Memory();
    protected HashMap_Integer nodeIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> nodeIndexByKey = new HashMap_Integers<>();
    protected int lineId;
    protected int lineRow;
    protected int lineZone;
    protected int lineOne;
    protected int lineX;
    protected int lineY;
    protected int lineValue;

    protected Table_Abstract samplePointTable = new Table_Memory();
    protected HashMap_Integer sampleIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> sampleIndexByKey = new HashMap_Integers<>();
    protected int sampleId;
    protected int sampleRow;
    protected int sampleZone;
    protected int sampleOne;
    protected int sampleLon;
    protected int sampleLat;
    protected int sampleValue;

    protected Table_Abstract traceTable = new Table_Memory();
    protected int traceId;
    protected int originNode;
    protected int destNode;
    protected int gridX;
    protected int gridY;
    protected int traceCost;

    protected int traceCount = 0;
    protected int traceIdCounter = 999;
    protected TraceTable_Huge traceWriter;

    private static final String[] strings;

    // String table, unpacked from two length-prefixed encoded blocks at class load
    static {
        String[] table = new String[91];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 9;
        boolean secondBlock = false;
        while (true) {
            position++;
            table[count++] = decode(packed.substring(position, Math.min(position + chunkLength, packed.length())), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 40;
            secondBlock = true;
        }
        strings = table;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    @Override
    protected void onInit() {

    }

    protected boolean createTables() {
        try {
            segmentTable.setName(strings[48]);
            segmentFrom = segmentTable.column_append(strings[89], DataType.Int);
            segmentTo = segmentTable.column_append(strings[73], DataType.Int);
            segmentZone = segmentTable.column_append(strings[23], DataType.Int);
            segmentLength = segmentTable.column_append(strings[32], DataType.Float);
            segmentLevel = segmentTable.column_append(strings[31], DataType.Int);
            segmentName = segmentTable.column_append(strings[21], DataType.Text);

            nodeTable.setName(strings[36]);
            nodeRow = nodeTable.column_append(strings[28], DataType.Int);
            nodeCol = nodeTable.column_append(strings[85], DataType.Int);
            nodeZone = nodeTable.column_append(strings[76], DataType.Int);
            nodeWeight = nodeTable.column_append(strings[33], DataType.Float);
            nodeType = nodeTable.column_append(strings[74], DataType.Int);

            edgeTable.setName(strings[40]);
            edgeId = edgeTable.column_append(strings[6], DataType.Int);
            edgeRow = edgeTable.column_append(strings[28], DataType.Int);
            edgeCol = edgeTable.column_append(strings[85], DataType.Int);
            edgeEnd = edgeTable.column_append(strings[76], DataType.Int);
            edgeWeight = edgeTable.column_append(strings[33], DataType.Float);

            cellTable.setName(strings[47]);
            cellId = cellTable.column_append(strings[6], DataType.Int);
            cellRow = cellTable.column_append(strings[28], DataType.Int);
            cellCol = cellTable.column_append(strings[85], DataType.Int);
            cellZone = cellTable.column_append(strings[76], DataType.Int);
            cellWeight = cellTable.column_append(strings[33], DataType.Float);

            traceTable.setName(strings[50]);
            traceId = traceTable.column_append(strings[46], DataType.Int);
            originNode = traceTable.column_append(strings[17], DataType.Int);
            destNode = traceTable.column_append(strings[25], DataType.Int);
            gridX = traceTable.column_append(strings[65], DataType.Int);
            gridY = traceTable.column_append(strings[45], DataType.Int);
            traceCost = traceTable.column_append(strings[12], DataType.Float);
            tableDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[14]);
            traceWriter = new TraceTable_Huge(tableDir, strings[34], traceTable, 8);

            samplePointTable.setName(strings[79]);
            sampleId = samplePointTable.column_append(strings[9], DataType.Int);
            sampleRow = samplePointTable.column_append(strings[15], DataType.Int);
            sampleZone = samplePointTable.column_append(strings[13], DataType.Int);
            sampleOne = samplePointTable.column_append(strings[10], DataType.Int);
            sampleLon = samplePointTable.column_append(strings[39], DataType.Double);
            sampleLat = samplePointTable.column_append(strings[4], DataType.Double);
            sampleValue = samplePointTable.column_append(strings[67], DataType.Double);

            lineTable.setName(strings[77]);
            lineId = lineTable.column_append(strings[68], DataType.Int);
            lineRow = lineTable.column_append(strings[22], DataType.Int);
            lineZone = lineTable.column_append(strings[87], DataType.Int);
            lineOne = lineTable.column_append(strings[35], DataType.Int);
            lineX = lineTable.column_append(strings[1], DataType.Double);
            lineY = lineTable.column_append(strings[57], DataType.Double);
            lineValue = lineTable.column_append(strings[18], DataType.Double);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    protected boolean checkPaths() {
        try {

            if (parameters.string_exists(strings[38]) == false) {
                errorMessage = strings[60];
                failed = true;
                return false;
            }

            inputPath = parameters.string_get(strings[78]);
            if (Tools_FileSystem.exists_path(inputPath) == false) {
                errorMessage = strings[81];
                failed = true;
                return false;
            }

            outputDir = inputPath + "" + fileSuffix;
            if (Tools_FileSystem.exists_path(outputDir)) {
                errorMessage = strings[16];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    protected boolean readMode() {
        try {

            if (parameters.string_exists(strings[55]) == false) {
                errorMessage = strings[83];
                failed = true;
                return false;
            }

            modeName = parameters.string_get(strings[58]);
            if (modeName.equalsIgnoreCase(strings[63]) == false) {
                modeName = strings[54];
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    protected boolean readGridSize() {
        try {
            if (parameters.string_exists(strings[69]) == false) {
                errorMessage = strings[62];
                failed = true;
                return false;
            }

            gridSizeName = parameters.string_get(strings[66]);
            if (gridSizeName.equalsIgnoreCase(strings[51]) == false) {
                gridSizeName = strings[27];
            }

            double gridSize = Pecos.gridSize(gridSizeName);
            grid.setBinSize(gridSize, gridSize);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    protected boolean readInputFile() {
        try {
            if (parameters.string_exists(strings[0]) == false) {
                errorMessage = strings[61];
                failed = true;
                return false;
            }

            inputFile = parameters.string_get(strings[26]);

            if (Tools_FileSystem.exists_file(inputFile) == false) {
                errorMessage = strings[41];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    protected boolean readSuffix() {
        try {

            if (parameters.string_exists(strings[59]) == false) {
                errorMessage = strings[20];
                failed = true;
                return false;
            }

            fileSuffix = parameters.string_get(strings[19]);

            if (fileSuffix.length() <= 1) {
                errorMessage = strings[7];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    @Override
    public boolean run(IProgressMonitor progressMonitor) {

        try {

            if (this.readGridSize() == false) {
                return false;
            }

            if (this.readMode() == false) {
                return false;
            }

            if (this.readInputFile() == false) {
                return false;
            }

            if (readSuffix() == false) {
                return false;
            }

            if (checkPaths() == false) {
                return false;
            }

            if (createTables() == false) {
                return false;
            }

            loadRecords(progressMonitor);

            String dir2 = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[90]);
            String dir3 = Tools_FileSystem.confirmSubDirectoryExists(dir2, strings[49]);

            cellTable.saveToPath(outputDir);
            edgeTable.saveToPath(outputDir);
            nodeTable.saveToPath(outputDir);
            segmentTable.saveToPath(outputDir);

            lineTable.saveToPath(dir3);
            samplePointTable.saveToPath(dir3);

            String accessPath = outputDir + strings[86];
            DatabaseConnection conn = JdbcTypes.createDefaultAccessor(false, accessPath);

            conn.createTable(cellTable);
            conn.writeTable(cellTable, 0);
            conn.createTable(edgeTable);
            conn.writeTable(edgeTable, 0);
            conn.createTable(nodeTable);
            conn.writeTable(nodeTable, 0);
            conn.createTable(segmentTable);
            conn.writeTable(segmentTable, 0);

            accessPath = dir3 + strings[37];
            conn = JdbcTypes.createDefaultAccessor(false, accessPath);
            long startTime = System.currentTimeMillis();
            conn.createTable(lineTable);
            conn.writeTable(lineTable, 0);
            conn.createTable(samplePointTable);
            conn.writeTable(samplePointTable, 0);
            long endTime = System.currentTimeMillis();
            System.out.println(strings[52] + Long.toString(endTime - startTime));

            buildTraces(progressMonitor);

            String gridPath = outputDir + strings[3];
            grid.save(gridPath);

            ParameterTree parms = new ParameterTree();
            Date today = new Date();
            String todayString = today.toString();
            parms.string_put(strings[66], gridSizeName);
            parms.string_put(strings[58], modeName);
            parms.bool_put(strings[30], false);
            parms.bool_put(strings[42], true);
            parms.bool_put(strings[2], true);
            parms.int_put(strings[84], lineTable.row_count());
            parms.int_put(strings[75], samplePointTable.row_count());
            parms.int_put(strings[11], traceCount);
            parms.string_put(strings[29], strings[71]);
            parms.string_put(strings[8], todayString);

            String parmpath = outputDir + strings[70];
            parms.save(parmpath);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    protected void addTraceSegment(int line_zone, int line_row, int sample_zone, int sample_row) {
        try {

            if (nodeIndexByKey.containsKey(line_zone, line_row) == false) {
                return;
            }

            if (sampleIndexByKey.containsKey(sample_zone, sample_row) == false) {
                return;
            }

            int line_index = nodeIndexByKey.get(line_zone, line_row);
            int sample_index = sampleIndexByKey.get(sample_zone, sample_row);

            int originNode = this.lineTable.getInt(line_index, this.lineId);
            int destNode = this.samplePointTable.getInt(sample_index, this.sampleId);

            double x1 = this.lineTable.getDouble(line_index, this.lineX);
            double y1 = this.lineTable.getDouble(line_index, this.lineY);
            double x2 = this.samplePointTable.getDouble(sample_index, this.sampleLon);
            double y2 = this.samplePointTable.getDouble(sample_index, this.sampleLat);
            double xmid = 0.5 * (x1 + x2);
            double ymid = 0.5 * (y1 + y2);

            grid.setWorldLocation(xmid, ymid);
            int grid_x = grid.P;
            int grid_y = grid.Q;
            float cost = -9999;

            traceIdCounter++;
            traceCount++;
            int row = this.traceTable.row_increment();

            traceTable.putInt(row, traceId, traceIdCounter);
            traceTable.putInt(row, this.originNode, originNode);
            traceTable.putInt(row, this.destNode, destNode);
            traceTable.putInt(row, this.gridX, grid_x);
            traceTable.putInt(row, this.gridY, grid_y);
            traceTable.putFloat(row, this.traceCost, cost);

            int count = traceTable.row_count();
            if (count > 5000) {
                traceWriter.appendTable(traceTable);
                traceTable.row_clear(false);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void buildTraces(IProgressMonitor progressMonitor) {
        try {


            progressMonitor.setMessage_Level1(strings[82]);

            traceIdCounter = 999;
            traceCount = 0;

            for (int i = 0; i < lineTable.row_count(); i++) {
                int zone = lineTable.getInt(i, this.lineZone);
                int index = lineTable.getInt(i, this.lineRow);
                nodeIndexByKey.put(i, zone, index);
            }

            for (int i = 0; i < samplePointTable.row_count(); i++) {
                int zone = samplePointTable.getInt(i, this.sampleZone);
                int index = samplePointTable.getInt(i, this.sampleRow);
                sampleIndexByKey.put(i, zone, index);
            }

            for (int i = 0; i < cellTable.row_count(); i++) {

                double percent = 100.0 * i / cellTable.row_count();
                progressMonitor.setPercentDone(percent);

                int cell_id = cellTable.getInt(i, this.cellId);

                int cell_row = cellTable.getInt(i, this.cellRow);
                int cell_start = cellTable.getInt(i, this.cellCol);
                int cell_end = cellTable.getInt(i, this.cellZone);
                float cell_spacing_f = cellTable.getFloat(i, this.cellWeight);
                int cell_spacing = Math.round(cell_spacing_f);
                if (cell_spacing < 1) {
                    cell_spacing = 1;
                }

                for (int j = 0; j < edgeTable.row_count(); j++) {
                    int edge_id = edgeTable.getInt(j, this.edgeId);
                    if (edge_id == cell_id) {

                        int edge_row = edgeTable.getInt(j, this.edgeRow);
                        int edge_start = edgeTable.getInt(j, this.edgeCol);
                        int edge_end = edgeTable.getInt(j, this.edgeEnd);
                        float edge_spacing_f = edgeTable.getFloat(j, this.edgeWeight);
                        int edge_spacing = Math.round(edge_spacing_f);
                        if (edge_spacing < 1) {
                            edge_spacing = 1;
                        }

                        for (int cell_index = cell_start; cell_index <= cell_end; cell_index += cell_spacing) {
                            for (int edge_index = edge_start; edge_index <= edge_end; edge_index += edge_spacing) {
                                this.addTraceSegment(cell_row, cell_index, edge_row, edge_index);
                            }
                        }

                    }
                }

                int num = traceIdCounter + 1 - 1000;
                String msg = String.format(strings[56], num);
                System.out.println(msg);
                progressMonitor.setMessage_Level2(msg);
            }

            if (traceTable.row_count() > 0) {
                traceWriter.appendTable(traceTable);
                traceTable.row_clear(false);
            }

            traceWriter.finishedAppending(null);
            traceWriter = null;

            progressMonitor.setMessage_Level1(strings[44]);
            new TraceTable_Huge_Wrapper(tableDir);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadRecords(IProgressMonitor progressMonitor) {
        try {

            BufferedReader streamReader = new BufferedReader(new FileReader(inputFile));
            ArrayList<String> recordList;
            String input;
            int lineid = -9999;
            int cellidx = -9999;
            int lineidx = 999;
            int samplepointidx = 999;

            for (input = streamReader.readLine(); input != null && cancelled == false; input = streamReader.readLine()) {
                recordList = Tools_Strings.tokenizer(input);

                if (recordList.size() >= 6 && recordList.get(0).equalsIgnoreCase(strings[88])) {

                    int row = Integer.parseInt(recordList.get(1));
                    int col = Integer.parseInt(recordList.get(2));
                    int zone = Integer.parseInt(recordList.get(3));
                    float weight = Float.parseFloat(recordList.get(4));
                    int type = Integer.parseInt(recordList.get(5));

                    int recIndex = nodeTable.row_increment();
                    nodeTable.putInt(recIndex, this.nodeRow, row);
                    nodeTable.putInt(recIndex, this.nodeCol, col);
                    nodeTable.putInt(recIndex, this.nodeZone, zone);
                    nodeTable.putFloat(recIndex, this.nodeWeight, weight);
                    nodeTable.putInt(recIndex, this.nodeType, type);

                }

                if (recordList.size() >= 7 && recordList.get(0).equalsIgnoreCase(strings[43])) {

                    int from = Integer.parseInt(recordList.get(1));
                    int to = Integer.parseInt(recordList.get(2));
                    int zone = Integer.parseInt(recordList.get(3));
                    float length = Float.parseFloat(recordList.get(4));
                    int level = Integer.parseInt(recordList.get(5));
                    String name = recordList.get(6);

                    int recIndex = segmentTable.row_increment();
                    segmentTable.putInt(recIndex, this.segmentFrom, from);
                    segmentTable.putInt(recIndex, this.segmentTo, to);
                    segmentTable.putInt(recIndex, this.segmentZone, zone);
                    segmentTable.putFloat(recIndex, this.segmentLength, length);
                    segmentTable.putInt(recIndex, this.segmentLevel, level);
                    segmentTable.putString(recIndex, this.segmentName, name);

                }

                if (recordList.size() >= 2 && recordList.get(0).equalsIgnoreCase(strings[5])) {

                    cellidx = Integer.parseInt(recordList.get(1));
                }

                if (recordList.size() >= 5 && recordList.get(0).equalsIgnoreCase(strings[72])) {

                    int row = Integer.parseInt(recordList.get(1));
                    int col = Integer.parseInt(recordList.get(2));
                    int zone = Integer.parseInt(recordList.get(3));
                    float weight = Float.parseFloat(recordList.get(4));

                    int recIndex = cellTable.row_increment();
                    cellTable.putInt(recIndex, this.cellId, cellidx);
                    cellTable.putInt(recIndex, this.cellRow, row);
                    cellTable.putInt(recIndex, this.cellCol, col);
                    cellTable.putInt(recIndex, this.cellZone, zone);
                    cellTable.putFloat(recIndex, this.cellWeight, weight);
                }

                if (recordList.size() >= 2 && recordList.get(0).equalsIgnoreCase(strings[6])) {

                    lineid = Integer.parseInt(recordList.get(1));
                }

                if (recordList.size() >= 5 && recordList.get(0).equalsIgnoreCase(strings[24])) {

                    int row = Integer.parseInt(recordList.get(1));
                    int col = Integer.parseInt(recordList.get(2));
                    int zone = Integer.parseInt(recordList.get(3));
                    float weight = Float.parseFloat(recordList.get(4));

                    int recIndex = edgeTable.row_increment();
                    edgeTable.putInt(recIndex, this.edgeId, lineid);
                    edgeTable.putInt(recIndex, this.edgeRow, row);
                    edgeTable.putInt(recIndex, this.edgeCol, col);
                    edgeTable.putInt(recIndex, this.edgeEnd, zone);
                    edgeTable.putFloat(recIndex, this.edgeWeight, weight);
                }

                if (recordList.size() >= 10 && recordList.get(0).equalsIgnoreCase(strings[80])) {

                    int zone = Integer.parseInt(recordList.get(1));
                    int line_start = Integer.parseInt(recordList.get(2));
                    int line_end = Integer.parseInt(recordList.get(3));
                    float spacing_f = Float.parseFloat(recordList.get(4));
                    int spacing = Math.round(spacing_f);
                    if (spacing < 1) {
                        spacing = 1;
                    }

                    double x_start = Double.parseDouble(recordList.get(5));
                    double y_start = Double.parseDouble(recordList.get(6));
                    double x_end = Double.parseDouble(recordList.get(7));
                    double y_end = Double.parseDouble(recordList.get(8));

                    double value = Double.parseDouble(recordList.get(9));
                    double x_delta = 0;
                    double y_delta = 0;
                    if (line_end > line_start) {
                        x_delta = (x_end - x_start) / (line_end - line_start);
                        y_delta = (y_end - y_start) / (line_end - line_start);
                    }

                    int nodeCount = 1 + (line_end - line_start) / spacing;
                    for (int i = 0; i < nodeCount; i++) {
                        ++samplepointidx;
                        int index = line_start + i * spacing;
                        double x = x_start + x_delta * (index - line_start);
                        double y = y_start + y_delta * (index - line_start);

                        int recIndex = samplePointTable.row_increment();

                        samplePointTable.putInt(recIndex, this.sampleId, samplepointidx);
                        samplePointTable.putInt(recIndex, this.sampleRow, index);
                        samplePointTable.putInt(recIndex, this.sampleZone, zone);
                        samplePointTable.putInt(recIndex, this.sampleOne, 1);
                        samplePointTable.putDouble(recIndex, this.sampleLon, x);
                        samplePointTable.putDouble(recIndex, this.sampleLat, y);
                        samplePointTable.putDouble(recIndex, this.sampleValue, value);

                    }
                }

                if (recordList.size() >= 10 && recordList.get(0).equalsIgnoreCase(strings[53])) {

                    int zone = Integer.parseInt(recordList.get(1));
                    int line_start = Integer.parseInt(recordList.get(2));
                    int line_end = Integer.parseInt(recordList.get(3));
                    float spacing_f = Float.parseFloat(recordList.get(4));
                    int spacing = Math.round(spacing_f);
                    if (spacing < 1) {
                        spacing = 1;
                    }

                    double x_start = Double.parseDouble(recordList.get(5));
                    double y_start = Double.parseDouble(recordList.get(6));
                    double x_end = Double.parseDouble(recordList.get(7));
                    double y_end = Double.parseDouble(recordList.get(8));
                    double value = Double.parseDouble(recordList.get(9));
                    double x_delta = 0;
                    double y_delta = 0;
                    if (line_end > line_start) {
                        x_delta = (x_end - x_start) / (line_end - line_start);
                        y_delta = (y_end - y_start) / (line_end - line_start);
                    }

                    int nodeCount = 1 + (line_end - line_start) / spacing;
                    for (int i = 0; i < nodeCount; i++) {
                        ++lineidx;
                        int index = line_start + i * spacing;
                        double x = x_start + x_delta * (index - line_start);
                        double y = y_start + y_delta * (index - line_start);

                        int recIndex = lineTable.row_increment();

                        lineTable.putInt(recIndex, this.lineId, lineidx);
                        lineTable.putInt(recIndex, this.lineRow, index);
                        lineTable.putInt(recIndex, this.lineZone, zone);
                        lineTable.putInt(recIndex, this.lineOne, 1);
                        lineTable.putDouble(recIndex, this.lineX, x);
                        lineTable.putDouble(recIndex, this.lineY, y);
                        lineTable.putDouble(recIndex, this.lineValue, value);

                    }
                }
            }

            streamReader.close();


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
