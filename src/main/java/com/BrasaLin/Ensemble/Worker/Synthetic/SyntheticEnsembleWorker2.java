/*
 * Generates synthetic multi-trace ensembles as a data source that takes no input. prepareSource
 * must run first: it builds receiver points every 50 units from 0 and source points every 50 units
 * from 25, and gives each point a timing profile from interpolateRamp and scaledRatio. Each
 * hasMoreEnsembles call then takes the next source point and rebuilds the one shared ensemble,
 * with a trace for every receiver inside the offset window. nextEnsemble returns that same object,
 * so each call overwrites the ensemble from the previous one. The editor widget fields are copied
 * into the shared parameters store by getParametersFromWidget.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base {
    /**
     * Set only by work and returned as output channel 0; the synthetic path never assigns it.
     */
    protected Ensemble              outputEnsemble      =   null;

    /**
     * Receiver points at offsets 0, 50, 100, and so on; every ensemble draws its traces from this
     * list.
     */
    protected ArrayList<SyntheticPoint> primaryPoints   =   new ArrayList<SyntheticPoint>();
    /**
     * Source points at offsets 25, 75, and so on; one ensemble is produced per entry, in order.
     */
    protected ArrayList<SyntheticPoint> points          =   new ArrayList<SyntheticPoint>();
    /**
     * Index into points of the next source to model; it also drives percentDone.
     */
    protected int                   currentIndex        =   0;
    /**
     * Reused for every ensemble; hasMoreEnsembles clears its traces before refilling it.
     */
    protected Ensemble              ensemble            =   new Ensemble();

    protected LinearLayoutWidget    layoutWidget        =   null;
    protected JTextField            rateField;
    protected JTextField            spacingField;
    protected JTextField            minDistanceField;
    protected JTextField            midDistanceField;
    protected JTextField            windowField;
    protected JTextField            cutoffField;
    protected JTextField            frequencyField;
    protected JTextField            bandwidthField;
    protected JTextField[]          lowFields;
    protected JTextField[]          highFields;

    /**
     * Per-point values set by prepareSource: gain comes from the ramp profile, while delay and
     * spread are derived from gain and feed the event timing in hasMoreEnsembles.
     */
    protected class SyntheticPoint {
        public int              index;
        public double           offset;
        public double           gain;
        public double           delay;
        public double           spread;
    }

    /**
     * Text constants looked up by fixed index for parameter keys, header entry names, labels and
     * identifiers.
     */
    private static final String[] STRINGS;
    static {
            // The string table is decoded from two data parts made of length-prefixed chunks
            String[] table = new String[58];
            int tableIndex = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = 3;
            int pos = -1;
            boolean lastPart = false;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] ^= (char)(3 ^ (k % 7 == 4 ? 29 : (k % 7 == 3 ? 40 : (k % 7 == 2 ? 71 : (k % 7 == 1 ? 14 : (k % 7 == 0 ? 23 : (k % 7 == 6 ? 93 : (k % 7 == 5 ? 110 : 0))))))));
                }
                table[tableIndex++] = new String(chars).intern();
                if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                lastPart = true;
                data = "";
                dataLength = "".length();
                chunkLength = '\t';
                pos = -1;
            }
            STRINGS = table;
    }


    public SyntheticEnsembleWorker2() {
        super();

        try {
            // Marks the worker as a pure source: it accepts no input and does not modify any
            // input.
            workerName		=	STRINGS[48];
            category		=	STRINGS[46];
            description		=	STRINGS[18];
            acceptsInput		=	false;
            modifiesInput		=	false;
            isSource		=	true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String uniqueID() {
        return STRINGS[34];
    }

    /**
     * Returns a trapezoid profile over freq: fa below 5000, a linear rise to fb at 6000, flat fb
     * up to 6000+elevation, a linear fall back to fa by 7000+elevation, then fa again. With
     * fa=1000, fb=1300 and elevation=8000, freq 5500 gives 1000+300*500/1000 = 1150, and 14500
     * gives 1150 on the way down. If the ranges overlap, the rising segment is tested first and
     * wins.
     */
    public double interpolateRamp(double freq, double fa, double fb, double elevation) {
        try {
            double _fa  =   5000;
            double _fb  =   6000;
            double _fc  =   6000+elevation;
            double _fd  =   7000+elevation;

            if ((freq >= _fa) && (freq <= _fb)) {
                return (fa + (((fb - fa ) * (freq - _fa)) / (_fb - _fa)));
            }
            if ((freq >= _fc) && (freq <= _fd)) {
                return (fb + (((fa - fb ) * (freq - _fc)) / (_fd - _fc)));
            }
            else {
                return ((freq >= _fb) && (freq <= _fc)) ? (fb) : (fa);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return 1000;
    }

    /**
     * Returns 1000*numerator/divisor; prepareSource passes gain as divisor, so vh=50 and gain=1000
     * give a delay of 50.
     */
    public double scaledRatio(double divisor, double numerator) {
        return (1000 * numerator / divisor);
    }

    @Override
    public boolean prepareSource() {
        try {
            // Pull values from user input
            getParametersFromWidget();

            // Both lists and the cursor are reset, so calling prepareSource again restarts the run
            // from the first source.
            primaryPoints.clear();
            points.clear();
            currentIndex    =   0;
            
			double			faultFq, vh, vl, dh, spacing, vp;
            int             traceIndex      =   1000;
			
			faultFq			=   parameters.double_get(STRINGS[30],         20000);
			vh				=   parameters.double_get(STRINGS[19],              50);
			vl				=   parameters.double_get(STRINGS[27],              1300);
			dh				=   parameters.double_get(STRINGS[33],           1000);
			spacing			=   parameters.double_get(STRINGS[40],         8000);
			vp              =   parameters.double_get(STRINGS[39],              2000);

			// Keeps vp at least 200 above vl. Gain lies between dh and vl, so when dh does not
			// exceed vl the spread square root below stays positive. The adjusted value is stored
			// for the velocity that hasMoreEnsembles reads.
			vp              =   Math.max(vp, vl+200);
			parameters.double_put(STRINGS[17], vp);

            // With faultFq=20000 this yields 401 receiver points, at offsets 0 to 20000 with
            // indices 1000 to 1400.
            for (double sf = 0; sf <= faultFq; sf += 50) {
                SyntheticPoint point    =   new SyntheticPoint();

                point.index     =   traceIndex;
                point.offset    =   sf;
                point.gain      =   interpolateRamp(sf, dh, vl, spacing);
                point.delay     =   scaledRatio(point.gain, vh);
                // With vh=50, vp=2000 and gain=1000: 50*sqrt(4e6-1e6)/(2000*1000) is about 0.0433.
                point.spread    =   (vh * Math.sqrt((vp * vp) - (point.gain * point.gain))) / (vp * point.gain);

                primaryPoints.add(point);

                ++traceIndex;
            }

            // Source indices also start at 1000, so the source at offset 25 has the same index as
            // the receiver at offset 0.
            traceIndex      =   1000;

            // Offsets 25 to 19975 give 400 source points, one fewer than the receivers.
            for (double sf = 25; sf <= faultFq; sf += 50) {
                SyntheticPoint point    =   new SyntheticPoint();

                point.index     =   traceIndex;
                point.offset    =   sf;
                point.gain      =   interpolateRamp(sf, dh, vl, spacing);
                point.delay      =   scaledRatio(point.gain, vh);
                point.spread    =   (vh * Math.sqrt((vp * vp) - (point.gain * point.gain))) / (vp * point.gain);

                points.add(point);

                ++traceIndex;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return true;
    }

    @Override
    public boolean hasMoreEnsembles() {
        try {
            // Iteration ends once every source point has produced an ensemble.
            if (currentIndex >= points.size()) {
                return false;
            }

            // Prints a message once, when the cursor reaches the midpoint of the source list.
            if (currentIndex == points.size()/2) {
                System.out.println(STRINGS[10]);
            }

            double window       =   parameters.double_get(STRINGS[23], 3000);
            double sampleRate   =   parameters.double_get(STRINGS[32], 3000);
            float ricePeriod   =   0.012F;
            float riceWidth    =   0.007F;

            SyntheticPoint source   =   points.get(currentIndex);

            ensemble.clearTraces(false);

            int traceIdx    =   ensemble.dictionary().addEntry(STRINGS[26], STRINGS[22], DataType.Int);
            int srcIdx      =   ensemble.dictionary().addEntry(STRINGS[12], STRINGS[3], DataType.Int);
            int srcOffset   =   ensemble.dictionary().addEntry(STRINGS[54], STRINGS[11], DataType.Double);
            int srcGain     =   ensemble.dictionary().addEntry(STRINGS[54], STRINGS[16], DataType.Double);
            int srcSpread   =   ensemble.dictionary().addEntry(STRINGS[54], STRINGS[56], DataType.Double);
            int rcvrIdx     =   ensemble.dictionary().addEntry(STRINGS[8], STRINGS[28], DataType.Int);
            int rcvrOffset  =   ensemble.dictionary().addEntry(STRINGS[35], STRINGS[52], DataType.Double);
            int rcvrGain    =   ensemble.dictionary().addEntry(STRINGS[35], STRINGS[37], DataType.Double);
            int rcvrSpread  =   ensemble.dictionary().addEntry(STRINGS[35], STRINGS[41], DataType.Double);

            // Five layers, each with its own depth-like value dh[n] and velocity vp[n], read under
            // the key plus the layer number, with defaults 500+200n and 2000+200n.
            double[]    dh      =   new double[5];
            double[]    vp      =   new double[5];
            for (int n = 0; n < dh.length; ++n) {
                dh[n]   =	parameters.double_get(STRINGS[32]+Integer.toString(n), 500+(n*200));
                vp[n]   =	parameters.double_get(STRINGS[21]+Integer.toString(n), 2000+(n*200));
            }

            // Sample interval factor: sample n lies at time 0.001*n*r, i.e. 0.004*n. A sampleRate
            // of 3000 gives 750 samples spanning 0 to 2.996.
            float	r	=	4;
            int     traceSamples	=	(int)(sampleRate / r);

            // One buffer serves every trace in this ensemble, which is why it is zeroed per trace
            // below.
            float[] buffer  =   new float[traceSamples];

            // FORWARD MODEL CALCULATION
            double velocity	    =   parameters.double_get(STRINGS[17], 2000);

            for (SyntheticPoint rcvr : primaryPoints) {
                double offset   =   Math.abs(rcvr.offset - source.offset);
                // Only receivers within window of the source are traced. With window 3000 and a
                // source at 10025, receivers 7050 to 13000 qualify, which is 120 traces.
                if (offset > window) {
                    continue;
                }

                // Set up the trace
                EnsembleTrace   trace   =   ensemble.addTrace();

                trace.header().putInt(traceIdx, 1);
                trace.header().putInt(srcIdx, source.index);
                trace.header().putDouble(srcOffset, source.offset);
                // The gain and spread headers get the fixed values 0 and 1000; the point's
                // computed values affect only event timing.
                trace.header().putDouble(srcGain, 0);
                trace.header().putDouble(srcSpread, 1000);
                trace.header().putInt(rcvrIdx, rcvr.index);
                trace.header().putDouble(rcvrOffset, rcvr.offset);
                trace.header().putDouble(rcvrGain, 0);
                trace.header().putDouble(rcvrSpread, 1000);

                // Fill the trace arrays with 0;
                for (int n = 0; n < traceSamples; ++n) {
                    buffer[n] = 0;
                }

                // Calculate the effect of primaries
                for (int i = 0; i < dh.length; ++i) {
                    // The float literal 0.001F is widened to double here. The time is
                    // sqrt((0.001*dh)^2 + (offset/vp)^2) plus both point delays scaled by 0.001.
                    // For dh=500, vp=2000 and offset=1000 the root part is sqrt(0.25+0.25), about
                    // 0.707.
                    double vertical =   0.001F * dh[i];
                    double total    =   vertical * vertical;
                    vertical        =   offset / vp[i];
                    total          +=   vertical * vertical;
                    total           =   Math.sqrt(total);
                    total          +=   0.001 * (source.delay + rcvr.delay);

                    for (int n = 0; n < traceSamples; ++n) {
                        float	t           =   (float) Math.abs(total - 0.001*n*r);
                        
                        // Damped cosine wavelet in the distance t from the event time: it is 1 at
                        // t=0, and its envelope decays with period 0.012.
                        float   ricer       =   (float) (Math.exp(0 - t/ricePeriod) * Math.cos(t/riceWidth));
                        // Math.random is in [0,1), so this noise is in (-0.25, 0.25]. It is added
                        // once per layer, so each sample collects five noise terms.
                        float   stir        =   0.5F * (0.5F - (float) Math.random());

                        ricer               =   (3)*ricer + stir;
                        buffer[n]          +=   ricer;
                    }
                }

                // now to introduce the fault hyperbola
                double  primaries   =   source.spread + rcvr.spread + offset / velocity;
                double  vm          =   0.5 * (rcvr.gain + source.gain);
                double  hyperbola   =   offset / vm;
                double  delay       =   Math.min(hyperbola, primaries);

                for (int n = 0; n < traceSamples; ++n) {
                    float	t   =   (float) Math.abs(delay - 0.001*n*r);
                    
                    float   ricer       =   (float) (Math.exp(0 - t/ricePeriod) * Math.cos(t/riceWidth));

                    // Unlike the layer events, this event gets no noise.
                    ricer               =   (3)*ricer;
                    buffer[n]          +=   ricer;
                }

                trace.data().insertArray(buffer, traceSamples);
                trace.data().setSampleInterval(r);
                trace.data().setFirstSampleCoord(0);
            }

            // The cursor advances only when the whole ensemble was built. An exception logs,
            // returns false and ends iteration.
            ++currentIndex;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
        
        return true;
    }

    @Override
    public double percentDone() {
        // The added 0.01 keeps the divisor nonzero for an empty list; 200 of 400 sources reports
        // about 49.999.
        return (100.00 * currentIndex)/(0.01+points.size());
    }

    @Override
    public Ensemble nextEnsemble() {
        // Returns the shared instance that the last hasMoreEnsembles call filled; it changes on
        // the next call.
        return ensemble;
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the widget exists, parameters keep their stored or default values.
            if (layoutWidget == null) {
                return;
            }

            // Layer values are stored under a key plus the layer number, one pair per row of
            // lowFields and highFields.
            for (int n = 0; n < lowFields.length; ++n) {
                parameters.double_put(STRINGS[13]+Integer.toString(n), Tools_Widget.extractDouble(lowFields[n], 500, 100, 3000));
                parameters.double_put(STRINGS[7]+Integer.toString(n), Tools_Widget.extractDouble(highFields[n], 2000, 500, 100000));
            }
            
			parameters.double_put(STRINGS[57],		Tools_Widget.extractDouble(spacingField,	50,		10, 200	                        ));
			parameters.double_put(STRINGS[42],	Tools_Widget.extractDouble(minDistanceField, 1000,   800, 3000	                    ));
			parameters.double_put(STRINGS[47],	Tools_Widget.extractDouble(midDistanceField, 1500,   1000, 4000	                    ));
			parameters.double_put(STRINGS[36],	Tools_Widget.extractDouble(windowField, 8000,   2000, 20000	                    ));
			parameters.double_put(STRINGS[17],	Tools_Widget.extractDouble(cutoffField, 2000,   4000, 5000	                    ));
			parameters.double_put(STRINGS[49],			Tools_Widget.extractDouble(rateField,       40000, 10000, 100000                    ));
			parameters.double_put(STRINGS[0],		Tools_Widget.extractDouble(frequencyField,       3000, 500, 6000                    ));
			parameters.double_put(STRINGS[32],			Tools_Widget.extractDouble(bandwidthField,       3000, 1000, 10000                    ));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The widget is built once; later calls return the same component and its field
            // contents.
            if (layoutWidget == null) {
                layoutWidget    =   LinearLayoutWidget.vert(3, null);

                spacingField        = new JTextField(STRINGS[55]);
                minDistanceField    = new JTextField(STRINGS[29]);
                midDistanceField    = new JTextField(STRINGS[5]);
                windowField    = new JTextField(STRINGS[25]);
                cutoffField    = new JTextField(STRINGS[51]);
                rateField    = new JTextField(STRINGS[1]);
                frequencyField    = new JTextField(STRINGS[43]);
                bandwidthField    = new JTextField(STRINGS[44]);

                lowFields       =   new JTextField[5];
                highFields      =   new JTextField[5];

                GridLayoutWidget   gridWidget;
                {
                    gridWidget  =   layoutWidget.createGridLayoutWidget(3, STRINGS[4], 0);

                    int n  =  0;
                    // n++ places each label and field pair on the next grid row, in the order
                    // written.
                    gridWidget.addSimple(n++, new JLabel(STRINGS[6]), rateField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[24]), spacingField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[38]), minDistanceField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[45]), midDistanceField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[50]), windowField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[20]), cutoffField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[2]), frequencyField);
                    gridWidget.addSimple(n++, new JLabel(STRINGS[53]), bandwidthField);
                }

                {
                    gridWidget  =   layoutWidget.createGridLayoutWidget(3, STRINGS[31], 0);

                    for (int n=0; n < lowFields.length; ++n) {
                        // Initial layer texts are 500+500n and 2000+200n, so row 4 starts at 2500
                        // and 2800.
                        lowFields[n]    =   new JTextField(Integer.toString(500+(500*n)));
                        highFields[n]   =   new JTextField(Integer.toString(2000+(200*n)));

                        gridWidget.addSimple(n, new JLabel(STRINGS[15]), lowFields[n], highFields[n]);
                    }
                }

                layoutWidget.addStretch(10);

                // Copies the initial field texts into parameters, so a run started without editing
                // still uses them.
                getParametersFromWidget();
            }

            return layoutWidget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // The exception is logged and then rethrown to the caller unchanged.
            throw ex;
        }
    }

    protected void work(Ensemble input) throws Exception {

        try {
            // Passes the input reference through as the single output channel.
            outputEnsemble   =   input;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded           =   false;
            errorMessage    =   ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * True only for channel 0, and only after work received a non-null ensemble.
     */
    public boolean outputValid(int ch) throws Exception {
        try {
            switch(ch) {
                case	0:
                return (outputEnsemble != null);
                default:
                return false;
            }
        } catch (Exception exception) {
            throw wrapException(exception);
        }
    }

    public String outputName(int ch) throws Exception {
        try {
            switch (ch) {
                case	0:
                return STRINGS[9];
                default:
            }
        } catch (Exception exception) {
            throw wrapException(exception);
        }
        // Reached for any channel other than 0, because the empty default case falls out of the
        // switch.
        return STRINGS[14];
    }

    @Override
    public Ensemble output(int ch) throws Exception {
        try {
            switch (ch) {
                case	0:  return outputEnsemble;
                default:    return null;
            }
        } catch (Exception exception) {
            throw wrapException(exception);
        }
    }

    public	void	reloadEditorWidgetFromParams()
    {
    }

    /**
     * Returns its argument as is, so callers rethrow the original exception.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

}
