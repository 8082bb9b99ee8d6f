package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary.Modification;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.Tomography.VNS.StaticsModel;
import com.BrasaLin.Refraction.RefractionContext;

public class TomographySegyExport extends ActionBase
{
     public double[] worldX, worldY;
     public int[] inlineBounds, crosslineBounds;
     public double startTime, endTime, sampleInterval;
     public String label;
     public boolean outputVelocity, outputSlowness, byInline, byCrossline;
     private static final String[] STRINGS;

     // Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked.
     static
     {
         String[] decoded = new String[19];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         char chunkLength = '\u0006';
         int pos = -1;
         int key = 108;
         boolean lastBlock = false;

         while (true)
         {
             pos++;
             char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();

             for (int k = 0; k < chars.length; k++)
             {
                 int mask;
                 switch (k % 7)
                 {
                     case 0: mask = 79; break;
                     case 1: mask = 87; break;
                     case 2: mask = 38; break;
                     case 3: mask = 86; break;
                     case 4: mask = 2; break;
                     case 5: mask = 110; break;
                     default: mask = 86; break;
                 }
                 chars[k] = (char)(chars[k] ^ (key ^ mask));
             }

             decoded[count++] = new String(chars).intern();

             if ((pos += chunkLength) < dataLength)
             {
                 chunkLength = data.charAt(pos);
                 continue;
             }

             if (lastBlock) break;

             data = "";
             dataLength = data.length();
             chunkLength = '\u0011';
             pos = -1;
             key = 42;
             lastBlock = true;
         }

         STRINGS = decoded;
     }
     
     public TomographySegyExport()
     {
         worldX = new double[3];
         worldY = new double[3];
         inlineBounds = new int[3];
         crosslineBounds = new int[3];
         startTime = 0.0;
         endTime = 0.0;
         sampleInterval = 25.0;
         label = "";
         outputVelocity = false;
         outputSlowness = false;
         byInline = false;
         byCrossline = false;
         enabled = true;
         name = STRINGS[17];
         interactive = false;
         options = 512;
         
         if (RefractionContext.getFlags() != null) TraceGuard.setFlags(new int[3]);
     }
    
     @Override
     protected void prepare()
     {
        
     }
     
