package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog for entering a parameter name together with offset and scale values.
 */
public class ParameterEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {
	private static final String[] strings;

	// Decode the string table
	static {
		String[] decoded = new String[22];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int key = 71;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						switch (currentPass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '$';
								position = -1;
								break;
						}
						key = 13;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					char original = chars[charIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 103;
							break;
						case 1:
							mask = 120;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 13;
							break;
						case 4:
							mask = 121;
							break;
						case 5:
							mask = 22;
							break;
						default:
							mask = 18;
							break;
					}
					chars[charIndex] = (char) (original ^ (currentKey ^ mask));
					charIndex++;
				}
			}
		}
	}
	
	/** The Refraction support object. */
	protected RefractionContext refraction;
	
	/** A common dialog widget. */
	protected JButton okButton;
	
	/** A common dialog widget. */
	protected JButton cancelButton;
	
	/** A common dialog widget. */
	protected JTextField nameField;
	
	/** A common dialog widget. */
	protected JLabel statusLabel;
	
	/** A common dialog widget. */
	protected JTextField offsetField;
	
	/** A common dialog widget. */
	protected JTextField scaleField;
	
	/** Path of the stored dialog settings. */
	protected String settingsPath;
	
	/** The stored dialog settings. */
	protected ParameterTree settings;
	
	/** Set when the dialog was closed with cancelButton. */
	public boolean cancelled;
	
    /**
     * Return the offset value entered in the dialog.
     */

    public double getOffset() {
        return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);	
    }

    public double getScale() {
        return Tools_Widget.extractDouble(scaleField, 1000.0, 100.0, 20000.0);	
    }
	
    /**
     * Return the entered name with its fixed prefix.
     */

    public String getEnteredName() {
        try {
        	return strings[12]+nameField.getText();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }	
        return "";
    }
    
    /**
     *  Generic object notifications are ignored.
     */    
	public void handleGenericObjectListener(Object Sender, Object Value) {
	}
   
    
	/**
	 * Create the dialog.
	 */
	public ParameterEntryDialog() {
		okButton=new JButton(strings[16]);
		cancelButton=new JButton(strings[7]);
		nameField=new JTextField(strings[13]);
		statusLabel=new JLabel(" ");	
		offsetField=new JTextField(strings[17]);
		scaleField=new JTextField(strings[19]);
		settings=new ParameterTree();
		cancelled=false;
		try {
			refraction=RefractionContext.getInstance();		
			settingsPath=refraction.getWorkingDirectory()+strings[10];
			settings.read(settingsPath);
			getContentPane().setLayout(new BorderLayout(0, 0));
			LinearLayoutWidget containerPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);	
			GridLayoutWidget centerPanel=containerPanel.createGridLayoutWidget(3,0);
			int panelIndex=0;
			centerPanel.addSimple(panelIndex++,new JLabel(strings[21]), nameField);		
			centerPanel.addSimple(panelIndex++,new JLabel(strings[11]),statusLabel);
			centerPanel.addSimple(panelIndex++,new JLabel(strings[4]),offsetField);
			centerPanel.addSimple(panelIndex++,new JLabel(strings[6]),scaleField);
			nameField.setText(settings.string_get(strings[1], strings[15]));
			offsetField.setText(Double.toString(settings.double_get(strings[5],1000.0)));
			 scaleField.setText(Double.toString(settings.double_get(strings[18],1000.0)));
			nameField.getDocument().addDocumentListener(this);	
			LinearLayoutWidget buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);					
			buttonPanel.addStretch(10);	
			buttonPanel.addComponent(cancelButton,0);
			buttonPanel.addComponent(okButton,0);	
			buttonPanel.addStretch(10);	
			cancelButton.addActionListener(this);
			okButton.addActionListener(this);			
			getContentPane().add(containerPanel, strings[0]);
			getContentPane().add(buttonPanel, strings[8]);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setSize(getSize().width+200,getSize().height);
			setTitle(strings[14]);
			setLocationRelativeTo(null);	
			validateInput();
			setVisible(true);
			requestFocus();	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	/**
	 * Validate the entered name, enable okButton only for a valid name and display a status message
	 */
	protected void validateInput() {
		try {
			okButton.setEnabled(false);
			String name=nameField.getText();
			statusLabel.setText("");
			if(name.length()<3) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[20]);
				return;
			}
			if(!Tools_Strings.isAlphaNumeric(name,true,false)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[9]);
				return;
			}
			if(Tools_Strings.startsWithNumber(name)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[3]);
				return;
			}		
			String text=strings[2]+name;				
			okButton.setEnabled(true);		
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(text);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}
	/**
	 * Get the database of the current Refraction context
	 */
	protected Database getDatabase() {
		try {
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {	
			 // --- Cancel button ---
			if (e.getSource()==cancelButton) {					
				cancelled=true;				
				dispose();
				return;
			}
			// --- Ok button ---
			if (e.getSource()!=okButton){
				return;
			}	
			dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}	
	
}
