package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Data.ParameterTree;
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

public class TraceRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener,ActionListener,IParameterWidgetListener,ItemListener
{
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget layout;
	protected JTextField keyField,valueField;
	protected JTextField minField;
	protected JTextField maxField;

	public @Override String uniqueID() { return stringTable[3]; }

	public TraceRangeSelector()
	{
		try
		{
			workerName=stringTable[15];
			category=stringTable[2];
			description=stringTable[20];
			outputRequired=false;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public @Override void handleParameterWidgetChanged(Object source) { try { putParameters(true); } catch(Exception e) { ExceptionMonitor.add(e); } }

	protected void putParameters(boolean broadcast)
	{
		try
		{
			double min=Tools_Widget.extractDouble(minField,0,-1e+20,+1e+20);
			double max=Tools_Widget.extractDouble(maxField,0,-1e+20,+1e+20);
			
			try
			{
				parameters.string_put(stringTable[19],keyField.getText());
				parameters.string_put(stringTable[4],valueField.getText());
				parameters.double_put(stringTable[17],min);
				parameters.double_put(stringTable[12],max);
				if(broadcast) broadcast(this,stringTable[14]);
			}
			catch(Exception e) { throw wrapException(e); }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public @Override void handleGenericObjectListener(Object broadcaster,Object item) {}
	public @Override void itemStateChanged(ItemEvent ie) { try { putParameters(true); } catch(Exception e) { ExceptionMonitor.add(e); } }
	public @Override void actionPerformed(ActionEvent a) { try { putParameters(true); } catch(Exception e) { ExceptionMonitor.add(e); } }
	
	public @Override void getParametersFromWidget() { try { if(layout==null) return; putParameters(false); } catch(Exception e) { ExceptionMonitor.add(e); } } // update params from widget

	public @Override boolean hasEditorWidget() { return true; }

	public @Override JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout==null)
			{
				layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				ParameterTree params=this.parameters;
				String keyVal=params.string_get(stringTable[19],"");
				String valueVal=params.string_get(stringTable[4],"");
				double min=params.double_get(stringTable[17],0);
				double max=params.double_get(stringTable[12],1000);
				params.bool_get(stringTable[8],true);

				keyField=new JTextField(keyVal);
				valueField=new JTextField(valueVal);
				keyField.addActionListener(this);
				valueField.addActionListener(this);

				minField=new JTextField(Double.toString(min));
				maxField=new JTextField(Double.toString(max));
				minField.addActionListener(this);
				maxField.addActionListener(this);

				GridLayoutWidget gridLayout=layout.createGridLayoutWidget(3,0);

				gridLayout.addSimple(0,new JLabel(stringTable[10]),keyField);
				gridLayout.addSimple(1,new JLabel(stringTable[18]),valueField);
				gridLayout.addSimple(2,new JLabel(stringTable[16]),minField);
				gridLayout.addSimple(3,new JLabel(stringTable[9]),maxField);
				layout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
			}

			return layout;
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	protected @Override void work(Ensemble ensemble) throws Exception
	{
		String cancelReason=getCancelReason();
		try
		{
			this.ensemble=ensemble;

			ParameterTree params=this.parameters;

			String key=params.string_get(stringTable[7],"");
			String value=params.string_get(stringTable[11],"");
			double min=params.double_get(stringTable[5],0);
			double max=params.double_get(stringTable[13],1000);
			params.bool_get(stringTable[21],true);

			if(!ensemble.dictionary().containsEntry(key,value)) { workSucceeded=false; errorMessage=stringTable[1]; return; }

			int idx=ensemble.dictionary().getEntryIndex(key,value);

			// remove every trace whose header value lies outside [min,max]
			for(int traceIdx=ensemble.traceCount()-1;traceIdx>=0;traceIdx--)
			{
				double H=ensemble.trace(traceIdx).header().getDouble(idx);
				try { if(cancelReason!=null) return; } catch(Exception e) { throw wrapException(e); }
				if(H<min || H>max) try { ensemble.removeTrace(traceIdx); } catch(Exception e) { throw wrapException(e); }
			}

		} 
		catch(Exception e) { ExceptionMonitor.add(e); workSucceeded=false; errorMessage=e.getMessage(); }
	}

	public @Override int outputCount() { return 1; }
	public @Override boolean outputValid(int idx) throws Exception { try { if(idx!=0) return false; return ensemble!=null; } catch(Exception e) { throw wrapException(e); } }
	public @Override String outputName(int idx) throws Exception { try { if(idx==0) return stringTable[0]; } catch(Exception e) { throw wrapException(e); } return stringTable[6]; }

	public @Override Ensemble output(int idx) throws Exception { try { if(idx==0) return ensemble; return null; } catch(Exception e) { throw wrapException(e); } }

	public @Override void reloadEditorWidgetFromParams() {}
	
	private static String cancelReason=null;
public static void setCancelReason(String s) { cancelReason=s; }
public static String getCancelReason() { return cancelReason; }

private static Exception wrapException(Exception e)
{
	return e;
}

private static final String[] stringTable;
// decodes the string table
static
{
	String[] table=new String[22];
	int count=0;
	String packed="";
	int packedLength="".length();
	char chunkLength='\u0007';
	int pos=-1;
	setCancelReason(null);
	int seed=83;
	boolean lastPart=false;
	while(true)
	{
		pos++;
		char[] chars=packed.substring(pos,Math.min(pos+chunkLength, packed.length())).toCharArray();
		for(int charIdx=0;charIdx<chars.length;charIdx++)
		{
			int mask;
			switch(charIdx%7)
			{
				case 0: mask=8; break;
				case 1: mask=27; break;
				case 2: mask=59; break;
				case 3: mask=11; break;
				case 4: mask=77; break;
				case 5: mask=39; break;
				default: mask=103; break;
			}
			chars[charIdx]=(char)(chars[charIdx]^(seed^mask));
		}
		table[count++]=new String(chars).intern();
		if((pos+=chunkLength)<packedLength)
		{
			chunkLength=packed.charAt(pos);
			continue;
		}
		if(lastPart) break;
		packed="";
		packedLength="".length();
		chunkLength='\u000f';
		pos=-1;
		seed=11;
		lastPart=true;
	}
	stringTable=table;
}
}
