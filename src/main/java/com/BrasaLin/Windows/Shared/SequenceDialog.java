/*
 * Shows an application-modal dialog holding a processing-type SequencePanel with start and cancel
 * buttons. Start wraps the panel's worker in an EnsembleSequenceAction, runs it through the
 * RefractionSession singleton and closes the dialog, while cancel only closes it. The constructor
 * shows the dialog itself, so it does not return until the window is disposed. Labels, layout
 * positions and parameter keys all come from the strings table built in the static initializer.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class SequenceDialog extends JDialog implements ActionListener 
{
	protected SequencePanel sequenceView;
	protected JButton startButton;	// 9
	protected JButton cancelButton;	// 3
	
	/**
	 * Fires every 2000 ms into actionPerformed, where its events match neither button and so
	 * change nothing.
	 */
	protected Timer timer = new Timer(2000,this);

	
	public SequenceDialog()
	{
		startButton = new JButton(strings[12]);
		cancelButton = new JButton(strings[5]);
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			sequenceView = new SequencePanel(strings[7],EnsembleWorker_Sequence.SequenceType.Processing);
			
			getContentPane().add(sequenceView, strings[4]);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			
			// These replace the buttons created at the top of the constructor; actionPerformed
			// compares against the fields, so only the buttons returned here trigger start or
			// cancel.
			cancelButton = buttonLayout.createButton(strings[3],this,0);
			startButton  = buttonLayout.createButton(strings[9],this,0);
			buttonLayout.addStretch(10);				
			
			getContentPane().add(buttonLayout, strings[1]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);			
			
			pack();							
		
			// Grows the packed size by 150 pixels in width and 500 in height, then centres the
			// dialog on the screen.
			setSize(getSize().width + 150, getSize().height + 500);
			setLocationRelativeTo(null);			
			
			timer.start();	
			// The modality type is set first, so this call blocks until dispose, and the caller's
			// code after the constructor runs only after the dialog has closed.
			setVisible(true);
			requestFocus();				
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}		
	}



	/**
	 * Builds an action with its own parameter keys and without setting sharedData.sequenceType,
	 * then returns it without running it; failures propagate to the caller.
	 */
	public EnsembleSequenceAction createSequence() throws Exception
	{
		EnsembleSequenceAction ensembleAction = new EnsembleSequenceAction();
		
	
		ensembleAction.parameters.string_put(strings[10],strings[14]);
		ensembleAction.parameters.bool_put(strings[13],false);
		ensembleAction.parameters.bool_put(strings[2],false);
		
		ensembleAction.sequence = sequenceView.getWorker();				
		
		return ensembleAction;
	}

	public void submitSequence()
	{	
		try
		{
			EnsembleSequenceAction ensembleAction = new EnsembleSequenceAction();

			ensembleAction.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
			ensembleAction.sequence = sequenceView.getWorker();				
			
			ensembleAction.parameters.string_put(strings[11],strings[6]);
			ensembleAction.parameters.bool_put(strings[0],false);
			ensembleAction.parameters.bool_put(strings[8],true);				
			
			// If runAction throws, the dispose below is skipped, and the dialog stays open with
			// the error sent to ExceptionMonitor.
			RefractionSession.getInstance().runAction(ensembleAction);	
			dispose();			
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try { 
			if(e.getSource() == startButton) {submitSequence();}
			if(e.getSource() == cancelButton) {dispose();}	
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}		
	}
	
	// Decodes the string table.
	static
	{
		// Reads str1 as length-prefixed segments, where the char at each read position gives the
		// next segment's length, starting from 21. Each decoded segment fills the next slot, so a
		// sixteenth segment would overflow the array during class initialization.
		String[] strArray = new String[15];
		int intVal = 0;
		String str1 = "";
		int str1Length = str1.length();
		char ch = '\u0015';
		int rand = -1;
		outer:
		while (true)
		{
			rand++;
			String str2 = str1.substring(rand, Math.min(rand + ch, str1.length()));
			int specialNumber = 21;			
			// The first pass (i = -1) takes the default branch; when the data runs out there, it
			// resets the position and length and switches the base to 121. Later passes (i = 0)
			// leave the outer loop once the data ends.
			for (int i = -1; ; i = 0) 
			{
				char[] charArray = str2.toCharArray();
				int arrayLength = charArray.length;
				char[] randomStrArray = charArray;
				int specialNumber2 = specialNumber;
				for (int strPosition = 0; arrayLength > strPosition; strPosition++)
				{
					char cs = randomStrArray[strPosition];
					int xorIndex;
					switch (strPosition % 7)
					{
						case 0:
							xorIndex = 90;
							break;
						case 1:
							xorIndex = 11 * 7 / 11 + 9;		
							break;
						case 2:
							xorIndex = 22;				
							break;
						case 3:
							xorIndex = 51;					
							break;
						case 4:
							xorIndex = 93;		
							break;
						case 5:
							xorIndex = 20;					
							break;
						default:
							xorIndex = 53;
					}
					// Each character is XORed with a position-mod-7 key combined with the current
					// base; for the first string at position 0 that is 90 ^ 21 = 79.
					int xorValue = xorIndex ^ specialNumber2;
					int charInt = (int)cs;
					int newValue = charInt ^ xorValue;
					randomStrArray[strPosition] = (char)newValue;
				}	
				String newStr = new String(randomStrArray).intern();				
				switch (i)
				{
					case 0:
						strArray[intVal++] = newStr;
						rand += ch;
						if (str1Length <= rand) break outer;
						ch = str1.charAt(rand);		
						break;
					default:
						strArray[intVal++] = newStr;
						rand += ch;
						if (str1Length > rand)
						{
							ch = str1.charAt(rand);
							continue outer;
						}
						str1 = "";
						str1Length = str1.length();
						ch = '\u0015';
						rand = -1;				
						break;
				}
				specialNumber = 121;
				rand++;
				str2 = str1.substring(rand, Math.min(rand + ch, str1.length()));
			}			
		}
		// Assigning here is legal although the field is declared below, and it happens before any
		// constructor reads the table.
		strings = strArray;
	}


	private static final String[] strings;
	
}
