/*
 * Reads a line-oriented text file of tagged records and turns it into a new case directory of
 * tables, two databases, a batched trace table, a saved grid converter and an information file.
 * execute reads and checks the parameters in a fixed order, defineTables sets up the in-memory
 * tables and the trace writer, loadInputRows fills the point, link, node, segment and two sampled
 * grid tables, and buildTraceRows pairs sampled node and point positions into trace rows. The
 * column index fields set in defineTables, the grid converter set by readGridSize and the sequence
 * and row counters are shared state that later steps depend on, so the steps only work in that
 * order. The parameter checks report problems through errorMessage and failed, while the two
 * worker methods only pass exceptions to ExceptionMonitor, so execute carries on after they fail.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/*
 *** Imports trace table records from a text input file and writes
 *** a new case directory: point, link, segment and node tables,
 *** the sampled grid node and grid point tables with their databases,
 *** the trace table, the grid conversion and an information file.
 *** ==========================================================================
 */
		
public class TraceImportAction extends ActionBase 
{
	/**
	 * Parameter values and paths filled in by the read and check methods; outputDir is derived
	 * from inputDir and fileSuffix, and traceDir is created under outputDir by defineTables.
	 */
	protected String
	
		inputDir = "" ,
		fileSuffix = "" ,
		outputDir = "" ,
		traceDir = "" ,
		inputFile = null ,
		gridSizeOption = "" ,
		caseOption = "" ;

	/**
	 * Given a square bin size by readGridSize; addTracePoints then uses it to turn world positions
	 * into inline and crossline cell coordinates, and execute saves it into the case directory.
	 */
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion() ;
	
	/**
	 * Holds one row per point record; the index fields below are column positions returned by
	 * column_append in defineTables and are only valid after that call.
	 */
	protected Table_Abstract pointTable = new Table_Memory() ;
	
	protected int
		pointIdCol ,
		pointXCol ,
		pointYCol ,
		pointValueCol ,
		pointFlagCol ;
		
	/**
	 * Holds one row per link record, including a single-token text label.
	 */
	protected Table_Abstract linkTable = new Table_Memory() ;
	
	protected int
		linkIdCol ,
		linkFromCol ,
		linkToCol ,
		linkLengthCol ,
		linkLanesCol ,
		linkTextCol ;
		
	/**
	 * Holds one row per segment range record; each row carries the most recently read segment id,
	 * which buildTraceRows matches against node ids.
	 */
	protected Table_Abstract segmentTable = new Table_Memory() ;
	
	protected int
		segmentIdCol ,
		segmentXCol ,
		segmentStartCol ,
		segmentEndCol ,
		segmentStepCol ;
		
	/**
	 * Holds one row per node range record, stamped with the most recently read node id.
	 */
	protected Table_Abstract nodeTable = new Table_Memory() ;
	
	protected int
		nodeIdCol ,
		nodeGroupCol ,
		nodeStartCol ,
		nodeEndCol ,
		nodeStepCol ;

	/**
	 * Gets one row per sample expanded from the grid node range records, in input order;
	 * buildTraceRows indexes it by line and sample.
	 */
	protected Table_Abstract gridNodeTable = new Table_Memory() ;

    protected HashMap_Integer nodeIndexById = new HashMap_Integer() ;

    /**
     * Maps a (line, sample) pair to a row index in gridNodeTable; filled at the start of
     * buildTraceRows and read by addTracePoints.
     */
    protected HashMap_Integers<Integer> nodeIndexByPair = new HashMap_Integers<Integer>() ;
    
	protected int
		gridNodeSeqCol ,
		gridNodeSampleCol ,
		gridNodeLineCol ,
		gridNodeFlagCol ,
		gridNodeXCol ,
		gridNodeYCol ,
		gridNodeValueCol ;

	/**
	 * Gets one row per sample expanded from the grid point range records, in input order.
	 */
	protected Table_Abstract gridPointTable = new Table_Memory() ;

    protected HashMap_Integer pointIndexById = new HashMap_Integer() ;

    /**
     * Maps a (line, sample) pair to a row index in gridPointTable; filled in buildTraceRows before
     * any trace row is added.
     */
    protected HashMap_Integers<Integer> pointIndexByPair = new HashMap_Integers<Integer>() ;
    
	protected int
		gridPointSeqCol ,
		gridPointSampleCol ,
		gridPointLineCol ,
		gridPointFlagCol ,
		gridPointXCol ,
		gridPointYCol ,
		gridPointValueCol ;

	/**
	 * Staging buffer for trace rows; addTracePoints hands it to traceWriter and empties it
	 * whenever it grows past 5000 rows, so it never holds the full result.
	 */
	protected Table_Abstract traceTable = new Table_Memory() ;

	protected int
		traceSerialCol ,
		traceNodeRefCol ,
		tracePointRefCol ,
		traceCellXCol ,
		traceCellYCol ,
		traceValueCol ;
	
    /**
     * Number of trace rows produced by the last buildTraceRows run; written to the information
     * file by execute.
     */
    protected int traceRowCount = 0 ;
    
    /**
     * Serial written to each trace row; it is raised before use, so starting at 999 makes the
     * first serial 1000.
     */
    protected int traceRowSerial = 999 ;
    
	/**
	 * Created in defineTables and set to null once buildTraceRows has finished appending, so it
	 * only exists during one run.
	 */
	protected TraceTable_Huge traceWriter ;
	
	/**
	 * Text table used by every member through fixed index positions; it is filled once in the
	 * static block below.
	 */
	private static final String[] strings ;

	/*
	 *** The text table is decoded from two encoded segments
	 *** when the class is loaded.
	 *** --------------------------------------------------------------------------
	 */
	
