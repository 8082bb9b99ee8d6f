/*
 * Adds an ensemble workflow step that passes the incoming ensemble, a workset name and two range
 * values to EnsemblePicks.saveWorkset. A small Swing editor holds the two ranges and the name.
 * editorWidget builds that editor lazily, and until it has run, saveParameters and
 * getParametersFromWidget do nothing, because both check the layout field first. Text field edits
 * and item changes copy the field values into the inherited parameters object and broadcast a
 * change, while the button broadcasts a separate message instead. work reads the stored
 * parameters, validates the name, saves the workset and keeps the ensemble so it can be returned
 * as the step's only output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2  extends EnsembleWorker_Base  implements IParameterWidgetListener, ActionListener, ItemListener
{
    
    /**
     * Null until work runs; work assigns it, and output and outputValid read it for index 0.
     */
    protected Ensemble					    ensemble = null;
    protected float []                      values = null;
    /**
     * Besides holding the editor, this field acts as the "editor built" flag checked by
     * saveParameters and getParametersFromWidget.
     */
    protected LinearLayoutWidget            layout;
    protected SliderWidget                  slider;
    protected JTextField                    firstField;
    protected JTextField                    secondField;
    protected JTextField                    nameField;
    /**
     * Kept so actionPerformed can tell a button press apart from Enter in a text field.
     */
    protected JButton                       button;
    /**
     * Reads STRINGS during construction, which works because the class's static initializer has
     * already finished by then.
     */
    protected String                        displayName = STRINGS[18];
    
    /**
     * Every label, parameter key, message and identifier in the class is taken from this array by
     * index, so changing the order of decoded entries changes what each use gets.
     */
    private static final String[]           STRINGS;
    
    //-------------------------------------------------------------------------------------------------
    static
    {
        // The second decode call starts at the count the first one returned, so its entries are
        // stored after the first call's entries.
        String[] decoded = new String[24];
        int count = 0;
        count = decodeStrings("", 95, decoded, count);
        decodeStrings("", 75, decoded, count);
        STRINGS = decoded;
    }
    
    //-------------------------------------------------------------------------------------------------
    // Each chunk is preceded by its length character; the first chunk is 7 characters long.
    private static int decodeStrings(String encoded, int key, String[] target, int count)
    {
        int length = encoded.length();
        int chunkLength = 7;
        // Starts at -1 so that the increment at the top of the loop reads the first chunk from
        // index 0. After each chunk, position lands on the next length character, and the next
        // increment steps past it.
        int position = -1;
        
        while (true)
        {
            position++;
            // Math.min clips the final chunk to the end of the input instead of throwing when the
            // stated length runs past it.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                // The mask repeats every 7 characters, counted from the start of each chunk, so
                // every chunk restarts at the index-0 mask.
                switch (i % 7)
                {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // XORs each character with key^mask, so applying the same step twice gives back
                // the original. For example, with key 95 at index 0 the character is XORed with
                // 95^37 = 122.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            
            // Interning makes equal decoded strings share one instance.
            target[count++] = new String(chars).intern();
            
            position += chunkLength;
            // Returns the next free slot so that a later call can keep filling the same array.
            if (position >= length)
                return count;
            
            // The character is used as an integer to give the length of the next chunk.
            chunkLength = encoded.charAt(position);
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    public PickerWorker2()
    {
        // Sets the descriptive fields inherited from the base worker. An Exception here is logged
        // rather than thrown, so construction still completes.
        try
        {
           
            
            workerTitle = STRINGS[9];
            workerDescription = STRINGS[7];
            workerEnabled = true;
            workerCategory = STRINGS[14];
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public String uniqueID()
    {
        // Fixed value, the same for every instance of this worker.
        return STRINGS[15];
        
       
    }
    
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            // Stores the current field values and notifies listeners, the same path
            // itemStateChanged and Enter in a text field take.
            saveParameters(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Before editorWidget has built the fields there is nothing to read, so the stored
            // parameters stay as they are.
            if (layout == null)
                return;
            
            // Stores without broadcasting, so pulling values from the widget does not notify
            // listeners.
            saveParameters(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built only once; later calls return the same layout with whatever the user has typed
            // since.
            if (layout == null)
            {
            	RefractionContext rc = RefractionContext.getInstance();
                rc.prepare();
            	
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
               
                firstField = new JTextField("");
                secondField = new JTextField(STRINGS[21]);
                nameField = new JTextField(STRINGS[5]);
                
                
                
                int y = 0;
                grid.addSimple(y++, new JLabel(STRINGS[8]), firstField);
                grid.addSimple(y++, new JLabel(STRINGS[10]), secondField);
                grid.addSimple(y++, new JLabel(STRINGS[12]), nameField);
                // These calls replace the texts given to the constructors above with the stored
                // values, or with these defaults when nothing is stored.
                firstField.setText(parameters.string_get(STRINGS[20], ""));
                secondField.setText(parameters.string_get(STRINGS[4], STRINGS[3]));
                nameField.setText(parameters.string_get(STRINGS[12], STRINGS[5]));
                
                // Only the two range fields react to Enter. The name field has no listener, so its
                // text is stored only when another change or getParametersFromWidget triggers a
                // save.
                firstField.addActionListener(this);
                secondField.addActionListener(this);
                
                
                
                layout.createGapLabel(20);
                
                String buttonLabel = STRINGS[17];
                button = layout.createButton(buttonLabel, this, 0);
                layout.addStretch(10);
                
                // Shrinks the font size by 2 throughout the whole editor.
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
                
            }
            return layout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            // Rethrows after logging, so the caller still sees that the editor could not be built.
            throw e;
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    protected void saveParameters(boolean fBroadcast)
    {
        try
        {
            if (layout == null)  return;
         
            
            // Both range fields are parsed as doubles. The name is stored as raw text and is
            // checked only later, in work.
            parameters.double_put(STRINGS[22], Tools_Widget.extractDouble(firstField, 0, 0, 5000));
            parameters.double_put(STRINGS[1], Tools_Widget.extractDouble(secondField, 0, 0, 5000));
            parameters.string_put(STRINGS[12], nameField.getText());
            
            
            
            
            // Only saves triggered by user changes notify listeners; getParametersFromWidget
            // passes false.
            if (fBroadcast)
            {
               
                broadcast(this, STRINGS[2]);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Item changes take the same save-and-broadcast path as widget changes.
            saveParameters(true);
        }
        catch(Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }
    
    
    
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
           
            // A button press sends its own message and does not save. Any other source, meaning
            // Enter in one of the two range fields, saves and broadcasts.
            if (button == e.getSource())
                broadcast(this, STRINGS[6]);
            else
                saveParameters(true);
        }
        catch(Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public String getColumnName()
    {
        try
        {
            // Returns the stored column name, or a default if none was saved.
            return parameters.string_get(STRINGS[16], STRINGS[13]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        // Reached only when the parameter lookup throws.
        return STRINGS[5];
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    protected void work(Ensemble inEnsemble) throws Exception
    {
        
        try
        {
            RefractionContext rc = RefractionContext.getInstance();
            rc.prepare();
            
            // Stored before the name is validated, so outputValid reports true for index 0 even
            // when work rejects the name.
            ensemble = inEnsemble;
            
            // The defaults of 0 and 50 apply when the ranges were never saved.
            double firstRange = parameters.double_get(STRINGS[20], 0);
            double secondRange = parameters.double_get(STRINGS[4], 50);
            
            //THE NAME IS TOO SHORT
            String worksetName = parameters.string_get(STRINGS[12], STRINGS[5]);
            // A one-character name such as "A" fails here, while "AB" goes on to the alphanumeric
            // check.
            if (worksetName.length() < 2)
            {
                workSucceeded = false;
                workError = STRINGS[11];
                return;
            }
            
            //NOT NAMING THE WORKSET WITH AN ALPHA/NUM
            if (!Tools_Strings.isAlphaNumeric(worksetName, true, false))
            {
                workSucceeded = false;
                workError = STRINGS[19];
                return;
            }
            
            // Both ranges are narrowed from double to float for this call.
            EnsemblePicks.saveWorkset(inEnsemble, worksetName, (float)firstRange, (float)secondRange);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            // workError takes the exception's message, which can be null.
            workError = e.getMessage();
        }
    }
    
    
    //-------------------------------------------------------------------------------------------------
    public int outputCount()
    {
        // This step exposes a single output, at index 0.
        return 1;
    }
    
    //-------------------------------------------------------------------------------------------------
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index != 0)
                return false;
            
            // False for index 0 until work has stored an ensemble.
            return ensemble != null;
        }
        catch(Exception e)
        {
            throw e;
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    public String outputName(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return STRINGS[0];
        }
        catch(Exception e)
        {
            throw e;
        }
        
        // Name returned for any index other than 0.
        return STRINGS[23];
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return ensemble;
        }
        catch(Exception e)
        {
            throw e;
        }
        
        // Every index other than 0 has no ensemble.
        return null;
    }
    
    //-------------------------------------------------------------------------------------------------
    public void reloadEditorWidgetFromParams(){}
    
}
