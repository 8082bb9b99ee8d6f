package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class SquareRootWorker extends EnsembleWorker_Base 
									implements IParameterWidgetListener 
{
	private static final String[] strings;
	
	// strings are stored XOR-encoded in length-prefixed chunks and decoded when the class loads
	static
	{
		String[] decoded = new String[7];
		int count = decodeStrings("", '\b', 37, decoded, 0);
		decodeStrings("", '\u0007', 99, decoded, count);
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
					case 0: mask = 64; break;
					case 1: mask = 28; break;
					case 2: mask = 34; break;
					case 3: mask = 34; break;
					case 4: mask = 78; break;
					case 5: mask = 79; break;
					default: mask = 62; break;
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

	public String uniqueID() { return strings[1]; }
	
	public SquareRootWorker()
	{
		super();
		
		try 
		{
			workerName = strings[0];
			category = strings[6];
			description = strings[3];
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
			// notify our listeners of the change
			this.broadcast(this, strings[4]);
		}
		catch(Exception ex) 
		{ 
			ExceptionMonitor.add(ex);
		}
	}

	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	protected LinearLayoutWidget editorLayout;
	
	public boolean hasEditorWidget() { return false; } 
	public void getParametersFromWidget() {}
	public void reloadEditorWidgetFromParams() {} 

	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
			return editorLayout;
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
					
					for(int j = 0; j < buffer.length; j++)
					{
						if(runningState != null)
							break;

						if(buffer[j] > 0)
							buffer[j] = (float)Math.sqrt(buffer[j]);
						if(buffer[j] < 0)
							buffer[j] = 0.0F - (float)Math.sqrt(0.0F - buffer[j]);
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
		return strings[2];
	}
	public Ensemble output(int index) throws Exception
	{ 
		if(index == 0)
			return ensemble;
		return null;
	} 
}
