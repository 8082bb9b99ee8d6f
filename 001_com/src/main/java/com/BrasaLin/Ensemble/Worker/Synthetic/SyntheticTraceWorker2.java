/*
 * Generates synthetic trace data for every trace of an input ensemble, with a Swing panel for
 * editing the settings. editorWidget builds the fields and combos from stored parameters. Action
 * and selection events call saveParameters, which copies widget values back into the parameter
 * tree. work first saves the parameters and writes two header midpoints into each trace. It then
 * picks a base value per trace by one of three modes and fills each trace with a damped cosine
 * wavelet plus random noise. The input ensemble is changed in place and returned as the only
 * output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {


   /**
    * Set by work to the input itself, so the output is the same ensemble with rewritten headers
    * and data; once it is non-null, slot 0 reports a valid output.
    */
   protected Ensemble                  ensemble             = null;
   /**
    * Created only by editorWidget; while it is null, saveParameters and refreshComboItems return
    * at once, because the widgets they read do not exist yet.
    */
   protected LinearLayoutWidget        editorPanel          = null;

   /**
    * Its index selects how work derives each trace's base value: 0 keeps the constant from
    * noModeField, 1 maps the midpoint stored at iMph across the primary range, and 2 maps the
    * midpoint stored at iCombo across the secondary range.
    */
   protected CheckField                modeSelector;
   protected JTextField                mode1LowField;
   protected JTextField                mode1HighField;
   protected JTextField                mode2LowField;
   protected JTextField                mode2HighField;
   protected JTextField                taperPercentField;
   protected JTextField                rampTimeField;
   protected JTextField                noModeField;

   protected ComboStringListWrapper    headerNameCombo;
   protected ComboStringListWrapper    dataNameCombo;
   protected JTextField                maxOffsetField;
   protected JTextField                noisePercentField;

   /**
    * Both ranges are fetched lazily on the first call to work and reused by every later call,
    * since they are only loaded while null.
    */
   protected Range_Double              primaryRange         = null;
   protected Range_Double              secondaryRange       = null;
   protected MathUtil                  mathUtil             = new MathUtil();

   // Constructor
   public SyntheticTraceWorker2() { try {
      // The constructor reads the decoded string table, which the static initializer has filled
      // before any instance can exist; an exception is recorded instead of thrown, so construction
      // always finishes.
      workerName        = stringTable[61];
      workerDescription = stringTable[57];
      workerCategory    = stringTable[11];
      enabled = true; hidden = false; experimental = false;
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   @Override
   public String uniqueID()  { return stringTable[ 6]; }


   /**
    * Only column changes and project version changes refresh the combo lists; every other message
    * is ignored. editorWidget registers this listener once.
    */
   public void handleMessenger(Messenger.Message msg, Object source, Object obj) { try {

      if (msg==Messenger.Message.ColumnsModified || msg==Messenger.Message.ProjectVersionChanged) { refreshComboItems(); }
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   @Override
   public void handleGenericObjectListener(Object source, Object arg) { try {

      saveParameters(true);

      String headerName  = headerNameCombo.getSelectedString();
      String dataName    = dataNameCombo.getSelectedString();
      int    mode        = modeSelector.selectedIndex();

            // Each field is enabled only in the mode that uses it, and the taper field is shared
            // by modes 1 and 2, matching the initial states set in editorWidget.
            mode1LowField.setEnabled(mode == 1);
            mode1HighField.setEnabled(mode == 1);
            mode2HighField.setEnabled(mode == 2);
            mode2LowField.setEnabled(mode == 2);
            taperPercentField.setEnabled(mode == 1 || mode == 2);
            noModeField.setEnabled(mode == 0);

      // Stores the combo selections under a second pair of keys, which editorWidget reads as
      // preferred selections and work reads as header selectors, then sends a separate broadcast.
      parameters.string_put(stringTable[40], headerName);
      parameters.string_put(stringTable[19], dataName);
      broadcast(this, stringTable[25]);
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   protected void refreshComboItems() { try {

      // RefractionContext.refresh runs even when no editor exists; only the combo update below is
      // skipped.
      RefractionContext.refresh();
      // short circuit if editor is not active
      if (editorPanel  == null) { return; }

      ArrayList<String> list = null;
      // Header names come from ResourceLoader.namesFor only when the application type is
      // refraction.
      if (AppType.isRefraction()              ) { list = ResourceLoader.namesFor(stringTable[ 0]);  }

      // Header names are sorted alphabetically, while data names keep the order
      // ResourceLoader.names returns.
      Collections.sort(list);
      headerNameCombo.setStringArray(list);

      list = ResourceLoader.names();
      dataNameCombo.setStringArray(list);

      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   @Override
   public void actionPerformed(ActionEvent event) { try {

      // Pressing Enter in any of the text fields saves all values and broadcasts the change.
      saveParameters(true);
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   @Override
   public void getParametersFromWidget() { try {

      // saves without broadcasting a change message
      saveParameters(false);
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


  // get the parameters out of the editor widget and store them into the parameter tree
  // if notify is true, send out a params modified message
  public void saveParameters(boolean notify) { try {


      // short circuit if editor has not been initialized by editorWidget
      if (editorPanel          == null) { return; }

      // remember combo values
      String      headerName    = headerNameCombo.getSelectedString();
      // Both combo selections are read before anything is written, so the stored names reflect the
      // widgets as they were when the save began.
      String      dataName      = dataNameCombo.getSelectedString();

      // save current values into the parameter tree
      parameters.int_put(stringTable[46], modeSelector.selectedIndex());
      parameters.string_put(stringTable[ 4], headerName);
      parameters.string_put(stringTable[ 5], dataName);

      // Each text field goes through Tools_Widget.extractDouble with three per-field numbers, so
      // only doubles are stored; its first number matches the default editorWidget uses for the
      // ramp, taper, offset and no-mode fields.
      parameters.double_put(stringTable[54], Tools_Widget.extractDouble(mode2LowField,      500.0,   200.0,  1000.00));
      parameters.double_put(stringTable[12], Tools_Widget.extractDouble(mode2HighField,     500.0,   200.0,  3000.00));
      parameters.double_put(stringTable[28], Tools_Widget.extractDouble(mode1LowField,      500.0,   200.0,  1000.00));
      parameters.double_put(stringTable[ 7], Tools_Widget.extractDouble(mode1HighField,     500.0,   200.0,  3000.00));
      parameters.double_put(stringTable[34], Tools_Widget.extractDouble(taperPercentField,   50.0,     5.0,    90.00));
      parameters.double_put(stringTable[29], Tools_Widget.extractDouble(noModeField,        500.0,   200.0,  1000.00));
      parameters.double_put(stringTable[47], Tools_Widget.extractDouble(rampTimeField,     1000.0,  1000.0,  3000.00));

      parameters.double_put(stringTable[44], Tools_Widget.extractDouble(maxOffsetField,    5000.0,  1000.0, 30000.00));
      parameters.double_put(stringTable[39], Tools_Widget.extractDouble(noisePercentField,   10.0,     0.0,   100.00));

      // Values are stored whatever notify is; only the broadcast depends on it.
      if (notify == true) { broadcast(this, stringTable[17]); }
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }


   @Override
   public boolean hasEditorWidget() { return true; }


   @Override
   public JComponent editorWidget() throws Exception { try {

      if (editorPanel != null) {return editorPanel;}

      // MAIN PANEL
      editorPanel         = LinearLayoutWidget.vert(3, null);

      // RAMP TIME
      double val = parameters.double_get(stringTable[21], 1000.0);
      rampTimeField = new JTextField(Double.toString(val));
      rampTimeField.addActionListener(this);
      editorPanel.addHorzPair(new JLabel(stringTable[59]), 0, rampTimeField, 10);

      // MODE
      int mode = parameters.int_get(stringTable[55], 0);
      // The mode index is read back from the selector after it is set, so the enabled states below
      // follow whatever index the selector actually holds.
      modeSelector = new CheckField(LinearLayoutWidget.Direction.Horizontal, stringTable[56],
                                    stringTable[22], stringTable[ 9], stringTable[ 1]);
      modeSelector.setSelectedIndex(mode);
      editorPanel.addComponent(modeSelector, 0);
      modeSelector.listener().addListener(this);
      mode = modeSelector.selectedIndex();

      // GRID PANEL
      GridLayoutWidget grid = editorPanel.createGridLayoutWidget(0, 0);
      int          row=0;

      // Each mode field starts enabled only for its own mode, using the same rules as
      // handleGenericObjectListener.
      val = parameters.double_get(stringTable[24], 500.0);
      mode1LowField = new JTextField(Double.toString(val));
      mode1LowField.addActionListener(this);
      mode1LowField.setEnabled(mode == 1);

      val = parameters.double_get(stringTable[58], 500.0);
      mode1HighField = new JTextField(Double.toString(val));
      mode1HighField.addActionListener(this);
      mode1HighField.setEnabled(mode == 1);

      val = parameters.double_get(stringTable[23], 500.0);
      mode2HighField = new JTextField(Double.toString(val));
      mode2HighField.addActionListener(this);
      mode2HighField.setEnabled(mode == 2);

      val = parameters.double_get(stringTable[10], 500.0);
      mode2LowField = new JTextField(Double.toString(val));
      mode2LowField.addActionListener(this);
      mode2LowField.setEnabled(mode == 2);

      val  = parameters.double_get(stringTable[33], 50.0);
      taperPercentField = new JTextField(Double.toString(val));
      taperPercentField.addActionListener(this);
      taperPercentField.setEnabled(mode == 1 || mode == 2);

      grid.addSimple(row++, new JLabel(stringTable[ 3]), mode1LowField);
      grid.addSimple(row++, new JLabel(stringTable[52]), mode1HighField);
      grid.addSimple(row++, new JLabel(stringTable[43]), mode2HighField);
      grid.addSimple(row++, new JLabel(stringTable[50]), mode2LowField);
      grid.addSimple(row++, new JLabel(stringTable[60]), taperPercentField);


      val   = parameters.double_get(stringTable[2], 500.0);
      noModeField = new JTextField(Double.toString(val));
      noModeField.addActionListener(this);
      noModeField.setEnabled(mode == 0);
      grid.addSimple(row++, new JLabel(stringTable[16]), noModeField);


      // preferred combo selections
      String hPreferredSelected = parameters.string_get(stringTable[40], stringTable[53]);
      String dPreferredSelected = parameters.string_get(stringTable[19], stringTable[53]);

      headerNameCombo = new ComboStringListWrapper();
      headerNameCombo.listener().addListener(this);
      headerNameCombo.setPreferredSelected(hPreferredSelected);

      dataNameCombo = new ComboStringListWrapper();
      dataNameCombo.listener().addListener(this);
      dataNameCombo.setPreferredSelected(dPreferredSelected);

      // add combo fields to panel
      grid.addSimple(row++, new JLabel(stringTable[30]), headerNameCombo);
      grid.addSimple(row++, new JLabel(stringTable[38]), dataNameCombo);


      // noise field params fields
      val = parameters.double_get(stringTable[36], 5000.0);
      double val2 = parameters.double_get(stringTable[48], 0.0);

      maxOffsetField       = new JTextField(Double.toString(val));
      noisePercentField    = new JTextField(Double.toString(val2));
      maxOffsetField.addActionListener(this);
      noisePercentField.addActionListener(this);
      grid.addSimple(row++, new JLabel(stringTable[27]), maxOffsetField);
      grid.addSimple(row++, new JLabel(stringTable[31]), noisePercentField);


      // push combofields with current data
      refreshComboItems();

      editorPanel.addStretch(10);
      // Shrinks the font of the whole panel, children included, by two steps.
      Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);

      // Registering here rather than in the constructor means messenger refreshes only happen once
      // an editor exists.
      Messenger.singleton().addListener(this);

      // store the widget values into the parameters
      getParametersFromWidget();

      return editorPanel;
      }
      catch (Exception e) { ExceptionMonitor.add(e); throw e; }
   }


   // do the actual work we have therefore been hired to do
   @Override
   protected void work(Ensemble input) throws Exception {

      // The run id is taken once; if it is null, either loop returns at once, leaving the traces
      // done so far changed and the rest untouched.
      String rts = RunState.activeRunId();
      try {

         ensemble = input;

         // An empty ensemble still becomes the output, unchanged, because ensemble was assigned
         // just above.
         if (input.traceCount() < 1) { return; }

         // save current values into the parameter tree
         saveParameters(false);

         if (primaryRange == null) { primaryRange = ResourceLoader.rangeFor(stringTable[49], true, true); }
         if (secondaryRange == null) { secondaryRange = ResourceLoader.rangeFor(stringTable[35], true, true); }

         // create piecewise mapping functions
         int     mode  = parameters.int_get(stringTable[55], 0);
         double  v2l   = parameters.double_get(stringTable[10], 500.0);
         double  v2h   = parameters.double_get(stringTable[23], 500.0);
         double  v1l   = parameters.double_get(stringTable[24], 500.0);
         double  v1h   = parameters.double_get(stringTable[58], 500.0);
         double  taper = parameters.double_get(stringTable[33],  50.0);
         // The percent becomes a fraction clamped to 0.1..0.9; for example 50 gives 0.5 and 2
         // gives 0.1, so the central band always keeps some width.
         taper         = Math.max( .1, taper* .01);
         taper         = Math.min(.90, taper);

         // create piecewise mapping function for the primary range
         // note that 'taper' is expressed as a width of center range
         double  range = primaryRange.range();
         // The central band is taper times the range, with equal tails on both sides; for a range
         // of 0..1000 and taper 0.5, wide is 500, tail is 250, z1 is 250 and z2 is 750.
         double  wide = taper*range;
         double  tail = (range-wide)/2.0;

         double  p1 = primaryRange.rangeMin();
         double  p2 = primaryRange.rangeMax();

         double  z1=p1+tail;
         double  z2=p2-tail;

         // Line through (z1, v1l) and (z2, v1h); with v1l 500, v1h 1500, z1 250 and z2 750, m is
         // 2, b is 0, and a midpoint of 500 maps to 1000.
         double m= (v1h-v1l)/(z2-z1);
         double b= v1l-m*z1;

         // tuning bounds stay zero unless mode 2 sets them
         double          tuningStart = 0.0, tuningEnd = 0.0;
         // Mode 2 replaces m and b with a line over the secondary range that runs from v2h at
         // tuningStart down to v2l at tuningEnd, the reverse direction of mode 1.
         if (mode == 2) {
            // mode 2: mapping over the secondary range
            range = secondaryRange.range();
            wide  = taper*range;
            tail  = (range-wide)/2.0;

            tuningStart    = secondaryRange.rangeMin() + tail;
            tuningEnd      = secondaryRange.rangeMax() - tail;

            m  = (v2l-v2h)/(tuningEnd - tuningStart);
            b  = v2h - m*tuningStart;
            }


         // create header entry indices
         EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         // The six header indices are looked up once per call and reused for every trace.
         int iCombo     = dictionary.getEntryIndex(stringTable[37], stringTable[ 8]);
         int iMph       = ensemble.dictionary().getEntryIndex(stringTable[62], stringTable[45]);
         int iSx1       = ensemble.dictionary().getEntryIndex(stringTable[42], stringTable[15]);
         int iSy1       = ensemble.dictionary().getEntryIndex(stringTable[32], stringTable[20]);
         int iSx2       = ensemble.dictionary().getEntryIndex(stringTable[41], stringTable[15]);
         int iSy2       = ensemble.dictionary().getEntryIndex(stringTable[51], stringTable[20]);

         // update trace headers
         for (int ny=0; ny<input.traceCount(); ny++) {

            EnsembleTrace trace = input.trace(ny);

            // midpoint of the two y headers
            double  sx1   = trace.header().getDouble(iSy1);
            double  sx2   = trace.header().getDouble(iSy2);
            double  med   = 0.5*(sx1+sx2);
            trace.header().putDouble(iMph, med);

            // midpoint of the two x headers
            sx1   = trace.header().getDouble(iSx1);
            sx2   = trace.header().getDouble(iSx2);
            med   = 0.5*(sx1+sx2);
            trace.header().putDouble(iCombo, med);

            if (rts == null) { return; }
            }


         // generate the synthetic traces
         double rampTime = parameters.double_get(stringTable[21], 1000.0);
         double defValue = parameters.double_get(stringTable[ 2], 500.0);

         float  SCALING  = 100.0f;
         double INTERVAL = 4.0;
         // Number of samples, rounded to nearest: a ramp of 1000 at a 4.0 interval gives 250
         // samples, and 1002 gives 251.
         int    NS       = (int) (0.5 + rampTime/INTERVAL);

         // noise
         double maxOffset      = parameters.double_get(stringTable[36], 5000.0);
         double noisePercent   = parameters.double_get(stringTable[48], 0.0);
         // Combined with the offset below, this gives noisePercent times (offset/maxOffset)
         // squared; percent 10, maxOffset 5000 and offset 2500 give 2.5.
         double noiseScaling   = noisePercent/(maxOffset*maxOffset);

         String hSelector   = parameters.string_get(stringTable[40], "");
         String dSelector   = parameters.string_get(stringTable[19], stringTable[14]);

         // One buffer is shared by all traces, so each sample is reset before it is accumulated.
         float[]  tdata    = new float[NS];

         // These two header values are added to every sample's arrival value, and the two from the
         // data selector set the noise amplitude.
         int   iSx1h       = ensemble.dictionary().getEntryIndex(stringTable[51], hSelector);
         int   iSy1h       = ensemble.dictionary().getEntryIndex(stringTable[32], hSelector);

         int   iSx1d       = ensemble.dictionary().getEntryIndex(stringTable[51], dSelector);
         int   iSy1d       = ensemble.dictionary().getEntryIndex(stringTable[32], dSelector);

         int   iOS         = ensemble.dictionary().getEntryIndex(stringTable[62], stringTable[13]);

         for (int ny=0; ny<input.traceCount(); ny++) {

            EnsembleTrace trace = input.trace(ny);

            double sx1   = trace.header().getDouble(iSx1h);
            double sy1   = trace.header().getDouble(iSy1h);

            // noise mapping
            double noiseDx = trace.header().getDouble(iSx1d);
            double noiseDy = trace.header().getDouble(iSy1d);

            double offset     = trace.header().getDouble(iOS);
            // Grows with the square of the offset and shifts the wavelet's arrival rather than
            // adding amplitude noise.
            double noiseScale = offset*noiseScaling*offset;

            if (rts == null) { return; }

               // compute the corresponding value
               if (mode == 2) {

                  double y = trace.header().getDouble(iCombo);

                  if (y <= tuningStart) { defValue = v2h; }
                  if (y >= tuningEnd  ) { defValue = v2l; }

                  if (y >= tuningStart && y <= tuningEnd) { defValue = m*y+b; }
                  }

               if (mode == 1) {

                  double med = trace.header().getDouble(iMph);

                  if (med <= z1) { defValue = v1l; }
                  if (med >= z2) { defValue = v1h; }

                  if (med >= z1 && med <= z2) { defValue = m*med+b; }
                  }

            // add the wiggle
            for (int nz=0; nz<NS; nz++) {

               // Reset is needed because the buffer is reused from the previous trace and the
               // sample is accumulated with += below.
               tdata[nz]  = 0.0f;

               // Arrival value in the same units as nz*INTERVAL; both are scaled by .001 before
               // they are compared.
               double vel = defValue+ sx1 + sy1 + noiseScale;

               double t1   = .001*vel;

               // time distance of this sample, in seconds
               float  t    = (float) Math.abs(t1-.001*nz*INTERVAL);

               // wavelet
               float  wave    = (float) (Math.cos(t/0.007f) * Math.exp(0.0 - t/0.012f));

               // noise field
               float rval = (float) (noiseDx + noiseDy);
               // 0.5 minus Math.random lies in (-0.5, 0.5], so rval is uniform in (-s, s], where s
               // is the sum of the two noise headers.
               rval = 2.0f*rval*(0.5f-(float) Math.random());
            
               // Wavelet and noise share the same 100x scale.
               tdata[nz] += SCALING*(wave + rval);
               }


            // store trace data
            trace.data().insertArray(tdata, NS);
            trace.data().setFirstSampleCoord(0.0f);
            trace.data().setSampleInterval( (float) INTERVAL);

            }  // end trace loop

         }  // end of try block
      catch (Exception e) { ExceptionMonitor.add(e);

         // A failure is recorded and marked on the worker instead of being thrown to the caller.
         workSucceeded = false; workError = e.getMessage();
         }
   }


   @Override
   public int outputCount() { return 1; }


   @Override
   public boolean outputValid(int slot) throws Exception {

      // Only slot 0 exists, and it is valid only after work has run at least once.
      if (slot     != 0) { return false; }
      return ensemble != null;
   }


   @Override
   public String outputName(int slot)  throws Exception {

      // Slot 0 has its own name; any other slot number gets a fallback name.
      if (slot == 0) { return stringTable[18]; }
      return stringTable[26];
   }

   @Override
   public Ensemble  output(int slot) throws Exception {

      // No copy is made: the returned ensemble is the input object that work changed.
      if (slot == 0) { return ensemble; }
      return null;
   }

   @Override
   public void reloadEditorWidgetFromParams() { }

   /**
    * All 63 entries are filled by the static initializer before any other member of the class
    * runs.
    */
   private static final String[] stringTable;

   // decodes the packed string table
   static {
      // Each stored entry is a chunk of the packed text whose length character sits just before
      // it; entries are interned and stored in order.
      String[] table = new String[63];
      int count = 0;
      String packed = "";
      int packedLength = ""
              .length();
      // Starting chunk length and key for the first pass; a second pass over another packed text
      // uses key 88 and starting length '\n'.
      char chunkLength = '\b';
      int pos = -1;
      outer: while (true) {
         int key = 15;
         pos++;
         String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
         int stage = -1;
         while (true) {
            int currentStage = stage;
            int stageCopy = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            char[] buffer = chars;
            int chunkKey = key;
            int index = 0;
            while (true) {
               int limit = charCount;
               char[] bufferAlias = buffer;
               int keyAlias = chunkKey;
               charCount = limit;
               if (limit <= index) {
                  String decoded = new String(buffer).intern();
                  int countAlias = charCount;
                  // Stage tells which pass a chunk belongs to: the default branch continues the
                  // first pass, and case 0 ends the second pass and publishes the table.
                  switch (currentStage) {
                     case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(pos);
                           break;
                        }
                        stringTable = table;
                        break outer;
                     default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(pos);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                  }
                  key = 88;
                  pos++;
                  chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                  stage = 0;
                  break;
               }
               char[] target = buffer;
               int xorKey = chunkKey;
               int at = index;
               char current = target[at];
               int mask;
               // The mask cycles with the character's position modulo 7, so the same character
               // decodes differently at different positions.
               switch (index % 7) {
                  case 0:
                     mask = 18;
                     break;
                  case 1:
                     mask = 87;
                     break;
                  case 2:
                     mask = 18;
                     break;
                  case 3:
                     mask = 120;
                     break;
                  case 4:
                     mask = 34;
                     break;
                  case 5:
                     mask = 104;
                     break;
                  default:
                     mask = 115;
                     break;
               }
               // Each character is XORed with the pass key combined with the position mask,
               // changing the chunk's array in place before it becomes a string.
               target[at] = (char) (current ^ (xorKey ^ mask));
               index++;
            }
         }
      }
   }

}
