package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassParams;
import com.BrasaLin.Math.Filter.BandpassFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    protected BandpassFilter bandpassFilter = new BandpassFilter();
    protected BandpassParams filterParams = new BandpassParams();
    protected Ensemble inputEnsemble = null;
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget editorLayout;
    protected JTextField freq1Field, freq2Field, freq3Field, freq4Field, taperField;
    private static final String[] STRINGS;

    public BandpassFilterWorker() {
        try {
            workerName = STRINGS[12];
            category = STRINGS[20];
            description = STRINGS[7];

            bandpassFilter.setParams(filterParams);
            modifiesData = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() { return STRINGS[19]; }

    @Override
    public void handleParameterWidgetChanged(Object object) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyParameters(boolean broadcast) {
        try {
            if (editorLayout == null) return;
            float freq1 = (float)Tools_Widget.extractDouble(freq1Field, 5, 0, 100);
            float freq2 = (float)Tools_Widget.extractDouble(freq2Field, 10, freq1, 120);
            float freq3 = (float)Tools_Widget.extractDouble(freq3Field, 35, freq2, 140);
            float freq4 = (float)Tools_Widget.extractDouble(freq4Field, 45, freq3, 200);

            parameters.double_put(STRINGS[11], freq1);
            parameters.double_put(STRINGS[3], freq2);
            parameters.double_put(STRINGS[18], freq3);
            parameters.double_put(STRINGS[21], freq4);
            int taper = Tools_Widget.extractInteger(taperField, 21, 11, 121);
            try {
                parameters.int_put(STRINGS[13], taper);
                if (broadcast)
                    broadcast(this, STRINGS[9]); // Signal the listeners
            } catch (Exception e) {
                throw passException(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) return;
            applyParameters(false); // Retrieve any setting from the widget
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
                int row = 0;

                int taper = parameters.int_get(STRINGS[10], 21);

                float freq1 = (float)parameters.double_get(STRINGS[14], 5);
                float freq2 = (float)parameters.double_get(STRINGS[17], 10);
                float freq3 = (float)parameters.double_get(STRINGS[2], 35);
                float freq4 = (float)parameters.double_get(STRINGS[15], 45);

                taperField = new JTextField(Integer.toString(taper));
                freq1Field = new JTextField(Float.toString(freq1));
                freq2Field = new JTextField(Float.toString(freq2));
                freq3Field = new JTextField(Float.toString(freq3));
                freq4Field = new JTextField(Float.toString(freq4));

                taperField.addActionListener(this);
                freq1Field.addActionListener(this);
                freq2Field.addActionListener(this);
                freq3Field.addActionListener(this);
                freq4Field.addActionListener(this);

                grid.addSimple(row++, new JLabel(STRINGS[6]), taperField);
                grid.addSimple(row++, new JLabel(STRINGS[0]), freq1Field);
                grid.addSimple(row++, new JLabel(STRINGS[8]), freq2Field);
                grid.addSimple(row++, new JLabel(STRINGS[1]), freq3Field);
                grid.addSimple(row++, new JLabel(STRINGS[5]), freq4Field);

                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        boolean cancelMode = FilterSupport.isCancelled();
        try {
            this.inputEnsemble = ensemble;
            int taper = parameters.int_get(STRINGS[13], 21);
            float freq1 = (float)parameters.double_get(STRINGS[11], 5);
            float freq2 = (float)parameters.double_get(STRINGS[3], 10);
            float freq3 = (float)parameters.double_get(STRINGS[18], 35);
            float freq4 = (float)parameters.double_get(STRINGS[21], 45);

            filterParams.setFrequencies(freq1, freq2, freq3, freq4);
            bandpassFilter.setTaper(taper);

            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace inputTrace = ensemble.trace(traceIndex);

                try {
                    if (cancelMode) return;
                    if (!inputTrace.hasData()) continue;
                } catch (Exception e) {
                    throw passException(e);
                }

                FloatArrayWrapper sampleArray = inputTrace.data();
                try {
                    if (sampleBuffer == null)
                        sampleBuffer = new float[sampleArray.length()];
                } catch (Exception e) {
                    throw passException(e);
                }

                try {
                    if (sampleBuffer.length != sampleArray.length())
                        sampleBuffer = new float[sampleArray.length()];
                } catch (Exception e) {
                    throw passException(e);
                }

                sampleArray.copyToArray(sampleBuffer);
                bandpassFilter.setSampleInterval(sampleArray.getSampleInterval());
                bandpassFilter.apply(sampleBuffer, sampleBuffer.length);
                sampleArray.insertArray(sampleBuffer, sampleBuffer.length);

                if (cancelMode) return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) return false;
            return inputEnsemble != null;
        } finally {
        }
    }

    @Override
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) return STRINGS[16];
        } catch (Exception e) {
            throw passException(e);
        }
        return STRINGS[4];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) return inputEnsemble;
            return null;
        } finally {
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() { }

    private static Exception passException(Exception exception) { return exception; }

    // Decodes the string table used by this worker.
    static {
        String[] dataChunks = new String[22];
        int i = 0;
        String STRDATA = "";
        int STRLEN = "".length();
        int STREND = '\u0013';
        int strPtr = -1;
        int INVDX = 34;
        boolean secondPart = false;

        while (true) {
            strPtr++;
            char[] symbolChars = STRDATA.substring(strPtr, Math.min(strPtr + STREND, STRDATA.length())).toCharArray();

            for (int i2 = 0; i2 < symbolChars.length; ++i2) {
                int key;
                switch (i2 % 7) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 114;
                        break;
                    case 4:
                        key = 58;
                        break;
                    case 5:
                        key = 88;
                        break;
                    default:
                        key = 28;
                        break;
                }
                symbolChars[i2] = (char)(symbolChars[i2] ^ (INVDX ^ key));
            }

            String symbolized = (new String(symbolChars)).intern();
            dataChunks[i++] = symbolized;

            strPtr += STREND;
            if (strPtr < STRLEN) {
                STREND = STRDATA.charAt(strPtr);
                continue;
            }
            if (secondPart) {
                break;
            }

            STRDATA = "";
            STRLEN = "".length();
            STREND = '\u000f';
            strPtr = -1;
            INVDX = 23;
            secondPart = true;
        }

        STRINGS = dataChunks;
    }
}
