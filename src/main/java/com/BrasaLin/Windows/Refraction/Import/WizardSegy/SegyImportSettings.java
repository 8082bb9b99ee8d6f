package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.ModeFlags;

import java.util.ArrayList;

public class SegyImportSettings {
    private static int mode;
    private static final String[] TEXTS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[44];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setMode(0);
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true) {
            int key = 74;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 55;
                            break;
                        case 3:
                            mask = 120;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 48;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        TEXTS = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                key = 117;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }

    public static class Segment {
        public int sortOrder = 1;
        public int minIndex = 1;
        public int maxIndex = 1;
        public int step = 1;
        public String nameText = "";
        public String valueText = "";
        public String unitText = "";
    }
    public String description;
    public String header;
    public String footer;
    public ArrayList<String> extraEntries;
    public ArrayList<Segment> segments = new ArrayList<>();
    public Segy_Dictionary dictionary;
    public boolean enableFilter;
    public boolean reversePolarity;
    public int stackFold;
    public boolean autoSave;
    public boolean keepSource;
    public float maxOffset;
    public float pickSpacing;
    public boolean autoPick;
    public float maxTime;
    public float minTime;
    public boolean useHeaders;
    public float gain;
    public float threshold;
    public boolean skipDuplicates;
    public int firstTrace;
    public int sampleLimit;
    public boolean trimEnds;
    public float startOffset;
    public float endOffset;
    public boolean invertData;
    public float traceSpacing;
    public int fileCount;
    public int selectedIndex;
    
    public SegyImportSettings() {
        int currentMode = getMode();
        header = TEXTS[3];
        footer = TEXTS[16];
        extraEntries = null;
        dictionary = new Segy_Dictionary();
        enableFilter = false;
        reversePolarity = false;
        stackFold = 2;
        autoSave = false;
        keepSource = false;
        maxOffset = 2000.0f;
        pickSpacing = 4.0f;
        autoPick = false;
        maxTime = 5000.0f;
        minTime = 200.0f;
        useHeaders = false;
        gain = 100.0f;
        threshold = 10.0f;
        skipDuplicates = false;
        firstTrace = 0;
        sampleLimit = 50000;
        trimEnds = false;
        startOffset = 0.0f;
        endOffset = 50000.0f;
        invertData = false;
        traceSpacing = 25.0f;
        fileCount = 0;
        selectedIndex = 0;
        if (currentMode != 0) {
            ModeFlags.apply(new int[2]);
        }
    }
    
    public void load(ParameterTree tree) {
        try {
            description = tree.string_get(TEXTS[21], TEXTS[43]);
            header = tree.string_get(TEXTS[12], TEXTS[0]);
            footer = tree.string_get(TEXTS[7], TEXTS[0]);
            extraEntries = tree.stringList_get(TEXTS[40]);
            String name = tree.string_get(TEXTS[19], TEXTS[0]);
            dictionary.setOpenFileName(name);
            traceSpacing = (float)(tree.double_get(TEXTS[32], 25.0));
            maxOffset = (float)(tree.double_get(TEXTS[25], 1000.0));
            pickSpacing = (float)(tree.double_get(TEXTS[27], 4.0));
            maxTime = (float)(tree.double_get(TEXTS[34], 5000.0));
            minTime = (float)(tree.double_get(TEXTS[22], 300.0));
            gain = (float)(tree.double_get(TEXTS[35], 10.0));
            threshold = (float)(tree.double_get(TEXTS[17], 10.0));
            startOffset = (float)(tree.double_get(TEXTS[11], 0.0));
            endOffset = (float)(tree.double_get(TEXTS[30], 10000.0));
            invertData = tree.bool_get(TEXTS[10], false);
            autoSave = tree.bool_get(TEXTS[28], true);
            keepSource = tree.bool_get(TEXTS[6], false);
            autoPick = tree.bool_get(TEXTS[20], false);
            useHeaders = tree.bool_get(TEXTS[41], false);
            trimEnds = tree.bool_get(TEXTS[8], false);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void save(ParameterTree tree) {
        try {
            tree.string_put(TEXTS[42], description);
            tree.string_put(TEXTS[18], header);
            tree.string_put(TEXTS[9], footer);
            
            if (extraEntries != null)
                tree.stringList_put(TEXTS[5], extraEntries);
            tree.string_put(TEXTS[23], dictionary.getFileName());
            tree.double_put(TEXTS[33], traceSpacing);
            tree.double_put(TEXTS[38], maxOffset);
            tree.double_put(TEXTS[31], pickSpacing);
            tree.double_put(TEXTS[1], maxTime);
            tree.double_put(TEXTS[14], minTime);
            tree.double_put(TEXTS[36], gain);
            tree.double_put(TEXTS[24], threshold);
            tree.double_put(TEXTS[26], startOffset);
            tree.double_put(TEXTS[29], endOffset);
            tree.bool_put(TEXTS[39], invertData);
            tree.bool_put(TEXTS[2], autoSave);
            tree.bool_put(TEXTS[37], keepSource);
            tree.bool_put(TEXTS[13], autoPick);
            tree.bool_put(TEXTS[4], useHeaders);
            tree.bool_put(TEXTS[15], trimEnds);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Flow guard of the SEG-Y import pages: no other sessions are held
    public static com.BrasaLin.Refraction.RefractionSession[] getRefractionTable() {
        return null;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getCode() {
        if (getMode() != 0) {
            return 0;
        }
        return 49;
    }
}
