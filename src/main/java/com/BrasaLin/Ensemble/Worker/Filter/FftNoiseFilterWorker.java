/*
 * Applies a two-dimensional FFT filter to groups of traces in an ensemble and exposes its settings
 * through a Swing editor. work splits the input ensemble into integer-keyed groups, and for each
 * sorted group of at least five traces computeNoiseLevels resamples every trace onto a common grid
 * of 4-unit steps starting at startTime, zeroing traces whose noise level exceeds the threshold.
 * When every trace in the group passes the checks, the resampled traces become the columns of an
 * FFT that is run forward, filtered and inverted. filterTraces then interpolates the result back
 * onto each trace's own sampling and writes it into the trace. Per-trace state lives in
 * traceStates by position within the group and is reused from group to group, while the editor
 * widgets feed the parameter store through pushParameters.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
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
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionSession;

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

public class FftNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
   FrequencySpikeWorker qualityControl = new FrequencySpikeWorker();
   protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
   protected ArrayRenormalization renormalizer = new ArrayRenormalization();
   /**
    * One entry per trace position in the current group; grown on demand by computeNoiseLevels and
    * never shrunk, so a later, smaller group reuses the first entries.
    */
   protected ArrayList<TraceState> traceStates = new ArrayList<>();
   protected Ensemble ensemble = null;
   /**
    * Scratch array for filterTraces, reallocated whenever a trace's length differs from the
    * previous one.
    */
   protected float[] tempBuffer = null;
   protected LinearLayoutWidget layout;
   protected SliderWidget lowSlider;
   protected SliderWidget highSlider;
   protected JTextField windowField;
   protected JTextField thresholdField;
   protected JTextField startField;
   protected JTextField endField;
   /**
    * Scratch copy of raw trace data for resampling; it starts at 20 floats and grows to the trace
    * length plus 100 once a trace is at least as long, so 1500 samples give 1600.
    */
   protected float[] buffer;
   /**
    * Number of traces in the last group that passed the length and trace checks; work runs the FFT
    * only when this equals the group's trace count.
    */
   protected int validTraceCount;
   /**
    * This field and the ones below are placeholders until work reloads them from the parameter
    * store for each run.
    */
   double lowPercent;
   double highPercent;
   double startTime;
   double endTime;
   int sampleCount;
   double windowLength;
   double noiseThreshold;
   /**
    * Labels, parameter keys and names used throughout, looked up by index and filled once by the
    * static initializer.
    */
   private static final String[] lookupStrings;

   public String uniqueID() {
      return lookupStrings[25];
   }

   /**
    * Slider callback; stores all widget values and broadcasts the change.
    */
   public void handleParameterWidgetChanged(Object source) {
      try {
         this.pushParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Copies widget values into the parameters without broadcasting; skipped before editorWidget
    * has built the widgets, since pushParameters reads them directly.
    */
   public void getParametersFromWidget() {
      try {
         if (this.layout == null) {
            return;
         }

         this.pushParameters(false);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public boolean hasEditorWidget() {
      return true;
   }

   /**
    * Builds the editor once and returns the same layout on later calls. Both sliders run from 1 to
    * 99, and each text field is filled from the parameter store with a default and bounds: start
    * -300 in [-2000, 0], end 500 in [200, 2000], window 200 in [50, 2000], threshold in [0.01,
    * 0.99]. Every field reports Enter through actionPerformed. Failures are logged and rethrown.
    */
   public JComponent editorWidget() throws Exception {
      try {
         if (this.layout == null) {
            this.layout = LinearLayoutWidget.vert(0, null);
            RefractionSession session = RefractionSession.getInstance();
            session.prepare();
            JLabel titleLabel = new JLabel(lookupStrings[3]);
            titleLabel.setForeground(Color.blue);
            titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            this.layout.addComponent(titleLabel, 0);
            // Stored values are truncated to int for the slider position, so 20.7 shows as 20.
            int sliderValue = (int)parameters.double_get(lookupStrings[12], 20.0);
            this.lowSlider = new SliderWidget(this, null, lookupStrings[32], 0, sliderValue, 1.0D, 99.0D);
            this.lowSlider.setRangeLocked(true);
            Tools_FontChanger.changeSizeOfFont(this.lowSlider, 0, null, true);
            this.layout.addComponent(this.lowSlider, 0);
            sliderValue = (int)parameters.double_get(lookupStrings[4], 20.0);
            this.highSlider = new SliderWidget(this, null, lookupStrings[7], 0, sliderValue, 1.0D, 99.0D);
            this.highSlider.setRangeLocked(true);
            Tools_FontChanger.changeSizeOfFont(this.highSlider, 0, null, true);
            this.layout.addComponent(this.highSlider, 0);
            // Each row holds a label in column 0 and its text field in column 1; row++ advances
            // after the field is placed.
            GridLayoutWidget grid = this.layout.createGridLayoutWidget(3, 0);
            int row = 0;
            double value = parameters.double_get_range(lookupStrings[16], -300.0, -2000.0, 0.0);
            this.startField = new JTextField(Double.toString(value));
            this.startField.addActionListener(this);
            grid.addComponent(new JLabel(lookupStrings[8]), row, 0);
            grid.addComponent(this.startField, row++, 1, 0.0D, 10.0D, 1, 1);
            value = parameters.double_get_range(lookupStrings[6], 500.0, 200.0, 2000.0);
            this.endField = new JTextField(Double.toString(value));
            this.endField.addActionListener(this);
            grid.addComponent(new JLabel(lookupStrings[20]), row, 0);
            grid.addComponent(this.endField, row++, 1, 0.0D, 10.0D, 1, 1);
            value = parameters.double_get_range(lookupStrings[14], 200.0, 50.0, 2000.0);
            this.windowField = new JTextField(Double.toString(value));
            this.windowField.addActionListener(this);
            grid.addComponent(new JLabel(lookupStrings[22]), row, 0);
            grid.addComponent(this.windowField, row++, 1, 0.0D, 10.0D, 1, 1);
            value = parameters.double_get_range(lookupStrings[0], 0.7, 0.01, 0.99);
            this.thresholdField = new JTextField(Double.toString(value));
            this.thresholdField.addActionListener(this);
            grid.addComponent(new JLabel(lookupStrings[28]), row, 0);
            grid.addComponent(this.thresholdField, row++, 1, 0.0D, 10.0D, 1, 1);
            // Pushes the controls to the top of the vertical layout.
            this.layout.addStretch(10);
         }

         return this.layout;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   /**
    * Intentionally does nothing; the widgets are only read, never refreshed from the parameters.
    */
   public void reloadEditorWidgetFromParams() {
   }

   /**
    * Writes both slider values and the four text fields into the parameter store; each field is
    * read with a fallback and bounds, start, end and window using the same ones as editorWidget.
    * With notify true the change is broadcast to listeners. Requires editorWidget to have run,
    * since the widgets are dereferenced without checks.
    */
   protected void pushParameters(boolean notify) {
      try {
         parameters.double_put(lookupStrings[4], this.highSlider.getDoubleValue());
         parameters.double_put(lookupStrings[12], this.lowSlider.getDoubleValue());
         double value = Tools_Widget.extractDouble(this.startField, -300.0, -2000.0, 0.0);
         parameters.double_put(lookupStrings[16], value);
         value = Tools_Widget.extractDouble(this.endField, 500.0, 200.0, 2000.0);
         parameters.double_put(lookupStrings[6], value);
         value = Tools_Widget.extractDouble(this.windowField, 200.0, 50.0, 2000.0);
         parameters.double_put(lookupStrings[14], value);
         value = Tools_Widget.extractDouble(this.thresholdField, 0.2, 0.01, 0.99);
         parameters.double_put(lookupStrings[0], value);
         if (notify) {
            this.broadcast(this, lookupStrings[24]);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Appends the stored suffix (empty when absent) to a fixed prefix; returns an empty string if
    * anything throws.
    */
   public String getColumnName() {
      try {
         String suffix = parameters.string_get(lookupStrings[17], "");
         return lookupStrings[29] + suffix;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return "";
      }
   }

   /**
    * Item and action events from the editor both store and broadcast all parameters, the same as a
    * slider change.
    */
   public void itemStateChanged(ItemEvent event) {
      try {
         this.pushParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void actionPerformed(ActionEvent event) {
      try {
         this.pushParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Maps the filtered grid back onto each trace's own sampling. The interpolator is loaded with
    * the trace's resampled values starting at startTime with spacing 4, then queried at firstCoord
    * + i * sampleInterval for each original sample i, and the results replace the trace data. It
    * relies on traceStates entries filled by computeNoiseLevels for the same group. The stop flag
    * is read once on entry, so a later change is not seen inside the loops.
    */
   protected void filterTraces(Ensemble group) {
      boolean stopped = FilterSupport.isStopped();

      try {
         for(int traceIndex = 0; traceIndex < group.traceCount(); ++traceIndex) {
            EnsembleTrace trace = group.trace(traceIndex);
            TraceState state = this.traceStates.get(traceIndex);
            FloatArrayWrapper data = trace.data();
            if (stopped) {
               break;
            }

            if (this.tempBuffer == null) {
               this.tempBuffer = new float[data.length()];
            }

            if (this.tempBuffer.length != data.length()) {
               this.tempBuffer = new float[data.length()];
            }

            data.copyToArray(this.tempBuffer);
            // Here the interpolator's input is the resampled grid, whereas computeNoiseLevels
            // loaded it with the raw trace; the same instance serves both directions.
            state.interpolator.prepareInput(state.samples, (float)this.startTime, 4.0F);

            for(int sampleIndex = 0; sampleIndex < data.length(); ++sampleIndex) {
               float coord = state.firstCoord + (float)sampleIndex * state.sampleInterval;
               this.tempBuffer[sampleIndex] = state.interpolator.interpolate(coord);
               if (stopped) {
                  break;
               }
            }

            data.insertArray(this.tempBuffer, this.tempBuffer.length);
            if (stopped) {
               break;
            }
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Resamples each trace of the group onto sampleCount points at startTime + 4 * i and measures
    * its noise level over a window of windowLength / 4 points, rounded; a 200 window gives 50
    * points. Every state is reset first, so traces that fail the checks keep unit factors and
    * valid false. Traces of 10 samples or fewer, or failing traceOkay, are counted out and left
    * with stale samples. The enabled flag is read once on entry.
    */
   protected void computeNoiseLevels(Ensemble group) {
      boolean enabled = FilterSupport.isEnabled();

      try {
         // Ensures a state exists for every trace index before any index is read below.
         while(this.traceStates.size() < group.traceCount()) {
            this.traceStates.add(new TraceState());
            if (!enabled) {
               return;
            }
         }

         this.validTraceCount = 0;
         int windowSamples = (int)(0.5D + this.windowLength / 4.0D);
         int traceIndex = 0;

         do {
            if (traceIndex >= group.traceCount()) {
               return;
            }

            EnsembleTrace trace = group.trace(traceIndex);
            TraceState state = this.traceStates.get(traceIndex);
            FloatArrayWrapper data = trace.data();
            state.valid = false;
            state.sampleInterval = data.getSampleInterval();
            state.firstCoord = data.getFirstSampleCoord_WithShifts();
            state.noiseLevel = 1.0F;
            state.amplitude = 1.0F;
            state.gainFactor = 1.0F;
            state.weightFactor = 1.0F;
            if (!enabled) {
               return;
            }

            // Sample arrays are resized to the current sampleCount, since work may change it
            // between runs.
            if (state.samples == null) {
               state.samples = new float[this.sampleCount];
            }

            if (state.samples.length != this.sampleCount) {
               state.samples = new float[this.sampleCount];
            }

            // Only traces with enough samples that pass the trace check are resampled
            if (data.length() > 10 && trace.traceOkay()) {
               ++this.validTraceCount;
               state.valid = true;
               if (this.buffer.length <= data.length()) {
                  this.buffer = new float[100 + data.length()];
               }

               data.copyToArray(this.buffer);
               // The interpolator is given the raw trace with its own first coordinate and
               // interval, so the grid below can start and step independently of the trace.
               state.interpolator.prepareInput(this.buffer, state.firstCoord, state.sampleInterval);

               for(int sampleIndex = 0; sampleIndex < this.sampleCount; ++sampleIndex) {
                  float time = (float)(this.startTime + (double)sampleIndex * 4.0D);
                  state.samples[sampleIndex] = state.interpolator.interpolate(time);
                  if (!enabled) {
                     break;
                  }
               }

               // The noise level is compared with noiseThreshold; a noisy trace still counts as
               // valid but enters the FFT as all zeros.
               state.noiseLevel = this.renormalizer.computeNoiseLevel(state.samples, windowSamples);
               // Traces above the noise threshold are muted
               if (state.noiseLevel > this.noiseThreshold) {
                  for(int sampleIndex = 0; sampleIndex < this.sampleCount; ++sampleIndex) {
                     state.samples[sampleIndex] = 0.0F;
                     if (!enabled) {
                        return;
                     }
                  }
               }
            }

            ++traceIndex;
         } while(enabled);

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Reads the run parameters, groups the input, and runs the FFT filter per group. Percent
    * sliders are scaled by 0.01, so 20 becomes 0.2. sampleCount is endTime / 4 rounded to nearest;
    * an end of 500 gives 125 points, which from a start of -300 span -300 to 196. Any exception is
    * logged and marks the run as failed with its message.
    */
   protected void work(Ensemble input) throws Exception {
      boolean stopped = FilterSupport.isStopped();

      try {
         this.ensemble = input;
         this.lowPercent = 0.01D * parameters.double_get(lookupStrings[1], 20.0);
         this.highPercent = 0.01D * parameters.double_get(lookupStrings[2], 35.0);
         this.startTime = parameters.double_get_range(lookupStrings[13], -300.0, -2000.0, 0.0);
         this.endTime = parameters.double_get_range(lookupStrings[5], 500.0, 200.0, 2000.0);
         // Adding 0.5 before the int cast rounds to nearest for the positive end times allowed by
         // its range.
         this.sampleCount = (int)(0.5D + this.endTime / 4.0D);
         this.windowLength = parameters.double_get_range(lookupStrings[26], 200.0, 50.0, 2000.0);
         this.noiseThreshold = parameters.double_get_range(lookupStrings[11], 0.2, 0.01, 0.99);
         EnsembleGroupManager groupManager = new EnsembleGroupManager();
         groupManager.setParentEnsemble(this.ensemble);
         groupManager.prepareGroupsBasedOnInteger(lookupStrings[21], lookupStrings[10]);
         int groupIndex = 0;

         do {
            if (groupIndex >= groupManager.groups.size()) {
               return;
            }

            Ensemble group = groupManager.groups.get(groupIndex).ensemble;
            // Sorting fixes the trace order, and so the column order of the FFT and the index
            // matching with traceStates.
            group.sortInt(0, lookupStrings[31], lookupStrings[23], lookupStrings[31], lookupStrings[9]);
            if (stopped) {
               return;
            }

            // Groups with fewer than five traces pass through unchanged.
            if (group.traceCount() >= 5) {
               this.computeNoiseLevels(group);
               FFT_2D_Wrapper groupFft = new FFT_2D_Wrapper();
               // The FFT runs only when every trace passed the checks; otherwise the whole group
               // is left untouched.
               if (this.validTraceCount == group.traceCount()) {
                  // Rows are grid samples and columns are traces, so the filter works jointly
                  // across time and trace position.
                  groupFft.setExternalDimensions(this.sampleCount, this.validTraceCount);

                  int column;
                  TraceState state;
                  for(column = 0; column < this.validTraceCount; ++column) {
                     state = this.traceStates.get(column);
                     groupFft.insertColumn_Float(column, state.samples);
                     if (stopped) {
                        break;
                     }
                  }

                  groupFft.forward();
                  // The high value is passed first and the low value second.
                  groupFft.filter(this.highPercent, this.lowPercent);
                  groupFft.inverse();

                  for(column = 0; column < this.validTraceCount; ++column) {
                     state = this.traceStates.get(column);
                     // The inverse result overwrites each state's samples, which filterTraces then
                     // maps back onto the traces.
                     groupFft.getColumn_Float(column, state.samples);
                     if (stopped) {
                        return;
                     }
                  }

                  this.filterTraces(group);
               }
            }

            ++groupIndex;
         } while(!stopped);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         this.workSucceeded = false;
         this.errorMessage = ex.getMessage();
      }

   }

   public int outputCount() {
      return 1;
   }

   /**
    * Only output 0 exists, and it is valid once work has stored an ensemble.
    */
   public boolean outputValid(int index) throws Exception {
      try {
         return index != 0 ? false : this.ensemble != null;
      } catch (Exception ex) {
         throw wrapException(ex);
      }
   }

   /**
    * Index 0 gets the output's name; any other index gets a different fixed entry.
    */
   public String outputName(int index) throws Exception {
      try {
         return index == 0 ? lookupStrings[27] : lookupStrings[30];
      } catch (Exception ex) {
         throw wrapException(ex);
      }
   }

   /**
    * The filtered ensemble is the input object itself, modified in place by filterTraces.
    */
   public Ensemble output(int index) throws Exception {
      try {
         return index == 0 ? this.ensemble : null;
      } catch (Exception ex) {
         throw wrapException(ex);
      }
   }

   /**
    * Sets placeholder values that work replaces, and takes the name, category and description from
    * the lookup table.
    */
   public FftNoiseFilterWorker() {
      try {
         this.buffer = new float[20];
         this.validTraceCount = 0;
         this.lowPercent = 0.2D;
         this.highPercent = 0.2D;
         this.startTime = 0.2D;
         this.endTime = 0.2D;
         this.sampleCount = 100;
         this.windowLength = 0.2D;
         this.noiseThreshold = 0.2D;
         this.enabled = true;
         this.workerName = lookupStrings[18];
         this.category = lookupStrings[19];
         this.description = lookupStrings[15];
         this.enabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Returns the exception unchanged, so output methods rethrow the original.
    */
   private static Exception wrapException(Exception ex) {
    return ex;
   }

   // Decodes the lookup string table
   static {
            String[] decoded = new String[33];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0013';
            int position = -1;

            chunks:
            while(true) {
               int key = 15;
               ++position;
               String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
               int stage = -1;

               while(true) {
                  char[] chars = chunk.toCharArray();

                  for(int index = 0; index < chars.length; ++index) {
                     int mask;
                     switch(index % 7) {
                     case 0:
                        mask = 37;
                        break;
                     case 1:
                        mask = 89;
                        break;
                     case 2:
                        mask = 107;
                        break;
                     case 3:
                        mask = 101;
                        break;
                     case 4:
                        mask = 52;
                        break;
                     case 5:
                        mask = 3;
                        break;
                     default:
                        mask = 68;
                     }

                     chars[index] = (char)(chars[index] ^ (key ^ mask));
                  }

                  String value = new String(chars).intern();
                  if (stage == 0) {
                     decoded[count++] = value;
                     position += chunkLength;
                     if (position >= encodedLength) {
                        lookupStrings = decoded;
                        break chunks;
                     }

                     chunkLength = encoded.charAt(position);
                  } else {
                     decoded[count++] = value;
                     position += chunkLength;
                     if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        continue chunks;
                     }

                     encoded = "";
                     encodedLength = "".length();
                     chunkLength = '\b';
                     position = -1;
                  }

                  key = 90;
                  ++position;
                  chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                  stage = 0;
               }
            }
   }

   /**
    * Per-trace bookkeeping shared by computeNoiseLevels and filterTraces: the trace's sampling,
    * the check result, the noise level, and the samples on the common grid. The amplitude, gain
    * and weight factors are only reset to 1 in the code above.
    */
   protected class TraceState {
      public boolean valid;
      public float sampleInterval;
      public float firstCoord;
      public float noiseLevel;
      public float amplitude;
      public float gainFactor;
      public float weightFactor;
      /**
       * Created once per state and reloaded with new input for each resampling.
       */
      public CubicTraceInterpolator interpolator;
      public float[] samples;

      /**
       * Starts invalid with unit gain and weight and its own interpolator; samples stays null
       * until computeNoiseLevels allocates it.
       */
      protected TraceState() {
         boolean enabled = FilterSupport.isEnabled();
         this.valid = false;
         this.gainFactor = 1.0F;
         this.weightFactor = 1.0F;
         this.interpolator = new CubicTraceInterpolator();
         if (!enabled) {
            RefractionSession.setFlags(new int[1]);
         }

      }
   }
}
