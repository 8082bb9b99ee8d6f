package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PeakTroughPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

    protected Ensemble input=null;
    protected float [] samples=null;


    protected LinearLayoutWidget layout;
    protected SliderWidget offsetSlider;
    protected JComboBox<String> eventCombo;
    protected JButton actionButton;


    protected String label= lookupStrings[10];

    public PeakTroughPicker(){
        try
        {
            v=true;
            l_2=lookupStrings[20];
            m=lookupStrings[15];
            n_2=lookupStrings[18];
            s=true;

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public String uniqueID() {
        return lookupStrings[9];
    }


    /**
     * Triggered when critical pick parameter changes. This calls broadcast to notify listeners
     * of the change
     *
     * @param filteredInventory Object that is involved in the change
     */
    public void handleParameterWidgetChanged(Object filteredInventory) {
        try
        {
            applyParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Copies the widget values into the parameters without notifying listeners
     */
    @Override
    public void getParametersFromWidget() {
        try
        {
            if (layout==null) return;
            applyParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Returns a parameter editor container, building it on first use with an offset slider,
     * a pick phase combo and an action button
     *
     * @return The Parameter editor panel
     */
    @Override
    public JComponent editorWidget() throws Exception {
        final String sessionTag = PeakPickerWorker.getSessionTag();
        final String T_PICK_PHASE= lookupStrings[21];
        try
        {
            if(layout==null) {
                RefractionContext c= RefractionContext.getInstance();
                final boolean hasDefaults = c.hasDefaults();

                layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel nameLabel=new JLabel(lookupStrings[6]);
                nameLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                layout.addComponent(nameLabel,0);

                String thePickPhase= C.string_get(T_PICK_PHASE,PickPhase.Peak.name());

                final double offset= C.double_get(lookupStrings[13],0.0);

                offsetSlider=new SliderWidget(this, null, lookupStrings[7], 0, offset, -200.0, 200.0);
                offsetSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(offsetSlider,-1, null, true);
                layout.addComponent(offsetSlider,0);

                eventCombo=new JComboBox<>();
                eventCombo.addItem(PickPhase.Peak.name());
                eventCombo.addItem(PickPhase.Trough.name());
                eventCombo.addItem(PickPhase.NoEvent.name());

                // the saved phase selects its entry; any other phase selects the no-event entry
                boolean phaseSelected = false;
                if(thePickPhase.equalsIgnoreCase(PickPhase.Peak.name()))
                {
                    eventCombo.setSelectedIndex(0);
                    phaseSelected = true;
                }
                if(!phaseSelected && thePickPhase.equalsIgnoreCase(PickPhase.Trough.name()))
                {
                    eventCombo.setSelectedIndex(1);
                    phaseSelected = true;
                }
                if(!phaseSelected)
                    eventCombo.setSelectedIndex(2);

                eventCombo.addItemListener(this);

                GridLayoutWidget lb=layout.createGridLayoutWidget(3,0);

                lb.addSimple(0,new JLabel(lookupStrings[5]),eventCombo);

                layout.createGapLabel(20);

                String buttonLabelText= "";


                if(hasDefaults)
                {
                    buttonLabelText=(sessionTag==null) ? lookupStrings[12]  :  lookupStrings[14];
                }
                else
                    buttonLabelText= lookupStrings[14];

                actionButton=layout.createButton(buttonLabelText,this,0);


                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(layout,-2, null, true);
            }


            return layout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw(e);

        }
    }


    public void notifyChanged() {
    }


    protected void applyParameters(boolean requestor)
    {
        try
        {
            C.double_put(lookupStrings[0],offsetSlider.getDoubleValue());
            C.string_put(lookupStrings[5],(String)eventCombo.getSelectedItem());

            if(requestor)
                broadcast(this, lookupStrings[1]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

        }

    }

    @Override
    public String getColumnName(){
        try
        {
            String name=C.string_get(lookupStrings[8],"");
            return lookupStrings[16] +name;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return "";
    }


    /**
     *  handle changes in the pick combo
     */
    @Override
    public void itemStateChanged(ItemEvent e) {

        try
        {
            applyParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Handle action button events
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try
        {
            if(actionButton==e.getSource())
                broadcast(this, lookupStrings[19]);
            else
                applyParameters(true);

        }
        catch (Exception w)
        {
            ExceptionMonitor.add(w);
        }
    }

    /**
     * Assigns a peak/trough pick to each trace
     *
     * @param input	  input ensemble
     */
    protected void work(Ensemble input) throws Exception {
        PeakPickerWorker.getSessionTag();
        try
        {
            RefractionContext c= RefractionContext.getInstance();
            c.hasDefaults();

            this.input=input;

            final String T_OFFSET= lookupStrings[0];
            final String T_PICK_PHASE= lookupStrings[5];
            final String T_LIVE=lookupStrings[4];
            final String T_TRUE=lookupStrings[3];

            final String MSG_NOT_LIVE= lookupStrings[2];

            ParameterTree C= this.C;
            double offset= C.double_get(T_OFFSET,0.0);
            String stringPhase=C.string_get(T_PICK_PHASE,PickPhase.Peak.name());


            if(!this.input.dictionary().containsEntry(T_LIVE,T_TRUE))
            {
                D=false;
                E=MSG_NOT_LIVE;
                return;
            }

            PickPhase pickPhase=PickPhase.Peak;

            if(stringPhase.equalsIgnoreCase(PickPhase.Trough.name()))
                pickPhase=PickPhase.Trough;
            else if(stringPhase.equalsIgnoreCase(PickPhase.NoEvent.name()))
                pickPhase=PickPhase.NoEvent;


            EnsemblePicks.applyPicks(input, pickPhase, (float)offset);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            D=false;
            E=ex.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }


    public boolean outputValid(int port) throws Exception {
        try
        {
            if(port!=0)
                return false;
            return input!= null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }


    public String outputName(int port) throws Exception {
        try
        {
            if(port==0)
                return  lookupStrings[11];
        }
        catch (Exception e)
        {
            throw e;
        }
        return lookupStrings[17];
    }


    @Override
    public Ensemble output(int port) throws Exception {
        try
        {
            if(port==0)
                return input;
            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static final String[] lookupStrings;
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 28;
        boolean secondBlock = false;
        while (true) {
            char[] chars = packed.substring(++pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 10;
            secondBlock = true;
        }
        lookupStrings = decoded;
    }
}
