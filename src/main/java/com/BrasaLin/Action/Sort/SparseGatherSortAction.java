package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

public class SparseGatherSortAction extends ActionBase
{
  public double endTime,maxOffset,offsetStep,
    startTime;
 /**************************************************************************/
 public SparseGatherSortAction()
 {
   super();
   maxOffset=5000;
   offsetStep=200;
   startTime=0;
   endTime=20000;
   acceptsInput=true;
   actionName=strings[ 1 ];
   reportsProgress=false;
   bufferSize=512;
 }
 /**************************************************************************/
  @Override
  protected void reset()
  {

  }
  /**************************************************************************/
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    int flowFlag=SortFlags.flowFlag();
    try
    {
      endTime=Math.max(endTime,startTime+1000);

      // reading input traces:
      Ensemble traces=new Ensemble();
      {long readStart=0;

       RefractionSession context=RefractionSession.getInstance();
       ITraceTable tt=context.getProject().traceTable();
       long tracesCount=tt.rowCount();
       // preparing Gather Sort:
       SparseCmpGatherManager gatherSort=context.getGatherManager();
       gatherSort.prepare(maxOffset,offsetStep);
       {gatherSort.startTime=startTime;
        gatherSort.endTime=endTime;
       }// endlocal
       context.prepare();
       while(!cancelled)
       {
        if(flowFlag!=0)
        { // leave without reading:
          if(readStart!=tracesCount) return true;
          tt.saveCurrentSection();
          return true;
        }// endif
        if(readStart>=tracesCount) break;

        progress=100.0*readStart/tracesCount;
        monitor.setPercentDone(progress);
        monitor.setMessage_Level1(
          String.format(strings[ 0 ], readStart,tracesCount));
        context.readTraces(traces, readStart,1000, true);
        // pass traces to Gather Sort:
        // each at the centre of the bin the import gave it
        Tools_Ensemble.positionsFromInlineCrossline(traces, context.getGrid3D());
        gatherSort.append(traces);
        readStart+=1000; // next portion.
       }// endwhile
       gatherSort.finishAppending();
       context.unloadTraceTable();

       if(cancelled) return true;
       // not cancelled, save the current section:
       tt.saveCurrentSection();
     }
     return true; // work ended.
    }// endtry
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage=ex.getMessage();
      failed=true;
      RefractionSession.getInstance().unloadTraceTable();
      return false;
    }
  }
  /**************************************************************************/
   private static final String[] strings;
 static
 {
   String[] decoded=new String[2];
   decodeStrings("",'\u000e',34,decoded,0);
   strings=decoded;
 }
 /**************************************************************************/
 // decodes length-prefixed chunks of a packed string table:
 private static int decodeStrings(String data,char chunk,int key,String[] out,int count)
 {
   int length=data.length();
   int pos=-1;
   while(true)
   {
     pos++;
     char[] chars=data.substring(pos,Math.min(pos+chunk, data.length())).toCharArray();
     for(int i=0;i<chars.length;i++)
     {
       int mask;
       switch(i%7)
       {
         case 0: mask=20; break;
         case 1: mask=27; break;
         case 2: mask=116; break;
         case 3: mask=63; break;
         case 4: mask=33; break;
         case 5: mask=13; break;
         default: mask=92; break;
       }
       chars[i]=(char)(chars[i]^(key^mask));
     }
     out[count++]=new String(chars).intern();
     if((pos+=chunk)>=length) return count;
     chunk=data.charAt(pos);
   }
 }
 /**************************************************************************/
}
