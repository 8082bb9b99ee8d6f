/*
 * A modal Swing dialog that runs a batch job over SEG-Y files in one input directory and writes a
 * compressed copy of each into an output directory. The constructor builds the widgets, shows the
 * dialog and blocks until it closes. actionPerformed sends the run button to convert, which checks
 * both paths and then calls compressFile once per listed file. The check button calls checkFiles,
 * which walks the input directory and calls changeSampleInterval(4000) on each readable file. The
 * status label shows errors in red and the current file in blue.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyCompressionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected FilePathWidget inputDir;
    protected FilePathWidget outputDir;
    /**
     * Its text is parsed in compressFile for every file, so an edit made while a batch runs
     * applies only to later files.
     */
    protected JTextField intervalField;
    protected JLabel statusLabel;

    protected JButton runButton;
    protected JButton cancelButton;
    protected JButton checkButton;
    /**
     * Chooses per file between outputWindowedCompression and outputCompressedVersion; it is read
     * inside compressFile, not once per batch.
     */
    protected JCheckBox windowedCheckBox;
    protected boolean refractionFlag;

    public SegyCompressionDialog() {
        try {
            this.intervalField = new JTextField(strings[18]);
            this.statusLabel = new JLabel("");
            this.windowedCheckBox = new JCheckBox(strings[7]);

            this.inputDir = new FilePathWidget(true, 3, strings[3], this);
            this.outputDir = new FilePathWidget(true, 3, strings[19], this);

            LinearLayoutWidget l_paths = LinearLayoutWidget.vert(0, null);
            l_paths.addComponent(this.inputDir, 0);
            l_paths.addComponent(this.outputDir, 0);

            GridLayoutWidget l_middle = l_paths.createGridLayoutWidget(3, strings[15], 0);
            l_middle.addSimple(0, new JLabel(strings[0]), this.intervalField);
            // Records the refraction session state once, when the dialog is built; later changes
            // to the session are not seen here.
            this.refractionFlag = RefractionSession.getInstance().isEnabled();

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            this.runButton = buttons.createButton(strings[16], this, 0);
            this.cancelButton = buttons.createButton(strings[11], this, 0);
            this.checkButton = buttons.createButton(strings[14], this, 0);
            buttons.addComponent(this.statusLabel, 10);
            buttons.addComponent(this.windowedCheckBox, 0);

            // The entries from strings are passed as layout constraints to the content pane, so
            // changing those entries moves the panels.
            this.getContentPane().add(l_paths, strings[9]);
            this.getContentPane().add(buttons, strings[2]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Constant 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing from the title bar
            // releases the dialog just as the cancel button does.
            this.setDefaultCloseOperation(2);

            this.pack();
            // Keeps the height found by pack but fixes the width at 850 pixels.
            this.setSize(850, getSize().height);
            this.setTitle(strings[21]);
            this.setLocationRelativeTo(null);
            // Because the dialog is application-modal, this call blocks and the constructor
            // returns only after the dialog is disposed.
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void compressFile(final String fileName) {
        try {
            // Files whose names end in none of the four accepted suffixes are skipped silently,
            // with no status message.
            final boolean valid = fileName.endsWith(strings[1]) || fileName.endsWith(strings[10]) || fileName.endsWith(strings[20]) || fileName.endsWith(strings[5]);
            if (!valid) {
                return;
            }
            // The constants 100, 10 and 100000 go to the helper together with the field, and its
            // result is the sample count passed to either compression routine.
            final int samples = Tools_Widget.extractInteger(this.intervalField, 100, 10, 100000);
            final String inputDirectoryName = this.inputDir.getPath();
            final String outputDirectoryName = this.outputDir.getPath();
            String inputName = inputDirectoryName + "" + fileName;
            String outputName = outputDirectoryName + "" + fileName;
            final Segy segy = new Segy();
            segy.setFileName(inputName);
            // Files that Segy rejects are skipped without a message. Exceptions are caught below,
            // so one bad file never stops the loop in convert.
            if (!segy.isFileOK()) {
                return;
            }
            if (this.windowedCheckBox.isSelected()) {
                final String extensionLess = outputName.endsWith(strings[17]) ? outputName.substring(0, outputName.length() - strings[22].length()) : "";
                // The extra suffix is appended to the full output name, extension included, which
                // keeps windowed output separate from plain output.
                outputName = outputName + strings[8];
                segy.outputWindowedCompression(outputName, samples);
            }
            else {
                segy.outputCompressedVersion(outputName, samples);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean convert() {
        try {
            final String inputDirectoryName = this.inputDir.getPath();
            final String outputDirectoryName = this.outputDir.getPath();
            this.statusLabel.setForeground(Color.RED);
            // The checks run in order and stop at the first failure: missing input, missing
            // output, then the same directory for both. Each failure leaves its red message and
            // returns false, so actionPerformed keeps the dialog open.
            if (!Tools_FileSystem.exists_path(inputDirectoryName)) {
                this.statusLabel.setText(strings[13]);
                return false;
            }
            if (!Tools_FileSystem.exists_path(outputDirectoryName)) {
                this.statusLabel.setText(strings[12]);
                return false;
            }
            // The comparison ignores case, so for example two paths differing only in letter case
            // count as the same directory and are refused.
            if (outputDirectoryName.equalsIgnoreCase(inputDirectoryName)) {
                this.statusLabel.setText(strings[6]);
                return false;
            }
            this.statusLabel.setForeground(Color.BLUE);
            this.statusLabel.setText("");
            // The loop runs on the event thread inside actionPerformed, so a normal repaint would
            // wait until the batch ends; painting at once shows progress per file.
            this.statusLabel.paintImmediately(0, 0, 1000, 30);
            final ArrayList<String> fileNames = Tools_FileSystem.files(inputDirectoryName, false, false);
            final Iterator<String> fileName = fileNames.iterator();
            while (fileName.hasNext()) {
                final String inputName = fileName.next();
                this.statusLabel.setText(inputName);
                this.statusLabel.paintImmediately(0, 0, 1000, 30);
                // compressFile handles its own exceptions, so the loop always reaches the last
                // file unless listing or the label update throws.
                this.compressFile(inputName);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;
    }

    public boolean checkFiles() {
        try {
            final String directoryName = this.inputDir.getPath();
            this.statusLabel.setForeground(Color.RED);
            if (!Tools_FileSystem.exists_path(directoryName)) {
                this.statusLabel.setText(strings[4]);
                return false;
            }
            this.statusLabel.setForeground(Color.BLUE);
            this.statusLabel.setText("");
            this.statusLabel.paintImmediately(0, 0, 1000, 30);
            final ArrayList<String> fileNames = Tools_FileSystem.files(directoryName, false, false);
            // Each listed name is joined to the directory path with no separator added. Files that
            // fail isFileOK are skipped, and every other file gets its sample interval set to
            // 4000.
            for (String fileName : fileNames) {
                fileName = directoryName + "" + fileName;
                this.statusLabel.setText(fileName);
                this.statusLabel.paintImmediately(0, 0, 1000, 30);
                final Segy segy = new Segy();
                segy.setFileName(fileName);
                final boolean valid = segy.isFileOK();
                if (!valid) {
                    continue;
                }
                segy.changeSampleInterval(4000);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        try {
            if (event.getSource() == this.checkButton) {
                this.checkFiles();
            }
            else if (event.getSource() == this.runButton) {
                // The dialog closes only when convert reports success; on a failed check it stays
                // open with the red message.
                if (!this.convert()) {
                    return;
                }
                this.dispose();
            }
            try {
                // After the check or run branches this test always returns, because the source is
                // not the cancel button; only cancel reaches the dispose below.
                if (event.getSource() != this.cancelButton) {
                    return;
                }
                this.dispose();
            }
            catch (Exception inner) {
                throw inner;
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Required by GenericObjectListener.Listener; nothing is done, so the paths are read from the
     * widgets only when a button is pressed.
     */
    public void handleGenericObjectListener(final Object genericObject, final Object eventType) {
    }


    /**
     * Filled once by the static block and indexed by the constructor and compressFile for labels,
     * titles, layout constraints and file suffixes.
     */
    private static final String[] strings;

    // Decodes the dialog's text resources from length-prefixed, XOR-masked segments.
    static {
        final String[] decoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment's length is given here; every later length is read from the char that
        // follows the previous segment.
        int segmentLength = '\u0011';
        int key = 106;
        boolean secondPart = false;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven chars, counted from the start of each segment, and
                // is combined with the current key.
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // XOR with key^mask undoes itself, so applying the same mask and key again would
                // give back the stored chars.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Entries are stored in the order their segments appear, first from the first data
            // block, then from the second.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                position++;
            }
            else if (!secondPart) {
                data = "";
                dataLength = data.length();
                segmentLength = '\u001c';
                key = 17;
                secondPart = true;
                position = 0;
            }
            else {
                break;
            }
        }
        strings = decoded;
    }

}
