/*
 * Adds a per-trace time shift, read from a header column the user picks, to each trace's
 * first-sample coordinate in an ensemble. The editor widget is a combo box of column names that
 * ColumnValidator reports as valid. It is rebuilt on column or project-version notifications.
 * Picking a column stores it in the parameter tree and broadcasts the change. work() copies the
 * current pick into parameters, finds the column in the ensemble dictionary, reads each trace's
 * header value there and adds it as a shift. The processed ensemble is then exposed as the
 * worker's single output.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ColumnValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
    /**
     * Set by work() before any shifting starts and handed out as output 0. outputValid therefore
     * turns true after the first run, even one that failed.
     */
    protected Ensemble ensemble= null;
    /**
     * Built lazily by editorWidget(). While it is null, stringList does not exist either, which is
     * why getParametersFromWidget, refreshChoices and work test it first.
     */
    protected LinearLayoutWidget layout;
    protected ComboStringListWrapper stringList;

    /**
     * Fills the inherited display fields from the string table. Any exception is logged to
     * ExceptionMonitor instead of thrown, so construction always completes.
     */
    public HeaderTimeShiftWorker()
    {
        try
        {
            workerName= strings[5];
            category= strings[8];
            description= strings[14];
            enabled= true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return strings[17];
    }

    /**
     * Rebuilds the column choices when columns or the project version change. The worker
     * subscribes to the Messenger inside editorWidget(), so no messages arrive before the editor
     * is built.
     */
    public void handleMessenger(Messenger.Message msg, Object fromObject, Object msgObj)
    {
        try
        {
            if (msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged)
            {
                refreshChoices();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called by the combo box when its selection changes. It stores the chosen column under the
     * key that work() reads, then broadcasts so listeners can react to the edit.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object msgObj)
    {
        try
        {
            String s= stringList.getSelectedString();
            parameters.string_put(strings[6], s);
            this.broadcast(this, strings[10]);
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
            this.broadcast(this, strings[2]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns without touching parameters when no editor exists, because stringList is created
     * together with layout.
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
            String s= stringList.getSelectedString();
            parameters.string_put(strings[16], s);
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

    /**
     * Builds the editor once and returns the same instance on later calls. The saved column name
     * is set as the preferred selection before refreshChoices fills the list, so the combo can
     * re-select it once the names are loaded. Exceptions are logged and then rethrown to the
     * caller.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout == null)
            {
                layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String ss= parameters.string_get(strings[6], strings[15]);

                stringList= new ComboStringListWrapper();
                stringList.listener().addListener(this);
                stringList.setPreferredSelected(ss);
                layout.addComponent(new JLabel(strings[13]), 0);
                layout.addComponent(stringList, 0);
                refreshChoices();

                layout.addStretch(10);

                // Subscribes only after the combo exists, so each later refresh has a list to
                // fill.
                Messenger.singleton().addListener(this);
            }

            return layout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Refreshes the shared RefractionSession first, even when there is no editor. After that it
     * refills the combo with the valid column names in sorted order.
     */
    protected void refreshChoices()
    {
        try
        {
            RefractionSession.getInstance().refresh();
            if (layout == null)
            {
                return;
            }
            ArrayList<String> columns= null;

            if (AppType.isRefraction())
            {
                String ss= strings[9];

                columns= ColumnValidator.validNames(ss);
            }

            if (AppType.isVelocity())
            {
            }

            // Natural String order is case-sensitive: for example "b", "A", "a" sorts to "A", "a",
            // "b", because upper-case letters come before lower-case ones.
            Collections.sort(columns);
            stringList.setStringArray(columns);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Overwrites the stored selection from the live widget, then shifts traces using the named
     * header column. Errors are reported through workSucceeded and errorMessage rather than
     * thrown, so callers must check those fields.
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        // Reads the static array kept by SliderTimeShiftWorker. When it is null, each shifting
        // loop returns right after the first trace.
        RefractionSession[] irh= SliderTimeShiftWorker.getCachedItems();
        try
        {
            this.ensemble= ensemble;

            // Takes the value currently shown in the combo, so a run uses it even if no change
            // event fired.
            if (layout != null)
            {
                String s= stringList.getSelectedString();
                parameters.string_put(strings[6], s);
            }

            String headerName= parameters.string_get(strings[6], strings[0]);
            // The column is looked up under two separate dictionary keys. If both match, the
            // header value is added once per matching block.
            if (ensemble.dictionary().containsEntry(strings[7], headerName))
            {
                // The dictionary index is the column's position in every trace header. For
                // example, a header value of 12.5 moves that trace's first-sample coordinate by
                // 12.5; the cast to float may round larger or finer values.
                int i= ensemble.dictionary().getEntryIndex(strings[3], headerName);
                for (int j= 0; j < ensemble.traceCount(); ++j)
                {
                    EnsembleTrace trace= ensemble.trace(j);
                    double d= trace.header().getDouble(i);
                    // The inner catch rethrows unchanged, so a failure on any trace ends the loop
                    // and reaches the outer handler.
                    try
                    {
                        trace.data().addShiftToFirstSampleCoord((float)d);
                        if (irh == null)
                        {
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                }
            }

            if (ensemble.dictionary().containsEntry(strings[4], headerName))
            {
                int i= ensemble.dictionary().getEntryIndex(strings[12], headerName);
                for (int j= 0; j < ensemble.traceCount(); ++j)
                {
                    EnsembleTrace trace= ensemble.trace(j);
                    double d= trace.header().getDouble(i);
                    try
                    {
                        trace.data().addShiftToFirstSampleCoord((float)d);
                        if (irh == null)
                        {
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Shifts already applied are kept, and this.ensemble is already set, so output 0 still
            // reports valid after a failure.
            ExceptionMonitor.add(e);

            workSucceeded= false;
            errorMessage= e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    /**
     * Index 0 is valid once work() has assigned an ensemble; any other index is never valid.
     */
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
        // Index 0 gets its output name; any other index falls back to a second name string.
        if (idx == 0)
        {
            return this.strings[11];
        }
        return strings[1];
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

    /**
     * Filled once by the static initializer below; every user-visible name and parameter key above
     * is an index into it.
     */
    private static final String[] strings;

    static
    {
        // Eighteen slots; the second block is decoded starting at the count returned by the first,
        // so the two blocks fill the array back to back.
        String[] decoded= new String[18];
        int count= decodeBlock(decoded, 0, "", 6, 92);
        decodeBlock(decoded, count, "", 6, 86);
        strings= decoded;
    }

    // Splits data into segments (the first one firstLength chars long, each later one preceded by a
    // char holding its length), unmasks each into out starting at count, and returns the next free index.
    private static int decodeBlock(String[] out, int count, String data, int firstLength, int key)
    {
        // The mask repeats every 7 characters and is combined with the block key by XOR. Because
        // XOR undoes itself, the same operation recovers the stored text.
        final int[] mask= { 105, 96, 88, 125, 13, 43, 121 };
        int segmentLength= firstLength;
        int pos= 0;
        while (true)
        {
            char[] chars= data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
            for (int j= 0; j < chars.length; ++j)
            {
                // j restarts at 0 in every segment, so each segment uses the mask from its first
                // entry.
                chars[j]= (char)(chars[j] ^ (key ^ mask[j % 7]));
            }
            // Interned so equal entries share one instance.
            out[count++]= new String(chars).intern();
            pos+= segmentLength;
            if (pos >= data.length())
            {
                return count;
            }
            // The length prefix is the char's numeric code: a char with code 5 means the next 5
            // characters form one entry.
            segmentLength= data.charAt(pos);
            ++pos;
        }
    }
}