	static
	{
		// Ninety-three slots, filled in sequence by the two decodeSegment calls.
		String[] decoded = new String [93] ;
		
		// The first segment fills from index 0 and its returned count is where the second segment
		// continues, so the two calls must stay in this order.
		int count = decodeSegment ( decoded , 0 , "" , 7 , 19 ) ;
		
		decodeSegment ( decoded , count , "" , 6 , 113 ) ;
		
		// The final field is assigned only after both segments are in the array.
		strings = decoded ;
	}
	
	/*
	 *** 'decodeSegment' method decodes length-prefixed chunks of one
	 *** segment into the target array and returns the new count.
	 *** --------------------------------------------------------------------------
	 */
	
	private static int decodeSegment ( 
			String[] target , 
			int count , 
			String data , 
			int firstLength , 
			int key )
	{
		int length = data.length() ;
		
		// Only the first chunk length is passed in; every later length is read from the character
		// that follows the previous chunk.
		int chunkLength = firstLength ;
		
		// Starts one below zero because the loop raises position before each chunk, which also
		// steps past the length character read at the end of the previous pass.
		int position = -1 ;
		
		while ( true )
		{
			position ++ ;
			
			// Math.min clips the last chunk at the end of the data, so a length that runs past the
			// end gives a shorter entry instead of an exception.
			char[] chars = data.substring ( position , Math.min(position + chunkLength, data.length()) ).toCharArray() ;
			
			for ( int i = 0 ; i < chars.length ; i ++ )
			{
				int mask ;
				
				// The mask repeats every seven characters of a chunk, restarting for each new
				// chunk, and is combined with the key before the exclusive-or.
				switch ( i % 7 )
				{
					case 0 :
						mask = 25 ;
						break ;
					case 1 :
						mask = 43 ;
						break ;
					case 2 :
						mask = 95 ;
						break ;
					case 3 :
						mask = 17 ;
						break ;
					case 4 :
						mask = 105 ;
						break ;
					case 5 :
						mask = 119 ;
						break ;
					default :
						mask = 29 ;
						break ;
				}
				
				chars [i] = (char) ( chars [i] ^ ( key ^ mask ) ) ;
			}
			
			// Interning makes each entry the shared instance for its text, so it compares by
			// reference with equal literals.
			target [count ++] = new String ( chars ).intern() ;
			
			// Moves to the length character that follows this chunk.
			position += chunkLength ;
			
			// The returned count is the next free slot, which the caller uses as the start index
			// for the next segment.
			if ( position >= length )
			{
				return count ;
			}
			
			// The character's code is used directly as the length of the next chunk.
			chunkLength = data.charAt ( position ) ;
		}
	}
	
	public TraceImportAction ()
	{
		// The action name comes from the text table, which Java fills in the static block before
		// any constructor runs.
		actionName = strings [20] ;
		
		bufferSize = 1024 ;
	}
	
	@Override
	protected void reset ()
	{
	}
	
    /*
     *** 'defineTables' method defines the points, links
     *** and trace tables that are used as output.
     *** --------------------------------------------------------------------------
     */
    
