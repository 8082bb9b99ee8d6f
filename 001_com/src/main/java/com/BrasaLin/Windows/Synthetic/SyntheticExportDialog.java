/*
 * A modal Swing dialog that collects three velocities, a two-value window and an output path, then
 * hands them to the shared RefractionContext as a ShotDelayExport. The constructor loads a
 * Range_Double and shows its bounds. It seeds the window fields from the range minimum, lays out
 * the widgets and shows itself. actionPerformed dispatches on the event source: browse fills the
 * path, OK reads every field and runs the export, and cancel closes. All visible text and layout
 * constraints come from the labels table, which the static block fills at class initialization
 * before any constructor runs.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotDelayExport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as the ActionListener for its own three buttons, routing each click by comparing the event
 * source in actionPerformed.
 */
public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    public SyntheticExportDialog() {
        okButton = new JButton(labels[15]);
        cancelButton = new JButton(labels[5]);
        minVelocityField = new JTextField(labels[9]);
        midVelocityField = new JTextField(labels[3]);
        maxVelocityField = new JTextField(labels[19]);
        windowStartField = new JTextField(labels[1]);
        windowEndField = new JTextField(labels[12]);
        pathField = new JTextField("");
        try {
            getContentPane().setLayout(new BorderLayout());
            // Kept in a field because the OK handler reads the range minimum again to set the
            // window-start limits.
            range = ResourceLoader.loadRange(labels[16], true, true);
            // Window defaults are offsets below the range minimum: with a minimum of 1500 the
            // start shows 1300.0 and the end shows 700.0.
            double totalWindow = range.rangeMin();
            // Truncated to int for display only; the full double values stay in range.
            String rangeMin = Integer.toString((int) range.rangeMin());
            String rangeMax = Integer.toString((int) range.rangeMax());
            String rangeLabel = rangeMin + labels[13] + rangeMax;
            LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel title = main.createLabel(labels[6], 0, 0);
            title.setForeground(Color.blue);
            // Six rows are added; the range row holds a plain JLabel, so those bounds are shown
            // but not editable.
            GridLayoutWidget grid = main.createGridLayoutWidget(3, labels[14], 0);
            int row = 0;
            grid.addSimple(row++, new JLabel(labels[18]), minVelocityField);
            grid.addSimple(row++, new JLabel(labels[2]), new JLabel(rangeLabel));
            grid.addSimple(row++, new JLabel(labels[0]), windowStartField);
            grid.addSimple(row++, new JLabel(labels[7]), midVelocityField);
            grid.addSimple(row++, new JLabel(labels[4]), windowEndField);
            grid.addSimple(row++, new JLabel(labels[21]), maxVelocityField);
            windowStartField.setText(Double.toString(totalWindow - 200));
            windowEndField.setText(Double.toString(totalWindow - 800));
            LinearLayoutWidget outputLayout = main.createHorizontal(3, labels[8], 0);
            outputLayout.addComponent(pathField, 10);
            // Disabled so the path can only be set through the browse chooser.
            pathField.setEnabled(false);
            browseButton = outputLayout.createButton(labels[17], this, 0);
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);
            getContentPane().add(main, labels[10]);
            getContentPane().add(buttonLayout, labels[20]);
            Tools_FontChanger.changeSizeOfFont(buttonLayout, -2, null, true);
            Tools_FontChanger.changeSizeOfFont(main, -2, null, true);
            // Because the dialog is application-modal, setVisible(true) blocks inside the
            // constructor until the dialog is disposed, so requestFocus runs only after it closes.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // Keeps the packed height but fixes the width at 400.
            setSize(400, getSize().height);
            setTitle(labels[22]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            // Any failure while building, including the range load, is reported here and leaves
            // the dialog partly built.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Always reports that the dialog may close.
     */
    protected boolean canClose() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == browseButton) {
                String outputFilePath = Tools_Chooser.getSaveFileName(labels[11]);
                // A null result means no file was chosen, so the current path is left as it was.
                if (outputFilePath == null) {
                    return;
                } else {
                    pathField.setText(outputFilePath);
                }
            } else if (e.getSource() == okButton) {
                RefractionContext context = RefractionContext.getInstance();
                double analysisDepth = range.rangeMin();
                ShotDelayExport s = new ShotDelayExport();
                // Order matters because each later velocity's limits are computed from the value
                // read just before it. With a minimum of 3000, the numbers passed for the middle
                // velocity are 3300 and 13000. The maximum velocity is then bounded from the
                // middle value in the same way.
                s.minVelocity = Tools_Widget.extractDouble(minVelocityField, 3000.0, 300.0, 10000.0);
                s.midVelocity = Tools_Widget.extractDouble(midVelocityField, 6000, s.minVelocity + 300, s.minVelocity + 10000);
                s.maxVelocity = Tools_Widget.extractDouble(maxVelocityField, 8000, s.midVelocity + 300, s.midVelocity + 10000);
                // The window-start limits are 2000 and 100 below the range minimum. The window-end
                // limits are 2000 and 100 below the window start just read, so the end is placed
                // below the start.
                s.windowStart = Tools_Widget.extractDouble(windowStartField, -2000, analysisDepth - 2000, analysisDepth - 100);
                s.windowEnd = Tools_Widget.extractDouble(windowEndField, -4000, s.windowStart - 2000, s.windowStart - 100);
                s.outputPath = pathField.getText();
                // With no path chosen, nothing is exported and the dialog stays open for another
                // try.
                if (s.outputPath.isEmpty()) {
                    return;
                }
                // The dialog is disposed only after runExport returns. If runExport throws,
                // dispose is skipped and the exception goes to the monitor.
                context.runExport(s);
                this.dispose();
            } else if (e.getSource() == cancelButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object data, Object source) {

    }

    protected JButton okButton, cancelButton;
    protected JTextField minVelocityField, midVelocityField, maxVelocityField, windowStartField, windowEndField;
    protected JTextField pathField;
    protected FileChooserWidget settings;
    protected JButton browseButton;
    protected Range_Double range;

    /**
     * Filled once by the static block; each constructor and handler reads fixed positions in this
     * table.
     */
    private static final String[] labels;

    // Decodes the string table used for labels and layout constraints.
    static {
        // One slot per table entry; count advances once for each chunk that is processed.
        String[] decoded = new String[23];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        // Length of the first chunk; after each chunk, the next length is read from the character
        // right after it.
        char chunkLength = '\u0019';
        int index = -1;
        outer:
        while (true) {
            // The first source string is processed with key 27 while pass is -1. The second source
            // uses key 83 with pass 0.
            int key = 27;
            index++;
            String chunk = encoded.substring(index, Math.min(index + chunkLength, encoded.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 63;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    // Each character is XORed with the key combined with one of seven masks,
                    // chosen by the character's position modulo 7.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        // In pass 0, running out of input stores the finished table in labels and
                        // leaves both loops.
                        if ((index += chunkLength) < length) {
                            chunkLength = encoded.charAt(index);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = encoded.charAt(index);
                            continue outer;
                        }
                        // When the first source runs out, the source, its length, the chunk length
                        // and the index are reset for the second source. The inner loop then
                        // continues with the new key.
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '\u0019';
                        index = -1;
                        break;
                }
                key = 83;
                index++;
                chunk = encoded.substring(index, Math.min(index + chunkLength, encoded.length()));
                pass = 0;
            }
        }
    }
}
