package com.SoldeBex.Application;

public class AppFlags {
    // Decoded string table; holds the flags and the header printed before them.
    private final static String strings[];
    public final static String primaryFlag, secondaryFlag, tertiaryFlag;
    // Flags will be stored here
    public static String[] flags;

    static {
        String[] decoded = new String[7];
        int count = decodeStrings("", 4, 94, decoded, 0);
        decodeStrings("", 14, 123, decoded, count);
        strings = decoded;

        primaryFlag = strings[4];
        tertiaryFlag = strings[2];
        secondaryFlag = strings[5];

        flags = new String[] {
                strings[0],
                strings[3],
                strings[6]
        };
    }

    // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index.
    // Returns the index after the last decoded string.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int index) {
        int[] mask = {56, 102, 72, 121, 24, 48, 68};
        int chunkLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= data.length()) {
                return index;
            }
            chunkLength = data.charAt(position);
            position++;
        }
    }


    public static void print() {
        int checkFlag = Environment.getCheckFlag();
        System.out.println();
        System.out.println(strings[1]);
        for (String flag : flags) {
            System.out.println(flag);
            if (checkFlag != 0) {return;}
        }
        System.out.println();
    }
}
