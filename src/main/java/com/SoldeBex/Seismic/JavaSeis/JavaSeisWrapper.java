/*
 * Exposes state for a dataset: its path, a validity flag, the number of dimensions, per-dimension
 * counts and a raw header table. All of these are protected fields that subclasses or same-package
 * code must fill in. A static labels array is shared with JavaSeisHeaderDictionary.Entry, whose
 * constructor checks it. Constructing a wrapper replaces that array with a two-slot one whenever
 * the ExceptionMonitor count is nonzero.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {
    private static String[] labels;

    static {
        // At class load labels is still its default null, so this test is false and labels stays
        // null until a constructor or setLabels assigns it.
        if (getLabels() != null) {
            setLabels(new String[4]);
        }
    }

    public JavaSeisWrapper() {
        if (ExceptionMonitor.getCount() != 0) {
            setLabels(new String[2]);
        }
    }

    public void setJavaSeisPath(String path) {

    }
    public String path() {
        return path;
    }
    public boolean valid() {
        return validFlag;
    }
    public int numDimensions() {
        return numDimensions;
    }
    /**
     * Returns the stored array itself, which stays null until a subclass assigns it.
     */
    public long[] counts() {
        return dimensionCounts;
    }

  // get the raw header table.
    public Table_Abstract rawHeaderTable() {
        return headerTable;
    }

    /**
     * This array is public and null by default; nothing here sizes or fills it.
     */
    public int[] sampleCounts;

    protected long[] dimensionCounts;
    protected boolean validFlag = false;
    protected String path;
    protected int numDimensions = 0;
    protected Table_Abstract headerTable;
    protected boolean loaded = true;
    
    protected void loadEnsemble() throws Exception {
    
    }
    
    public boolean load_Cube_Volume_Frame(int dim, int sliceIndex, int frameIndex) 
	throws Exception 
	{
    	return true;
    }

    public static void setLabels(String[] labels) {
        JavaSeisWrapper.labels = labels;
    }

    public static String[] getLabels() {
        return labels;
    }
}
