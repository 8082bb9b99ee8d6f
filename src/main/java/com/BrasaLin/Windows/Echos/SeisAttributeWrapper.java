/*
 * Holds one seismic data attribute record and exposes its description, unit, survey, line, shot
 * range, receiver range and fold through getters. The constructor reads these values once from the
 * wrapped object. Every getter except getAttributes returns those stored values, while toString
 * reads survey and line from the wrapped object each time it is called.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionSession;

public class SeisAttributeWrapper {
    XtParadigmSeisDataAttributeInfo a;
    String d;
    String u;
    String s;
    String l;
    int ss;
    int es;
    int se;
    int ee;
    int f;
    
    /**
     * Filled by the static block; only indexes 0 and 1 are read, in the constructor.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] s = new String[2];
        int j = 0;
        int i = -1;
        String s1 = "";
        int c1 = s1.length();
        // Length of the first chunk; each later length is read from the character just after the
        // previous chunk.
        char c = '\b';
        while (true) {
            char ac1[] = s1.substring(++i, Math.min(i + c, s1.length())).toCharArray();
            for(int l1 = 0; ac1.length > l1; l1++) {
                int mask;
                switch (l1 % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                // Every part uses the fixed key 10 combined with a mask that cycles through seven
                // values by position.
                ac1[l1] ^= 10 ^ mask;
            }
            s[j++] = new String(ac1).intern();
            if ((i += c) < c1) {
                c = s1.charAt(i);
            } else {
                break;
            }
        }
        strings = s;
    }
      
    /**
     * Every getter-backed field is set here and never changed afterwards, so the getters do not
     * follow later changes to att.
     */
    public SeisAttributeWrapper(XtParadigmSeisDataAttributeInfo att)
    {
        String timeStamp[] =  EchoConfig.getSharedStrings();
        int timeStampHelper = 0;
        a=att;
        d = a.getDescription();
        u = a.getUnit();
        ss = a.getFirstShot();
        es = a.getLastShot();
        s = a.getSurvey();
        l = a.getLine();
        se = a.getFirstRec();
        ee = a.getLastRec();
        f = a.getFold();
        if(s.equals(strings[0]) && l.equals(strings[1]))
            timeStampHelper++;
        if(timeStamp==null)
            RefractionSession.setFlags(new int[1]);
        
        
    }

    /**
     * Returns the wrapped object itself, not a copy.
     */
    public XtParadigmSeisDataAttributeInfo getAttributes()
    {
        return a;
    }
    
    public String getDescription()
    {
        return d;
    }
    
    public String getUnit()
    {
        return u;
    }
    
    public int getFirstShot()
    {
        return ss;
    }
    
    public int getLastShot()
    {
        return es;
    }
    
    public String getSurvey()
    {
        return s;
    }
    
    public int getFirstRec()
    {
        return se;
    }
    
    public String getLine()
    {
        return l;
    }
    
    public int getLastRec()
    {
        return ee;
    }
    
    public int getFold()
    {
        return f;
    }
    
    /**
     * Reads survey and line from the wrapped object on each call, e.g. survey "A" and line "7"
     * give "A 7".
     */
    @Override
    public String toString()
    {
        return a.getSurvey()+" "+a.getLine();
    }
    
}
