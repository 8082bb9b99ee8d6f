package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Filters each gather in the 2D Fourier domain over a gated time window resampled at 4 ms.
public class NoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    SpikeFrequencyWorker qcWorker = new SpikeFrequencyWorker();
    protected FFT_2D_Wrapper fft2D = new FFT_2D_Wrapper();
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
    
    protected Ensemble outputEnsemble = null;
    protected float[] resampleBuffer = null;

    
    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget lowPercentSlider;
    protected SliderWidget highPercentSlider;
    protected JTextField gateWidthField;
    protected JTextField noiseThresholdField;
    protected JTextField startTimeField;
    protected JTextField windowLengthField;
    
    protected float[] sampleBuffer = new float[20];

    protected int tracesOkay = 0;

    double lowCutFraction = 0.2;
    double highCutFraction = 0.2;
    double startTime = 0.2;
    double windowLength = 0.2;
    int sampleCount = 100;
    double gateWidth = 0.2;
    double noiseThreshold = 0.2;

    private static final String[] labels;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[33];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        decode: while (true)
        {
            int key = 24;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true)
                {
                    if (chars.length <= index)
                    {
                        String value = new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength)
                                {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength)
                                {
                                    chunkLength = source.charAt(position);
                                    continue decode;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 62;
                        position++;
                        chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 118;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
    
    public NoiseFilterWorker()
    {
        try
        {
            configured = true;
            displayName = labels[1];
            category = labels[28];
            description = labels[23];
            active = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    

    @Override
    public String uniqueID()
    {
        return labels[14];
    }
    
    @Override
    public void handleParameterWidgetChanged(Object source)
    {
               
        try
        {
            storeParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);       
        }
        
    }
    
    @Override
    public void getParametersFromWidget()
    {

        try
        {
            if (layoutWidget == null)
                return;
     
            storeParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);       
        }
    }
    
    @Override
    public boolean hasEditorWidget()
    {
        
        return true;
        
    }
    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layoutWidget == null)
            {
                layoutWidget = LinearLayoutWidget.vert(0, null);
                
                RefractionContext refractionContext = RefractionContext.getInstance();
                double value;
                int iTemp;
                refractionContext.initialize();
                
                JLabel explanatoryLabel = new JLabel(labels[25]);
                explanatoryLabel.setForeground(Color.blue);
                explanatoryLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                layoutWidget.addComponent(explanatoryLabel, 0);
            iTemp = (int)(parameters.double_get(labels[16], 20.0));
                lowPercentSlider = new SliderWidget(this, null, labels[13], 0, iTemp, 1.0, 99.0);
                lowPercentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(lowPercentSlider, 0, null, true);
                layoutWidget.addComponent(lowPercentSlider, 0);
                
                iTemp = (int)(parameters.double_get(labels[4], 20.0));
                highPercentSlider = new SliderWidget(this, null, labels[32], 0, iTemp, 1.0, 99.0);
                highPercentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(highPercentSlider, 0, null, true);
                layoutWidget.addComponent(highPercentSlider, 0);
                
                GridLayoutWidget gridLayout = layoutWidget.createGridLayoutWidget(3, 0);
                int i = 0;
                
                value = parameters.double_get_range(labels[21], -300.0, -2000.0, 0.0);
                startTimeField = new JTextField(Double.toString(value));
                startTimeField.addActionListener(this);
                gridLayout.addComponent(new JLabel(labels[6]), i, 0);
                gridLayout.addComponent(startTimeField, i++, 1, 0.0, 10.0, 1, 1);
                
                value = parameters.double_get_range(labels[5], 500.0, 200.0, 2000.0);
                windowLengthField = new JTextField(Double.toString(value));
                windowLengthField.addActionListener(this);
                gridLayout.addComponent(new JLabel(labels[24]), i, 0);
                gridLayout.addComponent(windowLengthField, i++, 1, 0.0, 10.0, 1, 1);
                
                value = parameters.double_get_range(labels[12], 200.0, 50.0, 2000.0);
                gateWidthField = new JTextField(Double.toString(value));
                gateWidthField.addActionListener(this);
                gridLayout.addComponent(new JLabel(labels[2]), i, 0);
                gridLayout.addComponent(gateWidthField, i++, 1, 0.0, 10.0, 1, 1);
                
                value = parameters.double_get_range(labels[26], 0.7, 0.01, 0.99);
                noiseThresholdField = new JTextField(Double.toString(value));
                noiseThresholdField.addActionListener(this);
                gridLayout.addComponent(new JLabel(labels[22]), i, 0);
                gridLayout.addComponent(noiseThresholdField, i++, 1, 0.0, 10.0, 1, 1);
                
                layoutWidget.addStretch(10);
            }
            
            return layoutWidget;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    

    protected class TraceState
    {
        protected TraceState()
        {
            RefractionContext[] cancelState = FilterCancelCheck.checkCancelled();
            this.valid = false;
            this.midGain = 1.0F;
            this.highGain = 1.0F;
            this.interpolator = new CubicTraceInterpolator();
            if (cancelState != null)
                RefractionContext.register(new int[4]);
        }
        
        public boolean valid;
        public float sampleInterval;
        public float startCoord;
        public float noiseLevel;
        public float lowGain;
        public float midGain;
        public float highGain;
        public CubicTraceInterpolator interpolator;
        public float[] filteredSamples;
    };
    

    
    
    protected void storeParameters(boolean needNotification)
    {

        try
        {
            ParameterTree tree = this.parameters;
            double value;
            tree.double_put(labels[27], highPercentSlider.getDoubleValue());
            
            tree.double_put(labels[7], lowPercentSlider.getDoubleValue());
            
            value = Tools_Widget.extractDouble(startTimeField, -300.0, -2000.0, 0.0);

            tree.double_put(labels[19], value);
            
            value = Tools_Widget.extractDouble(windowLengthField, 500.0, 200.0, 2000.0);
            tree.double_put(labels[30], value);

            value = Tools_Widget.extractDouble(gateWidthField, 200.0, 50.0, 2000.0);
            tree.double_put(labels[11], value);
                        
            value = Tools_Widget.extractDouble(noiseThresholdField, 0.2, 0.01, 0.99);
            tree.double_put(labels[29], value);
            
            if (needNotification)
                broadcast(this, labels[8]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void reloadEditorWidgetFromParams()
    {
    }
    
    @Override
    public String getColumnName()
    {

        try
        {
        String Orderconstant = parameters.string_get(labels[10], "");
        return labels[31] + Orderconstant;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        
        try
        {
            storeParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);    
        }
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {

        try
        {
            storeParameters(true);
        }
        catch (Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
    }
    
    // Interpolates the filtered 4 ms window back onto each trace's own sampling.
    protected void resampleTraces(Ensemble ensemble)
    {
    	RefractionContext[] cancelState = FilterCancelCheck.checkCancelled();
        try
        {
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
            {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                TraceState ts = this.traceStates.get(traceIndex);
                FloatArrayWrapper traceData = trace.data();
    
                if (cancelState != null)
                    break;
                if (this.resampleBuffer == null)
                    this.resampleBuffer = new float[traceData.length()];
                if (this.resampleBuffer.length != traceData.length())
                    this.resampleBuffer = new float[traceData.length()];
                
                traceData.copyToArray(this.resampleBuffer);
                
                ts.interpolator.prepareInput(ts.filteredSamples, (float)(this.startTime), (float)4.0);
                for (int i = 0; i < traceData.length(); ++i)
                {
                    float tCoord = ts.startCoord + i * ts.sampleInterval;
                    this.resampleBuffer[i] = ts.interpolator.interpolate(tCoord);
                    if (cancelState != null)
                        break;
                }
                
                traceData.insertArray(this.resampleBuffer, this.resampleBuffer.length);
                if (cancelState != null)
                    break;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    // Samples each usable trace on a 4 ms grid and zeroes traces whose noise level exceeds the threshold.
    protected void prepareTraces(Ensemble ensemble)
    {
    	RefractionContext[] cancelState = FilterCancelCheck.checkCancelled();

    	try
        {
            while (this.traceStates.size() < ensemble.traceCount())
            {
                this.traceStates.add(new TraceState());
                if (cancelState != null)
                    return;
            }
            int renormalizerSmoothWidth = (int)(0.5 + this.gateWidth / 4.0);
            this.tracesOkay = 0;
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex)
            {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                TraceState ts = this.traceStates.get(traceIndex);
                FloatArrayWrapper traceData = trace.data();

                ts.valid = false;
                
                ts.sampleInterval = traceData.getSampleInterval();
                ts.startCoord = traceData.getFirstSampleCoord_WithShifts();
                ts.noiseLevel = 1.0F;
                ts.lowGain = 1.0F;
                ts.midGain = 1.0F;
                ts.highGain = 1.0F;

                if (cancelState != null)
                    break;
                if (ts.filteredSamples == null)
                    ts.filteredSamples = new float[this.sampleCount];
                if (ts.filteredSamples.length != this.sampleCount)
                    ts.filteredSamples = new float[this.sampleCount];
                
                if (traceData.length() > 10 && trace.traceOkay())
                {
                    this.tracesOkay++;
                    ts.valid = true;
                    if (this.sampleBuffer.length <= traceData.length())
                        this.sampleBuffer = new float[100 + traceData.length()];
                    traceData.copyToArray(this.sampleBuffer);
                    ts.interpolator.prepareInput(this.sampleBuffer, ts.startCoord, ts.sampleInterval);
                    
                    for (int i = 0; i < this.sampleCount; ++i)
                    {
                        float t = (float)(this.startTime + i * 4.0F);
                        ts.filteredSamples[i] = ts.interpolator.interpolate(t);
                        if (cancelState != null)
                            break;
                    }
                    
                    ts.noiseLevel = this.renormalizer.computeNoiseLevel(ts.filteredSamples, renormalizerSmoothWidth);
                    
                    if (ts.noiseLevel > this.noiseThreshold)
                    {
                        for (int i = 0; i < this.sampleCount; ++i)
                        {
                        	ts.filteredSamples[i] = 0.0F;
                        	if (cancelState != null)
                        		break;
                        }
                    }
                }
                if (cancelState != null)
                    break;
                
            }
        }
    	catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected void work(Ensemble inputEnsemble) throws Exception
    {
    	RefractionContext[] cancelState = FilterCancelCheck.checkCancelled();
    try
    {
    	this.outputEnsemble = inputEnsemble;
    
    	ParameterTree paramTree = this.parameters;
    	this.lowCutFraction = 0.01 * paramTree.double_get(labels[7], 20.0);
    	this.highCutFraction = 0.01 * paramTree.double_get(labels[27], 35.0);
    	this.startTime = paramTree.double_get_range(labels[19], -300.0, -2000.0, 0.0);
    	this.windowLength = paramTree.double_get_range(labels[30], 500.0, 200.0, 2000.0);
        this.sampleCount = (int)(0.5 + this.windowLength / 4.0);
        this.gateWidth = paramTree.double_get_range(labels[11], 200.0, 50.0, 2000.0);
        this.noiseThreshold = paramTree.double_get_range(labels[29], 0.2, 0.01, 0.99);

        EnsembleGroupManager gm = new EnsembleGroupManager();
        gm.setParentEnsemble(this.outputEnsemble);
        gm.prepareGroupsBasedOnInteger(labels[9], labels[3]);

        for (int groupIndex = 0; groupIndex < gm.groups.size(); ++groupIndex)
            {
            Ensemble ensembleGather = ((EnsembleGroupManager.GroupInfo) gm.groups.get(groupIndex)).ensemble;
            ensembleGather.sortInt(0, labels[15], labels[18], labels[15], labels[17]);
            
            if (cancelState != null)
                break;
            if (ensembleGather.traceCount() < 5)
                continue;
            this.prepareTraces(ensembleGather);
            FFT_2D_Wrapper fft2D = new FFT_2D_Wrapper();
            if (this.tracesOkay != ensembleGather.traceCount())
                continue;

            fft2D.setExternalDimensions(this.sampleCount, this.tracesOkay);

            for (int traceIndex = 0; traceIndex < this.tracesOkay; ++traceIndex)
            {
		        fft2D.insertColumn_Float(traceIndex, traceStates.get(traceIndex).filteredSamples);
		        if (cancelState != null)
		            break;
            }

            fft2D.forward();
            fft2D.filter(highCutFraction, lowCutFraction);
            fft2D.inverse();

            for (int traceIndex = 0; traceIndex < this.tracesOkay; ++traceIndex)
            {
                fft2D.getColumn_Float(traceIndex, this.traceStates.get(traceIndex).filteredSamples);
                if (cancelState != null)
                    return;
            }

            resampleTraces(ensembleGather);
            if (cancelState != null)
                break;
        }
        
    }
    catch (Exception e)
    {
        ExceptionMonitor.add(e);
        this.succeeded = false;
        this.errorMessage = e.getMessage();
    }
    }
    
    public int outputCount()
    {
        return 1;
    }
    
    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex != 0)
                return false;
            return outputEnsemble != null;
        }
        catch (Exception e)
        {
        	throw passThrough(e);
        }
    }
    
    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
                return labels[0];
        }
        catch (Exception e)
        {
        	throw passThrough(e);
        }
        return labels[20];
    }
    
    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
                return outputEnsemble;
            else
                return null;
        }
        catch (Exception e)
        {
        	throw passThrough(e);
        }
    }
    private static Exception passThrough(Exception x)
    {
    	return x;
    }
}