    protected boolean defineTables ()
    {
    	try
        {
            // Each column_append returns the index of the new column, and those indices are kept
            // in fields that loadInputRows, buildTraceRows and addTracePoints use to read and
            // write cells.
            linkTable.setName ( strings [59] ) ;
            linkIdCol = linkTable.column_append ( strings [46] , DataType.Int ) ;
            linkFromCol = linkTable.column_append ( strings [13] , DataType.Int ) ;
            linkToCol = linkTable.column_append ( strings [23] , DataType.Int ) ;
            linkLengthCol = linkTable.column_append ( strings [87] , DataType.Float ) ;
            linkLanesCol = linkTable.column_append ( strings [53] , DataType.Int ) ;
            linkTextCol = linkTable.column_append ( strings [9] , DataType.Text ) ;
            
            pointTable.setName ( strings [73] ) ;
            pointIdCol = pointTable.column_append ( strings [11] , DataType.Int ) ;
            pointXCol = pointTable.column_append ( strings [57] , DataType.Int ) ;
            pointYCol = pointTable.column_append ( strings [91] , DataType.Int ) ;
            pointValueCol = pointTable.column_append ( strings [51] , DataType.Float ) ;
            pointFlagCol = pointTable.column_append ( strings [4] , DataType.Int ) ;

            segmentTable.setName ( strings [60] ) ;
            segmentIdCol = segmentTable.column_append ( strings [27] , DataType.Int ) ;
            segmentXCol = segmentTable.column_append ( strings [11] , DataType.Int ) ;
            segmentStartCol = segmentTable.column_append ( strings [57] , DataType.Int ) ;
            segmentEndCol = segmentTable.column_append ( strings [91] , DataType.Int ) ;
            segmentStepCol = segmentTable.column_append ( strings [51] , DataType.Float ) ;

            nodeTable.setName ( strings [68] ) ;
            nodeIdCol = nodeTable.column_append ( strings [27] , DataType.Int ) ;
            nodeGroupCol = nodeTable.column_append ( strings [11] , DataType.Int ) ;
            nodeStartCol = nodeTable.column_append ( strings [57] , DataType.Int ) ;
            nodeEndCol = nodeTable.column_append ( strings [91] , DataType.Int ) ;
            nodeStepCol = nodeTable.column_append ( strings [51] , DataType.Float ) ;

            traceTable.setName ( strings [92] ) ;
            traceSerialCol = traceTable.column_append ( strings [81] , DataType.Int ) ;
            traceNodeRefCol = traceTable.column_append ( strings [5] , DataType.Int ) ;
            tracePointRefCol = traceTable.column_append ( strings [40] , DataType.Int ) ;
            traceCellXCol = traceTable.column_append ( strings [24] , DataType.Int ) ;
            traceCellYCol = traceTable.column_append ( strings [12] , DataType.Int ) ;
            traceValueCol = traceTable.column_append ( strings [38] , DataType.Float ) ;
            
            // The trace subdirectory sits under outputDir, so checkOutputPath must have set
            // outputDir before this runs.
            traceDir = Tools_FileSystem.confirmSubDirectoryExists ( outputDir , strings [67] ) ;
            
            // The writer takes traceTable as its column layout; rows are later appended to it in
            // batches by addTracePoints and buildTraceRows.
            traceWriter = new TraceTable_Huge ( 
                traceDir , 
                strings [77] , 
                traceTable ,
                8 ) ;
            
            gridPointTable.setName ( strings [70] ) ;
            gridPointSeqCol = gridPointTable.column_append ( strings [6] , DataType.Int ) ;
            gridPointSampleCol = gridPointTable.column_append ( strings [16] , DataType.Int ) ;
            gridPointLineCol = gridPointTable.column_append ( strings [42] , DataType.Int ) ;
            gridPointFlagCol = gridPointTable.column_append ( strings [43] , DataType.Int ) ;
            gridPointXCol = gridPointTable.column_append ( strings [61] , DataType.Double ) ;
            gridPointYCol = gridPointTable.column_append ( strings [85] , DataType.Double ) ;
            gridPointValueCol = gridPointTable.column_append ( strings [80] , DataType.Double ) ;
            
            gridNodeTable.setName ( strings [79] ) ;
            gridNodeSeqCol = gridNodeTable.column_append ( strings [47] , DataType.Int ) ;
            gridNodeSampleCol = gridNodeTable.column_append ( strings [7] , DataType.Int ) ;
            gridNodeLineCol = gridNodeTable.column_append ( strings [54] , DataType.Int ) ;
            gridNodeFlagCol = gridNodeTable.column_append ( strings [72] , DataType.Int ) ;
            gridNodeXCol = gridNodeTable.column_append ( strings [90] , DataType.Double ) ;
            gridNodeYCol = gridNodeTable.column_append ( strings [52] , DataType.Double ) ;
            gridNodeValueCol = gridNodeTable.column_append ( strings [86] , DataType.Double ) ;

            return true ;
        }
        
        catch ( Exception e )
		{
			// Any failure here ends the run; fields set before the failure keep their values.
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}
	
    /*
     *** 'checkOutputPath' method checks that the parameter tree
     *** holds the input path and that this path exists.  The output
     *** directory, built from the path and the file suffix, must
     *** not exist yet.
     *** ------------------------------------------------------------
     */
    
    protected boolean checkOutputPath ()
	{
		try
		{
			if ( !parameters.string_exists ( strings [76] ) )
			{
				errorMessage = strings [28] ;
				
		        failed = true ;
				
				return false ;
			}
			
	        inputDir = parameters.string_get ( strings [25] ) ;
	        
	        // The input path must already exist; a missing path stops the action before any output
	        // is written.
	        if ( !Tools_FileSystem.exists_path ( inputDir ) )
			{
				errorMessage = strings [78] ;
				
		        failed = true ;
				
	        	return false ;
			}
			
			// The output directory is derived from the input path and the suffix read by
			// readFileSuffix, so that method must run first.
			outputDir = inputDir + "" + fileSuffix ;
			
			// Only a path that does not exist yet is accepted, so an existing case directory is
			// never written into.
			if ( !Tools_FileSystem.exists_path ( outputDir ) )
			{
				return true ;
			}
			
			else
			{
				errorMessage = strings [10] ;
				
		        failed = true ;
				
				return false ;
			}
		}
		
		catch ( Exception e )
		{
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}

    /*
     *** 'readCaseOption' method reads the case option
     *** from the parameter tree.
     *** --------------------------------------------------------
     */
    
    protected boolean readCaseOption ()
	{
		try
		{
			if ( !parameters.string_exists ( strings [37] ) )
			{
				errorMessage = strings [19] ;
				
				failed = true ;
				
				return false ;
			}
			
			caseOption = parameters.string_get ( strings [37] ) ;
			
			// Any value that does not match strings[31] ignoring case is replaced by strings[58],
			// so an unknown option falls back without an error.
			if ( !caseOption.equalsIgnoreCase ( strings [31] ) )
			{
				caseOption = strings [58] ;
			}
			
			return true ;
		}
		
		catch ( Exception e )
		{
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}

    /*
     *** 'readGridSize' method reads the grid size option and
     *** sets the bin size of the grid converter.
     *** --------------------------------------------------------
     */
    
    protected boolean readGridSize ()
	{
		try
		{
			if ( !parameters.string_exists ( strings [64] ) )
			{
				errorMessage = strings [75] ;
				
				failed = true ;
				
				return false ;
			}
			
			gridSizeOption = parameters.string_get ( strings [48] ) ;
			
			// As with the case option, any value not matching strings[14] ignoring case falls back
			// to strings[69].
			if ( !gridSizeOption.equalsIgnoreCase ( strings [14] ) )
			{
				gridSizeOption = strings [69] ;
			}
			
			// The option is turned into a numeric size and used for both bin dimensions, making
			// the cells square; this has to happen before buildTraceRows uses the converter.
			double gridSize = Pecos.gridSize ( gridSizeOption ) ;
			
			gridConverter.setBinSize ( gridSize , gridSize ) ;
			
			return true ;
		}
		
		catch ( Exception e )
		{
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}
	
    /*
     *** 'readInputFile' method reads the name of the input
     *** file from the parameter tree and checks that it exists.
     *** ----------------------------------------------------
     */
    
    protected boolean readInputFile ()
	{
		try
		{
			if ( !parameters.string_exists ( strings [26] ) )
			{
				errorMessage = strings [41] ;
				
				failed = true ;
				
				return false ;
			}
			
			inputFile = parameters.string_get ( strings [66] ) ;
			
			// The file must exist here, because loadInputRows opens it later without checking
			// again.
			if ( Tools_FileSystem.exists_file ( inputFile ) )
			{
				return true ;
			}
			else
			{
				errorMessage = strings [34] ;
				
				failed = true ;
				
				return false ;
			}
		}
		
		catch ( Exception e )
		{
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}
	
    /*
     *** 'readFileSuffix' method reads the output file directory
     *** suffix from the parameter tree and checks to see that 
     *** it is at least two characters long.
     *** ----------------------------------------------------------
     */
    
    protected boolean readFileSuffix ()
	{
		try
		{
			if ( !parameters.string_exists ( strings [30] ) )
			{
				errorMessage = strings [56] ;
				
				failed = true ;
				
				return false ;
			}
			
			fileSuffix = parameters.string_get ( strings [84] ) ;
			
			// A suffix of zero or one character is rejected; for example "a" fails and "ab"
			// passes.
			if ( fileSuffix.length() > 1 )
			{
				return true ;
			}
			else
			{
				errorMessage = strings [45] ;
				
				failed = true ;
				
				return false ;
			}
		}
		
		catch ( Exception e )
		{
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}
		
	/*
	 *** 'execute' method performs the trace table import 
	 *** action, beginning with reading various parameters that 
	 *** control the operation.
	 *** Then, it calls subroutines that do the actual work of 
	 *** creating a new case directory and supporting files.
	 *** ---------------------------------------------------------
	 */
	
	@Override
    public boolean execute ( IProgressMonitor monitor )
	{
		try
		{
			// Grid size and case option are read first, then the input file and suffix, with
			// checkOutputPath last among the checks because it builds outputDir from the suffix.
			if ( !readGridSize() )
			{
				return false ;
			}
			
			if ( !readCaseOption() )
			{
				return false ;
			}
			
			if ( !readInputFile() )
			{
				return false ;
			}
			
			if ( !readFileSuffix() )
			{
				return false ;
			}
			
			if ( !checkOutputPath() )
			{
				return false ;
			}
			
			// Tables and the trace writer are set up only once the output path is known, since
			// defineTables creates a subdirectory under it.
			if ( !defineTables() )
			{
				return false ;
			}
			
			// Fills every in-memory table from the input file; its errors are recorded inside and
			// do not stop execute.
			loadInputRows ( monitor ) ;
			
            // The grid tables are saved two directory levels below outputDir, while the four base
            // tables go directly into outputDir.
            String gridDir = Tools_FileSystem.confirmSubDirectoryExists (
            		outputDir , strings [36] ) ;

            String sliceDir = Tools_FileSystem.confirmSubDirectoryExists (
            		gridDir , strings [74] ) ;

            nodeTable.saveToPath ( outputDir ) ;
			
			segmentTable.saveToPath ( outputDir ) ;
			
			pointTable.saveToPath ( outputDir ) ;
			
			linkTable.saveToPath ( outputDir ) ;
			
			gridNodeTable.saveToPath ( sliceDir ) ;
			
			gridPointTable.saveToPath ( sliceDir ) ;
			
            // The four base tables also go into one database at this path; each table is created
            // before its rows are exported.
            String databasePath = outputDir + strings [89] ; 
            
            DatabaseConnection databaseHandler = 
            		TableExporter.createHandler ( 
            		strings [49] , 
            		false , 
            		databasePath ) ;
            
            databaseHandler.createTable ( nodeTable ) ;
            
            databaseHandler.exportTable ( nodeTable , 0 ) ;

            databaseHandler.createTable ( segmentTable ) ;
            
            databaseHandler.exportTable ( segmentTable , 0 ) ;

            databaseHandler.createTable ( pointTable ) ;
            
            databaseHandler.exportTable ( pointTable , 0 ) ;

            databaseHandler.createTable ( linkTable ) ;
            
            databaseHandler.exportTable ( linkTable , 0 ) ;

            // The two grid tables get a second database inside the slice directory, with a handler
            // of their own.
            databasePath = sliceDir + strings [55] ;  
            
            databaseHandler = TableExporter.createHandler (
                    strings [44]  , 
                    false  , 
                    databasePath ) ;
   
            // Only the grid table export is timed; the elapsed milliseconds are printed to
            // standard output.
            long t1 = System.currentTimeMillis() ;

            databaseHandler.createTable ( gridNodeTable ) ;
            
            databaseHandler.exportTable ( gridNodeTable , 0 ) ;
            
            databaseHandler.createTable ( gridPointTable ) ;
            
            databaseHandler.exportTable ( gridPointTable , 0 ) ;

            long t2 = System.currentTimeMillis() ;
            
            System.out.println ( strings [82] + Long.toString ( t2 - t1 ) ) ;
            
            // Trace rows are built only after the grid tables are filled, because buildTraceRows
            // indexes those tables by line and sample.
            buildTraceRows ( monitor ) ;
            
            String gridPathName = outputDir + strings [3] ;

            // The grid converter, with the bin size set by readGridSize, is saved into the case
            // directory.
            gridConverter.save ( gridPathName ) ;
            
            // The information file records the two options, three fixed flags, the row counts of
            // both grid tables, the trace row count and the import time as given by Date.toString.
            ParameterTree info = new ParameterTree() ;
            
            java.util.Date now = new java.util.Date() ;
            
            String timeStamp = now.toString() ;
            
            info.string_put  ( strings [48] , gridSizeOption ) ;
            info.string_put  ( strings [83] , caseOption     ) ;
            info.bool_put    ( strings [88] , false          ) ;
            info.bool_put    ( strings [63] , true           ) ;
            info.bool_put    ( strings [15] , true           ) ;    
            info.int_put     ( strings [1]  , gridNodeTable.row_count()  ) ;
            info.int_put     ( strings [50] , gridPointTable.row_count() ) ;
            // Read after buildTraceRows, so it holds the number of trace rows produced in this
            // run.
            info.int_put     ( strings [29] , traceRowCount  ) ;
            info.string_put  ( strings [35] , strings [32] ) ;
            info.string_put  ( strings [65] , timeStamp      ) ;

            String infoPathName = outputDir + strings [22] ;      
            
            info.save ( infoPathName ) ;

            return true ;
        }
		
		catch ( Exception e )
		{
			// Any exception thrown by the steps above is recorded and the action reports failure.
			ExceptionMonitor.add ( e ) ;
			
            this.errorMessage = e.getMessage() ;
            
            failed = true ;
			
			return false ;
		}
	}

    /**
     * Returns its argument unchanged, so each throw wrapException(e) rethrows the same exception
     * to the enclosing catch.
     */
    private static Exception wrapException ( Exception ex )
    {
        return ex ;
    }

    /*
     *** 'addTracePoints' method adds one row to the trace table for
     *** a grid node sample and a grid point sample, located in the
     *** grid cell midway between the two.
     *** ---------------------------------------------------------------
     */
    
    protected void addTracePoints (
    		
    		int traceLine ,
    		int traceSample ,
    		
    		int sourceLine ,
    		int sourceSample
    		)
    {
    	try
    	{
    		// A pair with no sampled node or no sampled point is skipped without a row or an
    		// error, so ranges that reach past the sampled grid just give fewer trace rows.
    		if ( !nodeIndexByPair.containsKey ( traceLine , traceSample ) )
    		{
    			return ;
    		}
    		
    		if ( !pointIndexByPair.containsKey ( sourceLine , sourceSample ) )
    		{
    			return ;
    		}

    		// m and n are row indices in gridNodeTable and gridPointTable, as stored by
    		// buildTraceRows.
    		int m = nodeIndexByPair.get ( traceLine , traceSample ) ;
    		
    		int n = pointIndexByPair.get ( sourceLine , sourceSample ) ;
    		
    		int traceSeq = gridNodeTable.getInt ( m , gridNodeSeqCol ) ;
    		
    		int sourceSeq = gridPointTable.getInt ( n , gridPointSeqCol ) ;
    		
    		double traceX = gridNodeTable.getDouble ( m , gridNodeXCol ) ;
    		
    		double traceY = gridNodeTable.getDouble ( m , gridNodeYCol ) ;
    		
    		double sourceX = gridPointTable.getDouble ( n , gridPointXCol ) ;
    		
    		double sourceY = gridPointTable.getDouble ( n , gridPointYCol ) ;

    		// The trace position is the midpoint of the two world positions; for example node
    		// (100, 200) and point (300, 400) give (200, 300).
    		double xWorld = 0.5d * ( traceX + sourceX ) ;
    		
    		double yWorld = 0.5d * ( traceY + sourceY ) ;

    		// The cell coordinates are read from the converter's fields, so setWorldLocation has
    		// to be called right before they are read.
    		gridConverter.setWorldLocation ( xWorld , yWorld ) ;
    		
    		int cellX = gridConverter.inlineCoord ;
    		
    		int cellY = gridConverter.crosslineCoord ;
    		
            // Serial and count rise together; after k rows the serial is 999 + k and the count is
            // k.
            this.traceRowSerial ++ ;

            this.traceRowCount ++ ;

    		int traceRow = traceTable.row_increment() ;
    		
            try
    		{
	            traceTable.putInt ( traceRow , traceSerialCol , traceRowSerial  ) ;
	
	            traceTable.putInt ( traceRow , traceNodeRefCol  , traceSeq  ) ;
	
	            traceTable.putInt ( traceRow , tracePointRefCol  , sourceSeq  ) ;
	
	            traceTable.putInt ( traceRow , traceCellXCol  , cellX  ) ;
	
	            traceTable.putInt ( traceRow , traceCellYCol  , cellY  ) ;
	
	            // No trace value is computed here; every row gets -9999.0 in the value column.
	            traceTable.putFloat ( traceRow , traceValueCol , -9999.0F ) ;
	            
	            // Once the buffer passes 5000 rows, that is at row 5001, it is appended to the
	            // writer and emptied; buildTraceRows appends whatever is left at the end.
	            if ( traceTable.row_count() > 5000 )
	            {
	                traceWriter.appendTable ( traceTable ) ;
	                
	                traceTable.row_clear ( false ) ;
	            }
    		}
            
            catch ( Exception e )
    		{
    			throw wrapException ( e ) ;
    		}
    	}

    	catch ( Exception e )
		{
			// Failures are only recorded, so one failing pair does not stop the loops in
			// buildTraceRows.
			ExceptionMonitor.add ( e ) ;
		}
    }
    
    /*
     *** 'buildTraceRows' method indexes the grid nodes and grid points
     *** by line and sample, then adds trace rows for every node range
     *** paired with each segment range that has the same id.
     *** -----------------------------------------------------------
     */
    
    protected void buildTraceRows ( IProgressMonitor monitor )
    {
        try
        {
			monitor.setMessage_Level1 ( strings [2] ) ;
			
			// Counters restart each run, so serials begin at 1000 and the count matches this run's
			// rows.
			this.traceRowSerial = 999 ;
            
            this.traceRowCount = 0 ;

			// Indexes each grid node row by its (line, sample); this must finish before any call
			// to addTracePoints.
			for ( int i = 0 ; i < gridNodeTable.row_count() ; i ++ )
			{
				int line = gridNodeTable.getInt ( i , gridNodeLineCol ) ;
				
				int sample = gridNodeTable.getInt ( i , gridNodeSampleCol ) ;
        		
        		try
        		{
	        		nodeIndexByPair.put ( (Integer) i , line , sample ) ;
        		}
        		
        		catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
			}
			
			// Indexes each grid point row by its (line, sample) in the same way.
			for ( int i = 0 ; i < gridPointTable.row_count() ; i ++ )
			{
				int line = gridPointTable.getInt ( i , gridPointLineCol ) ;
				
				int sample = gridPointTable.getInt ( i , gridPointSampleCol ) ;
        		
        		try
        		{
	        		pointIndexByPair.put ( (Integer) i , line , sample ) ;
        		}
        		
        		catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
			}
			
			// For each node range row, the inner loop scans every segment row and uses those whose
			// id equals the node id, so the work grows with the number of nodes times segments.
			for ( int i = 0 ; i < nodeTable.row_count() ; i ++ )
			{
				// Progress is the share of node rows started; with 4 rows the values are 0, 25, 50
				// and 75, never quite 100.
				double percentDone = 100.0d * (double) i / (double)
						nodeTable.row_count() ;
				
	        	monitor.setPercentDone ( percentDone ) ;
			
				int nodeId = nodeTable.getInt ( i , nodeIdCol ) ;
				
				int nodeLine = nodeTable.getInt ( i , nodeGroupCol ) ;
				
				int nodeStart = nodeTable.getInt ( i , nodeStartCol ) ;
				
				int nodeEnd = nodeTable.getInt ( i , nodeEndCol ) ;
				
				float nodeStepFloat = nodeTable.getFloat ( i , nodeStepCol ) ;
				
				// Steps are rounded to whole samples and raised to at least 1, so a step of 0.4
				// becomes 1 and the sample loops always move forward.
				int nodeStep = Math.round ( nodeStepFloat ) ;
				
				nodeStep = Math.max ( nodeStep , 1 ) ;
				
				for ( int j = 0 ; j < segmentTable.row_count() ; j ++ )
				{
					int corrId = segmentTable.getInt ( j , segmentIdCol ) ;
					
					if ( corrId == nodeId )
					{
        				int segmentLine = segmentTable.getInt ( j , segmentXCol ) ;
        				
        				int segmentStart = segmentTable.getInt ( j , segmentStartCol ) ;
        				
        				int segmentEnd = segmentTable.getInt ( j , segmentEndCol ) ;
        				
        				float segmentStepFloat = segmentTable.getFloat ( j , segmentStepCol ) ;
        				
        				int segmentStep = Math.round ( segmentStepFloat ) ;
        				
        				segmentStep = Math.max ( segmentStep , 1 ) ;
        				
        				// Both ranges include the end sample only when it falls on a step; start
        				// 10, end 20, step 4 gives samples 10, 14 and 18. Each trace sample is
        				// paired with every source sample, so 3 and 5 samples make 15 calls.
        				for ( int traceSample = nodeStart ; traceSample <= nodeEnd ; traceSample += nodeStep )
        				{
        					for ( int sourceSample = segmentStart ; sourceSample <= segmentEnd ; sourceSample += segmentStep )
        					{
        						addTracePoints (
        		                        
        								nodeLine ,
        								traceSample ,
        								
        								segmentLine ,
        								sourceSample
        								) ;
        					}
        				}
					}
				}

				// traceRowSerial + 1 - 1000 equals the rows produced so far in this run, since the
				// serial starts at 999; after 12 rows the serial is 1011 and the message shows 12.
				String message =
	    				String.format ( strings [8] , 
	    				traceRowSerial  + 1 - 1000 ) ;
	    			
				System.out.println ( message ) ;
				
				monitor.setMessage_Level2 ( message ) ;
			}
			
			try
			{
	            // Rows left in the buffer after the last batch in addTracePoints are appended here
	            // so none are lost.
	            if ( traceTable.row_count() > 0 )
	            {
	                traceWriter.appendTable ( traceTable ) ;
	                
	                traceTable.row_clear ( false ) ;
	            }
			}
			
            catch ( Exception e )
    		{
    			throw wrapException ( e ) ;
    		}
			
            // The writer is finished and dropped, so another run needs a new writer from
            // defineTables.
            traceWriter.finishedAppending ( null ) ;
            
            traceWriter = null ;
            
			monitor.setMessage_Level1 ( strings [21] ) ;
			
            // The wrapper is constructed over traceDir only after appending has finished.
            new TraceTable_Huge_Wrapper ( traceDir ) ;
    	}

    	catch ( Exception e )
		{
			// Errors anywhere in this method are only recorded; execute goes on with whatever rows
			// were written.
			ExceptionMonitor.add ( e ) ;
		}
    }
    
    /*
     *** 'loadInputRows' method loads trace table input records into in-memory table.
     *** ------------------------------------------------------------------------------
     */
    
    protected void loadInputRows ( IProgressMonitor monitor )
    {
    	String inRecord = "" ;
    	
    	try
    	{
    		// Each line is split into tokens and checked against every record kind below in turn;
    		// the first token decides which kind, if any, applies.
    		BufferedReader file = new BufferedReader ( new FileReader ( inputFile ) ) ;
    		
            inRecord = file.readLine() ;

            // segmentId and nodeId hold the id from the latest id record and are stamped on the
            // range records that follow; a range record before any id record gets -9999.
            int segmentId = -9999 ;
            
            int nodeId = -9999 ;

            // Sequence numbers for the two grid tables; each is raised before use, so the first
            // row of each table gets 1000.
            int pointSequence = 999 ;
            
            int nodeSequence = 999 ;

            // Reading stops at end of file or when cancelled is set; rows read so far stay in the
            // tables.
            while ( inRecord != null && !cancelled ) 
    		{
    			ArrayList<String> inFields = Tools_Strings.tokenizer ( inRecord ) ;

    			try
    			{
        			// A point record needs at least six tokens: tag, id, integer x, integer y,
        			// float value and integer flag; extra tokens are ignored and shorter lines of
        			// this kind are skipped.
        			if ( inFields.size() >= 6
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [39] ) )
        			{
            			int pointId = Integer.parseInt ( inFields.get ( 1 ) ) ;
    	    			
    	    			int xWorld = Integer.parseInt ( inFields.get ( 2 ) ) ;
    	    			
    	    			int yWorld = Integer.parseInt ( inFields.get ( 3 ) ) ;
    	    			
    	    			float value = Float.parseFloat ( inFields.get ( 4 ) ) ;
    	    			
    	    			int flag = Integer.parseInt ( inFields.get ( 5 ) ) ;

    	                int row = pointTable.row_increment() ;

    	                pointTable.putInt ( row , pointIdCol , pointId ) ;
    	                
    	                pointTable.putInt ( row , pointXCol , xWorld ) ;
    	                
    	                pointTable.putInt ( row , pointYCol , yWorld ) ;
    	                
    	                pointTable.putFloat ( row , pointValueCol , value ) ;
    	                
    	                pointTable.putInt ( row , pointFlagCol , flag ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			// A token that fails to parse is rethrown unchanged to the outer catch, which
        			// records it and stops reading the rest of the file.
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// A link record needs seven tokens, the last being a label that must be a
        			// single token.
        			if ( inFields.size() >= 7
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [0] ) )
        			{
            			int linkId = Integer.parseInt ( inFields.get ( 1 ) ) ;
    	    			
    	    			int linkPoint1 = Integer.parseInt ( inFields.get ( 2 ) ) ;
    	    			
    	    			int linkPoint2 = Integer.parseInt ( inFields.get ( 3 ) ) ;
    	    			
    	    			float length = Float.parseFloat ( inFields.get ( 4 ) ) ;
    	    			
    	    			int lanes = Integer.parseInt ( inFields.get ( 5 ) ) ;

    	    			String label = inFields.get ( 6 ) ;

    	                int row = linkTable.row_increment() ;

    	                linkTable.putInt ( row , linkIdCol , linkId ) ;
    	                
    	                linkTable.putInt ( row , linkFromCol , linkPoint1 ) ;
    	                
    	                linkTable.putInt ( row , linkToCol , linkPoint2 ) ;
    	                
    	                linkTable.putFloat ( row , linkLengthCol , length ) ;
    	                
    	                linkTable.putInt ( row , linkLanesCol , lanes ) ;
    	                
    	                linkTable.putString ( row , linkTextCol , label ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
    			
	            
    			try
    			{
        			// An id record only updates nodeId; it adds no row itself.
        			if ( inFields.size() >= 2
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [18] ) )
        			{
            			nodeId = Integer.parseInt ( inFields.get ( 1 ) ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// Node range records keep their line, first and last sample and the raw float
        			// step; buildTraceRows rounds the step later.
        			if ( inFields.size() >= 5
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [17] ) )
        			{
            			int line = Integer.parseInt ( inFields.get ( 1 ) ) ;
    	    			
    	    			int start = Integer.parseInt ( inFields.get ( 2 ) ) ;
    	    			
    	    			int end = Integer.parseInt ( inFields.get ( 3 ) ) ;
    	    			
    	    			float step = Float.parseFloat ( inFields.get ( 4 ) ) ;

    	                int row = nodeTable.row_increment() ;

    	                nodeTable.putInt ( row , nodeIdCol , nodeId ) ;
    	                
    	                nodeTable.putInt ( row , nodeGroupCol , line ) ;
    	                
    	                nodeTable.putInt ( row , nodeStartCol , start ) ;
    	                
    	                nodeTable.putInt ( row , nodeEndCol , end ) ;
    	                
    	                nodeTable.putFloat ( row , nodeStepCol , step ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// Sets the segment id stamped on the segment range records that follow.
        			if ( inFields.size() >= 2
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [27] ) )
        			{
            			segmentId = Integer.parseInt ( inFields.get ( 1 ) ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// Segment range records keep their line, first and last sample and the raw
        			// float step, tagged with the current segmentId.
        			if ( inFields.size() >= 5
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [33] ) )
        			{
            			int line = Integer.parseInt ( inFields.get ( 1 ) ) ;
    	    			
    	    			int start = Integer.parseInt ( inFields.get ( 2 ) ) ;
    	    			
    	    			int end = Integer.parseInt ( inFields.get ( 3 ) ) ;
    	    			
    	    			float step = Float.parseFloat ( inFields.get ( 4 ) ) ;

    	                int row = segmentTable.row_increment() ;

    	                segmentTable.putInt ( row , segmentIdCol , segmentId ) ;
    	                
    	                segmentTable.putInt ( row , segmentXCol , line ) ;
    	                
    	                segmentTable.putInt ( row , segmentStartCol , start ) ;
    	                
    	                segmentTable.putInt ( row , segmentEndCol , end ) ;
    	                
    	                segmentTable.putFloat ( row , segmentStepCol , step ) ;
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// A grid point record has ten tokens and is expanded into one row per sampled
        			// position between its two corner positions.
        			if ( inFields.size() >= 10
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [62] ) )
        			{
        	    		int line = Integer.parseInt ( inFields.get ( 1 ) ) ;
        	    		
        	    		int start = Integer.parseInt ( inFields.get ( 2 ) ) ;
        	    		
        	    		int end = Integer.parseInt ( inFields.get ( 3 ) ) ;
        	    		
        	    		float stepFloat = Float.parseFloat ( inFields.get ( 4 ) ) ;
        	    		
        	    		// Rounded and raised to at least 1, so the sample loop always moves
        	    		// forward and the division below is never by zero.
        	    		int step = Math.round ( stepFloat ) ;
        	    		
        	    		step = Math.max ( step , 1 ) ;
        	    		
        	    		double xWorldNw = Double.parseDouble ( inFields.get ( 5 ) ) ;
        	    		
        	    		double yWorldNw = Double.parseDouble ( inFields.get ( 6 ) ) ;
        	    		
        	    		double xWorldSe = Double.parseDouble ( inFields.get ( 7 ) ) ;
        	    		
        	    		double yWorldSe = Double.parseDouble ( inFields.get ( 8 ) ) ;
        	    		
        	    		double value = Double.parseDouble ( inFields.get ( 9 ) ) ;
        	    		
        	    		double slopeX = 0.0d ;
        	    		
        	    		double slopeY = 0.0d ;
        	    		
        	    		// Slopes are world units per sample, from the two corners spread over the
        	    		// sample range; for start 0, end 10 and corners (0, 0) and (100, 50) they
        	    		// are 10 and 5. When end does not exceed start both stay zero and every
        	    		// row sits at the first corner.
        	    		if ( end > start )
        	    		{
        	    			slopeX = ( xWorldSe - xWorldNw ) / 
        	    					(double) ( end - start ) ;
        	    			
        	    			slopeY = ( yWorldSe - yWorldNw ) / 
        	    					(double) ( end - start ) ;
        	    		}
        	    		
        	    		// Count of samples from start towards end in whole steps; start 0, end 10,
        	    		// step 4 gives 1 + 2 = 3 samples at 0, 4 and 8. If end is below start by
        	    		// at least one step, m is zero or negative and no rows are added.
        	    		int m = 1 + ( end - start ) / step ;
        	    		
        	    		for ( int i = 0 ; i < m ; i ++ )
        	    		{
        	    			pointSequence ++ ;
        	    			
        	    			int sample = start + i * step ;
        	    			
        	    			// With the slopes from the example above, sample 4 lies at (40, 20).
        	    			double xWorld = xWorldNw + slopeX * (double) 
        	    					( sample - start ) ;
        	    			
        	    			double yWorld = yWorldNw + slopeY * (double)
        	    					( sample - start ) ;

			                int row = gridPointTable.row_increment() ;
			
                			try
                			{
				                gridPointTable.putInt ( row , gridPointSeqCol  , pointSequence  ) ;
		    	
				                gridPointTable.putInt ( row , gridPointSampleCol  , sample  ) ;
		    	
				                gridPointTable.putInt ( row , gridPointLineCol  , line  ) ;
		    	
				                // Every expanded row gets flag 1 and the single value from its
				                // record.
				                gridPointTable.putInt ( row , gridPointFlagCol  , 1  ) ;
		    	
				                gridPointTable.putDouble ( row , gridPointXCol , xWorld ) ;
		    	
				                gridPointTable.putDouble ( row , gridPointYCol , yWorld ) ;
		    	
				                gridPointTable.putDouble ( row , gridPointValueCol  , value  ) ;
                			}
			                
			                catch ( Exception e )
			        		{
			        			throw wrapException ( e ) ;
			        		}
        	    		}
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
    			try
    			{
        			// Grid node records are expanded exactly like grid point records, into
        			// gridNodeTable with their own sequence counter.
        			if ( inFields.size() >= 10
        					&& inFields.get ( 0 ).equalsIgnoreCase ( strings [71] ) )
        			{        	    		
        	    		int line = Integer.parseInt ( inFields.get ( 1 ) ) ;
        	    		
        	    		int start = Integer.parseInt ( inFields.get ( 2 ) ) ;
        	    		
        	    		int end = Integer.parseInt ( inFields.get ( 3 ) ) ;
        	    		
        	    		float stepFloat = Float.parseFloat ( inFields.get ( 4 ) ) ;
        	    		
        	    		int step = Math.round ( stepFloat ) ;
        	    		
        	    		step = Math.max ( step , 1 ) ;
        	    		
        	    		double xWorldNw = Double.parseDouble ( inFields.get ( 5 ) ) ;
        	    		
        	    		double yWorldNw = Double.parseDouble ( inFields.get ( 6 ) ) ;
        	    		
        	    		double xWorldSe = Double.parseDouble ( inFields.get ( 7 ) ) ;
        	    		
        	    		double yWorldSe = Double.parseDouble ( inFields.get ( 8 ) ) ;
        	    		
        	    		double value = Double.parseDouble ( inFields.get ( 9 ) ) ;

        	    		double slopeX = 0.0d ;
        	    		
        	    		double slopeY = 0.0d ;
        	    		
        	    		if ( end > start )
        	    		{
        	    			slopeX = ( xWorldSe - xWorldNw ) / 
        	    					(double) ( end - start ) ;
        	    			
        	    			slopeY = ( yWorldSe - yWorldNw ) / 
        	    					(double) ( end - start ) ;
        	    		}
        	    		
        	    		int m = 1 + ( end - start ) / step ;
        	    		
        	    		for ( int i = 0 ; i < m ; i ++ )
        	    		{
        	    			nodeSequence ++ ;
        	    			
        	    			int sample = start + i * step ;
        	    			
        	    			double xWorld = xWorldNw + slopeX * (double) 
        	    					( sample - start ) ;
        	    			
        	    			double yWorld = yWorldNw + slopeY * (double)
        	    					( sample - start ) ;

			                int row = gridNodeTable.row_increment() ;
			
                			try
                			{
				                gridNodeTable.putInt ( row , gridNodeSeqCol  , nodeSequence  ) ;
		    	
				                gridNodeTable.putInt ( row , gridNodeSampleCol  , sample  ) ;
		    	
				                gridNodeTable.putInt ( row , gridNodeLineCol  , line  ) ;
		    	
				                gridNodeTable.putInt ( row , gridNodeFlagCol  , 1  ) ;
		    	
				                gridNodeTable.putDouble ( row , gridNodeXCol , xWorld ) ;
		    	
				                gridNodeTable.putDouble ( row , gridNodeYCol , yWorld ) ;
		    	
				                gridNodeTable.putDouble ( row , gridNodeValueCol  , value  ) ;
                			}
			                
			                catch ( Exception e )
			        		{
			        			throw wrapException ( e ) ;
			        		}
        	    		}
        			}
    			}
    			
                catch ( Exception e )
        		{
        			throw wrapException ( e ) ;
        		}
	            
	            // The next line is read only after all record kinds have been checked against this
	            // one.
	            inRecord = file.readLine() ;
			}

    		file.close() ;
    	}
    	
    	catch ( Exception e )
		{
			// Errors, including a failure to open the file, are only recorded; execute then
			// continues with whatever rows were loaded.
			ExceptionMonitor.add ( e ) ;
		}
   }
}
