package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Class TraceRangeSelector.
 * 
 * Keeps only traces with header value in the given range
 *
 */
public class TraceRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    ///////////////////////////////////////
    // Members

    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    protected JTextField labelField;
    protected JTextField sourceField;
    protected JTextField minField;
    protected JTextField maxField;

	// Internal state
	private static RefractionContext[] sharedState;

	// Decoded text table
	private static final String[] STRINGS;

	/**
	 * static initialization
	 */
	static
	{
		String[] table = new String[22];
		int count = 0;
		setSharedState(null);

		count = decodeChunks("", '\u0006', 45, table, count);
		decodeChunks("", '\u0005', 58, table, count);

		STRINGS = table;
	}

    /**
     *  Constructor function
     */
    public TraceRangeSelector()
    {
        try
        {
            workerName = STRINGS[1];
            workerCategory = STRINGS[19];
            workerDescription = STRINGS[13];
            autoRun = false;
		}
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * uniqueID - Unique identifier for the worker type.
     */
    @Override public String uniqueID()
    {
        return STRINGS[8];
    }


    /**
     * IParameterWidgetListener implementation.
     */
    @Override public void handleParameterWidgetChanged(Object token)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * saveParameters
     */
    protected void saveParameters(boolean triggerUpdate)
    {
        try 
        {
            // Read parameters
            double minVal = Tools_Widget.extractDouble(minField, 0, -1e20, 1e20);
            double maxVal = Tools_Widget.extractDouble(maxField, 0, -1e20, 1e20);

            try
            {
                // Store widget values in params
                params.string_put(STRINGS[20], labelField.getText());
                params.string_put(STRINGS[0], sourceField.getText());
                params.double_put(STRINGS[14], minVal);
                params.double_put(STRINGS[4], maxVal);

                // Have widget notify its listeners that it has changed
                if (triggerUpdate) broadcast(this, STRINGS[2]);

            } catch (Exception ex) {
                throw ex;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * IGenericObjectListener overrides
     */
    public void handleGenericObjectListener(Object source, Object token)
    {
    }


    /**
     * ItemListener overrides
     */
    @Override public void itemStateChanged(ItemEvent event)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    
    /**
     * ActionListener overrides
     */
    @Override public void actionPerformed(ActionEvent event)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * getParametersFromWidget()
     */
    @Override public void getParametersFromWidget()
    {
        try {

            if (editorLayout == null) return;

            saveParameters(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
	

    /**
     *  has UI?
     */
    @Override public boolean hasEditorWidget()
    {
        return true;
    }


    /**
     * getEditorWidget
     */
    @Override public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null) {

                // Create layout
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // Init widgets to parameter values
                String label = params.string_get(STRINGS[5], "");
                String source = params.string_get(STRINGS[11], "");
                double minVal = params.double_get(STRINGS[21], 0);
                double maxVal = params.double_get(STRINGS[15], 1000);
                params.bool_get(STRINGS[9], true);

                // Create label and source fields
                labelField = new JTextField(label);
                sourceField = new JTextField(source);
                labelField.addActionListener(this);
                sourceField.addActionListener(this);

                // Create min and max fields
                minField = new JTextField(Double.toString(minVal));
                maxField = new JTextField(Double.toString(maxVal));

                minField.addActionListener(this);
                maxField.addActionListener(this);

                // Layout them out
                int rowIndex = 0;
                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);
                gridLayout.addSimple(rowIndex++, new JLabel(STRINGS[18]), labelField);
                gridLayout.addSimple(rowIndex++, new JLabel(STRINGS[10]), sourceField);
                gridLayout.addSimple(rowIndex++, new JLabel(STRINGS[3]), minField);
                gridLayout.addSimple(rowIndex++, new JLabel(STRINGS[12]), maxField);

                // Fill the rest
                editorLayout.addStretch(10);

                // Shrink fonts
                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

        return editorLayout;
    }    
    

    /**
     * Work method
     */
    @Override protected void work(Ensemble inputEnsemble) throws Exception
    {
		RefractionContext[] state = getSharedState();

        try
        {
            ensemble = inputEnsemble;

            String label = params.string_get(STRINGS[5], "");
            String source = params.string_get(STRINGS[11], "");
            double minV = params.double_get(STRINGS[21], 0);
            double maxV = params.double_get(STRINGS[15], 1000);
            params.bool_get(STRINGS[17], true);

            // Find entry index
            if (!ensemble.dictionary().containsEntry(label, source)) {
                workSucceeded = false;
                workMessage = STRINGS[16];
                return;
            }
            int entryIndex = ensemble.dictionary().getEntryIndex(label, source);

            // Apply the constraint - keep records with values in the range
            int currentTraceIndex = ensemble.traceCount() - 1;
            do {
                if (currentTraceIndex < 0) return;
				double value = ensemble.trace(currentTraceIndex).header().getDouble(entryIndex);
                if (state != null) return;
                if (value < minV || value > maxV) {
					ensemble.removeTrace(currentTraceIndex);
                }
                currentTraceIndex--;
            } while (state == null);
            RefractionContext.setSharedState(new int[3]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            workMessage = ex.getMessage();
        }
    }


    /**
     * outputCount - Get number of Ensemble outputs.
     */
    @Override public int outputCount()
    {
        return 1;
    }


    /**
     * outputValid
     */
    @Override public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex != 0) return false;
            return (ensemble != null);
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }


    /**
     * outputName - Get output name for output identified by index (0 based).
     */
    @Override public String outputName(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0) return STRINGS[6];
        }
        catch(Exception ex)
        {
            throw ex;
        }
        return STRINGS[7];
    }


	/**
	 * output - Get output ensemble identified by index (0 based).
	 */
	@Override public Ensemble output(int outputIndex) throws Exception 
	{
        try
        {
            if (outputIndex == 0) {
                return ensemble;
            }
            else return null;
        }
        catch (Exception ex)
        {
            throw ex;
        }
	}


    /**
     * reloadEditorWidgetFromParams
     */
    public void reloadEditorWidgetFromParams()
    {
    }
	
	////////////////////////////////
	//     Shared State           //
	////////////////////////////////

	/**
	 * Set shared state
	 * @param obj - object
	 */
	public static void setSharedState(RefractionContext[] obj) 
	{
		sharedState = obj;
	}

	/**
	 * Get shared state
	 *
	 * @return - shared state
	 */
	public static RefractionContext[] getSharedState() 
	{
		return sharedState;
	}

	////////////////////////////////
	//     Text Table             //
	////////////////////////////////

	/**
	 * Splits an encoded block into length-prefixed chunks, decodes each one
	 * and stores it in the table starting at the given position.
	 *
	 * @return - next free position in the table
	 */
	private static int decodeChunks(String encoded, int firstLength, int key, String[] table, int count)
	{
		int chunkLength = firstLength;
		int position = 0;
		while (true)
		{
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			table[count++] = decodeChunk(chunk, key);
			position += chunkLength;
			if (position >= encoded.length()) return count;
			chunkLength = encoded.charAt(position);
			position++;
		}
	}

	/**
	 * Decodes a single chunk with the given key.
	 */
	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 109;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
