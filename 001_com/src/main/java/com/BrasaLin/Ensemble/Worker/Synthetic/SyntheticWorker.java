/*
 * Builds a synthetic trace worker. For every trace of the incoming ensemble, it reads three header
 * values and derives two event times from three stored parameters. It then writes a 400-sample
 * signal with interval 4.0, made of one or two damped cosine wavelets, back into that same trace.
 * Parameters live in the inherited paramTree, and the lazily built editor panel copies its three
 * text fields into paramTree when a field fires an action, when the panel is first built, and
 * inside work before computing. The one output is the input ensemble itself, available once work
 * has stored it, and all labels and keys come from a string table filled by the static
 * initializer.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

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

public class SyntheticWorker extends EnsembleWorker_Base implements ActionListener
{
  // ==================================
  // HEADER: CONSTRUCTION AND IDENTITY
  // ==================================

  public SyntheticWorker()
  {
    try
    {
      // Title, category and group come from the string table; any exception here is logged rather
      // than thrown out of the constructor.
      m_workerTitle = strings[11];
      m_workerCategory = strings[3];
      m_workerGroup = strings[1];
      m_enabled = true;
      m_isSource = false;
      m_isTerminal = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override public String uniqueID()
  {
    return strings[6];
  }


  // ================================
  // HEADER: EDITOR WIDGET MANAGEMENT
  // ================================

  @Override public void actionPerformed(ActionEvent evt)
  {
    try
    {
      // Field actions pass true so the change is also broadcast; the silent path used by
      // getParametersFromWidget and work passes false.
      storeParameters(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override public void getParametersFromWidget()
  {
    try
    {
      storeParameters(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void storeParameters(boolean reportUpdateParams)
  {
    try
    {
      // Until editorWidget has built the panel there are no fields to read, so paramTree keeps
      // whatever values it already holds.
      if (editorPanel == null)
        return;

      // READ PARAMS FROM USER INTERFACE
      paramTree.double_put(strings[2], Tools_Widget.extractDouble(offsetField, 50.0,    -9000.0,  9000.0));
      paramTree.double_put(strings[5], Tools_Widget.extractDouble(speedField, 2500.0,    600.0,  9000.0));
      paramTree.double_put(strings[17], Tools_Widget.extractDouble(rangeField, 6000.0,  1000.0, 25000.0));

      // Only the action-listener path announces the update, through broadcast with this worker as
      // source.
      if (reportUpdateParams)
        broadcast(this, strings[16]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  @Override public boolean hasEditorWidget()
  {
    return true;
  }

  @Override public JComponent editorWidget() throws Exception
  {
    try
    {
      if (editorPanel == null)
      {
        // The panel is built once and cached; later calls return the same instance, and
        // editorPanel is assigned first so the storeParameters call at the end of this block gets
        // past its null check.
        editorPanel = LinearLayoutWidget.vert(3, null);

        // EXTRACT PARAMETER VALUES
        double rmsVel = paramTree.double_get(strings[5], 2400.0);
        double insVel = paramTree.double_get(strings[17], 6000.0);
        double dx = paramTree.double_get(strings[2], 0.0);

        // CREATE WIDGETS
        offsetField = new JTextField(Double.toString(dx));
        speedField = new JTextField(Double.toString(rmsVel));
        rangeField = new JTextField(Double.toString(insVel));

        // All three fields share this worker as listener, so pressing Enter in any of them runs
        // actionPerformed.
        offsetField.addActionListener(this);
        speedField.addActionListener(this);
        rangeField.addActionListener(this);

        // LAYOUT
        GridLayoutWidget gridLayoutWidget = editorPanel.createGridLayoutWidget(3, strings[4], 0);
        int row = 0;
        gridLayoutWidget.addSimple(row++, new JLabel(strings[14]), offsetField);
        gridLayoutWidget.addSimple(row++, new JLabel(strings[5]), speedField);
        gridLayoutWidget.addSimple(row++, new JLabel(strings[17]), rangeField);

        // ADD SPACER
        editorPanel.addStretch(10);

        // LOAD PARAM VALUES
        getParametersFromWidget();
      }

      return editorPanel;
    }
    catch (Exception e)
    {
      // The failure is logged and then rethrown so the caller still sees it.
      ExceptionMonitor.add(e);
      throw e;
    }
  }


  // ========================
  // HEADER: THREADED WORKER
  // ========================

  protected void work(Ensemble inputEnsemble) throws Exception
  {
    // The token is read once; the null checks below return early from work, leaving any traces
    // already written as they are.
    String runToken = RunState.runToken();

    try
    {
      m_inputEnsemble = inputEnsemble;
      // The ensemble is stored before this check, so an empty ensemble still makes output 0 valid.
      if (m_inputEnsemble.traceCount() < 1)
        return;

      // GET PARAMETERS FROM WIDGET
      storeParameters(false);

      // EXTRACT FROM PARAMS TO LOCAL VARS
      double rms = paramTree.double_get(strings[12], 2400.0);
      double ins = paramTree.double_get(strings[8], 6000.0);
      // With the defaults rms 2400 and ins 6000, du below is sqrt(36,000,000 - 5,760,000) /
      // 14,400,000, about 5499.1 / 14,400,000 or 0.000382; an ins smaller than rms makes the root
      // NaN.
      double x0 = paramTree.double_get(strings[18], 0.0);

      // COMPUTE LOCAL VARS
      //  du   sqrt(ins*ins - rms*rms)
      //  -- = ------------------------
      //  dt        ins * rms

      double du = Math.sqrt(ins * ins - rms * rms) / (ins * rms);

      // FETCH DICTIONARY SLOTS
      int x1Slot = inputEnsemble.dictionary().getEntryIndex(strings[13], strings[2]);
      int x2Slot = inputEnsemble.dictionary().getEntryIndex(strings[9], strings[2]);
      int t0Slot = inputEnsemble.dictionary().getEntryIndex(strings[0], strings[7]);

      // LOAD TRACES
      float dataInterval = 4.0f;
      int size = 400;
      float[] data = new float[size];
      // One data array is refilled for each trace in turn and handed to insertArray after every
      // pass.
      for (int t=0; t<inputEnsemble.traceCount(); t++)
      {
        // FETCH CURRENT TRACE
        EnsembleTrace trace = inputEnsemble.trace(t);

        // CONSULT TRACE HEADER
        double x1 = trace.header().getDouble(x1Slot);
        double x2 = trace.header().getDouble(x2Slot);
        double t0 = trace.header().getDouble(t0Slot);

        // CLAMP POSITIONS RELATIVE TO x0
        x1 = Math.max(1.0, x1 - x0);
        // Offsets less than 1 beyond x0 are raised to 1.0; with x0 = 0, x1 = 500 stays 500 while
        // x1 = -200 becomes 1.0.
        x2 = Math.max(1.0, x2 - x0);

        // COMPUTE PATH TIMINGS
        double sxJump = x1 * du;    // DURATION IN PATH
        // With du about 0.000382, positions 500 and 1500 give jumps of about 0.191 and 0.573.
        double gxJump = x2 * du;    // DURATION IN PATH

        // COMPUTE EVENT TIMES
        double es = t0 / rms;
        // es depends only on t0 and rms, while eg adds both jumps to t0 over ins; for t0 = 1200
        // with the defaults, es = 0.5 and eg = 0.2 + 0.191 + 0.573 = 0.964.
        double eg = t0 / ins + sxJump + gxJump;

        if (runToken == null)
          return;

        // DIGITIZE TRACE
        for (int u=0; u<size; u++)
        {
          // INITIALIZE AS NULL SAMPLE
          data[u] = 0.0f;

          // CREATE WAVELET AT EVENT es
          float decayDistance = (float)Math.abs(es - u * 0.001 * dataInterval);
          // Sample u sits at u times 0.004 on the same scale as es, so the 400 samples span 0 to
          // 1.596; the wavelet is 1 at zero distance, giving amplitude 3.0, and shrinks as the
          // distance grows.
          float wavelet = (float)(Math.cos(decayDistance / 0.007f) * Math.exp(0.0 - decayDistance / 0.012f));
          float amplitude = 3.0f * wavelet;
          data[u] += amplitude;

          // SECOND WAVELET ONLY WHEN eg ARRIVES BEFORE es
          int digitTest = eg < es ? -1 : eg == es ? 0 : 1;
          if (digitTest < 0)
          {
            decayDistance = (float)Math.abs(eg - u * 0.001 * dataInterval);
            wavelet = (float)(Math.cos(decayDistance / 0.007f) * Math.exp(0.0 - decayDistance / 0.012f));
            amplitude = 3.0f * wavelet;
            data[u] += amplitude;
          }

          if (runToken == null)
            return;
        }

        // ASSIGN DATA BLOB
        trace.data().insertArray(data, size);
        // Every trace gets first sample 0.0 and interval 4.0 whatever its header holds.
        trace.data().setFirstSampleCoord(0.0f);
        trace.data().setSampleInterval(dataInterval);

        if (runToken == null)
          return;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      // A failure marks the work as not completed and keeps the exception message as the
      // completion message.
      m_workIsCompleted = false;
      m_completionMessage = e.getMessage();
    }
  }


  // =======================
  // HEADER: DATA OUTPUT
  // =======================

  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int outputIndex) throws Exception
  {
    try
    {
      // Index 0 is the only output; it is valid once work has stored an input ensemble.
      if (outputIndex != 0)
        return false;
      return m_inputEnsemble != null;
    }
    catch (Exception e)
    {
      throw passException(e);
    }
  }

  public String outputName(int outputIndex) throws Exception
  {
    try
    {
      if (outputIndex == 0)
        return strings[15];
      // Any other index still gets a name from the table, while output returns null for it.
      return strings[10];
    }
    catch (Exception e)
    {
      throw passException(e);
    }
  }

  @Override public Ensemble output(int outputIndex) throws Exception
  {
    try
    {
      // The returned ensemble is the same object work received, whose traces work wrote to.
      if (outputIndex == 0)
        return m_inputEnsemble;
      return null;
    }
    catch (Exception e)
    {
      throw passException(e);
    }
  }

  private static Exception passException(Exception e)
  {
    return e;
  }


  // =======================
  // MEMBER VARIABLE SCHEMA
  // =======================

  protected Ensemble m_inputEnsemble = null;

  // USER INTERFACE
  protected LinearLayoutWidget editorPanel = null;
  protected JTextField spareField;
  /**
   * These fields exist only after editorWidget runs; storeParameters relies on editorPanel being
   * null until then.
   */
  protected JTextField speedField;
  protected JTextField rangeField;
  protected JTextField offsetField;
  /**
   * Nineteen entries, indexed directly throughout the class and filled once when the class loads.
   */
  private static final String[] strings;
  static
  {
    // DECODE THE STRING TABLE
    String[] decoded = new String[19];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    int chunkLength = 5;
    int pos = -1;

    outer:
    while (true)
    {
      // Each chunk's characters are XORed with key XOR a mask chosen by character position modulo
      // 7; the result is interned and stored in the next slot of decoded.
      int key = 98;
      pos++;
      String chunk = blob.substring(pos, Math.min(pos + chunkLength, blob.length()));
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
          int mask;
          switch (k % 7)
          {
            case 0:
              mask = 63;
              break;
            case 1:
              mask = 117;
              break;
            case 2:
              mask = 104;
              break;
            case 3:
              mask = 75;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 60;
              break;
            default:
              mask = 119;
              break;
          }
          chars[k] = (char)(chars[k] ^ (key ^ mask));
        }
        String value = new String(chars).intern();

        if (stage == 0)
        {
          decoded[count++] = value;
          if ((pos += chunkLength) >= blobLength)
            break outer;
          // The character just past a chunk gives the length of the next chunk.
          chunkLength = blob.charAt(pos);
        }
        else
        {
          decoded[count++] = value;
          if ((pos += chunkLength) < blobLength)
          {
            chunkLength = blob.charAt(pos);
            continue outer;
          }
          // When the first blob runs out, position and chunk length are reset, and the inner loop
          // continues with key 79 and stage 0, which ends the outer loop once that blob is used
          // up.
          blob = "";
          blobLength = blob.length();
          chunkLength = 2;
          pos = -1;
        }

        key = 79;
        pos++;
        chunk = blob.substring(pos, Math.min(pos + chunkLength, blob.length()));
        stage = 0;
      }
    }

    strings = decoded;
  }
}
