/*
 * Builds a modal dialog with one button per choice string and records which button was pressed.
 * showDialog resets selection and blocks in setVisible until a button handler disposes the window.
 * The caller then reads selection as an index into the choices. Exceptions go to ExceptionMonitor
 * instead of propagating.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ChoiceDialog extends JDialog implements ActionListener 
{
	protected LinearLayoutWidget buttonLayout;	
	
	protected ArrayList<JButton> buttons = new ArrayList<JButton>();
	
	/**
	 * Index of the pressed button in constructor order; it stays 0 if the window is closed without
	 * a button, the same value the first choice gives.
	 */
	public int selection = 0;	
	
	public ChoiceDialog(final LinearLayoutWidget.Direction direction,final Frame owner,final String title,String... choices)
	{
		// The true flag makes the dialog modal, which is what lets showDialog block until a choice
		// is made.
		super(owner,title,true);
		
		try
		{
			getContentPane().setLayout(new BorderLayout());

			buttonLayout = new LinearLayoutWidget(
					direction,
					3,null
					);

			for(String s : choices)
			{
				JButton button = new JButton(s);
				
				button.addActionListener(this);
				buttons.add(button);
				buttonLayout.addComponent(button,0);
			}				
			
			// buttonLayoutPosition is filled by the static initializer below during class
			// initialization, so it is set before any constructor runs even though it is declared
			// later.
			getContentPane().add(buttonLayout,buttonLayoutPosition);
			
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			
			setLocationRelativeTo(null);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public void showDialog()
	{
		try
		{
			selection = 0;
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{
			for(int s = 0;s < buttons.size();s++)
			{
				// Buttons are compared by identity, so the list position of the matching source is
				// the reported index.
				if((ae.getSource()) == buttons.get(s))
				{
					selection = s;
					dispose();
					
					return;
				}
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}			
	}
	
	private static final String buttonLayoutPosition;

	// Decodes the layout constraint string.
	static
	{
		String str1 = "";
		char[] charArray = str1.toCharArray();
		int arrayLength = charArray.length;
		char[] randomStrArray = charArray;
		int specialNumber = 18;
		for (int strPosition = 0; arrayLength > strPosition; strPosition++)
		{
			char cs = randomStrArray[strPosition];
			int xorIndex;
			switch (strPosition % 7)
			{
				case 0:
					xorIndex = 71;				
					break;
				case 1:
					xorIndex = 84 + 42;	
					break;
				case 2:
					xorIndex = 46;		
					break;
				case 3:
					xorIndex = 112;	
					break;
				case 4:
					xorIndex = 6;			
					break;
				case 5:
					xorIndex = 38;
					break;
				default:
					xorIndex = 93 + 15;	
			}
			// Each character is XORed with a key chosen by its position modulo 7, combined with
			// 18; at position 0 that is 71 ^ 18 = 85.
			int xorValue = xorIndex ^ specialNumber;
			int charInt = (int)cs;
			int newValue = charInt ^ xorValue;
			randomStrArray[strPosition] = (char)newValue;			
		}
		buttonLayoutPosition = new String(randomStrArray).intern();		
	}	
}
