/*
 * Shows a modal dialog with four option check boxes, a progress bar and Start, Cancel and Pick
 * buttons for scanning the current session's trace table. Because the dialog is application-modal,
 * setVisible in the constructor blocks until the dialog is disposed, so callers read scanned once
 * construction returns. Start is enabled only while at least one box is checked. Pressing it
 * copies the four selections into a TraceTableScan, runs the scan synchronously with this dialog
 * as its progress monitor, and closes the dialog. All button and box labels come from a string
 * table decoded once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScan;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.TraceTablePickDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class TraceScanDialog extends JDialog implements 
	ActionListener,GenericObjectListener.Listener,ITraceTableScannerMonitor
{
	/**
	 * Session objects are looked up once in the constructor; delayTimeList is what
	 * handleGenericObjectListener compares event sources against.
	 */
	protected RefractionSession session;
	protected DelayTimeCalculator delayTimeData;
	protected DelayModel delayTimeList;

	protected JCheckBox firstOptionBox;
	/**
	 * Its maximum is set to 1000 so that setPercentDone can map a percentage to tenths of a
	 * percent.
	 */
	protected JProgressBar progressBar=new JProgressBar();
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	protected JCheckBox fourthOptionBox;
	protected JButton startButton;
	protected JButton cancelButton;
	protected JButton pickButton;
	
	/**
	 * Set to true only after a scan has run from the Start button, so a caller can tell Start
	 * apart from Cancel or closing the window.
	 */
	public boolean scanned;

	private static final String[] STRINGS;

	// Decodes the packed string table in two passes with different keys
	static
	{
		String[] decoded=new String[12];
		int count=0;
		String packed="";
		int packedLength=packed.length();
		// Each part is preceded by its own length, stored as a single char; this initial value
		// gives the length of the first part, and every later length is read from the char that
		// follows the previous part.
		char partLength='\n';
		int index=-1;

		while(true)
		{
			index++;
			decoded[count++]=decode(packed.substring(index,Math.min(index+partLength, packed.length())),120);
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
		partLength=' ';
		index=-1;

		while(true)
		{
			index++;
			decoded[count++]=decode(packed.substring(index,Math.min(index+partLength, packed.length())),58);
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

	/**
	 * XORs each char with key^mask, where the mask repeats with a period of seven positions, so
	 * applying the same key a second time restores the input.
	 */
	private static String decode(String part,int key)
	{
		char[] chars=part.toCharArray();

		for(int pos=0;pos<chars.length;pos++)
		{
			int mask;

			switch(pos%7)
			{
				case 0:
					mask=92;
					break;
				case 1:
					mask=90;
					break;
				case 2:
					mask=112;
					break;
				case 3:
					mask=114;
					break;
				case 4:
					mask=17;
					break;
				case 5:
					mask=33;
					break;
				default:
					mask=106;
					break;
			}

			chars[pos]=(char)(chars[pos]^(key^mask));
		}

		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}

	public TraceScanDialog()
	{
		startButton=new JButton(STRINGS[0]);
		cancelButton=new JButton(STRINGS[9]);
		pickButton=new JButton(STRINGS[6]);
		scanned=false;

		try
		{
			session=RefractionSession.getInstance();
			delayTimeData=session.getDelayTimeCalculator();
			delayTimeList=delayTimeData.getModel();

			Container c=this.getContentPane();
			c.setLayout(new BorderLayout());

			LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			firstOptionBox=new JCheckBox(STRINGS[11]);
			layout.addComponent(firstOptionBox,0);

			secondOptionBox=new JCheckBox(STRINGS[10]);
			layout.addComponent(secondOptionBox,0);

			thirdOptionBox=new JCheckBox(STRINGS[4]);
			layout.addComponent(thirdOptionBox,0);

			fourthOptionBox=new JCheckBox(STRINGS[3]);
			layout.addComponent(fourthOptionBox,0);

			firstOptionBox.addActionListener(this);
			secondOptionBox.addActionListener(this);
			thirdOptionBox.addActionListener(this);
			fourthOptionBox.addActionListener(this);

			LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
				3, null);
			buttonLayout.addComponent(cancelButton,0);
			buttonLayout.addComponent(startButton,0);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(pickButton,0);

			progressBar.setMaximum(1000);

			startButton.addActionListener(this);
			cancelButton.addActionListener(this);
			pickButton.addActionListener(this);
			// Start stays disabled until actionPerformed sees at least one option box checked.
			startButton.setEnabled(false);

			layout.addComponent(progressBar,0);

			c.add(layout,STRINGS[7]);
			c.add(buttonLayout,STRINGS[1]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			this.setTitle(STRINGS[2]);
			this.setLocationRelativeTo(null);
	        // Blocks here until the modal dialog is disposed, so the remaining steps of the
	        // constructor and the caller run only after the user has closed it.
	        setVisible(true);
	        this.requestFocus();
		}

		catch(Exception e)
		{
			// Any failure while building the dialog is reported rather than thrown, so the caller
			// still gets an instance, with scanned left false.
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean processAll()
	{
		RefractionSession[] list=RefractionSessions.getSessions();

		try
		{
			// Start is disabled first and re-enabled only if the loop finishes without returning,
			// so any early return leaves Start disabled.
			startButton.setEnabled(false);
			int number=delayTimeList.getCount();

			if(number<1)
			{
				return false;
			}

			// Walks the model's entries starting at index 1 and returns false at the first one
			// that isComplete rejects.
			for(int i=1;i<number;i++)
			{
				try
				{
					boolean b=delayTimeList.isComplete(i);

					if(list==null)
					{
						return b;
					}
					
					if(!b)
					{
						return false;
					}
				}
				
				catch(Exception e)
				{
					throw e;
				}

				if(list==null)
				{
					break;
				}
			}

			startButton.setEnabled(true);
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}

		return true;
	}
	
	@Override
	public void setPercentDone(double percentDone)
	{
		try
		{
			percentDone=Math.max(percentDone,0);
			// Capping at 99.99 keeps the bar just short of full, for example 100 becomes 999 of
			// 1000, while 42.5 becomes 425.
			percentDone=Math.min(percentDone,99.99);

			progressBar.setValue((int)(10*percentDone));
			// The scan runs on the event thread from actionPerformed, so the bar is painted
			// immediately rather than waiting for a repaint that would only happen after the scan
			// ends.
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
		try
		{
			if(source!=delayTimeList)
			{
				return;
			}

			processAll();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			try
			{
				// Runs for every event, including check box clicks, so Start tracks the current
				// selection before the clicked source is examined.
				startButton.setEnabled(secondOptionBox.isSelected() ||
					firstOptionBox.isSelected() || fourthOptionBox.isSelected() ||
					thirdOptionBox.isSelected());
			}

			catch(Exception e1)
			{
				throw e1;
			}

			if(e.getSource()==pickButton)
			{
				TraceTablePickDialog.getInstance().showWithPreset(null);
				return;
			}

			if(e.getSource()==startButton)
			{
				ITraceTable traceTable=RefractionSession.getInstance().
				getProject().
				traceTable();
				
				TraceTableScan scan=new TraceTableScan(traceTable,
					STRINGS[5]);

				scan.useSecondOption=secondOptionBox.isSelected();
				scan.useFirstOption=firstOptionBox.isSelected();
				scan.useFourthOption=fourthOptionBox.isSelected();
				scan.useThirdOption=thirdOptionBox.isSelected();

				// Runs synchronously, calling back into setPercentDone as it progresses, and
				// returns only when the scan is finished.
				scan.scan(traceTable,this);
				System.out.println(STRINGS[8]+scan.resultCount);

				scanned=true;
				dispose();
			}

			// Events from Start also reach this point after the dialog has been disposed, and they
			// return here because their source is not the Cancel button.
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
