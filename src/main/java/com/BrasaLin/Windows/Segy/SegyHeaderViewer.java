/*
 * Shows the SEG-Y textual header as a scrolling list of 40 lines of 80 characters each, decoded
 * with the character encoding picked in a combo box. The viewer registers with the Segy's listener
 * controller. It rebuilds the list whenever that Segy reports a change or the user picks a
 * different encoding. Until one of these happens, the list stays empty.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyHeaderViewer extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
    protected Segy segy;
    protected JComboBox<String> encodingCombo = new JComboBox<>();
    protected JList<String> linesList = new JList<>();

    // The decoded strings used by this viewer
    private static final String[] stringTable;

    // Decodes the string table
    static {
        // The array to store the decoded strings
        String[] table = new String[9];

        int tablePtr = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 19;
        int sourcePtr = -1;
        int key = 29;
        boolean secondSource = false;

        /* Each chunk after the first is preceded by a character holding its length. Chunks of the first
         * source are decoded with key 29, those of the second source with key 64 */
        while (true)
        {
            sourcePtr++;
            // The substring end is clipped to the source length, so a short final chunk is still
            // decoded.
            table[tablePtr++] = decodeChunk(source.substring(sourcePtr, Math.min(sourcePtr + chunkLength, source.length())), key);

            sourcePtr += chunkLength;
            if (sourcePtr < sourceLength)
            {
                chunkLength = source.charAt(sourcePtr);
                continue;
            }

            if (secondSource) break;

            source = "";
            sourceLength = source.length();
            chunkLength = 15;
            sourcePtr = -1;
            key = 64;
            secondSource = true;
        }

        stringTable = table;
    }

    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            int mask;
            switch (j % 7)
            {
            case 0:
                mask = 122;
                break;
            case 1:
                mask = 69;
                break;
            case 2:
                mask = 4;
                break;
            case 3:
                mask = 3;
                break;
            case 4:
                mask = 21;
                break;
            case 5:
                mask = 122;
                break;
            default:
                mask = 97;
                break;
            }
            // The mask cycles every 7 positions and is combined with the key. For example, with
            // key 29, position 0 uses 29 ^ 122 = 103.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    // ******************************* Begin Public Methods ****
    public SegyHeaderViewer(Segy s)
    {
        super(Direction.Vertical, 3, null);

        try {
            segy = s;
            // Registering here makes every change notice from this Segy call
            // handleGenericObjectListener, which refreshes the list.
            segy.getListenerController().addListener(this);

            LinearLayoutWidget encodingGroup = this.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            encodingGroup.addComponent(new JLabel(stringTable[7]), 0);
            encodingGroup.addComponent(encodingCombo, 10);
            encodingCombo.addItem(stringTable[0]);
            encodingCombo.addItem(stringTable[4]);
            encodingCombo.addItem(stringTable[8]);
            encodingCombo.addItem(stringTable[1]);
            // The default selection is set before the item listener is attached, so this
            // setSelectedIndex does not trigger a refresh.
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);
            linesList.setFont(new Font(stringTable[5], Font.PLAIN, 12));
            this.addComponent(new JScrollPane(linesList), 10);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        } // end try catch
    } // end SegyHeaderViewer() constructor

    // ********************************* Begin Protected Methods ****
    protected void refreshList()
    {
    	int flag = SegyStatics.controlFlag();
        try {
            // A new model is filled and then swapped in with a single setModel call, so the list
            // never shows a half-built set of lines.
            DefaultListModel<String> dlm = new DefaultListModel<String>();
            if (!segy.isFileOK())
            {
                // If the file is not usable, an empty model is installed, which clears any lines
                // shown earlier.
                linesList.setModel(dlm);
                return;
            } // end if

            byte[] ebcdicBytes = segy.ebcdicBytes();
            // Choice 0 decodes with the platform default charset. Choices 1 to 3 use the named
            // charsets selected below.
            if (encodingCombo.getSelectedIndex() == 0)
            {
                for (int z=0; z<40; z++)
                {
                    dlm.addElement(new String(ebcdicBytes,
                    		   z * 80,
                    		   80));
                    if (0 == flag) continue;
                    break;
                } // end for
                if (0 == flag)
                linesList.setModel(dlm);
                return;
            } // end if

            String charSetName = "";
            if (encodingCombo.getSelectedIndex() == 1)
                charSetName = stringTable[3];
            if (encodingCombo.getSelectedIndex() == 2)
                charSetName = stringTable[2];
            if (encodingCombo.getSelectedIndex() == 3)
                charSetName = stringTable[6];

            for (int z=0; z<40; z++)
            {
                dlm.addElement(new String(ebcdicBytes,
                		z * 80,
                                          80,
                                          charSetName));
                if (0 != flag) break;
            } // end for
            if (0 == flag)
            linesList.setModel(dlm);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        } // end try catch
    } // end refreshList

    // ****************************** Begin Event Handling ****
    public void handleGenericObjectListener(Object source, Object data)
    {
        try {
            if (source != segy) return;

            refreshList();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        } // end try catch
    } // end handleGenericObjectListener()

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try {
            // A combo change sends one event for deselection and one for selection, so the list is
            // rebuilt twice for each pick.
            refreshList();
        } catch(Exception e2) {
            ExceptionMonitor.add(e2);
        } // end try catch
    } // end itemStateChanged()
} // end SegyHeaderViewer
