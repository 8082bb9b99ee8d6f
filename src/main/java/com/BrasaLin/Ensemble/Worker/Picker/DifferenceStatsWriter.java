/*
 * Computes the minimum, maximum and average absolute difference between two float trace headers
 * across an ensemble and writes them to a text file, passing the input on unchanged as its single
 * output. The editor panel holds an output path, which defaults to a system-property directory
 * plus a suffix, and two header names. storeParameters copies those into the parameters. work
 * reads a path and two names from the parameters, looks up header indices, skips flagged traces
 * and accumulates the statistics. The static initializer builds the string table and then the
 * three key constants.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
    GridLayoutWidget layout = null;

    /**
     * Assigned at the start of work before anything can fail, so output 0 is available even when
     * the statistics step throws.
     */
    Ensemble result;

    JLabel pathLabel;
    JTextField pathField;
    JButton browseButton;
    JButton actionButton;

    JLabel firstLabel;
    JLabel secondLabel;
    JTextField firstField;
    JTextField secondField;

    static final String outputFileKey;
    static final String firstColumnKey;
    static final String secondColumnKey;
    /**
     * Briefly marks the worker disabled and idle while its metadata is filled from the string
     * table, then enables it; a null result from PickerWorker4.getDecodeKey makes it hand the
     * session a new two-element int array.
     */
    public DifferenceStatsWriter(){
        enabled = false;
        busy = false;

		int[] k = PickerWorker4.getDecodeKey();

        workerName = strings[25];
        description = strings[27];
        category = strings[15];

        enabled = true;

        if(k == null){
            RefractionSession.setFlags(new int[2]);
        }
    }

    @Override
    public String uniqueID() {
        return strings[18];
    }

    public boolean hasEditorWidget(){
        return true;
    }

    /**
     * Builds the panel once: path row with browse button, two header-name rows, and the action
     * button on row 3. The default path is stored at once without broadcasting.
     */
    public JComponent editorWidget() throws Exception {
        if(layout == null){
            layout = new GridLayoutWidget(3);

            pathLabel = layout.createLabel(strings[0], 0, 0);
            pathField = layout.createTextField("", 0, 1, 1.0, 1.0,
                    1, 1);
            browseButton = layout.createButton(strings[5], this, 0, 2);

            firstLabel = layout.createLabel(strings[29], 1, 0);
            firstField = layout.createTextField(strings[13], 1, 1, 1.0, 1.0,
                    1, 1);
            secondLabel = layout.createLabel(strings[10], 2, 0);
            secondField = layout.createTextField(strings[6], 2, 1, 1.0, 1.0,
                    1, 1);

            actionButton = layout.createButton(strings[17], this, 3, 0);

            String userPath = System.getProperty(strings[12]);
            String outPath = userPath + strings[19];

            pathField.setText(outPath);

            storeParameters(false);
        }
        return layout;
    }

    /**
     * Has no layout guard, so a call before editorWidget hits null fields and the exception is
     * only logged; getParametersFromWidget adds that guard.
     */
    protected void storeParameters(boolean propagate){
        try{
            parameters.string_put(strings[26], pathField.getText());

            parameters.string_put(strings[4], firstField.getText());
            parameters.string_put(strings[23], secondField.getText());

            if(propagate){
                broadcast(this, strings[7]);
            }
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void getParametersFromWidget(){
        try{
            if(layout == null) return;
            storeParameters(false);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Whatever happens inside the try, result already holds the input.
     */
    protected void work(Ensemble input) throws Exception{
		int[] k = PickerWorker4.getDecodeKey();

        result = input;
        try{
            EnsembleHeaderDictionary dict = input.dictionary();

            // Header indices are looked up once here instead of for every trace.
            int killIndex = dict.getEntryIndex(strings[9], strings[1]);
            int deadIndex = input.dictionary().getEntryIndex(strings[11], strings[20]);
            int suspectIndex = input.dictionary().getEntryIndex(strings[16], strings[20]);

            String firstName = parameters.string_get(strings[2]);
            String secondName = parameters.string_get(strings[14]);

            String outPath = parameters.string_get(strings[28]);

            int firstIndex = input.dictionary().getEntryIndex(strings[3], firstName);
            int secondIndex = input.dictionary().getEntryIndex(strings[3], secondName);

            // Sum and count are doubles, so the average is a floating-point division.
            double sum = 0.0;
            double count = 0.0;

            // The extreme start values let the first kept trace set both bounds; for example,
            // diffs of 3 and -5 give absolute values 3 and 5, so min 3, max 5, sum 8, count 2 and
            // average 4.
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;

            int traceCount = input.traceCount();
            for(int i_trace = 0; i_trace < traceCount; ++i_trace){
                EnsembleTrace trace = input.trace(i_trace);
                Column_Abstract header = trace.header();

                boolean kill = header.getBool(killIndex);
                boolean dead = header.getBool(deadIndex);
                boolean suspect = header.getBool(suspectIndex);

                // A trace is left out when any one of the three flag headers is true.
                kill = kill || dead || suspect;

                if(kill){
                    continue;
                }

                float first = header.getFloat(firstIndex);
                float second = header.getFloat(secondIndex);

                float diff = first - second;
                float absDiff = Math.abs(diff);

                if(absDiff < min){
                    min = absDiff;
                }

                if(absDiff > max){
                    max = absDiff;
                }

                sum += absDiff;
                count += 1.0;
            }

            // With no traces, or every trace skipped, no file is written and any existing file is
            // left as it was.
            if(count > 0.0){
                double ave = sum / count;

                // The false append flag truncates an existing file, so each run overwrites the
                // previous report.
                FileWriter writer = new FileWriter(outPath, false);
                PrintWriter printer = new PrintWriter(writer);

                // The min and max arguments are floats, while the average argument is a double.
                printer.printf(strings[22], min, max, ave);

                // Closing the PrintWriter also closes the FileWriter it wraps, so the following
                // close has no further effect.
                printer.close();
                writer.close();
            }
        }catch(Exception e2){
            // The failure is reported through workSucceeded and errorMessage instead of being
            // rethrown, so the pipeline still sees output 0.
            ExceptionMonitor.add(e2);

            workSucceeded = false;
            errorMessage = e2.getMessage();
        }
    }

    public int outputCount(){
        return 1;
    }

    /**
     * Only index 0 exists, and it is valid once work has assigned result.
     */
    public boolean outputValid(int k) throws Exception {
        switch(k){
            case 0:
                return result != null;
            default:
                return false;
        }
    }

    public String outputName(int k) throws Exception {
        switch(k){
            case 0:
                return strings[24];
            default:
                return strings[21];
        }
    }

    public Ensemble output(int k) throws Exception {
        switch(k){
            case 0:
                return result;
            default:
                return null;
        }
    }

    public void handleParameterWidgetChanged(Object caller){

    }

    /**
     * Browse opens a save dialog, puts the chosen name in the path field, then stores and
     * broadcasts it; a click on the action button leads to no action.
     */
    public void actionPerformed(ActionEvent e){
        try{
            if(e.getSource() == browseButton){
                String s = Tools_Chooser.getSaveFileName(strings[8]);

                pathField.setText(s);

                storeParameters(true);
            }

            if(e.getSource() == actionButton){

            }
        }catch(Exception u){
            ExceptionMonitor.add(u);
        }
    }

    public void itemStateChanged(ItemEvent e){

    }

    public void handleGenericObjectListener(Object caller, Object layer){

    }

    public void reloadEditorWidgetFromParams(){

    }

    /**
     * Set once by the static initializer; every label, default text and parameter key is read from
     * it by index.
     */
    private static final String[] strings;
    // Decodes the string table: two length-prefixed segments, each XOR-ed with its own seed and a 7-char key.
    static{
        String[] p = new String[30];
        int o = 0;
        String k = "";
        int l = k.length();
        char e = 10;
        int a = -1;
        int b = 98;
        boolean t = false;
        // Each pass skips a length char, slices that many chars, and then moves to the next length
        // char; t ends the loop once the second segment is used up.
        while (true) {
            a++;
            char[] c = k.substring(a, Math.min(a + e, k.length())).toCharArray();
            for (int j = 0; j < c.length; j++) {
                char h;
                switch (j % 7) {
                    case 0:
                        h = '~';
                        break;
                    case 1:
                        h = '}';
                        break;
                    case 2:
                        h = '-';
                        break;
                    case 3:
                        h = 'n';
                        break;
                    case 4:
                        h = 'S';
                        break;
                    case 5:
                        h = '-';
                        break;
                    default:
                        h = 17;
                        break;
                }
                c[j] = (char) (c[j] ^ (b ^ h));
            }
            p[o++] = new String(c).intern();
            a += e;
            if (a < l) {
                e = k.charAt(a);
                continue;
            }
            if (t){
                break;
            }
            k = "";
            l = k.length();
            e = 10;
            a = -1;
            b = 107;
            t = true;
        }
        strings = p;

        // These constants can only be assigned after strings is populated, so they come last in
        // the initializer.
        secondColumnKey = strings[14];
        firstColumnKey = strings[2];
        outputFileKey = strings[28];
    }
}
