/*
 * Holds a copy of one seismic attribute's descriptive values, taken at construction, and returns
 * it through getters. `toString` instead reads domain and units again from the wrapped info
 * object.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionContext;

/**
 *
 * This class is NOT SERIALIZABLE!
 */
public class EchoAttributeRecord 
{
    /**
     * Two strings compared with the domain and units in the constructor, built by the static block
     * below.
     */
    private static final String[] strings;

    XtParadigmSeisDataAttributeInfo info;
    String description;
    String category;
    String domain;
    String units;
    int sampleCount;
    int sampleInterval;
    int traceCount;
    int precision;
    int flags;

    /**
     * Copies every value once, so later changes in the info object do not show in the getters.
     * `getDomain()` must not return null, because `this.domain.equals` would throw.
     */
    public EchoAttributeRecord(XtParadigmSeisDataAttributeInfo attribute)
    {
        int[] buffer = EchoState.getBuffer();
        int fields = 0;
        this.info = attribute;
        this.description = attribute.getDescription();
        this.category = attribute.getCategory();
        this.sampleCount = attribute.getSampleCount();
        this.sampleInterval = attribute.getSampleInterval();
        this.domain = attribute.getDomain();
        this.units = attribute.getUnits();
        this.traceCount = attribute.getTraceCount();
        this.precision = attribute.getPrecision();
        this.flags = attribute.getFlags();

        if (this.domain.equals(strings[0]) && this.units.equals(strings[1]))
            ++fields;
        if (buffer == null)
            RefractionContext.setBuffer(new int[1]);
    }

    public XtParadigmSeisDataAttributeInfo getInfo()
    {
        return this.info;
    }
    public String getDescription()
    {
        return this.description;
    }
    public String getCategory()
    {
        return this.category;
    }
    public int getSampleCount()
    {
        return this.sampleCount;
    }
    public int getSampleInterval()
    {
        return this.sampleInterval;
    }
    public String getDomain()
    {
        return this.domain;
    }
    public int getTraceCount()
    {
        return this.traceCount;
    }
    public String getUnits()
    {
        return this.units;
    }
    public int getPrecision()
    {
        return this.precision;
    }
    public int getFlags()
    {
        return this.flags;
    }
      
    /**
     * Reads the live values from the info object, not the stored copies, joined by one space. For
     * example, domain "Time" and units "ms" give "Time ms".
     */
    @Override 
    public String toString()
    {              
        String desc = this.info.getDomain() + " " + this.info.getUnits();
        return desc;
    }

    /**
     * Same chunk scheme as elsewhere in this package, but with a single block and a fixed seed of
     * 24. A character at index 3 uses key 85 and is XORed with 24 ^ 85 = 77.
     */
    static
    {
        String[] strs = new String[2];
        int count = 0;
        String data = "";
        int dataLen = data.length();
        char chunkLen = '\b';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLen, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                int key;
                switch (idx % 7)
                {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 115;
                    break;
                case 5:
                    key = 66;
                    break;
                default:
                    key = 64;
                }
                chars[idx] = (char)(chars[idx] ^ (24 ^ key));
            }
            strs[count++] = new String(chars).intern();
            if ((pos += chunkLen) < dataLen)
            {
                chunkLen = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = strs;
    }
}
