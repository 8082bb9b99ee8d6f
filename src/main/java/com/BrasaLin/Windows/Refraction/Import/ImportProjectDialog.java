/*
 * A modal Swing dialog that collects an import request but leaves running it to the caller. It
 * gathers a scope (Statics only), a path, a project name, a source value and options. On Open,
 * isInputValid must pass; then the dialog fills the public importAction with keyed string
 * parameters and disposes. Cancel clears importAction to null. The caller, which stays blocked in
 * the modal setVisible call, can afterwards read importAction, getProjectName and getScope.
 * Labels, layout constraints and keys come from the strings table decoded once in the static
 * initializer.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;
import com.BrasaLin.Windows.Shared.FilePathWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ImportProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected javax.swing.JButton openButton;
    protected javax.swing.JButton cancelButton;
    protected ProjectPathChooser scopeSelector;
    protected FilePathWidget pathChooser;
    protected javax.swing.JTextField nameField;
    protected com.BrasaLin.Windows.Shared.PathFieldWidget sourceField;
    protected OptionWidget optionsPanel;
    /**
     * Set only when Open is pressed with valid input, and reset to null by Cancel; the caller
     * reads it after the dialog closes.
     */
    public TraceImportAction importAction;

    private static final String[] strings;

    static
    {
        String[] decoded = new String[14];
        // Fourteen slots: the first call fills from slot 0, and the second appends at the count it
        // returns.
        int count = decodeStrings("", 6, 86, decoded, 0);
        decodeStrings("", 13, 44, decoded, count);
        strings = decoded;
    }

    // Each chunk after the first is prefixed by a char holding its length; every char
    // is XOR-ed with the block key and a mask chosen by its position in the chunk.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 108; break;
                    case 1: mask = 50; break;
                    case 2: mask = 23; break;
                    case 3: mask = 97; break;
                    case 4: mask = 20; break;
                    case 5: mask = 94; break;
                    default: mask = 68; break;
                }
                // Example: with key 86 at index 0 (mask 108), each char is XOR-ed with 58.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += length;
            // On the last chunk the loop stops and returns how many slots are now filled.
            if (position >= data.length()) return count;
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Builds the widgets and the layout and shows the dialog; unlike ImportFileDialog it creates
     * the path chooser before the try.
     */
    public ImportProjectDialog()
    {
        openButton = new javax.swing.JButton(strings[12]);
        cancelButton = new javax.swing.JButton(strings[0]);
        scopeSelector = new ProjectPathChooser(FlowLayout.LEADING, ProjectPathChooser.PathScope.Statics);
        pathChooser = new FilePathWidget(true, false, 2, strings[2], this);
        nameField = new javax.swing.JTextField("");
        sourceField = new com.BrasaLin.Windows.Shared.PathFieldWidget(FlowLayout.LEADING, strings[3]);
        optionsPanel = new OptionWidget(FlowLayout.LEADING);
        importAction = null;
        
        try
        {
            getContentPane().setLayout(new java.awt.BorderLayout());
            LinearLayoutWidget dialogLayout;

            dialogLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, FlowLayout.LEADING, null);
            dialogLayout.addComponent(scopeSelector, GridBagConstraints.NONE);
            
            LinearLayoutWidget middleRow = dialogLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, FlowLayout.LEADING, null, GridBagConstraints.NONE);

            middleRow.addComponent(sourceField, 10);

            middleRow.addComponent(optionsPanel, 10);

            dialogLayout.addComponent(pathChooser, GridBagConstraints.NONE);

            // Pairs a label with the project-name text field, and only the text field gets the
            // stretch weight of 10.
            dialogLayout.addHorzPair(new JLabel(strings[4]), GridBagConstraints.NONE, nameField, 10);

            LinearLayoutWidget bottomRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, FlowLayout.LEADING, null);

            bottomRow.addComponent(openButton, GridBagConstraints.NONE);

            bottomRow.addComponent(cancelButton, GridBagConstraints.NONE);

            openButton.addActionListener(this);
            cancelButton.addActionListener(this);

            bottomRow.addStretch(10);

            getContentPane().add(dialogLayout, strings[1]);
            getContentPane().add(bottomRow, strings[10]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // A fixed size of 650 by 400 is used instead of pack, so the height does not follow
            // the content.
            setSize(650, 400);
            setTitle(strings[13]);
            setLocationRelativeTo(null);
            // The dialog is modal, so this call blocks until dispose, and the lines after it run
            // only once the dialog has closed.
            setVisible(true);
            requestFocus();
            isInputValid();
        }
        catch(Exception exception)
        { ExceptionMonitor.add(exception); }
    }

    /**
     * Shows the dialog again with the same widgets and their current values; because it is modal,
     * the call blocks until the dialog closes.
     */
    public void display()
    {
        try
        {
            setVisible(true);
            requestFocus();
            isInputValid();
        }
        catch(Exception exception)
        { ExceptionMonitor.add(exception); }
    }

    /**
     * Same checks as in ImportFileDialog, except that the path is tested with exists_path rather
     * than exists_file.
     */
    protected boolean isInputValid()
    {
        try
        {
            if (!scopeSelector.isPathValid()) return false;

            String filePath = pathChooser.getPath();
            if (!Tools_FileSystem.exists_path(filePath))
            { return false; }
        }
        catch(Exception exception) 
        { ExceptionMonitor.add(exception); return false; }

        return true;
    }

    @Override @SuppressWarnings("empty-statement")
    public void handleGenericObjectListener(Object sender, Object args) { ; }

    public String getProjectName()
    {
        // Reads the live text field, so the result matches the parameter stored in importAction
        // only if the text has not changed since then.
        return nameField.getText();
    }

    public String getScope()
    {
        return scopeSelector.getValue();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == openButton)
            {
                if (!isInputValid()) return;

                // A new action is built each time Open passes; it is not run here, and dispose
                // returns control to the caller blocked in setVisible.
                importAction = new TraceImportAction();
                String p = SharedApplicationData.staticsProjectPath();

                // Six keyed parameters; the project path comes from shared application data, and
                // the rest come from the widgets.
                importAction.parameters.string_put(strings[9], nameField.getText());
                importAction.parameters.string_put(strings[11], p);
                importAction.parameters.string_put(strings[6], scopeSelector.getValue());
                importAction.parameters.string_put(strings[5], sourceField.getValue());
                importAction.parameters.string_put(strings[8], optionsPanel.getValue());
                importAction.parameters.string_put(strings[7], pathChooser.getPath());
                dispose();
            }

            if (event.getSource() == cancelButton)
            {
                // Clearing importAction on Cancel drops any action left from an earlier Open, so
                // the caller sees null.
                importAction = null;
                dispose();
            }
        }
        catch(Exception exception)
        { ExceptionMonitor.add(exception); }
    }
}
