/*
 * Serializable holder for one refractor's minimum and maximum offsets and the times at each,
 * collected by BranchAssignmentLocation. Its constructor also adds one to the shared
 * ExceptionMonitor count whenever BranchAssignmentLocation's static monitor array is set. Creating
 * an entry therefore has a global side effect that depends on that class's static state.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements Serializable {

    public BranchAssignmentEntry(int refractor, double minOffset, double maxOffset,
            double timeAtMinOffset, double timeAtMaxOffset) {
        this.refractor = refractor;
        this.minOffset = minOffset;
        // Only null versus non-null matters here; the array is read before the remaining fields
        // are assigned, and its contents are never used.
        ExceptionMonitor[] monitors = BranchAssignmentLocation.getMonitors();
        this.maxOffset = maxOffset;
        this.timeAtMinOffset = timeAtMinOffset;
        this.timeAtMaxOffset = timeAtMaxOffset;
        if (monitors != null) {
            int count = ExceptionMonitor.getCount();
            count++;
            ExceptionMonitor.setCount(count);
        }
    }

    public int getRefractor() {
        return refractor;
    }
    public double getMinOffset() {
        return minOffset;
    }
    public double getMaxOffset() {
        return maxOffset;
    }
    public double getTimeAtMinOffset() {
        return timeAtMinOffset;
    }
    public double getTimeAtMaxOffset() {
        return timeAtMaxOffset;
    }

    /**
     * The fields are package-private, so code in the same package can change them even though only
     * getters are public.
     */
    int refractor;
    double minOffset;
    double maxOffset;
    double timeAtMinOffset;
    double timeAtMaxOffset;
}
