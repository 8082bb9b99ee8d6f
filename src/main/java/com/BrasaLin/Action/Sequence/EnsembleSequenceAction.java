/*
 * Runs an ensemble processing sequence whose worker 0 must be an ensemble source and whose later
 * workers are processing steps. prepareWorkers checks and prepares that source, then gives every
 * worker one shared data object and loads its widget parameters. execute calls prepareWorkers
 * first. If a worker's type name matches table entry 5, the whole run is handed to that worker;
 * otherwise each ensemble from the source is passed through workers 1 onward in order. Failures
 * set errorMessage and failed and are passed to ExceptionMonitor.
 */
package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Export.SequenceStatus;
import com.BrasaLin.Refraction.RefractionSession;

public class EnsembleSequenceAction extends ActionBase
{
  /***************************************************************************/
  private static final String[] strings; private static RefractionSession[] sharedArrays;
  /**
   * Must be set before execute, because prepareWorkers calls sequence.size() on it.
   */
  public EnsembleWorker_Sequence sequence;
  protected EnsembleWorker_Base source;
  /***************************************************************************/
  public EnsembleWorker_SharedData sharedData=
    new EnsembleWorker_SharedData();
  /***************************************************************************/
  static
  {
    setSharedArrays(new RefractionSession[5]);
    String[] decoded=new String[9];
    // The first call returns how many entries it wrote, so the second call appends after them into
    // the same 9-slot array.
    int count=decodeStrings("",'\f',61,decoded,0);
    decodeStrings("",'\u001e',33,decoded,count);
    strings=decoded;
  }
  /***************************************************************************/
  // decodes length-prefixed chunks of a packed string table:
  private static int decodeStrings(String data,char chunk,int key,String[] out,int count)
  {
    int length=data.length();
    int pos=-1;
    while(true)
    {
      // pos starts at -1, so the first chunk begins at index 0 and uses the length passed in; on
      // later passes pos sits on a length character and this step skips it.
      pos++;
      char[] chars=data.substring(pos,Math.min(pos+chunk, data.length())).toCharArray();
      for(int i=0;i<chars.length;i++)
      {
        int mask;
        // The mask repeats every 7 characters within a chunk, and each character is XORed with
        // key^mask.
        switch(i%7)
        {
          case 0: mask=16; break;
          case 1: mask=7; break;
          case 2: mask=103; break;
          case 3: mask=58; break;
          case 4: mask=64; break;
          case 5: mask=43; break;
          default: mask=23; break;
        }
        chars[i]=(char)(chars[i]^(key^mask));
      }
      out[count++]=new String(chars).intern();
      // Returns the next free slot once the position reaches the end; otherwise the character at
      // pos gives the next chunk's length.
      if((pos+=chunk)>=length) return count;
      chunk=data.charAt(pos);
    }
  }
  /***************************************************************************/
  public EnsembleSequenceAction()
  {
    super();
    RefractionSession[] arrays = getSharedArrays();
    // These defaults hold until reset reads parameters.
    acceptsInput=false;
    actionName=strings[ 6 ];
    reportsProgress=false;
    bufferSize=512;
    if(arrays==null)
      RefractionSession.setFlags(new int[2]);
  }
  /***************************************************************************/
  @Override
  protected void reset()
  { // read settings from parameters:
    // If a read throws, the fields after it keep their previous values.
    try
     {actionName=parameters.string_get(strings[ 4 ],strings[ 0 ]);
      reportsProgress=parameters.bool_get(strings[ 2 ],false);
      acceptsInput=parameters.bool_get(strings[ 3 ],false);
     }// endtry
    catch(Exception ex) {ExceptionMonitor.add(ex);}
  }
  /***************************************************************************/
  protected boolean prepareWorkers()
  {
    RefractionSession[] arrays = getSharedArrays();
    try
    {
      // Each failure path sets errorMessage and failed and returns false, so execute stops before
      // any work.
      if(sequence.size()<1)
       { // report error:
         errorMessage=strings[ 1 ]; failed=true;
         return false;
       }// endif

      // prepare source:
      source=sequence.worker(0);
      if(!source.isEnsembleSource())
      { // report error:
        errorMessage=strings[ 8 ]; failed=true;
        return false;
      }// endif

      if(!source.prepareSource())
      { // report error:
        errorMessage=strings[ 7 ]; failed=true;
        return false;
      }// endif

      sharedData.active=true;
      SequenceStatus.type=sharedData.sequenceType;
      for(int i=0;i<sequence.size();i++)
      {// set shared data into sequence workers:
        sequence.worker(i).sharedData=sharedData;

        // Each worker loads its widget parameters only after it has been given the shared data.
        sequence.worker(i).getParametersFromWidget();
        if(arrays==null)break;
      }// endfor

      return true;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage=ex.getMessage();
      failed=true;
      if(RefractionSession.getFlags()!=null)
        setSharedArrays(new RefractionSession[3]);
      return false;
    }
  }
  /***************************************************************************/
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    RefractionSession[] arrays = getSharedArrays();
    try
    {
      // Preparation happens here, so callers do not call prepareWorkers separately.
      if(!prepareWorkers()) return false;

      boolean foundLast=false;
      int iterationCount=0; EnsembleWorker_Base last=null;
      // Scans from index 1. last keeps the final worker whose type name matches, and each match
      // gets the sequence as parent and reads parameters from the session.
      for(int i=1;true/*2>1*/;i++)
      {if(!(i<sequence.size()))break;

        EnsembleWorker_Base worker=sequence.worker(i);
        boolean isLast=worker.typeName.equals(strings[ 5 ]);
        if(arrays==null)return(isLast);
        if(isLast)
        { // found last sequence:
          foundLast=true;
          worker.setParentSequence(sequence);
          worker.readParameters(RefractionSession.getInstance());
          iterationCount=worker.getIterationCount();
          last=worker;
        }// endif
     }// endfor

      if(last==null)
      {
        while(source.hasMoreEnsembles())
        {
          if(arrays==null)return(cancelled);
          // Cancellation is checked once per ensemble and counts as success, not failure.
          if(cancelled)return(true);

          Ensemble input=source.nextEnsemble();        
         {EnsembleWorker_Base worker;
          // With workers [source, A, B], an ensemble goes to A, then A's output(0) goes to B; B's
          // output is not used here.
          for(int i=1;true/*2>1*/;i++){if(!(i<sequence.size()))break;
            worker=sequence.worker(i);
            worker.performWork(input);input=worker.output(0);
            if(arrays==null)return(true);
          }// endfor
         }// endlocal
          // Progress is taken from the source after each ensemble.
          monitor.setPercentDone(source.percentDone());
          monitor.setMessage_Level2(source.errorMessage);
          if(arrays==null)return(true);
        }// endwhile

        return true;
      }// endif

      // The finally block clears the parent even if the work throws, and the outer catch then
      // records the exception.
      try {last.setParentSequence(sequence);
           last.work_OverrideSequence(monitor);}
      catch(Exception ex) { throw ex; }
      finally {last.setParentSequence(null);}

      return true;
    }//endtry
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage=ex.getMessage();
      failed=true;
      return false;
    }// endcatch
  }// endOfWork
  /***************************************************************************/
  public static void setSharedArrays(RefractionSession[] arrays)
  {
    sharedArrays=arrays;
  }
  /***************************************************************************/
  public static RefractionSession[] getSharedArrays()
  {
    return sharedArrays;
  }
  /***************************************************************************/
}
