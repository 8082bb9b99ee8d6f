/*
 * Modal dialog that collects a key, a path and units as text, and records in confirmed whether OK
 * was pressed. A caller invokes showDialog, which resets confirmed, enables OK through
 * refreshState and blocks on setVisible until an action handler disposes the window; confirmed is
 * read after that. All labels and defaults are looked up in messages, which the static initializer
 * fills when the class is initialized. queueImportWorker builds a processing sequence holding one
 * sequential ImportKind step, separate from the dialog's fields.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportKind;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleImportDialog extends JDialog implements ActionListener {
	
	
	
	/**
	 * These field initializers can index messages because the static initializer has finished
	 * before any instance is constructed.
	 */
	protected JButton okButton = new JButton(messages[0]);
	protected JButton cancelButton = new JButton(messages[9]);
	protected JTextField keyField = new JTextField("");
	protected JTextField pathField = new JTextField(messages[1]);
	protected JTextField unitsField = new JTextField(messages[7]);
	/**
	 * Only the OK handler sets this to true; closing the window leaves it false.
	 */
	public boolean confirmed;

//----------------------------------------------------------------------------	
	public EnsembleImportDialog() {
		
		confirmed = false;

		try {
	
			getContentPane().setLayout( new BorderLayout() );
			
			LinearLayoutWidget widget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget gridWidget = widget.createGridLayoutWidget(3, 0 );

			gridWidget.addSimple( 0, new JLabel( messages[5]), keyField );
			gridWidget.addSimple( 1, new JLabel( messages[2]), pathField );
			gridWidget.addSimple( 1, new JLabel( messages[3]), unitsField );

			widget.addStretch(10);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
		     
			buttonPanel.addComponent( okButton, 0);
			buttonPanel.addComponent( cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonPanel.addStretch(10);
	        
			this.getContentPane().add( widget, messages[4]);
			this.getContentPane().add( buttonPanel, messages[6]);
			
			
			// Application modality is what makes setVisible in showDialog block until the dialog
			// is disposed or hidden.
			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			
			// Widens the packed size by 100 pixels and keeps the packed height.
			setSize( getSize().width + 100, getSize().height );
			
			setTitle( messages[8]);
			
    		setLocationRelativeTo(null);
			
		} catch (Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
//----------------------------------------------------------------------------	
	protected void refreshState() {
		
		try {
			
			// With no check between the two calls, OK ends up enabled unless getText throws.
			okButton.setEnabled(false);
			
			unitsField.getText();
			
			okButton.setEnabled(true);
			
		} catch ( Exception ex ) {
			ExceptionMonitor.add(ex);
		} 
	}
//----------------------------------------------------------------------------	
    public void showDialog()
    {
    	try {
    		// Resetting here keeps a reused dialog from reporting an earlier confirmation.
    		confirmed = false;

            refreshState();
            
            // This call blocks while the dialog is open, so requestFocus runs only after it
            // closes.
            setVisible(true);
        
            requestFocus();
    	} catch( Exception e ) {
			ExceptionMonitor.add(e);
		} 
    }
//----------------------------------------------------------------------------	
	protected boolean canProceed() {
		return true;
	}

	
	
//----------------------------------------------------------------------------	
	public void queueImportWorker() {
		
		EnsembleWorker_Sequence sequence;
		
		try {
			
			sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);

			ImportKind importKind = new ImportKind();
			
			importKind.setMode(ImportKind.Mode.Sequential);
		
			sequence.add( importKind );
						
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
			
	}
	
//----------------------------------------------------------------------------	
	public void actionPerformed(ActionEvent event) {
		
		try {
			
			// The two source checks are independent, and an event matches at most one button.
			if (event.getSource() == okButton) {
				
				confirmed = true;
				
				dispose();
			
			}
			
			if (event.getSource() == cancelButton ) {

				dispose();

			}

		} catch ( Exception ex ) {
	    	ExceptionMonitor.add(ex);
	    }

	}
	

	private static final String[] messages;

	// Decodes the dialog texts from two encoded sources
	static {
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = '\u0012';
		int position = -1;
		int key = 124;
		boolean lastSource = false;

		while (true) {
			// Each chunk starts one past the current position. Position begins at -1, so the first
			// chunk is read from index 0 to chunkLength. After a chunk, position lands on the
			// character that holds the next chunk's length.
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();

			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 8;
				}
				// Each character is XORed with the key combined with a mask that cycles every 7
				// indices, so indices 0 and 7 use the same mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}

			// The second source is read once and then the loop ends; at most 10 chunks fit in
			// decoded.
			if (lastSource) {
				break;
			}

			lastSource = true;
			source = "";
			sourceLength = source.length();
			chunkLength = '#';
			position = -1;
			key = 5;
		}

		messages = decoded;
	}

}
