package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ThresholdClipWorker extends EnsembleWorker_Base
									implements IParameterWidgetListener 
{
	private static final String[] strings;
	
	// strings are stored XOR-encoded in length-prefixed chunks and decoded when the class loads
	static
	{
		String[] decoded = new String[9];
		int count = decodeStrings("", '\u0006', 32, decoded, 0);
		decodeStrings("", '\t', 120, decoded, count);
		strings = decoded;
	}
	
	private static int decodeStrings(String data, char firstLength, int key, String[] out, int count)
	{
		int length = data.length();
		char chunk = firstLength;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunk, data.length())).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 44; break;
					case 1: mask = 17; break;
					case 2: mask = 14; break;
					case 3: mask = 74; break;
					case 4: mask = 48; break;
					case 5: mask = 19; break;
					default: mask = 75; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += chunk;
			if(pos >= length)
				return count;
			chunk = data.charAt(pos);
		}
	}
	
	
	public String uniqueID() { return strings[2]; }
	
	
	public void setFactor(double factor)
	{
		try
		{
			factor = Math.max(1.0, factor);
			parameters.double_put(strings[0], factor);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public ThresholdClipWorker()
	{
		super();
		
		try
		{
			workerName = strings[3];
			category = strings[6];
			description = strings[7];
			super.enabled = true;
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleParameterWidgetChanged(Object src)
	{
		try
		{
			getParametersFromWidget();
			this.broadcast(this, strings[4]);
		}
		catch(Exception ex) 
		{ 
			ExceptionMonitor.add(ex);
		}
	}
	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget slider;
	
	public void getParametersFromWidget() 
	{ 
		try
		{
			if(editorLayout == null)
				return;
			
			parameters.double_put(strings[8], slider.getDoubleValue());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double factor = this.parameters.double_get(strings[0], 3.0);
				this.slider = new SliderWidget(this, null, strings[0], 0, factor, 1.0, 10.0);
				this.slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.slider, -1, null, true);
				this.editorLayout.addComponent(this.slider, 0);
				
				this.editorLayout.addStretch(10);
			}
			return this.editorLayout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw(ex);
		}
	}
	
	protected void work(Ensemble input) throws Exception
	{
		String runningState = RunState.current();
		try
		{
			ensemble = input;
			
			double factor = parameters.double_get(strings[0], 3.0);
			
			for(int i = 0; i < input.traceCount(); i++)
			{
				EnsembleTrace trace = input.trace(i);
				if(runningState != null)
					return;
				
				if(trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					if(buffer == null)
						buffer = new float[data.length()];
					if(buffer.length != data.length())
						buffer = new float[data.length()];
					data.copyToArray(buffer);
					
					double sum = 0;
					for(int j = 0; j < buffer.length; j++)
					{
						sum += Math.abs(buffer[j]);
						if(runningState != null)
							break;
					}
					double average = sum / (buffer.length + 0.01);
					
					double clipPositive = factor * average;
					double clipNegative = 0.0 - factor * average;
					
					for(int j = 0; j < buffer.length; j++)
					{
						if(runningState != null)
							break;

						if(buffer[j] > (float)clipPositive)
							buffer[j] = (float)clipPositive;
						if(buffer[j] < (float)clipNegative)
							buffer[j] = (float)clipNegative;
					}
						
					data.insertArray(buffer, buffer.length);
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.workSucceeded = false;
			this.errorMessage = ex.getMessage();
		}
	}	

	public int outputCount() { return 1; }	
	public boolean outputValid(int index) throws Exception 
	{
		if(index == 0)
			return ensemble != null;
		return false;
	}
	public String outputName(int index) throws Exception
	{
		if(index == 0)
			return strings[5];
		return strings[1];
	}
	public Ensemble output(int index) throws Exception
	{ 
		if(index == 0)
			return ensemble;
		return null;
	}
	
	public void reloadEditorWidgetFromParams() {}
}
