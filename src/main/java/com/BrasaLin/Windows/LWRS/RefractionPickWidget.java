/*
 * Builds a vertical panel with a run button, progress bar, status label and a three-series plot,
 * and drives a QC analysis over one header value per trace of the current ensemble. Pressing the
 * button clears the plot and reads the header values into headerValues. It plots them on canvas 0,
 * asks the user for velocity, offset and time-step ranges, and hands the configured analysis to
 * the refraction session. Results come back later through the messenger: when the analysis posts
 * HvaComputed for its own settings object, the result is drawn on canvas 2. setSeismicData must be
 * called before a run, since updateHeaderPlot returns early while the line is null.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAnalysisSettings;
import com.BrasaLin.Math.AxisTransform;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.NumericChecks;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Acts as its own listener for the run button and for messenger traffic, and both handlers pass
 * any exception to ExceptionMonitor instead of letting it reach the Swing event thread.
 */
public class RefractionPickWidget extends LinearLayoutWidget implements ActionListener, Messenger.Listener {

    // fields
    protected PickingPanel.EnsembleHolder source;

    // leafs
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("");
    /**
     * Line handed to the analysis; while it is null updateHeaderPlot exits with dataReady false,
     * so no run starts.
     */
    protected SeismicLine seismicData;
    /**
     * Asked to pull its parameters from its widgets just before each run, then attached to the
     * analysis as its worker.
     */
    protected EnsembleWorker_Sequence sequenceWorker;

    // plots
    protected MultiSeriesPlot plot;

    /**
     * One settings object reused across runs; handleMessenger compares the message source with
     * this exact instance, so replacing it between a run and its result would stop that result
     * from being shown.
     */
    protected QcAnalysisSettings analysis = new QcAnalysisSettings();
    /**
     * Set true only by updateHeaderPlot once the range check on the header values passes;
     * runAnalysis stops when it is false.
     */
    protected boolean dataReady = false;
    /**
     * One value per trace of the current ensemble, in trace order; the analysis gets this same
     * array, not a copy.
     */
    protected double headerValues[];
    protected boolean dirty = false;
    protected double picks[];
    /**
     * Created on the first run and kept, so its labels and defaults are set only once.
     */
    protected ParameterPanel parameterPanel;

    /**
     * Filled once by the static initializer through decode; its entries serve as the button label,
     * the header lookup keys and the parameter dialog's labels and defaults.
     */
    private static final String[] STRINGS;

    static {
        // Thirteen slots; the second decode call continues writing at the count the first one
        // returned.
        String[] decoded = new String[13];
        int count = decode("", (char) 7, 26, decoded, 0);
        decode("", '\n', 14, decoded, count);
        STRINGS = decoded;
    }

