/*
 * Applies a linear moveout to an ensemble through Tools_Ensemble, driven by velocity, reverse and
 * zero-mean settings kept in the inherited parameters map. editorWidget or buildAltEditorWidget
 * builds the Swing controls lazily, and the two share the editorLayout and control fields.
 * Checkbox and slider events copy control state into parameters through getParametersFromWidget,
 * then broadcast a message. work stores the ensemble it is given, reads the parameters and records
 * failure in succeeded and errorString rather than throwing, and output(0) returns that stored
 * ensemble.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	public LinearMoveoutWorker()
	{
		try
		{
			// A failure while setting these fields is logged rather than thrown, so the worker is
			// still constructed.
			displayName = strings[3];
			category = strings[21];
			description = strings[7];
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
		return strings[23];
	}

	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			// Parameters are refreshed from the controls before the broadcast, so listeners that
			// read parameters see the new slider value.
			getParametersFromWidget();
			broadcast(this, strings[10]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//{{{  public void actionPerformed(ActionEvent e) 
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Either checkbox copies every control value into parameters, but the reverse box and
			// the zero-mean box send different broadcast messages; events from any other source
			// change nothing.
			if (event.getSource() == reverseCheckBox)
			{
				getParametersFromWidget();
				broadcast(this, strings[18]);
			}

			if (event.getSource() == zeroMeanCheckBox)
			{
				getParametersFromWidget();
				broadcast(this, strings[10]);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//}}}

	//{{{  public void getParametersFromWidget()
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Both guards return early until an editor has been built, because the control fields
			// stay null before then; the two checkboxes are created in the same block as the
			// slider.
			if (editorLayout==null) return;
			if (velocitySlider==null) return;
			
			parameters.double_put(strings[3], velocitySlider.getDoubleValue());
			parameters.bool_put(strings[22], zeroMeanCheckBox.isSelected());
			parameters.bool_put(strings[19], reverseCheckBox.isSelected());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//}}}
	
	//{{{  public boolean hasEditorWidget() 
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	//}}}
	
	//{{{  public JComponent editorWidget()
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The layout is built only on the first call and reused afterwards, so the controls
			// are created once per worker. Because buildAltEditorWidget shares editorLayout,
			// whichever of the two runs first decides the layout every later call returns.
			if (editorLayout==null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double velocity = parameters.double_get(strings[12], 2000.0);
				boolean zeroMean = parameters.bool_get(strings[13], false);
				boolean reverse = parameters.bool_get(strings[16], false);
				
				// The slider starts at the stored velocity, or 2000.0 when none is stored, with
				// bounds 100.0 to 30000.0.
				velocitySlider = new SliderWidget(this,null,strings[0],0,velocity,100.0,30000.0);
				velocitySlider.setRangeLocked(false);

				reverseCheckBox = new JCheckBox(strings[1]);
				reverseCheckBox.setSelected(reverse);
				reverseCheckBox.addActionListener(this);	
				editorLayout.addComponent(reverseCheckBox,0);

				Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
				editorLayout.addComponent(velocitySlider,0);
				
				editorLayout.createGapLabel(20);
				editorLayout.addComponent(new JLabel(strings[20]),0);
				
				zeroMeanCheckBox = new JCheckBox(strings[6]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);	
				editorLayout.addComponent(zeroMeanCheckBox,0);
							
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// The exception is logged and then rethrown so the caller still sees the failure.
			throw ex;
		}
	}
	//}}}

	public JComponent buildAltEditorWidget(boolean isOutput) throws Exception
	{
		try
		{
			// This variant adds flatCheckBox above the reverse box; it always starts unselected,
			// whatever the parameters hold.
			if (editorLayout==null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double velocity = parameters.double_get(strings[3], 2000.0);
				boolean zeroMean = parameters.bool_get(strings[22], false);
				boolean reverse = parameters.bool_get(strings[19], false);
				
				velocitySlider = new SliderWidget(this,null,strings[8],0,velocity,100.0,30000.0);
				velocitySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
				
				flatCheckBox = new JCheckBox(strings[2]);
				flatCheckBox.setSelected(false);
				flatCheckBox.addActionListener(this);	
				reverseCheckBox = new JCheckBox(strings[5]);
				reverseCheckBox.setSelected(reverse);
				reverseCheckBox.addActionListener(this);	

				editorLayout.addComponent(flatCheckBox,0);
				editorLayout.addComponent(reverseCheckBox,0);
				editorLayout.addComponent(velocitySlider,0);
				editorLayout.addComponent(new JLabel(strings[9]),0);
				
				zeroMeanCheckBox = new JCheckBox(strings[4]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);	
				editorLayout.addComponent(zeroMeanCheckBox,0);
							
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	//{{{  public void reloadEditorWidgetFromParams()
	public void reloadEditorWidgetFromParams()
	{
	}
	//}}}

	protected void work(Ensemble ensemble) throws Exception
	{
		String mode = MoveoutMode.current();
		try
		{
			this.ensemble = ensemble;

			// The show flag is checked first: when it is false the method returns with the
			// ensemble already stored and succeeded left as it was, so output(0) gives the
			// ensemble without moveout.
			boolean reverse = parameters.bool_get(strings[19], false);
			boolean show = parameters.bool_get(strings[14], true);
			if (!show) return; // skip any work
			
			double velocity = parameters.double_get(strings[3], 0.0);
			boolean zeroMean = parameters.bool_get(strings[22], false);
			// A velocity under 0.001 in magnitude, including the 0.0 default when none is stored,
			// fails before any moveout call; for example 0.0005 is rejected while -1500 is passed
			// on.
			if (Math.abs(velocity)<0.001) 
			{
				this.succeeded = false;
				this.errorString = strings[15];
				return;
			}

			boolean result = false;
			if (zeroMean)
			{
				result = Tools_Ensemble.applyLinearMoveout_ZeroMean(ensemble, velocity, reverse);
				if (mode != null)
				{
					result = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, reverse);
				}
			}else
			{
				result = Tools_Ensemble.applyLinearMoveout(ensemble, velocity, reverse);
			}
			// A false return from the moveout call becomes a failure with a message from the
			// table; the ensemble stays stored, so outputValid(0) is still true.
			if (!result)
			{
				this.succeeded = false;
				this.errorString = strings[24];
			}
		}
		catch(Exception ex)
		{
			// Exceptions are logged and recorded, not rethrown; errorString can be null when the
			// exception carries no message.
			ExceptionMonitor.add(ex);
			this.succeeded = false;
			this.errorString = ex.getMessage();
		}
	}
	
	/**
	 * Set at the start of work and read by outputValid and output; null until work first runs.
	 */
	protected Ensemble		ensemble = null;
	
	protected float[] workBuffer = null;

	public int outputCount()
	{
		return 1;
	}

	/**
	 * Only index 0 exists, and it counts as valid once work has stored an ensemble, even after a
	 * failed run.
	 */
	public boolean outputValid(final int dex) throws Exception
	{
		if (dex==0) return ensemble!=null;
		return false;
	}

	/**
	 * Index 0 has its own name; every other index gets one shared fallback string.
	 */
	public String outputName(int dex) throws Exception
	{
		if (dex==0)
		{
			return strings[11];
		}
		return strings[17];
	}
	
	@Override
	public com.SoldeBex.Ensemble.Ensemble output(int dex) throws Exception
	{
		if (dex==0)
		{
			return ensemble;
		}
		return null;
	}
	
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget velocitySlider;
	protected JCheckBox flatCheckBox;
	protected JCheckBox reverseCheckBox;
	protected JCheckBox zeroMeanCheckBox;
	
	static private final String[] strings;

	static
	{
		// decode the XOR-encoded string table, stored in two parts
		String[] table = new String[25];
		int[] mask = {70, 98, 76, 108, 37, 15, 110};
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 23;
		int pos = -1;
		int key = 112;
		boolean secondPart = false;
		for (;;)
		{
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
			table[count++] = new String(chars).intern();
			// Moving pos past the entry lands on the char that gives the next entry's length, and
			// the pos++ at the top of the loop then steps over that char; once pos reaches the end
			// of data, the current part is finished.
			if ((pos += partLength) < dataLength)
			{
				partLength = data.charAt(pos);
				continue;
			}
			// The second time a part ends, the loop stops. The total number of entries across both
			// parts must not exceed the 25 slots in table.
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			dataLength = data.length();
			partLength = 33;
			pos = -1;
			key = 118;
		}
		strings = table;
	}
}
