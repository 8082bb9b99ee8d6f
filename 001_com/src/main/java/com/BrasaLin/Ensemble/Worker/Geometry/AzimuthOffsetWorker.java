/*
 * Computes azimuth and offset for an incoming ensemble through Tools_Ensemble and passes that same
 * ensemble on as the single output. A false result or an exception sets workSucceeded to false and
 * fills workMessage. work also fetches scratch data from GeometryCenterSearch beforehand; when
 * that is non-null, it calls RefractionContext.process afterward. The worker has no parameters and
 * no editor panel.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener
  {
  protected Ensemble inputEnsemble;

  private static final String[] STRINGS;

  //decodes the packed string table
  static
    {
    // The table holds 8 entries, which caps how many chunks the encoded parts may hold.
    String[] decoded=new String[8];
    String[] encoded={"",""};
    int[] firstLengths={7,30};
    int[] keys={4,39};
    int[] mask={30,58,80,25,75,40,78};
    int count=0;

    for (int part=0;part<encoded.length;part++)
      {
      String data=encoded[part];
      int chunkLength=firstLengths[part];
      int position=0;

      while (true)
        {
        char[] chars=data.substring(position,Math.min(position+chunkLength, data.length())).toCharArray();
        for (int index=0;index<chars.length;index++)
          chars[index]=(char)(chars[index]^(keys[part]^mask[index%7]));
        decoded[count++]=new String(chars).intern();

        position+=chunkLength;
        if (position>=data.length())
          break;
        // Each chunk after the first gets its length from the character just before it.
        chunkLength=data.charAt(position);
        position++;
        }//while (true)
      }//for (int part=0;part<encoded.length;part++)

    STRINGS=decoded;
    }//static

  public AzimuthOffsetWorker()
    {
    inputEnsemble=null;
    try
      {
      displayName=STRINGS[7];
      groupName=STRINGS[5];
      description=STRINGS[1];
      // This is set only when the lookups above finish without an exception.
      initialized=true;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }//AzimuthOffsetWorker

  public String uniqueID()
    {
    return STRINGS[3];
    }//uniqueID

  /**
   * There are no parameters, so widget changes and reads have nothing to do.
   */
  public void handleParameterWidgetChanged(Object source)
    {
    }//handleParameterWidgetChanged

  public void getParametersFromWidget()
    {
    }//getParametersFromWidget

  public boolean hasEditorWidget()
    {
    return false;
    }//hasEditorWidget

  public JComponent editorWidget() throws Exception
    {
    Exception e;

    // hasEditorWidget returns false, so any call here logs and then throws instead of returning a
    // panel.
    e=new Exception(STRINGS[4]);
    ExceptionMonitor.add(e);
    throw e;
    }//editorWidget

  public void reloadEditorWidgetFromParams()
    {
    }//reloadEditorWidgetFromParams

  protected void work(Ensemble ens) throws Exception
    {
    boolean result;
    int[] refractionContext;

    // The scratch value is fetched before the computation and checked only after it, whether or
    // not the computation succeeded.
    refractionContext=GeometryCenterSearch.getScratch();
    try
      {
      // The ensemble is stored first, so it is still offered as output when the computation fails.
      inputEnsemble=ens;
      result=Tools_Ensemble.computeAzimuthAndOffset(ens);
      // A false return is a failure without an exception, so the fixed message is used instead of
      // an exception text.
      if (!result)
        {
        workSucceeded=false;
        workMessage=STRINGS[6];
        }//if (!result)
      }
    catch( Exception e )
      {
      ExceptionMonitor.add(e);
      workSucceeded=false;
      workMessage=e.getMessage();
      }//( Exception e )

    if (refractionContext!=null)
      RefractionContext.process(new int[5]);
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
        // Output 0 is valid once work has stored an ensemble, whatever the computation's result
        // was.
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
    return STRINGS[2];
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

  }//class AzimuthOffsetWorker
