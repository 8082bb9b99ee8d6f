package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassFilter;
import com.BrasaLin.Math.Filter.TaperFilter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    protected BandpassFilter filter = new BandpassFilter();
    protected TaperFilter taper = new TaperFilter();
    protected Ensemble currentEnsemble = null;
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget editorPanel;
    protected JTextField lowCutField;
    protected JTextField lowPassField;
    protected JTextField highPassField;
    protected JTextField highCutField;
    protected JTextField operatorLengthField;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0017';
        int position = -1;
        decode: while (true) {
            int key = 94;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 120;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 29;
                            break;
                        case 1:
                            mask = 95;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 35;
                            break;
                        case 5:
                            mask = 103;
                            break;
                        default:
                            mask = 93;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public TraceFilterWorker() {
        try {
            this.workerName = STRINGS[5];
            this.workerCategory = STRINGS[21];
            this.workerDescription = STRINGS[10];
            this.filter.setTaper(this.taper);
            this.modifiesTraces = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[14];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.applyParameters(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            this.applyParameters(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyParameters(boolean notify) {
        try {
            if (this.editorPanel == null) {
                return;
            }
            float lowCut = (float) Tools_Widget.extractDouble(this.lowCutField, 5.0, 0.0, 100.0);
            float lowPass = (float) Tools_Widget.extractDouble(this.lowPassField, 10.0, lowCut, 120.0);
            float highPass = (float) Tools_Widget.extractDouble(this.highPassField, 35.0, lowPass, 140.0);
            float highCut = (float) Tools_Widget.extractDouble(this.highCutField, 45.0, highPass, 200.0);
            ParameterTree tree = this.parameters;
            tree.double_put(STRINGS[7], lowCut);
            this.parameters.double_put(STRINGS[2], lowPass);
            this.parameters.double_put(STRINGS[16], highPass);
            this.parameters.double_put(STRINGS[20], highCut);
            int operatorLength = Tools_Widget.extractInteger(this.operatorLengthField, 21, 11, 121);
            try {
                this.parameters.int_put(STRINGS[4], operatorLength);
                if (notify) {
                    this.broadcast(this, STRINGS[12]);
                }
            }
            catch (Exception e) {
                throw TraceFilterWorker.unchecked(e);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorPanel == null) {
                return;
            }
            this.applyParameters(false);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorPanel == null) {
                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = this.editorPanel.createGridLayoutWidget(3, 0);
                ParameterTree tree = this.parameters;
                int operatorLength = tree.int_get(STRINGS[4], 21);
                float lowCut = (float) this.parameters.double_get(STRINGS[7], 5.0);
                float lowPass = (float) this.parameters.double_get(STRINGS[2], 10.0);
                float highPass = (float) this.parameters.double_get(STRINGS[16], 35.0);
                float highCut = (float) this.parameters.double_get(STRINGS[20], 45.0);
                this.operatorLengthField = new JTextField(Integer.toString(operatorLength));
                this.lowCutField = new JTextField(Float.toString(lowCut));
                this.lowPassField = new JTextField(Float.toString(lowPass));
                this.highPassField = new JTextField(Float.toString(highPass));
                this.highCutField = new JTextField(Float.toString(highCut));
                this.operatorLengthField.addActionListener(this);
                this.lowCutField.addActionListener(this);
                this.lowPassField.addActionListener(this);
                this.highPassField.addActionListener(this);
                this.highCutField.addActionListener(this);
                grid.addSimple(0, new JLabel(STRINGS[0]), this.operatorLengthField);
                grid.addSimple(1, new JLabel(STRINGS[18]), this.lowCutField);
                grid.addSimple(2, new JLabel(STRINGS[11]), this.lowPassField);
                grid.addSimple(3, new JLabel(STRINGS[3]), this.highPassField);
                grid.addSimple(4, new JLabel(STRINGS[15]), this.highCutField);
                this.editorPanel.addStretch(10);
            }
            return this.editorPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        RefractionContext[] guard = TraceGuard.get();
        try {
            this.currentEnsemble = ensemble;
            ParameterTree tree = this.parameters;
            int operatorLength = tree.int_get(STRINGS[8], 21);
            float lowCut = (float) this.parameters.double_get(STRINGS[1], 5.0);
            float lowPass = (float) this.parameters.double_get(STRINGS[19], 10.0);
            float highPass = (float) this.parameters.double_get(STRINGS[13], 35.0);
            float highCut = (float) this.parameters.double_get(STRINGS[6], 45.0);
            this.taper.setCorners(lowCut, lowPass, highPass, highCut);
            this.filter.setLength(operatorLength);
            int traceIndex = 0;
            do {
                if (traceIndex >= ensemble.traceCount()) {
                    return;
                }
                EnsembleTrace trace = ensemble.trace(traceIndex);
                process: {
                    try {
                        if (guard != null) {
                            return;
                        }
                        if (!trace.hasData()) {
                            break process;
                        }
                    }
                    catch (Exception e) {
                        throw TraceFilterWorker.unchecked(e);
                    }
                    FloatArrayWrapper data = trace.data();
                    try {
                        if (this.sampleBuffer == null) {
                            this.sampleBuffer = new float[data.length()];
                        }
                    }
                    catch (Exception e) {
                        throw TraceFilterWorker.unchecked(e);
                    }
                    try {
                        if (this.sampleBuffer.length != data.length()) {
                            this.sampleBuffer = new float[data.length()];
                        }
                    }
                    catch (Exception e) {
                        throw TraceFilterWorker.unchecked(e);
                    }
                    data.copyToArray(this.sampleBuffer);
                    this.filter.setSampleInterval(data.getSampleInterval());
                    this.filter.apply(this.sampleBuffer, this.sampleBuffer.length);
                    data.insertArray(this.sampleBuffer, this.sampleBuffer.length);
                }
                traceIndex++;
            } while (guard == null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) return false;
            if (this.currentEnsemble == null) return false;
            return true;
        }
        catch (Exception e) {
            throw TraceFilterWorker.unchecked(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[9];
            }
        }
        catch (Exception e) {
            throw TraceFilterWorker.unchecked(e);
        }
        return STRINGS[17];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.currentEnsemble;
            }
            return null;
        }
        catch (Exception e) {
            throw TraceFilterWorker.unchecked(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception unchecked(Exception e) {
        return e;
    }
}
