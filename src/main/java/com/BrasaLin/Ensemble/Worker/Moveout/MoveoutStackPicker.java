/*
 * Applies the first stacking method in the session's catalog to each ensemble, through a
 * StackMoveoutApplier held per instance. It also keeps a static name, shared by every instance,
 * that MoveoutNormalCorrection reads and resets to an empty string after its own work. The editor
 * panel is empty, and the parameter, message and action handlers do nothing. The input ensemble is
 * stored and exposed as the single output.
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
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackMoveoutApplier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackPicker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    
    /**
     * Static, so one value is shared by every instance and by the other moveout workers that call
     * the accessors.
     */
    private static String currentName = null;
    private static final String[] STRINGS;
    
    static
    {
        String[] decoded = new String[6];
        // The second run continues at the returned count and uses a different key from the first.
        int count = decode(decoded, 0, "", 3, 106);
        decode(decoded, count, "", 7, 58);
        STRINGS = decoded;
    }
    
    //the packed text holds chunks: the first is firstLength chars long, every later one is preceded by its length char
    private static int decode(String[] target, int index, String packed, int firstLength, int key)
    {
        // Each char is XORed with key ^ mask, and the mask repeats every seven chars within a
        // chunk; for example, the eighth char (j = 7) reuses the mask of the first.
        int length = firstLength;
        int pos = 0;
        while(true)
        {
            // Clamping with Math.min keeps an overlong final chunk from throwing.
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                int mask;
                switch(j % 7)
                {
                    case 0: mask = 122; break;
                    case 1: mask = 36; break;
                    case 2: mask = 56; break;
                    case 3: mask = 113; break;
                    case 4: mask = 23; break;
                    case 5: mask = 3; break;
                    default: mask = 46; break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            // Returns the index after the last slot written.
            if(pos >= packed.length()) return index;
            // The separator char is taken as the next chunk's length and is not decoded.
            length = packed.charAt(pos);
            pos++;
        }
    }
    
    public MoveoutStackPicker()
    {
        try
        {
            workerName = STRINGS[0];
            description = STRINGS[2];
            category = STRINGS[3];
            enabled = true;
            // Marks this worker as using the messenger; handleMessenger here ignores every message
            // it receives.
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
        try{return STRINGS[5];}finally{}
    }
    
    public static void setCurrentName(String name){currentName = name;}
    public static String getCurrentName(){return currentName;}
    
 
    
    /**
     * One applier per worker, reused on every call to work.
     */
    protected StackMoveoutApplier stackApplier = new StackMoveoutApplier();
    
    //handlers
    
    public void handleMessenger(Messenger.Message message, Object o1, Object o2)
    {
    }

    public void handleParameterWidgetChanged(Object o){}
    
    
    //actions
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
    }
    
    //params
    
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Only the null check remains; no parameter is written.
            if(editorLayout == null) return;
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    
    //widgets
    
    protected LinearLayoutWidget editorLayout;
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
                // The panel holds only a stretch; the slider field is never created here.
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
            int tCount = ensemble.traceCount();
            // An empty ensemble returns early with workSucceeded left as it was, while the
            // ensemble is still stored as the output.
            if(tCount < 1) return;
            // The result is discarded; the call throws if the first trace or its data is null, and
            // the catch below turns that into a failed run.
            ensemble.trace(0).data().length();
            //applies the first stack of the catalog
            StackCatalog catalog = RefractionSession.getInstance().getStackingMethods();
            // Only the first catalog name is used; any other stacking methods are ignored.
            String nameStack = catalog.getNames().get(0);
            LayerStack stack = catalog.getStack(nameStack);
            
            // Both numeric arguments are fixed here, not read from parameters.
            stackApplier.apply(ensemble, stack, 0.0F, 35.0);
        }
        catch(Exception ex) {ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage();}
    }
    
    public int outputCount(){return 0+1;}
   
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            switch(index)
            {
                // Valid once work has stored an ensemble; any other index falls through to false.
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
                case 0: return STRINGS[4];
            }
        }
        catch(Exception ex){throw ex;}
        // An index other than 0 gets a fallback name rather than null.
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

    public void reloadEditorWidgetFromParams()
    {
    }

    
}
