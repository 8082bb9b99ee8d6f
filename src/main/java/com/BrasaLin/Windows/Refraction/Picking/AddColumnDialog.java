package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AddColumnDialog extends JDialog implements ActionListener, DocumentListener {
	
		
	
	protected JButton okButton = new JButton(messages[13]);
	protected JButton cancelButton = new JButton(messages[5]);
	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("");
	public boolean confirmed = false;

//----------------------------------------------------------------------------	
	public AddColumnDialog() {

		try {
	
			getContentPane().setLayout( new BorderLayout() );
			
			LinearLayoutWidget widget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget gridWidget = widget.createGridLayoutWidget(3, 0 );
			gridWidget.addSimple( 0, new JLabel( messages[7]), nameField );

			gridWidget.addSimple( 1, new JLabel(" "), statusLabel );
			
			nameField.getDocument().addDocumentListener(this);
			
			widget.addStretch(10);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
		     
			buttonPanel.addComponent( okButton, 0);
			buttonPanel.addComponent( cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonPanel.addStretch(10);
	        
			this.getContentPane().add( widget, messages[12]);
			this.getContentPane().add( buttonPanel, messages[8]);
			
			
			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			
			setSize( getSize().width + 100, getSize().height );
			
			setTitle( messages[1]);
			
    		setLocationRelativeTo(null);
			
		} catch (Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
//----------------------------------------------------------------------------	
	protected void validateName() {
		try {
			okButton.setEnabled(false);
			
			String baseName = nameField.getText();
			
			statusLabel.setText("");
			
			if( baseName.length() < 3 ) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText( messages[3]);
				return;
			}

			if( !Tools_Strings.isAlphaNumeric( baseName, true, false ) ) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText( messages[9]);
				return;
			}

			if( Tools_Strings.startsWithNumber( baseName ) ) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[0]);
				return;
			}
			
			String workingName = messages[11] + baseName;
			
			RefractionSession o = RefractionSession.getInstance();
			
			ITraceTable traceTable = o.getProject().traceTable();
			
			if( traceTable.column_exists(workingName) ) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText( messages[6]);
				return;
			}
			
			okButton.setEnabled(true);
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(messages[4] + workingName);
		
		} catch (Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
//----------------------------------------------------------------------------	
	public void insertUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
//----------------------------------------------------------------------------	
	public void removeUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
//----------------------------------------------------------------------------	
    public void changedUpdate(DocumentEvent e) {
    	try {
    		validateName();
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
//----------------------------------------------------------------------------	
    public void showDialog()
    {
    	try {
    		confirmed = false;

            validateName();
            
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
	/** implementation of ActionListener interface */
	public void actionPerformed(ActionEvent event) {
		
		try {
			
			if (event.getSource() == okButton) {
				
				String baseName = nameField.getText();
				
				String workingName = messages[2] + baseName;
				
				float initialValue = -9999.0f;	
				
				RefractionSession o = RefractionSession.getInstance();
				
				if( o.getProject().traceTable().needToExpandTableMemory( DataType.Float ) ) {
					
					int option = JOptionPane.showConfirmDialog(null, messages[10], "", JOptionPane.YES_NO_OPTION);
					
					if( option==0 ) {
						
						setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
						
						try {

							o.refresh();
							
						} catch (Exception e2) {
							// ignored; the column is appended regardless
						}
						
						setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
						
					} else {
						return;
					}
				}
				
				ITraceTable traceTable = o.getProject().traceTable();
				
				int destinationColumnIndex = traceTable.column_append( workingName, DataType.Float );

				traceTable.setColumnValue(destinationColumnIndex, initialValue);
				
				confirmed = true;

				this.dispose();
				
			} 
			
			// Cancel
			if (event.getSource() == cancelButton ) {

				this.dispose();

			}

		} catch ( Exception ex ) {
	    	ExceptionMonitor.add(ex);
	    }

	}


	private static final String[] messages;

	// Decodes the dialog texts from two encoded sources
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = '\u001f';
		int position = -1;
		int key = 32;
		boolean lastSource = false;

		while (true) {
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();

			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 35;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}

			if (lastSource) {
				break;
			}

			lastSource = true;
			source = "";
			sourceLength = source.length();
			chunkLength = '\u0006';
			position = -1;
			key = 60;
		}

		messages = decoded;
	}

}
