package com.SoldeBex.Shared;

public class Pecos {

    // row limit passed to the database queries; 0 reads all rows
    public static final int C = 0;
    public static final int DEFAULT_QUERY_MODE = 0;

    // geometry source tags: imported from files, or made in the program
    public static final String VERSION = "Imported";
    public static final String F = "Created";

    public static String getColNameVel(int layer) {
        return "Vel" + layer;
    }

    public static String getColNameElev(int layer) {
        return "Elev" + layer;
    }

    public static String getColNameDT(int layer) {
        return "DT" + layer;
    }

    public static String getColNameHorizon(int layer) {
        return "Horizon" + layer;
    }

    public static String getColNameError(int layer) {
        return "Error" + layer;
    }

    public static String getColNameDtAnisMag(int layer) {
        return "DtAnisMag" + layer;
    }

    public static String getColNameDtAnisAz(int layer) {
        return "DtAnisAz" + layer;
    }

    public static String getColNameCount(int layer) {
        return "Count" + layer;
    }

    // grid (bin) size given as text
    public static double gridSize(String size) {
        return Double.parseDouble(size.trim());
    }
}
