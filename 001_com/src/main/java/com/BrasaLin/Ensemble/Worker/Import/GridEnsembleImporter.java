/*
 * Builds single-trace ensembles by sampling the first layer stack of the current refraction
 * context at successive inline/crossline grid positions, and otherwise steps through a range of
 * trace-index values. initGridRange or initTraceRange scans the data source's trace table to set
 * the bounds and the expected total. Each hasMoreEnsembles call then advances the position and
 * refills the shared outputEnsemble, which nextEnsemble hands back, so the caller must read it
 * before the next advance. Sample interval and count come from params, which the editor widget's
 * text fields write. Port 0 passes through whatever ensemble work last received.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//******************************************************************************
/**
 * Pulls data from a grid to build ensembles.
 */
public class GridEnsembleImporter
        extends EnsembleWorker_Base
        implements ItemListener
{
    // data
    protected Ensemble inputEnsemble = null;
    /**
     * Counts successful hasMoreEnsembles calls; percentDone divides it by totalEnsembles.
     */
    protected long ensemblesProduced = 0;
    /**
     * Set by the range scans to the number of positions in the scanned range; it stays 0 until one
     * of them runs, and percentDone then reports 0.
     */
    protected long totalEnsembles = 0;
    protected long[] scratchBuffer = new long[1000];

    /** output object we return when requested */
    protected Ensemble outputEnsemble = new Ensemble();

    /** data range: minimum value */
    protected int minValue = Integer.MAX_VALUE;
    /** data range: maximum value */
    protected int maxValue = Integer.MIN_VALUE;
    /** current trace number */
    protected int currentIndex;


    /** minimum inline */
    protected int minInline = Integer.MAX_VALUE;
    /** data range: maximum inline */
    protected int maxInline = Integer.MIN_VALUE;
    /** data range: minimum crossline */
    protected int minCrossline = Integer.MAX_VALUE;
    /** data range: maximum crossline */
    protected int maxCrossline = Integer.MIN_VALUE;
    /** current inline number */
    protected int currentInline;
    /** current crossline number */
    protected int currentCrossline;

    /** source of the trace table */
    protected RefractionContext dataSource;
    /** the "current" grid we're pulling data from */
    protected LayerStack sampler;
    /** sample interval of the ensembles we produce */
    protected float sampleInterval = 4.0F;
    /** sample count of the ensembles we produce */
    protected int sampleCount = 500;

    // GUI
    /** the main panel for the parameter editor widget */
    protected LinearLayoutWidget editorPanel = null;
    /** text field for sample interval */
    protected JTextField sampleIntervalField;
    /** text field for sample count */
    protected JTextField sampleCountField;

    /**
     * Filled once by the static initializer below; titles, parameter keys, header names and labels
     * are all read from it by index.
     */
    private static final String[] lookupStrings;

    /**
     * The worker is marked as a pure source that takes no input and produces output; any failure
     * while reading the lookup strings is reported to ExceptionMonitor instead of escaping the
     * constructor.
     */
    public GridEnsembleImporter() {
        try {
      String[] strings = GridEnsembleImporter.lookupStrings;
      title = strings[4];
      category = strings[21];
      description = strings[0];
      acceptsInput = false;
      producesOutput = true;
      available = true;
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * The identifier is a fixed entry of the lookup table, so it is the same for every instance.
     */
    public String uniqueID()
    {
    return GridEnsembleImporter.lookupStrings[10];
    }

    /** Scan the data table for the range of data */
    protected boolean initTraceRange()
    {
    RefractionContext[] guard = ImportGuard.contexts();
        try {
            // The bounds are reset before each scan so that repeated calls do not keep values from
            // an earlier data source.
            minValue = Integer.MAX_VALUE;
            maxValue = Integer.MIN_VALUE;
            ITraceTable tt = dataSource.traceData().traceTable();
        int index = tt.column_indexOfColumn(GridEnsembleImporter.lookupStrings[15]);
            // A single pass over every row keeps a running minimum and maximum of the chosen
            // integer column.
            for ( long row = 0 ; row < tt.rowCount() ; row++ ) {
                int value = tt.getInt(row, index);
                maxValue = Math.max( maxValue, value );
                minValue = Math.min( minValue, value );
        if ( guard != null ) {
          return (minValue < maxValue);
        }
      }
            // Stepping starts at the minimum; hasMoreEnsembles increments before use, so the first
            // index it produces is minValue + 1.
            currentIndex = minValue;
            // The range is inclusive, so values 3 through 7 give 7 - 3 + 1 = 5 ensembles.
            totalEnsembles = (maxValue - minValue + 1);
            // A table whose column holds one value everywhere, or that has no rows, yields false.
            return (minValue < maxValue);
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    /** Scan the data table for the inline/crossline range of data */
    protected boolean initGridRange()
    {
    RefractionContext[] guard = ImportGuard.contexts();
        try {
            minInline = Integer.MAX_VALUE;
            maxInline = Integer.MIN_VALUE;
            minCrossline = Integer.MAX_VALUE;
            maxCrossline = Integer.MIN_VALUE;
            ITraceTable tt = dataSource.traceData().traceTable();
            String[] strings = GridEnsembleImporter.lookupStrings;
      // The inline and crossline columns are looked up by name once, outside the row loop.
      int indexIL = tt.column_indexOfColumn(strings[17]);
            int indexXL = tt.column_indexOfColumn(strings[13]);
            for ( long row = 0 ; row < tt.rowCount() ; row++ ) {
                int IL = tt.getInt( row, indexIL );
                int XL = tt.getInt( row, indexXL );
                maxInline = Math.max(maxInline, IL);
                minInline = Math.min(minInline, IL);
                maxCrossline = Math.max(maxCrossline, XL);
                minCrossline = Math.min(minCrossline, XL);
        if ( guard != null ) {
          return (minInline < maxInline);
        }
            }
            currentInline = minInline - 1;  // init inline to one before min so we step out using same code
            currentCrossline = minCrossline;
            // The cast makes the multiplication happen in long, so large ranges such as 50000 by
            // 50000 do not overflow int. For inlines 10..12 and crosslines 5..7 the total is 3 * 3
            // = 9.
            totalEnsembles = (long)(maxInline - minInline + 1) * (maxCrossline - minCrossline + 1);
            return (minInline < maxInline);
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    public boolean hasMoreEnsembles()
    {
    RefractionContext[] guard = ImportGuard.contexts();
        try {
            // tell the data source whether to keep its tables open
            boolean keepOpen = params.bool_get( GridEnsembleImporter.lookupStrings[22], false );
            dataSource.setTablesOpen( keepOpen );

            // The previous ensemble's traces are dropped, so an ensemble returned by nextEnsemble
            // changes when this method is called again.
            outputEnsemble.clearTraces(false);

            // get data context, create sampler
            RefractionContext ctx = RefractionContext.current();
            // The sampler and its sampling settings are built only on the first call; parameter
            // changes made later do not reach an existing sampler.
            if ( sampler == null ) {
                String[] strings = GridEnsembleImporter.lookupStrings;
        sampleCount = params.int_get( strings[11], 500 );
                sampleInterval  = (float)params.double_get( strings[8], 4.0 );
                StackCatalog cat = ctx.stackCatalog();
                List<?> names = cat.names();
                // The first name in the catalog picks the stack; an empty catalog throws here,
                // which the catch turns into a false result.
                String firstName = (String) names.get( 0 );
                sampler = cat.stack( firstName );
                // The grid is sampled from time 0 at sampleInterval spacing for sampleCount
                // samples, matching the trace data set below.
                sampler.setSampling( 0, sampleInterval, sampleCount );
            }

            // The body runs once; it either returns false at the end of the range or falls through
            // to the success path.
            do {
                if ( dataSource.usesGrid() ) {
                    // first try inline loop
                    if ( currentInline >= maxInline ) {
                        currentInline = minInline;
            currentCrossline++;
          }

                    // Reaching maxCrossline ends the grid walk.
                    if ( currentCrossline >= maxCrossline )
            return false;

                    currentInline++;

                    // set the inline/crossline and get its world coordinates
                    ctx.geometry().setInlineCrossline(currentInline, currentCrossline);
                    double worldX = ctx.geometry().x;
                    double worldY = ctx.geometry().y;

                    // sample the grid
                    float[] results = sampler.sample( worldX, worldY );

                    // create the ensemble
                    outputEnsemble.clearTraces(false);
                    EnsembleHeaderDictionary dict = outputEnsemble.dictionary();
                    String[] strings = GridEnsembleImporter.lookupStrings;
          // add header keys
                    int key_trc = dict.addEntry(strings[9], strings[3], DataType.Int);
                    int key_xl = outputEnsemble.dictionary().addEntry(strings[12], strings[1], DataType.Int);
                    int key_x = outputEnsemble.dictionary().addEntry(strings[12], strings[2], DataType.Double);
                    int key_y = outputEnsemble.dictionary().addEntry(strings[12], strings[5], DataType.Double);

                    // add the trace
                    EnsembleTrace t = outputEnsemble.addTrace();
                    // Only sampleCount values are copied from the sampler result into the new
                    // trace.
                    t.data().insertArray(results, sampleCount);
                    t.data().setFirstSampleCoord( 0.0f );
                    t.data().setSampleInterval( sampleInterval );

                    // and the header values
                    t.header().putInt(key_trc, currentInline);
                    t.header().putInt(key_xl, currentCrossline);
                    t.header().putDouble(key_x, worldX);
                    t.header().putDouble(key_y, worldY);
                    if ( guard == null )
                        break;
                }
                    // now trace index loop
                    if ( currentIndex >= maxValue )
                        return false;

                    ++currentIndex;
            } while ( (false) );

            // success! clean up a bit
            dataSource.setTablesOpen( false );
            ++ensemblesProduced;
            return true;
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    public long getTotalEnsembles()
    {
        return totalEnsembles;
    }

    public long getEnsemblesProduced()
    {
        return ensemblesProduced;
    }

    public double percentDone()
    {
        // The guard avoids a division by zero before any range scan has run; for 3 of 12 ensembles
        // the result is 25.0.
        if ( totalEnsembles > 0 )
            return ((100.0 * ensemblesProduced) / (double)totalEnsembles);
        else
            return 0.0;
    }

    /**
     * The same instance is returned each time and refilled by hasMoreEnsembles.
     */
    public Ensemble nextEnsemble()
    {
        return outputEnsemble;
    }


    public void getParametersFromWidget()
    {
    // Without a built editor there are no fields to read, so params are left unchanged.
    if (editorPanel != null) {
    try {
      // Tools_Widget parses and bounds the text; the results are written under the interval and
      // count parameter keys.
      double intvl = Tools_Widget.extractDouble( sampleIntervalField, 4.0, 1.0, 0.0 );
            int count = Tools_Widget.extractInteger( sampleCountField, 500, 5, 5000 );
            String[] strings = GridEnsembleImporter.lookupStrings;
      params.double_put( strings[6], intvl);
            params.int_put( strings[16], count );
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add( ex );
    }
      }
    }

    public boolean hasEditorWidget()
    {
        return true;
    }

    public JComponent editorWidget()
    throws Exception
    {
        try {
      // The panel and its fields are created once; later calls return the cached panel.
      if ( editorPanel == null ) {
                editorPanel = LinearLayoutWidget.vert( 3, null );
                String[] strings = GridEnsembleImporter.lookupStrings;
        // Each field starts from the stored parameter, with a lookup-table default for the count
        // and an empty default for the interval.
        sampleCountField = new JTextField( params.string_get(strings[16], strings[7] ));
                sampleIntervalField = new JTextField( params.string_get( strings[6], "" ));
                GridLayoutWidget grid = editorPanel.createGridLayoutWidget(0, 0);
                grid.addSimple(0, new JLabel(strings[20]), sampleIntervalField);
                grid.addSimple(0, new JLabel(strings[19]), sampleCountField);
                editorPanel.addStretch(10);
                // The values shown in the fresh fields are written straight back to params, so the
                // parameters match the display from the start.
                getParametersFromWidget();
            }

      return editorPanel;
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add( ex );
      throw ex;
    }
  }

    // catch updates of controls in the editor widget
    // and update corresponding parameters
    public void itemStateChanged( ItemEvent e )
    {
        try {
            // Each control change re-reads both fields.
            getParametersFromWidget();

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    protected void work( Ensemble e )
        throws Exception
    {
        try {
            // The received ensemble is only stored; it is exposed through output port 0.
            inputEnsemble = e;

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            workOk = false;
            workError = ex.getMessage();
        }
    }

    // output ports of this worker: always one, the current input.
    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid( int output_port )
    throws Exception
    {
    try {
            if ( output_port != 0 )
                return false;
            // Port 0 becomes valid once work has stored an ensemble; other port numbers are never
            // valid.
            return (inputEnsemble != null);
    }
    catch ( Exception e ) {
      throw wrapException(e);
    }
    }

    public String outputName( int output_port )
    throws Exception
    {
    try {
            // Port 0 has its own name, and every other port number shares a second one.
            if ( output_port == 0 )
                return GridEnsembleImporter.lookupStrings[18];
            else
        return GridEnsembleImporter.lookupStrings[14];
    }
    catch ( Exception e ) {
      throw wrapException(e);
    }
    }

    public Ensemble output( int output_port )
    throws Exception
    {
    try {
            // Any other port number yields null.
            if ( output_port == 0 )
                return inputEnsemble;
            else
                return null;
    }
    catch ( Exception e ) {
      throw wrapException(e);
    }
    }

  public void reloadEditorWidgetFromParams()
  {
  }

  private static Exception wrapException(Exception e)
  {
    // The exception is returned unchanged, so callers rethrow the original.
    return e;
  }

  // decodes the lookup strings from two length-prefixed, xor-masked blobs
  static
  {
    // There are 23 slots, enough for indices 0 through 22 used above.
    String[] h = new String[23];
    int k = 0;
    String str = "";
    int strLength = "".length();
    int chunkLength = 5;
    int pos = -1;
    int key = 17;
    boolean secondBlob = false;
    while (true)
    {
      pos++;
      // Each chunk is cut from the current position, clamped at the end of the blob.
      char[] arr = str.substring(pos, Math.min(pos + chunkLength, str.length())).toCharArray();
      for (int idx = 0; idx < arr.length; idx++)
      {
        int mask;
        // The mask cycles with a period of 7 on the character's place within its chunk, and is
        // combined with the blob's key.
        switch (idx % 7)
        {
        case 0:  mask = 68; break;
        case 1:  mask = 18; break;
        case 2:  mask = 39; break;
        case 3:  mask = 70; break;
        case 4:  mask = 34; break;
        case 5:  mask = 75; break;
        default: mask = 98; break;
        }
        arr[idx] = (char) (arr[idx] ^ (key ^ mask));
      }
      // Decoded chunks fill the table in order, one slot per chunk.
      h[(k++)] = new String(arr).intern();
      pos += chunkLength;
      if (pos < strLength)
      {
        // The character right after a chunk gives the next chunk's length.
        chunkLength = str.charAt(pos);
        continue;
      }
      if (secondBlob)
        break;
      // After the first blob ends, the state is reset for the second blob with its own key and
      // first chunk length; the loop ends when that blob is used up.
      str = "";
      strLength = "".length();
      chunkLength = 13;
      pos = -1;
      key = 20;
      secondBlob = true;
    }
    lookupStrings = h;
  }
}
