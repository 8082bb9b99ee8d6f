package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterRowWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TraceStacker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	FrequencySpikeWorker qualityControl = new FrequencySpikeWorker();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected ArrayList<TraceEntry> entries = new ArrayList<TraceStacker.TraceEntry>();
	protected Ensemble ensemble = null;
	protected float[] stackBuffer = null;
	
	protected JTabbedPane editorPanel;
    protected JTextField windowWidthField;
	protected JTextField maxLagField;
	protected JCheckBox optionCheckBox;
	protected JComboBox<String> sizeCombo;
	protected JCheckBox noiseWeightBox;
	protected JTextField sampleCountField;
	protected JTextField fractionField;
	protected JCheckBox headerWeightBox;
	protected float sampleStep = 4.0f;
	protected float windowHalfWidth = 200.0f;
	protected float maxLag = 60.0f;
	protected boolean alignTraces = false;
	protected float[] scratch = new float[20];
	private static final String[] strings;

	// Decodes the packed string table: each chunk is prefixed by its length and
	// XOR-masked with a per-part key and a 7-entry rolling mask.
	static {
		String[] decoded = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int key = 47;
		boolean secondPart = false;
		char chunkLength = '\u0013';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 77;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 86;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			key = 98;
			chunkLength = '\u0005';
			pos = -1;
		}
		strings = decoded;
	}

	public TraceStacker() {
    	try {
            enabled = true;
            workerName = strings[33];
            description = strings[42];
            category = strings[0];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
    	return strings[1];
    }

	@Override
	public void handleGenericObjectListener(Object src, Object data)
	{
		try {
		    this.broadcast(this, strings[39]);
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object src)
	{
		try {
		    applyWidgets(true);
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void getParametersFromWidget() {
		try {
	    	if (editorPanel == null) return;
		    applyWidgets(false);
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() 
	{
		return true;
	}
	
	public JComponent editorWidget() throws Exception
	{
		try {
			if (editorPanel == null) {
				editorPanel = new JTabbedPane();
				
				RefractionSession.getInstance().prepare();
				LinearLayoutWidget layout;
				{
					layout = LinearLayoutWidget.vert(0, null);
					{
						ParameterRowWidget widget = new ParameterRowWidget(strings[43], 0, 
								parameters, this, strings[17], strings[16],
								strings[53], strings[40]);
						layout.addComponent(widget, 0);
					}	
					{
						ParameterRowWidget widget = new ParameterRowWidget(strings[14], 0, 
								parameters, this, strings[2], strings[48],
								strings[53], strings[56]);
						layout.addComponent(widget, 0);
					}	
					
					{
						LinearLayoutWidget sublayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 
								0, strings[55], 0);
						
						// Stack Size widget
						int stackSize = parameters.int_get(strings[6], 3);
						int selIndex = stackSize/2 - 1;
							
						sizeCombo = new JComboBox<String>();
						for (int i = 1; i < 11; i++) {
							sizeCombo.addItem(String.format(
										strings[46], 
										1 + 2 * i, i));
						}
						sizeCombo.setSelectedIndex(selIndex);
						sizeCombo.addItemListener(this);
						sublayout.addComponent(sizeCombo, 0);
					}
					// Stretch it
					layout.addStretch(10);
					
					// Tab it
					this.editorPanel.addTab(strings[8], layout);
				}
				
				layout = LinearLayoutWidget.vert(0, null);
				{	
					LinearLayoutWidget sublayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 
							0, strings[7], 0);
										
					// Noise computation widget
					//
					double fraction = parameters.double_get(strings[30], 0.03);
					fraction = Math.max(0.01, fraction);
					fraction = Math.min(1.0, fraction);
					this.fractionField = new JTextField(Double.toString(fraction));
		            this.fractionField.addActionListener(this);

					int winSize = parameters.int_get(strings[45], 20);
					winSize = Math.max(5, winSize);
					winSize = Math.min(500, winSize);
					this.sampleCountField = new JTextField(Integer.toString(winSize));
		            this.sampleCountField.addActionListener(this);
					
					this.noiseWeightBox = new JCheckBox(strings[38]);
		            this.noiseWeightBox.addActionListener(this);
					this.noiseWeightBox.setSelected(parameters.bool_get(strings[23], false));
					sublayout.addComponent(noiseWeightBox, 0);
					sublayout.createGapLabel(10);	
					sublayout.addComponent(new JLabel(strings[5]), 0);
					sublayout.addComponent(sampleCountField, 0);
					sublayout.createGapLabel(10);	
					sublayout.addComponent(new JLabel(strings[37]), 0);
					sublayout.addComponent(fractionField, 0);
				}
				{	
					LinearLayoutWidget sublayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 
							0, strings[12], 0);
										
					// Header Weight values
					//
					this.headerWeightBox = new JCheckBox(strings[31]);
		            this.headerWeightBox.addActionListener(this);
		            
					this.headerWeightBox.setSelected(parameters.bool_get(strings[11], false));
					sublayout.addComponent(headerWeightBox, 0);
				}
				// Stretch it
				layout.addStretch(10);
				
				// Tab it
				this.editorPanel.addTab(strings[23], layout);
				
				// Get values of these next two widgets
				//
				double maxLag = parameters.double_get(strings[44], 60);
				double winWidth = parameters.double_get(strings[27], 300);
		
	            this.maxLagField = new JTextField(Double.toString(maxLag));
                this.maxLagField.addActionListener(this);  
                this.windowWidthField = new JTextField(Double.toString(winWidth));
                this.windowWidthField.addActionListener(this);
		
				layout = LinearLayoutWidget.vert(0, null);
				{	
					{
						JLabel label = new JLabel(strings[34]);
						label.setForeground(Color.red);
						label.setBorder(BorderFactory.createRaisedBevelBorder());
						layout.addComponent(label, 0);
					}
					
					{
						this.optionCheckBox = new JCheckBox(strings[32]);
			            this.optionCheckBox.addActionListener(this);  
                        this.optionCheckBox.setSelected(parameters.bool_get(strings[18], false));
						layout.addComponent(optionCheckBox, 0);
					}
					
					{
                    	GridLayoutWidget sublayout = layout.createGridLayoutWidget(3, 0);
						sublayout.addSimple(0, new JLabel(strings[28]), this.windowWidthField);
						sublayout.addSimple(1, new JLabel(strings[49]), this.maxLagField);
					}
					
					// Stretch it
					layout.addStretch(10);
					
					// Tab it
					this.editorPanel.addTab(strings[35], layout);
				}
				
				Tools_FontChanger.changeSizeOfFont(this.editorPanel, -2, null, true);
			}
			return this.editorPanel;
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		    throw e;
		}
	}

    protected void applyWidgets(boolean broadcast) 
    {
        try {
           	int numToStack = 3 + 2 * sizeCombo.getSelectedIndex();
			parameters.int_put(strings[6], numToStack);
			{
				boolean enable = noiseWeightBox.isSelected();
	    	    parameters.bool_put(strings[58], enable);			    
			}						
			{
				double fraction = Tools_Widget.extractDouble(fractionField, 0.03, 0.01, 1.0);
				parameters.double_put(strings[50], fraction);
			}			
			{
		        int winSize = Tools_Widget.extractInteger(sampleCountField, 20, 10, 1000);
				parameters.int_put(strings[29], winSize);
			}
			{
				boolean enable = headerWeightBox.isSelected();
	    	    parameters.bool_put(strings[51], enable);			    
			}
			{
                double winWidth = Tools_Widget.extractDouble(windowWidthField, 300, 50, 500);
				parameters.double_put(strings[27], winWidth);
			}
			{
				double maxLag = Tools_Widget.extractDouble(maxLagField, 50, 20, 500);
	            try {
	                parameters.double_put(strings[44], maxLag);
	                {
	                    boolean enable = optionCheckBox.isSelected();
	                    parameters.bool_put(strings[18], enable);                
	                }
	                if (broadcast) {
	                    broadcast(this, strings[4]);
	                }
	            } catch (Exception e) {
	                throw wrapException(e);
	            }
			}
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public String getColumnName() 
    {
		try {
	        String name = parameters.string_get(strings[41], "");
	        return strings[15] + name;
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	    return "";
	}


	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
		    applyWidgets(true);
		} catch (Exception ex) {
		    ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
		    applyWidgets(true);
		} catch (Exception ex) {
		    ExceptionMonitor.add(ex);
		}
	}

	protected class TraceEntry
	{
		public boolean ready = false;
		public float sampleInterval;
		public float firstSampleCoord;
		public float noiseLevel;
		public float normalization;
		public float headerWeight = 1.0f;
		public float weight = 1.0f;
		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		public float[] resampled;
	}
	
	protected float findBestLag(TraceEntry entryA, TraceEntry entryB)
	{
		try {
			if (!entryA.interpolator.inputValid()) {
				return 0.0f;
			}
			if (!entryB.interpolator.inputValid()) {
				return 0.0f;
			}
			
			float sum;
			float maxDotSoFar = 0;
			float bestLag = 0.0f;
			
			// Search all lags from -maxLag to +maxLag
			for (float lag = -maxLag; lag <= maxLag; lag+=1.0f) {
				// Compute dot product
				sum = 0;
				for (float time = -windowHalfWidth; time < windowHalfWidth; time+=4.0f) {
					float valA = entryA.interpolator.interpolate(time);
					float valB = entryB.interpolator.interpolate(time + lag);
					sum += valA * valB;
				}
				
				if (sum > maxDotSoFar) {
					maxDotSoFar = sum;
					bestLag = lag;
				}
			}
			return bestLag;
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
		
		return 0.0f;
	}
	
	protected void initEntries(Ensemble ens)
	{
		try {
			for (int i = 0; i < ens.traceCount(); i++) {
			    ens.trace(i);
				TraceEntry entry = entries.get(i);
			}			
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}
	
	
	protected void computeWeights(Ensemble ens) 
	{
		try {
			
		// Get parameters
		//
		boolean useHdrWeights = parameters.bool_get(strings[11], false);
		int hdrIndex = -9999;
		if (useHdrWeights) {
			qualityControl.performWork(ens);
			hdrIndex = ens.dictionary().getEntryIndex(strings[47], strings[9]);
		}
		boolean noiseWeights = parameters.bool_get(strings[23], false);
		double dFraction = parameters.double_get(strings[30], 0.03);
		dFraction = Math.max(0.01,  dFraction);
		dFraction = Math.min(1.0, dFraction);
		float fraction =  (float) dFraction;
		
		int winSize = parameters.int_get(strings[45], 20);
		winSize = Math.max(5, winSize);
		winSize = Math.min(500, winSize);
		
		int numSamples = 1 + 2 * (int) (this.windowHalfWidth / this.sampleStep);
		// Fill our vector with empty entries
		while (entries.size() < ens.traceCount()) {
			TraceEntry entry = new TraceEntry();
			entries.add(entry);
		}
		for (int i = 0; i < ens.traceCount(); i++) {
			EnsembleTrace trace = ens.trace(i);
			
			TraceEntry entry = entries.get(i);
			FloatArrayWrapper fdata = trace.data();
			
			entry.ready = false;
			entry.sampleInterval = fdata.getSampleInterval();
			entry.firstSampleCoord = fdata.getFirstSampleCoord_WithShifts();
			entry.noiseLevel = 1.0f;
			entry.normalization = 1.0f;
			entry.headerWeight = 1.0f;
			entry.weight = 1.0f;
			
			if (entry.resampled == null) {
				entry.resampled = new float[numSamples];
			} else if (entry.resampled.length != numSamples) {
				entry.resampled = new float[numSamples];
			}
			
			if (fdata.length() <= 10) continue;
			if (!trace.traceOkay()) continue;
			
			entry.ready = true;
			
			if (scratch.length != fdata.length()) {
				scratch = new float[fdata.length()];
			}
			fdata.copyToArray(scratch);
			
			entry.noiseLevel = 100 * renormalizer.computeNoiseLevel(scratch, winSize);
			// Calculate a default weight based on the trace's noise level
			entry.normalization = 100 / (fraction + entry.noiseLevel);
			
			if (useHdrWeights) {
				final float epsilon = 0.0001f;
				
				// Small header values give large weights
				float quality = trace.header().getFloat(hdrIndex);
				entry.headerWeight = 1.0f/(epsilon + quality * quality);
				// Combine with the trace weight
				entry.weight *= entry.headerWeight;
				
			}
			
			if (noiseWeights) {
				entry.weight *= entry.normalization;
			}
			
			// Apply the weight to the scratch data
			for (int j = 0; j < scratch.length; j++) {
				scratch[j] *= entry.weight;
			}
			
			// The input values have changed, tell the interpolator so that it can recompute
			// the interpolation model.
			entry.interpolator.prepareInput(scratch, entry.firstSampleCoord, entry.sampleInterval);
			
			// Create the entry array of resampled traces.
			for (int j = 0; j < numSamples; j++) {
				float time = -windowHalfWidth + j * sampleStep;
				entry.resampled[j] = entry.interpolator.interpolate(time);
			}
		}
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}

	protected void stackTraces(Ensemble ens)
	{
		try {
			// Get our parameter values
			//
			int numStacked = parameters.int_get(strings[6], 3);
			int stackHalfWidth = numStacked / 2;
			stackHalfWidth = Math.max(1, stackHalfWidth);
			stackHalfWidth = Math.min(10, stackHalfWidth);
	
			// Create a temporary for the stacked samples so that we don't have to 
			// create them on-the-fly
			float[] stackedSamples = new float[10];
			
			// Stack each trace with its neighbours
			//
			for (int i = 0; i < ens.traceCount(); i++) {
				TraceEntry entry = entries.get(i);
				EnsembleTrace trace = ens.trace(i);
				FloatArrayWrapper fdata = trace.data();
	
				if (!entry.interpolator.inputValid()) continue;
				if (fdata.length() <= 10) continue;
				if (stackedSamples.length != fdata.length()) {
					stackedSamples = new float[fdata.length()];
				}
				for (int j = 0; j < stackedSamples.length; j++) {
					stackedSamples[j] = 0.0f;
				}
				
				
				float firstSampleCoord = fdata.getFirstSampleCoord_WithShifts();
				float sampleInterval = fdata.getSampleInterval();
	
				int numContrib = 0;
				for (int j = i - stackHalfWidth; j <= i + stackHalfWidth; j++) {
					// Does this trace index exist?
					if (j < 0) continue;
					if (j >= ens.traceCount()) break;
					
					TraceEntry neighbor = entries.get(j);
					if (!neighbor.ready) continue;
					if (!neighbor.interpolator.inputValid()) continue;
					
					++numContrib;
					
					float bestLag = 0.0f;
					if (alignTraces) {
						bestLag = findBestLag(entry, neighbor);
					}
	
					float stackCoord = firstSampleCoord;
					for (int s = 0; s < stackedSamples.length; s++) {
						float value = neighbor.interpolator.interpolate(stackCoord + bestLag);
						stackedSamples[s] += value;
						stackCoord += sampleInterval;
					}
				}
	
				if (numContrib >= 2) {
					float scale = 1.0f / numContrib;
					for (int s = 0; s < stackedSamples.length; s++) {
						stackedSamples[s] *= scale;
					}
					
					fdata.insertArray(stackedSamples, stackedSamples.length);
				}
			}
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		}
	}
	
	@Override
	protected void work(Ensemble ens) throws Exception
	{
		try {
			ensemble = ens;
			
			// Get parameters
			//
			parameters.int_get(strings[26], 3);
			alignTraces = parameters.bool_get(strings[10], false);
			windowHalfWidth = (float) parameters.double_get(strings[19], 300.0);
			maxLag = (float) parameters.double_get(strings[13], 50.0);
			
			String sortKey1 = parameters.string_get(strings[20], strings[24]);
			String sortKey2 = parameters.string_get(strings[21], strings[54]);
			
			String partitionKeyName = parameters.string_get(strings[36], strings[53]);
			String partitionMaxCoord = parameters.string_get(strings[22], strings[25]);
			
			// Partition the data into bins based on the coordinates that we're stacking along
			//
			com.SoldeBex.Ensemble.EnsembleGroupManager binners = new com.SoldeBex.Ensemble.EnsembleGroupManager();
			binners.setParentEnsemble(ensemble);
			binners.prepareGroupsBasedOnInteger(partitionKeyName, partitionMaxCoord);
			for (int i = 0; i < binners.groups.size(); i++) {
				com.SoldeBex.Ensemble.EnsembleGroupManager.GroupInfo groupInfo = binners.groups.get(i);			
				Ensemble binnedResult = groupInfo.ensemble;
				
				// Sort those trace vectors
				//
				binnedResult.sortInt(0, sortKey1, sortKey2, strings[53], strings[52]);	
				
				// Make sure there are enough traces for the operation that we want
				//
				if (binnedResult.traceCount() < 5) continue;
				
				// Compute the per-trace weights and interpolators
				//
				computeWeights(binnedResult);
				
				// Stack them
				stackTraces(binnedResult);
			}
			
		} catch (Exception e) {
		    ExceptionMonitor.add(e);
		    workSucceeded = false;
		    errorMessage = e.getMessage();
		}
	}
	
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int index) throws Exception
	{
		try {
			if (index != 0) return false;
			return ensemble != null;
		} catch (Exception e) {
		    throw wrapException(e);
		}
	}

	
	public String outputName(int index) throws Exception
	{
		try {
			if (index == 0) {
				return strings[3];
			}
		} catch (Exception e) {
		    throw wrapException(e);
		}
		
		return strings[57];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try {
			if (index ==0) return ensemble;
			return null;
		} catch (Exception e) {
		    throw wrapException(e);
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() 
	{
	}

	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
