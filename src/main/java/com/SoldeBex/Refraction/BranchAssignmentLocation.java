/*
 * Stores a point (x, y) and the BranchAssignmentEntry records added to it, in insertion order. A
 * static ExceptionMonitor array is shared by all instances and is checked by
 * BranchAssignmentEntry's constructor. Each new location replaces that array with a fresh
 * four-slot one whenever the ExceptionMonitor count is zero.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements Serializable {

    /**
     * Static fields are never written by Java serialization, so this array is not saved with a
     * location.
     */
    private static ExceptionMonitor[] monitors;

    static {
        // At class load the field is still its default null, so this test is false and the array
        // stays null until a constructor or setMonitors assigns it.
        if (getMonitors() != null) {
            setMonitors(new ExceptionMonitor[2]);
        }
    }

    public BranchAssignmentLocation(double x, double y) {
        entries = new ArrayList<BranchAssignmentEntry>();
        this.x = x;
        this.y = y;
        if (ExceptionMonitor.getCount() == 0) {
            setMonitors(new ExceptionMonitor[4]);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it alter this
     * location's entries.
     */
    public ArrayList<BranchAssignmentEntry> getEntries() {
        return entries;
    }

    public void addBranchAssignmentEntry(BranchAssignmentEntry entry) {
        entries.add(entry);
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getEntryCount() - 1.
     */
    public BranchAssignmentEntry getEntry(int index) {
        return entries.get(index);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public static void setMonitors(ExceptionMonitor[] monitors) {
        BranchAssignmentLocation.monitors = monitors;
    }

    public static ExceptionMonitor[] getMonitors() {
        return monitors;
    }

    ArrayList<BranchAssignmentEntry> entries;
    double x;
    double y;
}
