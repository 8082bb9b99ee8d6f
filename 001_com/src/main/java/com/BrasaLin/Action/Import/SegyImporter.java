package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.EnsembleTableMapper;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter extends ActionBase  {

  protected String baseDir = "";
  protected String outputName = "";
  protected String outputDir = "";
  protected String traceTableDir = "";
  protected ArrayList<String> segyFileNames = null;
  protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
  protected long totalTraceCount = 0;
  protected long tracesWritten = 0;
  protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

  protected boolean inPlace = true;
  protected Table_Abstract headerTable = new Table_Memory();
  protected EnsembleTableMapper geometry;
  protected Table_Abstract fileTable = new Table_Memory();
  protected int fileIdColumn;
  protected int fileNameColumn;
  protected int fileDirColumn;

  protected TraceTable_Huge traceTable;

  protected long appendedCount = 0;
  protected int fileNumber = 999;
  protected long pageLimit = 999;
  protected double binSize = 25.0;
  protected ArrayList<Bin> binsPrimary = new ArrayList<Bin>();
  protected ArrayList<Bin> binsSecondary = new ArrayList<Bin>();

  private static final String[] STRINGS;

  // string table, decoded at class load
  static {
    String[] decoded = new String[62];
    int count = decodeChunks("", '\u0004', 80, decoded, 0);
    decodeChunks("", '.', 58, decoded, count);
    STRINGS = decoded;
  }

  // each encoded text is a run of length-prefixed chunks; the first chunk's length is given
  private static int decodeChunks(String encoded, int firstLength, int key, String[] target, int count) {
    int length = encoded.length();
    int chunkLength = firstLength;
    int position = 0;
    while (true) {
      char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 25;
            break;
          case 1:
            mask = 31;
            break;
          case 2:
            mask = 78;
            break;
          case 3:
            mask = 2;
            break;
          case 4:
            mask = 16;
            break;
          case 5:
            mask = 21;
            break;
          default:
            mask = 86;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = encoded.charAt(position);
      position++;
    }
  }

  public SegyImporter() {
    super();
    actionName = STRINGS[43];
    bufferSize = 1024;
  }

  @Override
  protected void initialize() {
  }

  protected boolean prepareTables() {
    try {
      fileTable.setName(STRINGS[41]);
      fileIdColumn = fileTable.column_append(STRINGS[20], DataType.Int);
      fileNameColumn = fileTable.column_append(STRINGS[12], DataType.Text);
      fileDirColumn = fileTable.column_append(STRINGS[32], DataType.Text);
      traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[7]);
      headerTable.setName(STRINGS[59]);
      geometry = new EnsembleTableMapper(headerTable, inPlace);
      geometry.force = true;
      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  }

  protected boolean loadSegyFiles() {
    try {
      if (!parameters.stringList_exists(STRINGS[11])) {
        errorMessage = STRINGS[29];
        hasError = true;
        return false;
      }
      segyFileNames = parameters.stringList_get(STRINGS[41]);
      for (String fileName : segyFileNames) {
        Segy segyFile = new Segy();
        segyFile.setFileName(fileName);
        if (segyFile.isFileOK()) {
          segyFile.setSegyDictionary(segyDictionary);
          segyFiles.add(segyFile);
          totalTraceCount += segyFile.traceCount();
        }
      }
      if (totalTraceCount < 1) {
        errorMessage = STRINGS[27];
        hasError = true;
        return false;
      }
      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  }

  protected boolean resolveOutputDirectory() {
    try {
      if (!parameters.string_exists(STRINGS[16])) {
        errorMessage = STRINGS[14];
        hasError = true;
        return false;
      }
      baseDir = parameters.string_get(STRINGS[9]);
      if (!Tools_FileSystem.exists_path(baseDir)) {
        errorMessage = STRINGS[45];
        hasError = true;
        return false;
      }
      outputDir = baseDir + "" + outputName;
      if (Tools_FileSystem.exists_path(outputDir)) {
        errorMessage = STRINGS[53];
        hasError = true;
        return false;
      }
      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  }

  protected boolean validateDictionary() {
    try {
      inPlace = parameters.bool_get(STRINGS[21], true);
      if (!parameters.string_exists(STRINGS[34])) {
        errorMessage = STRINGS[31];
        hasError = true;
        return false;
      }
      String segyDictionayFileName = parameters.string_get(STRINGS[34]);
      segyDictionary.setOpenFileName(segyDictionayFileName);
      if (!segyDictionary.isFileNameValid()) {
        errorMessage = STRINGS[51];
        hasError = true;
        return false;
      }
      if (!segyDictionary.hasEntry(STRINGS[58], STRINGS[61])) {
        errorMessage = STRINGS[17];
        hasError = true;
        return false;
      }
      if (inPlace) {
         if (!segyDictionary.hasEntry(STRINGS[4], STRINGS[59])) {
          errorMessage = STRINGS[55];
          hasError = true;
          return false;
        }
      } else {
        if (!segyDictionary.hasEntry(STRINGS[59], STRINGS[28])) {
          errorMessage = STRINGS[56];
          hasError = true;
          return false;
        }
        if (!segyDictionary.hasEntry(STRINGS[59], STRINGS[52])) {
          errorMessage = STRINGS[60];
          hasError = true;
          return false;
        }
      }
      if (!segyDictionary.hasEntry(STRINGS[59], STRINGS[15])) {
        errorMessage = STRINGS[8];
        hasError = true;
        return false;
      }
      if (!segyDictionary.hasEntry(STRINGS[59], STRINGS[40])) {
        errorMessage = STRINGS[57];
        hasError = true;
        return false;
      }
      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  }

  protected boolean readOutputSuffix() {
    try {
      if (!parameters.string_exists(STRINGS[6])) {
        errorMessage = STRINGS[35];
        hasError = true;
        return false;
      }
      outputName = parameters.string_get(STRINGS[5]);
      if (outputName.length() > 1) {
        return true;
      }
      errorMessage = STRINGS[19];
      hasError = true;
      return false;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  }

  @Override
  public boolean execute(IProgressMonitor progressMonitor) {
    try {
      if (!validateDictionary()) {
        return false;
      }
      if (!loadSegyFiles()) {
        return false;
      }
      if (!readOutputSuffix()) {
        return false;
      }
      if (!resolveOutputDirectory()) {
        return false;
      }
      outputDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, outputName);
      if (!prepareTables()) {
        return false;
      }
      for (Segy segyFile : segyFiles) {
        if (cancelled) {
          break;
        }
        importSegyFile(segyFile, progressMonitor);
      }
      if (traceTable != null) {
        traceTable.finishedAppending(null);
      }
      if (cancelled) {
        Tools_FileSystem.deletePathIfExists(outputDir);
        errorMessage = STRINGS[33];
        hasError = true;
        return false;
      }
      traceTable = null;
      progressMonitor.setMessage_Level1(STRINGS[2]);
      new TraceTable_Huge_Wrapper(traceTableDir);
      progressMonitor.setMessage_Level1(STRINGS[36]);
      headerTable.saveToPath(outputDir);
      fileTable.saveToPath(outputDir);
      final String dbPath = outputDir + STRINGS[48];
      DatabaseConnection dbConnection = JdbcTypes.createDefaultAccessor(false, dbPath);
      final long timeStart = System.currentTimeMillis();
      dbConnection.createTable(headerTable);
      dbConnection.insertRows(headerTable, 0);
      dbConnection.createTable(fileTable);
      dbConnection.insertRows(fileTable, 0);
      final long timeFinish = System.currentTimeMillis();
      System.out.println(STRINGS[13] + Long.toString(timeFinish - timeStart));
           // write segy dictionary metadata
           final String dictionaryPathname = outputDir + STRINGS[39] + Segy_Dictionary.FILE_EXTENSION;
           segyDictionary.setFileName(dictionaryPathname);
           final ParameterTree metadata = new ParameterTree();
           final Date dateTime = new Date();
           final String dateString = dateTime.toString();
           metadata.bool_put(STRINGS[30], inPlace);
           metadata.int_put(STRINGS[24], headerTable.row_count());
           metadata.long_put(STRINGS[1], appendedCount);
           metadata.string_put(STRINGS[42], STRINGS[0]);
           metadata.string_put(STRINGS[18], dictionaryPathname);
           metadata.string_put(STRINGS[26], dateString);
           final String metadataPathname = outputDir + STRINGS[38];
           metadata.save(metadataPathname);
           final String binPath = outputDir + STRINGS[23];

      writeBinSummary(binsPrimary, STRINGS[47]);
      writeBinSummary(binsSecondary, STRINGS[46]);
           
      return true;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      errorMessage = exception.getMessage();
      hasError = true;
      return false;
    }
  } 

  protected void writeBinSummary(ArrayList<Bin> binList, String suffix) {
    try {
      final String binPath = outputDir + "" + suffix;
      final BufferedWriter writer = new BufferedWriter(new FileWriter (binPath));
      writer.write(Integer.toString(binList.size()));
      writer.write(STRINGS[44]);
      writer.write(Double.toString(binSize));
      writer.newLine();
      for (Bin bin : binList) {
        double printValue = bin.sum / (double) bin.count;
        writer.write(Double.toString(printValue));
        writer.write(STRINGS[22]);
        writer.write(Double.toString(bin.count));
        writer.newLine();
      }
      writer.close();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  protected void binEnsembleTraces(Ensemble ensemble) {
    try {
      Tools_Ensemble.findFirstValidSample(ensemble);
      int firstSampleColumn = ensemble.dictionary().getEntryIndex(STRINGS[50], STRINGS[37]);
      int offsetColumn = ensemble.dictionary().getEntryIndex(STRINGS[50], STRINGS[3]);
      int validTraceColumn = ensemble.dictionary().getEntryIndex(STRINGS[50], STRINGS[25]);
      for (int m = 0; m < ensemble.traceCount(); m++) {
        EnsembleTrace trace = ensemble.trace(m);
        FloatArrayWrapper traceData = trace.data();
        int firstSample = trace.header().getInt(firstSampleColumn);
        double firstTime =  traceData.getFirstSampleCoord_WithShifts()  +
            traceData.getSampleInterval()  * firstSample;
        double offset = trace.header().getDouble(offsetColumn);
        int validTrace = trace.header().getInt(validTraceColumn);
        if (validTrace != 1 || firstSample <= 0 || offset < 0.0 || firstTime < 0.0) {
          continue;
        }
        final int binNumber = (int) (offset / binSize);
        while (binNumber >= binsPrimary.size()) {
          binsPrimary.add(new Bin());
        }
        while (binNumber >= binsSecondary.size()) {
          binsSecondary.add(new Bin());
        }
        Bin bin = binsSecondary.get(binNumber);
        Bin bin_Primary = binsPrimary.get(binNumber);
        bin.count++;
        bin.sum += firstTime;
        bin_Primary.count++;
        bin_Primary.sum += firstTime + 20.0;
      }
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
    return;
  }

  protected void appendEnsemble(long fileOffset, Ensemble ensemble) {
    try {
      Tools_Ensemble.setHeaderValue(ensemble, STRINGS[50], STRINGS[49],
          0, fileNumber, 0);
      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[50], STRINGS[10],
          0, fileOffset, 1L);
      geometry.appendEnsemble(ensemble);
      binEnsembleTraces(ensemble);
      if (traceTable == null) {
        traceTable = new TraceTable_Huge(traceTableDir, STRINGS[50], ensemble, 8);
      }
      int tracesAppended = traceTable.appendEnsemble(ensemble);
      appendedCount += tracesAppended;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  protected void importSegyFile(Segy segyFile, IProgressMonitor progressMonitor) {
    try {
      if (cancelled) {
        return;
      }
      final String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
      File file = new File(fileName);
      ++fileNumber;
      int rowNumber = fileTable.row_increment();
      fileTable.putInt(rowNumber, fileIdColumn, fileNumber);
      fileTable.putString(rowNumber, fileNameColumn, file.getName());
      fileTable.putString(rowNumber, fileDirColumn, file.getParent());
      Ensemble ensemble = new Ensemble();
      final int ensembleSize = 2000;
      long[] indexes = new long[ensembleSize];
      long traceIndex = 0;
      segyFile.setSegyDictionary(segyDictionary);
      while ((traceIndex < segyFile.traceCount()) && !cancelled) {
        for (int i = 0; i < ensembleSize; i++) {
          indexes[i] = traceIndex + i;
        }
        ensemble.clearTraces(false);
        segyFile.populateEnsemble(ensemble, indexes, ensembleSize, true, true);
        if (ensemble.traceCount() > 0) {
          appendEnsemble(traceIndex, ensemble);
        }
        tracesWritten += ensemble.traceCount();

        String message = String.format(STRINGS[54],
                                       tracesWritten,
                                       headerTable.row_count());
        progressMonitor.setMessage_Level1(message);
        progressMonitor.setPercentDone((double) tracesWritten * (double)100 / (double)totalTraceCount);
        traceIndex += ensembleSize;
      }
      System.gc();
      return;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  protected class Bin {
    public double count = 1e-40;
    public double lastValue = 0.0;
    public double sum = 0.0;
    public double maxValue = 0.0;
  }
}
