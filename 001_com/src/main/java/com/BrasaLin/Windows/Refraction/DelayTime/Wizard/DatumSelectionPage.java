/*
 * Builds a wizard page where the user picks how the delay-time datum is defined and sees the
 * primary and secondary data tables of the shared DelayTimeSettings. A combo of DatumType
 * descriptions drives a CardLayout that swaps between fixed-elevation, fixed-depth and
 * database-column input panels. The refresh button reloads the column choices from the current
 * database. applySelection copies the combo choices and the numeric fields back into the settings,
 * and validateAndSave runs it and then clamps the result data. Every handler sends its exceptions
 * to ExceptionMonitor instead of letting them reach Swing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DatumSelectionPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    /**
     * Settings object shared with the wizard: the tables read its primaryData and secondaryData,
     * and applySelection writes the datum fields into it.
     */
    protected DelayTimeSettings delayTime;

    /**
     * Items are added in DatumType.values() order. The selected index therefore serves as the enum
     * ordinal in applySelection, and the selected text serves as the card name in cardPanel.
     */
    protected JComboBox<String> elevationCombo;

    /**
     * Holds one input panel per datum kind, each registered under its DatumType description, so
     * only the panel that matches the combo text is visible.
     */
    protected JPanel cardPanel;
    protected CardLayout cardLayout;

    protected JTextField databaseValueField;

    protected GridLayoutWidget columnWidget;
    protected JComboBox<String> columnCombo;
    protected JButton refreshButton;

    protected LinearLayoutWidget fixedDepthWidget;
    protected JTextField depthField;
    protected JTextField depthMinField;

    protected LinearLayoutWidget fixedElevationWidget;
    protected JTextField elevationField;

    protected JTable primaryTable;
    protected JTable secondaryTable;

    public DatumSelectionPage(DelayTimeSettings dt)
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        // Control flag that decides whether the loops below run to completion.
        int controlFlag = DelayTimeWizardPage.getBaseOffset();

        cardPanel = new JPanel();
        cardLayout = new CardLayout();

        columnCombo = new JComboBox<String>();
        refreshButton = new JButton(stringTable[10]);

        depthField = new JTextField(stringTable[3]);
        depthMinField = new JTextField("");

        elevationField = new JTextField(stringTable[12]);

        primaryTable = new JTable();
        secondaryTable = new JTable();

        try
        {
            delayTime = dt;

            addComponent(new JLabel(stringTable[2]), 0);

            primaryTable.setShowGrid(true);
            primaryTable.setGridColor(Color.LIGHT_GRAY);
            primaryTable.setModel(new TableModelAdapter(delayTime.primaryData));

            addComponent(new JScrollPane(primaryTable), 11);

            addComponent(new JLabel(stringTable[13]), 0);

            secondaryTable.setShowGrid(true);
            secondaryTable.setGridColor(Color.LIGHT_GRAY);
            secondaryTable.setModel(new TableModelAdapter(delayTime.secondaryData));

            addComponent(new JScrollPane(secondaryTable), 11);

            cardPanel.setLayout(cardLayout);

            columnWidget = new GridLayoutWidget(0, null);
            int counter = 0;
            columnWidget.addSimple(counter++, new JLabel(stringTable[0]), columnCombo);

            refreshButton.addActionListener(this);
            columnWidget.addComponent(refreshButton, counter++, 1);

            columnWidget.addComponent(new JLabel(""), counter, 0, 5.0, 5.0);

            RefractionContext ctx = RefractionContext.getInstance();

            ArrayList<String> columns = ctx.getColumnNames(ctx.getCurrentDatabase(), true);
            Iterator columnIterator = columns.iterator();

            // Each pass adds one column and continues. When the iterator runs dry, the fixed-depth
            // and fixed-elevation panels and the datum combo are built once and the loop exits. A
            // zero control flag breaks out after the first column instead.
            while(true)
            {
                if(columnIterator.hasNext())
                {
                    String column = (String)columnIterator.next();

                    try
                    {
                        columnCombo.addItem(column);
                    }
                    catch(Exception ex)
                    {
                        throw passThrough(ex);
                    }

                    if(controlFlag == 0)
                    {
                        break;
                    }

                    continue;
                }

                fixedDepthWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                fixedElevationWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // These calls replace the text fields created at the top of the constructor, so
                // applySelection reads the fields that actually sit inside the card panels.
                depthField = fixedDepthWidget.createSubTextField(stringTable[6], stringTable[9], null);
                depthMinField = fixedDepthWidget.createSubTextField(stringTable[11], "", null);
                fixedDepthWidget.addStretch(10);

                elevationField = fixedElevationWidget.createSubTextField(stringTable[1], "", null);
                fixedElevationWidget.addStretch(10);

                createGapLabel(14);

                // Passing this page as the listener sends combo changes to itemStateChanged, which
                // flips the visible card.
                elevationCombo = this.createSubComboBox(stringTable[4], this);
                break;
            }

            DelayTimeSettings.DatumType[] types = DelayTimeSettings.DatumType.values();

            for(int index = 0; index < types.length; index++)
            {
                DelayTimeSettings.DatumType type = types[index];

                try
                {
                    elevationCombo.addItem(type.Description);
                }
                catch(Exception ex)
                {
                    throw passThrough(ex);
                }

                // A zero control flag returns here after the first datum type, before the card
                // panel and the database-value field are added.
                if(controlFlag == 0)
                {
                    return;
                }
            }

            elevationCombo.setSelectedIndex(0);
            cardPanel.add(fixedElevationWidget, DelayTimeSettings.DatumType.FixedElevation.Description);
            cardPanel.add(fixedDepthWidget, DelayTimeSettings.DatumType.FixedDepth.Description);
            cardPanel.add(columnWidget, DelayTimeSettings.DatumType.DatabaseColumn.Description);
            addComponent(cardPanel, 10);
            // This field sits below the card panel rather than inside a card, so it stays visible
            // whatever datum type is selected.
            databaseValueField = createSubTextField(stringTable[7], stringTable[5], null);
            createGapLabel(14);

            // Needed after the cards are added because the combo can select its first item as soon
            // as that item is inserted, while no card exists yet. CardLayout does nothing for a
            // name it does not hold, so the selected card would otherwise not be shown.
            cardLayout.show(cardPanel, (String)elevationCombo.getSelectedItem());
        }
        catch(Exception ex)
        {
            // Any failure during construction is only logged, so the page may be left with just
            // the components added before the exception.
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void refreshTables()
    {
        try
        {
            // Only the primary table gets a fresh model from the current primaryData; the
            // secondary table keeps its existing model.
            primaryTable.setModel(new TableModelAdapter(delayTime.primaryData));
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

        int i = DelayTimeWizardPage.getBaseOffset();

        try
        {
            // The refresh button is the only component registered with this listener in the shown
            // code.
            if(e.getSource() == refreshButton)
            {
                // Clearing first keeps columns from an earlier database from accumulating. The
                // list is then refilled from the current database, and a zero offset stops after
                // the first column.
                columnCombo.removeAllItems();

                RefractionContext ctx = RefractionContext.getInstance();

                ArrayList<String> columns = ctx.getColumnNames(ctx.getCurrentDatabase(), true);
                Iterator columnIterator = columns.iterator();

                while(columnIterator.hasNext())
                {
                    String column = (String)columnIterator.next();

                    columnCombo.addItem(column);

                    if(i == 0)
                    {
                        break;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    protected void validateAndSave()
    {
        try
        {
            // Settings are written first so that the clamp below works on data produced with the
            // latest choices.
            applySelection();

            // Hands resultData to ResourceLoader.clampRange with bounds of -888.0 and 888.0.
            ResourceLoader.clampRange(delayTime.resultData, -888.0, 888.0);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            cardLayout.show(cardPanel, (String)elevationCombo.getSelectedItem());
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    @Override
    public void applySelection()
    {
        try
        {
            int index = elevationCombo.getSelectedIndex();
            // Relies on the combo order matching DatumType.values(). For example, selecting the
            // third item stores values()[2].
            delayTime.datumType = DelayTimeSettings.DatumType.values()[index];
            // With an empty column combo, getSelectedItem returns null and toString throws.
            // datumType has then already been written, but the numeric fields below keep their
            // previous values, and the exception is only logged.
            delayTime.datumColumn = columnCombo.getSelectedItem().toString();

            // Each field is passed to Tools_Widget.extractDouble with three numbers. Only
            // fixedDepth and fixedElevation accept a lower bound of -999999.0; depthMin starts at
            // 0.0 and databaseValue at 10.0.
            delayTime.databaseValue = Tools_Widget.extractDouble(databaseValueField, 200.0, 10.0, 999999.0);

            delayTime.fixedDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            delayTime.depthMin = Tools_Widget.extractDouble(depthMinField, 0.0, 0.0, 999999.0);

            delayTime.fixedElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshOptions()
    {
        try
        {
            // Both tables get new adapters so they reflect whatever data the settings hold now.
            primaryTable.setModel(new TableModelAdapter(delayTime.primaryData));
            secondaryTable.setModel(new TableModelAdapter(delayTime.secondaryData));

            ArrayList<String> columns = ResourceLoader.listResources(stringTable[8]);
            Collections.sort(columns);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the exception unchanged so a catch block can write "throw passThrough(ex)"; the
     * rethrown exception then reaches the constructor's outer catch.
     */
    private static Exception passThrough(Exception e)
    {
        return e;
    }

    private final static String[] stringTable;

    // Decodes the string table; the second block uses a different key.
    static
    {
        // Builds the table by reading chunks of the encoded data. The first chunk's length is the
        // initial limit, and each later chunk's length is the char that precedes it.
        String[] strs = new String[14];
        int counter = 0;
        String mydata = "";
        int str_len = mydata.length();
        int limit = 13;
        int offset = -1;
        int dx = 65;
        int k = -1;

        while(true)
        {
            offset++;

            // Offset starts at -1 and is incremented first, so with limit 13 the first chunk
            // covers positions 0 to 12. Position 13 then supplies the next length, and the next
            // chunk begins at 14.
            String nextString = mydata.substring(offset, Math.min(offset + limit, mydata.length()));

            char[] myarray = nextString.toCharArray();

            for(int low = 0; low < myarray.length; low++)
            {
                // Each char is XORed with the block key dx and with one of seven constants chosen
                // by its position modulo 7, so positions 0 and 7 share a constant.
                myarray[low] ^= dx ^ (char) (low % 7 != 0 ? (low % 7 != 1 ? (low % 7 != 2 ? (low % 7 != 3 ? (low % 7 != 4 ? (low % 7 != 5 ? 6 : 90) : 124) : 81) : 110) : 122) : 52);
            }

            String mystring = new String(myarray).intern();

            strs[counter++] = mystring;

            offset += limit;

            if(offset < str_len)
            {
                limit = mydata.charAt(offset);
                continue;
            }

            // k is -1 while the first block is read. When that block is exhausted, the second
            // block is loaded with its own starting length and key, and k becomes 0 so that the
            // next exhaustion ends the loop.
            if(k == 0)
                break;

            mydata = "";
            str_len = "".length();
            limit = 4;
            offset = -1;
            dx = 48;
            k = 0;
        }

        stringTable = strs;
    }
}
