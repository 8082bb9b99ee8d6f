package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	
	private static final String[] lookupStrings;
	
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	
	public void actionPerformed(ActionEvent event) {
		try {
			applyParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected Ensemble inputEnsemble = null;
	
	protected JCheckBox biasCheckBox;
	
	protected JTextField biasTextField;
	
	protected float[] traceData = null;
	
	public void handleParameterWidgetChanged(Object sender) {
		try {
			applyParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (this.editorPanel == null) {
				return;
			}
			applyParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean hasEditorWidget() {
		return true;
	}

	protected LinearLayoutWidget editorPanel;

	public JComponent editorWidget() throws Exception {
		try {
			if (this.editorPanel == null) {
				this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				boolean enabled = parameters.bool_get(lookupStrings[0], true);
				
				biasCheckBox = new JCheckBox(lookupStrings[4]);
				
				biasCheckBox.setSelected(enabled);
				
				biasCheckBox.addActionListener(this);
				
				this.editorPanel.addComponent(this.biasCheckBox, 0);
				
				double bias = parameters.double_get(lookupStrings[12], 150.0);
				
				this.biasTextField = editorPanel.createSubTextField(lookupStrings[3], Double.toString(bias), this);
				
				this.biasTextField.addActionListener(this);
				
				this.editorPanel.addStretch(10);
				
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return this.editorPanel;
	}
	
	public DCBiasWorker() {
		try {
			title = lookupStrings[8];
			description = lookupStrings[11];
			category = lookupStrings[9];
			configurable = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void applyParameters(boolean notifyParent) {
		try {
			if (this.editorPanel == null) {
				return;
			}
			this.parameters.double_put(lookupStrings[12], Tools_Widget.extractDouble(this.biasTextField, 150.0, 50.0, 1.0E9));
			this.parameters.bool_put(lookupStrings[0], this.biasCheckBox.isSelected());
			if (notifyParent) {
				this.broadcast(this, lookupStrings[13]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void reloadEditorWidgetFromParams() {}
	
	public String uniqueID() {
		return lookupStrings[5];
	}
	
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index == 0) {
				return this.inputEnsemble != null;
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
		return false;
	}

	public String outputName(int index) throws Exception {
		try {
			switch(index){
			case 0:
				return lookupStrings[1];
			default:
				return lookupStrings[10];	
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
	}
	
	public Ensemble output(int index) throws Exception {
		try {
			switch(index){
			case 0: 
				return this.inputEnsemble; 
			default:
				return null;
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
	}
	
	protected void work(Ensemble input) throws Exception {
		SpikeFrequencyWorker.getRefractionCache();
		try {
			this.inputEnsemble = input;
			
			double bias = parameters.double_get(lookupStrings[6], 150.0);
			
			boolean subtractMean = parameters.bool_get(lookupStrings[7], true);
			
			if (Math.abs(bias) < 4.0) {
				// Not a valid bias adjustment
				this.workSucceeded = false;
				this.errorMessage = lookupStrings[2];
				return;
			}
			
			this.ensembleTools.computeDCBias(input, subtractMean, bias);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			workSucceeded = false;
		}
		try {
			if (RefractionContext.current() != null) {
				SpikeFrequencyWorker.setRefractionCache(new RefractionContext[1]);
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
	}
	
	private static Exception unwrap(Exception e) {
		return e;
	}
	
	// Decodes the string table used by this worker.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 56;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 60;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 1;
			secondBlock = true;
		}
		lookupStrings = decoded;
	}

}
