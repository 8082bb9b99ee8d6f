/*
 * Applies a bandpass filter in place to every trace of an incoming ensemble, and offers an editor
 * panel of two sliders and a text field for its settings. Editing a widget calls storeParameters,
 * which writes the widget values into parameters and, when asked, broadcasts a change. work reads
 * the stored values into the shared FilterSettings and the BandpassFilter length. It then copies
 * each trace's samples into one reused buffer, filters them and writes them back. The single
 * output is the same Ensemble object that work received.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassFilter;
import com.BrasaLin.Math.Filter.FilterSettings;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener
  {
  protected BandpassFilter smoother;
  protected FilterSettings filterSettings;

  protected Ensemble inputEnsemble;
  protected float[] sampleBuffer;

  protected LinearLayoutWidget editorLayout;
  protected SliderWidget lengthSlider;
  protected SliderWidget orderSlider;
  protected JTextField sizeField;

  private static final String[] STRINGS;

  //decodes the packed string table
  static
    {
    // The table holds 16 entries, so the chunks across all encoded parts must not add up to more
    // than 16.
    String[] decoded=new String[16];
    String[] encoded={"",""};
    int[] firstLengths={7,16};
    int[] keys={110,97};
    int[] mask={58,71,62,95,115,24,117};
    int count=0;

    for (int part=0;part<encoded.length;part++)
      {
      String data=encoded[part];
      // The first chunk of each part takes its length from firstLengths; every later chunk length
      // is read from the data itself.
      int chunkLength=firstLengths[part];
      int position=0;

      while (true)
        {
        // Math.min clips the last chunk to whatever data is left.
        char[] chars=data.substring(position,Math.min(position+chunkLength, data.length())).toCharArray();
        for (int index=0;index<chars.length;index++)
          chars[index]=(char)(chars[index]^(keys[part]^mask[index%7]));
        decoded[count++]=new String(chars).intern();

        position+=chunkLength;
        if (position>=data.length())
          break;
        // The character right after a chunk gives the next chunk's length, and the increment skips
        // past that length character.
        chunkLength=data.charAt(position);
        position++;
        }//while (true)
      }//for (int part=0;part<encoded.length;part++)

    STRINGS=decoded;
    }//static

  public FilterWorker()
    {
    smoother=new BandpassFilter();
    filterSettings=new FilterSettings();
    inputEnsemble=null;
    sampleBuffer=null;
    editorLayout=null;
    try
      {
      displayName=STRINGS[13];
      groupName=STRINGS[10];
      description=STRINGS[6];
      // The settings object is attached once here; work later changes its fields instead of
      // calling setSettings again.
      smoother.setSettings(filterSettings);
      // This is reached only if no exception was thrown above, so a failed setup leaves
      // initialized unset.
      initialized=true;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }//FilterWorker

  public String uniqueID()
    {
    return STRINGS[4];
    }//uniqueID

  public void handleParameterWidgetChanged(Object source)
    {
    try
      {
      // Any slider change stores every widget value and broadcasts, the same as pressing Enter in
      // the size field.
      storeParameters(true);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }//handleParameterWidgetChanged

  public void actionPerformed(ActionEvent e)
    {
    try
      {
      if (e.getSource()==sizeField)
        storeParameters(true);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }//actionPerformed

  protected void storeParameters(boolean generateEvent)
    {
    try
      {
      // The default 41 matches the one used when the field is built in editorWidget.
      int tolerance=Tools_Widget.extractInteger(sizeField,41,11,121);

      parameters.int_put(STRINGS[8],tolerance);
      parameters.double_put(STRINGS[3],lengthSlider.getDoubleValue());
      parameters.double_put(STRINGS[2],orderSlider.getDoubleValue());

      // getParametersFromWidget passes false, so values are synced without notifying listeners.
      if (generateEvent)
        broadcast(this,STRINGS[15]);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }//storeParameters

  public void getParametersFromWidget()
    {
    try
      {
      // The sliders and the field exist only after editorWidget has run; without this check
      // storeParameters would dereference null widgets.
      if (editorLayout==null)
        return;

      storeParameters(false);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }//getParametersFromWidget

  public boolean hasEditorWidget()
    {
    return true;
    }//hasEditorWidget

  public void reloadEditorWidgetFromParams()
    {
    }//reloadEditorWidgetFromParams

  public JComponent editorWidget() throws Exception
    {
    GridLayoutWidget gridLayout;
    int cdpTolerance;
    double maxFrequency,maxOrder;

    try
      {
      // The panel is built lazily on the first call, and later calls return the same layout with
      // its current widget values.
      if (editorLayout==null)
        {
        editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

        // The slider starts from the stored value, or 60.0 when nothing has been stored yet.
        maxFrequency=parameters.double_get(STRINGS[3],60.0);
        lengthSlider=new SliderWidget(this,null,STRINGS[14],0,maxFrequency,1.0,120.0);
        lengthSlider.setRangeLocked(false);

        Tools_FontChanger.changeSizeOfFont(lengthSlider,-1,null,true);
        editorLayout.addComponent(lengthSlider,0);

        maxOrder=parameters.double_get(STRINGS[2],2.0);
        orderSlider=new SliderWidget(this,null,STRINGS[11],0,maxOrder,1.0,20.0);
        orderSlider.setRangeLocked(false);

        Tools_FontChanger.changeSizeOfFont(orderSlider,-1,null,true);
        editorLayout.addComponent(orderSlider,0);

        gridLayout=editorLayout.createGridLayoutWidget(3,0);
        cdpTolerance=parameters.int_get(STRINGS[8],41);
        sizeField=new JTextField(Integer.toString(cdpTolerance));

        // Enter in the field reaches actionPerformed, while the sliders notify through this object
        // as their listener.
        sizeField.addActionListener(this);
        gridLayout.addSimple(0,new JLabel(STRINGS[7]),sizeField);
        editorLayout.addStretch(10);
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      // The exception is logged and then rethrown, so the caller still sees that the panel could
      // not be built.
      throw e;
      }

    return editorLayout;
    }//editorWidget

  protected void work(Ensemble ens) throws Exception
    {
    RefractionContext[] refractionContext;
    EnsembleTrace trace;
    FloatArrayWrapper data;
    double maxFrequency,maxOrder;
    int tolerance;

    refractionContext=FilterCancelCheck.getContexts();
    try
      {
      // The ensemble is stored before any filtering, so output(0) returns it and outputValid(0) is
      // true even if a trace fails partway.
      inputEnsemble=ens;

      tolerance=parameters.int_get(STRINGS[1],41);
      maxFrequency=parameters.double_get(STRINGS[9],60.0);
      maxOrder=parameters.double_get(STRINGS[5],2.0);

      // Values are narrowed to float because that is what FilterSettings takes.
      filterSettings.setMaxFrequency((float)maxFrequency);
      filterSettings.setMaxOrder((float)maxOrder);
      smoother.setLength(tolerance);

      for (int traceIndex=0;traceIndex<ens.traceCount();traceIndex++)
        {
        trace=ens.trace(traceIndex);
        if (refractionContext!=null)
          break;
      if (!trace.hasData())
          continue;

        data=trace.data();

        // The buffer is reused across traces and across calls and is replaced only when the length
        // changes; for example, a 1000-sample trace followed by a 1500-sample trace allocates a
        // new array.
        if (sampleBuffer==null)
          sampleBuffer=new float[data.length()];

        if (sampleBuffer.length!=data.length())
          sampleBuffer=new float[data.length()];

        data.copyToArray(sampleBuffer);

        // The interval is set for each trace because traces may differ in sampling.
        smoother.setSampleInterval(data.getSampleInterval());
        smoother.apply(sampleBuffer,sampleBuffer.length);

        // The filtered samples overwrite the trace's own data, so the input ensemble itself is
        // changed.
        data.insertArray(sampleBuffer,sampleBuffer.length);
        }//for (int traceIndex=0;traceIndex<ens.traceCount();traceIndex++)
      }
    catch( Exception g )
      {
      // Failures are reported through workSucceeded and workMessage instead of being thrown.
      ExceptionMonitor.add(g);
      workSucceeded=false;
      workMessage=g.getMessage();
      }//( Exception g )
    }//work

  public int outputCount()
    {
    return 1;
    }//outputCount

  public boolean outputValid(int outputIndex) throws Exception
    {
    switch (outputIndex)
      {
      case 0:
        return inputEnsemble!=null;
      }//switch

    return false;
    }//outputValid

  public String outputName(int outputIndex) throws Exception
    {
    switch (outputIndex)
      {
      case 0:
        return STRINGS[0];
      }//switch--outputIndex
    // Any index other than 0 gets this fallback name.
    return STRINGS[12];
    }//outputName

  public Ensemble output(int outputIndex) throws Exception
    {
    switch (outputIndex)
      {
      case 0:
        return inputEnsemble;
      }//switch--outputIndex
    return null;
    }//output

  }//class FilterWorker
