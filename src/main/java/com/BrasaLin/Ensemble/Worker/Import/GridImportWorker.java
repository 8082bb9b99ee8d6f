package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener {
    protected Ensemble sourceEnsemble = null;
    protected long ensemblesEmitted = 0;
    protected long totalEnsembles = 0;
    protected long[] scratchBuffer = new long[1000];

    protected Ensemble outputEnsemble = new Ensemble();

    protected int minValue = Integer.MAX_VALUE;
    protected int maxValue = Integer.MIN_VALUE;
    protected int currentValue;

    protected int minInline = Integer.MAX_VALUE;
    protected int maxInline = Integer.MIN_VALUE;
    protected int minCrossline = Integer.MAX_VALUE;
    protected int maxCrossline = Integer.MIN_VALUE;
    protected int currentInline;
    protected int currentCrossline;

    protected RefractionSession dataSource;
    protected LayerStack stacker;
    protected float sampleInterval = 4.0f;
    protected int sampleCount = 500;

    // Widgets.
    protected LinearLayoutWidget editorPanel = null;
    protected JTextField sampleIntervalField;
    protected JTextField sampleCountField;

    private static final String[] STRINGS;

    static {
        // String table stored as length-prefixed entries in two segments, each with its own key.
        String[] table = new String[23];
        int count = decodeStrings(table, 0, "", '\u001b', 31);
        decodeStrings(table, count, "", '\u0006', 118);
        STRINGS = table;
    }

    private static int decodeStrings(String[] table, int count, String data, int firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    public GridImportWorker() {
        try {
            category = STRINGS[3];
            workerName = STRINGS[4];
            helpKey = STRINGS[8];
            threadSafe = false;
            enabled = true;
            enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[0];
    }

    protected boolean prepareTraceRange() {
        try {
            minValue = Integer.MAX_VALUE;
            maxValue = Integer.MIN_VALUE;
            ITraceTable tbl = dataSource.getProject().traceTable();
            int col = tbl.column_indexOfColumn(STRINGS[6]);
            for (long i = 0; i < tbl.rowCount(); i++) {
                int val = tbl.getInt(i, col);
                maxValue = Math.max(maxValue, val);
                minValue = Math.min(minValue, val);
            }
            currentValue = minValue;
            totalEnsembles = maxValue - minValue + 1;

            return (minValue < maxValue);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected boolean prepareGridRange() {
        try {
            minInline = Integer.MAX_VALUE;
            maxInline = Integer.MIN_VALUE;
            minCrossline = Integer.MAX_VALUE;
            maxCrossline = Integer.MIN_VALUE;
            ITraceTable tbl = dataSource.getProject().traceTable();
            int inlineCol = tbl.column_indexOfColumn(STRINGS[21]);
            int crosslineCol = tbl.column_indexOfColumn(STRINGS[2]);
            for (long i = 0; i < tbl.rowCount(); i++) {
                int inlineVal = tbl.getInt(i, inlineCol);
                int crosslineVal = tbl.getInt(i, crosslineCol);
                maxInline = Math.max(maxInline, inlineVal);
                minInline = Math.min(minInline, inlineVal);
                maxCrossline = Math.max(maxCrossline, crosslineVal);
                minCrossline = Math.min(minCrossline, crosslineVal);
            }
            currentInline = minInline - 1;
            currentCrossline = minCrossline;
            totalEnsembles = ((long) (maxInline - minInline + 1)) * ((long) (maxCrossline - minCrossline + 1));
            return (minInline < maxInline);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean hasMoreEnsembles() {
        try {
            boolean fExportRes = parameters.bool_get(STRINGS[5], false);
            dataSource.setTablesOpen(fExportRes);
            outputEnsemble.clearTraces(false);
            RefractionSession dataSource2 = RefractionSession.getInstance();

            if (stacker == null) {
                sampleCount = parameters.int_get(STRINGS[13], 500);
                sampleInterval = (float) parameters.double_get(STRINGS[18], 4.0);
                StackCatalog registry = dataSource2.getStackingMethods();
                String methodName = registry.getNames().get(0);
                stacker = registry.getStack(methodName);
                stacker.setSampling(0.0f, sampleInterval, sampleCount);
            }
            if (dataSource.is3D()) {
                // Walk the inline/crossline grid and emit one trace per node.
                if (currentInline >= maxInline) {
                    currentInline = minInline;
                    currentCrossline++;
                }
                if (currentCrossline >= maxCrossline)
                    return false;

                currentInline++;
                dataSource2.getGrid3D().setInlineCrossline(currentInline, currentCrossline);
                double x = (dataSource2.getGrid3D().worldX);
                double y = (dataSource2.getGrid3D().worldY);
                float[] samples = stacker.sample(x, y);
                outputEnsemble.clearTraces(false);
                EnsembleHeaderDictionary headerDictionary = outputEnsemble.dictionary();
                int in_posID = headerDictionary.addEntry(STRINGS[1], STRINGS[15], DataType.Int);
                int cl_posID = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[7], DataType.Int);
                int mx_posID = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[9], DataType.Double);
                int my_posID = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[17], DataType.Double);

                EnsembleTrace newTrace = outputEnsemble.addTrace();
                newTrace.data().insertArray(samples, sampleCount);
                newTrace.data().setFirstSampleCoord(0.0f);
                newTrace.data().setSampleInterval(sampleInterval);
                newTrace.header().putInt(in_posID, currentInline);
                newTrace.header().putInt(cl_posID, currentCrossline);
                newTrace.header().putDouble(mx_posID, x);
                newTrace.header().putDouble(my_posID, y);
            } else {
                if (currentValue >= maxValue)
                    return false;

                currentValue++;
            }
            dataSource.setTablesOpen(false);
            ensemblesEmitted++;
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public long getTotalEnsembles() {
        return totalEnsembles;
    }

    public long getEnsemblesEmitted() {
        return ensemblesEmitted;
    }

    @Override
    public double percentDone() {
        if (totalEnsembles > 0)
            return 100.0 * ensemblesEmitted / totalEnsembles;
        else
            return 0.0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return outputEnsemble;
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorPanel == null)
                return;
            double idval = Tools_Widget.extractDouble(sampleIntervalField, 4.0, 1.0, 0.0);
            int csval = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);
            parameters.double_put(STRINGS[12], idval);
            parameters.int_put(STRINGS[10], csval);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorPanel == null) {
                editorPanel = LinearLayoutWidget.vert(3, null);
                sampleCountField = new JTextField(parameters.string_get(STRINGS[10], STRINGS[11]));
                sampleIntervalField = new JTextField(parameters.string_get(STRINGS[12], ""));
                GridLayoutWidget gridLayout = editorPanel.createGridLayoutWidget(0, 0);
                gridLayout.addSimple(0, new JLabel(STRINGS[22]), sampleIntervalField);
                gridLayout.addSimple(0, new JLabel(STRINGS[14]), sampleCountField);
                editorPanel.addStretch(10);
                getParametersFromWidget();
            }
            return editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            getParametersFromWidget();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        try {
            sourceEnsemble = ensemble;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        if (index != 0)
            return false;
        return (sourceEnsemble != null);
    }

    public String outputName(int i) throws Exception {
        if (i == 0)
            return STRINGS[19];
        return STRINGS[20];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        if (index == 0)
            return sourceEnsemble;
        return null;
    }

    public void reloadEditorWidgetFromParams() {

    }
}
