/*
 * Applies the moveout trends held by RefractionSession to each ensemble and exposes that ensemble
 * as its one output. A change of the trend checkbox stores the box's state in parameters and
 * broadcasts, and a MoveoutTrendModified message from the messenger also triggers a broadcast. The
 * editor panel built here holds only a stretch, so trendCheckBox stays null unless it is set
 * elsewhere, and getParametersFromWidget then writes nothing.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendToggle extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    
    private static final String[] STRINGS;
    
    static
    {
        String[] decoded = new String[10];
        // The second run starts where the first one stopped, filling the rest of the 10-slot
        // table.
        int count = decode(decoded, 0, "", 7, 8);
        decode(decoded, count, "", 8, 50);
        STRINGS = decoded;
    }
    
    //the packed text holds chunks: the first is firstLength chars long, every later one is preceded by its length char
    private static int decode(String[] target, int index, String packed, int firstLength, int key)
    {
        // Chars are XORed with key ^ mask, and the mask depends on the position in the chunk
        // modulo 7.
        int length = firstLength;
        int pos = 0;
        while(true)
        {
            // The substring end is clamped to the text length, so a short final chunk does not
            // throw.
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                int mask;
                switch(j % 7)
                {
                    case 0: mask = 44; break;
                    case 1: mask = 103; break;
                    case 2: mask = 15; break;
                    case 3: mask = 120; break;
                    case 4: mask = 28; break;
                    case 5: mask = 25; break;
                    default: mask = 26; break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if(pos >= packed.length()) return index;
            // The length char sits between chunks and is itself left undecoded.
            length = packed.charAt(pos);
            pos++;
        }
    }
    
    public MoveoutTrendToggle()
    {
        try
        {
            workerName = STRINGS[9];
            description = STRINGS[4];
            category = STRINGS[2];
            enabled = true;
            // Required so the worker takes part in messenger traffic handled by handleMessenger.
            usesMessenger = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    @Override
    public String uniqueID()
    {
        try{return STRINGS[6];}finally{}
    }
    
    //handlers
    
    public void handleMessenger(Messenger.Message message, Object o1, Object o2)
    {
        try
        {
            // Only MoveoutTrendModified leads to a broadcast; every other message is ignored.
            if(message == Messenger.Message.MoveoutTrendModified) broadcast(this, STRINGS[8]);
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }

    public void handleParameterWidgetChanged(Object o){}
    
    
    //actions
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The source is compared by identity, so events from any component other than
            // trendCheckBox are ignored.
            if(e.getSource() == trendCheckBox)
            {     
                // Parameters are updated before the broadcast, so listeners read the checkbox's
                // current state.
                getParametersFromWidget();
                broadcast(this, STRINGS[5]);
            }
        }catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    
    //params
    
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(editorLayout == null) return;
            // The checkbox is checked for null on its own, since the panel can exist without it.
            if(trendCheckBox != null) parameters.bool_put(STRINGS[3], trendCheckBox.isSelected());
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    
    //widgets
    
    protected LinearLayoutWidget editorLayout;
    protected JCheckBox trendCheckBox;
    protected SliderWidget slider;
    
    @Override
    public boolean hasEditorWidget(){return true;}
    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // Only a stretch is added; neither trendCheckBox nor slider is created here.
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
    }
    
    //work / output
    
    protected void work(Ensemble e)throws Exception
    {
        try
        {
            ensemble = e;
            boolean remove = parameters.bool_get(STRINGS[7], false);
            // The trend set is fetched from the session singleton on every run, and the second
            // argument is the literal false.
            RefractionSession.getInstance().getMoveoutTrends().apply(ensemble, false);
        }
        catch(Exception ex) {ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage();}
    }
    
    /**
     * Exactly one output slot, index 0.
     */
    public int outputCount(){return 0+1;}
   
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            switch(index)
            {
                // True only after work has stored an ensemble; any other index returns false.
                case 0: return ensemble != null;
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
        return false;
    }
    
    public String outputName(int index) throws Exception
    {
        try
        {
            switch(index)
            {
                case 0: return STRINGS[0];
            }
        }
        catch(Exception ex){throw ex;}
        // An index other than 0 gets the fallback name from the table.
        return STRINGS[1];
    }
    
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            switch(index)
            {
                case 0: return ensemble;
            }
        }
        catch(Exception ex){throw ex;}
        // No ensemble for indexes other than 0.
        return null;
    }

    /**
     * Empty, so nothing in the panel is reloaded from parameters.
     */
    public void reloadEditorWidgetFromParams()
    {
    }

    
}
