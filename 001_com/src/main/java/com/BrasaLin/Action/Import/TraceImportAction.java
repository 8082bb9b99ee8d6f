/*
 * Imports trace text files into tables and a database and writes them to a new output directory.
 * execute first reads the grid size, mode, input file list, base name and source path, then
 * creates the output directory and the tables. importFile then reads each file line by line: step
 * lines add step rows and set the last position, and node lines add each node number once and add
 * a trace row binned on the grid. Trace rows are buffered and flushed in batches into a large
 * trace table. Finally the step, node and summary tables are loaded into the database, derived
 * columns are added, and the grid and a parameter file are saved.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Fields carry state across all input files of one run: the counters, the last step position and
 * the node map are never reset between files, so ids keep running from file to file.
 */
public class TraceImportAction extends BaseAction
{

  public TraceImportAction()
    {
    super();

    // The action name comes from the decoded string table, so the static initializer must already
    // have filled sm.
    this.actionName=sm[91];
    this.memorySize=1024;
    };

  /**
   * Set by checkOutputPath from the options and used as the parent of every output directory.
   */
  protected String                  sourcePath="";
  protected String                  baseName="";
  /**
   * Holds the candidate path checked in checkOutputPath, then is replaced in execute by the
   * directory actually created.
   */
  protected String                  outputPath="";
  /**
   * Subdirectory of outputPath that receives the large trace table; the wrapper is built over it
   * after import.
   */
  protected String                  traceDirectory="";
  protected ArrayList<String>       inputFiles=null;
  protected String                  gridSizeName="";
  protected String                  modeName="";
  protected Grid3D_Conversion       grid=new Grid3D_Conversion();

  /**
   * One row per step line; the column index fields below are only valid after createTables has
   * run.
   */
  protected Table_Abstract          stepTable=new Table_Memory();
  protected HashMap_Integer         stepIndexMap=new HashMap_Integer();
  protected int                     stepIdColumn;
  protected int                     stepCountColumn;
  protected int                     stepSourceColumn;
  protected int                     stepFlagColumn;
  protected int                     stepXColumn;
  protected int                     stepYColumn;
  protected int                     stepLatColumn;
  protected int                     stepLonColumn;
  protected int                     stepValueColumn;

  /**
   * One row per distinct node number; nodeIndexMap maps a node number to its row and keeps later
   * lines for that node from adding a duplicate row.
   */
  protected Table_Abstract          nodeTable=new Table_Memory();
  protected HashMap_Integer         nodeIndexMap=new HashMap_Integer();
  protected int                     nodeIdColumn;
  protected int                     nodeNumberColumn;
  protected int                     nodeCountColumn;
  protected int                     nodeFlagColumn;
  protected int                     nodeXColumn;
  protected int                     nodeYColumn;
  protected int                     nodeValueColumn;

  /**
   * One row per input file that exists, linked to trace rows through its id.
   */
  protected Table_Abstract          summaryTable=new Table_Memory();
  protected int                     summaryIdColumn;
  protected int                     summaryNameColumn;
  protected int                     summaryPathColumn;

  /**
   * Buffer for trace rows; it is flushed into hugeTrace whenever it passes 5000 rows and once more
   * at the end of each file.
   */
  protected Table_Abstract          traceRowTable=new Table_Memory();
  protected int                     traceZeroColumn;
  protected int                     traceSeqColumn;
  protected int                     traceFileColumn;
  protected int                     traceRecordColumn;
  protected int                     traceNodeColumn;
  protected int                     traceGridXColumn;
  protected int                     traceGridYColumn;
  protected int                     traceValueColumn;
  /**
   * Total trace rows across all files, shown in progress messages and saved in the parameters.
   */
  protected int                     traceCount=0;

  protected TraceTable_Huge         hugeTrace;

  /**
   * Values from the most recent step line, used by the node lines that follow it, even across a
   * file boundary; execute first sets them to -999999.
   */
  protected int                     lastRecordId;
  protected double                  lastLatitude;
  protected double                  lastLongitude;

  /**
   * Each counter is incremented before use, so the first id handed out is 1000.
   */
  protected int                     summaryCounter=999;
  protected int                     stepCounter=999;
  protected int                     recordCounter=999;

