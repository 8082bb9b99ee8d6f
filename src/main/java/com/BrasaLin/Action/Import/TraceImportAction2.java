/*
 * Reads a list of text trace files into in-memory tables and a large on-disk trace table, then
 * exports the tables to a database and saves the grid and a parameter file describing the run.
 * execute validates parameters in a fixed order, creates the output directory and builds the table
 * schemas, then calls importFile once per listed path. importFile shares running counters and the
 * last point's position with later lines and later files through fields, so each point line sets
 * the context that the link lines after it refer to. Link rows are batched in rowBuffer and
 * flushed into the trace table, which is finished before the database export starts.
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
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceImportAction2 extends ActionBase{
	
	/**
	 * Takes its action name from the string table; bufferSize is a field of the base class.
	 */
	public TraceImportAction2(){
		this.actionName = strings[6];
		this.bufferSize = 1024;
	}
	
	@Override
	protected void reset(){
		
	}
	
	/**
	 * Appends the columns of the four tables and keeps each returned column index in a field;
	 * importFile writes cells through these indices, so this must run before any import. It also
	 * creates the trace directory under outputDir, so it has to follow the reassignment of
	 * outputDir in execute.
	 */
	protected boolean initTables(){
		try{
			
			fileTable.setName(strings[0]);
			
			fileIndexColumn = fileTable.column_append(strings[71],DataType.Int);
			fileNameColumn = fileTable.column_append(strings[37],DataType.Text);
			fileDirColumn = fileTable.column_append(strings[3],DataType.Text);
			
			rowBuffer.setName(strings[77]);
			
			placeholderColumn = rowBuffer.column_append(strings[94],DataType.Int);
			seqColumn = rowBuffer.column_append(strings[76],DataType.Int);
			fileRefColumn = rowBuffer.column_append(strings[83],DataType.Int);
			pointSeqRefColumn = rowBuffer.column_append(strings[11],DataType.Int);
			nodeIdRefColumn = rowBuffer.column_append(strings[72],DataType.Int);
			cellXColumn = rowBuffer.column_append(strings[38],DataType.Int);
			cellYColumn = rowBuffer.column_append(strings[85],DataType.Int);
			valueColumn = rowBuffer.column_append(strings[80],DataType.Float);
			
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(
					outputDir, strings[84]);
			// The trace table is built over rowBuffer, so the rowBuffer columns above must already
			// exist when this constructor runs.
			this.traceTable = new TraceTable_Huge(traceDir, strings[52],
					this.rowBuffer, 8);
			
			nodeTable.setName(strings[75]);
			
			nodeIdColumn = nodeTable.column_append(strings[87],DataType.Int);
			nodeIdCopyColumn = nodeTable.column_append(strings[95],DataType.Int);
			nodeTypeColumn = nodeTable.column_append(strings[73],DataType.Int);
			nodeStatusColumn = nodeTable.column_append(strings[56],DataType.Int);
			nodeXColumn = nodeTable.column_append(strings[97],DataType.Double);
			nodeYColumn = nodeTable.column_append(strings[4],DataType.Double);
			nodeZColumn = nodeTable.column_append(strings[81],DataType.Double);
			
			pointTable.setName(strings[39]);
			
			pointIdColumn = pointTable.column_append(strings[1],DataType.Int);
			pointTypeColumn = pointTable.column_append(strings[74],DataType.Int);
			fileIndexRefColumn = pointTable.column_append(strings[68],DataType.Int);
			fixedFlagColumn = pointTable.column_append(strings[64],DataType.Int);
			lonColumn = pointTable.column_append(strings[62],DataType.Double);
			latColumn = pointTable.column_append(strings[33],DataType.Double);
			valueAColumn = pointTable.column_append(strings[26],DataType.Double);
			valueBColumn = pointTable.column_append(strings[96],DataType.Double);
			valueCColumn = pointTable.column_append(strings[61],DataType.Double);
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Fails when the key is missing; otherwise keeps the read value only if it matches one entry
	 * ignoring case and replaces anything else with a fixed default, so outputMode ends up as one
	 * of two accepted values.
	 */
	protected boolean readOutputMode(){
		try{
			if(!this.parameters.string_exists(strings[42])){
				this.errorMessage = strings[66];
				this.failed = true;
				return false;
			}
			
			try{
				this.outputMode = this.parameters.string_get(strings[91]);
				
				if(!this.outputMode.equalsIgnoreCase(strings[69])){
					this.outputMode = strings[86];
				}
			}
			catch(Exception ex){
				throw wrapException(ex);
			}
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Normalises the grid size string the same way as the output mode, then converts it to a
	 * number and gives the grid square bins of that size on both axes.
	 */
	protected boolean readGridSize(){
		try{
			
			if(!this.parameters.string_exists(strings[25])){
				this.errorMessage = strings[34];
				this.failed = true;
				return false;
			}
			
			try{
				this.gridSize = this.parameters.string_get(strings[25]);
				
				if(!gridSize.equalsIgnoreCase(strings[36])){
					gridSize = strings[27];
				}
			}
			catch(Exception ex){
				throw wrapException(ex);
			}
			
			double size = Pecos.gridSize(this.gridSize);
			grid.setBinSize(size, size);
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Fails both when the list key is missing and when the list is empty, with a different message
	 * for each case.
	 */
	protected boolean readFileList(){
		try{
			
			if(!this.parameters.stringList_exists(strings[79])){
				this.errorMessage = strings[92];
				this.failed = true;
				return false;
			}
			
			this.fileList = this.parameters.stringList_get(strings[79]);
			
			if(this.fileList.size() < 1){
				this.errorMessage = strings[19];
				this.failed = true;
				return false;
			}
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Uses runName, so readRunName has to succeed first. Paths are joined with no separator, so
	 * inputDir must already end in one: inputDir "/data/" and runName "r1" give projectPath
	 * "/data/r1". The run stops if either derived path already exists.
	 */
	protected boolean checkPaths(){
		try{
			
			if(!this.parameters.string_exists(strings[40])){
				this.errorMessage = strings[53];
				this.failed = true;
				return false;
			}
			
			this.inputDir = this.parameters.string_get(strings[9]);
			
			if(!Tools_FileSystem.exists_path(inputDir)){
				this.errorMessage = strings[78];
				this.failed = true;
				return false;
			}
			
			String projectPath = this.inputDir + "" + this.runName;
			
			this.outputDir = this.inputDir + "" + this.runName + strings[99]; 
			
			if(Tools_FileSystem.exists_path(outputDir)){
				this.errorMessage = strings[82];
				this.failed = true;
				return false;
			}
			
			if(Tools_FileSystem.exists_path(projectPath)){
				this.errorMessage = strings[63];
				this.failed = true;
				return false;
			}
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Rejects names of length zero or one, so "a" fails and "ab" passes.
	 */
	protected boolean readRunName(){
		try{
			
			if(!this.parameters.string_exists(strings[98])){
				this.errorMessage = strings[8];
				this.failed = true;
				return false;
			}
			
			this.runName = this.parameters.string_get(strings[47]);
			
			if(this.runName.length() <= 1){
				this.errorMessage = strings[65];
				this.failed = true;
				return false;
			}
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) {
		
		try{
			String dbType = strings[58];
			
			// Each step sets errorMessage and failed itself, so a false result is returned as is;
			// the order matters because checkPaths reads the runName set by readRunName.
			if(!readGridSize()) return false;
			if(!readOutputMode()) return false;
			if(!readFileList()) return false;
			if(!readRunName()) return false;
			if(!checkPaths()) return false;
			
			//Output directory
			String projectName = this.runName + strings[13];
			// Replaces the outputDir computed in checkPaths with a directory created as runName
			// plus a fixed suffix under inputDir; the trace, grid, parameter and database files
			// all go beneath it.
			this.outputDir = Tools_FileSystem.confirmSubDirectoryExists(
					this.inputDir, projectName);
			
			if(!initTables()) return false;
			
			// Sentinel positions used until the first point line is read.
			this.lastPointSeq = -999999;
			this.lastX = -999999;
			this.lastY = -999999;
			
			// fileNumber advances for every listed path, including paths that importFile skips
			// because they do not exist, while fileIndex advances only for files that are opened.
			// Point rows store fileNumber; link rows and the file table store fileIndex.
			int fileNumber = 1000;
			
			for(String filePath : this.fileList){
				
				try{
					// After cancellation the remaining files are skipped, but the trace table is
					// still finished and whatever was imported is still exported.
					if(cancelled) continue;
					
					System.out.println(strings[23] + filePath);
					
					this.importFile(fileNumber, filePath, monitor);
					
					fileNumber++;
				}
				catch(Exception ex){
					throw wrapException(ex);
				}
			}
			
			System.out.println(strings[16]);
			MemoryMonitor.singleton().print_runtime("");
			
			// Closes appending once every file has been flushed; the field is cleared so no
			// further batch can be appended.
			this.traceTable.finishedAppending(null);
			this.traceTable = null;
			
			monitor.setMessage_Level1(strings[15]);
			
			System.out.println(strings[44]);
			MemoryMonitor.singleton().print_runtime("");
			
			// The wrapper is created over the finished trace directory and not kept.
			new TraceTable_Huge_Wrapper(this.traceDir);
			
			monitor.setMessage_Level1(strings[17]);
			
			String jdbcDir = Tools_FileSystem.confirmSubDirectoryExists(
					this.outputDir, strings[7]);
			String jdbcTableDir = Tools_FileSystem.confirmSubDirectoryExists(
					jdbcDir, strings[29]);
			
			this.fileTable.saveToPath(outputDir);
			
			String connString = jdbcTableDir + strings[10];
			// The handler is chosen by the dbType fixed at the start of execute and opens the
			// database file under jdbcTableDir.
			DatabaseConnection connection = TableExporter.createHandler(
					dbType, false, connString);
			
			// The timing covers creating and exporting the point, node and file tables; the
			// printed difference is in milliseconds.
			long start = System.currentTimeMillis();
			
			System.out.println(strings[24]);
			MemoryMonitor.singleton().print_runtime("");
			
			connection.createTable(this.pointTable);
			connection.exportTable(this.pointTable, 0);
			
			System.out.println(strings[50]);
			MemoryMonitor.singleton().print_runtime("");
			
			connection.createTable(this.nodeTable);
			connection.exportTable(this.nodeTable, 0);
			
			connection.createTable(this.fileTable);
			connection.exportTable(this.fileTable, 0);
			
			long stop = System.currentTimeMillis();
			
			System.out.println(strings[67] + Long.toString(stop - start));
			
			// Each addColumn is followed by an update built from a format entry that fills the new
			// column, so the column must exist before its update runs.
			connection.addColumn(strings[2],strings[31], DataType.Bool);
			connection.executeUpdate(String.format(strings[20], strings[31]));
			
			connection.addColumn(strings[30],strings[31], DataType.Bool);
			connection.executeUpdate(String.format(strings[12], strings[31]));
			
			connection.addColumn(strings[2],strings[60], DataType.Double);
			connection.executeUpdate(String.format(strings[89], strings[46],strings[26]));
			
			connection.addColumn(strings[2],strings[48], DataType.Double);
			connection.executeUpdate(String.format(strings[88], strings[51],strings[62]));
			
			connection.addColumn(strings[2],strings[43], DataType.Double);
			connection.executeUpdate(String.format(strings[88], strings[57],strings[33]));
			
			connection.addColumn(strings[30],strings[46], DataType.Double);
			connection.executeUpdate(String.format(strings[70], strings[46],strings[26]));
			
			connection.addColumn(strings[30],strings[51], DataType.Double);
			connection.executeUpdate(String.format(strings[28], strings[51],strings[62]));
			
			connection.addColumn(strings[30],strings[57], DataType.Double);
			connection.executeUpdate(String.format(strings[28], strings[57],strings[33]));
			
			String filePath = this.outputDir + strings[45];
			this.grid.save(filePath);
			
			// Records the settings used and the final counts; linkCount is the total number of
			// link rows across all files.
			ParameterTree parameters = new ParameterTree();
			
			Date currentDate = new Date();
			String dateString = currentDate.toString();
			
			parameters.string_put(strings[21],dbType);
			parameters.string_put(strings[35],this.gridSize);
			parameters.string_put(strings[91],this.outputMode);
			parameters.bool_put(strings[54],false);
			parameters.bool_put(strings[55],true);
			parameters.bool_put(strings[90],true);
			parameters.int_put(strings[14],this.pointTable.row_count());
			parameters.int_put(strings[5],this.nodeTable.row_count());
			parameters.long_put(strings[93],this.linkCount);
			parameters.string_put(strings[22],strings[18]);
			parameters.string_put(strings[59],dateString);
			
			filePath = this.outputDir + strings[100];
			parameters.save(filePath);
			
			connection.close();
			connection = null;
			System.gc();
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Reads the file line by line and tokenises each line. A point line has at least seven tokens
	 * and becomes the current point; a link line has at least six tokens, adds its node once and
	 * adds one trace row. A path that is not an existing file returns without a file-table row.
	 * Exceptions are recorded but not rethrown, so execute continues with the next file.
	 */
	protected void importFile(int fileNumber, String filePath, IProgressMonitor monitor){
		
		try{
			
			if(!Tools_FileSystem.exists_file(filePath)) return;
			
			String unixPath = Tools_FileSystem.convertToUnixFileName(filePath);
			File file = new File(unixPath);
			
			// Starts at 999, so the first opened file gets index 1000.
			this.fileIndex++;
			
			int fileRow = this.fileTable.row_increment();
			
			this.fileTable.putInt(fileRow, fileIndexColumn, this.fileIndex);
			this.fileTable.putString(fileRow, fileNameColumn, file.getName());
			this.fileTable.putString(fileRow, fileDirColumn, file.getParent());
			
			String pointToken = strings[49];
			String linkToken = strings[41];
			
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			
			String line = reader.readLine();
			// Cancellation is checked before each line; rows already buffered are still flushed
			// after the loop.
			while((line != null) && !cancelled){
				try{
				
					ArrayList<String> tokens = Tools_Strings.tokenizer(line);
					
					if((tokens.size() >= 7) && (tokens.get(0).equalsIgnoreCase(pointToken))){
						
						// Starts at 999 and is not reset between files, so point ids run 1000,
						// 1001 and so on across the whole run.
						this.pointSeq++;
						
						this.lastPointSeq = this.pointSeq;
						
						// The second token is parsed as an integer and stored in pointTypeColumn.
						int nodeId = Integer.parseInt(tokens.get(1));
						
						// Kept in fields so that following link lines, including those in the next
						// file, take their midpoint against this point.
						this.lastX = Double.parseDouble(tokens.get(2));
						this.lastY = Double.parseDouble(tokens.get(3));
						double valueA = Double.parseDouble(tokens.get(4));
						double valueB = Double.parseDouble(tokens.get(5));
						double valueC = Double.parseDouble(tokens.get(6));
						
						int row = this.pointTable.row_increment();
						
						this.pointTable.putInt(row, this.pointIdColumn, this.pointSeq);
						this.pointTable.putInt(row, this.pointTypeColumn, nodeId);
						this.pointTable.putInt(row, this.fileIndexRefColumn, fileNumber);
						this.pointTable.putInt(row, this.fixedFlagColumn, 1);
						this.pointTable.putDouble(row, lonColumn, lastX);
						this.pointTable.putDouble(row, latColumn, lastY);
						this.pointTable.putDouble(row, valueAColumn, valueA);
						this.pointTable.putDouble(row, valueBColumn, valueB);
						this.pointTable.putDouble(row, valueCColumn, valueC);
						
						// Rebuilt after every point line from the running link count and the point
						// and node row counts.
						String statusMesssage = String.format(strings[32], this.linkCount, this.pointTable.row_count(), this.nodeTable.row_count());
						
						monitor.setMessage_Level1(statusMesssage);
					}
					
					if((tokens.size() >= 6) && (tokens.get(0).equalsIgnoreCase(linkToken))){
						
						int nodeId = Integer.parseInt(tokens.get(1));
						double x = Double.parseDouble(tokens.get(2));
						double y = Double.parseDouble(tokens.get(3));
						double z = Double.parseDouble(tokens.get(4));
						double value = Double.parseDouble(tokens.get(5));
						
						// The first link line for a node id fixes that node's row and coordinates;
						// later lines with the same id only add trace rows.
						if(!this.nodeRowMap.containsKey(nodeId)){
							int nodeRow = this.nodeTable.row_increment();
							this.nodeTable.putInt(nodeRow, this.nodeIdColumn, nodeId);
							this.nodeTable.putInt(nodeRow, this.nodeIdCopyColumn, nodeId);
							this.nodeTable.putInt(nodeRow, this.nodeTypeColumn, 1);
							this.nodeTable.putInt(nodeRow, this.nodeStatusColumn, 1);
							this.nodeTable.putDouble(nodeRow, this.nodeXColumn, x);
							this.nodeTable.putDouble(nodeRow, this.nodeYColumn, y);
							this.nodeTable.putDouble(nodeRow, this.nodeZColumn, z);
							
							this.nodeRowMap.put(nodeId, nodeRow);
						}
						
						// Bins the link by the midpoint between its position and the current
						// point: x 10 and lastX 20 give 15. Before any point line lastX is
						// -999999, so x 10 gives -499994.5.
						double midX = (x + this.lastX) * 0.5;
						double midY = (y + this.lastY) * 0.5;
						grid.setWorldLocation(midX, midY);
						
						// These fields hold the bin indices computed by the setWorldLocation call
						// just above, so they must be read right after it.
						int gridX = grid.inlineCoord;
						int gridY = grid.crosslineCoord;
						
						// Starts at 999, so the first trace row has sequence 1000.
						this.rowSeq++;
						
						int row = this.rowBuffer.row_increment();
						
						this.rowBuffer.putInt(row, this.placeholderColumn, 0);
						this.rowBuffer.putInt(row, this.seqColumn, this.rowSeq);
						this.rowBuffer.putInt(row, this.fileRefColumn, this.fileIndex);
						this.rowBuffer.putInt(row, pointSeqRefColumn, this.lastPointSeq);
						this.rowBuffer.putInt(row, nodeIdRefColumn, nodeId);
						this.rowBuffer.putInt(row, cellXColumn, gridX);
						this.rowBuffer.putInt(row, cellYColumn, gridY);
						// The value is narrowed to float, keeping about seven significant digits.
						this.rowBuffer.putFloat(row, this.valueColumn, (float)value);
						
						// The check runs after the row is added, so each batch holds 5001 rows;
						// row_clear(false) empties the buffer for reuse.
						if(this.rowBuffer.row_count() > 5000){
							this.traceTable.appendTable(this.rowBuffer);
							this.rowBuffer.row_clear(false);
						}
						
						this.linkCount++;
					}
				}
				catch(Exception ex){
					throw wrapException(ex);
				}
				
				line = reader.readLine();
			}
			
			try{
				// Flushes the final partial batch of each file, so rowBuffer is empty when the
				// next file starts.
				if(this.rowBuffer.row_count() > 0){
					this.traceTable.appendTable(this.rowBuffer);
					this.rowBuffer.row_clear(false);
				}
			}
			catch(Exception ex){
				throw wrapException(ex);
			}
			
			reader.close();
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns its argument unchanged, so each throw wrapException(ex) rethrows the same exception
	 * to the enclosing catch.
	 */
	private static Exception wrapException(Exception ex){
		return ex;
	}
	
	protected String inputDir = "";
	protected String runName = "";
	protected String outputDir = "";
	protected String traceDir = "";
	protected ArrayList<String> fileList = null;
	protected String gridSize = "";
	protected String outputMode = "";
	
	/**
	 * Bin size is set by readGridSize before importFile converts positions with it.
	 */
	protected Grid3D_Conversion grid = new Grid3D_Conversion();
	
	protected Table_Abstract pointTable = new Table_Memory();
	protected HashMap_Integer unusedMap = new HashMap_Integer();
	protected int pointIdColumn;
	protected int pointTypeColumn;
	protected int fileIndexRefColumn;
	protected int fixedFlagColumn;
	protected int lonColumn;
	protected int latColumn;
	protected int valueAColumn;
	protected int valueBColumn;
	protected int valueCColumn;
	
	protected Table_Abstract nodeTable = new Table_Memory();
	/**
	 * Maps a node id to its row in nodeTable and prevents duplicate node rows.
	 */
	protected HashMap_Integer nodeRowMap = new HashMap_Integer();
	protected int nodeIdColumn;
	protected int nodeIdCopyColumn;
	protected int nodeTypeColumn;
	protected int nodeStatusColumn;
	protected int nodeXColumn;
	protected int nodeYColumn;
	protected int nodeZColumn;
	
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIndexColumn;
	protected int fileNameColumn;
	protected int fileDirColumn;
	
	protected Table_Abstract rowBuffer = new Table_Memory();
	protected int placeholderColumn;
	protected int seqColumn;
	protected int fileRefColumn;
	protected int pointSeqRefColumn;
	protected int nodeIdRefColumn;
	protected int cellXColumn;
	protected int cellYColumn;
	protected int valueColumn;
	
	protected long linkCount = 0;
	
	protected TraceTable_Huge traceTable;
	/**
	 * Current point sequence and position, shared between point lines and the link lines after
	 * them.
	 */
	protected int lastPointSeq;
	protected double lastX;
	protected double lastY;
	
	/**
	 * These counters are incremented before use, so each first value is 1000.
	 */
	protected int fileIndex = 999;
	protected int rowSeq = 999;
	protected int pointSeq = 999;
	
	/**
	 * Filled once in the static initializer and indexed throughout for table and column names,
	 * parameter keys, messages, paths and update formats.
	 */
	private static final String[] strings;
	
	// Decodes the string table from two length-prefixed encoded blocks
	static{
		
		// Indices 0 to 100 are read across the class.
		String[] strs = new String[101];
		int mIdx = 0;
		
		String sstr5="";
		int kcnt=sstr5.length();
		int qr2=8;
		int jj=-1;
		int zk;
		int j;
		String mb4;
		outer:
		while(true) {
			zk=114; jj++;
			mb4=sstr5.substring(jj,Math.min(jj+qr2, sstr5.length()));
			j = -1;
			while(true) {
				char[] sch=mb4.toCharArray();
				for (int p=sch.length,i=0;p>i;i++) {
					char dm=sch[i];
					int ir=i%7;
					switch(ir) {
				
					default: dm^=(char)(zk^14); break;
					case 3: dm^=(char)(zk^37); break;
					case 4: dm^=(char)(zk^111); break;
					case 0: dm^=(char)(zk^73); break;
					case 1:dm^=(char)(zk^40);break;
					case 2:dm^=(char)(zk^44);break;
					case 5:dm^=(char)(zk^57);break;
					}

					sch[i]=dm;
				}
				String ds=new String(sch);
				ds=ds.intern();
				switch(j) {
				case 0:strs[mIdx++]=ds;
				jj+=qr2;
				if (jj>=kcnt) {
					strings=strs;
					break outer;
				} else {
					qr2=sstr5.charAt(jj);
					break; // exit switch;
				}
				default:strs[mIdx++]=ds;
				jj+=qr2;
				if (jj<kcnt) {
					qr2=sstr5.charAt(jj);
					continue outer;
				}
				sstr5="";
				kcnt=sstr5.length();
				qr2=6;
				jj=-1;
				break;
				}
				zk=104; jj++;
				mb4=sstr5.substring(jj,Math.min(jj+qr2, sstr5.length()));
				j=0;
			}
		
		}
	}
}
