package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.ColumnMapping;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Low-level XML and trace I/O helpers for ECHOS trace files.
 *
 * <p>Builds trace-file XML, parses such XML back into records, resolves ECHOS
 * {@link ColumnMapping} entries against the XT gather headers, copies gather
 * traces into Pecos {@link Ensemble} instances and reads selected traces from
 * an {@link XtParadigmTraceFile}.
 */
public class TraceFileXml
{
	public static final String TAG_TRACE;

	public static final String ATTR_SURVEY_ID;
	public static final String ATTR_LINE_ID;
	public static final String ATTR_FILE_NUMBER;
	public static final String ATTR_FILE_NAME;
	public static final String ATTR_SAMPLE_COUNT;
	public static final String ATTR_INDEX;

	private static final String[] STRINGS;

	static
	{
		// Decode the packed string table, two blocks with different keys
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0018';
		int key = 81;
		boolean lastBlock = false;
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 49;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				// The next chunk length follows each chunk
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '&';
			key = 46;
			pos = -1;
		}
		STRINGS = decoded;
		ATTR_INDEX = STRINGS[22];
		TAG_TRACE = STRINGS[8];
		ATTR_FILE_NUMBER = STRINGS[3];
		ATTR_SURVEY_ID = STRINGS[47];
		ATTR_FILE_NAME = STRINGS[49];
		ATTR_LINE_ID = STRINGS[17];
		ATTR_SAMPLE_COUNT = STRINGS[12];
	}

    ////////////////// Public-- File creation and deletion//////////////////////////////////////


    /**
     * Returns an XML String  from the parameters passed in.
     * @param xtFileRec This trace file rec
     * @return An XML String
     */
    public static String toXmlString(XtParadigmFileRec xtFileRec, String lineName, String surveyId, int num_samples) throws Exception
    {
        try
        {
            // From the file record
            long fileId = xtFileRec.getFileNumber();
            String fileName = xtFileRec.getFileName();
            int fileIndex = xtFileRec.getFileIndex();

            // Pass along to main call
            return(TraceFileXml.buildXmlDocument(fileId, fileName, lineName, surveyId, fileIndex, num_samples));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    

    
    
    ////////////////// File creation //////////////////////////////////////
       
    /**
  	 * @return String of the passed in values
  	 */
    public static String buildXmlDocument(long fileID, String file_name, String line_name, String survey_id, int file_index, int sample_count) throws Exception
	{
    	try
    	{
	        Document document = Tools_XML.createDocument();
	        
	        // Add the main top tag, and attributes
	        Element trace_father_tag = document.createElement(TAG_TRACE);
	        document.appendChild(trace_father_tag);
	        trace_father_tag.setAttribute(ATTR_LINE_ID, line_name);
	        trace_father_tag.setAttribute(ATTR_SURVEY_ID, survey_id);

	        trace_father_tag.setAttribute(ATTR_FILE_NUMBER, Long.toString(fileID));
	        trace_father_tag.setAttribute(ATTR_FILE_NAME, file_name);
	        trace_father_tag.setAttribute(ATTR_SAMPLE_COUNT, Integer.toString(sample_count));
	        trace_father_tag.setAttribute(ATTR_INDEX, Integer.toString(file_index));
	
	        return(Tools_XML.writeDocumentToString(document));
    	}
	    catch(Exception ex)
	    {
	       ExceptionMonitor.add(ex);
	       throw ex;
	    }
	}
	
    /**
     * Parses one trace XML fragment into a {@link TraceHeaderData}.
     *
     * <p>Errors are reported to the {@link ExceptionMonitor}; the header filled so far is returned.
     *
     * @param requestXmlVal XML fragment describing one trace file.
     * @return Parsed trace-header metadata.
     */
    public static TraceHeaderData parseTraceHeader(String requestXmlVal)
    {
    	String lineName = "";
    	String surveyId = "";
    	
    	long fileId = 0;;
    	String fileName = "";
    	
    	int sampleCount = 0;
    	String fileName_str = "", sample_count_str = "";
    	
    	// Index of the file, -1 when absent
    	int fileIndex = -1;
    	String fileIndex_str = "";
    	
    	// The return values
    	TraceHeaderData tHeader = new TraceHeaderData();
    	
    	try
    	{
	    	Document document = Tools_XML.readDocumentFromString(requestXmlVal);
	    	
	    	Element rootElement = null;
	    	
	    	if(document.hasChildNodes()) 
	    	{
				NodeList pecosElements = document.getChildNodes();
				
				int isSize = pecosElements.getLength();
				
				// The last matching element is used
				for(int i = 0 ; i < isSize; i++)
				{
					Node node = pecosElements.item(i);
	   	    		
	    			if(node instanceof Element)
	    			{	    		
	    				if(((Element)node).getNodeName().equals(STRINGS[35]))
	    					rootElement = (Element) node;
	    			}
	    		}
	    	}
			
			if(rootElement == null)
				throw new Exception(STRINGS[39]);
			
			// Line name
			if(rootElement.hasAttribute(STRINGS[42]))
				lineName = rootElement.getAttribute(ATTR_LINE_ID);
			else
				throw new Exception(STRINGS[0]);
			
			// Survey id
			if(rootElement.hasAttribute(STRINGS[24]))
				surveyId = rootElement.getAttribute(ATTR_SURVEY_ID);
			else
				throw new Exception(STRINGS[25]);

			// Sample count
			if(rootElement.hasAttribute(STRINGS[44]))
			{
				sample_count_str = rootElement.getAttribute(ATTR_SAMPLE_COUNT);
				
				// Optional
				if(rootElement.hasAttribute(STRINGS[37]))
				{
					fileIndex_str = rootElement.getAttribute(ATTR_INDEX);
					fileIndex = Integer.parseInt(fileIndex_str);
				}
				
				// Mandatory
				if(rootElement.hasAttribute(STRINGS[41]))
					fileName_str = rootElement.getAttribute(ATTR_FILE_NUMBER);
				else
					throw new Exception(STRINGS[19]);
				
				// Mandatory
				if(rootElement.hasAttribute(STRINGS[13]))
				{
					fileName = rootElement.getAttribute(ATTR_FILE_NAME);
			    	
    				fileId = Long.parseLong(fileName_str);
					sampleCount = Integer.parseInt(sample_count_str);

					
    				// Return the header data
        		
        			tHeader.surveyId = surveyId;
        			tHeader.lineName = lineName;
        			tHeader.fileName = fileName;
        			tHeader.sampleCount = sampleCount;
        			
        			tHeader.fileId = fileId;
        			
        	    	tHeader.fileIndex = fileIndex;
				}
				else throw new Exception(STRINGS[21]);
			}
			else throw new Exception(STRINGS[6]);
    	}
    	catch(Exception ex)
    	{
    		 ExceptionMonitor.add(ex);
    	}
    	
    	return tHeader;
    }
       
    /**
     * Parses one trace XML fragment into a live {@link TraceRecord} and its required {@link XtParadigmTraceFile}.
     *
     * <p><b>Contract:</b> the XML must identify an XT survey, XT line, and trace file, and the ECHOS library must be running.
     *
     * @param requestXmlVal XML fragment describing one trace file on disk.
     * @return Parsed trace record.
     */
    public static TraceRecord parseTraceRecord(String requestXmlVal, ColumnMapping columnMap) throws Exception
    {
    	long fileNumbr = 0;;
    	String fileName = "";

    	int sampleCount = 0;
    	String fileNumber_str = "", lineName_str = "", surveyId_str = "", sample_count_str = "";

    	// Index of the file, -1 when absent
    	int xtFileIndex = -1;
    	
    	// The return values
    	TraceRecord tRecord = null;

    	try
    	{    		
	    	Document document = Tools_XML.readDocumentFromString(requestXmlVal);
	    	
	    	Element rootElement = null;
	    	
	    	if(document.hasChildNodes()) 
	    	{
				NodeList pecosElements = document.getChildNodes();
				
				int isSize = pecosElements.getLength();
				
				// The last matching element is used
				for(int i = 0 ; i < isSize; i++)
				{
					Node node = pecosElements.item(i);
	   	    		
	    			if(node instanceof Element)
	    			{	    		
	    				if(((Element)node).getNodeName().equals(TAG_TRACE))
	    					rootElement = (Element) node;
	    			}
	    		}
	    	}
			
			if(rootElement == null)
				throw new Exception(STRINGS[31]);
			
			// Line name
			if(rootElement.hasAttribute(ATTR_LINE_ID))
				lineName_str = rootElement.getAttribute(ATTR_LINE_ID);
			else
				throw new Exception(STRINGS[26]);
			
			// Survey id
			if(rootElement.hasAttribute(ATTR_SURVEY_ID))
				surveyId_str = rootElement.getAttribute(ATTR_SURVEY_ID);
			else
				throw new Exception(STRINGS[27]);
			
			// Sample count
			if(rootElement.hasAttribute(ATTR_SAMPLE_COUNT))
			{
				sample_count_str = rootElement.getAttribute(ATTR_SAMPLE_COUNT);

				// File Number and Name
				if(rootElement.hasAttribute(ATTR_FILE_NUMBER))
				{
					fileNumber_str = rootElement.getAttribute(ATTR_FILE_NUMBER);
					
					// Optional
    				if(rootElement.hasAttribute(ATTR_INDEX))
    				{
    					String fileIndex_str = rootElement.getAttribute(ATTR_INDEX);
    					xtFileIndex = Integer.parseInt(fileIndex_str);
    				}
    				
					if(rootElement.hasAttribute(ATTR_FILE_NAME))
					{
						fileName = rootElement.getAttribute(ATTR_FILE_NAME);
			        	fileNumbr = Long.parseLong(fileNumber_str);
					
						sampleCount = Integer.parseInt(sample_count_str);
					}
					else throw new Exception(STRINGS[46]);
					
				}
				else throw new Exception(STRINGS[19]);
			}
			else throw new Exception(STRINGS[19]);
    	
	    	// Make sure the ECHOS library is available
	    	boolean isRunning = EchosLibrary.loadLibrary();
	    	
	    	if(!isRunning)
	    	{
	    		Exception ex = EchosLibrary.getInitError();
	    		
	    		boolean is1 = EchosLibrary.isLoaded();
	    		boolean is2 = EchosLibrary.isReady();
	    		
	    		String dataPrefix = STRINGS[34];
	    		
	    		if(!is1)
	    			dataPrefix = STRINGS[23];
	    		
	    		if(!is2)
	    			dataPrefix = STRINGS[14];
	    		
	    		String errorMsg = "";
	    		
	    		if(ex != null)
	    			errorMsg = ex.getMessage();
	    		
	    		String totalMsg = dataPrefix + STRINGS[4] + errorMsg;
	    		
	    		throw new Exception(totalMsg);
	    	}
	    	
	    	XtParadigmSurvey rebuildSurvey = EchosLibrary.openSurvey(surveyId_str, lineName_str, sampleCount);

	    	if (rebuildSurvey == null) throw new Exception(STRINGS[38] + surveyId_str + "" + lineName_str);
	    	
			// From the lower level
		    XtParadigmFileRec xtFileRec_to_be_gotten = null; 
		    
		    XtParadigmFileRecList tFileList = rebuildSurvey.getFileRecList();
		    int o_totalFiles = tFileList.size();
		    	
		    // Find the file
		    for(int i = 0; i < o_totalFiles; i++)
		    {		    	
		    	XtParadigmFileRec xtFileRec = tFileList.get(i);
		    	long fileNumber = xtFileRec.getFileNumber();
		    	xtFileRec.getFileName();
		    			    	
		    	// The first file with the same file number is used
		    	if(fileNumber == fileNumbr)
		    	{
		    		xtFileRec_to_be_gotten = xtFileRec;
		    		break;
		    	}
		    }

		    if(xtFileRec_to_be_gotten == null)
		    	throw new Exception(STRINGS[1] + Long.toString(fileNumbr) + STRINGS[15] + surveyId_str + "" + lineName_str);	    	
	    	
		    // Now finally open the file
	    	XtParadigmTraceFile tFile = new XtParadigmTraceFile(xtFileRec_to_be_gotten);
		    
	    	// Finish constructing the trace record
	    	tRecord = new TraceRecord(columnMap, tFile, surveyId_str, lineName_str, fileName, fileNumbr, sampleCount, xtFileIndex); 
    	}
    	catch(Exception ex)
    	{
    		 ExceptionMonitor.add(ex);
    		 throw ex;
    	}
    	
    	return tRecord;
    }
    
    /**
     * Parses one trace XML fragment into a live {@link XtParadigmTraceFile}.
     *
     * <p><b>Contract:</b> the XML must identify an XT survey, XT line, and trace file, and the ECHOS library must be running.
     *
     * @param requestXmlVal XML fragment describing one trace file on disk.
     * @return Parsed trace file.
     */
    public static XtParadigmTraceFile parseTraceFile(String requestXmlVal) throws Exception
    {
    	long fileNumbr = 0;;
    	String fileName = "";

    	int sampleCount = 0;
    	String fileNumber_str = "", lineName_str = "", surveyId_str = "", sample_count_str = "";
    	
    	try
    	{    		
	    	Document document = Tools_XML.readDocumentFromString(requestXmlVal);
	    	Element rootElement = (Element) document.getElementsByTagName(TAG_TRACE).item(0);

			if(rootElement == null) throw new Exception(STRINGS[31]);
			
			// Line name
			if(rootElement.hasAttribute(ATTR_LINE_ID))
				lineName_str = rootElement.getAttribute(ATTR_LINE_ID);
			else
				throw new Exception(STRINGS[26]);
			
			// Survey id
			if(rootElement.hasAttribute(ATTR_SURVEY_ID))
				surveyId_str = rootElement.getAttribute(ATTR_SURVEY_ID);
			else
				throw new Exception(STRINGS[27]);
			
			// Sample count
			if(rootElement.hasAttribute(ATTR_SAMPLE_COUNT))
			{
				sample_count_str = rootElement.getAttribute(ATTR_SAMPLE_COUNT);

				// File Number and Name
				if(rootElement.hasAttribute(ATTR_FILE_NUMBER))
				{
					fileNumber_str = rootElement.getAttribute(ATTR_FILE_NUMBER);

					if(rootElement.hasAttribute(ATTR_FILE_NAME))
					{
						fileName = rootElement.getAttribute(ATTR_FILE_NAME);
			        	fileNumbr = Long.parseLong(fileNumber_str);
					
			        	sampleCount = Integer.parseInt(sample_count_str);
					}
					else throw new Exception(STRINGS[46]);
					
				}
				else throw new Exception(STRINGS[19]);
			}
			else throw new Exception(STRINGS[19]);
	    	
	    	// Make sure the ECHOS library is available
	    	boolean isRunning = EchosLibrary.loadLibrary();
	    	
	    	if(!isRunning)
	    	{
	    		Exception ex = EchosLibrary.getInitError();
	    		
	    		boolean is1 = EchosLibrary.isLoaded();
	    		boolean is2 = EchosLibrary.isReady();
	    		
	    		String dataPrefix = STRINGS[29];
	    		
	    		if(!is1)
	    			dataPrefix = STRINGS[10];
	    		
	    		if(!is2)
	    			dataPrefix = STRINGS[48];
	    		
	    		String errorMsg = "";
	    		
	    		if(ex != null)
	    			errorMsg = ex.getMessage();
	    		
	    		String totalMsg = dataPrefix + STRINGS[18] + errorMsg;
	    		
	    		throw new Exception(totalMsg);
	    	}

	    	XtParadigmSurvey rebuildSurvey = EchosLibrary.openSurvey(surveyId_str, lineName_str, sampleCount);
	
	    	if (rebuildSurvey == null) throw new Exception(STRINGS[2] + surveyId_str + "" + lineName_str);
	    	
			// From the lower level
		    XtParadigmFileRec xtFileRec_to_be_gotten = null; 
	    	    
		    XtParadigmFileRecList tFileList = rebuildSurvey.getFileRecList();
		    int o_totalFiles = tFileList.size();
		    	
		    // Find the file
		    for(int i = 0; i < o_totalFiles; i++)
		    {		    	
		    	XtParadigmFileRec xtFileRec = tFileList.get(i);
		    	long fileNumber = xtFileRec.getFileNumber();
		    	xtFileRec.getFileName();
		    			    	
		    	// The first file with the same file number is used
		    	if(fileNumber == fileNumbr)
		    	{
		    		xtFileRec_to_be_gotten = xtFileRec;
		    		break;
		    	}
		    }

		    if(xtFileRec_to_be_gotten == null)
		    	throw new Exception(STRINGS[32] + Long.toString(fileNumbr) + STRINGS[43] + surveyId_str + "" + lineName_str);	    	
	    			    
			// Now finally open the file
	    	XtParadigmTraceFile tFile = new XtParadigmTraceFile(xtFileRec_to_be_gotten);
	    	
	    	return tFile;
    	}
    	catch(Exception ex)
    	{
    		 ExceptionMonitor.add(ex);
    		 throw ex;
    	}
    }
    
     /**
     * Resolves {@link ColumnMapping} entries against the current {@link XtParadigmTfGather} headers.
     *
     * <p><b>Contract:</b> this helper updates each {@link ColumnMapping.ColumnSpec} in place with its header index and primitive type.
     *
     * @param xtGather Current trace gather.
     * @param map Column mapping to resolve.
     * @return {@code true} when header metadata was resolved.
     */
    public static boolean resolveColumns(XtParadigmTfGather xtGather, ColumnMapping map) throws Exception
    {
        if (xtGather == null) throw new Exception(STRINGS[9]);
        if (map == null) throw new Exception(STRINGS[20]);

        int numMappings = map.getColumnCount();
        for (int columnIndex = 0; columnIndex < numMappings; columnIndex++)
        {
            ColumnMapping.ColumnSpec m = map.getColumn(columnIndex);
            m.xtIndex = xtGather.getHeaderIndex(m.xtName);
            m.xtType = xtGather.getHeaderType(m.xtName);
            m.mapped = m.xtIndex >= 0;
        }
        
        return true;
    }

    

    
    // Building the Ensemble
    
    /**
     * Writes the traces of one XT gather into a Pecos Ensemble.
     *
     * <p><b>Contract:</b> if {@code setColumnEnsemble} is {@code true}, the column mapping is bound to the ensemble dictionary and resolved against the gather before the headers are copied.
     *
     * @param columnMap Column mapping to use.
     * @param xtGather Source trace gather.
     * @param ensemble Destination ensemble.
     * @param setColumnEnsemble Whether to bind the ensemble dictionary and copy the mapped headers.
     * @param rf_samples_current_gather Whether XT sample data should be copied into the ensemble.
     * @param tHandle Trace handle used to read the samples.
     * @param o_wide_gather_size Expected sample count, must match the gather.
     * @param xtFloatArray Reusable temporary array for XT sample copies.
     * @return {@code true} when all traces were written.
     */
    public static boolean fillEnsemble(ColumnMapping columnMap, XtParadigmTfGather xtGather, Ensemble ensemble, 
    		boolean setColumnEnsemble, boolean rf_samples_current_gather, TraceHandle tHandle, 
    		int o_wide_gather_size, float[] xtFloatArray) throws Exception
    {
        if (xtGather == null) throw new Exception(STRINGS[5]);
        if (ensemble == null) throw new Exception(STRINGS[36]);
        if (tHandle == null && rf_samples_current_gather) throw new Exception(STRINGS[16]);

        if (setColumnEnsemble)
        {
            columnMap.setDictionary(ensemble.dictionary());
            
            // Resolve the mapped columns against the gather headers
            TraceFileXml.resolveColumns(xtGather, columnMap);
        }
        
        int numMappings = columnMap.getColumnCount();
        int wide_gather_size = xtGather.getSampleCount();
        
        if(rf_samples_current_gather)
        {
        	if(o_wide_gather_size != wide_gather_size) throw new Exception(STRINGS[28]);
        	if(xtFloatArray == null) throw new Exception(STRINGS[33]);
        	if(xtFloatArray.length != wide_gather_size) throw new Exception(STRINGS[40]);
        }

        int num_traces = xtGather.getTraceCount();
        // Write to the ensemble one trace at a time
        for (int t = 0; t < num_traces; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            
            FloatArrayWrapper array = trace.data();           
            Column_Abstract header = trace.header();

            if(setColumnEnsemble)
            {
            	for (int columnIndex = 0; columnIndex < numMappings; columnIndex++)
	            {
	                ColumnMapping.ColumnSpec m = columnMap.getColumn(columnIndex);
	
	                if (m.xtIndex >= 0)
	                {
	                	// Overlay the primitive
	                	if(m.xtType == ColumnType.XtTypeInt)
	                	{
	                		int xt_header = xtGather.getHeaderInt(t, m.xtIndex);
	                		header.putInt(m.headerKey, xt_header);
	                	}
	 
	                	else if(m.xtType == ColumnType.XtTypeFloat)
	                	{
	                		float xt_header = xtGather.getHeaderFloat(t, m.xtIndex);
		                	header.putFloat(m.headerKey, xt_header);
	                	}
	                	
	                	else if(m.xtType == ColumnType.XtTypeDouble)
	                	{
	                		double xt_header = xtGather.getHeaderDouble(t, m.xtIndex);
		                	header.putDouble(m.headerKey, xt_header);
	                	}
	                	else
	                	{
	                		double xt_header = m.defaultValue;
		                	header.putDouble(m.headerKey, xt_header);	                		
	                	}
	                }
	 
	                else
	                {
	                	// Header not in the gather, use the default value
	                	header.putDouble(m.headerKey, m.defaultValue);
	                }
	            }
            }
        	
        	if(rf_samples_current_gather)
        	{
        		float firstSampleCoord = 0;
        		
        		float sampleInterval = (float) xtGather.getSampleInterval();
        		
        		// Read the trace samples into the handle
        		xtGather.readSamples(t, tHandle, wide_gather_size);
        		
        		for(int s = 0; s < wide_gather_size; s++)
        		{
        			float sample = TraceSampling.getSample(tHandle, s);
        			
        			xtFloatArray[s] = sample;
        		}
        		
        		array.insertArray(xtFloatArray, wide_gather_size);
        	    array.setFirstSampleCoord(firstSampleCoord);
        	    array.setSampleInterval(sampleInterval);
        	}
        }
        
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        
        return true;
    }

    ///////////////// Read from XT ////////////

    /**
     * Reads a requested set of XT traces from an already-open {@link XtParadigmTraceFile}.
     *
     * <p><b>Contract:</b> positions outside the file are skipped; the file is scanned first if it has not been scanned yet.
     *
     * @param xtFile Source XT trace file.
     * @param columnMap Column mapping or {@code null}.
     * @param useRec Target ensemble.
     * @param file_pos Requested XT trace indexes.
     * @param number_of_traces Number of traces in {@code file_pos}.
     * @param setColumnEnsemble Whether to map XT headers into the ensemble dictionary.
     * @param rf_samples_current_gather Whether to copy XT sample data into the ensemble.
     * @param xtFloatArray Reusable temporary float array or {@code null}.
     * @return {@code true} on success.
     */
    public static boolean selectTraces(XtParadigmTraceFile xtFile, ColumnMapping columnMap, Ensemble useRec, long[] file_pos, int number_of_traces, boolean setColumnEnsemble, boolean rf_samples_current_gather, float[] xtFloatArray) throws Exception
    {
    	try
    	{
	    	if(xtFile == null) throw new Exception(STRINGS[45]);
	    	
	    	System.nanoTime();
	    	
	    	setColumnEnsemble = setColumnEnsemble && columnMap != null;
	    	int o_wide_gather_size = xtFile.getSampleCount();
	    	
	    	rf_samples_current_gather = rf_samples_current_gather && o_wide_gather_size > 0 && xtFloatArray != null;
	    	
	     	// Only fill in the number sent in
	     	number_of_traces = Math.min(number_of_traces, file_pos.length);
	    	
	    	// Scan the file if this has not been done yet
	    	if(xtFile.getScanCount() == 0)
	    	{
	    		if(!xtFile.scan()) throw new Exception(STRINGS[11] + xtFile.getErrorMessage());    
	    	}
	    	
	    	long fileSize = xtFile.getTraceCount();

    		XtTraceHeader xtHeader = new XtTraceHeader(xtFile);   		
    		TraceHandle xtHandle = TraceSampling.createHandle(o_wide_gather_size);
	        	
	    	xtFile.setOpenMode(STRINGS[30]);
	    	xtFile.setReadMode(STRINGS[7]);
	    	
	    	for (int i = 0; i < number_of_traces; i++)
	        {
	    		if (file_pos[i] >= 0 && file_pos[i] < fileSize)
	    		{
	    			xtFile.readTrace(xtHandle, o_wide_gather_size, 0, xtHeader, file_pos[i]);
				}
	        }
    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    		throw ex;
    	}
	    	
    	return true;
    }
    
    
    /**
     * No operation.
     */
	public void applyHeaders( Ensemble ensemble
	       					,int [] file_pos
	       					,int number_of_traces
	       					,boolean enableReflection
	       					,boolean updateBinFlag) throws Exception
	{
	
	}

}