  private static final String[]     sm;

  // Decodes the string table; after the first chunk, each chunk is preceded by a character holding its length
  static
    {
    // The three arrays are parallel, and each part supplies a blob, the length of its first chunk
    // and its key.
    final String[] blobs={"",""};
    final int[] firstLengths={11,4};
    final int[] keys={15,30};

    // Strings from every part go into one 96-slot table in order, with count running across parts.
    String[] table=new String[96];
    int count=0;

    for (int part=0;part<blobs.length;part++)
      {
      String blob=blobs[part];
      int chunkLength=firstLengths[part];
      // Starting at -1 makes the first increment land on 0; on later passes the increment steps
      // past the length character.
      int position=-1;

      while (true)
        {
        position++;
        // Math.min clamps the last chunk to the end of the blob.
        table[count++]=decode(blob.substring(position,Math.min(position+chunkLength, blob.length())),keys[part]);
        position+=chunkLength;
        if (position>=blob.length())
          {break;
          };
        // The character's numeric value becomes the length of the next chunk.
        chunkLength=blob.charAt(position);
        };
      };

    sm=table;
    }

  /**
  *
  *  decode
  *
  */
  private static String decode(String chunk,int key)
    {
    // Each character is XORed with the key combined with a mask, and the masks cycle every seven
    // characters; the result is interned, so equal strings share one instance.
    final int[] masks={99,119,30,82,85,113,43};
    char[] chars=chunk.toCharArray();
    for (int i=0;i<chars.length;i++)
      {
      chars[i]=(char)(chars[i]^(key^masks[i%7]));
      };
    return new String(chars).intern();
    }

  /**
  *
  *  reset
  *
  */
  @Override
  protected void reset()
    {
    } // end procedure

