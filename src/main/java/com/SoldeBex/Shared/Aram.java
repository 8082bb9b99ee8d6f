/*
 * Holds nineteen string constants built once at class load by decoding two packed strings in a
 * static block. Each packed string is a run of chunks, and the character after each chunk gives
 * the next chunk's length. A chunk's characters are XORed with the part's seed combined with a
 * mask that cycles every seven positions. The first part starts with nine-character chunks and
 * seed 57, the second with six-character chunks and seed 33; the results are stored in decode
 * order and then copied to the constants.
 */
package com.SoldeBex.Shared;

public class Aram {
    public static final String constant8;
    public static final String constant10;
    public static final String constant2;
    public static final String constant15;
    public static final String constant16;
    public static final String constant18;
    public static final String constant12;
    public static final String constant3;
    public static final String constant17;
    public static final String constant6;
    public static final String constant13;
    public static final String constant0;
    public static final String constant14;
    public static final String constant11;
    public static final String constant4;
    public static final String constant9;
    public static final String constant5;
    public static final String constant7;
    public static final String constant1;

    static {
        String[] strings = new String[19];
        int stringIndex = 0;
        String rawString = "";
        int length = rawString.length();
        int delimiterCount = 9;
        int offset = -1;
        int seed = 57;
        boolean lastPart = false;
        
        // each entry is prefixed by its length; two encoded parts use different seeds
        while (true) {
            // Offset starts at -1 and is pre-incremented, so the first chunk begins at 0 and each
            // later chunk begins just past its length character.
            offset++;
            // Math.min trims the last chunk if its stated length runs past the end of the packed
            // string.
            String currentString = rawString.substring(offset, Math.min(offset + delimiterCount, rawString.length()));
            char[] charArray = currentString.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 1; break;
                    case 1: mask = 82; break;
                    case 2: mask = 127; break;
                    case 3: mask = 28; break;
                    case 4: mask = 127; break;
                    case 5: mask = 47; break;
                    default: mask = 24;
                }
                // Example: the character at chunk position 8 has i % 7 equal to 1, so it is XORed
                // with 57 ^ 82 in the first part and 33 ^ 82 in the second.
                charArray[i] = (char) (charArray[i] ^ (seed ^ mask));
            }
            // Interning makes each result the same object as any equal string literal in the JVM
            // pool.
            strings[stringIndex++] = new String(charArray).intern();
            // The character just after the chunk is read by its numeric value as the next chunk's
            // length; once the offset passes the end, the current part is finished.
            if ((offset += delimiterCount) < length) {
                delimiterCount = rawString.charAt(offset);
                continue;
            }
            // After the second part the loop stops; otherwise it switches to the second packed
            // string with its own starting length and seed.
            if (lastPart)
                break;
            rawString = "";
            length = rawString.length();
            delimiterCount = 6;
            offset = -1;
            seed = 33;
            lastPart = true;
        }
        
        // Each constantN takes strings[N], so the number in a name is its position in decode
        // order; the order of these assignments does not matter.
        constant6 = strings[6];
        constant12 = strings[12];
        constant18 = strings[18];
        constant11 = strings[11];
        constant8 = strings[8];
        constant15 = strings[15];
        constant9 = strings[9];
        constant2 = strings[2];
        constant4 = strings[4];
        constant17 = strings[17];
        constant13 = strings[13];
        constant16 = strings[16];
        constant14 = strings[14];
        constant5 = strings[5];
        constant7 = strings[7];
        constant10 = strings[10];
        constant3 = strings[3];
        constant0 = strings[0];
        constant1 = strings[1];
    }
}
