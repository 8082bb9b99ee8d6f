package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Quality control of the project's first-break picks, run from the picking menu with the defaults or from
 * QcParameterDialog with its settings. Each pick is set against the line through the picks of its neighbours: the
 * other traces of its shot whose offsets lie within half the window width of its own (with the extra option, half
 * the width plus the extra range); the line takes the median of their pairwise slopes, so one stray neighbour does not
 * move it. With the threshold on, a pick is out when it lies more than the threshold (ms) off that line; otherwise
 * when it lies off it by more than three times the median distance of the neighbours from it (at least one ms).
 * Picks out get 1 in the trace table's flag column, the other checked picks 0; a pick with fewer than three
 * neighbours is not judged.
 */
public class QcAction extends ActionBase {

    public boolean optionEnabled = false;
    public double optionValue = 150.0;
    public double windowWidth = 100.0;
    public double threshold = 5.0;
    public boolean thresholdEnabled = false;

    /** Row, offset and pick of each picked trace, by shot. */
    protected HashMap<Integer, ArrayList<double[]>> picks = new HashMap<Integer, ArrayList<double[]>>();

    public QcAction() {
        bufferSize = 512;
    }

    /** Gathers the picked traces of the trace table, then flags them in its flag column. */
    protected class PickScanner extends AbstractTraceScanner {
        @Override
        public void processRow() throws Exception {
            if (!rowSelected() || pickColumn < 0) return;
            float pick = traceTable.getFloat(rowCursor, pickColumn);
            if (pick > 0.0f) addPick(rowCursor, shotIndexValue, offsetValue, pick);
        }

        @Override
        public void onScanComplete() throws Exception {
            if (flagColumn < 0) failed = true;
            else flagPicks(traceTable, flagColumn);
        }
    }

    public void addPick(long row, int shot, double offset, double pick) {
        ArrayList<double[]> shotPicks = picks.get(shot);
        if (shotPicks == null) picks.put(shot, shotPicks = new ArrayList<double[]>());
        shotPicks.add(new double[] { row, offset, pick });
    }

    /** Writes 1 (out) or 0 into the flag column of each gathered pick that has 3 neighbours or more. */
    public void flagPicks(ITraceTable table, int flagColumn) throws Exception {
        double half = 0.5 * windowWidth + (optionEnabled ? optionValue : 0.0);
        for (ArrayList<double[]> shotPicks : picks.values()) {
            for (double[] p : shotPicks) {
                ArrayList<double[]> near = new ArrayList<double[]>();
                for (double[] q : shotPicks)
                    if (q != p && Math.abs(q[1] - p[1]) <= half) near.add(q);
                if (near.size() < 3) continue;
                ArrayList<Double> slopes = new ArrayList<Double>();
                for (int i = 0; i < near.size(); i++)
                    for (int j = i + 1; j < near.size(); j++)
                        if (near.get(j)[1] != near.get(i)[1])
                            slopes.add((near.get(j)[2] - near.get(i)[2]) / (near.get(j)[1] - near.get(i)[1]));
                double slope = slopes.isEmpty() ? 0.0 : median(slopes);
                ArrayList<Double> intercepts = new ArrayList<Double>();
                for (double[] q : near) intercepts.add(q[2] - slope * q[1]);
                double intercept = median(intercepts);
                ArrayList<Double> residuals = new ArrayList<Double>();
                for (double[] q : near) residuals.add(Math.abs(q[2] - intercept - slope * q[1]));
                double tolerance = thresholdEnabled ? threshold : Math.max(1.0, 3.0 * median(residuals));
                boolean out = Math.abs(p[2] - intercept - slope * p[1]) > tolerance;
                table.putInt((long) p[0], flagColumn, out ? 1 : 0);
            }
        }
        table.saveCurrentSection();
    }

    protected static double median(ArrayList<Double> values) {
        Collections.sort(values);
        int n = values.size();
        return n % 2 == 1 ? values.get(n / 2) : 0.5 * (values.get(n / 2 - 1) + values.get(n / 2));
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            picks.clear();
            new PickScanner().scan(RefractionSession.getInstance().getProject().traceTable(), null);
            Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
        }
        return !failed;
    }
}
