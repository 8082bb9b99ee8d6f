package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {
    protected Ensemble inputEnsemble = null;
    protected LinearLayoutWidget editorPanel = null;
    protected FilePathWidget fileNameWidget, fileDirWidget;
    protected JTextField sampleCountField, intervalField;
    protected Segy_Exporter exporter = null;
    private static final String[] STRINGS;

    public SegyExportWorker() {
        try {
            workerName = STRINGS[5];
            category = STRINGS[1];
            description = STRINGS[2];
            previewEnabled = false;
            modifiesData = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object objectThatPulsed, Object pulseObject) {
    }

    @Override
    public String uniqueID() {
        return STRINGS[17];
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
                fileNameWidget = new FilePathWidget(false, 3, STRINGS[10], this);
                fileDirWidget = new FilePathWidget(false, 3, STRINGS[4], this);
                fileDirWidget.active = false;
                editorPanel.addComponent(fileNameWidget, 0);
                editorPanel.addComponent(fileDirWidget, 0);
                GridLayoutWidget layout = new GridLayoutWidget(3, null);
                int col = 0;
                sampleCountField = new JTextField();
                intervalField = new JTextField();
                layout.addSimple(col++, new JLabel(STRINGS[14]), sampleCountField);
                layout.addSimple(col++, new JLabel(STRINGS[3]), intervalField);
                editorPanel.addComponent(layout, 0);
                editorPanel.addStretch(10);

                String fileName = parameters.string_get(STRINGS[16], "");
                String fileDir = parameters.string_get(STRINGS[7], "");
                int sampleCount = parameters.int_get(STRINGS[13], 500);
                double interval = parameters.double_get(STRINGS[8], 4.0);
                interval = Math.max(interval, 0.25);
                interval = Math.min(interval, 10);
                intervalField.setText(Double.toString(interval));
                fileNameWidget.setPath(fileName);
                fileDirWidget.setPath(fileDir);
                sampleCountField.setText(Integer.toString(sampleCount));
            }
            return editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorPanel == null) return;
            parameters.string_put(STRINGS[16], fileNameWidget.getPath());
            parameters.string_put(STRINGS[7], fileDirWidget.getPath());
            int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 0, 2000);
            parameters.int_put(STRINGS[13], sampleCount);
            double interval = Tools_Widget.extractDouble(intervalField, 4, 0.25, 10);
            parameters.double_put(STRINGS[8], interval);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        ExportSupport.enter();
        try {
            inputEnsemble = ensemble;
            if (SequenceStatus.type != EnsembleWorker_Sequence.SequenceType.Processing) return;

            if (exporter == null) {
                getParametersFromWidget();
                exporter = new Segy_Exporter();
                String fileName = parameters.string_get(STRINGS[11], "");
                exporter.dictionary = new Segy_Dictionary();
                exporter.dictionary.setOpenFileName(fileName);
                exporter.filePath = parameters.string_get(STRINGS[0], "");
                exporter.sampleCount = parameters.int_get(STRINGS[15], 500);
                exporter.sampleInterval = (float)parameters.double_get(STRINGS[12], 4);
                exporter.prepareFile();
            }
            exporter.appendEnsemble(ensemble);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }

        boolean isBlockTerminator = (RefractionSession.getFlags() != null);
        if (isBlockTerminator)
            ExportSupport.setSessions(new RefractionSession[5]);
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
            if (index == 0) return STRINGS[9];
        } catch (Exception e) {
            throw passException(e);
        }
        return STRINGS[6];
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
    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passException(Exception exception) {
        return exception;
    }

    // Decodes the string table used by this worker.
    static {
        String[] dataChunks = new String[18];
        int i = 0;
        String STRDATA = "";
        int STRLEN = "".length();
        int STREND = '\u0007';
        int strPtr = -1;
        int INVDX = 95;
        boolean secondPart = false;

        while (true) {
            strPtr++;
            char[] symbolChars = STRDATA.substring(strPtr, Math.min(strPtr + STREND, STRDATA.length())).toCharArray();

            for (int i2 = 0; i2 < symbolChars.length; ++i2) {
                int key;
                switch (i2 % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 89;
                        break;
                    case 4:
                        key = 116;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 24;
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
            STREND = '\b';
            strPtr = -1;
            INVDX = 9;
            secondPart = true;
        }

        STRINGS = dataChunks;
    }
}
