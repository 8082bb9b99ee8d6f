/*
 * Presents a modal Swing dialog that gathers an import request from a source path chooser, an
 * output path field, an option widget and a file list. The constructor builds the layout and shows
 * the dialog, and because the dialog is application-modal, setVisible blocks until it is disposed.
 * Open fills a new TraceImportAction only once isReady accepts the selections, while cancel leaves
 * importRequest null, so the public field holds the outcome once the dialog closes. Button labels
 * and request parameter keys come from a static string table filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.OptionWidget;
import com.BrasaLin.Windows.Shared.PathFieldWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton openButton;
    protected JButton cancelButton;
    protected ProjectPathChooser sourceSelector;
    protected FileListPanel fileList;
    protected PathFieldWidget outputSelector;
    protected OptionWidget optionWidget;
	
    /**
     * Stays null unless open succeeds, including when the window is closed without pressing either
     * button.
     */
    public TraceImportAction importRequest;

	
    /**
     * Builds the modal import dialog and shows it.
     */
    public ImportDialog() {
        super();

        // The static initializer has already filled strings before any constructor runs, so these
        // indexes are readable here.
        openButton = new JButton(strings[3]);
        cancelButton = new JButton(strings[10]);
        sourceSelector = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Statics);
        fileList = new FileListPanel(strings[6]);
        outputSelector = new PathFieldWidget(3, strings[0]);
        optionWidget = new OptionWidget(3);
        // Clearing the field first means a dialog closed from its title bar reports no request.
        importRequest = null;

        // Any failure while building or showing the dialog goes to ExceptionMonitor, which can
        // leave a partly built dialog.
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget root = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            root.addComponent(sourceSelector, 0);

            // The row of output selector and option widget is created through root after
            // sourceSelector has been added and before fileList.
            LinearLayoutWidget root2 = root.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            root2.addComponent(outputSelector, 10);
            root2.addComponent(optionWidget, 10);

            root.addComponent(fileList, 10);

            LinearLayoutWidget root1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            root1.addComponent(openButton, 0);
            root1.addComponent(cancelButton, 0);

            // Both buttons share this listener, and actionPerformed tells them apart by comparing
            // the event source.
            openButton.addActionListener(this);
            cancelButton.addActionListener(this);

            root1.addStretch(10);

            getContentPane().add(root, strings[4]);
            getContentPane().add(root1, strings[11]);

            // Modality is set before setVisible, so the call below does not return until open or
            // cancel disposes the dialog.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            this.setSize(650, 700);
            this.setTitle(strings[1]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();

            this.isReady();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shows the dialog again.
     */
    public void reopen() {
        // As in the constructor, setVisible blocks here until the dialog is closed again.
        try
        {
            this.setVisible(true);
            this.requestFocus();

            this.isReady();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns true when the source selection is valid and at least one file is listed.
     */
    protected boolean isReady() {
        try
        {
            // An invalid source fails at once, whatever the file list holds.
            if(sourceSelector.isPathValid() == false)
            {
                return false;
            }

            // An empty file list is not ready even when the source path is valid.
            if(fileList.getItems().size() >= 1)
            {
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            // An exception counts as not ready, so open does nothing.
            ExceptionMonitor.add(e);

            return false;
        }
    }

    /**
     * Not used by this dialog.
     * @param sender
     * @param data
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
    }

    /**
     * GET SOURCE PATH
     * @return
     */
    public String getSourcePath() {
        return sourceSelector.getPath();
    }

    /**
     * Open fills a new import request from the current selections; cancel clears it.
     * @param event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try
        {
            if(event.getSource() == openButton)
            {
                // An open press with incomplete selections returns early and keeps the dialog
                // open, leaving importRequest unchanged.
                if(this.isReady() == false)
                {
                    return;
                }

                importRequest = new TraceImportAction();

                // The first value comes from shared application data rather than from the chooser,
                // and the chooser path is stored under a separate key.
                String source_path = SharedApplicationData.staticsProjectPath();
                importRequest.parameters.string_put(strings[2], source_path);
                importRequest.parameters.string_put(strings[9], sourceSelector.getPath());
                importRequest.parameters.string_put(strings[7], outputSelector.getValue());
                importRequest.parameters.string_put(strings[8], optionWidget.getValue());
                importRequest.parameters.stringList_put(strings[5], fileList.getItems());

                // Disposing only after every parameter is set means the blocked setVisible call
                // returns with a complete request.
                this.dispose();
            }

            if(event.getSource() == cancelButton)
            {
                importRequest = null;

                this.dispose();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static String[] strings;

    // Decodes the two encoded segments into the string table.
    static {
        // Sets state to 0 before decoding, so getStateMask returns 31 after class loading.
        setState(0);
        String[] decoded = new String[12];
        int currentChar = 0;
        String encodedText = "";
        int dataIndex = encodedText.length();
        int readLength = 17;
        int index = -1;
        int salt = 59;
        boolean secondSegment = false;

        // Each pass cuts a chunk of readLength characters after index, XORs every character with
        // salt XOR a key that cycles over seven values by position, and stores the result in
        // decoded. For example, at position 9 the key is 105, and with salt 59 the mask is 59 ^
        // 105 = 82.
        while (true) {
            index++;
            String substring = encodedText.substring(index, Math.min(index + readLength, encodedText.length()));
            char[] datas = substring.toCharArray();

            for (int position = 0; position < datas.length; position++) {
                int summ = (position % 7) == 0 ? 67 : (position % 7) == 1 ? 68 : (position % 7) == 2 ? 105 : (position % 7) == 3 ? 107 :
                        (position % 7) == 4 ? 7 : (position % 7) == 5 ? 14 : 123;
                datas[position] = (char) (datas[position] ^ (salt ^ summ));
            }

            decoded[currentChar++] = new String(datas).intern();

            // The character right after a chunk gives the next chunk's length, and the index++ at
            // the top of the loop skips past it.
            if ((index += readLength) < dataIndex) {
                readLength = encodedText.charAt(index);
                continue;
            }

            if (secondSegment) {
                break;
            }

            // When the first segment is used up, decoding restarts on the second segment with its
            // own initial length of 6 and salt of 6, and the loop ends after that segment.
            secondSegment = true;
            encodedText = "";
            dataIndex = encodedText.length();
            readLength = 6;
            index = -1;
            salt = 6;
        }

        strings = decoded;
    }

    private static int state;

    /**
     * SET STATE
     * @param newState
     */
    public static void setState(int newState) {
        state = newState;
    }

    /**
     * GET STATE
     * @return
     */
    public static int getState() {
        return state;
    }

    /**
     * Returns 31 while the state is 0, otherwise 0.
     * @return
     */
    public static int getStateMask() {
        if (getState() == 0) {
            return 31;
        }
        return 0;
    }
}
