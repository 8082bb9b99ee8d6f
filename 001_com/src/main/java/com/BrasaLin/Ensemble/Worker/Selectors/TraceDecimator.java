/*
 * Thins an ensemble by keeping every Nth trace, where N is an integer read from the worker's
 * parameters. The editor widget holds a single text field, and pressing Enter or a
 * parameter-widget change writes its value back through applySettings, which can also broadcast
 * the change. work stores the incoming ensemble, removes traces in place and exposes it as the
 * single output. The widget and parameter fields are shared state between the editor path and the
 * work path.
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
import com.BrasaLin.Refraction.RefractionContext;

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
	 * The worker is marked not to run automatically, so work happens only when the host triggers
	 * it.
	 */
	public TraceDecimator()
	{
		try
		{
			workerCategory 	= strings[9];
			workerTitle  	= strings[8];
			workerName 		= strings[4];
			autoRun			= false;
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}		
	}
	
	
	
	//
	// implementation of 'Params' interface
	//
	
	@Override
	public	String		uniqueID			() { return strings[7]; }
	
	
	
	//
	// implementation of IParameterWidgetListener interface
	//	
	
	public		void	handleParameterWidgetChanged	(Object object)
	{
		try { applySettings(true); } catch (Exception ee){ ExceptionMonitor.add(ee); }
	}
	
	/**
	 * With change_parm_tree false, only the parameter is written and no broadcast is sent;
	 * getParametersFromWidget uses this quiet form.
	 */
	protected 	void 	applySettings				(boolean change_parm_tree) 						
	{ 
		try
		{
			parameters.int_put(strings[1], Tools_Widget.extractInteger(textField, 1, 1, 100)); 
			
			if (change_parm_tree)
			{
				broadcast(this, strings[5]); 						
			}
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}		
		
	}  	
	
		
		
	//
	// implementation of GenericObjectListener.Listener interface
	//
	
	public		void	handleGenericObjectListener	       (Object object, Object message) 					{  }
	
	
	
	//
	// implementation of ItemListener and ActionListener interfaces
	//
	
	@Override
	public		void 	itemStateChanged		    (ItemEvent ItemEvent) 		{ try { applySettings(true); } catch (Exception ee){ ExceptionMonitor.add(ee); }  }

	/**
	 * A JTextField fires an action event when Enter is pressed, so the new value is applied only
	 * then, not on each keystroke.
	 */
	@Override
	public 		void 	actionPerformed				(ActionEvent ActionEvent) 	{ try { applySettings(true); } catch (Exception ee){ ExceptionMonitor.add(ee); }  }	
		

	
	
	//
	// public methods to implement Worker
	// protected methods to implement Worker
	//
	
	@Override
	public	void    	getParametersFromWidget	     () 	
	{ 
		try
		{
			// Before editorWidget has run there is no text field to read, so the stored parameters
			// are left as they are.
			if (widget == null)
			{
				return;
				
			}
			
			applySettings(false);
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
		
	  }
	
	@Override
	public	boolean     hasEditorWidget          () 				{ return true; }
	
	/**
	 * The widget is built on the first call and the same instance is returned afterwards, so the
	 * listeners are attached only once.
	 */
	@Override
	public	JComponent 	editorWidget             () throws Exception
	{ 
		try
		{
			//
			// -- 1 - lazy instantiation of the editor widget
			//
			
			if (widget == null)
			{
				//
				// -- 1A - instantiate the layout widget
				// -- 1B - create, configure and sign up to receive notifications from the text field
				// -- 1C - add it with its label to a grid row
				// -- 1D - add some stretch at the end
				//
				
				widget 			= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
				// The field starts from the stored parameter, or from the string table's default
				// when none is stored.
				String sDecimation = parameters.string_get(strings[0], strings[3]);
				
				textField 			= new JTextField(sDecimation);
				
				textField			.addActionListener(this);
		
				GridLayoutWidget  	gridLayoutWidget  = widget.createGridLayoutWidget(3, 0);

				gridLayoutWidget	.addSimple			   (0, new JLabel(strings[0]), textField);
				
				widget 				.addStretch(10);
		
				Tools_FontChanger.changeSizeOfFont(widget, -2, null, true);						
			}
		
			//
			// -- 2 - return 
			//
			
			return widget;	
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);

			// The exception is recorded and then rethrown, so the caller still sees the failure.
			throw ee;
		}
	}
	
	public 	void 		reloadEditorWidgetFromParams		()
	{
	}		
	
	protected void 	work (Ensemble ensemble_in) throws Exception
	{
		// When TraceRangeSelector's shared state is non-null, the loop below stops on its first
		// pass and no trace is removed.
		RefractionContext[] contexts = TraceRangeSelector.getSharedState();	
		
		try
		{
			this.ensemble 			= ensemble_in;
			
			int 	decimation   		= parameters.int_get(strings[0], 10);
			
			// Walking from the last index down means a removal never shifts the index of a trace
			// still to be visited.
			for (int T = ensemble.traceCount() - 1; T >= 0; -- T)
			{
				if (contexts != null) 		{ break; }
				
				// A trace is kept only when its index is a multiple of the decimation, so index 0
				// always survives. With 7 traces and a decimation of 3, indices 6 and 3 are kept
				// while 5, 4, 2 and 1 go, leaving 0, 3 and 6. A decimation of 0 throws
				// ArithmeticException, which the catch records.
				boolean remove 		= !(T%decimation == 0);
				
				if (remove)
				{
					ensemble.removeTrace(T);
				}
			}	
		}
		catch (Exception ee)
		{
			// A failure marks the run unsuccessful and keeps its message, instead of propagating.
			ExceptionMonitor.add(ee);

			workSucceeded = false; errorMessage = ee.getMessage();
		}		
	}
	
	
	
	//
	// Outputs
	//
	
	public 		int 		outputCount 	            ()		 			{ return 1; }
	
	/**
	 * Only output 0 exists, and it is valid once work has stored an ensemble.
	 */
	public 		boolean 	outputValid 	            (int o)	throws Exception 			{ return (o != 0) ? false : (ensemble != null); }
	
	public 		String 		outputName  	            (int o)	throws Exception 			{ return o == 0 ? strings[6] : strings[2]; }
	
	@Override
	public 		Ensemble 		    output  	            (int o)	throws Exception 			{ return o == 0 ? ensemble : null; }			
		
	
	
	//
	// state
	//
	
	protected	Ensemble		       ensemble	               	= null;
	
	protected	LinearLayoutWidget     widget           ;
	
	protected 	JTextField             textField		;
	
	private static final String[] strings;

	// Decodes the class's string table from two length-prefixed blocks.
	static {
		// Each block is cut into chunks whose length is given by the character just before them.
		// Every character is XORed with the block key and a mask that cycles over seven positions,
		// and the results fill the table in order.
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 69;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 104;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 4;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u001a';
			position = -1;
			key = 95;
			secondBlock = true;
		}
		strings = decoded;
	}
}
