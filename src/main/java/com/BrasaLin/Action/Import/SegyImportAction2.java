/*
 * Imports a SEG-Y seismic file into a new output directory made of a trace-header table, a copy of
 * the header dictionary, a metadata file and, for post-stack data, a geometry file. execute runs
 * the parameter loaders in a fixed order and stops at the first one that fails. It then calls
 * importSegy, which reads traces in batches into one reused Ensemble and passes each batch to
 * writeEnsemble. The loaders and writers share state through fields: isPostStack, totalTraces and
 * outputDirectory are set before import, and the database handle is created lazily by the first
 * batch.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImportAction2 extends ActionBase{

  /**
   * Filled once by the static block below; every parameter key, header name, file suffix and
   * message in the class is looked up here by index.
   */
  private static final String[] STRINGS;

  // decodes the string table: each encoded block holds length-prefixed chunks
  static{
    // Works in two passes over encoded blocks, each with its own key and first chunk length.
    // Within a chunk, every char is XORed with the key combined with a mask chosen by the char's
    // position modulo 7. The char right after each chunk gives the next chunk's length, and
    // position starts at -1 so that char is skipped.
    String[] strings = new String[56];
    int count = 0;
    String encoded = "";
    int length = "".length();
    int chunkLength = '\n';
    int position = -1;
    int key = 71;
    boolean lastBlock = false;
    while(true){
      position++;
      char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
      for(int charIndex = 0; charIndex < chars.length; charIndex++){
        int mask;
        switch(charIndex % 7){
          case 0:
            mask = 109;
            break;
          case 1:
            mask = 45;
            break;
          case 2:
            mask = 100;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 22;
            break;
          case 5:
            mask = 35;
            break;
          default:
            mask = 7;
            break;
        }
        chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      // Keeps reading while chunks remain in the current block. At the end of the first block it
      // switches to the second block's settings, and at the end of the second it stops.
      if((position += chunkLength) < length){
        chunkLength = encoded.charAt(position);
        continue;
      }
      if(lastBlock)break;
      encoded = "";
      length = "".length();
      chunkLength = '\t';
      position = -1;
      key = 122;
      lastBlock = true;
    }
    STRINGS = strings;
  }

  protected String 
    inputPath = "",
    subDirectoryName = "",
    outputDirectory = "", 
    outputSubDirectory = "",
    sortMode = STRINGS[7],
    segyFileName;

  protected boolean 
    isPostStack = true;

  protected Segy segy = new Segy();
  /**
   * totalTraces comes from the SEG-Y file and is the denominator of the progress percentage;
   * tracesWritten counts traces as batches are handed to writeEnsemble.
   */
  protected long totalTraces = 0, tracesWritten = 0;
  protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
  protected Geometry geometryWriter = new Geometry();
  /**
   * Grows only when writeEnsemble finishes a batch without an exception, and is the trace count
   * recorded in the metadata file.
   */
  protected long tracesProcessed = 0;
  protected String tableDirectory, tablePath;
  protected DatabaseConnection database;
  protected Table_Abstract table;
  /**
   * One-based running trace number shared by all batches: after a first batch of 2000 traces it is
   * 2001.
   */
  protected long nextTraceIndex = 1;

  public SegyImportAction2(){
    actionName = STRINGS[17];
    bufferSize = 1024;
  }

  /* (non-Javadoc)
   * @see com.BrasaLin.Action.ActionBase#initialize()
   */
  @Override
  protected void reset(){
  }

  protected boolean createOutputSubDirectory(){
    try{
      outputSubDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[55]);
      return true;
    }catch(Exception error1){
      ExceptionMonitor.add(error1);
      this.errorMessage = error1.getMessage();
      failed = true;
      return false; 
    }
  }

  /**
   * Needs a file that Segy reports as OK. On success, totalTraces is set for the geometry writer
   * and for progress reporting.
   */
  protected boolean loadSegyFile(){
    try{
      if(!parameters.string_exists(STRINGS[45])){
        errorMessage = STRINGS[13];
        failed = true;
        return false;
      }
      segyFileName = parameters.string_get(STRINGS[1]);
      segy.setFileName(segyFileName);
      if(!segy.isFileOK()){
        errorMessage = STRINGS[43];
        failed = true;
        return false;
      }
      totalTraces = segy.traceCount();
    }catch(Exception error1){
      ExceptionMonitor.add(error1);
      this.errorMessage = error1.getMessage();
      failed = true;
      return false; 
    }
    return true;
  }

  protected boolean loadOutputPath(){

    try{
      if(!parameters.string_exists(STRINGS[53])){
        errorMessage = STRINGS[47];
        failed = true;
        return false;
      }
      inputPath = parameters.string_get(STRINGS[0]);
      // The input path must already exist. The combined output path must not, so an import never
      // writes into an existing directory.
      if(!Tools_FileSystem.exists_path(inputPath)){
        errorMessage = STRINGS[26];
        failed = true;
        return false;
      }
      outputDirectory = inputPath + "" + subDirectoryName;
      if(Tools_FileSystem.exists_path(outputDirectory)){
        errorMessage = STRINGS[52];
        failed = true;
        return false;
      }
    }catch(Exception error1){
      ExceptionMonitor.add(error1);
      this.errorMessage = error1.getMessage();
      failed = true;
      return false;
    }
    return true;
  }

  /**
   * Has to run first because it sets isPostStack, which chooses the dictionary validation, the
   * table indexes and whether geometry is built and saved.
   */
  protected boolean loadSegyDictionary(){
    try{
      if(!parameters.string_exists(STRINGS[54])){
        errorMessage = STRINGS[36];
        failed = true;
        return false; 
      }
      sortMode = parameters.string_get(STRINGS[54]);
      // isPostStack is true only when the sort mode equals one table entry, ignoring case; any
      // other value is handled as pre-stack.
      isPostStack = sortMode.equalsIgnoreCase(STRINGS[31]);

      if(!parameters.string_exists(STRINGS[2])){
        errorMessage = STRINGS[32];
        failed = true;
        return false;
      }
      String dictName = parameters.string_get(STRINGS[2]);
      segyDictionary.setOpenFileName(dictName);
      if(!segyDictionary.isFileNameValid()){
        errorMessage = STRINGS[46];
        failed = true;
        return false;
      }
      if(!segyDictionary.isValidPostStack(isPostStack)){
        errorMessage = STRINGS[41];
        failed = true;
        return false;
      }        
    }catch(Exception e1){
      ExceptionMonitor.add(e1);
      errorMessage = e1.getMessage();
      failed = true;
      return false; 
    }
    return true;
  }//loadSegyDictionary

  protected boolean loadSubDirectoryName(){
    try{
      if(!parameters.string_exists(STRINGS[20])){
        errorMessage = STRINGS[18];
        failed = true;
        return false; 
      }
      subDirectoryName = parameters.string_get(STRINGS[28]);
      // Names of length 0 or 1 are rejected.
      if(subDirectoryName.length() <= 1){
        errorMessage = STRINGS[35];
        failed = true;
        return false; 
      }
    }catch(Exception e1){
      ExceptionMonitor.add(e1);
      errorMessage = e1.getMessage();
      failed = true;
      return false; 
    }
    return true;
  }// loadSubDirectoryName

  /* (non-Javadoc)
   * @see com.BrasaLin.Action.ActionBase#execute(com.SoldeBex.Windows.Shared.IProgressMonitor)
   */
  @Override
  public boolean execute(IProgressMonitor progress){

    try{
      if(!loadSegyDictionary() 
        || !loadSegyFile() 
        || !loadSubDirectoryName() 
        || !loadOutputPath()){
        return false;
      }
      // Creates the output directory whose absence loadOutputPath has just checked; every later
      // output file is placed under it.
      outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputPath, subDirectoryName);
      if(!createOutputSubDirectory())return false;
      try{
        geometryWriter.setTraceCount(totalTraces);
        importSegy(segy, progress);
        if(isPostStack)geometryWriter.complete();
      }catch(Exception earth){
        throw earth;
      }
      // Once cancelled, the partly written output directory is deleted, so a cancelled import
      // leaves nothing behind.
      if(cancelled ){
        Tools_FileSystem.deletePathIfExists(outputDirectory);
        errorMessage = STRINGS[30];
        failed = true;
        return false;
      }
      progress.setMessage_Level1(STRINGS[8]);

      // Geometry is saved only after complete() has been called on it.
      if(isPostStack){
        String geometryFile = outputDirectory + STRINGS[50];
        geometryWriter.save(geometryFile);
      }
      // dictionary file name
      String dictionaryFile = outputDirectory + STRINGS[48] + Segy_Dictionary.FILE_EXTENSION;
      segyDictionary.setFileName(dictionaryFile);
      ParameterTree header = new ParameterTree();
      Date now = new Date();
      String modDate = now.toString();
      // The metadata records the number of traces written successfully, the sort mode, the SEG-Y
      // file name, samples per trace, sample interval and the time of writing.
      header.long_put(STRINGS[33], tracesProcessed);
      header.string_put(STRINGS[27], STRINGS[24]);
      header.string_put(STRINGS[6], STRINGS[1]);
      header.string_put(STRINGS[10], dictionaryFile);
      header.string_put(STRINGS[34], modDate);
      header.string_put(STRINGS[11], sortMode);
      header.string_put(STRINGS[1], segyFileName);
      header.int_put(STRINGS[14], segy.samplesPerTrace());
      header.double_put(STRINGS[12], segy.sampleInterval());
      String metaDataFile = outputDirectory + STRINGS[38];
      header.save(metaDataFile);
    }catch(Exception e1){
      ExceptionMonitor.add(e1);
      errorMessage = e1.getMessage();
      failed = true;
      return false;
    }
    return true;
  }

  /**
   * Write the trace headers of an ensemble to the trace table and, for post-stack data,
   * add the traces to the geometry.
   * 
   * @param firstTraceGlobalIndex
   * @param ensemble
   */
  protected void writeEnsemble(long firstTraceGlobalIndex,
                   Ensemble ensemble){

    try{
      // Stamps this batch's trace headers using the batch's zero-based global start. The next
      // entry uses the one-based running counter, which then advances by the batch's trace count.
      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[9], STRINGS[3], 0, firstTraceGlobalIndex, 1);
      // trace index
      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[9], STRINGS[25], 0, nextTraceIndex, 1);
      nextTraceIndex += ensemble.traceCount();
      // The table and database are created from the first ensemble only, so every later batch has
      // to match that first batch's header layout.
      if(database == null){
        try{
          table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[9]);
          // create output directory
          tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[23]);
          tablePath = tableDirectory + STRINGS[37];
          database = TableExporter.createHandler(STRINGS[49], false, tablePath);
          // create the table
          database.createTable(table);
          // Post-stack and pre-stack tables are indexed on different header entries.
          if(isPostStack){
            try{
              database.createIndex(STRINGS[9], STRINGS[16]);              
              database.createIndex(STRINGS[9], STRINGS[22]);
            }catch(Exception e2){
              throw e2;
            }
          }else{
            database.createIndex(STRINGS[9], STRINGS[4]);
          }
        }catch(Exception error3){
          throw error3;
        }
      }
      // The reused table is filled with this batch's headers and then exported.
      table.populateFromEnsemble(ensemble);
      database.exportTable(table, 0);
      if(isPostStack){
        // Entry positions are looked up once per batch. Each trace then gives two double
        // coordinates and two integer line numbers to the geometry.
        int inlineIndex = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[44]);
        int crosslineIndex = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[15]);
        int inline = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[5]);
        int xline = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[40]);
        for(int traceIndex = 0; traceIndex < ensemble.traceCount();traceIndex++){
          Column_Abstract header = ensemble.trace(traceIndex).header();
          double x = header.getDouble(inlineIndex);
          double y = header.getDouble(crosslineIndex);
          int inlineValue = header.getInt(inline);
          int xlineValue = header.getInt(xline);
          // add the cell
          try{
            geometryWriter.addTrace(inlineValue, xlineValue, x, y);
          }catch(Exception e10){
            throw e10;
          }
        }//for traceIndex
      }//isPostStack
      tracesProcessed += ensemble.traceCount();
    }catch(Exception e2){
      ExceptionMonitor.add(e2);     
    }
  }//writeEnsemble


  /**
   * Import a segy file to Pecos format..
   * 
   * @param segyFile
   * @param progress
   * 
   */
  protected void importSegy(Segy segyFile, IProgressMonitor progress){

    try{
      if(cancelled)return;
      segy.setSegyDictionary(segyDictionary);
      // build dictionary
      Ensemble ensemble = new Ensemble();
      // The header slots must be defined before populateEnsemble fills traces into this ensemble;
      // one extra Int entry is added after the SEG-Y dictionary's own entries.
      segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
      ensemble.dictionary().addEntry(STRINGS[29], STRINGS[19], DataType.Int);

      // read the traces in batches
      int traceStart = 0;
      int batchSize = 2000;
      long[] traceIndices = new long[batchSize];
      // The buffer holds one full batch. For example, 1240 bytes per trace times 2000 traces is
      // 2,480,000 bytes. Its byte order follows the file's binary header.
      int size = segyFile.bytesPerTrace() * batchSize;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
      buffer.order(segyFile.binaryHeader().byteOrder);
      String fileAccess = "";
      RandomAccessFile raFile = new RandomAccessFile(segyFile.fileName(), fileAccess);
      // Batches start at 0, 2000, 4000 and so on, so a file of 4500 traces is read in three
      // batches.
      while(traceStart < segyFile.traceCount()){
        if(cancelled)break;
        // build traces indices for the batch
        try{
          // The index array is always filled to the full batch size, whatever number of traces
          // remains.
          for(int traceIndex = 0;traceIndex < batchSize;traceIndex++){
            traceIndices[traceIndex] = traceStart  + traceIndex;
          }//for traceIndex  
        }catch(Exception localError){
          throw localError;
        }          
        // uses fewer resources to reuse the ensemble for each batch
        ensemble.clearTraces(false);
        // load current batch of traces into memory
        segyFile.populateEnsemble(ensemble, traceIndices, batchSize, true, true);
        // compute maximum and average amplitudes
        Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[42]);
        // Amplitudes are computed before writeEnsemble so they reach the exported table.
        Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[51]);
        // write out the traces
        writeEnsemble(traceStart,/*firstTraceGlobalIndex*/ensemble);      
        // increment
        tracesWritten += ensemble.traceCount();
        // report progress, then process the next batch
        String progressText = String.format(STRINGS[39], tracesWritten);
        progress.setMessage_Level1(progressText);
        // With 8000 traces in total, 2000 written gives 25 percent. The loop never runs when the
        // file has no traces, so a zero total never reaches this division.
        progress.setPercentDone(100*(double)tracesWritten / (double)totalTraces);
        traceStart += batchSize;
      }
      raFile.close();
      System.out.println(String.format(STRINGS[21], tracesWritten));
      System.gc();
    }catch(Exception error1){
      // Errors that escape the loop are only recorded. execute still checks cancelled and writes
      // the output files afterwards.
      ExceptionMonitor.add(error1);
    }            
  }//importSegy



}
