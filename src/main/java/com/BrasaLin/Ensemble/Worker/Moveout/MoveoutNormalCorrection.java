/*
 * Applies normal-moveout correction to an ensemble, using a velocity and an offset held in the
 * worker's parameter store. The editor panel has two sliders, and each slider change calls
 * handleParameterWidgetChanged, which copies the slider values into parameters and then
 * broadcasts. work reads the parameters back, rejects a velocity near zero, hands the correction
 * to Tools_Ensemble.applyNormalMoveout, and keeps the ensemble as its one output. After each run
 * it may clear the static name shared through MoveoutStackPicker. The labels, parameter keys and
 * messages all come from the STRINGS table, which decode fills once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class MoveoutNormalCorrection extends EnsembleWorker_Base implements IParameterWidgetListener 
{
    
    /**
     * Set by work and never cleared here, so outputValid(0) and output(0) reflect the most recent
     * ensemble passed in.
     */
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    
    private static final String[] STRINGS;
    
    static
    {
        String[] decoded = new String[14];
        // The second run starts at the index the first run returned, so its strings follow on in
        // the same 14-slot table; a run that wrote past slot 13 would throw while the class loads.
        int count = decode(decoded, 0, "", 8, 117);
        decode(decoded, count, "", 23, 117);
        STRINGS = decoded;
    }
    
    //the packed text holds chunks: the first is firstLength chars long, every later one is preceded by its length char
    private static int decode(String[] target, int index, String packed, int firstLength, int key)
    {
        // Each char is XORed with key ^ mask, and the mask cycles through seven values by position
        // inside the chunk; for example, the tenth char (j = 9) uses the mask for 9 % 7 = 2.
        int length = firstLength;
        int pos = 0;
        while(true)
        {
            // Math.min clamps a final chunk whose stated length overruns the text, so substring
            // does not throw in that case.
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                int mask;
                switch(j % 7)
                {
                    case 0: mask = 13; break;
                    case 1: mask = 26; break;
                    case 2: mask = 111; break;
                    case 3: mask = 53; break;
                    case 4: mask = 124; break;
                    case 5: mask = 50; break;
                    default: mask = 63; break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            // Interning makes equal strings share one instance across the table.
            target[index++] = new String(chars).intern();
            pos += length;
            // Returns the next free slot, which the caller passes as the start index of the next
            // run.
            if(pos >= packed.length()) return index;
            // The char after a chunk is read as the numeric length of the next chunk; it is
            // skipped, not XORed.
            length = packed.charAt(pos);
            pos++;
        }
    }
    
    public MoveoutNormalCorrection()
    {
        try
        {
            // Failures are logged to ExceptionMonitor rather than thrown, so construction always
            // completes.
            workerName = STRINGS[1];
            description = STRINGS[8];
            category = STRINGS[11];
            enabled = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    @Override
    public String uniqueID()
    {
        try{return STRINGS[10];}finally{}
    }
    
  
    public void handleParameterWidgetChanged(Object o)
    {
        try
        {
            // Parameters are refreshed before the broadcast, so listeners reacting to it see the
            // new slider values.
            getParametersFromWidget();
            broadcast(this, STRINGS[0]);
        }catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    
    //params
    
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Until editorWidget has built the sliders there is nothing to read, and parameters
            // are left as they are.
            if(editorLayout == null) return;
            parameters.double_put(STRINGS[1], velocitySlider.getDoubleValue());
            parameters.double_put(STRINGS[9], offsetSlider.getDoubleValue());
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    
    //widgets
    
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;
    protected SliderWidget offsetSlider;
    
    @Override
    public boolean hasEditorWidget(){return true;}
    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // The panel is built once, lazily; later calls return the same panel, so the sliders
            // keep their state.
            if(editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // Both stored values fall back to 2000 when their key is absent.
                double speed = parameters.double_get(STRINGS[6], 2000);
                double offset = parameters.double_get(STRINGS[2], 2000);
                velocitySlider = new SliderWidget(this, null, STRINGS[12], 0, speed, 100, 30000);
                offsetSlider = new SliderWidget(this, null, STRINGS[5], 0, offset, 0, 10000);
                // Only the velocity slider has its range lock turned off; the offset slider keeps
                // its default.
                velocitySlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.addComponent(offsetSlider, 0);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
    }
    
    //work / output
    
    protected void work(Ensemble e)throws Exception
    {
        String name = MoveoutStackPicker.getCurrentName();
        try
        {
            ensemble = e;
            // Velocity defaults to 0, so an unset velocity fails the guard below instead of
            // reaching the correction.
            double velocity = parameters.double_get(STRINGS[1], 0);
            double offset = parameters.double_get(STRINGS[9], 2000);
            // Magnitudes below 0.001 are rejected: 0.0005 and -0.0005 both stop the run with an
            // error message, while 0.001 passes.
            if(Math.abs(velocity) < 0.001)
            {
                workSucceeded = false;
                errorMessage = STRINGS[13];
                return;
            }
            // Only the returned flag is checked; whether it succeeds or not, the same ensemble
            // object remains the output.
            boolean ok = Tools_Ensemble.applyNormalMoveout(ensemble, velocity, offset);
            if(!ok)
            {
                workSucceeded = false;
                errorMessage = STRINGS[7];
            }
        }
        catch(Exception ex) {ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage();}
        // This runs after the try, even when work failed or returned early, and clears the shared
        // picker name only while the session reports flags.
        if(RefractionSession.getFlags() != null) MoveoutStackPicker.setCurrentName("");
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
                case 0: return STRINGS[3];
            }
        }
        catch(Exception ex){throw ex;}
        // An index other than 0 gets a fallback name from the table rather than null.
        return STRINGS[4];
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
        // An index other than 0 yields no ensemble.
        return null;
    }

    /**
     * Left empty, so the sliders are not resynced when parameters change elsewhere.
     */
    public void reloadEditorWidgetFromParams()
    {
    }

    
}