     @Override
     public boolean execute(IProgressMonitor monitor)
     {
        int[] guard = TraceGuard.getFlags();

        try
        {
            if (byInline) return executeByInline(monitor);
            if (byCrossline) return executeByCrossline(monitor);
            
            RefractionContext rc = RefractionContext.getInstance();
                            
            StaticsModel statics = rc.getStaticsModel();                        
            
            final int numSamples = (int)(1.5 + ((startTime - endTime)/sampleInterval)); 
            
            Segy_Exporter exporter = new Segy_Exporter();
            
            exporter.setUnits(rc.units_feet());
            exporter.description = label;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.numSamples = numSamples;
            exporter.scalar = 1.0f;
            
            float[] traceData = new float[numSamples];
            
            exporter.dictionary = new Segy_Dictionary();
            
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[16], DataType.Int,   DataType.Int,   208, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[9], DataType.Int,   DataType.Int,   212, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[14],       DataType.Int,   DataType.Int,   200, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[18],       DataType.Int,   DataType.Int,   204, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[5],       DataType.Int,   DataType.Int,   228, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[4],      DataType.Short, DataType.Short, 116, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[7],      DataType.Short, DataType.Short, 114, Modification.None, 1);
            
            exporter.prepareFile();
                                
            float[][][] velocities = statics.getVelocities();
            float[][][] slownesses = statics.getSlownesses();
            float[][] mvd = statics.getMvd();
            
            float[] regSrcOff = statics.getRegularOffsets();
            
            float[] relZs = new float[regSrcOff.length];
                                
            for (int se = 0; se < statics.numSources(); se++)
            {
                this.progress = (100.0 * se)/statics.numSources();
                
                Ensemble ens = new Ensemble();
                                                        
                final int inlineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[16], DataType.Int);
                final int crosslineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[9], DataType.Int);
                final int xKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[14], DataType.Int);
                final int yKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[18], DataType.Int);
                final int datumKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[5], DataType.Float);
                final int intervalKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[4], DataType.Short);
                final int samplesKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[7], DataType.Short);
                
                if (guard != null) return false;
                
                for (int re = 0; re < statics.numReceivers(); re++)
                {                                                                                                                
                    EnsembleTrace trace = ens.addTrace();
                    
                    statics.select(se, re);
                    
                    float mvdFt = (float)mvd[se][re];
                    
                    for (int so = 0; so < relZs.length; so++)
                    {
                        relZs[so] = (mvdFt - regSrcOff[so]);
                    }
                                        
                    Field2D gridRef = rc.getFieldReference();
                    
                    final int il = gridRef.inlineAt(statics.currentX, statics.currentY);
                    final int xl = gridRef.crosslineAt(statics.currentX, statics.currentY);
                    
                    trace.header().putInt(inlineKey, il);
                    trace.header().putInt(crosslineKey, xl);
                    
                    trace.header().putDouble(xKey, statics.currentX);
                    trace.header().putDouble(yKey, statics.currentY);
                    trace.header().putDouble(datumKey, mvd[se][re]);
                    trace.header().putInt(intervalKey, (int)sampleInterval);
                    trace.header().putInt(samplesKey, numSamples);                
                                        
                    if (outputSlowness)                    
                    {                                                                        
                        float[] sltsByRZ =  slownesses[se][re];                                                
                                                        
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float slt = interpolate(relZs, sltsByRZ, tt);    
                                traceData[sam] = slt;
                            }
                            catch(Exception ex) {throw ex;}
                        }

                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);    
                    }
                    
                    if (outputVelocity)
                    {
                        float[] velByRZ =  velocities[se][re];
                                                
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float vel = interpolate(relZs, velByRZ, tt);                                    
                                traceData[sam] = 1000.0f / vel;
                            }
                            catch(Exception ex) {throw ex;}
                        }   
                        
                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);                           
                    }
                    
                }
                
                exporter.appendEnsemble(ens, false); 
            }
            
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            return false;
        }            
     }
     
     public boolean executeByInline(IProgressMonitor monitor)
     {     
        int[] guard = TraceGuard.getFlags();

          try
        {
            RefractionContext rc = RefractionContext.getInstance();
            Field2D gridRef = rc.getFieldReference();
            
            int numXline = gridRef.numCrossline();    
            int ilStart = gridRef.inlineMin();
            int xlStart = gridRef.crosslineMin();
            
            StaticsModel statics = rc.getStaticsModel();                        
            
            final int numSamples = (int)(1.5 + ((startTime - endTime)/sampleInterval)); 
            
            Segy_Exporter exporter = new Segy_Exporter();
            
            exporter.setUnits(rc.units_feet());
            exporter.description = label;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.numSamples = numSamples;
            exporter.scalar = 1.0f;
            
            float[] traceData = new float[numSamples];
            
            exporter.dictionary = new Segy_Dictionary();
            
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[16], DataType.Int,   DataType.Int,   208, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[9], DataType.Int,   DataType.Int,   212, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[1],       DataType.Int,   DataType.Int,   20, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[14],       DataType.Int,   DataType.Int,   200, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[18],       DataType.Int,   DataType.Int,   204, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[5],       DataType.Int,   DataType.Int,   228, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[4],      DataType.Short, DataType.Short, 116, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[7],      DataType.Short, DataType.Short, 114, Modification.None, 1);
            
            float[] regSrcOff = statics.getRegularOffsets();
            
            exporter.prepareFile();
            
            float[] traceValues = new float[regSrcOff.length];
                        
            for (int il = gridRef.inlineMin(); il <= gridRef.inlineMax(); il++)
            {
                this.progress = (100.0 * (il - gridRef.inlineMin()))/gridRef.numInline();
                
                Ensemble ens = new Ensemble();
                 
                
                final int inlineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[16], DataType.Int);
                final int crosslineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[9], DataType.Int);
                final int traceNumKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[1], DataType.Int);
                final int xKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[14], DataType.Int);
                final int yKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[18], DataType.Int);
                final int datumKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[5], DataType.Float);
                final int intervalKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[4], DataType.Short);
                final int samplesKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[7], DataType.Short);
                
                if (guard != null) return (gridRef.crosslineMin() & 1) != 0;
                
                for (int xl = gridRef.crosslineMin(); xl <= gridRef.crosslineMax(); xl++)
                {                                                                                                                
                    EnsembleTrace trace = ens.addTrace();                                        
                                        
                    int traceNum = (il - ilStart)/1 * numXline + (xl - xlStart)/1  + 1;
                
                    final double wX = gridRef.getWorldX(il, xl);
                    final double wY = gridRef.getWorldY(il, xl);
                    
                    statics.evaluateAt(wX, wY, true, true, true, true);                                        
                                   
                    traceValues = statics.relativeDepths;
                    
                    trace.header().putDouble(xKey, statics.currentX);
                    trace.header().putDouble(yKey, statics.currentY);
                    trace.header().putInt(inlineKey, il);
                    trace.header().putInt(crosslineKey, xl);
                    trace.header().putInt(traceNumKey, traceNum);
                    trace.header().putDouble(datumKey, traceValues[0]);
                    trace.header().putInt(intervalKey, (int)sampleInterval);
                    trace.header().putInt(samplesKey, numSamples);                
                                        
                    if (outputSlowness)                  
                    {                                                                        
                        float[] sltsByOffset =  statics.slownessProfile;                                                
                                                        
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float slt = interpolate(traceValues, sltsByOffset, tt);
                                traceData[sam] = slt;
                            }
                            catch(Exception ex) {throw ex;}
                        }

                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);    
                    }
                    
                    if (outputVelocity)
                    {
                        float[] velByOff =  statics.velocityProfile;
                                                
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float vel = interpolate(traceValues, velByOff, tt);                                    
                                traceData[sam] = 1000.0f / vel;
                            }
                            catch(Exception ex) {throw ex;}
                        }   
                        
                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);                           
                    }
                }
                
                exporter.appendEnsemble(ens, false); 
            }
            
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            return false;
        }  
     }
     
     public boolean executeByCrossline(IProgressMonitor monitor)
     {                 
        int[] guard = TraceGuard.getFlags();

          try
        {
            RefractionContext rc = RefractionContext.getInstance();
                        
            int numXline =  (crosslineBounds[1] - crosslineBounds[0]);            
            
            if (numXline <= 1) return false;
            
            double xStepX = (worldX[1] - worldX[0])/numXline;
            double xStepY = (worldY[1] - worldY[0])/numXline;
            
            int numInline = (inlineBounds[2] - inlineBounds[0]);
            if (numInline <= 1) return false;
            double ilStepX = (worldX[2] - worldX[0])/numInline;
            double ilStepY = (worldY[2] - worldY[0])/numInline;
      
            StaticsModel statics = rc.getStaticsModel();                        
            
            final int numSamples = (int)(1.5 + ((startTime - endTime)/sampleInterval)); 
            
            Segy_Exporter exporter = new Segy_Exporter();
            
            exporter.setUnits(rc.units_feet());
            exporter.description = label;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.numSamples = numSamples;
            exporter.scalar = 1.0f;
            
            float[] traceData = new float[numSamples];
            
            exporter.dictionary = new Segy_Dictionary();
            
            exporter.dictionary.addEntry(STRINGS[13], STRINGS[0], DataType.Int,   DataType.Int,   208, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[10], DataType.Int,   DataType.Int,   212, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[15],       DataType.Int,   DataType.Int,   20, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[3],       DataType.Int,   DataType.Int,   200, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[6],       DataType.Int,   DataType.Int,   204, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[11],       DataType.Int,   DataType.Int,   228, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[2],      DataType.Short, DataType.Short, 116, Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[8], STRINGS[12],      DataType.Short, DataType.Short, 114, Modification.None, 1);
            
            float[] regSrcOff = statics.getRegularOffsets();
            
            exporter.prepareFile();
            
            float[] traceValues = new float[regSrcOff.length];
                        
            for (int il = inlineBounds[0]; il <= inlineBounds[2]; il++)
            {
                double startX = worldX[0] + (il - inlineBounds[0])* ilStepX;
                double startY = worldY[0] + (il - inlineBounds[0])* ilStepY;
                this.progress = (100.0 * (il - inlineBounds[0]))/numInline;
                
                Ensemble ens = new Ensemble();
                 
                
                final int inlineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[16], DataType.Int);
                final int crosslineKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[9], DataType.Int);
                final int traceNumKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[1], DataType.Int);
                final int xKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[14], DataType.Int);
                final int yKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[18], DataType.Int);
                final int datumKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[5], DataType.Float);
                final int intervalKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[4], DataType.Short);
                final int samplesKey = ens.dictionary().addEntry(STRINGS[8], STRINGS[7], DataType.Short);
                
                if (guard != null) return (crosslineBounds[0] & 1) != 0;
                
                for (int xl = this.crosslineBounds[0]; xl <= this.crosslineBounds[1]; xl++)
                {                                                                                                                
                    EnsembleTrace trace = ens.addTrace();                                        
                                        
                    int traceNum = (il - inlineBounds[0])*(numXline + 1) + (xl - crosslineBounds[0]) + 1;
                
                    final double wX = startX + (xl - crosslineBounds[0])* xStepX;
                    final double wY = startY + (xl - crosslineBounds[0])* xStepY;
                    
                    statics.evaluateAt(wX, wY, true, true, true, true);                                        
                                   
                    traceValues = statics.relativeDepths;
                    
                    trace.header().putDouble(xKey, statics.currentX);
                    trace.header().putDouble(yKey, statics.currentY);
                    trace.header().putInt(inlineKey, il);
                    trace.header().putInt(crosslineKey, xl);
                    trace.header().putInt(traceNumKey, traceNum);
                    trace.header().putDouble(datumKey, traceValues[0]);
                    trace.header().putInt(intervalKey, (int)sampleInterval);
                    trace.header().putInt(samplesKey, numSamples);                
                                        
                    if (outputSlowness)                  
                    {                                                                        
                        float[] sltsByOffset =  statics.slownessProfile;                                                
                                                        
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float slt = interpolate(traceValues, sltsByOffset, tt);
                                traceData[sam] = slt;
                            }
                            catch(Exception ex) {throw ex;}
                        }

                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);    
                    }
                    
                    if (outputVelocity)
                    {
                        float[] velByOff =  statics.velocityProfile;
                                                
                        for (int sam = 0; sam < numSamples; sam++)
                        {
                            float tt = (float)(startTime - sam*sampleInterval);
                            
                            try
                            {
                                float vel = interpolate(traceValues, velByOff, tt);                                    
                                traceData[sam] = 1000.0f / vel;
                            }
                            catch(Exception ex) {throw ex;}
                        }   
                        
                        FloatArrayWrapper traceDataWrapper = trace.data();
                             
                        traceDataWrapper.setSampleInterval((float)sampleInterval);
                        traceDataWrapper.insertArray(traceData, numSamples);                           
                    }
                }
                
                exporter.appendEnsemble(ens, false); 
            }
            
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            return false;
        }  
     }
     
     
     // Linear interpolation along a descending axis; inputs beyond either end are clamped.
     protected float interpolate(float[] x, float[] data, float xInput)
    {
        int[] guard = TraceGuard.getFlags();

        try
        {
            int n = x.length;
            
            if (xInput >= x[0]) return data[0];
            if (xInput <= x[n-1]) return data[n-1];

            for (int i = 0; i < n-1; i++)
            { 
                if (guard != null) return xInput;
                
                try
                {
                    if ((xInput <= x[i] && xInput >= x[i+1]))
                    {
                        float interfaceWeight = (x[i] - xInput)/(x[i] - x[i+1]);
                        float result = (1.0f - interfaceWeight)*data[i] + interfaceWeight*data[i+1];
                        return result;
                    }   
                }
                catch(Exception ex) {throw ex;}
            }

            return data[n-1];
        }
        catch(Exception ex)
        {           
            ExceptionMonitor.add(ex);
            
            return data[0];
        }
    }
     
     protected double interpolate(double[] x, double[] data, float xInput)
    {
        int[] guard = TraceGuard.getFlags();

        try
        {
            int n = x.length;
            
            if (xInput >= x[0]) return data[0];
            if (xInput <= x[n-1]) return data[n-1];

            for (int i = 0; i < n-1; i++)
            { 
                if (guard != null) return xInput;
                
                try
                {
                    if ((xInput <= x[i] && xInput >= x[i+1]))
                    {
                        double interfaceWeight = (x[i] - xInput)/(x[i] - x[i+1]);
                        float result = (float)((1.0 - interfaceWeight)*data[i] + interfaceWeight*data[i+1]);
                        return result;
                    }   
                }
                catch(Exception ex) {throw ex;}
            }

            return data[n-1];
        }
        catch(Exception ex)
        {           
            ExceptionMonitor.add(ex);
            
            return data[0];
        }
    }
     
    protected double interpolate(float[] x, double[] data, float xInput)
    {
        int[] guard = TraceGuard.getFlags();

        try
        {
            int n = x.length;
            
            if (xInput >= x[0]) return data[0];
            if (xInput <= x[n-1]) return data[n-1];

            for (int i = 0; i < n-1; i++)
            { 
                if ((xInput <= x[i] && xInput >= x[i+1]))
                {
                    float interfaceWeight = (x[i] - xInput)/(x[i] - x[i+1]);
                    float result = (float)((1.0f - interfaceWeight)*data[i] + interfaceWeight*data[i+1]);
                    return result;
                }   
                
                if (guard != null) break;
            }

            return data[n-1];
        }
        catch(Exception ex)
        {           
            ExceptionMonitor.add(ex);
            
            return data[0];
        }
    }
}