    // decodes a block of length-prefixed runs; the length of the first run is passed in
    private static int decode(String data, char firstLength, int key, String[] target, int count) {
        int length = data.length();
        char runLength = firstLength;
        // Starts at -1 because the loop increments before reading; after each run, position rests
        // on the next run's length char and the increment steps past it.
        int position = -1;
        while (true) {
            position++;
            // Math.min clamps the last run when the data ends before runLength chars.
            char[] chars = data.substring(position, Math.min(position + runLength, data.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 61; break;
                    case 1: mask = 123; break;
                    case 2: mask = 106; break;
                    case 3: mask = 6; break;
                    case 4: mask = 119; break;
                    case 5: mask = 14; break;
                    default: mask = 107; break;
                }
                // Each char is XORed with key combined with a mask that cycles every seven
                // positions, restarting at the start of each run.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += runLength;
            // Returns the advanced count, so a caller can chain a further block after the entries
            // just written.
            if (position >= length) return count;
            runLength = data.charAt(position);
        }
    }

    // constructor
    public RefractionPickWidget(PickingPanel.EnsembleHolder source, GenericObjectListener.Listener workListener, EnsembleWorker_Sequence sequenceWorker) {
        // vertical
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            // store source
            this.source = source;
            this.sequenceWorker = sequenceWorker;

            // add run button
            LinearLayoutWidget horizontal = this.createHorizontal(3, null, 0);
            this.runButton = horizontal.createButton(STRINGS[0], this, 0);

            // add progress bar and status label
            horizontal.addComponent(this.progressBar, 10);
            horizontal.addComponent(this.statusLabel, 10);

            // create plot
            this.plot = new MultiSeriesPlot(3);
            this.plot.setSeriesEnabled(0, false);
            this.plot.setSeriesEnabled(1, false);
            this.plot.setSeriesLineWidth(2, 2.0);
            this.addComponent(this.plot, 10);

            // listen to analysis
            Messenger.singleton().addListener(this);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object info) {
        try {
            // react to computed results of our analysis
            if (message != Messenger.Message.HvaComputed) return;
            // Messages from any other analysis are ignored by this identity check.
            if (source != this.analysis) return;

            // update plot
            float trace[][] = this.analysis.getResult();
            double t0 = this.analysis.parameters.getStart();
            double t1 = this.analysis.parameters.getEnd();
            int traceCount = this.analysis.parameters.getCount();
            // The parameter range is spread over count points, e.g. start 0, end 3000 and count
            // 101 give dt 30; a count of 1 divides by zero in double arithmetic, giving infinity
            // or NaN and no exception.
            double dt = (t1 - t0) / (traceCount - 1);
            int sampleCount = trace.length;
            AxisTransform transform = new AxisTransform(trace);
            transform.setReference(0., t0);
            transform.setScale(1., dt);
            // Added to canvas 2 without clearing it first, so repeated results pile up until
            // clearPlots runs at the next run or in setSeismicData.
            this.plot.getCanvas(2).addPaintable(transform, 1000);

            // redraw
            this.plot.refresh();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Clears the plots so no picture from the previous line remains; the header plot is only
     * rebuilt on the next run.
     */
    public void setSeismicData(SeismicLine line) {
        try {
            // store line
            this.seismicData = line;

            // reset plot to allow new data
            this.plot.clearPlots();
        } catch (Exception exception) {
            ExceptionMonitor.add (exception);
        }
    }

    // protected.methods
    protected void updateHeaderPlot() {
        String e = PickingPanel.getPendingTag();

        try {
            // init
            this.dataReady = false;
            this.dirty = false;

            // sanity
            if (this.seismicData == null) return;

            // The ensemble is taken from the shared holder at call time, so it is whatever was
            // last stored there.
            Ensemble ensemble = this.source.ensemble;
            if (ensemble == null) return;

            // init statistics
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;

            // get data
            this.headerValues = new double[ensemble.traceCount()];
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            // The column is looked up once by group and key, and the same index is read for every
            // trace.
            int index = dict.getEntryIndex(STRINGS[5], STRINGS[7]);
            // a set guard stops after the first trace and skips the validation
            validation:
            {
                for (int t = 0; t < ensemble.traceCount(); ++t) {
                    this.headerValues[t] = ensemble.trace(t).header().getFloat(index);
                    if (e != null) break validation;
                }
                // A single value outside 0 to 200000, e.g. 250000, aborts before plotting and
                // leaves dataReady false, so runAnalysis stops.
                if (!NumericChecks.getInstance().allWithin(this.headerValues, 0., 200000.)) return;

                // ready
                this.dataReady = true;
            }

            // slice data
            GatherPaintable g = new GatherPaintable();
            g.setSize(this.headerValues.length);
            // x is the trace ordinal and y its header value, giving one unconnected point per
            // trace.
            for (int k = 0; k < ensemble.traceCount(); ++k) {
                g.setX(k, k);
                g.setY(k, this.headerValues[k]);
                if (e != null) return;
            }
            g.connectPoints = false;

            // set data
            this.plot.getCanvas(0).addPaintable(g, 1000);

            // redraw
            this.plot.refresh();
        } catch (Exception exception) {
            ExceptionMonitor.add (exception);
        }
    }

    public void runAnalysis() {
        try {

            // clear plots
            this.plot.clearPlots();

            // update
            this.updateHeaderPlot();
            if (this.dataReady == false) return;

            // initialize dialog with defaults
            if (this.parameterPanel == null) {
                this.parameterPanel = new ParameterPanel(null,
                    STRINGS[10], STRINGS[2], STRINGS[9], STRINGS[6], STRINGS[11], STRINGS[4]
                );
                this.parameterPanel.setValue(0, STRINGS[8]);
                this.parameterPanel.setValue(1, STRINGS[12]);
                this.parameterPanel.setValue(2, "");
                this.parameterPanel.setValue(3, STRINGS[3]);
                this.parameterPanel.setValue(4, STRINGS[1]);
            }

            // query user
            this.parameterPanel.showDialog();
            if (this.parameterPanel.accepted == false) return;

            // set analysis
            double a = this.parameterPanel.getValue(0, 3000., 500., 15000.);
            // The limits passed for b depend on a, so the reads must stay in this order: with a =
            // 3000 the call passes 4000, 3010 and 23000.
            double b = this.parameterPanel.getValue(1, a + 1000., a + 10., a + 20000.);
            double c = this.parameterPanel.getValue(2, 0., 0., 15000.);
            // The same holds for d on c: with c = 0 the call passes 1000, 10 and 20000.
            double d = this.parameterPanel.getValue(3, c + 1000., c + 10., c + 20000.);
            double dt = this.parameterPanel.getValue(4, 25., 5., 50.);

            // analysis parameters
            this.analysis.parameters.useDefaults = false;
            this.analysis.useHeaderValues = true;
            this.analysis.interactive = false;
            this.analysis.line = this.seismicData;
            this.analysis.headerValues = this.headerValues;
            this.analysis.parameters.setOffsetRange(c, d);
            this.analysis.parameters.setVelocityRange(a, b);
            this.analysis.parameters.setVelocityCount(100);
            this.analysis.parameters.setTimeRange(0., 3000.);
            this.analysis.parameters.setWindowWidth(8.);
            this.analysis.parameters.setTimeStep(dt);

            // The worker reads its widgets before it is attached, so the run uses the values shown
            // when the button was pressed.
            this.sequenceWorker.getParametersFromWidgets();
            this.analysis.worker = sequenceWorker;

            // run analysis
            RefractionSession.getInstance().runAction(this.analysis);

        } catch (Exception exception) {
            ExceptionMonitor.add (exception);
        }
    }


    // Listeners

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

            // run button?
            if (event.getSource() == this.runButton) this.runAnalysis();

		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
}
