/*
 * Builds the first step of the SEG-Y import wizard: a Swing page where the user either opens an
 * existing dictionary file or picks a name for a new one, which is stored in the shared
 * SegyImportSettings dictionary. Button clicks arrive in actionPerformed, which updates the
 * dictionary and the read-only file field and then calls isComplete. isComplete sets the message
 * label, the status label and the proceed button from the dictionary's state. The proceed button
 * broadcasts through the page's listener so the wizard can react.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyFileWizardPage extends LinearLayoutWidget implements
WizardStep, ActionListener {
    /**
     * Settings shared with the rest of the import wizard; this page only edits its dictionary.
     */
    protected SegyImportSettings settings;
    /**
     * Carries the proceed broadcast to whoever registered with this page.
     */
    protected GenericObjectListener listener;
    protected JTextField fileField;
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton proceedButton;
    protected JLabel statusLabel;
    protected JLabel messageLabel;
    /**
     * Label, prompt and message texts for this page, read by fixed index.
     */
    private static final String[] TEXTS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        outer:
        while (true) {
            int key = 119;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 97;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 26;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        TEXTS = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '(';
                        position = -1;
                        break;
                }
                key = 77;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }

    /**
     * Lays the page out top to bottom. Any exception is handed to ExceptionMonitor, so a failure
     * can leave a partly built page whose later buttons stay null.
     */
    public SegyFileWizardPage(SegyImportSettings s) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.listener = new GenericObjectListener();
        this.fileField = new JTextField("");
        // A single space rather than empty text keeps the label's row height before any status is
        // shown.
        this.statusLabel = new JLabel(" ");
        this.messageLabel = new JLabel(" ");
        try {
            this.settings = s;
            final JLabel label = new JLabel(SegyFileWizardPage.TEXTS[3]);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            this.addComponent(label, 0);
            this.createGapLabel(30);
            LinearLayoutWidget c = this.createHorizontal(0, SegyFileWizardPage.TEXTS[0], 0);
            c.addComponent(this.fileField, 10);
            // Read-only, so the file name changes only through the open and save buttons.
            this.fileField.setEditable(false);
            c = this.createHorizontal(0, null, 0);
            this.openButton = c.createButton(SegyFileWizardPage.TEXTS[9], this, 0);
            this.saveButton = c.createButton(SegyFileWizardPage.TEXTS[11], this, 0);
            c.addStretch(10);
            this.addComponent(this.messageLabel, 0);
            this.createGapLabel(30);
            c = this.createHorizontal(0, SegyFileWizardPage.TEXTS[4], 0);
            this.proceedButton = c.createButton(SegyFileWizardPage.TEXTS[7], this, 0);
            c.addComponent(this.statusLabel, 10);
            this.addStretch(10);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Nothing to clear; the page's state lives in the shared dictionary.
     */
    @Override
    public void reset() {
    }
    
    @Override
    public GenericObjectListener getListener() {
        return this.listener;
    }
    
    @Override
    public boolean isComplete() {
        // getCode gives 49 when the settings mode is 0 and 0 otherwise, so with mode 0 a valid
        // pre-stack file keeps the blue status.
        int mode = SegyImportSettings.getCode();
        try {
            // Clears the previous result first, so the button and label reflect only this check.
            this.proceedButton.setEnabled(false);
            this.statusLabel.setText("");
            // Without a valid file name the step is incomplete and the red message explains why.
            if (!this.settings.dictionary.isFileNameValid()) {
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(SegyFileWizardPage.TEXTS[10]);
                return false;
            }
            this.messageLabel.setText(" ");
            // Pre-stack validity decides only the proceed button and the status text, not the
            // return value.
            if (this.settings.dictionary.isValidPreStack()) {
            this.proceedButton.setEnabled(true);
            this.statusLabel.setForeground(Color.blue);
            this.statusLabel.setText(SegyFileWizardPage.TEXTS[8]);
            if (mode != 0) return true;
            }
            // Reached when the data is not valid pre-stack, or when it is but getCode returned 0;
            // in both cases the red status replaces the blue one.
            this.statusLabel.setForeground(Color.red);
            this.statusLabel.setText(SegyFileWizardPage.TEXTS[1]);
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Reached only after an exception, which counts as incomplete.
        return false;
    }
    
    @Override
    public void applySettings() {
    }
    
    @Override
    public void refresh() {
        // Re-runs the checks for their effect on the labels and button; the result is not used
        // here.
        try {
            this.isComplete();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent evt) {
        try {
            // Proceed only announces itself; the page does no work of its own for that step.
            if (evt.getSource() == this.proceedButton) {
                this.listener.broadcast(this, SegyFileWizardPage.TEXTS[2]);
                return;
            }
            if (evt.getSource() == this.saveButton) {
                final String s = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
                // A null name means the chooser was cancelled, which leaves the dictionary
                // untouched.
                if (s == null) {
                    return;
                }
                // Clearing before adding the default entries makes the new file start from
                // defaults only, with no entries kept from an earlier file.
                this.settings.dictionary.removeAll();
                this.settings.dictionary.addDefaultEntries();
                this.settings.dictionary.setFileName(s);
                this.fileField.setText(s);
                // Updates the labels and the proceed button for the new file name.
                this.isComplete();
                return;
            }
            // Events from any other source are ignored.
            if (evt.getSource() != this.openButton) {
                return;
            }
            final FileNameExtensionFilter filter = new FileNameExtensionFilter(SegyFileWizardPage.TEXTS[5], Segy_Dictionary.EXTENSIONS);
            // Same cancel rule as saving: a null name leaves everything as it was.
            final String oldName = Tools_Chooser.getFileName(SegyFileWizardPage.TEXTS[6], filter);
            if (oldName == null) {
                return;
            }
            this.settings.dictionary.setOpenFileName(oldName);
            // Shows the name as the dictionary reports it after opening, not the chosen string.
            this.fileField.setText(this.settings.dictionary.getFileName());
            this.isComplete();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
