/*
 * Provides an application frame built on DelayTimeUtil that copies per-trace static times from
 * ensemble headers into the shared refraction context's shot and receiver tables. Both apply
 * methods take the same path: fetch the statics model, resolve a header index and a table column
 * by label, then for each trace find its table row through a row map keyed by trace.A, write the
 * header value when it lies in range, record the change and finally notify the model. Exceptions
 * inside them go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.StaticsModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeUtil;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class VnsSolver extends DelayTimeUtil
    implements ApplicationFrame{
    /**
     * Read only at fixed positions by the getters and apply methods, so the decoded order must
     * match those indices.
     */
    private static final String[] labels;

    // Decodes the packed label strings chunk by chunk.
    static{
        String[] decoded=new String[11];
        int count=0;
        String packed="";
        int packedLength=packed.length();
        int chunkLength=75;
        int offset=-1;
        int key=57;
        boolean secondPart=false;
        int[] mask={36,80,59,9,2,7,91};
        // Same two-string chunk loop as the menu class, with a different key, mask and starting
        // lengths; the character after each chunk sets the next chunk's length.
        while(true){
            offset++;
            char[] chars=packed.substring(offset,Math.min(offset+chunkLength, packed.length())).toCharArray();
            for(int j=0;j<chars.length;j++){
                chars[j]=(char)(chars[j]^(key^mask[j%7]));
            }
            decoded[count++]=new String(chars).intern();
            offset+=chunkLength;
            if(offset<packedLength){
                chunkLength=packed.charAt(offset);
            }else if(secondPart){
                break;
            }else{
                packed="";
                packedLength=packed.length();
                chunkLength=19;
                offset=-1;
                key=49;
                secondPart=true;
            }
        }
        labels=decoded;
    }

    @Override
    public String getTitle(){return labels[0];}
    @Override
    public String getHelpTopic(){return labels[9];}
    
    @Override
    public String getTypeName(){return labels[6];}
    @Override
    public boolean isAvailable()
    {return true;}

    public VnsSolver()
    {super(4000);}

    @Override
    public void applyShotStatics(){
        // Read outside the try block, so an exception from getFlags is not caught by this method.
        int[] flags=TraceDisplay.getFlags();
        try{                        
            // An empty ensemble or a missing statics model returns before any table write, so
            // shotStaticsUpdated is not called.
            if(ensemble.traceCount()<1){return;}
            RefractionContext rc=RefractionContext.getInstance();
         
            StaticsModel model=rc.getStaticsModel();
            if(model==null){return;}
            HashMap_Integers<StaticsModel.StationStatics> shotStatics=
                model.shotStaticModel;
             
            EnsembleHeaderDictionary dictionary=ensemble.dictionary();
            int staticHeader=
                dictionary.getEntryIndex(labels[2],labels[5]);
            
            HashMap_Integer shotTraceMap=rc.shotRowMap();
            Table_Abstract table=rc.shotTable();
            // Header and column indices are resolved once and reused for every trace.
            int staticColumn=
                table.column_indexOfColumn(labels[1]);
            for(int i=0;i<ensemble.traceCount();i++){
                EnsembleTrace trace=ensemble.trace(i);
                // The row lookup runs before the range test, so it happens even for traces whose
                // value is then skipped.
                int tableRow=shotTraceMap.get(trace.A);
                double staticTime=trace.header().getDouble(staticHeader);
                // A null flag array ends the method on the first trace, before any write and
                // without notifying the model.
                if(flags==null){return;}
                // Keeps only values strictly inside minus 3000 to 3000: 2999.5 is written, while
                // 3000.0 and NaN fail the test and are skipped.
                if(!(staticTime>-3000.0 && staticTime<3000.0)){continue;}
                table.putDouble(tableRow,staticColumn,staticTime);
                // Each accepted write is also recorded with the trace key and the same value.
                getRecorder().record(labels[3],
                    labels[1],trace.A,staticTime);
            }
            // Reached only after every trace has been visited, so the model sees one update per
            // completed pass.
            model.shotStaticsUpdated();
        }catch(Exception ee){ExceptionMonitor.add(ee);}
    }
    
    /**
     * Mirrors applyShotStatics, but uses the receiver row map, receiver table and other label
     * positions for the header, column and record entry.
     */
    @Override
    public void applyReceiverStatics(){
        int[] flags=TraceDisplay.getFlags();
        try{
            if(ensemble.traceCount()<1){return;}
            RefractionContext rc=RefractionContext.getInstance();

            StaticsModel model=rc.getStaticsModel();
            if(model==null){return;}
            HashMap_Integers<StaticsModel.StationStatics> staticsModel=
                model.receiverStaticModel;
            
            EnsembleHeaderDictionary dictionary=ensemble.dictionary();
            int staticHeader=dictionary.
                getEntryIndex(labels[4],labels[8]);
            
            HashMap_Integer traceTableMap=rc.receiverRowMap();
            Table_Abstract table=rc.receiverTable();
            int staticColumn=table.column_indexOfColumn(labels[10]);
            for(int i=0;i<ensemble.traceCount();i++){
                EnsembleTrace trace=ensemble.trace(i);
                int tableRow=traceTableMap.get(trace.A);
                double staticTime=
                    trace.header().getDouble(staticHeader);
                // As in the shot version, null flags stop the method before its first write.
                if(flags==null){return;}
                if(!(staticTime>-3000.0 && staticTime<3000.0)){continue;}
                table.putDouble(tableRow,staticColumn,staticTime);
                getRecorder().record(labels[7],labels[1],trace.A,staticTime);
            }
            // Skipped by every early return, so the receiver model is only told after a full pass.
            model.receiverStaticsUpdated();
        }catch(Exception e){ExceptionMonitor.add(e);}
    }
}
