package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base implements ActionListener
   {
   // Basic members
   protected Ensemble outputEnsemble = null;
   protected Ensemble scratchEnsemble = new Ensemble();
   
   // Widget for parameter entry
   protected LinearLayoutWidget layoutWidget = null;
   
   // Parameter entry fields
   protected JTextField baseDistanceField, farDistanceField;
   protected JTextField firstSpacingField, firstOffsetField;
   protected JTextField secondSpacingField, secondOffsetField;
   protected JTextField thirdSpacingField;
   protected JTextField fourthSpacingField;
   protected JTextField windowLengthField, windowStepField;
   
   // Parameter members
   protected double baseDistance;
   protected double farDistance;
   protected double firstSpacing;
   protected double firstOffset;
   protected double secondSpacing;
   protected double secondOffset;
   protected double thirdSpacing;
   protected double fourthSpacing;
   protected double windowLength;
   protected double windowStep;

    private static final String[] stringTable;

    // Decode the string table
    static {
        String[] strings = new String[54];
        int idx = 0;

        String encoded = "";
        int length = "".length();
        char blockSize = '\u0004';
        int offset = -1;

        outer:
        while (true) {
            int key = 54;
            offset++;
            String block = encoded.substring(offset, Math.min(offset + blockSize, encoded.length()));
            int state = -1;

            while (true) {
                char[] deobfuscated = block.toCharArray();

                for (int i = 0; i < deobfuscated.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 70;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 71;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    deobfuscated[i] = (char) (deobfuscated[i] ^ (key ^ mask));
                }

                String decoded = new String(deobfuscated).intern();

                switch (state) {
                    case 0:
                        strings[idx++] = decoded;
                        if ((offset += blockSize) < length) {
                            blockSize = encoded.charAt(offset);
                            break;
                        }
                        stringTable = strings;
                        break outer;
                    default:
                        strings[idx++] = decoded;
                        if ((offset += blockSize) < length) {
                            blockSize = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        blockSize = '\u001c';
                        offset = -1;
                        break;
                }

                key = 45;
                offset++;
                block = encoded.substring(offset, Math.min(offset + blockSize, encoded.length()));
                state = 0;
            }
        }
    }

   //-
   //-   Constructor
   //-
    public SyntheticEnsembleWorker2() {

       try {
           workerName = stringTable[36];
           workerCategory = stringTable[26];
           workerDescription = stringTable[15];
           selected = false;
           initialized = false;
       }
       catch (Exception e) {
            ExceptionMonitor.add(e);
         }
      }

   //--------------------------------------------------------------------------------------------
   //
   //   Abstract Method Implementation and Overrides
   //
   //--------------------------------------------------------------------------------------------
   
   //-
   //-   uniqueID: return the unique ID for this worker
   //-
   @Override
   public String uniqueID()
      {
       return stringTable[35];
      }

   //-
   //-   hasMoreEnsembles/percentDone/nextEnsemble: this worker produces no ensembles of its own
   //-
    @Override
    public boolean hasMoreEnsembles() {
        return false;
    }

    @Override
    public double percentDone() {
        return 0.0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return null;
    }

   //-
   //-   hasEditorWidget: always true
   //-
   @Override
   public boolean hasEditorWidget()
      {
      return true;
      }

   //-
   //-   editorWidget: return the user-interface component for this worker
   //-
   @Override
   public JComponent editorWidget() throws Exception
      {
      // ///////////////
      try {
      // ///////////////
      
      // If the layout widget hasn't been created, create it now
      // ---------------------------------------------------------
      if (layoutWidget == null) 
          {
          // Create the basic layout widget
          // -------------------------------------------------------
          layoutWidget = LinearLayoutWidget.vert(3, null);

          // Create the text fields that will be used for parameter entry
          // -------------------------------------------------------
          baseDistanceField = new JTextField(stringTable[27]);
          farDistanceField = new JTextField(stringTable[9]);
          firstSpacingField = new JTextField(stringTable[23]);
          firstOffsetField = new JTextField(stringTable[25]);
          secondSpacingField = new JTextField(stringTable[1]);
          secondOffsetField = new JTextField(stringTable[4]);
          thirdSpacingField = new JTextField(stringTable[53]);
          fourthSpacingField = new JTextField(stringTable[53]);
          windowLengthField = new JTextField(stringTable[53]);
          windowStepField = new JTextField(stringTable[53]);

          // Add action listeners for all the text fields
          // -------------------------------------------------------
          baseDistanceField.addActionListener(this);
          farDistanceField.addActionListener(this);
          firstSpacingField.addActionListener(this);
          firstOffsetField.addActionListener(this);
          secondSpacingField.addActionListener(this);
          secondOffsetField.addActionListener(this);
          thirdSpacingField.addActionListener(this);
          fourthSpacingField.addActionListener(this);
          windowLengthField.addActionListener(this);
          windowStepField.addActionListener(this);

          // Fill in the text fields from the preset parameters
          // -------------------------------------------------------
          parameters.double_get(baseDistanceField, stringTable[12], 100.0);
          parameters.double_get(farDistanceField, stringTable[8], 400.0);
          parameters.double_get(windowLengthField, stringTable[2], 3000.0);
          parameters.double_get(windowStepField, stringTable[38], 1500.0);
          parameters.double_get(firstSpacingField, stringTable[33], 3000.0);
          parameters.double_get(secondSpacingField, stringTable[5], 5000.0);
          parameters.double_get(firstOffsetField, stringTable[45], 500.0);
          parameters.double_get(thirdSpacingField, stringTable[20], 7000.0);
          parameters.double_get(secondOffsetField, stringTable[47], 500.0);
          parameters.double_get(fourthSpacingField, stringTable[41], 10000.0);

          // Create a grid widget for parameter entry
          // -------------------------------------------------------
          GridLayoutWidget gridWidget = layoutWidget.createGridLayoutWidget(3, 0);

          // Add the text fields
          // -------------------------------------------------------
          int row = 0;
          gridWidget.addSimple(row++, new JLabel(stringTable[52]), baseDistanceField);
          gridWidget.addSimple(row++, new JLabel(stringTable[30]), farDistanceField);
          gridWidget.addSimple(row++, new JLabel(stringTable[16]), firstSpacingField);
          gridWidget.addSimple(row++, new JLabel(stringTable[43]), firstOffsetField);
          gridWidget.addSimple(row++, new JLabel(stringTable[13]), secondSpacingField);
          gridWidget.addSimple(row++, new JLabel(stringTable[14]), secondOffsetField);
          gridWidget.addSimple(row++, new JLabel(stringTable[24]), thirdSpacingField);
          gridWidget.addSimple(row++, new JLabel(stringTable[21]), fourthSpacingField);
          gridWidget.addSimple(row++, new JLabel(stringTable[31]), windowLengthField);
          gridWidget.addSimple(row++, new JLabel(stringTable[50]), windowStepField);
          layoutWidget.addStretch(10);

          // Update our parameter members from the widget
          // -------------------------------------------------------
          getParametersFromWidget();
          }

      // Done
      // -------------------------------------------------------
      return(layoutWidget);
      
      // ///////////////
      }
      catch (Exception e) {
            ExceptionMonitor.add(e);
         throw(e);
         }
      // //////////////
      }   

   //-
   //-   reloadEditorWidgetFromParams: does nothing for this worker
   //-
   public void reloadEditorWidgetFromParams()
      {
      return;
      }
   
   //--------------------------------------------------------------------------------------------
   //
   //   Worker Members 
   //
   //--------------------------------------------------------------------------------------------

   protected void work(Ensemble input) throws Exception {
       String guard = LoopGuard.token();
       try {
           outputEnsemble = input;

           // Update the parameters
           // -------------------------------------------------------
           getParametersFromWidget();
           baseDistance = parameters.double_get(stringTable[34], 100.0);
           farDistance = parameters.double_get(stringTable[22], 400.0);
           windowLength = parameters.double_get(stringTable[39], 3000.0);
           windowStep = parameters.double_get(stringTable[42], 1500.0);
           firstSpacing = parameters.double_get(stringTable[11], 3000.0);
           secondSpacing = parameters.double_get(stringTable[3], 5000.0);
           firstOffset = parameters.double_get(stringTable[37], 500.0);
           thirdSpacing = parameters.double_get(stringTable[40], 7000.0);
           secondOffset = parameters.double_get(stringTable[7], 500.0);
           fourthSpacing = parameters.double_get(stringTable[46], 10000.0);

           // Determine the sampling of the output traces
           // -------------------------------------------------------
           double sampleInterval = 4.0;
           int sampleCount = (int) (0.5 + windowLength / sampleInterval);
           float[] elements = new float[sampleCount];

           int sourceX = input.dictionary().getEntryIndex(stringTable[48], stringTable[18]);
           int sourceY = input.dictionary().getEntryIndex(stringTable[0], stringTable[6]);
           int sourceDistance = input.dictionary().getEntryIndex(stringTable[0], stringTable[17]);
           int recX = input.dictionary().getEntryIndex(stringTable[19], stringTable[44]);
           int recY = input.dictionary().getEntryIndex(stringTable[49], stringTable[10]);
           int recDistance = input.dictionary().getEntryIndex(stringTable[49], stringTable[51]);

           // Main loop over traces
           // -------------------------------------------------------
           int i = 0;
           traceLoop:
           while (i < input.traceCount()) {
               EnsembleTrace trace = input.trace(i);
               if (guard == null) {
                   return;
               }

               for (int j = 0; j < elements.length; j++) {
                   elements[j] = 0.0f;
                   if (guard == null) {
                       continue traceLoop;
                   }
                   if (guard == null) {
                       break;
                   }
               }

               double sourceXValue = trace.header().getDouble(sourceX);
               double sourceYValue = trace.header().getDouble(sourceY);
               double recXValue = trace.header().getDouble(recX);
               double recYValue = trace.header().getDouble(recY);
               double geophoneDistance = Math.sqrt((recXValue - sourceXValue) * (recXValue - sourceXValue) + (recYValue - sourceYValue) * (recYValue - sourceYValue));

               // Distance term at the source and at the receiver
               // -------------------------------------------------------
               double localSourceDistance = sourceDistance(sourceXValue, sourceYValue);
               double localRecDistance = sourceDistance(recXValue, recYValue);

               // Add the source and geophone distances to the trace header
               // -------------------------------------------------------
               trace.header().putDouble(sourceDistance, 5000.0 + localSourceDistance);
               trace.header().putDouble(recDistance, 5000.0 + localRecDistance);

               // Arrival from the first layer
               // -------------------------------------------------------
               addWavelet(elements, (float) sampleInterval, (float) (1000.0 * geophoneDistance / firstSpacing), 100.0f);

               double firstLayerSource = computeLayerTime1(localSourceDistance);
               double firstLayerRec = computeLayerTime1(localRecDistance);

               // Arrival from the second layer
               // -------------------------------------------------------
               addWavelet(elements, (float) sampleInterval, (float) (firstLayerSource + firstLayerRec + 1000.0 * geophoneDistance / secondSpacing), 100.0f);

               firstLayerSource = computeLayerTime2(localSourceDistance);
               firstLayerRec = computeLayerTime2(localRecDistance);

               // Arrival from the third layer
               // -------------------------------------------------------
               addWavelet(elements, (float) sampleInterval, (float) (firstLayerSource + firstLayerRec + 1000.0 * geophoneDistance / thirdSpacing), 100.0f);

               firstLayerSource = computeLayerTime3(localSourceDistance);
               firstLayerRec = computeLayerTime3(localRecDistance);

               // Arrival from the fourth layer
               // -------------------------------------------------------
               addWavelet(elements, (float) sampleInterval, (float) (firstLayerSource + firstLayerRec + 1000.0 * geophoneDistance / fourthSpacing), 100.0f);

               // Assign these elements to the current trace
               // -------------------------------------------------------
               trace.data().insertArray(elements, elements.length);
               trace.data().setFirstSampleCoord(0.0f);
               trace.data().setSampleInterval((float) sampleInterval);

               i++;
               if (guard == null) {
                   return;
               }
           }
       }
       catch (Exception e) {
           ExceptionMonitor.add(e);

           // Done, set the error flag
           // ---------------------------------------------------
           success = false;
           errorMessage = e.getMessage();
       }
   }
   
   protected void addWavelet(float[] elements, float sampleInterval, float arrivalTime, float amplitude)
       {
        String guard = LoopGuard.token();

       try 
           {
           // Add a damped cosine wavelet centred at the given arrival time
           // -------------------------------------------------------
           for (int i = 0; i < elements.length; i++)
               {
               float dist = (float)Math.abs(0.001 * (arrivalTime - i * sampleInterval));
               float val = (float)(Math.cos(dist / 0.007f) * Math.exp(0.0 - dist / 0.012f));
               float temp = amplitude * val;
               try {
                   elements[i] += temp;
                   if (guard == null) {
                       return;
                   }
               }
               catch (Exception e) {
                   throw(e);
               }
               }
           }
      catch (Exception e) {
            ExceptionMonitor.add(e);
         }
      }
   
   //--------------------------------------------------------------------------------------------
   //
   //   Computation Methods
   //
   //--------------------------------------------------------------------------------------------

    protected double sourceDistance(double x, double y) {
        try {
            return this.baseDistance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 400.0D;
        }
    }

    protected double computeTravelTime(double distance) {
        try {
            return 1000.0D * (distance / this.firstSpacing + this.firstOffset / this.secondSpacing + this.secondOffset / this.thirdSpacing);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0.0D;
        }
    }

    protected double computeLayerTime1(double distance) {
        try {
            return 1000.0D * distance * Math.sqrt(this.secondSpacing * this.secondSpacing - this.firstSpacing * this.firstSpacing) / (this.secondSpacing * this.firstSpacing);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0D;
        }
    }

    protected double computeLayerTime2(double distance) {
        try {
            double firstTerm = 1000.0D * distance * Math.sqrt(this.thirdSpacing * this.thirdSpacing - this.firstSpacing * this.firstSpacing) / (this.thirdSpacing * this.firstSpacing);
            double secondTerm = 1000.0D * this.firstOffset * Math.sqrt(this.thirdSpacing * this.thirdSpacing - this.secondSpacing * this.secondSpacing) / (this.thirdSpacing * this.secondSpacing);
            return firstTerm + secondTerm;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0D;
        }
    }

    protected double computeLayerTime3(double distance) {
        try {
            double firstTerm = 1000.0D * distance * Math.sqrt(this.fourthSpacing * this.fourthSpacing - this.firstSpacing * this.firstSpacing) / (this.fourthSpacing * this.firstSpacing);
            double secondTerm = 1000.0D * this.firstOffset * Math.sqrt(this.fourthSpacing * this.fourthSpacing - this.secondSpacing * this.secondSpacing) / (this.fourthSpacing * this.secondSpacing);
            double thirdTerm = 1000.0D * this.secondOffset * Math.sqrt(this.fourthSpacing * this.fourthSpacing - this.thirdSpacing * this.thirdSpacing) / (this.fourthSpacing * this.thirdSpacing);
            return firstTerm + secondTerm + thirdTerm;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0D;
        }
    }

   //--------------------------------------------------------------------------------------------
   //
   //   Helper Methods
   //
   //--------------------------------------------------------------------------------------------
   
   //-
   //-   actionPerformed: handle the notification that the user changes one of the
   //-			               parameters
   //-
   @Override
   public void actionPerformed(ActionEvent e) 
      {
      // ///////////////
      try {
      // ///////////////

      // Update the parameters
      // -------------------------------------------------------
      getParametersFromWidget();
      
      // Notify listeners
      // -------------------------------------------------------
      broadcast(this, stringTable[29]);
      
      // ///////////////
      }
      catch(Exception ex) {
             ExceptionMonitor.add(ex);
           }
      // ///////////////
      }
   
   //-
   //-   getParametersFromWidget: extract the widget parameters into the parameter members
   //-
   @Override
   public void getParametersFromWidget()
      {
      // ///////////////
      try {
      // ///////////////
   
      // Check that there's a layout widget
      // -------------------------------------------------------
      if (layoutWidget == null) return;

      // Extract the base distance
      // -------------------------------------------------------
      baseDistance = Tools_Widget.extractDouble(baseDistanceField, 100.0, 10.0, 500.0);
      farDistance = Tools_Widget.extractDouble(farDistanceField, baseDistance + 100, baseDistance + 10, baseDistance + 1000);

      parameters.double_put(stringTable[34], baseDistance);
      parameters.double_put(stringTable[22], farDistance);

      // Extract the layer dimensions
      // -------------------------------------------------------
      firstSpacing = Tools_Widget.extractDouble(firstSpacingField, 3000.0, 1000.0, 5000.0); 
      parameters.double_put(stringTable[11], firstSpacing);

      secondSpacing = Tools_Widget.extractDouble(secondSpacingField, firstSpacing + 2000, firstSpacing + 500, firstSpacing + 5000);
      firstOffset = Tools_Widget.extractDouble(firstOffsetField, 200.0, 100.0, 3000.0);
      parameters.double_put(stringTable[3], secondSpacing);
      parameters.double_put(stringTable[37], firstOffset);

      thirdSpacing = Tools_Widget.extractDouble(thirdSpacingField, secondSpacing + 2000, secondSpacing + 500, secondSpacing + 5000);
      secondOffset = Tools_Widget.extractDouble(secondOffsetField, 200.0, 100.0, 3000.0);
      parameters.double_put(stringTable[40], thirdSpacing);
      parameters.double_put(stringTable[7], secondOffset);

      fourthSpacing = Tools_Widget.extractDouble(fourthSpacingField, thirdSpacing + 2000, thirdSpacing + 500, thirdSpacing + 5000);
      parameters.double_put(stringTable[46], fourthSpacing);

      // Extract the data window
      // -------------------------------------------------------
      windowStep = Tools_Widget.extractDouble(windowStepField, 1000.0, 300.0, 2000.0); 
      windowLength = Tools_Widget.extractDouble(windowLengthField, 3000.0, 2000.0, 5000.0); 

      parameters.double_put(stringTable[42], windowStep);
      parameters.double_put(stringTable[39], windowLength);
      
      // ///////
      }
      catch (Exception e) {
            ExceptionMonitor.add(e);
         }
      // ///////
      }

   // //////////////////////////////////////////////////////////////////////////////
   //
   // -   Worker Method Overrides: 
   // 
   // //////////////////////////////////////////////////////////////////////////////

   //-
   //-   outputs: a single output, the processed input ensemble
   //-
    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        try {
            if (i != 0)
                return false;
            return (this.outputEnsemble != null);
        } catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int i) throws Exception {
        try {
            if (i == 0)
                return stringTable[28];
        } catch (Exception e) {
            throw e;
        }
        return stringTable[32];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0)
                return this.outputEnsemble;
            return null;
        } catch (Exception e) {
            throw e;
        }
    }
}
