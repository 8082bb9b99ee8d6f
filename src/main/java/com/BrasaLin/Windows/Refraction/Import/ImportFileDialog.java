/*
 * A modal Swing dialog that gathers an import request and runs it at once. The user picks a scope,
 * which is limited to the Statics scope, a file path, a name and options. When Open is pressed,
 * isInputValid gates the request, then a TraceImportAction is filled with keyed string parameters,
 * run through an ActionRunner, and the dialog is disposed. Labels, layout constraints and
 * parameter keys all come from the strings table built once in the static initializer. The
 * constructor shows the dialog itself, and because the dialog is application-modal the constructor
 * does not return until the dialog is closed.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;
import com.BrasaLin.Windows.Shared.FilePathWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;
import com.BrasaLin.Windows.Shared.PathFieldWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportFileDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    /**
     * The scope is checked first in isInputValid, and its value becomes one of the import
     * parameters.
     */
    protected ProjectPathChooser scopeSelector;
    protected FilePathWidget pathChooser;
    protected PathFieldWidget nameField;
    protected OptionWidget optionsPanel;

    protected JButton openButton;
    protected JButton cancelButton;

    /**
     * Filled once in the static initializer and never changed afterwards; the constructor and
     * actionPerformed read it only by fixed index.
     */
    private static final String[] strings;

    static
    {
        String[] decoded = new String[12];
        // The first call fills from slot 0 and returns how many slots it wrote, so the second call
        // appends its strings right after them.
        int count = decodeStrings("", 9, 67, decoded, 0);
        decodeStrings("", 14, 52, decoded, count);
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
            // Math.min clamps the last chunk, so a declared length that runs past the end yields
            // only the characters that remain.
            char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 43; break;
                    case 1: mask = 123; break;
                    case 2: mask = 123; break;
                    case 3: mask = 85; break;
                    case 4: mask = 12; break;
                    case 5: mask = 51; break;
                    default: mask = 61; break;
                }
                // Applies key ^ mask to each char; since XOR undoes itself, the same routine both
                // encodes and decodes. Example: with key 67 at index 0 (mask 43), each char is
                // XOR-ed with 104.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) return count;
            // Unless data is used up, the char at position gives the next chunk's length, and
            // position++ steps past that length char.
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Builds the layout, wires both buttons to actionPerformed, then shows the dialog; a failure
     * is reported to ExceptionMonitor, which can leave the dialog partly built.
     */
    public ImportFileDialog()
    {
        openButton = new JButton(strings[2]);
        cancelButton = new JButton(strings[8]);
        scopeSelector = new ProjectPathChooser(FlowLayout.LEADING, ProjectPathChooser.PathScope.Statics);
        nameField = new PathFieldWidget(FlowLayout.LEADING, strings[1]);
        optionsPanel = new OptionWidget(FlowLayout.LEADING);

        try
        {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget dialogLayout;
            LinearLayoutWidget rowLayout;
            LinearLayoutWidget buttonLayout;

            dialogLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, FlowLayout.LEADING, null);

            dialogLayout.addComponent(scopeSelector, GridBagConstraints.NONE);

            // Passes this dialog as the widget's listener; such callbacks end in
            // handleGenericObjectListener, which ignores them.
            pathChooser = new FilePathWidget(false, FlowLayout.LEADING, strings[10], this);
            dialogLayout.addComponent(pathChooser, GridBagConstraints.NONE);

            // Nested horizontal row that puts the name field and the options side by side below
            // the path chooser.
            rowLayout = dialogLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, FlowLayout.LEADING, null, GridBagConstraints.NONE);

            rowLayout.addComponent(nameField, 10);

            rowLayout.addComponent(optionsPanel, 10);

            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, FlowLayout.LEADING, null);

            buttonLayout.addComponent(openButton, GridBagConstraints.NONE);

            buttonLayout.addComponent(cancelButton, GridBagConstraints.NONE);

            openButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonLayout.addStretch(10);

            // The form and the button row go to two BorderLayout regions named by entries in the
            // strings table.
            getContentPane().add(dialogLayout, strings[4]);
            getContentPane().add(buttonLayout, strings[9]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            // pack sets the height from the preferred sizes; the width is then forced to 650 while
            // that height is kept.
            pack();

            Dimension size = getSize();
            setSize(650, size.height);
            setTitle(strings[11]);
            setLocationRelativeTo(null);
            // The dialog is modal, so this call blocks until dispose is called.
            setVisible(true);
            requestFocus();
        }
        catch(Exception exception)
        { ExceptionMonitor.add(exception); }
    }

    /**
     * Valid only when the scope path is valid and a file exists at the chosen path; an exception
     * counts as invalid, and no message is shown.
     */
    protected boolean isInputValid()
    {
        try
        {
            if (!scopeSelector.isPathValid()) return false;

            String filePath = pathChooser.getPath();
            if (!Tools_FileSystem.exists_file(filePath))
            { return false; }
        }
        catch(Exception exception) 
        { ExceptionMonitor.add(exception); return false; }

        return true;
    }

    @Override @SuppressWarnings("empty-statement")
    public void handleGenericObjectListener(Object sender, Object args) { ; }

    @Override @SuppressWarnings("empty-statement")
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(event.getSource() == openButton)
            {
                // With invalid input the dialog just stays open.
                if(!isInputValid()) return;

                ActionRunner instruction;
                instruction = new ActionRunner();
        
                TraceImportAction actionImport;
                actionImport = new TraceImportAction();
                // The project path comes from shared application data, not from any widget in this
                // dialog.
                String p = SharedApplicationData.staticsProjectPath();

                actionImport.parameters.string_put(strings[5], p);
                actionImport.parameters.string_put(strings[7], scopeSelector.getValue());
                actionImport.parameters.string_put(strings[0], nameField.getValue());
                actionImport.parameters.string_put(strings[3], optionsPanel.getValue());
                actionImport.parameters.string_put(strings[6], pathChooser.getPath());

                // The action runs before dispose; if it throws, the catch reports it and the
                // dialog stays open.
                instruction.run(actionImport);
                dispose();
            }
            
            // Checked on its own; an event cannot come from both buttons.
            if(event.getSource() == cancelButton)
            {
                dispose();
                return;
            }
        }
        catch(Exception exception)
        { ExceptionMonitor.add(exception); return; }
    }
}
