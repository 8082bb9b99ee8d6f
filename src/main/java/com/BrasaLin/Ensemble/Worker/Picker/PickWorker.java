/*
 * A pipeline worker that turns five checkbox flags into boolean parameters and then passes them,
 * along with the incoming ensemble, to the refraction session's delay-time calculator.
 * `editorWidget` builds the checkboxes once. After that, each checkbox action copies every state
 * into `parameters` and broadcasts a notification. `work` stores the ensemble it receives, and
 * that ensemble becomes the single output. `getParametersFromWidget` does nothing until
 * `editorWidget` has run at least once.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Null until `editorWidget` is first called; other methods use it as the sign that the five
     * checkboxes exist.
     */
    protected LinearLayoutWidget layoutWidget;
    /**
     * Set at the start of `work`, before any readiness check, and returned as output 0.
     */
    protected Ensemble ensemble= null;
    protected float [] pickValues= null;

    /**
     * All five boxes are created together in `editorWidget` and are null before that call.
     */
    protected JCheckBox firstCheckBox;
    protected JCheckBox secondCheckBox;
    protected JCheckBox thirdCheckBox;
    protected JCheckBox fourthCheckBox;
    protected JCheckBox fifthCheckBox;

    public PickWorker()
    {
        super();
        // Failures while setting the inherited descriptive fields are recorded and swallowed, so
        // construction always finishes.
        try {
            workerName=strings[4];
            category=strings[16];
            all_p=true;
            resize=true;
            description=strings[7];
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return strings[21];
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Every checkbox routes here, and parameters are refreshed before the broadcast so
            // listeners read the new values.
            getParametersFromWidget();
            broadcast(this, strings[10]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object obj) {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Without the widget the checkbox fields are null, so returning early keeps the stored
            // parameter values unchanged.
            if (layoutWidget == null) return;
            parameters.bool_put(strings[17], firstCheckBox.isSelected());
            parameters.bool_put(strings[9], thirdCheckBox.isSelected());
            parameters.bool_put(strings[8], secondCheckBox.isSelected());
            parameters.bool_put(strings[26], fourthCheckBox.isSelected());
            parameters.bool_put(strings[12], fifthCheckBox.isSelected());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        // Unlike the other methods, this one logs the exception and then rethrows it to the
        // caller.
        try {
            // Built only once; later calls return the same instance, so checkbox state persists
            // between calls.
            if (layoutWidget == null) {
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String key= strings[14];
                JLabel displayName = new JLabel(key);
                layoutWidget.addComponent(displayName, 0);
                layoutWidget.createGapLabel(15);

                key= strings[23];
                displayName = new JLabel(key);
                layoutWidget.addComponent(displayName, 0);
                layoutWidget.createGapLabel(15);

                // Missing keys default to true, so a fresh parameter set shows every box ticked.
                boolean q_selected = parameters.bool_get(strings[2], true);
                boolean r_selected = parameters.bool_get(strings[20], true);
                boolean p_selected = parameters.bool_get(strings[25], true);
                boolean s_selected = parameters.bool_get(strings[22], true);
                boolean t_selected = parameters.bool_get(strings[1], true);

                firstCheckBox = new JCheckBox(strings[11]);
                secondCheckBox = new JCheckBox(strings[0]);
                thirdCheckBox = new JCheckBox(strings[24]);
                fourthCheckBox = new JCheckBox(strings[5]);
                fifthCheckBox = new JCheckBox(strings[6]);

                firstCheckBox.setSelected(p_selected);
                secondCheckBox.setSelected(q_selected);
                fourthCheckBox.setSelected(s_selected);
                thirdCheckBox.setSelected(r_selected);
                fifthCheckBox.setSelected(t_selected);

                layoutWidget.addComponent(firstCheckBox, 0);
                layoutWidget.addComponent(secondCheckBox, 0);
                layoutWidget.addComponent(thirdCheckBox, 0);
                layoutWidget.addComponent(fourthCheckBox, 0);
                layoutWidget.addComponent(fifthCheckBox, 0);

                // `setSelected` above fires no action events, so the initial states are applied
                // without triggering a broadcast; listeners are attached afterwards.
                firstCheckBox.addActionListener(this);
                secondCheckBox.addActionListener(this);
                fourthCheckBox.addActionListener(this);
                thirdCheckBox.addActionListener(this);
                fifthCheckBox.addActionListener(this);
                layoutWidget.addStretch(10);
            }
            return layoutWidget;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble ens) throws Exception {
        try {
            // Stored before the checks below, so `outputValid(0)` becomes true even when the
            // method returns early without computing.
            ensemble = ens;

            // A session that is not ready ends the method without changing `workSucceeded` or
            // `errorMessage`.
            if (!RefractionSession.getInstance().isReady()) return;

            DelayTimeCalculator ca = RefractionSession.getInstance().getDelayTimeCalculator();
            int num_delaytimes = ca.getModel().getCount();

            // A count of zero marks the run as failed with a fixed message, and the calculator is
            // never called.
            if (num_delaytimes < 1) {
                workSucceeded = false;
                errorMessage = strings[18];
                return;
            }

            // Defaults of true match the editor defaults, so an unconfigured worker passes all
            // five flags as true.
            boolean q = parameters.bool_get(strings[8], true);
            boolean p = parameters.bool_get(strings[17], true);
            boolean s = parameters.bool_get(strings[26], true);
            boolean r = parameters.bool_get(strings[9], true);
            boolean t = parameters.bool_get(strings[12], true);

            // The five flags go to the calculator in the fixed order q, p, s, r, t.
            ca.compute(ens, q, p, s, r, t);

            // Plot entries are registered on the ensemble only after `compute` returns without
            // throwing.
            ens.pickPlotData().addRequiredPick(strings[3]);
            ens.pickPlotData().add(strings[19], Color.blue, 9, Java2D_PointSymbol.X);
        }
        catch (Exception ex) {
            // Exceptions are turned into a failed state carrying the exception's message, not
            // propagated.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            // Only index 0 exists, and it is valid once `work` has stored a non-null ensemble.
            if (index != 0) return false;
            return ensemble != null;
        }
        catch (Exception ex) { throw passThrough(ex); }
    }

    public String outputName(int index) throws Exception {
        try {
            // Index 0 gets its own name, and every other index falls through to the fallback name
            // below.
            if (index == 0) return strings[13];
        }
        catch (Exception ex) { throw passThrough(ex); }
        return strings[15];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            // Every index other than 0 yields null.
            if (index == 0) return ensemble;
            return null;
        }
        catch (Exception ex) { throw passThrough(ex); }
    }

    /**
     * Returns its argument unchanged, so each `throw passThrough(ex)` rethrows the original
     * exception.
     */
    private static Exception passThrough(Exception e) { return e; }

    private static final String strings[];
    // Decodes the packed string table: each segment is prefixed by its length
    // and XOR-ed with a per-part key combined with a 7-entry mask table.
    static {
        // Sized for 27 entries, which are filled in order, one per decoded segment.
        String decodedStrings[]= new String[27];
        int index=0;

        String base="";
        int sLen= base.length();
        int segLen=17;
        int key=12;
        int j=-1;
        boolean secondPart=false;
        while (true)
        {
            j++;
            // `Math.min` clamps the segment end to the string length, so a segment running past
            // the end is truncated instead of throwing.
            char keys[]= base.substring(j, Math.min(j + segLen, base.length())).toCharArray();

            for (int k=0; k<keys.length; k++)
            {
                int val;
                // Each character's mask is chosen by its position modulo 7 and combined with the
                // current part's key, so the same character decodes differently at different
                // offsets.
                switch (k%7) {
                    case 0:
                        val=41;
                        break;
                    case 1:
                        val=5;
                        break;
                    case 2:
                        val=40;
                        break;
                    case 3:
                        val=101;
                        break;
                    case 4:
                        val=106;
                        break;
                    case 5:
                        val=74;
                        break;
                    default:
                        val=29;
                }
                keys[k]=(char)(keys[k]^(key^val));
            }
            decodedStrings[index++]= new String(keys).intern();
            j+=segLen;
            // After a segment, the character at `j` holds the length of the next one; once `j`
            // reaches the end, the current part is finished.
            if (j<sLen) {
                segLen=base.charAt(j);
                continue;
            }
            // A second part follows with its own starting length and key, and the loop exits when
            // that part is exhausted.
            if (secondPart) break;
            secondPart=true;
            base="";
            sLen=base.length();
            segLen=15;
            j=-1;
            key=127;
        }

        strings=decodedStrings;
    }
}
