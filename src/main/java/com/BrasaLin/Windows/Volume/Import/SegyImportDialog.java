package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Tools.ButtonIcons;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Windows.Shared.FilePathWidget;
import com.BrasaLin.Windows.Shared.PathFieldWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected JButton okButton;
	protected JButton cancelButton;
	protected VolumeNameWidget nameWidget;
	protected FilePathWidget fileWidget;
	protected PathFieldWidget volumeWidget;
	protected JTextField pathField;
	protected JButton browseButton;
	protected JLabel statusLabel;
	private static final String[] TEXTS;

	// Decodes the packed string table.
	static {
		String[] texts = new String[20];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int key = 76;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 113;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			key = 97;
			lastPart = true;
		}
		TEXTS = texts;
	}

	public SegyImportDialog() {
		
		okButton = new JButton(TEXTS[2]);
		cancelButton = new JButton(TEXTS[9]);
		nameWidget = new VolumeNameWidget(3);
		volumeWidget = new PathFieldWidget(3,TEXTS[5]);
		
		statusLabel = new JLabel(" ");
		try {
			
			getContentPane().setLayout(new BorderLayout());
		
			LinearLayoutWidget pw0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			pw0.addComponent(nameWidget, 0);
			pw0.addComponent(volumeWidget, 0);
			volumeWidget.getListener().addListener(this);
			
			pw0.addComponent(createInputPanel(), 0);
			
			fileWidget = new FilePathWidget(false, 3, TEXTS[1], this);
			pw0.addComponent(fileWidget, 10);
			
			nameWidget.getChangeListener().addListener(this);
			
			LinearLayoutWidget pwb = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			pwb.addComponent(okButton, 0);
			pwb.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			pwb.addStretch(10);
			getContentPane().add(pw0,TEXTS[11]);
			getContentPane().add(pwb,TEXTS[14]);

			updateOkState();
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();

			// Adjust width of dialog
			int w = 650;
			setSize(w, getSize().height);
			setTitle(TEXTS[4]);
			setLocationRelativeTo(null);
			
			updateOkState();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createInputPanel() {

		JComponent rval=null;
		try {

			LinearLayoutWidget pw0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
				3, TEXTS[6]);

			LinearLayoutWidget pw1 = pw0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
				3, null, 0);
			
			pathField = pw1.createTextField("", null, 10);
			pathField.setEditable(false);
			browseButton = ButtonIcons.addButtonToLayout(pw1, ButtonKind.FileOpen, "", this);
			
			pw1 = pw0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
				3, null, 0);
			
			pw1.addComponent(statusLabel, 10);
			
			rval = pw0;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return rval;
	}

	protected boolean validateInputs() {
		
		boolean rval=false;
		try
		{

			String path = pathField.getText();
			
			statusLabel.setText(" ");
			if (path.isEmpty()) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(TEXTS[16]);
			}
			else if (!(Tools_FileSystem.exists_file(path))) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(TEXTS[8]);
			}
			else {
				Segy_Dictionary dict = new Segy_Dictionary();
				dict.setOpenFileName(path);
				if (!(dict.isFileNameValid())) {
					statusLabel.setForeground(Color.red);
					statusLabel.setText(TEXTS[7]);
				}
				else {
					boolean b = volumeWidget.getValue().equalsIgnoreCase(TEXTS[18]);
					if (!(dict.isValidPostStack(b))) {
						statusLabel.setForeground(Color.red);
						statusLabel.setText(dict.validationMessage);
					}
					else {
						statusLabel.setForeground(Color.blue);
						statusLabel.setText(TEXTS[15]);
						rval = true;
					}
				}
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return rval;
	}

	public void showDialog() {
		
		try
		{
			setVisible(true);
			requestFocus();
			updateOkState();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected boolean updateOkState() {
		
		boolean rval=false;
		try
		{

			statusLabel.setText(" ");
			okButton.setEnabled(false);
			boolean ok = true;
	 	 	if (!(nameWidget.validateName())) {
	 	 		ok = false;
	 	 	}

			if (!validateInputs()) {
				ok = false;
			}
			Segy segy=new Segy();
			
		    	String fn = fileWidget.getPath();
			segy.setFileName(fn);
			if(!segy.isFileOK())
			{
				ok = false;
			}
			
			okButton.setEnabled(ok);
			
			rval=ok;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return rval;
	}

	@Override
	public void handleGenericObjectListener(Object source, Object details) {
		
		try {
			updateOkState();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}

	// Handles all action events
	@Override
	public void actionPerformed(ActionEvent evt) {
	    	
		try {
			
			if (evt.getSource() == browseButton) {
	
				FileNameExtensionFilter filter = 
					new FileNameExtensionFilter(TEXTS[12], 
							Segy_Dictionary.EXTENSIONS);
				
				String fn = Tools_Chooser.getFileName(TEXTS[10], filter);
				if (fn != null) {
					pathField.setText(fn);
					updateOkState();
				}
			}
			if (evt.getSource() == okButton) {
				
				if (!updateOkState()) {
					return;
				}
				SegyImportAction2 action = new SegyImportAction2();;
				
				String dn = ProjectVolume.getInstance().getDataPath();
				action.parameters.string_put(TEXTS[13], this.volumeWidget.getValue());
				action.parameters.string_put(TEXTS[0], dn);
				
				String s = nameWidget.getEnteredName();
				action.parameters.string_put(TEXTS[3], s);
				
				s = pathField.getText();
				action.parameters.string_put(TEXTS[19], s);
				s = fileWidget.getPath();
				action.parameters.string_put(TEXTS[17], s);
	
				ProjectVolume.getInstance().applyAction(action);
				this.dispose();
			}
			if (evt.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
}
