package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener
{
	// Output
	protected Ensemble ensemble=null;
	protected float[] delayValues=null;

	// UI
	protected LinearLayoutWidget layoutWidget;
	protected JCheckBox firstCheckBox;
	protected JCheckBox secondCheckBox;
	protected JCheckBox thirdCheckBox;
	protected JCheckBox fourthCheckBox;
	protected JCheckBox fifthCheckBox;

	/*
	 * Worker
	 * 
	*/
		public String uniqueID()
		{
			return strings[23];
		}
		
		private static String lastMessage;
		public static void setLastMessage(String value)
		{
			lastMessage=value;
		}
		public static String getLastMessage()
		{
			return lastMessage;
		}

		public DelayTimeWorker()
		{
			try
			{
				workerName=strings[19];
				category=strings[5];
				description=strings[16];
				actionsEnabled=true;
				widgetEnabled=true;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

	/*
	 * Action Support
	*/
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				getParametersFromWidget();
				
				broadcast(this, strings[22]);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
			
		}
	
	/*
	 * Parameter Widget
	*/
		public void handleParameterWidgetChanged(Object sender)
		{
		}
		public void getParametersFromWidget()
		{
			try
			{
				if(layoutWidget==null) return;
				
				parameters.bool_put(strings[20], firstCheckBox.isSelected());
				parameters.bool_put(strings[4], thirdCheckBox.isSelected());
				parameters.bool_put(strings[14], secondCheckBox.isSelected());
				parameters.bool_put(strings[1], fourthCheckBox.isSelected());
				parameters.bool_put(strings[12], fifthCheckBox.isSelected());
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		public boolean hasEditorWidget()
		{
			return true;
		}
		public JComponent editorWidget() throws Exception
		{		
			getLastMessage();
			try
			{
				if(layoutWidget==null)
				{
					layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					
					JLabel label=new JLabel(strings[11]);
					layoutWidget.addComponent(label,0);
					
					layoutWidget.createGapLabel(15);
					
					label=new JLabel(strings[24]);
					layoutWidget.addComponent(label,0);
					
					layoutWidget.createGapLabel(15);
					
					boolean isLongDelaySelected=parameters.bool_get(strings[14],true);
					boolean isShortDelaySelected=parameters.bool_get(strings[4],true);
					boolean isSourceFGSelected=parameters.bool_get(strings[20],true);
					boolean isReceiverFGSelected=parameters.bool_get(strings[1],true);
					boolean isISSelected=parameters.bool_get(strings[12],true);
					
					firstCheckBox=new JCheckBox(strings[17]);
					secondCheckBox=new JCheckBox(strings[8]);
					thirdCheckBox=new JCheckBox(strings[7]);
					fourthCheckBox=new JCheckBox(strings[9]);
					fifthCheckBox=new JCheckBox(strings[10]);
					
					firstCheckBox.setSelected(isSourceFGSelected);
					secondCheckBox.setSelected(isLongDelaySelected);
					fourthCheckBox.setSelected(isReceiverFGSelected);
					thirdCheckBox.setSelected(isShortDelaySelected);
					fifthCheckBox.setSelected(isISSelected);
					
					layoutWidget.addComponent(firstCheckBox,0);
					layoutWidget.addComponent(secondCheckBox,0);
					layoutWidget.addComponent(thirdCheckBox,0);
					layoutWidget.addComponent(fourthCheckBox,0);
					layoutWidget.addComponent(fifthCheckBox,0);
					
					firstCheckBox.addActionListener(this);
					secondCheckBox.addActionListener(this);
					fourthCheckBox.addActionListener(this);
					thirdCheckBox.addActionListener(this);
					fifthCheckBox.addActionListener(this);
					
					layoutWidget.addStretch(10);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
			if(RefractionSession.getFlags()!=null)
			{
				setLastMessage("");
			}
			return layoutWidget;
		}
		public void reloadEditorWidgetFromParams()
		{
		}
	
	/*
	 * Ensemble worker
	 * 
	*/
		protected void work(Ensemble inEnsemble) throws Exception
		{
			String message=getLastMessage();
			try
			{
				ensemble=inEnsemble;
				
				if(RefractionSession.getInstance().getModel().isReady()==false) return;
				
				DelayTimeCalculator calculator=RefractionSession.getInstance().getDelayTimeCalculator();
				
				// Is there any valid delay times?
				if(calculator.getModel().getCount()<1)
				{
					workSucceeded=false;
					errorMessage=strings[21];
					return;
				}

				boolean includeSourceGradients=parameters.bool_get(strings[13],true);
				boolean includeReceiverGradients=parameters.bool_get(strings[6],true);
				boolean includeLT_Times=parameters.bool_get(strings[3],true);
				boolean includeST_Times=parameters.bool_get(strings[15],true);
				boolean includeIS_Times=parameters.bool_get(strings[18],true);
				
				calculator.compute(inEnsemble,includeSourceGradients,includeReceiverGradients,includeLT_Times,includeST_Times,includeIS_Times);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				workSucceeded=false;
				errorMessage=ex.getMessage();
			}
			try
			{
				if(message!=null)
				{
					RefractionSession.setFlags(new int[3]);
				}
			}
			catch(Exception ex)
			{
				throw passThroughException(ex);
			}
		}

		public int outputCount()
		{
			return 1;
		}
		public boolean outputValid(int i) throws Exception
		{
			try
			{
				if(i!=0) return false;
				return ensemble!=null;
			}
			catch(Exception ex)
			{
				throw passThroughException(ex);
			}
		}
		public String outputName(int i) throws Exception
		{
			try
			{
				if(i==0) return strings[2];
			}
			catch(Exception ex)
			{
				throw passThroughException(ex);
			}
			return strings[0];
		}
		public Ensemble output(int i) throws Exception
		{
			try
			{
				if(i==0) return ensemble;
				
				return null;
			}
			catch(Exception ex)
			{
				throw passThroughException(ex);
			}
		}
		
	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] decoded=new String[25];
		int count=0;
		setLastMessage(null);
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0005';
		int position=-1;
		outer: while(true)
		{
			int key=127;
			position++;
			String chunk=encoded.substring(position, Math.min(position+chunkLength, encoded.length()));
			int pass=-1;
			while(true)
			{
				int mode=pass;
				char[] chars=chunk.toCharArray();
				int charCount=chars.length;
				int index=0;
				while(true)
				{
					if(charCount<=index)
					{
						String value=new String(chars).intern();
						switch(mode)
						{
							case 0:
								decoded[count++]=value;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									break;
								}
								strings=decoded;
								break outer;
							default:
								decoded[count++]=value;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									continue outer;
								}
								encoded="";
								encodedLength="".length();
								chunkLength='\u001e';
								position=-1;
								break;
						}
						key=102;
						position++;
						chunk=encoded.substring(position, Math.min(position+chunkLength, encoded.length()));
						pass=0;
						break;
					}
					char current=chars[index];
					int mask;
					switch(index%7)
					{
						case 0:
							mask=64;
							break;
						case 1:
							mask=81;
							break;
						case 2:
							mask=6;
							break;
						case 3:
							mask=123;
							break;
						case 4:
							mask=94;
							break;
						case 5:
							mask=58;
							break;
						default:
							mask=36;
							break;
					}
					chars[index]=(char)(current^(key^mask));
					index++;
				}
			}
		}
	}

	private static Exception passThroughException(Exception ex){ return ex;}
}
