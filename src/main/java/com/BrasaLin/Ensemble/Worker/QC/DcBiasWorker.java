package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

//------------------------------------------------------------------------------------------------//

public class DcBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	//---------------------------------------------------------------------------------------------//
	//
	// external
	//
		
		protected ArrayRenormalization renormalizer = new ArrayRenormalization();
		
		protected Ensemble ensemble = null;
		protected float[] traceData = null;
	
	//---------------------------------------------------------------------------------------------//
	//
	// uniqueID
	//
		
		@Override
		public String uniqueID() {		
			return str(3);		
		}	

	//---------------------------------------------------------------------------------------------//
	//
	// storeParameters
	//
	
		protected void storeParameters(boolean sendChangeMessage)
		{
			try {
				if (editorPanel == null) return;
				ParameterTree tree = parameters;
				tree.double_put(str(0),Tools_Widget.extractDouble(thresholdField, 150.0, 50.0, 1e9));
				parameters.bool_put(str(1),biasCheckBox.isSelected());
				if (sendChangeMessage) broadcast(this,str(5));
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// actionPerformed					(ActionListener)
	//
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				storeParameters(true);
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// handleParameterWidgetChanged
	//
		
		public void handleParameterWidgetChanged(Object source) {
			try {
				storeParameters(true);
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	//---------------------------------------------------------------------------------------------//
	//
	// getParametersFromWidget
	//
		
		@Override
		public void getParametersFromWidget() { 
			try {
				if (editorPanel == null) return;
				storeParameters(false);
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

	//---------------------------------------------------------------------------------------------//
	//
	// reloadEditorWidgetFromParams
	//	
	
		public void reloadEditorWidgetFromParams() { 
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// hasEditorWidget
	//	
		
		@Override
		public boolean hasEditorWidget() { return true; }
		
	//---------------------------------------------------------------------------------------------//
	//
	// editorWidget
	//	
		
		protected LinearLayoutWidget editorPanel;
		protected JCheckBox biasCheckBox;
		protected JTextField thresholdField;
		
		@Override
		public JComponent editorWidget() throws Exception { 
			try {
				if (editorPanel == null) {
					editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
					
					boolean hasBias = parameters.bool_get(str(9),true);
					biasCheckBox = new JCheckBox(str(12));
					biasCheckBox.setSelected(hasBias);
					biasCheckBox.addActionListener(this);
					editorPanel.addComponent(biasCheckBox,0);
					
					double threshold = parameters.double_get(str(7),150.0);
					thresholdField = editorPanel.createSubTextField(str(13),Double.toString(threshold),this);
					thresholdField.addActionListener(this);
					
					editorPanel.addStretch(10);
				}
			} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
			return editorPanel;
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// work
	//
		protected Tools_Ensemble tools = new Tools_Ensemble();
		
		protected void work(Ensemble ensemble) throws Exception
		{
			String token = FrequencySpikeWorker.getWorkToken();
			
			try {
				
				this.ensemble = ensemble;
				
				double threshold = parameters.double_get(str(0),150.0);
				boolean hasBias  = parameters.bool_get(str(1),true);
				
				if (Math.abs(threshold) < 4) {
					
					workSucceeded = false;
					errorMessage = str(8);
					
					return;
				}
				
				tools.computeDCBias(ensemble,hasBias,threshold);

			} catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded=false; errorMessage = ex.getMessage(); }
			
			if (token != null) RefractionSession.setFlags(new int[2]);
		}

	//---------------------------------------------------------------------------------------------//
	//
	// outputCount
	//		
	
		public int outputCount() {
			return 1;
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// outputValid
	//
		
		public boolean outputValid(int index) throws Exception { 
			if (index != 0) return false; 
			if (ensemble == null) return false;
			return true;
		}

	//---------------------------------------------------------------------------------------------//
	//
	// outputName
	//
			
			public String outputName(int index) throws Exception {
				if (index == 0) { return str(6); } else { return str(4); }
			}		
	
	//---------------------------------------------------------------------------------------------//
	//
	// output
	//
	
		@Override
		public Ensemble output(int index) throws Exception { 
			if (index == 0) return ensemble;
			return null;
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// lifeCycle
	//
	
		public DcBiasWorker() {
			try {
				workerName = str(2);
				category = str(10);
				description = str(11);
				enabled = true;
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		private static String str(int i){ return strings[i]; }
		private static final String[] strings;
		
		// decodes the string table
		static{
			String[] decoded = new String[14];
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\u0006';
			int position = -1;
			outer: while (true) {
				int key = 5;
				position++;
				String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
							case 0: mask = 99; break;
							case 1: mask = 56; break;
							case 2: mask = 126; break;
							case 3: mask = 104; break;
							case 4: mask = 41; break;
							case 5: mask = 96; break;
							default: mask = 112; break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = ""
									.length();
							chunkLength = '\u000e';
							position = -1;
							break;
					}
					key = 73;
					position++;
					chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
					stage = 0;
				}
			}
		}
			
	//---------------------------------------------------------------------------------------------//

}

//-----------------------------------------------------------------------------------------------//