  /**
  *
  *  createTables
  *
  */
  protected boolean createTables()
    {

    // column_append returns the new column's index, which is kept in the fields that importFile
    // and execute use.
    try
      {

      summaryTable.setName(sm[10]);
      summaryIdColumn=summaryTable.column_append(sm[20],DataType.Int);
      summaryNameColumn=summaryTable.column_append(sm[39],DataType.Text);
      summaryPathColumn=summaryTable.column_append(sm[7],DataType.Text);

      traceRowTable.setName(sm[14]);
      traceZeroColumn=traceRowTable.column_append(sm[44],DataType.Int);
      traceSeqColumn=traceRowTable.column_append(sm[61],DataType.Int);
      traceFileColumn=traceRowTable.column_append(sm[4],DataType.Int);
      traceRecordColumn=traceRowTable.column_append(sm[65],DataType.Int);
      traceNodeColumn=traceRowTable.column_append(sm[30],DataType.Int);
      traceGridXColumn=traceRowTable.column_append(sm[35],DataType.Int);
      traceGridYColumn=traceRowTable.column_append(sm[31],DataType.Int);
      traceValueColumn=traceRowTable.column_append(sm[41],DataType.Float);

      // outputPath must already be set, which is why execute calls this only after the directory
      // has been confirmed.
      traceDirectory=Tools_FileSystem.confirmSubDirectoryExists(outputPath,sm[71]);
      // The trace row table serves as the column layout for the large table that receives the
      // flushed batches.
      hugeTrace=new TraceTable_Huge(traceDirectory,sm[2],traceRowTable,8);

      nodeTable.setName(sm[77]);
      nodeIdColumn=nodeTable.column_append(sm[12],DataType.Int);
      nodeNumberColumn=nodeTable.column_append(sm[0],DataType.Int);
      nodeCountColumn=nodeTable.column_append(sm[36],DataType.Int);
      nodeFlagColumn=nodeTable.column_append(sm[73],DataType.Int);
      // Node and step tables use the same names for these three columns.
      nodeXColumn=nodeTable.column_append(sm[69],DataType.Double);
      nodeYColumn=nodeTable.column_append(sm[34],DataType.Double);
      nodeValueColumn=nodeTable.column_append(sm[88],DataType.Double);

      stepTable.setName(sm[94]);
      stepIdColumn=stepTable.column_append(sm[22],DataType.Int);
      stepCountColumn=stepTable.column_append(sm[89],DataType.Int);
      stepSourceColumn=stepTable.column_append(sm[79],DataType.Int);
      stepFlagColumn=stepTable.column_append(sm[50],DataType.Int);
      stepXColumn=stepTable.column_append(sm[69],DataType.Double);
      stepYColumn=stepTable.column_append(sm[34],DataType.Double);
      stepLatColumn=stepTable.column_append(sm[88],DataType.Double);
      stepLonColumn=stepTable.column_append(sm[27],DataType.Double);
      stepValueColumn=stepTable.column_append(sm[48],DataType.Double);

      return true;

      }
    catch (Exception failure)
      {
      // Any failure is recorded and sets failed with the message, and false stops execute.
      ExceptionMonitor.add(failure);
      this.errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    } // end method

  /**
  *
  *  readModeOption
  *
  */
  protected boolean readModeOption()
    {

    try
      {

      // A missing option fails the action rather than falling back to a default.
      if (!options.string_exists(sm[76]))
        {
        this.errorMessage=sm[55];
        failed=true;
        return false;
        };

      try
        {
        modeName=options.string_get(sm[76]);
        // Values are compared case-insensitively, and anything but the one accepted value becomes
        // the default, so modeName always ends as one of two strings.
        if (!modeName.equalsIgnoreCase(sm[51]))
          {modeName=sm[28];
          };
        } // end operation
      catch (Exception failure)
        {
        throw failure;
        };

      return true;

      }
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      this.errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    }

  /**
  *
  *  readGridSize
  *
  */
  protected boolean readGridSize()
    {

    try
      {

      if (!options.string_exists(sm[59]))
        {
        this.errorMessage=sm[26];
        failed=true;
        return false;
        };

      try
        {
        gridSizeName=options.string_get(sm[59]);
        // As with the mode, any unrecognised name is replaced by the default name.
        if (!gridSizeName.equalsIgnoreCase(sm[87]))
          {gridSizeName=sm[18];
          };
        } // end operation
      catch (Exception failure)
        {
        throw failure;
        };

      // The name is turned into a size and used for both axes, so grid bins are square.
      double size=Pecos.gridSize(gridSizeName);
      grid.setBinSize(size,size);

      return true;

      }
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      this.errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    }

  /**
  *
  *  readInputFiles
  *
  */
  protected boolean readInputFiles()
    {

    try
      {

      if (!options.stringList_exists(sm[84]))
        {
        this.errorMessage=sm[21];
        failed=true;
        return false;
        };

      inputFiles=options.stringList_get(sm[10]);

      // An empty list is rejected as well as a missing one.
      if (inputFiles.size()<1)
        {
        this.errorMessage=sm[9];
        failed=true;
        return false;
        };

      return true;

      }
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      this.errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    }

  /**
  *
  *  checkOutputPath
  *
  */
  protected boolean checkOutputPath()
    {

    try
      {

      if (!options.string_exists(sm[6]))
        {
        this.errorMessage=sm[37];
        failed=true;
        return false;
        };

      this.sourcePath=options.string_get(sm[74]);

      if (!Tools_FileSystem.exists_path(this.sourcePath))
        {
        this.errorMessage=sm[58];
        failed=true;
        return false;
        };

      // Paths are joined with no separator added, so sourcePath must already end with one;
      // baseName must be read before this runs.
      String fullPath=(this.sourcePath+"")+this.baseName;
      this.outputPath=(this.sourcePath+"")+this.baseName+sm[62];

      // Either existing path fails the check, so an import never writes into an earlier output.
      if (Tools_FileSystem.exists_path(this.outputPath))
        {
        this.errorMessage=sm[42];
        failed=true;
        return false;
        };

      if (Tools_FileSystem.exists_path(fullPath))
        {
        this.errorMessage=sm[46];
        failed=true;
        return false;
        };

      return true;

      }
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      this.errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    }

  /**
  *  readBaseName
  */
  protected boolean readBaseName()
    {

    try
      {

      if (!options.string_exists(sm[53]))
        {
        this.errorMessage=sm[95];
        failed=true;
        return false;
        };

      this.baseName=options.string_get(sm[49]);
      // The name must have at least two characters: "ab" passes, "a" fails.
      if (this.baseName.length()>1)
        {return true;
        }
      else
        {
        this.errorMessage=sm[85];
        failed=true;
        return false;
        }

      } // end try
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    }

  /**
  *  execute
  */
  @Override
  public boolean execute(IProgressMonitor monitor)
    {

    // A null result ends the file loop before any file is read.
    final int[] flags=ProgressFlags.current();

    try
      {

      String database=sm[1];
      SharedApplicationData.singleton().setDatabaseDriver(database);

      // The order matters: checkOutputPath needs baseName, and createTables needs the confirmed
      // outputPath.
      if (!readGridSize())
        {
        return false;
        };

      if (!readModeOption())
        {
        return false;
        };

      if (!readInputFiles())
        {
        return false;
        };

      if (!readBaseName())
        {
        return false;
        };

      if (!checkOutputPath())
        {
        return false;
        };

      String relativePath=baseName+sm[29];
      this.outputPath=Tools_FileSystem.confirmSubDirectoryExists(this.sourcePath,relativePath);

      if (!createTables())
        {
        return false;
        };

      // Sentinel values remain in place until the first step line is read.
      lastRecordId=-999999;
      lastLatitude=-999999.;
      lastLongitude=-999999.;

      // Passed to importFile as the step rows' source id and advanced once per file handed over,
      // even if that file turns out to be missing.
      int fileId=1000;
      Iterator<String> files=inputFiles.iterator();
      while (true)
        {

        if (!files.hasNext())
          {
          // The large table is told appending has finished only when the iterator runs out.
          hugeTrace.finishedAppending(null);
          break;
          };

        String fileName=files.next();

        try
          {

          if (flags==null)
            {break;
            };

          if (!this.cancelled)
            {
            // Once cancelled, later files are skipped, but the loop still runs to the end.
            importFile(fileId,fileName,monitor);
            fileId++;
            };

          }
        catch (Exception failure)
          {
          throw failure;
          };

        }; // end loop over all input files

      // The reference is dropped before a wrapper is built over the same directory.
      hugeTrace=null;

      monitor.setMessage_Level1(sm[23]);

      new TraceTable_Huge_Wrapper(this.traceDirectory);

      monitor.setMessage_Level1(sm[5]);

      String exportDirectory=Tools_FileSystem.confirmSubDirectoryExists(this.outputPath,sm[13]);
      String databaseDirectory=Tools_FileSystem.confirmSubDirectoryExists(exportDirectory,sm[40]);

      // The summary table is written as a file as well as loaded into the database below.
      summaryTable.saveToPath(this.outputPath);

      String databasePath=databaseDirectory+sm[38];

      // Each table is created before its rows are inserted from row 0, and the elapsed time of the
      // three loads is printed.
      DatabaseConnection connection=JdbcTypes.createDefaultAccessor(false,databasePath);
      long retval0=System.currentTimeMillis();
      connection.createTable(stepTable);
      connection.insertRows(stepTable,0);
      connection.createTable(nodeTable);
      connection.insertRows(nodeTable,0);
      connection.createTable(summaryTable);
      connection.insertRows(summaryTable,0);
      long retval1=System.currentTimeMillis();
      System.out.println(sm[83]+Long.toString(retval1-retval0));
      // Each addColumn is followed by an SQL statement, built with String.format, that fills the
      // new column, so each pair must stay in order and run after the rows are loaded.
      connection.addColumn(sm[43],sm[3],DataType.Bool);
      connection.execute(String.format(sm[8],sm[44]));
      connection.addColumn(sm[52],sm[44],DataType.Bool);
      connection.execute(String.format(sm[56],sm[44]));
      connection.addColumn(sm[94],sm[75],DataType.Double);
      connection.execute(String.format(sm[80],sm[54],sm[11]));
      connection.addColumn(sm[94],sm[15],DataType.Double);
      connection.execute(String.format(sm[33],sm[86],sm[24]));
      connection.addColumn(sm[94],sm[60],DataType.Double);
      connection.execute(String.format(sm[33],sm[66],sm[32]));
      connection.addColumn(sm[77],sm[54],DataType.Double);
      connection.execute(String.format(sm[92],sm[54],sm[88]));
      connection.addColumn(sm[77],sm[86],DataType.Double);
      connection.execute(String.format(sm[47],sm[86],sm[69]));
      connection.addColumn(sm[77],sm[66],DataType.Double);
      connection.execute(String.format(sm[47],sm[66],sm[34]));

      String gridPath=this.outputPath+sm[45];
      // Saving the grid keeps the bin size used to compute the trace rows' grid indices.
      grid.save(gridPath);

      ParameterTree parameters=new ParameterTree();
      Date date=new Date();
      String dateText=date.toString();

      parameters.string_put(sm[81],database);
      parameters.string_put(sm[72],this.gridSizeName);
      parameters.string_put(sm[25],this.modeName);
      parameters.bool_put(sm[70],false);
      parameters.bool_put(sm[78],true);
      parameters.bool_put(sm[82],true);
      // The counts are taken after all files are imported: rows in the step and node tables, and
      // every trace row written.
      parameters.int_put(sm[16],stepTable.row_count());
      parameters.int_put(sm[68],nodeTable.row_count());
      parameters.int_put(sm[17],traceCount);
      parameters.string_put(sm[57],sm[67]);
      parameters.string_put(sm[90],dateText);

      String parametersPath=this.outputPath+sm[63];
      parameters.save(parametersPath);

      // The connection is closed only after all statements have run.
      connection.close();
      connection=null;
      System.gc();

      return true;

      }
    catch (Exception failure)
      {
      ExceptionMonitor.add(failure);
      errorMessage=failure.getMessage();
      failed=true;
      return false;
      }
    } // end method

  /**
  *
  *  importFile
  *
  *  Reads one input file and appends its step, node and trace rows.
  *
  * @param fileId  identifier stored with each step row
  * @param path    input file
  * @param monitor progress monitor
  *
  */
  protected void importFile(int fileId,String path,IProgressMonitor monitor)
    {

    final int[] flags=ProgressFlags.current();

    try
      {

      // A missing file returns without adding a summary row, so summaryCounter does not advance.
      if (!Tools_FileSystem.exists_file(path))
        {return;
        };

      String fullPath=Tools_FileSystem.convertToUnixFileName(path);
      File file=new File(fullPath);

      summaryCounter++;

      // The summary row records the file name and its parent directory under the new summary id.
      int row=summaryTable.row_increment();
      summaryTable.putInt(row,summaryIdColumn,summaryCounter);
      summaryTable.putString(row,summaryNameColumn,file.getName());
      summaryTable.putString(row,summaryPathColumn,file.getParent());

      String stepKeyword=sm[93];
      String nodeKeyword=sm[19];

      BufferedReader reader=new BufferedReader(new FileReader(path));
      String line=reader.readLine();

      while (line!=null)
        {

        try
          {

          if ((this.cancelled) || (flags==null))
            {break;
            };

          // Tokens are read by position, and a token that is not a valid number throws and ends
          // this file's import at that line.
          ArrayList tokenizer=Tools_Strings.tokenizer(line);

          // A step line needs at least seven tokens: the step number, two coordinates kept as the
          // last position, two more coordinates and a value.
          if ((tokenizer.size()>=7) && (((String)tokenizer.get(0)).equalsIgnoreCase(stepKeyword)))
            {
            recordCounter++;
            lastRecordId=recordCounter;
            int stepNumber=Integer.parseInt((String)tokenizer.get(1));
            lastLatitude=Double.parseDouble((String)tokenizer.get(2));
            lastLongitude=Double.parseDouble((String)tokenizer.get(3));
            double lat=Double.parseDouble((String)tokenizer.get(4));
            double lon=Double.parseDouble((String)tokenizer.get(5));
            double v=Double.parseDouble((String)tokenizer.get(6));

            row=stepTable.row_increment();
            stepTable.putInt(row,this.stepIdColumn,recordCounter);
            stepTable.putInt(row,this.stepCountColumn,stepNumber);
            stepTable.putInt(row,this.stepSourceColumn,fileId);
            stepTable.putInt(row,this.stepFlagColumn,1);
            // The first stored coordinate pair is the position that later node lines use for their
            // midpoint.
            stepTable.putDouble(row,this.stepXColumn,lastLatitude);
            stepTable.putDouble(row,this.stepYColumn,lastLongitude);
            stepTable.putDouble(row,this.stepLatColumn,lat);
            stepTable.putDouble(row,this.stepLonColumn,lon);
            stepTable.putDouble(row,this.stepValueColumn,v);

            String message=String.format(sm[64],traceCount,stepTable.row_count(),nodeTable.row_count());
            monitor.setMessage_Level1(message);
            };

          // A node line needs at least six tokens: the node number, x, y, a value and a depth; it
          // is checked on its own, not as an else branch of the step test.
          if ((tokenizer.size()>=6) && (((String)tokenizer.get(0)).equalsIgnoreCase(nodeKeyword)))
            {
            int nodeNumber=Integer.parseInt((String)tokenizer.get(1));
            double x=Double.parseDouble((String)tokenizer.get(2));
            double y=Double.parseDouble((String)tokenizer.get(3));
            double value=Double.parseDouble((String)tokenizer.get(4));
            double depth=Double.parseDouble((String)tokenizer.get(5));
            // Only the first line for a node number creates its row, so its coordinates and value
            // win; later lines still add trace rows.
            if (!nodeIndexMap.containsKey(nodeNumber))
              {
              row=nodeTable.row_increment();
              nodeTable.putInt(row,this.nodeIdColumn,nodeNumber);
              nodeTable.putInt(row,this.nodeNumberColumn,nodeNumber);
              nodeTable.putInt(row,this.nodeCountColumn,1);
              nodeTable.putInt(row,this.nodeFlagColumn,1);
              nodeTable.putDouble(row,this.nodeXColumn,x);
              nodeTable.putDouble(row,this.nodeYColumn,y);
              nodeTable.putDouble(row,this.nodeValueColumn,value);
              nodeIndexMap.put(nodeNumber,row);
              };

            // Midpoint between the node and the last step: x 10 with last step 20 gives 15 on that
            // axis.
            double xx=0.5*(x+lastLatitude);
            double yy=0.5*(y+lastLongitude);
            // The grid converts the world position into bin indices P and Q.
            grid.setWorldLocation(xx,yy);
            int i=grid.P;
            int j=grid.Q;

            // Counts every trace row in all files, so the sequence column is unique across the
            // run.
            stepCounter++;
            row=traceRowTable.row_increment();
            try
              {
              traceRowTable.putInt(row,traceZeroColumn,0);
              traceRowTable.putInt(row,traceSeqColumn,stepCounter);
              // Trace rows refer to the summary row's id, while step rows keep the fileId passed
              // in by execute.
              traceRowTable.putInt(row,traceFileColumn,summaryCounter);
              traceRowTable.putInt(row,traceRecordColumn,lastRecordId);
              traceRowTable.putInt(row,traceNodeColumn,nodeNumber);
              traceRowTable.putInt(row,traceGridXColumn,i);
              traceRowTable.putInt(row,traceGridYColumn,j);
              // The depth token, not the node value, is stored, and it is cut down to float
              // precision.
              traceRowTable.putFloat(row,traceValueColumn,(float)depth);

              // Flushing above 5000 rows caps the buffer's memory, and row_clear empties it for
              // the next batch.
              if (traceRowTable.row_count()>5000)
                {
                hugeTrace.appendTable(traceRowTable);
                traceRowTable.row_clear(false);
                };

              }
            catch (Exception failure)
              {
              throw failure;
              };

            // Incremented only after the row has been written without an exception.
            traceCount++;
            };

          line=reader.readLine();
           } // end try
        catch (Exception failure)
          {
          throw failure;
          };

        if (flags!=null)
          {continue;
          };

        break;
        } // end processing this file...

      try
        {
        // The leftover batch is flushed when the file ends, so the buffer is empty before the next
        // file starts.
        if (traceRowTable.row_count()>0)
          {
          hugeTrace.appendTable(traceRowTable);
          traceRowTable.row_clear(false);
          };

        }
      catch (Exception failure)
        {
        throw failure;
        };

      reader.close();

      } // end try
    catch (Exception failure)
      {
      // Errors are only logged here, and failed is not set, so execute goes on with the next file.
      ExceptionMonitor.add(failure);
      } // end catch

    } // end procedure

  } // end class
