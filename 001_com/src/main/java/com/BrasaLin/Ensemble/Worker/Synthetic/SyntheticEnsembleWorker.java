package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A Worker class that generates ensembles from synthetic data
 **/
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener {

    protected JTabbedPane tabbedPane = null;

    protected Ensemble outputEnsemble = null;
    protected Ensemble traceBuffer = new Ensemble();
    protected JLabel traceLengthLabel = new JLabel(strings[51]);
    protected JLabel traceCountLabel = new JLabel(strings[60]);
    protected JLabel sampleRateLabel = new JLabel(strings[53]);
    protected JLabel firstOffsetLabel = new JLabel(strings[1]);
    protected JLabel minOffsetLabel = new JLabel(strings[16]);
    protected JLabel maxOffsetLabel = new JLabel(strings[33]);
    protected JLabel receiverSpacingLabel = new JLabel(strings[54]);
    protected JLabel velocityLabel = new JLabel(strings[27]);
    protected JLabel depthLabel = new JLabel(strings[61]);
    protected JLabel gridXLabel = new JLabel(strings[13]);
    protected JLabel gridYLabel = new JLabel(strings[29]);
    protected JLabel gridZLabel = new JLabel(strings[36]);
    protected JLabel timeSampleLabel = new JLabel(strings[49]);
    protected JLabel minDelayLabel = new JLabel(strings[8]);
    protected JLabel maxDelayLabel = new JLabel(strings[10]);
    protected JLabel amplitudeLabel = new JLabel(strings[12]);
    protected JLabel spacerLabel = new JLabel(" ");
    protected JTextField traceLengthField = new JTextField(Integer.toString(1000));
    protected JTextField traceCountField = new JTextField(Integer.toString(2000));
    protected JTextField sampleRateField = new JTextField(Integer.toString(500));
    protected JTextField firstOffsetField = new JTextField(Double.toString(100.0));
    protected JTextField minOffsetField = new JTextField(Double.toString(800.0));
    protected JTextField maxOffsetField = new JTextField(Double.toString(100.0));
    protected JTextField receiverSpacingField = new JTextField(Double.toString(800.0));
    protected JTextField gridXField = new JTextField(Double.toString(100000.0));
    protected JTextField gridYField = new JTextField(Double.toString(100000.0));
    protected JTextField gridZField = new JTextField(Double.toString(300.0));
    protected JTextField velocityField = new JTextField(Double.toString(300.0));
    protected JTextField depthField = new JTextField(Double.toString(300.0));
    protected JTextField minDelayField = new JTextField(Double.toString(3000.0));
    protected JTextField maxDelayField = new JTextField(Double.toString(5000.0));
    protected JTextField amplitudeField = new JTextField(Double.toString(7000.0));
    protected JTextField timeSampleField = new JTextField(Double.toString(9000.0));
    protected JTextField delayField;
    protected long startTime;
    protected int shotIndex = 0;
    protected JCheckBox delayCheckBox = new JCheckBox();
    protected SyntheticCreator syntheticCreator;

    //========================= constructor ============================
    //
    // Sets the names and flags of this worker
    //

    public SyntheticEnsembleWorker() {
        // try...
        try {
            // ...to set the names and flags of this worker
            workerName = strings[28];
            workerGroup = strings[41];
            workerHelp = strings[14];
            acceptsInput = false;
            acceptsMultipleInputs = false;
            isSource = true;
        }

        // upon exception,
        catch (Exception e) {
            // report it
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Return a string id that uniquely identifies this class.
     *
     * @return A string.
     */
    @Override
    public String uniqueID() {
        return strings[46];
    }

    /**
     * Reset the source so that ensembles are generated from the first shot again.
     *
     * @return true if things are good. False otherwise.
     */
    @Override
    public boolean prepareSource() {
        // try...
        try {
            // ...to start again at the first shot
            shotIndex = 0;
            return true;
        }

        // upon failure,
        catch (Exception e) {
            // tell someone that something has gone wrong, and
            ExceptionMonitor.add(e);

            // return false since the source could not be prepared
            return false;
        }
    }

    /**
     * Returns true if the source has more ensembles, false otherwise
     *
     * @return True if the source has more ensembles, false otherwise
     */
    @Override
    public boolean hasMoreEnsembles() {
        //try..
        try {
            // if we have not yet created a the basic synthetic structure
            try {
                if (syntheticCreator == null) {
                    syntheticCreator = new SyntheticCreator();
                }

            }

            // upon exception,
            catch (Exception e) {
                // wrap it and the re-throw it
                throw wrapException(e);
            }

            // if this is the first ensemble,
            try {
                if (shotIndex == 0) {
                    // builds the basic structures
                    syntheticCreator.createGeometry(parameters);
                    syntheticCreator.setVelocityModel(parameters);
                }

            }

            // upon exception,
            catch (Exception e) {
                // wrap it and the re-throw it
                throw wrapException(e);
            }

            // if we are all out of shots,
            if (shotIndex >= syntheticCreator.shotCount()) {
                // bail because we are done
                return false;
            }

            int ensembleNum = 1000 + shotIndex;
            traceBuffer.clearTraces(false);

            applyParameters(false);
            syntheticCreator.createEnsemble(traceBuffer, ensembleNum, delayCheckBox.isSelected());
            shotIndex++;
            return true;
        }
        // ...catch block,
        catch (Exception e) {
            // tell someone that something has gone wrong, and
            ExceptionMonitor.add(e);

            // return false since no ensemble could be created
            return false;
        }
    }

    /**
     * return the generated ensemble
     *
     * @return the generated ensemble
     */
    @Override
    public Ensemble nextEnsemble() {
        // try...
        try {
            // ...to return the generated ensemble
            return traceBuffer;
        }
        // catch block,
        catch (Exception e) {
            // tell someone that something has gone wrong, and
            ExceptionMonitor.add(e);

            // return null since an error occurred
            return null;
        }
    }

    /**
     * Handle a change in the check box state
     *
     * @param e Object containing the data about the selected item
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // BEGIN TRY BLOCK
        try {
            // retrieve the parameter values on the widget
            getParametersFromWidget();
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // Report that some sort of exception occurred
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    /**
     * decides if the worker has a parameter widget
     *
     * @return true since we always have a parameter widget
     */
    @Override
    public boolean hasEditorWidget() {
        // return true to say that yes, we have a parameter widget
        return true;
    }

    /**
     * Get the editor widget for this worker.
     *
     * @return The editor widget
     * @throws Exception
     */
    @Override
    public JComponent editorWidget() throws Exception {
        String state = RunState.readState();
        // start a try block to trap and report errors
        JTabbedPane pane;
        try {
            // get all the user defined values for the object
            parameters.int_get(traceLengthField, strings[19], 1000);
            parameters.int_get(traceCountField, strings[18], 2000);
            parameters.int_get(sampleRateField, strings[38], 500);
            parameters.double_get(firstOffsetField, strings[45], 100.0);
            parameters.double_get(minOffsetField, strings[20], 800.0);
            parameters.double_get(maxOffsetField, strings[55], 100.0);
            parameters.double_get(receiverSpacingField, strings[52], 800.0);
            parameters.double_get(gridXField, strings[30], 100000.0);
            parameters.double_get(gridYField, strings[22], 100000.0);
            parameters.double_get(gridZField, strings[40], 300.0);
            parameters.double_get(velocityField, strings[2], 300.0);
            parameters.double_get(depthField, strings[17], 300.0);
            parameters.double_get(minDelayField, strings[3], 3000.0);
            parameters.double_get(maxDelayField, strings[43], 5000.0);
            parameters.double_get(amplitudeField, strings[44], 7000.0);
            parameters.double_get(timeSampleField, strings[23], 9000.0);

            // Create a new Tabbed Pane where all the GUI elements will be placed
            tabbedPane = new JTabbedPane();

            // initialize the GUI layout,
            {
                // get a layout to use
                GridLayoutWidget pan = new GridLayoutWidget(3, null);

                int gridRow = 0;
                pan.addSimple(gridRow++, traceLengthLabel, traceLengthField);
                pan.addSimple(gridRow++, traceCountLabel, traceCountField);
                pan.addSimple(gridRow++, sampleRateLabel, sampleRateField);

                pan.addSimple(gridRow++, firstOffsetLabel, firstOffsetField);
                pan.addSimple(gridRow++, minOffsetLabel, minOffsetField);
                pan.addSimple(gridRow++, maxOffsetLabel, maxOffsetField);
                pan.addSimple(gridRow++, receiverSpacingLabel, receiverSpacingField);
                // spacer row
                pan.addSimple(gridRow++, spacerLabel, spacerLabel);
                pan.addSimple(gridRow++, velocityLabel, gridXField);
                pan.addSimple(gridRow++, depthLabel, gridYField);
                // add the layout to the top-level layout,
                tabbedPane.add(pan, strings[39]);
            }

            // initialize the GUI layout,
            {
                // get a layout to use
                LinearLayoutWidget pan = LinearLayoutWidget.vert(3, null);
                boolean checkBoxState = parameters.bool_get(strings[15]);
                delayCheckBox.setSelected(checkBoxState);

                double depthDelay = parameters.double_get(strings[37], 2000.0);
                delayField = new JTextField(Double.toString(depthDelay));
                delayField.addActionListener(this);
                pan.addHorzPair(delayCheckBox, 0, new JLabel(strings[5]), 10);
                pan.addHorzPair(new JLabel(strings[7]), 0, delayField, 10);

                // create a grid layout inside the vertical layout
                GridLayoutWidget pan_3 = pan.createGridLayoutWidget(0, null, 0);

                int gridRow = 0;
                pan_3.addSimple(gridRow++, gridXLabel, gridZField);
                pan_3.addSimple(gridRow++, gridYLabel, velocityField);
                pan_3.addSimple(gridRow++, gridZLabel, depthField);
                // spacer row
                pan_3.addSimple(gridRow++, spacerLabel, spacerLabel);
                pan_3.addSimple(gridRow++, timeSampleLabel, minDelayField);
                pan_3.addSimple(gridRow++, minDelayLabel, maxDelayField);
                pan_3.addSimple(gridRow++, maxDelayLabel, amplitudeField);
                pan_3.addSimple(gridRow++, amplitudeLabel, timeSampleField);

                // add the layout to the top-level layout,
                tabbedPane.add(pan, strings[50]);

            }

            pane = tabbedPane;
        }
        // Catch-block begins,
        catch (Exception e) {
            // tell someone that something has gone wrong, and
            ExceptionMonitor.add(e);
            // bubble it up so others will know
            throw e;
        }
        if (state == null) {
            RefractionContext.onMissingState(new int[4]);
        }
        // return the widget to the user,
        return pane;
    }

    /**
     * Retrieves the parameter values from the widget.
     */
    @Override
    public void getParametersFromWidget() {
        // BEGIN TRY BLOCK
        try {
            // call the apply parameters function and specify to
            // not broadcast the changes
            applyParameters(false);
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // if some error occurred, tell someone
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    @Override
    public double percentDone() {
        if (syntheticCreator != null) {
            // the extra 0.01 keeps the division away from zero
            double percent = (100.0 * this.shotIndex) / (0.01 + syntheticCreator.shotCount());
            return percent;
        } else {
            return 0.0;
        }
    }

    //======================= work ================================
//
//    Keep the input ensemble as the output.
//
    protected void work(Ensemble input)
            throws Exception {
        try {
            outputEnsemble = input;
        }

        //  Catch block,
        catch (Exception ex) {
            // tell someone
            ExceptionMonitor.add(ex);
            // set the status to false to indicate a failure,
            super.success = false;
            // and make an error message
            super.errorMessage = ex.getMessage();
        }
    }

//================= outputCount ========================================
//
//  Returns the number of outputs from the worker.
//
//----------------------------------

    /**
     * get the number of outputs from this worker
     *
     */
    public int outputCount() {
        return 1;
    }                           // return 1

//================= outputValid ========================================
//
//  Returns TRUE if the indexed output is available.
//
//----------------------------------

    /**
     * get the validity of the output
     *
     */
    public boolean outputValid(int index)
            throws Exception {
        // Try...
        try {
            // if we are checking the 0th outputted element,
            if (index == 0)
                // return true if the data is available
                return outputEnsemble != null;
            else
                // return false since not data in other elements
                return false;
        }
        // Catch,
        catch (Exception e) {
            // wrap it and the re-throw it
            throw wrapException(wrapException(e));
        }
    }

//================= outputName ========================================
//
//  Returns the indexed output name.
//
//----------------------------------

    /**
     * get the name of the outputted element corresponding to the index passed in
     *
     */
    public String outputName(int index)
            throws Exception {
        try {
            if (index == 0)                     // if trace output,
                return strings[9];              // return this
        }

        // catch exception
        catch (Exception e) {
            // wrap it and then re-throw it
            throw wrapException(e);
        }

        // otherwise return this string
        return strings[6];
    }

//================= output ========================================
//
//  Returns the indexed output.
//
//----------------------------------

    /**
     * retrieve the outputted ensemble
     */
    @Override
    public Ensemble output(int index)
            throws Exception {
        // Try...
        try {
            // if we have the 0th outputted element being retrieved,
            if (index == 0)
                // return the trace-outputted ensemble
                return outputEnsemble;
            else
                // return null since no other outputs can be retrieved
                return null;
        }
        // Catch...
        catch (Exception e) {
            // wrap it and then re-throw it
            throw wrapException(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Handle an action on the delay field: read the parameters and broadcast the change.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // BEGIN TRY BLOCK
        try {
            // retrieve the parameter values on the widget
            getParametersFromWidget();
            broadcast(this, strings[34]);
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // Report that some sort of exception occurred
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // BEGIN TRY BLOCK
        try {
            // retrieve the parameter values on the widget
            applyParameters(false);
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // Report that some sort of exception occurred
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // BEGIN TRY BLOCK
        try {
            // retrieve the parameter values on the widget
            applyParameters(false);
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // Report that some sort of exception occurred
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // BEGIN TRY BLOCK
        try {
            // retrieve the parameter values on the widget
            applyParameters(false);
        }
        // END TRY BLOCK

        // BEGIN CATCH BLOCK
        catch (Exception ex) {
            // Report that some sort of exception occurred
            ExceptionMonitor.add(ex);
        }
        // END CATCH BLOCK
    }

    /**
     * take the values in the widgets and put them into the parameter tree
     *
     * @param notify determines if we notify other objects
     */
    public void applyParameters(boolean notify) {
        //  BEGIN TRY
        try {
            //  if we have not built the GUI yet,
            if (tabbedPane == null)
                //  bail early
                return;

            //  get the text field values
            int traceLength = Tools_Widget.extractInteger(traceLengthField, 1000, 1, 1000000);
            int traceCount = Tools_Widget.extractInteger(traceCountField, 2000, 1, 3000000);
            int sampleRate = Tools_Widget.extractInteger(sampleRateField, 500, 1, 10000000);
            double firstOffset = Tools_Widget.extractDouble(firstOffsetField, 100.0, 1.0, 1000.0);
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 800.0, 1.0, 10000.0);
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 100.0, 1.0, 1000.0);
            double recieverSpacing = Tools_Widget.extractDouble(receiverSpacingField, 800.0, 1.0, 10000.0);
            double gridX = Tools_Widget.extractDouble(gridXField, 100000.0, 0.0, Double.MAX_VALUE);
            double gridY = Tools_Widget.extractDouble(gridYField, 100000.0, 0.0, Double.MAX_VALUE);
            double gridZ = Tools_Widget.extractDouble(gridZField, 300.0, 1.0, 100000000.0);
            double velocity = Tools_Widget.extractDouble(velocityField, 300.0, 1.0, 100000000.0);
            double depth = Tools_Widget.extractDouble(depthField, 300.0, 1.0, 100000000.0);
            double minDelay = Tools_Widget.extractDouble(minDelayField, 3000.0, 50.0, 1000000.0);
            double maxDelay = Tools_Widget.extractDouble(maxDelayField, 5000.0, minDelay + 1.0, 1000000.0);
            double amplitude = Tools_Widget.extractDouble(amplitudeField, 7000.0, maxDelay + 1.0, 1000000.0);
            double timeSample = Tools_Widget.extractDouble(timeSampleField, 9000.0, amplitude + 1.0, 1000000.0);

            //  store the values in the parameter tree
            parameters.int_put(strings[0], traceLength);
            parameters.int_put(strings[24], traceCount);
            parameters.int_put(strings[31], sampleRate);
            parameters.double_put(strings[59], firstOffset);
            parameters.double_put(strings[47], minOffset);
            parameters.double_put(strings[57], maxOffset);
            parameters.double_put(strings[11], recieverSpacing);
            parameters.double_put(strings[25], gridX);
            parameters.double_put(strings[4], gridY);
            boolean checkBoxState = this.delayCheckBox.isSelected();
            parameters.bool_put(strings[48], checkBoxState);
            double delay = Tools_Widget.extractDouble(delayField, 2000.0, 0.0, 20000.0);

            //  try to
            try {
                // store the parameters in the parameter tree,
                parameters.double_put(strings[35], delay);
                parameters.double_put(strings[32], gridZ);
                parameters.double_put(strings[26], velocity);
                parameters.double_put(strings[56], depth);
                parameters.double_put(strings[62], minDelay);
                parameters.double_put(strings[58], maxDelay);
                parameters.double_put(strings[21], amplitude);
                parameters.double_put(strings[42], timeSample);

                // if we want to notify others,
                if (notify) {
                    // then send it
                    broadcast(this, strings[63]);
                }
            }

            //  if something odd happened,
            catch (Exception e) {
                // wrap it and the re-throw it
                throw wrapException(e);
            }
        }

        //  if something went wrong,
        catch (Exception ex) {
            // tell someone
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // ESTABLISH STRING STUFF
    private static final String[] strings;

    // decode the string table
    static {
        String[] ss = new String[64];

        int ssx = 0;

        String str = "";
        int strLen = "".length();
        char chunkLen = 9;
        int strIdx = 0 - 1;
        int chunkType = 83;
        int j = -1;
        while (true) {
            /// get the next chunk,
            strIdx++;
            String chunk = str.substring(strIdx, Math.min(strIdx + chunkLen, str.length()));

            // decode each character of that chunk,
            char[] ary = chunk.toCharArray();
            int len = ary.length;

            int index = 0;
            while (index < len) {
                char cc = ary[index];
                char result;

                switch (index % 7) {
                    case 1:
                        result = 42;
                        break;
                    case 2:
                        result = 82;
                        break;
                    case 3:
                        result = 43;
                        break;
                    case 4:
                        result = 35;
                        break;
                    case 5:
                        result = 53;
                        break;
                    case 0:
                        result = 38;
                        break;
                    default:
                        result = 42;
                        break;
                }
                ary[index] = (char) (cc ^ (chunkType ^ result));
                index++;
            }

            String out = new String(ary).intern();
            ss[ssx++] = out;

            strIdx = strIdx + chunkLen;
            if (strIdx < strLen) {
                chunkLen = str.charAt(strIdx);
                continue;
            }

            // both tables are done
            if (j == 0) {
                strings = ss;
                break;
            }

            // switch over to the second table
            str = "";
            strLen = "".length();
            chunkLen = 2;
            strIdx = 0 - 1;
            chunkType = 17;
            j = 0;
        }
    }

}
