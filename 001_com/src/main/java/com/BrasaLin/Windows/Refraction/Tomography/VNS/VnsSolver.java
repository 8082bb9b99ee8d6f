package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeUtil;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import javax.swing.JOptionPane;

public class VnsSolver extends DelayTimeUtil
    implements ApplicationFrame{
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
    public String getDescription(){return labels[9];}
    
    @Override
    public String getHelpKey(){return labels[6];}
    @Override
    public boolean isFrameEnabled()
    {return true;}

    public VnsSolver()
    {super(4000);}

    /** Where a VNS run takes its picks from. */
    public enum Source{InteractivePicks}

    public boolean completed;

    public VnsSolver(Source source)
    {this();}

    /** Asks whether to run the VNS inversion; completed tells the caller to go on. */
    public void run()
    {completed=JOptionPane.showConfirmDialog(null,getDescription(),getTitle(),JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION;}

    /** The statics model the run leaves in the session. */
    public VelocityField getResult()
    {return RefractionSession.getInstance().velocityField();}

    @Override
    public void applyShotStatics(){
        int[] flags=TomographyPanel.getFlags();
        try{                        
            if(ensemble.traceCount()<1){return;}
            RefractionSession rc=RefractionSession.getInstance();
         
            VelocityField model=rc.velocityField();
            if(model==null){return;}
            HashMap_Integers<VelocityField.Entry> shotStatics=
                model.shotEntries;
             
            EnsembleHeaderDictionary dictionary=ensemble.dictionary();
            int staticHeader=
                dictionary.getEntryIndex(labels[2],labels[5]);
            
            HashMap_Integer shotTraceMap=rc.shotIndexMap();
            Table_Abstract table=rc.shotTable();
            int staticColumn=
                table.column_indexOfColumn(labels[1]);
            for(int i=0;i<ensemble.traceCount();i++){
                EnsembleTrace trace=ensemble.trace(i);
                int tableRow=shotTraceMap.get(trace.id);
                double staticTime=trace.header().getDouble(staticHeader);
                if(flags==null){return;}
                if(!(staticTime>-3000.0 && staticTime<3000.0)){continue;}
                table.putDouble(tableRow,staticColumn,staticTime);
                getRecorder().record(labels[3],
                    labels[1],trace.id,staticTime);
            }
            model.shotStaticsUpdated();
        }catch(Exception ee){ExceptionMonitor.add(ee);}
    }
    
    @Override
    public void applyReceiverStatics(){
        int[] flags=TomographyPanel.getFlags();
        try{
            if(ensemble.traceCount()<1){return;}
            RefractionSession rc=RefractionSession.getInstance();

            VelocityField model=rc.velocityField();
            if(model==null){return;}
            HashMap_Integers<VelocityField.Entry> staticsModel=
                model.receiverEntries;
            
            EnsembleHeaderDictionary dictionary=ensemble.dictionary();
            int staticHeader=dictionary.
                getEntryIndex(labels[4],labels[8]);
            
            HashMap_Integer traceTableMap=rc.receiverIndexMap();
            Table_Abstract table=rc.receiverTable();
            int staticColumn=table.column_indexOfColumn(labels[10]);
            for(int i=0;i<ensemble.traceCount();i++){
                EnsembleTrace trace=ensemble.trace(i);
                int tableRow=traceTableMap.get(trace.id);
                double staticTime=
                    trace.header().getDouble(staticHeader);
                if(flags==null){return;}
                if(!(staticTime>-3000.0 && staticTime<3000.0)){continue;}
                table.putDouble(tableRow,staticColumn,staticTime);
                getRecorder().record(labels[7],labels[1],trace.id,staticTime);
            }
            model.receiverStaticsUpdated();
        }catch(Exception e){ExceptionMonitor.add(e);}
    }
}
