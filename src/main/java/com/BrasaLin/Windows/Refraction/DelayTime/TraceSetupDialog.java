package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.DelayTimeCalculation;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class TraceSetupDialog extends JDialog implements 
	ActionListener,GenericObjectListener.Listener,ITraceTableScannerMonitor
{
	protected RefractionSession session;
	protected DelayTimeCalculator delayTimeData;
	protected DelayModel delayTimeList;

	protected JProgressBar progressBar=new JProgressBar();
	protected JTextField spacingField;
	protected JTextField delayField;
	protected JTextField labelField;

	protected ComboStringListWrapper columnCombo;
	protected JButton okButton;
	protected JButton cancelButton;
	
	public boolean confirmed;

	private static final String[] STRINGS;

	// Decodes the packed string table in two passes with different keys
	static
	{
		String[] decoded=new String[13];
		int count=0;
		String packed="";
		int packedLength=packed.length();
		char partLength='\u0006';
		int index=-1;

		while(true)
		{
			index++;
			decoded[count++]=decode(packed.substring(index,Math.min(index+partLength, packed.length())),105);
			index+=partLength;

			if(index<packedLength)
			{
				partLength=packed.charAt(index);
				continue;
			}

			break;
		}

		packed="";
		packedLength=packed.length();
		partLength='\u001f';
		index=-1;

		while(true)
		{
			index++;
			decoded[count++]=decode(packed.substring(index,Math.min(index+partLength, packed.length())),41);
			index+=partLength;

			if(index<packedLength)
			{
				partLength=packed.charAt(index);
				continue;
			}

			break;
		}

		STRINGS=decoded;
	}

	private static String decode(String part,int key)
	{
		char[] chars=part.toCharArray();

		for(int pos=0;pos<chars.length;pos++)
		{
			int mask;

			switch(pos%7)
			{
				case 0:
					mask=116;
					break;
				case 1:
					mask=41;
					break;
				case 2:
					mask=50;
					break;
				case 3:
					mask=106;
					break;
				case 4:
					mask=74;
					break;
				case 5:
					mask=58;
					break;
				default:
					mask=49;
					break;
			}

			chars[pos]=(char)(chars[pos]^(key^mask));
		}

		return new String(chars).intern();
	}

	public TraceSetupDialog()
	{
		spacingField=new JTextField(STRINGS[9]);
		delayField=new JTextField(STRINGS[6]);
		labelField=new JTextField(STRINGS[12]);
		columnCombo=new ComboStringListWrapper();
		okButton=new JButton(STRINGS[4]);
		cancelButton=new JButton(STRINGS[7]);
		confirmed=false;

		try
		{
			session=RefractionSession.getInstance();
			delayTimeData=session.getDelayTimeCalculator();
			delayTimeList=delayTimeData.getModel();

			Container c=this.getContentPane();
			c.setLayout(new BorderLayout());

			GridLayoutWidget layout=new GridLayoutWidget(3,null);
			int numCol=0;
			layout.addSimple(numCol++,new JLabel(STRINGS[1]),columnCombo);
			layout.addSimple(numCol++,new JLabel(STRINGS[5]),spacingField);
			layout.addSimple(numCol++,new JLabel(STRINGS[3]),delayField);
			layout.addSimple(numCol++,new JLabel(STRINGS[8]),labelField);

			ArrayList<String> columnStrings=session.getProject().
			traceTable().columns(STRINGS[10]);

			columnCombo.setStringArray(columnStrings);

			LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
				3, null);
			buttonLayout.addComponent(okButton,0);
			buttonLayout.addComponent(cancelButton,0);
			buttonLayout.addComponent(progressBar,10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			c.add(layout,STRINGS[0]);
			c.add(buttonLayout,STRINGS[2]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			this.setTitle(STRINGS[11]);
			this.setLocationRelativeTo(null);
	        setVisible(true);
	        this.requestFocus();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setPercentDone(double percentDone)
	{
		try
		{
			percentDone=Math.max(percentDone,0);
			percentDone=Math.min(percentDone,99.99);

			progressBar.setValue((int)(10*percentDone));
			progressBar.paintImmediately(0,0,500,30);
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void setMessage(String message)
	{
	}
	
	public void handleGenericObjectListener(Object source,Object argument)
	{
	}
	
	protected void runCalculation()
	{
		try
		{
			double delay=Tools_Widget.extractDouble(delayField,500.0,100.0,2000.0);
			double spacing=Tools_Widget.extractDouble(spacingField,140.0,1.0,2000.0);
			String label=labelField.getText();
			String column=columnCombo.getSelectedString();
			DelayTimeCalculation calculation=new DelayTimeCalculation(session.
			getProject().traceTable(),
			column,label,spacing,delay,session.createVector(delay,delay,delay));
			
			calculation.calculate(session.getProject().traceTable(),this);
		}
		
		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			try
			{
				if(e.getSource()==okButton)
				{
					runCalculation();
					confirmed=true;
					dispose();
				}
			}

			catch(Exception e1)
			{
				throw e1;
			}

			if(e.getSource()!=cancelButton)
			{
				return;
			}

			dispose();
		}

		catch(Exception exc)
		{
			ExceptionMonitor.add(exc);
		}
	}

}
