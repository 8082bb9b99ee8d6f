package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	// ------------------
	// Protected Data
	// ------------------
	
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JTextField firstValueField = new JTextField("");
	protected JTextField secondValueField = new JTextField("");
	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper(lookupStrings[10]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper(lookupStrings[8]);
	protected JButton runButton = new JButton(lookupStrings[23]);
	protected JCheckBox enabledCheckBox;
	protected ParameterTree parameters;
	public GenericObjectListener getBroadcaster() {return broadcaster;}
	
	// ------------------
	// Construction and Init
	// ------------------

	// Constructor
	public EnsembleSettingsWidget(int spacing, String label,  ParameterTree p) {
		super(Direction.Vertical, spacing, label);
		boolean trace = EnsembleHeaderPicker.isTraceEnabled(); 
		try {			
			
			RefractionSession context = RefractionSession.getInstance();
			
			this.parameters = p;
	
			// Top Checkbox
			enabledCheckBox = new JCheckBox(lookupStrings[7]);
			addComponent(enabledCheckBox, 0);
			
			// Other components
			GridLayoutWidget gridPanel = createGridLayoutWidget(spacing,0);
			int gridPanelRow = 0;
			
			int row = gridPanelRow;
			gridPanel.addSimple(row++,new JLabel(lookupStrings[17]),sourceCombo);
			gridPanel.addSimple(row++,new JLabel(lookupStrings[13]),columnCombo);
			gridPanel.addSimple(row++,new JLabel(lookupStrings[6]),firstValueField);
			gridPanel.addSimple(row++,new JLabel(lookupStrings[4]),secondValueField);
			gridPanel.addSimple(row++,new JLabel(" "),runButton);
	
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			sourceCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
			firstValueField.addActionListener(this);
			secondValueField.addActionListener(this);
			enabledCheckBox.addActionListener(this);
			
			// Source Combo
			ArrayList<String> prefixStrings = new ArrayList<String>();
			prefixStrings.add(lookupStrings[19]);
			prefixStrings.add(lookupStrings[20]);
			prefixStrings.add(lookupStrings[12]);
			sourceCombo.setStringArray(prefixStrings);
			sourceCombo.setPreferredSelected(this.parameters.string_get(lookupStrings[24], lookupStrings[0]));
			String key = sourceCombo.getSelectedString();			
			
			// Column Combo
			ArrayList<String> columns;
			if(key.equalsIgnoreCase(lookupStrings[11])) {
				columns = context.getProject().traceTable().columns();
				
				if(trace==false) columns = context.getDatabase().getColumnNames(key);
				
			}
			else columns = context.getDatabase().getColumnNames(key);
			
			columnCombo.setStringArray(columns);
			columnCombo.setPreferredSelected(this.parameters.string_get(lookupStrings[14], lookupStrings[21]));
			
			// First/Second Values
			firstValueField.setText(this.parameters.string_get(lookupStrings[2], ""));
			secondValueField.setText(this.parameters.string_get(lookupStrings[3], lookupStrings[5]));
			
			enabledCheckBox.setSelected(this.parameters.bool_get(lookupStrings[22], false));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	// ------------------
	// Public
	// ------------------
	
	public void setEnabledCheck(boolean check) {
		try {
			enabledCheckBox.setSelected(check);
			parameters.bool_put(lookupStrings[9], enabledCheckBox.isSelected());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void saveSettings() {
		try {
			parameters.string_put(lookupStrings[16],sourceCombo.getSelectedString());
			parameters.string_put(lookupStrings[18],columnCombo.getSelectedString());
			parameters.double_put(lookupStrings[15],Tools_Widget.extractDouble(firstValueField, 0.0, -1e20, 1e20));
			parameters.double_put(lookupStrings[1],Tools_Widget.extractDouble(secondValueField, 0.0, -1e20, 1e20));	
			parameters.bool_put(lookupStrings[9], enabledCheckBox.isSelected());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// ------------------
	// Action Events
	// ------------------
	
	protected void saveAndBroadcast() {
		try {
			saveSettings();
			broadcaster.broadcast(this, null);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			saveAndBroadcast();
		}
		catch(Exception e) { ExceptionMonitor.add(e); } 
	}

	@Override
	public void handleGenericObjectListener(Object broadcaster, Object arg) {
		
		boolean trace = EnsembleHeaderPicker.isTraceActive(); 
		
		try {
			RefractionSession context = RefractionSession.getInstance();
			
			if(broadcaster==sourceCombo) {
				String key = sourceCombo.getSelectedString();
				
				ArrayList<String> columns;
				if(key.equalsIgnoreCase(lookupStrings[11])) {
					columns = context.getProject().traceTable().columns();
					
					if(trace) columns = context.getDatabase().getColumnNames(key);
				}
				else columns = context.getDatabase().getColumnNames(key);
				
				columnCombo.setStringArray(columns);
			}
			saveAndBroadcast();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	// ------------------
	// Global Lookup
	// ------------------
	
	final private static String [] lookupStrings;
	static {
		// Decodes the lookup strings, stored in two encoded blocks
		String[] decoded = new String[25];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 106;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 99;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 76;
			secondPart = true;
		}
		
		lookupStrings = decoded;
	}
}
