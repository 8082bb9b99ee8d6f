/*
 * Swing wizard step that lets the user pick a source for delay-time settings from a combo box and
 * writes that choice into a shared DelayTimeSettings object. refresh rebuilds the combo with one
 * default entry plus three entries per stream, and preselects the entry matching the column given
 * to setSelectedColumn. Each selection change runs updateStatus, which first calls applySettings
 * to turn the combo index into settings flags, then shows a status text chosen from those flags.
 * setSelectedColumn must run before refresh for its column to be preselected.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DelayTimeChooserWidget extends LinearLayoutWidget implements ItemListener, WizardStep
{

    /**
     * Shared settings object; applySettings overwrites its velCol, flag and deploymentIndex fields
     * on every status update.
     */
    protected DelayTimeSettings settings;
    protected JComboBox<String> columnCombo = new JComboBox<>();
    /**
     * Starts true so item events are ignored until the first refresh finishes; refresh raises it
     * again while it rebuilds the combo.
     */
    protected boolean blockStepEvents = true;
    protected JLabel statusLabel = new JLabel();
    private static final String[] labels;

    static {
        // Both decodeBlock calls fill this array, the second one starting at the index the first
        // returns.
        String[] decoded = new String[10];
        int count = decodeBlock("", '\u00b7', 11, decoded, 0);
        decodeBlock("", ']', 125, decoded, count);
        labels = decoded;
    }

    // decodes one block of length-prefixed segments into out, starting at index start; returns the next free index
    private static int decodeBlock(String encoded, int firstLength, int key, String[] out, int start)
    {
        // Each pass reads one segment of segmentLength chars, XORs every char with key XOR a mask
        // that cycles through seven values by position, then stores the interned result. The char
        // just after a segment gives the next segment's length, and pos starts at -1 so the
        // pre-increment steps over that length char.
        int count = start;
        int segmentLength = firstLength;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, Math.min(pos + segmentLength, encoded.length())).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= encoded.length())
                break;
            segmentLength = encoded.charAt(pos);
        }
        return count;
    }

    
    public DelayTimeChooserWidget(DelayTimeSettings delayTimeSettings)
    {
        // Vertical layout with spacing 3; children are added top to bottom in the order below.
        super(Direction.Vertical, 3, null);
        try{
            settings = delayTimeSettings;
            
            //add a gap
            this.createGapLabel(10);
            
            //add row
            LinearLayoutWidget row = this.createLinearLayoutWidget(Direction.Horizontal,3,null,0);
            //add title label
            JLabel l = new JLabel(labels[2]);
            row.addComponent(l, 0);
            
            //combo box for choosing avial cols
            row.addComponent(columnCombo, 10);
            columnCombo.addItemListener(this);
            
            //add gap
            createGapLabel(10);
            
            //status widget
            this.addComponent(statusLabel, 0);
            
            // Fills the combo and sets the first status; the stretch added after it keeps the
            // widgets packed at the top.
            refresh();
            columnCombo.addItemListener(this);
            
            addStretch(10);
            updateStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    
    
    @Override
    public void refresh()
    {
        try {
            // removeAllItems and setSelectedIndex fire item events, and updateStatus would
            // otherwise run on each partly built state; it runs once at the end instead.
            blockStepEvents = true;
            columnCombo.removeAllItems();
            columnCombo.addItem(labels[6]);
            columnCombo.setSelectedIndex(0);
            
            String pVelColName = Pecos.getColNameVel(0);
            // Stream entries are offered only if this velocity column check passes; otherwise only
            // the default entry at index 0 remains.
            boolean colExists = ColumnValidator.doesColumnContain(pVelColName, true, true);
            if (colExists)
            {
                
                // Adds three entries per stream, so stream i occupies combo indices 3i-2 to 3i;
                // with streamCt 0 nothing is added.
                for (int i = 1; i <= settings.streamCt; i++)
                {
                    columnCombo.addItem(String.format(labels[3], i));
                    columnCombo.addItem(String.format(labels[7], i));
                    columnCombo.addItem(String.format(labels[9], i));
                    
                }
                
                for (int i = 1; i <= settings.streamCt; ++i)
                {
                    // Each match sets the selection, so if several columns match, the last one
                    // checked wins.
                    if (selectedColumn.equalsIgnoreCase(Pecos.getColNameVel(i)))
                    {
                        // For stream 2 this gives index 4, which applySettings maps back to
                        // useDeployment with deploymentIndex 2.
                        int comboIndex = 1+ (i-1) * 3;
                        columnCombo.setSelectedIndex(comboIndex);
                    }
                    if (selectedColumn.equalsIgnoreCase(Pecos.getColNameElev(i)))
                    {
                        int comboIndex = 2+ (i-1) * 3;
                        columnCombo.setSelectedIndex(comboIndex);
                    }
                    if (selectedColumn.equalsIgnoreCase(Pecos.getColNameDT(i)))
                    {
                        int comboIndex = 3 + (i-1) * 3;
                        columnCombo.setSelectedIndex(comboIndex);
                    }
                }
            }
            
            blockStepEvents = false;
            updateStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void updateStatus()
    {
        try {
            // Settings are rebuilt from the current combo selection before the flags below are
            // read.
            applySettings();
            
            String status = labels[4];
            if (settings.computed)
                status = labels[8];
            if (settings.applyScalar)
                status = labels[0];
            // Checked last, so it overrides the texts above; since applySettings sets exactly one
            // flag, only one branch actually applies.
            if (settings.useDeployment)
            {
                if (settings.deploymentIndex < 1)
                {
                    status = labels[1];
                }
                else
                    status = labels[5];
            }
            
            statusLabel.setText(status);
            
            
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected String selectedColumn = "";
    public void setSelectedColumn(String colName)
    {
        try {
            // Takes effect only at the next refresh; null becomes an empty string so the
            // equalsIgnoreCase calls in refresh have a non-null receiver.
            selectedColumn = colName;
            if (selectedColumn == null)
                selectedColumn = "";
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try {
            if (blockStepEvents)
            {
                return;
            }
            updateStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void applySettings() {
        try {
            settings.velCol = (String)columnCombo.getSelectedItem();
            settings.applyScalar = false;
            settings.useDeployment = false;
            settings.computed = false;
            // Every flag is cleared first so exactly one ends up true.
            int index = columnCombo.getSelectedIndex();
            if (index >= 1)
            {
                // Drops the default entry, so each block of three maps to one stream. For example,
                // index 5 gives 4: 4 % 3 = 1 sets computed, and 1 + 4 / 3 = 2 sets
                // deploymentIndex.
                index -= 1;
                settings.useDeployment = (index % 3 == 0);
                settings.computed = (index % 3 == 1);
                settings.applyScalar = (index % 3 == 2);
                settings.deploymentIndex = 1 + index / 3;
            }
            else
            {
                // The default entry uses deployment with index 0, which updateStatus reports
                // through its deploymentIndex below 1 branch.
                settings.useDeployment = true;
                settings.deploymentIndex = 0;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset() {

    }
    
}
