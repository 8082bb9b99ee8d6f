/*
 * Thins an ensemble by keeping only traces whose index is a multiple of a stride parameter and
 * deleting the rest. The stride is edited in a single text field. Pressing enter there, or a
 * parameter-widget notice, stores the field's integer via updateParameters and broadcasts the
 * change. work reads the stored stride through C_stride and removes traces in place, and output
 * returns that same ensemble as the worker's one output.
 */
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	/**
	 * Set by work and returned as output 0; it stays null until work has run.
	 */
	protected Ensemble ensemble = null;

	protected LinearLayoutWidget layout;
	protected JTextField valueField;

	public TraceDecimator() { workerName=strings[7]; category=strings[3]; description=strings[5]; autoRun=false; }
	
	@Override
	public String uniqueID() { return strings[8]; }
	
	public void handleParameterWidgetChanged(Object arg)
	{ 
		try { updateParameters(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void updateParameters(boolean valueChanged)
	{
		try
		{
			// Saved as an int from the text field's contents. The broadcast happens only for user
			// edits, not for the silent sync done by getParametersFromWidget.
			parameters.int_put(strings[6], Tools_Widget.extractInteger(valueField, 1, 1, 100));
			if(valueChanged) { broadcast(this, strings[0]); }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void handleGenericObjectListener(Object sender, Object arg) { }
	
	//.....Event Handlers...................................	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try { updateParameters(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{  
		try { updateParameters(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	} 
	
	//.....Editing Functions..................................	
	@Override
	public void getParametersFromWidget()
	{
		try
		{  
			// The text field exists only after editorWidget has built it, so this guard prevents
			// reading a null field.
			if(layout==null) { return; }
			updateParameters(false);
		}
		catch(Exception e) { ExceptionMonitor.add(e); } 
	}
	
	@Override public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built on the first call only, so the field and its listener are created once and
			// later calls return the same layout.
			if(layout==null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// Seeds the field's initial text from the parameter set, with the second argument
				// used when no value is stored.
				String valueString =  parameters.string_get(strings[6], strings[1]);
				
				// add text field
				valueField = new JTextField(valueString);
				// Enter in the field fires actionPerformed, which stores and broadcasts the new
				// stride.
				valueField.addActionListener(this);

				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(strings[6]), valueField);
				
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			}
			return layout;
		}
		catch(Exception e)
		{ 
			ExceptionMonitor.add(e);
			throw e; 
		}
	}
	
	public void reloadEditorWidgetFromParams() { }
		
	// every stride-th trace is kept
	protected int C_stride() { return parameters.int_get(strings[6], 1); }

	//.....Work Functions.................................................	
	protected void work(Ensemble ens) throws Exception
	{
		// Fetched once before the loop, so a non-null reason stops work at the first trace,
		// leaving the ensemble unchanged.
		final String cancelReason = TraceRangeSelector.getCancelReason();
		
		try
		{
			ensemble = ens;
			 

			// A stride of 1 keeps every trace. A stride of 0 would make the modulo below throw
			// ArithmeticException, which the catch turns into a failed run.
			int stride = C_stride();

			// Iterates from the end so each removal only affects indices already visited.
			for(int i = ensemble.traceCount()-1; i >= 0; i--)
			{
				if(cancelReason != null) { return; }
				// Keeps the traces whose original index is divisible by stride; for example, 10
				// traces with stride 3 keep 0, 3, 6 and 9. Because removals only touch higher
				// indices, i still names the original position.
				boolean remove = (i%stride!=0);
				if(remove) { ensemble.removeTrace(i); }
			}
		}
		catch(Exception e)
		{ 
			// Errors are recorded through workSucceeded and errorMessage instead of propagating to
			// the caller.
			ExceptionMonitor.add(e);
			workSucceeded = false; 
			errorMessage = e.getMessage();
		}
	}	

	//.....Output Functions...............................................	
	public int outputCount() { return 1; }
	
	/**
	 * Only index 0 exists, and it is valid once work has stored an ensemble.
	 */
	public boolean outputValid(int outputIndex) throws Exception 
	{ 
		if(outputIndex!=0) { return false; }
		return ensemble != null;
	}
	
	public String outputName(int index) throws Exception { return (index==0) ? strings[9] : strings[2]; }
	
	@Override public Ensemble output(int outputIndex) throws Exception { return (outputIndex==0) ? ensemble : null; }
		
	private static final String[] strings;
	// decodes the packed string table: two sources of length-prefixed segments, each with its own offset
	static
	{
		String[] s = new String[10];
		int si = 0;
		String key = "";
		int keyLength = key.length();
		int keyChars = 8;
		int index = -1;
		int offset = 30;
		boolean lastKey = false;
		// Reads the first source with offset 30, then switches once to the second source with
		// offset 121 and sets lastKey. After that, exhausting the second source ends the loop.
		while(true)
		{
			index++;
			char[] keyArr = key.substring(index, Math.min(index+keyChars, key.length())).toCharArray();
			for(int i = 0, j = keyArr.length; i < j; i++)
			{
				char keyChar = keyArr[i];
				switch(i%7)
				{
					case 0: keyChar^=110; break;
					case 1: keyChar^=73; break;
					case 2: keyChar^=8; break;
					case 3: keyChar^=119; break;
					case 4: keyChar^=4; break;
					case 5: keyChar^=86; break;
					default: keyChar^=64;
				}
				keyArr[i] = (char)(keyChar ^ offset);
			}
			s[si++] = new String(keyArr).intern();
			if((index += keyChars) < keyLength)
			{
				keyChars = key.charAt(index);
				continue;
			}
			if(lastKey) { break; }
			key = "";
			keyLength = key.length();
			keyChars = 24;
			index = -1;
			offset = 121;
			lastKey = true;
		}
		strings = s;
	}
	
	private static Exception passThrough(Exception e) { return e; }
}
