package com.SoldeBex.Shared;

public class ExceptionMonitor {

    // flow-guard counter and marker read by the library; 0 and null are the states in which its loops run
    private static int count = 0;
    private static int[] marker = null;

    public static void add(Exception e) {
        e.printStackTrace();
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }

    public static int[] getMarker() {
        return marker;
    }

    public static void setMarker(int[] value) {
        marker = value;
    }
}
