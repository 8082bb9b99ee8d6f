package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWorker extends EnsembleWorker_Base implements ActionListener 
{
protected Ensemble ensemble = null;			
protected LinearLayoutWidget editorLayout = null;
protected JTextField spareInput, shiftInput,velocityInput,speedInput;
private static final String[] strings;

// unpack the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
static
	{
	String[] decoded = new String[19];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	char chunkLength = '\t';
	int position = -1;
	int key = 122;
	boolean secondPart = false;
	while(true)
		{
		position++;
		char[] cbuf = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
		for(int i = 0; i < cbuf.length; ++i)
			{
			int mask;
			switch(i % 7)
				{
				case 0: mask = 76; break;
				case 1: mask = 56; break;
				case 2: mask = 108; break;
				case 3: mask = 114; break;
				case 4: mask = 15; break;
				case 5: mask = 36; break;
				default: mask = 107; break;
				}
			cbuf[i] = (char)(cbuf[i] ^ (key ^ mask));
			}
		decoded[count++] = new String(cbuf).intern();
		if((position += chunkLength) < packedLength)
			{
			chunkLength = packed.charAt(position);
			continue;
			}
		if(secondPart) break;
		packed = "";
		packedLength = "".length();
		chunkLength = '\u0002';
		position = -1;
		key = 124;
		secondPart = true;
		}
	strings = decoded;
	}

@Override
public String uniqueID() {return strings[4];}

@Override
public void actionPerformed(ActionEvent evt) { try {readWidgets(true);} catch(Exception e) {ExceptionMonitor.add(e);}}

public SyntheticWorker() 
	{
	try {workerName=strings[7]; category=strings[0]; description=strings[8]; enabled=true; busy = dirty = false;}
	catch(Exception e) {ExceptionMonitor.add(e);}
	} 
	

@Override
public void getParametersFromWidget() {try {readWidgets(false);} catch(Exception e) {ExceptionMonitor.add(e);}}

public void reloadEditorWidgetFromParams() {}

public void readWidgets(boolean forceParamReadback)
	{
	if(editorLayout == null) return;
	try
		{
		parameters.double_put(strings[5],Tools_Widget.extractDouble(shiftInput,50.0,-9000.0,9000.0));
		parameters.double_put(strings[2],Tools_Widget.extractDouble(velocityInput,2500.0,600.0,9000.0));
		parameters.double_put(strings[17],Tools_Widget.extractDouble(speedInput,6000.0,1000.0,25000.0));
		if(forceParamReadback) broadcast(this,strings[14]);
		} catch(Exception e){ExceptionMonitor.add(e);}
	}

@Override
public boolean hasEditorWidget() {return true;}

@Override
public JComponent editorWidget() throws Exception
	{
	try
{		
	if(editorLayout == null)
		{
		editorLayout = LinearLayoutWidget.vert(3,null);
		double d0 = parameters.double_get(strings[2],2400.);
		double d1 = parameters.double_get(strings[17],6000.);
		double d2 = parameters.double_get(strings[5],0);
		shiftInput = new JTextField(Double.toString(d2));
		velocityInput = new JTextField(Double.toString(d0));
		speedInput = new JTextField(Double.toString(d1));
		shiftInput.addActionListener(this);
		velocityInput.addActionListener(this);
		speedInput.addActionListener(this);
		GridLayoutWidget gw0 = editorLayout.createGridLayoutWidget(3,strings[3],0);
		int index = 0;
		gw0.addSimple(index++,new JLabel(strings[15]),shiftInput);
		gw0.addSimple(index++,new JLabel(strings[2]),velocityInput);
		gw0.addSimple(index++,new JLabel(strings[17]),speedInput);
		editorLayout.addStretch(10);
		getParametersFromWidget();
		}
	return editorLayout;
	} catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

protected void work(Ensemble inputEnsemble) throws Exception
{
RefractionSession [] cache=RefractionCache.getSessions();
try {
ensemble = inputEnsemble;
if(ensemble.traceCount() < 1) return;
double velocity,velocityMax, shift, u0,u1, t0,t0Max,a,t,t1,x;
float lag, ricker, amplitude = 3.0f; 
int ord;

readWidgets(false);
velocity = parameters.double_get(strings[1],2400.0);
velocityMax = parameters.double_get(strings[18],6000.0);
shift = parameters.double_get(strings[10],0.0);
// delay per unit distance added by the refracted path
a = Math.sqrt(velocityMax * velocityMax - velocity * velocity) /
    (velocityMax * velocity);
int index0 = ensemble.dictionary().
	getEntryIndex(strings[16], strings[5]);
int index1 = ensemble.dictionary().
	getEntryIndex(strings[9], strings[5]);
int index2 = ensemble.dictionary().
	getEntryIndex(strings[11], strings[13]);
float dtInput = 4.0f;
int samples = 400; // samples per synthetic trace
  
float [] sampleData = new float[samples];

for(int iTrace = 0; iTrace < ensemble.traceCount(); ++iTrace)
  {
  EnsembleTrace trace = ensemble.trace(iTrace);
  u0 = trace.header().getDouble(index0);
  u1 = trace.header().getDouble(index1);
  x = trace.header().getDouble(index2);
  u0 = Math.max(1.0, u0 - shift);
  u1 = Math.max(1.0, u1 - shift);
  t0 = a * u0;
  t0Max = a * u1;
  t = x / velocity;
  t1 = x / velocityMax + t0 + t0Max;
  if(cache != null) return;
  for(int i = 0; i < samples; ++i)
    {
    sampleData[i] = 0;
    // damped cosine wavelet centred on the direct arrival
    lag = (float)Math.abs(t - i * 0.001 * dtInput);
    ricker = (float)(Math.cos(lag / 0.007f) * 
      Math.exp(0.0 - lag / 0.012f));
    sampleData[i] += amplitude * ricker;
	  ord = t1 < t ? -1 : (t1 == t ? 0 : 1);
	    if(cache != null) return;
    // add the refracted arrival where it comes before the direct one
    if(ord < 0) 
	      {
	      lag = (float)Math.abs(t1 - i * 0.001 * dtInput);
	      ricker = (float)(Math.cos(lag / 0.007f) * 
		Math.exp(0.0 - lag / 0.012f));
	      sampleData[i] += amplitude * ricker;
	      }    
    if(cache != null) break;    
	  }
  trace.data().insertArray(sampleData, samples);
  trace.data().setFirstSampleCoord(0);
  trace.data().setSampleInterval(dtInput);
  if(cache != null) return;
  } 
  
} catch(Exception e) {ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage();}
}


public int outputCount() {return 1;}

public boolean outputValid(int index) throws Exception
    {
    try
	{
	switch(index)
	    {
	    case 0:
		return ensemble != null;

	    default: return false;
	    }
	}
    catch(Exception e) { throw under(e); }
    }    

public String outputName(int index) throws Exception
    {
    try
	{
	switch(index)
	    {
	    case 0: return strings[6];
	    default: return strings[12];
	    }
	}
    catch(Exception e) {throw under(e);}
    }    

@Override
public Ensemble output(int index) throws Exception
    {
    try
	{
	switch(index)
	    {
	    case 0: return ensemble;
	    default: return null;
	    }
	}
    catch(Exception e) { throw under(e); }
    }    

private static Exception under(Exception e) {return e;}
}
