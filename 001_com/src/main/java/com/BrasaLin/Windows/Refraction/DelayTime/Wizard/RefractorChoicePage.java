/*
 * Shows a wizard page with explanatory help text and two mutually exclusive radio buttons that
 * choose the refractor rule for delay-time processing. applySelection writes the selected button
 * into the shared DelayTimeSettings as a RefractorChoice value, and refreshOptions selects the
 * button that matches the stored value. All visible text comes from a static string table filled
 * in the class initializer.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeSettings delayTime;

    /**
     * The group keeps at most one of the two buttons selected, so applySelection's two checks
     * cannot both match.
     */
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JRadioButton alwaysDeepestButton;
    protected JRadioButton intermediateButton;

    public RefractorChoicePage(DelayTimeSettings dt)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            com.BrasaLin.Windows.Shared.HelpTextBuilder help = new com.BrasaLin.Windows.Shared.HelpTextBuilder();
            // Paragraphs are taken from the table by index in the order shown, not in table order.
            help.addParagraph(stringTable[13]);
            help.addParagraph(stringTable[2]);
            help.addParagraph(stringTable[6]);
            addComponent(new JLabel(help.getText()), 0);
            createGapLabel(10);

            help = new com.BrasaLin.Windows.Shared.HelpTextBuilder();
            help.addParagraph(stringTable[8]);
            addComponent(new JLabel(help.getText()), 0);
            createGapLabel(20);

            alwaysDeepestButton = new JRadioButton(stringTable[4]);
            intermediateButton = new JRadioButton(stringTable[11]);

            radioGroup.add(alwaysDeepestButton);
            radioGroup.add(intermediateButton);

            // The deepest-refractor option starts selected, so applySelection yields a choice even
            // if the user never touches the buttons.
            alwaysDeepestButton.setSelected(true);

            addComponent(alwaysDeepestButton, 0);

            help = new com.BrasaLin.Windows.Shared.HelpTextBuilder();
            help.addItem(stringTable[3], stringTable[14]);
            help.addItem(stringTable[1], stringTable[5]);
            // Entry 0 is used as the second part of the last item here and again under the
            // intermediate option.
            help.addItem(stringTable[9], stringTable[0]);
            addComponent(new JLabel(help.getText()), 0);
            createGapLabel(20);

            addComponent(intermediateButton, 0);

            help = new com.BrasaLin.Windows.Shared.HelpTextBuilder();
            help.addItem(stringTable[10], stringTable[7]);
            help.addItem(stringTable[12], stringTable[0]);
            addComponent(new JLabel(help.getText()), 0);
            addStretch(10);

            // delayTime is assigned only after every component is built. A failure earlier in the
            // constructor, which is printed rather than sent to ExceptionMonitor, leaves it unset.
            this.delayTime = dt;

        }
        catch (Exception e)
        {
            e.printStackTrace();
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

    /**
     * The radio buttons need no handler here because their state is read only when applySelection
     * runs.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    @Override
    public void applySelection()
    {
        try
        {
            // Two independent checks: if neither button is selected, refractorChoice keeps its
            // previous value.
            if(alwaysDeepestButton.isSelected())
                delayTime.refractorChoice = DelayTimeSettings.RefractorChoice.AlwaysUseDeepestRefractor;
            if(intermediateButton.isSelected())
                delayTime.refractorChoice = DelayTimeSettings.RefractorChoice.JustUseIntermediateDatum;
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
            // A stored value matching neither option leaves the current button selection
            // unchanged.
            if(delayTime.refractorChoice == DelayTimeSettings.RefractorChoice.AlwaysUseDeepestRefractor)
                alwaysDeepestButton.setSelected(true);
            if(delayTime.refractorChoice == DelayTimeSettings.RefractorChoice.JustUseIntermediateDatum)
                intermediateButton.setSelected(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshTables()
    {

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

    }

    private final static String[] stringTable;

    // Decodes the string table; the second block uses a different key.
    static
    {
        // Same chunked decoding as in the datum page: a 15-slot table, first block starting with
        // length 5 and key 2, second block with length 25 and key 89.
        String[] strs = new String[15];
        int counter = 0;
        String mydata = "";
        int str_len = mydata.length();
        int limit = 5;
        int offset = -1;
        int dx = 2;
        int k = -1;

        while(true)
        {
            offset++;

            String nextString = mydata.substring(offset, Math.min(offset + limit, mydata.length()));

            char[] myarray = nextString.toCharArray();

            for(int low = 0; low < myarray.length; low++)
            {
                // The position-modulo-7 constant is XORed together with dx into each char of the
                // chunk.
                myarray[low] ^= dx ^ (char) (low % 7 != 0 ? (low % 7 != 1 ? (low % 7 != 2 ? (low % 7 != 3 ? (low % 7 != 4 ? (low % 7 != 5 ? 43 : 81) : 74) : 82) : 14) : 103) : 124);
            }

            String mystring = new String(myarray).intern();

            strs[counter++] = mystring;

            offset += limit;

            // The char at the new offset sets the next chunk's length, and the offset++ at the
            // loop top skips past it.
            if(offset < str_len)
            {
                limit = mydata.charAt(offset);
                continue;
            }

            if(k == 0)
                break;

            mydata = "";
            str_len = "".length();
            limit = 25;
            offset = -1;
            dx = 89;
            k = 0;
        }

        stringTable = strs;
    }
}
