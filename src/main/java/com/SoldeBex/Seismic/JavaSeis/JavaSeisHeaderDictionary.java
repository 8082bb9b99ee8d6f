/*
 * Holds a list of Entry records, each with a key, description, units, label, byte offset, format,
 * count, byte length, sequence number and data type. Entry is an inner class, so each Entry needs
 * an enclosing dictionary. A new Entry starts disabled, with an empty key and the Int data type.
 * Its constructor adds one to the ExceptionMonitor count whenever JavaSeisWrapper's static labels
 * array is set.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {
    public class Entry {
        public Entry() {
            String[] labels = JavaSeisWrapper.getLabels();
            enabled = false;
            key = defaultName;
            description = "";
            dataType = DataType.Int;
            if (labels != null) {
                int count = ExceptionMonitor.getCount();
                count++;
                ExceptionMonitor.setCount(count);
            }
        }

        /**
         * The constructor leaves index, byteOffset, format, count, byteLength and traceSequence at
         * 0, and units and label at null, until a caller assigns them.
         */
        public int index;
        public boolean enabled;
        public String key;
        public String description;
        public String units;
        public String label;
        public int byteOffset;
        public int format;
        public int count;
        public int byteLength;
        public int traceSequence;
        public DataType dataType;

        // default name
        private static final String defaultName = "";
    }

    public void confirmDictionary() {

    }

    public ArrayList<Entry> entries = new ArrayList<Entry>();
}
