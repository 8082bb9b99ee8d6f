/*
 * Reads SEG-Y traces from the files listed in the worker parameters and acts as an ensemble source
 * that emits them in blocks of 1000 consecutive trace indexes. prepareSource opens each file,
 * keeps those with traces, gives them one shared dictionary and resets the read cursor (fileIndex,
 * traceOffset, tracesRead). hasMoreEnsembles then advances that cursor and fills currentEnsemble,
 * which nextEnsemble returns. The calls must therefore run in that order, and each ensemble must
 * be used before the next hasMoreEnsembles call clears it. A lazily built Swing editor shows
 * header and trace setting rows whose change events go to applyParameters, and all names, labels
 * and parameter keys come from the TEXT table built by the static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    // properties
    protected int rangeStart = -999999;
    protected int rangeEnd = -999999;
    /**
     * Set by work and handed back by output(0); outputValid reports false while it is still null.
     */
    protected Ensemble outputEnsemble = null;
    protected float[] floatBuffer = null;
    // editor widget
    protected LinearLayoutWidget editorLayout;
    protected JTextField headerTextField;
    protected JComboBox<String> headerTypeCombo;
    protected JCheckBox headerCheckBox;
    protected JTextField traceField;
    protected JComboBox<String> traceTypeCombo;
    protected JCheckBox traceCheckBox;
    protected ArrayList<String> fileNames;
    /**
     * Holds only files that passed isFileOK and reported at least one trace, so the cursor never
     * lands on an empty file.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    /**
     * Sum of traceCount over segyFiles; percentDone divides by it, and hasMoreEnsembles stops at
     * once when it is below 1.
     */
    protected long totalTraceCount = 0;
    /**
     * One dictionary instance is attached to every accepted Segy, so all files share the same
     * header definitions.
     */
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    /**
     * Index, inside the current file, of the first trace of the next block; it grows by
     * traceIndexes.length per block.
     */
    protected int traceOffset = 0;
    /**
     * Position in segyFiles of the file being read; once it reaches segyFiles.size() there are no
     * more ensembles.
     */
    protected int fileIndex = 0;
    protected long tracesRead = 0;
    /**
     * Its length sets the block size: every ensemble asks for exactly this many (1000) trace
     * indexes.
     */
    protected long[] traceIndexes = new long[1000];
    /**
     * Reused for every block; hasMoreEnsembles clears and refills it, so callers must not hold it
     * across calls.
     */
    protected Ensemble currentEnsemble = new Ensemble();
    public boolean importEnabled = true;
    private static final String[] TEXT;

    // decodes the packed string table
    static {
        // Decodes chunks of the packed string in order, where the character at each chunk's start
        // gives its length. Each chunk's characters are XORed with key ^ mask and stored in the
        // next slot of decoded. A second packed string is handled with key 101 after the first
        // (key 83) runs out, and the finished array is published to TEXT.
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = ',';
        int pos = -1;
        outer:
        while (true) {
            int key = 83;
            pos++;
            String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                while (true) {
                    if (length <= index) {
                        String text = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = text;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                TEXT = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\b';
                                pos = -1;
                                break;
                        }
                        key = 101;
                        pos++;
                        chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }
                    char original = chars[index];
                    int mask;
                    // The mask repeats every 7 characters, so a character's position within its
                    // chunk selects its mask.
                    switch (index % 7) {
                        case 0:
                            mask = 55;
                            break;
                        case 1:
                            mask = 68;
                            break;
                        case 2:
                            mask = 80;
                            break;
                        case 3:
                            mask = 80;
                            break;
                        case 4:
                            mask = 44;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    // XOR with the combined key is its own inverse, so this one step turns stored
                    // characters back into text.
                    chars[index] = (char) (original ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Pairs one Segy file with the list of import settings that apply to it.
     */
    protected class SegyFileGroup {
        public Segy segyFile = null;
        public ArrayList<ImportSettings> ensembleSettings = new ArrayList<ImportSettings>();

        protected SegyFileGroup() {
            super();
        }
    }

    /**
     * Bounds for one selection; -9999 in any field means the value has not been set.
     */
    protected class ImportSettings {
        public int minValue = -9999;
        public int maxValue = -9999;
        public int stepValue = -9999;
        public int countValue = -9999;

        protected ImportSettings() {
            super();
            // When RefractionSession.getFlags() returns non-null, a new four-slot array is
            // installed as the guard flags.
            ImportKind.guardFlags();
            if (RefractionSession.getFlags() != null) {
                ImportKind.setGuardFlags(new RefractionSession[4]);
            }
        }
    }

    public SegyImportWorker() {
        // defaults
        try {
            workerName = TEXT[14];
            description = TEXT[0];
            category = TEXT[3];
            // Marks the worker as a producer that generates ensembles instead of receiving them.
            isSource = true;
            enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return TEXT[18];
    }

    /**
     * Appends to the string list stored in the parameters; any failure is sent to ExceptionMonitor
     * instead of being thrown.
     */
    public void addFileName(String fileName) {
        try {
            ArrayList<String> strings = parameters.stringList_get(TEXT[17]);
            strings.add(fileName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setFileName(String fileName) {
        try {
            parameters.string_put(TEXT[12], fileName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns true only when at least one readable file with traces was found, i.e. when
     * totalTraceCount ends up above zero.
     */
    @Override
    public boolean prepareSource() {
        final RefractionSession[] flags = ImportKind.guardFlags();
        try {
            String fileName;
            // The dictionary file is applied only when its parameter is present and the named file
            // exists on disk; otherwise the dictionary keeps its defaults.
            if (parameters.string_exists(TEXT[11])) {
                fileName = parameters.string_get(TEXT[12], "");
                if (Tools_FileSystem.exists_file(fileName)) {
                    this.segyDictionary.setOpenFileName(fileName);
                }
            }
            this.fileNames = parameters.stringList_get(TEXT[2]);
            for (final String segyName : this.fileNames) {
                final Segy segy = new Segy();
                segy.setFileName(segyName);
                final boolean fileOK = segy.isFileOK();
                // With guard flags present, the method returns the first file's isFileOK result
                // without adding that file to the list.
                if (flags != null) {
                    return fileOK;
                }
                // Files that fail to open, or that hold zero traces, are skipped silently and do
                // not count toward the total.
                if (fileOK && segy.traceCount() > 0L) {
                    this.totalTraceCount += segy.traceCount();
                    this.segyFiles.add(segy);
                    segy.setSegyDictionary(this.segyDictionary);
                }
                if (flags != null) {
                    break;
                }
            }
            // Resets the read cursor so hasMoreEnsembles starts at trace 0 of the first accepted
            // file.
            this.tracesRead = (this.fileIndex = 0);
            this.traceOffset = 0;
            int sign;
            if (this.totalTraceCount < 0L) {
                sign = -1;
            }
            else if (this.totalTraceCount == 0L) {
                sign = 0;
            }
            else {
                sign = 1;
            }
            return sign > 0;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    @Override
    public boolean hasMoreEnsembles() {
        final RefractionSession[] flags = ImportKind.guardFlags();
        try {
            // Emptied first, so a false return leaves no traces from an earlier block in the
            // ensemble.
            this.currentEnsemble.clearTraces(false);
            if (this.totalTraceCount < 1L) {
                return false;
            }
            if (this.fileIndex >= this.segyFiles.size()) {
                return false;
            }
            Segy segy = this.segyFiles.get(this.fileIndex);
            int start;
            while (true) {
                // Skips to the next file once the offset passes the current file's trace count,
                // restarting the offset at 0. For example, in a 2500-trace file, offsets 0, 1000
                // and 2000 are read, and 3000 moves on to the next file.
                if (this.traceOffset >= segy.traceCount()) {
                    ++this.fileIndex;
                    start = this.fileIndex;
                    if (flags != null) {
                        break;
                    }
                    if (start >= this.segyFiles.size()) {
                        return false;
                    }
                    segy = this.segyFiles.get(this.fileIndex);
                    this.traceOffset = 0;
                    if (flags == null) {
                        continue;
                    }
                }
                // Replaces the shared properties with only the name of the file that this block is
                // read from.
                SettingsComponent.properties.clear();
                SettingsComponent.properties.put(TEXT[16], segy.fileName());
                start = 0;
                break;
            }
            int n = start;
            // Fills consecutive indexes starting at traceOffset; with offset 2000 the array holds
            // 2000 to 2999.
            while (n < this.traceIndexes.length) {
                this.traceIndexes[n] = n + this.traceOffset;
                ++n;
                if (flags != null) {
                    return true;
                }
                if (flags != null) {
                    break;
                }
            }
            // Reads the listed traces from the current file into currentEnsemble.
            segy.populateEnsemble(this.currentEnsemble, this.traceIndexes, this.traceIndexes.length, true, true);
            // Counts the traces actually loaded, which percentDone uses, while traceOffset below
            // always moves by the full block length.
            this.tracesRead += this.currentEnsemble.traceCount();
            this.traceOffset += this.traceIndexes.length;
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public double percentDone() {
        if (this.totalTraceCount > 0) {
            return (100.0 * tracesRead) / (double) totalTraceCount;
        } else {
            return 0.0;
        }
    }


    @Override
    public Ensemble nextEnsemble() {
        // Returns the block loaded by the last hasMoreEnsembles call; it is meaningful only after
        // that call returned true.
        return this.currentEnsemble;
    }

    public void handleParameterWidgetChanged(final Object o) {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the editor exists there are no widget values to read, so nothing is applied.
            if (this.editorLayout == null) {
                return;
            }
            this.applyParameters(false);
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
            if (this.editorLayout == null) {
                this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                this.headerTextField = new JTextField("");
                this.headerTextField.addActionListener(this);
                this.headerTypeCombo = new JComboBox<String>();
                this.headerTypeCombo.addItem(DataType.Int.Description);
                this.headerTypeCombo.addItem(DataType.Short.Description);
                this.headerTypeCombo.setSelectedIndex(0);
                this.headerTypeCombo.addItemListener(this);
                // The header checkbox starts checked and cannot be changed by the user, while the
                // trace checkbox below starts unchecked and is editable.
                this.headerCheckBox = new JCheckBox(TEXT[9]);
                this.headerCheckBox.setSelected(true);
                this.headerCheckBox.setEnabled(false);
                this.headerCheckBox.addActionListener(this);
                this.traceField = new JTextField("");
                this.traceField.addActionListener(this);
                this.traceTypeCombo = new JComboBox<String>();
                this.traceTypeCombo.addItem(DataType.Int.Description);
                this.traceTypeCombo.addItem(DataType.Short.Description);
                this.traceTypeCombo.setSelectedIndex(0);
                this.traceTypeCombo.addItemListener(this);
                this.traceCheckBox = new JCheckBox(TEXT[1]);
                this.traceCheckBox.setSelected(false);
                this.traceCheckBox.setEnabled(true);
                this.traceCheckBox.addActionListener(this);
                // The grid has a label row and then two rows (header and trace), each with a
                // checkbox, a value field and an Int/Short type choice.
                final GridLayoutWidget gridLayoutWidget = this.editorLayout.createGridLayoutWidget(0, TEXT[5], 0);
                int n = 0;
                gridLayoutWidget.addSimple(n++, new JLabel(""), new JLabel(TEXT[6]), new JLabel(TEXT[8]), new JLabel(TEXT[10]));
                gridLayoutWidget.addSimple(n++, new JLabel(TEXT[4]), this.headerCheckBox, this.headerTextField, this.headerTypeCombo);
                gridLayoutWidget.addSimple(n++, new JLabel(TEXT[13]), this.traceCheckBox, this.traceField, this.traceTypeCombo);
                // Shrinks every font in the editor by two points.
                Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
                this.editorLayout.addStretch(10);
            }
            return this.editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Called with true from widget events and with false from getParametersFromWidget.
     */
    protected void applyParameters(final boolean b) {
    }

    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        try {
            this.applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            this.applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only stores the given ensemble; an exception marks the work as failed and keeps its message.
     */
    protected void work(final Ensemble outputEnsemble) throws Exception {
        try {
            this.outputEnsemble = outputEnsemble;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 can be valid, matching outputCount, and only after work has stored an ensemble.
     */
    public boolean outputValid(final int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.outputEnsemble != null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    /**
     * Index 0 gets its own name; every other index gets the fallback name.
     */
    public String outputName(final int n) throws Exception {
        try {
            if (n == 0) {
                return TEXT[15];
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
        return TEXT[7];
    }

    @Override
    public Ensemble output(final int n) throws Exception {
        try {
            if (n == 0) {
                return this.outputEnsemble;
            }
            return null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Returns the exception unchanged, so callers rethrow the original exception with its original
     * type.
     */
    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
