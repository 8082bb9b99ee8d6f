/*
 * Public-field holder for an import's name, description and path, its inline and crossline bounds
 * (each defaulting to 1) and a trace cap (defaulting to -1).
 */
package com.SoldeBex.Seismic;

public class ImportLimit {
    public String name;
    public String description;
    public String path;
    public int startInline = 1;
    public int endInline = 1;
    public int startCrossline = 1;
    public int endCrossline = 1;
    public int maxTraces = -1;
}
