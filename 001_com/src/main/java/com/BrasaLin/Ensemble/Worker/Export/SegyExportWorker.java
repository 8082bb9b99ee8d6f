/*
 * Exports ensembles to a SEG-Y file through a Segy_Exporter and passes each ensemble on unchanged
 * as the worker's only output. The editor panel holds a dictionary file, an output file, a sample
 * count and a sample interval. getParametersFromWidget copies those fields into the parameter
 * tree. The first work call in a Processing sequence reads that tree to configure the exporter and
 * prepare the file, and each later call only appends. Output queries return whatever ensemble work
 * last received.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.ParameterTree;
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
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {
    protected Ensemble currentEnsemble = null;
    protected LinearLayoutWidget editorPanel = null;
    protected FileChooserWidget dictionaryFileWidget;
    protected FileChooserWidget exportFileWidget;
    protected JTextField sampleCountField;
    protected JTextField sampleIntervalField;
    protected Segy_Exporter exporter = null;
    /**
     * Filled once by the static initializer and indexed by fixed positions for the worker's names,
     * labels and parameter keys.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0013';
        int position = -1;
        decode: while (true) {
            int key = 47;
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
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 15;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 97;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 62;
                            break;
                        case 3:
                            mask = 37;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 6;
                            break;
                    }
                    // Each character is XORed with the block's key combined with a mask that
                    // repeats every seven characters, chosen by index % 7.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public SegyExportWorker() {
        try {
            this.workerName = STRINGS[4];
            this.workerCategory = STRINGS[1];
            this.workerDescription = STRINGS[11];
            // The worker does not rewrite trace samples; it only reads ensembles to write them
            // out.
            this.interactive = false;
            this.modifiesTraces = false;
        }
        catch (Exception e) {
            // Failures are reported to the monitor and not rethrown, so the worker can still be
            // constructed with whatever fields were set.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Chooser changes are ignored here because file names are read from the widgets only when
     * parameters are collected.
     */
    public void handleGenericObjectListener(Object sender, Object value) {
    }

    @Override
    public String uniqueID() {
        return STRINGS[10];
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The panel is built only once, so repeat calls return the same widgets and do not
            // reload them from the parameters.
            if (this.editorPanel == null) {
                this.editorPanel = LinearLayoutWidget.vert(3, null);
                this.dictionaryFileWidget = new FileChooserWidget(false, 3, STRINGS[15], this);
                this.exportFileWidget = new FileChooserWidget(false, 3, STRINGS[7], this);
                // Switches this chooser out of open mode, since it names the file to be written
                // rather than one to read.
                this.exportFileWidget.openMode = false;
                this.editorPanel.addComponent(this.dictionaryFileWidget, 0);
                this.editorPanel.addComponent(this.exportFileWidget, 0);
                GridLayoutWidget grid = new GridLayoutWidget(3, null);
                this.sampleCountField = new JTextField();
                this.sampleIntervalField = new JTextField();
                int row = 0;
                grid.addSimple(row++, new JLabel(STRINGS[0]), this.sampleCountField);
                grid.addSimple(row++, new JLabel(STRINGS[8]), this.sampleIntervalField);
                this.editorPanel.addComponent(grid, 0);
                this.editorPanel.addStretch(10);
                String dictionaryFile = this.parameters.string_get(STRINGS[16], "");
                String exportFile = this.parameters.string_get(STRINGS[17], "");
                int sampleCount = this.parameters.int_get(STRINGS[13], 500);
                double sampleInterval = this.parameters.double_get(STRINGS[6], 4.0);
                // Clamps the stored interval into the range 0.25 to 10.0 before it is shown; for
                // example, a stored 20.0 is displayed as 10.0, and 0.1 as 0.25.
                sampleInterval = Math.max(sampleInterval, 0.25);
                sampleInterval = Math.min(sampleInterval, 10.0);
                this.sampleIntervalField.setText(Double.toString(sampleInterval));
                this.dictionaryFileWidget.setFileName(dictionaryFile);
                this.exportFileWidget.setFileName(exportFile);
                this.sampleCountField.setText(Integer.toString(sampleCount));
            }
            return this.editorPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            // On failure the caller receives null instead of an exception.
            return null;
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Without a built panel the field references are null, so nothing is copied and the
            // parameter tree keeps its current values.
            if (this.editorPanel == null) {
                return;
            }
            ParameterTree tree = this.parameters;
            tree.string_put(STRINGS[5], this.dictionaryFileWidget.getFileName());
            this.parameters.string_put(STRINGS[3], this.exportFileWidget.getFileName());
            int sampleCount = Tools_Widget.extractInteger(this.sampleCountField, 100, 0, 2000);
            this.parameters.int_put(STRINGS[9], sampleCount);
            // The bounds 0.25 and 10.0 match the clamp applied when the panel is filled.
            double sampleInterval = Tools_Widget.extractDouble(this.sampleIntervalField, 4.0, 0.25, 10.0);
            this.parameters.double_put(STRINGS[14], sampleInterval);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        TraceGuard.get();
        try {
            // Stored before the sequence-type check, so outputValid and output report this
            // ensemble even when nothing is exported.
            this.currentEnsemble = ensemble;
            if (this.sequence.sequenceType != EnsembleWorker_Sequence.SequenceType.Processing) {
                return;
            }
            // The exporter is set up on the first call only and then reused, so parameter changes
            // made after the first export do not reach it.
            if (this.exporter == null) {
                // Collects any unsaved edits from the panel before the parameters are read; it
                // returns early if the panel was never built.
                this.getParametersFromWidget();
                this.exporter = new Segy_Exporter();
                String dictionaryFile = this.parameters.string_get(STRINGS[5], "");
                this.exporter.dictionary = new Segy_Dictionary();
                this.exporter.dictionary.setOpenFileName(dictionaryFile);
                this.exporter.outputFileName = this.parameters.string_get(STRINGS[3], "");
                this.exporter.sampleCount = this.parameters.int_get(STRINGS[9], 500);
                this.exporter.sampleInterval = (float) this.parameters.double_get(STRINGS[14], 4.0);
                // The dictionary, file name, sample count and interval are all assigned before
                // this call, because the file is prepared from them.
                this.exporter.prepareFile();
            }
            this.exporter.appendEnsemble(ensemble);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            this.success = false;
            // Errors are recorded on the worker rather than thrown, so the sequence sees success
            // as false together with the message.
            this.errorMessage = e.getMessage();
        }
        try {
            // Runs whether or not the export succeeded, because the catch above does not rethrow.
            if (RefractionContext.getShared() != null) {
                TraceGuard.set(new RefractionContext[1]);
            }
            return;
        }
        catch (Exception e) {
            throw SegyExportWorker.unchecked(e);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            // Only output 0 exists, and it becomes valid once work has received an ensemble.
            if (index != 0) return false;
            if (this.currentEnsemble == null) return false;
            return true;
        }
        catch (Exception e) {
            throw SegyExportWorker.unchecked(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[2];
            }
        }
        catch (Exception e) {
            throw SegyExportWorker.unchecked(e);
        }
        // Any index other than 0 falls through to the second name.
        return STRINGS[12];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                // Returns the ensemble passed to the latest work call; this worker does not change
                // it.
                return this.currentEnsemble;
            }
            return null;
        }
        catch (Exception e) {
            throw SegyExportWorker.unchecked(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception unchecked(Exception e) {
        // Returns its argument unchanged, so each throw site rethrows the original exception.
        return e;
    }
}
