/*
 * Shows a modal dialog that gathers an input SEG-Y path, a new output path and a header index with
 * a start and end value, then asks the Segy object to write a filtered copy of the input to the
 * output path. The constructor builds the layout and opens the dialog. Pressing OK runs
 * writeFilteredHeader, which checks the paths in a fixed order and reports the first problem in
 * the status label. The dialog closes only when the copy is written or Cancel is pressed.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FilePathWidget sourceFileWidget;
    protected FilePathWidget outputFileWidget;
    /**
     * The text fields are built during instance initialisation, after the static block below has
     * filled stringTable, so their initial texts are read from the finished table.
     */
    protected JTextField headerIndexField = new JTextField(stringTable[10]);
    protected JTextField startValueField = new JTextField(stringTable[9]);
    protected JTextField endValueField = new JTextField(stringTable[8]);
    protected JLabel statusLabel = new JLabel("");
    protected JButton okButton;
    protected JButton cancelButton;

    // The decoded strings used by this dialog
    private static final String[] stringTable;

    // Decodes the string table
    static {
        // The array to store the decoded strings
        String[] table = new String[18];

        // tablePtr is the next free slot in table. sourcePtr starts at -1 because each pass first
        // steps over one character, which is the length character in front of every chunk after
        // the first.
        int tablePtr = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 6;
        int sourcePtr = -1;
        int key = 6;
        boolean secondSource = false;

        /* Each chunk after the first is preceded by a character holding its length. Chunks of the first
         * source are decoded with key 6, those of the second source with key 24 */
        while (true)
        {
            sourcePtr++;
            // Math.min clips the last chunk to the end of the source, so a length character that
            // overstates the remaining text cannot push substring out of range.
            table[tablePtr++] = decodeChunk(source.substring(sourcePtr, Math.min(sourcePtr + chunkLength, source.length())), key);

            sourcePtr += chunkLength;
            if (sourcePtr < sourceLength)
            {
                // The character right after a chunk is read as a number, and that number gives the
                // length of the following chunk.
                chunkLength = source.charAt(sourcePtr);
                continue;
            }

            // The loop passes over the two sources in turn. It ends only after the second source
            // is used up, and it swaps in the second source's key and first chunk length before
            // that.
            if (secondSource) break;

            source = "";
            sourceLength = source.length();
            chunkLength = 31;
            sourcePtr = -1;
            key = 24;
            secondSource = true;
        }

        stringTable = table;
    }

    /**
     * Each character is XORed with the key combined with a mask that cycles every 7 positions. For
     * example, with key 6, position 8 uses mask 64, giving 6 ^ 64 = 70. The interned result lets
     * equal decoded strings share one instance.
     */
    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            int mask;
            switch (j % 7)
            {
            case 0:
                mask = 78;
                break;
            case 1:
                mask = 64;
                break;
            case 2:
                mask = 102;
                break;
            case 3:
                mask = 39;
                break;
            case 4:
                mask = 82;
                break;
            case 5:
                mask = 46;
                break;
            default:
                mask = 106;
                break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public SegyHeaderFilterDialog()
    {
        super();

        try {
            sourceFileWidget = new FilePathWidget(false, 3, stringTable[5], this);
            outputFileWidget = new FilePathWidget(false, 3, stringTable[12], this);
            // Only the second widget is switched to output mode; the first stays an input picker.
            outputFileWidget.setOutputMode();
            LinearLayoutWidget fileEntryGroup = LinearLayoutWidget.vert(0, null);
            fileEntryGroup.addComponent(sourceFileWidget, 0);
            fileEntryGroup.addComponent(outputFileWidget, 0);
            GridLayoutWidget headerTable = fileEntryGroup.createGridLayoutWidget(3, stringTable[6], 0);
            headerTable.addSimple(0, new JLabel(stringTable[4]), headerIndexField);
            headerTable.addSimple(1, new JLabel(stringTable[1]), startValueField);
            headerTable.addSimple(2, new JLabel(stringTable[11]), endValueField);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonPanel.createButton(stringTable[17], this, 0);
            cancelButton = buttonPanel.createButton(stringTable[7], this, 0);
            buttonPanel.addComponent(statusLabel, 10);
            ////////////// Add the components to the dialog /////////////////
            getContentPane().add(fileEntryGroup, stringTable[0]);
            getContentPane().add(buttonPanel, stringTable[2]);
            // Because the dialog is application-modal, setVisible(true) blocks until the dialog is
            // disposed. As a result, the constructor does not return while the dialog is open.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // pack() picks the height to fit the content, and then the width is fixed at 850
            // pixels.
            setSize(850, getSize().height);
            setTitle(stringTable[16]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        } // end try catch
    } // end constructor

    /**
     * @return True if the filtered copy was written
     */
    public boolean writeFilteredHeader()
    {
        try {
            String inputFilePath = sourceFileWidget.getPath();
            String outputFilePath = outputFileWidget.getPath();

            // Red is set once before the checks, so every early-return message shows in red. Blue
            // is set only once all checks pass.
            statusLabel.setForeground(Color.RED);
            if (!Tools_FileSystem.exists_file(inputFilePath))
            {
                statusLabel.setText(stringTable[15]);
                return false;
            } // end if

            Segy newSegy = new Segy();
            newSegy.setFileName(inputFilePath);
            if (!newSegy.isFileOK())
            {
                statusLabel.setText(stringTable[13]);
                return false;
            } // end if

            // The input is already known to exist, so an output path that matches it exactly is
            // stopped here first. The following check then catches paths that differ only in
            // letter case.
            if (Tools_FileSystem.exists_file(outputFilePath))
            {
                statusLabel.setText(stringTable[14]);
                return false;
            } // end if

            if (inputFilePath.equalsIgnoreCase(outputFilePath))
            {
                statusLabel.setText(stringTable[3]);
                return false;
            } // end if

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // The status label is repainted right away, because the write below runs on the event
            // thread and would otherwise block any repaint until it ends.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // The user enters a 1-based header index from 1 to 237, and the code shifts it to
            // 0-based. For example, entering 5 passes index 4.
            int headerIndex = Tools_Widget.extractInteger(headerIndexField, 1, 1, 237) - 1;
            int startValue = Tools_Widget.extractInteger(startValueField, 1, -9999999, 999999999);
            int endValue = Tools_Widget.extractInteger(endValueField, 1, -9999999, 999999999);
            newSegy.outputHeaderFilteredVersion(outputFilePath, headerIndex, startValue, endValue);
            return true;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            return false;
        } // end try catch
    } // end writeFilteredHeader()

    // ******************************** Begin Event Handling ****
    public void handleGenericObjectListener(Object source, Object data)
    {
    } // end handleGenericObjectListener()

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == okButton)
            {
                // When the write fails or a check stops it, the method returns without disposing,
                // so the dialog stays open with the status message shown.
                if (!writeFilteredHeader()) return;
                dispose();
            } // end if

            if (e.getSource() == cancelButton)
            {
                dispose();
            } // end if
        } catch(Exception e2) {
            ExceptionMonitor.add(e2);
        } // end try catch
    } // end actionPerformed()
} // end SegyHeaderFilterDialog
