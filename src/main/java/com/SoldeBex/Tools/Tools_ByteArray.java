package com.SoldeBex.Tools;

public class Tools_ByteArray {

    // the IBM System/360 single-precision float in the 4 big-endian bytes at offset:
    // sign bit, 7-bit exponent of 16 biased by 64, 24-bit fraction
    public static float extractFloatUsingIBM(byte[] bytes, int offset) {
        int bits = (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16
                | (bytes[offset + 2] & 0xff) << 8 | (bytes[offset + 3] & 0xff);
        int exponent = (bits >>> 24) & 0x7f;
        double value = (bits & 0x00ffffff) / (double) 0x01000000 * Math.pow(16.0, exponent - 64);
        return (float) (bits < 0 ? -value : value);
    }

    public static void populateFloatUsingIBM(byte[] bytes, float[] values) {
        for (int i = 0; i < values.length; i++)
            values[i] = extractFloatUsingIBM(bytes, 4 * i);
    }
}
