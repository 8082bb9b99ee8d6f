/*
 * Reads a survey description and per-inline binary files, and exposes them as ensembles, horizon
 * grids and edits. open must run first: it loads two Field2D geometries and a parameter file that
 * give the trace, sample and value counts, and sets loaded. Each inline has a value file of
 * traceCount records of valueCount floats, plus a sample file used only by loadEnsemble.
 * addPoints, storeEnsemble and invalidateInline each read the whole value file into a buffer, then
 * read or patch float slots. The methods that patch the buffer write the file back. Failures are
 * passed to ExceptionMonitor and give 0, null, an empty ensemble or no action rather than
 * propagating.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class StackFileStore
{
    // ===============================================
    // STRING TABLE
    // -----------------------------------------------
    private static final String[] STRINGS;
    static{
        // Decode the packed string table
        String[] table = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 13;
        int pos = -1;
        int key = 99;
        boolean secondPart = false;
        // Each pass takes one chunk of packed and XORs every char with key combined with a mask
        // that cycles over seven positions, then interns the result as the next table entry. The
        // char right after a chunk gives the next chunk's length. When the first source is used
        // up, the loop restarts once on a second source with a new key and first length, then
        // stops.
        while(true){
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for(int i = 0; i < chars.length; i++){
                int mask;
                switch(i % 7){
                    case 0: mask = 78; break;
                    case 1: mask = 26; break;
                    case 2: mask = 102; break;
                    case 3: mask = 50; break;
                    case 4: mask = 94; break;
                    case 5: mask = 36; break;
                    default: mask = 26; break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if( pos < packedLength ){
                chunkLength = packed.charAt(pos);
                continue;
            }
            if( secondPart ) break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            pos = -1;
            key = 47;
            secondPart = true;
        }
        // Methods pick entries only by position, for example STRINGS[7] as the value-file suffix
        // and STRINGS[9] as the mode used to open it, so reordering the table changes every
        // lookup.
        STRINGS = table;
    }
    // ===============================================
    // VARIABLE DECLARATIONS
    // -----------------------------------------------
    protected boolean loaded = false;
    /**
     * Base path given to open; the directory and every derived file name are built by appending
     * table entries to it.
     */
    protected String name;
    protected Field2D inlineGrid;
    /**
     * Maps (inline, crossline) to world X/Y and supplies the inline range and minimum crossline
     * that all per-line loops use.
     */
    protected Field2D geometry;
    protected String directory;
    protected com.SoldeBex.Data.ParameterTree parameters = new com.SoldeBex.Data.ParameterTree();
    /**
     * Read from the parameter file; each per-line file holds this many trace records, record i
     * being crossline i + getCrosslineMin().
     */
    protected int traceCount;
    protected int sampleCount;
    /**
     * Floats per value-file record: slots 0 and 1 hold two leading values and slots 2 to 5 the
     * four horizons, so storeEnsemble and loadEnsemble need at least 6.
     */
    protected int valueCount;
    protected float sampleInterval;
    protected float firstSampleCoord;
    // ===============================================
    // GET / IS
    // -----------------------------------------------
    public boolean isLoaded(){
        return this.loaded;
    }
    // ===============================================
    // OPERATIONS
    // -----------------------------------------------
    public void open(String _name){
        try{
            // Setup Data
            loaded = false;
            this.name = _name;
            this.directory = name + STRINGS[0];
            String gridname = _name + STRINGS[16];
            this.inlineGrid = new Field2D(gridname);
            String geomfile = _name + STRINGS[19];
            this.geometry = new Field2D(geomfile);
            // Get Parameters
            String parfile = _name + STRINGS[8];
            this.parameters.read(parfile);
            this.firstSampleCoord = (float)this.parameters.double_get(STRINGS[17]);
            this.sampleInterval = (float)this.parameters.double_get(STRINGS[13]);
            this.traceCount = this.parameters.int_get(STRINGS[21]);
            this.sampleCount = this.parameters.int_get(STRINGS[23]);
            this.valueCount = this.parameters.int_get(STRINGS[14]);
            // Set Flag
            loaded = true;
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
    }
    /**
     * Adds one point per trace of the given inline whose horizon value is above 1, at that trace's
     * world position, and returns how many were added; index 0 to 3 selects horizon slot 2 to 5.
     */
    public int addPoints(int index, Field2D target, int line){
        try{
            // Check
            if( !loaded ) return 0;
            // Open File
            String filename = this.directory + "" + Integer.toString(line) + STRINGS[7];
            if( !Tools_FileSystem.exists_file(filename) ) return 0;
            // Read
            int size = this.traceCount * 4 * this.valueCount;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, size);
            RandomAccessFile file = new RandomAccessFile(filename, STRINGS[9]);
            file.read(buffer.array(),0, size); file.close();
            // Build
            int count = 0;
            for(int i = 0; i < traceCount; i++){
                // Get Data
                int valpos = i * 4 * this.valueCount;            
                valpos += (4 * (2+index));    
                double px = this.geometry.getWorldX(line, i + this.getCrosslineMin());
                double py = this.geometry.getWorldY(line, i + this.getCrosslineMin());
                float value = buffer.getFloat(valpos);
                // Filters out invalidated entries, since invalidateInline writes -9999, along with
                // any other value of 1 or less.
                if( value > 1 ) {
                    target.addPoint(px, py, value, 1f);
                    count ++;
                }
            }
            return count;
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
        return 0;
    }
    /**
     * Collects points for horizon index from every inline into the session's shared grid geometry
     * and returns that same object, so callers share it with the session. The shared grid is
     * cleared here, so the previous contents are lost even when null is returned because no point
     * passed the filter.
     */
    public Field2D buildGrid(int index){
        try{
            // Setup Grid
            RefractionSession session = RefractionSession.getInstance();
            Field2D grid = session.getGridGeometry();
            grid.clear();
            // Add Points
            int count = 0;
            for(int l = this.getInlineMin();l <= this.getInlineMax(); l++){
                count += this.addPoints(index, grid, l);
            }
            if( count < 1 ) return null;
            // Build
            grid.interpolate(4);
            grid.build();
            return grid;
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
        return null;
    }
    /**
     * Copies the four horizon header columns of the ensemble's first traceCount traces into slots
     * 2 to 5 of the inline's value file, leaving slots 0 and 1 as read. An ensemble with fewer
     * traces makes ensemble.trace fail, which is caught, and the file is then not written.
     */
    public void storeEnsemble(Ensemble ensemble, int line){
        try{
            // Check
            if( !loaded ) return;
            // Open File
            String filename = this.directory + "" + Integer.toString(line) + STRINGS[7];
            if( !Tools_FileSystem.exists_file(filename) ) return;
            // Read
            int size = this.traceCount * 4 * this.valueCount;
            // The file is read in full first so that the untouched slots and records survive the
            // write-back below.
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
            RandomAccessFile file = new RandomAccessFile(filename, STRINGS[9]);
            file.read(buffer.array(),0, size);
            file.close();
            // Setup Columns
            int horizons = 4;
            int count = 2 + horizons;
            int[] valposn = new int[count]; 
            // The entries for slots 0 and 1 are registered but never read, because the copy loop
            // below starts at j = 2.
            valposn[0] = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[11], DataType.Double); 
            valposn[1] = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[5], DataType.Double);
            for(int i = 0; i < horizons; i++){
                String name = Pecos.getColNameHorizon(i+1);
                valposn[2 + i] = ensemble.dictionary().addEntry(STRINGS[3], name, DataType.Double);
            }
            // Loop on Traces
            for(int i = 0;i < this.traceCount;i++){
                EnsembleTrace trace = ensemble.trace(i);
                Column_Abstract header = trace.header();
                int valpos = i * 4 * this.valueCount;
                // Heades
                for(int j = 2; j < count; j++){
                    float value = header.getFloat(valposn[j]);
                    buffer.putFloat(valpos + (j * 4), value);
                }                
            }
            // Write File
            file = new RandomAccessFile(filename, STRINGS[9]);
            file.write(buffer.array(),0, size); 
            file.close();
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
    }
    /**
     * Averages absolute values in float precision; an empty array gives 0/0 as NaN rather than an
     * exception, since float division does not throw.
     */
    public float meanAbs(float[] values){
        try{
            float mean = 0;
            for(int i=0;i<values.length;i++){ mean = mean + Math.abs(values[i]); }
            return mean / values.length;
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
        return 0;
    }
    /**
     * Calls invalidateInline for every inline from getInlineMin() to getInlineMax() inclusive;
     * each line with no value file is skipped inside that call.
     */
    public void invalidateAll(int index){
        try{
            for(int l = this.getInlineMin();l <= this.getInlineMax(); l++){
                invalidateInline(index, l);
            }
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
    }
    /**
     * Marks horizon index (slot 2+index) of every trace on the inline with -9999, which makes
     * addPoints skip those traces; other slots are rewritten unchanged.
     */
    public void invalidateInline(int index, int line){
        try{
            // Check
            if( !loaded ) return;
            // Open File
            String filename = this.directory + "" + Integer.toString(line) + STRINGS[7];
            if( !Tools_FileSystem.exists_file(filename) ) return;
            // Read
            int size = this.traceCount * 4 * this.valueCount;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, size);
            RandomAccessFile file = new RandomAccessFile(filename, STRINGS[9]);
            file.read(buffer.array(),0, size); file.close();
            // Build
            for(int i = 0; i < traceCount; i++){
                // Get Data
                int valpos = i * 4 * this.valueCount;            
                valpos += (4 * (2+index)); 
                buffer.putFloat(valpos, -9999.0F);
            }
            // Write File
            file = new RandomAccessFile(filename, STRINGS[9]);
            file.write(buffer.array(),0, size); file.close();
        }catch(Exception error ){
            ExceptionMonitor.add(error);
        }
    }
    /**
     * Builds one trace per crossline from the inline's sample file and value file. The result is
     * an empty ensemble if the store is not loaded or either file is missing, and null if an
     * exception occurs.
     */
    public Ensemble loadEnsemble(int line){
        try{
            Ensemble ensemble = new Ensemble();
            // Check
            if( !loaded ) return ensemble;
            // Open Files
            String sgrmfile = this.directory + "" + Integer.toString(line) + STRINGS[20];
            String levlfile = this.directory + "" + Integer.toString(line) + STRINGS[1];
            // Check
            if( !Tools_FileSystem.exists_file(sgrmfile) ) return ensemble;
            if( !Tools_FileSystem.exists_file(levlfile) ) return ensemble;
            // Read
            int sgrmsize = this.traceCount * 4 * this.sampleCount;
            int levlsize = this.traceCount * 4 * this.valueCount;
            ByteBuffer sgrmbuffer = ByteBuffer_Shared.buffer(0, sgrmsize);
            ByteBuffer levlbuffer = ByteBuffer_Shared.buffer(1, levlsize);
            RandomAccessFile file = new RandomAccessFile(sgrmfile, STRINGS[4]);
            file.read(sgrmbuffer.array(),0, sgrmsize); file.close();
            file = new RandomAccessFile(levlfile, STRINGS[9]);
            file.read(levlbuffer.array(),0, levlsize); file.close();
            // Get Samples
            float[] samples = new float[this.sampleCount];
            // Setup Columns
            int hline = ensemble.dictionary().addEntry(STRINGS[22], STRINGS[10], DataType.Int);
            int hxlne = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[18], DataType.Int);
            int hwldx = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[12], DataType.Double);
            int hwldy = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[15], DataType.Double);
            int horizons = 4;
            int count = 2 + horizons;
            int[] valposn = new int[count]; 
            valposn[0] = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[2], DataType.Double); 
            valposn[1] = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[6], DataType.Double);
            for(int i = 0; i < horizons; i++){
                String name = Pecos.getColNameHorizon(i+1);
                valposn[2 + i] = ensemble.dictionary().addEntry(STRINGS[3], name, DataType.Double);
            }
            // Loop on Traces
            float minabs = Float.MAX_VALUE; float maxabs = Float.MIN_VALUE; 
            for(int i = 0;i < this.traceCount;i++){
                EnsembleTrace trace = ensemble.addTrace();
                Column_Abstract header = trace.header(); 
                header.putInt(hline, line);
                // Crossline numbers are offsets from the geometry's minimum, matching the record
                // order used by addPoints and storeEnsemble.
                header.putInt(hxlne, i + this.getCrosslineMin());
                double pxord = this.geometry.getWorldX(line, i + this.getCrosslineMin());
                double pyord = this.geometry.getWorldY(line, i + this.getCrosslineMin());
                header.putDouble(hwldx, pxord);
                header.putDouble(hwldy, pyord);
                int sgrmpos = i * 4 * this.sampleCount;                
                // Data
                for(int j = 0;j < this.sampleCount;j++){                                
                    samples[j] = sgrmbuffer.getFloat(sgrmpos + (j * 4));
                }
                // Heades
                int valpos = i * 4 * this.valueCount;
                // Unlike storeEnsemble, all six slots are loaded here, widened from float to
                // double in the header.
                for(int j = 0; j < count; j++){
                    float value = levlbuffer.getFloat(valpos + (j * 4));
                    header.putDouble(valposn[j], value);
                }
                // Add Trace Data                
                float meanabs = this.meanAbs(samples);
                minabs = Math.min(minabs, meanabs);
                maxabs = Math.max(maxabs, meanabs);
                trace.data().insertArray(samples, this.sampleCount);
                trace.data().setFirstSampleCoord(this.firstSampleCoord);
                trace.data().setSampleInterval(this.sampleInterval);
            }
            // Add some PickPlots
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare); 
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare); 
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare); 
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            // Return
            return ensemble;
        }catch(Exception error ){
            ExceptionMonitor.add(error);
            return null;
        }
    }
    // ===============================================
    // PROPERITES
    // -----------------------------------------------
    public int getCrosslineMin(){
        // Delegates to the geometry loaded by open, so this and the other range getters throw if
        // open never created it.
        return this.geometry.crosslineMin();
    }
    public int getInlineMin(){
        return this.geometry.inlineMin();
    }
    public int getInlineMax(){
        return this.geometry.inlineMax();
    }
    public Field2D getGeometry(){
        return this.geometry;
    }
}
