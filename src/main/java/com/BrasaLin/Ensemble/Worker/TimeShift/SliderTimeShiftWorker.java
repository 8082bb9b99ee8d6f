/*
 * Adds one constant shift, chosen on a slider, to the first-sample coordinate of traces in an
 * ensemble. When trace flags are enabled, the shift can be limited to traces marked by up to three
 * parameter-driven filters. The editor holds a slider locked to -2000..2000 and, with trace flags
 * enabled, three tabbed settings panels that save into their own parameter sub-trees. Widget
 * events copy these values into parameters and broadcast. work() clears old flags, applies the
 * filters, and shifts the selected traces. If RefractionSession.getFlags() is non-null, it then
 * replaces a static array that HeaderTimeShiftWorker also reads.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
    /**
     * Assigned at the start of work() and returned as output 0.
     */
    protected Ensemble ensemble= null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected EnsembleSettingsWidget firstTabPanel;
    protected EnsembleSettingsWidget secondTabPanel;
    protected EnsembleSettingsWidget thirdTabPanel;
    /**
     * Static, so one array is shared by all instances of both time-shift workers. The static
     * initializer sets it to a one-element array, and work() may later replace it.
     */
    private static RefractionSession[] cachedItems;

    public SliderTimeShiftWorker()
    {
        try
        {
            workerName= strings[21];
            category= strings[0];
            description= strings[10];
            enabled= true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return strings[26];
    }

    /**
     * Called when the slider moves: saves every editor value into parameters, then broadcasts the
     * change.
     */
    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            getParametersFromWidget();
            this.broadcast(this, strings[9]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Ignores all Messenger messages.
     */
    @Override
    public void handleMessenger(Messenger.Message msg, Object fromObject, Object msgObj)
    {
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object msgObj)
    {
        try
        {
            getParametersFromWidget();
            this.broadcast(this, strings[11]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            this.broadcast(this, strings[11]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Saves the slider value first, then each tab panel that exists. The panels stay null unless
     * the editor was built with trace flags enabled. Each inner catch rethrows, so the first
     * failure skips the remaining saves and is logged by the outer handler.
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (layout == null)
            {
                return;
            }

            try
            {
                parameters.double_put(strings[3], slider.getDoubleValue());

                if (firstTabPanel != null)
                {
                    firstTabPanel.saveSettings();
                }
            }
            catch (Exception e)
            {
                throw e;
            }

            try
            {
                if (secondTabPanel != null)
                {
                    secondTabPanel.saveSettings();
                }
            }
            catch (Exception e)
            {
                throw e;
            }

            try
            {
                if (thirdTabPanel != null)
                {
                    thirdTabPanel.saveSettings();
                }
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Builds the editor once; later calls return the same layout.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout == null)
            {
                layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double i= parameters.double_get(strings[3], 0.0D);
                // The slider starts at the saved value, defaulting to 0. Its range is -2000 to
                // +2000, and setRangeLocked stops the user from widening it.
                slider= new SliderWidget(this, null,strings[23], 0, i, -2000.0D, +2000.0D);
                slider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                layout.addComponent(slider, 0);
                // The three panels each edit a separate ParameterTree child of parameters, so
                // their settings persist independently of the slider value.
                if (traceFlagsEnabled)
                {
                    layout.createGapLabel(20);
                    layout.addComponent(new JLabel(strings[8]), 0);
                    JTabbedPane tabs = new JTabbedPane();
                    ParameterTree tree = parameters.ParameterTree_get(strings[27]);
                    firstTabPanel = new EnsembleSettingsWidget(0, null, tree);
                    tabs.addTab(strings[16], firstTabPanel);
                    tree = parameters.ParameterTree_get(strings[20]);
                    secondTabPanel = new EnsembleSettingsWidget(0, null, tree);
                    tabs.addTab(strings[19], secondTabPanel);
                    tree = parameters.ParameterTree_get(strings[5]);
                    thirdTabPanel = new EnsembleSettingsWidget(0, null, tree);
                    tabs.addTab(strings[25], thirdTabPanel);
                    layout.addComponent(tabs, 0);
                }
                layout.addStretch(10);
            }
            return layout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean requiresTraceTableColumns()
    {
        return false;
    }

    /**
     * Returns false when the tree's enable flag is off (the default) or when flagging throws.
     * Otherwise it reads a column key, a value key and two bounds, each bound defaulting to -1E20,
     * and marks traces through Tools_Ensemble. A true result means the filter ran, not that any
     * trace was marked.
     */
    protected boolean flagTracesFromParams(Ensemble ensemble, ParameterTree tree)
    {
        try
        {
            if (!tree.bool_get(strings[15], false))
            {
                return false;
            }

            String columnKey= tree.string_get(strings[2], strings[12]);
            String valueKey= tree.string_get(strings[6], strings[13]);
            double d1= tree.double_get(strings[24], -1E20D);
            double d2= tree.double_get(strings[18], -1E20D);

            Tools_Ensemble.flagTracesForInputEnsemble(ensemble, columnKey, valueKey, d1, d2);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            return false;
        }
    }

    /**
     * Shifts traces by the stored value, either all of them or, when a filter ran, just the
     * flagged ones. Errors are logged and reported through workSucceeded and errorMessage instead
     * of being thrown.
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        RefractionSession[] irh = getCachedItems();

        double d;

        try
        {
            this.ensemble= ensemble;

            boolean hasFlags= false;

            boolean flag1= false, flag2= false, flag3= false;

            // Clears flags left by an earlier run so they cannot restrict this one.
            Tools_Ensemble.clearFlagTracesForInputEnsemble(ensemble);

            if (traceFlagsEnabled)
            {
                ParameterTree traceFlag1= parameters.ParameterTree_get(strings[1]);
                flag1= flagTracesFromParams(ensemble, traceFlag1);
                traceFlag1= parameters.ParameterTree_get(strings[4]);
                flag2= flagTracesFromParams(ensemble, traceFlag1);
                traceFlag1= parameters.ParameterTree_get(strings[17]);
                flag3= flagTracesFromParams(ensemble, traceFlag1);
            }
            // For example, filters off, on, off gives hasFlags true, so traces are shifted only
            // when trace.flagged is set. All three off shifts every trace that has data.
            hasFlags= flag1 || flag2 || flag3;

            d= parameters.double_get(strings[22], 0.0D);

            for (int i= 0; i < ensemble.traceCount(); ++i)
            {
                EnsembleTrace trace= ensemble.trace(i);
                boolean doIt= true;
                // When the shared array is null, the loop stops before shifting any trace.
                if (irh == null)
                {
                    break;
                }
                if (hasFlags)
                {
                    doIt = trace.flagged;
                }
                // Traces without data are skipped even when flagged.
                if (doIt && trace.hasData())
                {
                    FloatArrayWrapper dd= trace.data();
                    // The double shift is narrowed to float before it is added.
                    dd.addShiftToFirstSampleCoord((float)d);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            workSucceeded= false;
            errorMessage= e.getMessage();
        }

        // Runs after the try/catch, so it also happens after a failed run. The new five-element
        // array has all entries null but is itself non-null.
        if (RefractionSession.getFlags() != null)
        {
            setCachedItems(new RefractionSession[5]);
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int idx) throws Exception
    {
        if (idx == 0)
        {
            return (this.ensemble != null);
        }
        return false;
    }

    @Override
    public String outputName(int idx) throws Exception
    {
        if (idx == 0)
        {
            // Index 0 gets its output name; any other index falls back to a second name string.
            return this.strings[14];
        }
        return strings[7];
    }

    @Override
    public Ensemble output(int idx) throws Exception
    {
        if (idx == 0)
        {
            return this.ensemble;
        }
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    public static void setCachedItems(RefractionSession[] val)
    {
        cachedItems = val;
    }

    public static RefractionSession[] getCachedItems()
    {
        return cachedItems;
    }

    private static final String[] strings;

    static
    {
        // Set before the strings are decoded, so the shared array is non-null as soon as the class
        // loads.
        setCachedItems(new RefractionSession[1]);
        // Twenty-eight slots, filled by two blocks back to back at the index returned by the first
        // call.
        String[] decoded= new String[28];
        int count= decodeBlock(decoded, 0, "", 26, 35);
        decodeBlock(decoded, count, "", 24, 29);
        strings= decoded;
    }

    // Splits data into segments (the first one firstLength chars long, each later one preceded by a
    // char holding its length), unmasks each into out starting at count, and returns the next free index.
    private static int decodeBlock(String[] out, int count, String data, int firstLength, int key)
    {
        // Same scheme as HeaderTimeShiftWorker, with a different 7-entry mask combined with each
        // block key by XOR.
        final int[] mask= { 10, 15, 124, 7, 15, 15, 125 };
        int segmentLength= firstLength;
        int pos= 0;
        while (true)
        {
            char[] chars= data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
            for (int j= 0; j < chars.length; ++j)
            {
                chars[j]= (char)(chars[j] ^ (key ^ mask[j % 7]));
            }
            out[count++]= new String(chars).intern();
            pos+= segmentLength;
            if (pos >= data.length())
            {
                return count;
            }
            // The char's numeric code gives the next segment's length; a code of 3 means the next
            // entry is 3 characters long.
            segmentLength= data.charAt(pos);
            ++pos;
        }
    }
}
