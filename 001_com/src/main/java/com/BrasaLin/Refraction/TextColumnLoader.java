package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class TextColumnLoader {
    private static final String[] stringTable;

    // Decodes the packed string table used for file names and column lookups.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ';';
        int pos = -1;
        outer: while (true) {
            int key = 115;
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
                                chunkLength = '\u000e';
                                pos = -1;
                                break;
                        }
                        key = 100;
                        pos++;
                        chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 11;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 8;
                            break;
                        case 4:
                            mask = 21;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                }
            }
        }
    }

    public static void loadAllColumns() {

        try {
            RefractionContext ctx = RefractionContext.get();

            loadColumnFromFile(TextColumnLoader.stringTable[2], ctx.receiverTable());
            loadColumnFromFile(TextColumnLoader.stringTable[0], ctx.shotTable());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public static void loadColumnFromFile(String filepath, final Table_Abstract table) {
        final String[] markers = ResourceLoader.loadMarkers();
        try {
            RefractionContext ctx = RefractionContext.get();

            HashMap_Integer nodeMap = new HashMap_Integer();
            int nodeCol = table.column_indexOfColumn(TextColumnLoader.stringTable[5]);

            int r;
            for (int i = 0; i < table.row_count(); ++i) {

                int id = table.getInt(i, nodeCol);
                if (markers == null) return;
                if (nodeMap.containsKey(id)) {
                    System.out.println(TextColumnLoader.stringTable[3] + id);
                }
                nodeMap.put(id, i);
            }

            int valueCol = table.column_append(TextColumnLoader.stringTable[4], DataType.Double);
            for (r = 0; r < table.row_count(); ++r)
                table.putDouble(r, valueCol, -9999.0);

            BufferedReader dataReader = new BufferedReader(new FileReader(filepath));
            String line = dataReader.readLine();

            while (line != null) {

                if (markers == null) return;

                if (line.startsWith("")) {

                    String nodeId = line.substring(12, 20);
                    String refTime = line.substring(25, 35);

                    int id = Integer.parseInt(nodeId);
                    double t = Double.parseDouble(refTime);

                    if (nodeMap.containsKey(id)) {

                        r = nodeMap.get(id);
                        table.putDouble(r, valueCol, t);
                    }
                }

                line = dataReader.readLine();
            }

            ctx.getTableStore().write(table, TextColumnLoader.stringTable[1]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

}
