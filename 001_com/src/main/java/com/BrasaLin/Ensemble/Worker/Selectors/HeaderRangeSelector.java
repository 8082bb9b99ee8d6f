package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class HeaderRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	
	//
	// Construction
	//
	
	public HeaderRangeSelector()
	{
		try
		{
			workerCategory 	= strings[17];
			workerTitle  	= strings[10];
			workerName 		= strings[5];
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
	public	String				uniqueID					()	
	{ 
		return strings[7];
	}
	
	
	//
	// implementation of IParameterWidgetListener interface
	//	
	
	public		void	handleParameterWidgetChanged	(Object object)
	{
		try { applySettings(true); } catch (Exception ee){ ExceptionMonitor.add(ee); }
	}
	
	protected 	void 	applySettings				(boolean change_parm_tree) 						
	{ 
		try
		{
			parameters.bool_put (strings[12], 		firstCheckBox		.isSelected()); 
			parameters.bool_put (strings[0], 		secondCheckBox		.isSelected()); 
			parameters.bool_put (strings[4], 		thirdCheckBox		.isSelected()); 
			
			if (change_parm_tree)
			{
				broadcast(this, strings[11]); 						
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
	public		void 	itemStateChanged		    (ItemEvent ItemEvent) 						
	{ 
	}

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
				// -- 1B - create, configure and sign up to receive notifications from the check boxes				
				// -- 1C - add them all to in specific order
				// -- 1D - add some stretch at the end
				//
				
				widget 			= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
				firstCheckBox		= new JCheckBox (strings[9]);
				secondCheckBox		= new JCheckBox (strings[19]);
				thirdCheckBox		= new JCheckBox (strings[15]);
		
		
				firstCheckBox		.addActionListener(this);
				secondCheckBox		.addActionListener(this);
				thirdCheckBox		.addActionListener(this);
		
		
				widget				.addComponent(firstCheckBox,   0);
				widget				.addComponent(secondCheckBox,  0);
				widget				.addComponent(thirdCheckBox,   0);		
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

			throw ee;
		}
	}
	
	public 	void 		reloadEditorWidgetFromParams		()
	{
	}			
	
	protected 	void 	work (Ensemble ensemble_in) throws Exception
	{
		RefractionContext[] contexts = TraceRangeSelector.getSharedState();	
		
		try
		{
			this.ensemble 			= ensemble_in;
			
			boolean bFirstPoint 		= parameters.bool_get(strings[3], 	false);
			boolean bSecondPoint 		= parameters.bool_get(strings[1], 	false);
			boolean bMiddlePoint 		= parameters.bool_get(strings[18], 	false);

			ModelGrid modeler 			= RefractionContext.instance().modelGrid();
			
			if (modeler == null)
			{
				return;
			}
			
			EnsembleHeaderDictionary dict  	   = ensemble.dictionary();

			int xgroup 							= dict.getEntryIndex(strings[3], strings[13]);
			int ygroup	 						= dict.getEntryIndex(strings[3], strings[16]);
			int xshot	 						= dict.getEntryIndex(strings[1], strings[8]);
			int yshot	 						= dict.getEntryIndex(strings[1], strings[2]);
			
			for (int T = ensemble.traceCount() - 1; T >= 0; -- T)
			{
				double x1		 					= ensemble.trace(T).header().getDouble(xgroup);
				double y1		 					= ensemble.trace(T).header().getDouble(ygroup);
				
				double x2		 					= ensemble.trace(T).header().getDouble(xshot);
				double y2		 					= ensemble.trace(T).header().getDouble(yshot);

				double xM		 					= 0.5 * (x1 + x2);
				double yM		 					= 0.5 * (y1 + y2);
				
				boolean bFirstPointLegal			= modeler.contains(x1, y1);

				boolean bSecondPointLegal			= modeler.contains(x2, y2);

				boolean bThirdPointLegal			= modeler.contains(xM, yM);

				boolean bShouldRetain 				= true;
				
				if (contexts != null) 		{ break; }
				
				if (bFirstPoint)
				{
					bShouldRetain = bShouldRetain && bFirstPointLegal;
				}
				
				if (bSecondPoint)
				{
					bShouldRetain = bShouldRetain && bSecondPointLegal;
				}
				
				if (bMiddlePoint)
				{
					bShouldRetain = bShouldRetain && bThirdPointLegal;
				}
				
				
				if (!bShouldRetain)
				{
					ensemble.removeTrace(T);
				}				
			}	
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);

			workSucceeded = false; errorMessage = ee.getMessage();
		}		
	}
	
	
	//
	// Outputs
	//
	
	public 		int 		outputCount 	            ()		 			{ return 1; }
	
	public 		boolean 	outputValid 	            (int o)	throws Exception 			{ return (o != 0) ? false : (ensemble != null); }
	
	public 		String 		outputName  	            (int o)	throws Exception 			{ return o == 0 ? strings[6] : strings[14]; }
	
	@Override
	public 		Ensemble 		    output  	            (int o)	throws Exception 			{ return o == 0 ? ensemble : null; }			
		
	
	
	//
	// state
	//
	
	protected	Ensemble		       ensemble	               	= null;
	
	protected	LinearLayoutWidget     widget           ;
	
	protected 	JCheckBox            firstCheckBox;
	protected 	JCheckBox            secondCheckBox;
	protected 	JCheckBox            thirdCheckBox;
	
	private static final String[] strings;

	// Decodes the class's string table from two length-prefixed blocks.
	static {
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\b';
		int position = -1;
		int key = 82;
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
						mask = 118;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 105;
						break;
					default:
						mask = 7;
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
			chunkLength = '\u0003';
			position = -1;
			key = 30;
			secondBlock = true;
		}
		strings = decoded;
	}
}
