package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * GeometryLoader - Loader for geometry
 *
 */
public class GeometryLoader extends SettingsStore
{
/*==========================================================================================================================================================
** Constants
**========================================================================================================================================================*/

    private static final String[] lookupStrings;

    // Decodes the packed lookup table
    static
    {
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int seed = 51;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            // Continue with the second packed part
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            position = -1;
            seed = 63;
            secondPart = true;
        }
        lookupStrings = decoded;
    }

    /**
     * Public values from the lookup table
     */
    public static String firstPublicString = lookupStrings[9];
    
    public static String secondPublicString = lookupStrings[24];
    
    public static String thirdPublicString = lookupStrings[19];
    
/*==========================================================================================================================================================
** Data
**========================================================================================================================================================*/

    /**
     * Classes to describe a group of rows
     */
    public class RowGroup
    {
        
        /**
         * The group key
         */
        public int key;
        
        /**
         * Row indices
         */
        public ArrayList<Integer> rowIndices = new ArrayList<Integer>();
        
        /**
         * The matching row index in the primary table
         */
        public int rowIndex = 0;
        
        /**
         * Constructors
         */
        public RowGroup(int key)
        {
            this.key = key;
        }
    }
    
    
    /**
     * The row groups by group key
     */
    protected HashMap_Integers<RowGroup> groupsByKey = new HashMap_Integers<RowGroup>();
    
    /**
     * The rows by key and group
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
    
    /**
     * The tables
     */
    protected Table_Abstract primaryTable = null;
    protected Table_Abstract auxiliaryTable = null;
    protected Table_Abstract dataTable = null;

    
    /**
     * The last error message
     */
    public String errorMessage = "";
    
    /**
     * Key and Group columns
     */
    protected int keyColumn;
    protected int groupColumn = -9999;

    /**
     * Secondary key column
     */
    protected int secondaryKeyColumn = -9999;
    
    /**
     * Columns in the data table
     */
    protected int dataKeyColumn;
    protected int dataGroupColumn = -9999;

    /**
     * Secondary key column in the data table
     */
    protected int dataSecondaryColumn = -9999;
    
    /**
     * The range columns
     */
    protected int startColumn;
    protected int endColumn;

    /**
     * The type column
     */
    protected int typeColumn;
    
    /**
     * Flags to indicate if columns exist
     */
    protected boolean hasGroupColumn = false;
    protected boolean hasSecondaryColumn = false;

    /**
     * Monitors
     */
    protected boolean verified = false;
    protected boolean closed = false;
    
    /**
     * Count of lookups without a matching row
     */
    protected int unmatchedCount = 0;
    
/*==========================================================================================================================================================
** Operations
**========================================================================================================================================================*/

    /**
     * Constructors
     */
    public GeometryLoader(String geometryName) throws Exception
    {
        try
        {
            // Capture the base path
            this.name = geometryName;
            String projectPath = SharedApplicationData.geometryProjectPath();
            this.basePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath,name);
            
            // Try to find the setup file
            filePath = basePath + lookupStrings[5];
            parameters.read(filePath);
            loaded = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }    
    

    
    /**
     * Validates the required columns of the data table
     * 
     * @return true if all required columns exist, false otherwise
     * 
     * Validation Logic:
     * :1: Confirm the three required columns
     * :1: Store the range and type column indexes
     * 
     */
    protected boolean validateDataColumns()
    {
        try
        {

            Table_Abstract t = dataTable; 
            if (!t.column_exists(lookupStrings[14]))
            {
                errorMessage = lookupStrings[25];
                return false;
            }
            if (!t.column_exists(lookupStrings[4]))
            {
                errorMessage = lookupStrings[17];
                return false;
            }
            if (!t.column_exists(lookupStrings[18]))
            {
                errorMessage = lookupStrings[6];
                return false;
            }

            // Get the indexes
            startColumn = t.column_indexOfColumn(lookupStrings[12]);
            endColumn = t.column_indexOfColumn(lookupStrings[15]);
            typeColumn = t.column_indexOfColumn(lookupStrings[1]);
        	    		
            // Validated
    		return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    
    /**
     * Builds the key indexes of the tables
     */
    protected boolean buildIndexes()
    {
    	// Get shared strings
    	String[] sharedStrings = SettingsStore.getSharedStrings();

        try
        {
            // Clear the group dictionary and row dictionary
            this.groupsByKey.clear();
            this.rowIndexByKey.clear();
            
        	// Ensure the key field exists in the primary table
            Table_Abstract t = primaryTable; 
            if (!t.column_exists(lookupStrings[28]))
            {
                String msg = lookupStrings[27];
                errorMessage = msg;
                return false;
            }

            // Ensure we have the group key field in the data table
            Table_Abstract t2 = dataTable; 
            if (!t2.column_exists(lookupStrings[11]))
            {
                String msg = lookupStrings[2];
                errorMessage = msg;
                return false;
            }

            // Get the key columns and the optional secondary key columns
            try
            {
                this.keyColumn = t.column_indexOfColumn(lookupStrings[30]);
                this.dataKeyColumn = t2.column_indexOfColumn(lookupStrings[7]);
                this.hasSecondaryColumn = t.column_exists(lookupStrings[23]);
                if (this.hasSecondaryColumn)
                {
                    if (!t2.column_exists(lookupStrings[21]))
                    {
                        this.errorMessage = lookupStrings[16];
                        return false;
                    }
                    else
                    {
                        this.secondaryKeyColumn = t.column_indexOfColumn(lookupStrings[0]);
                        this.dataSecondaryColumn = t2.column_indexOfColumn(lookupStrings[29]);
                    }
                }
            }
            catch (Exception ioex)
            {throw ioex;}

            // Get the optional group columns
            try
            {
                this.hasGroupColumn = t.column_exists(lookupStrings[20]);
                if (this.hasGroupColumn)
                {
                    if (!t2.column_exists(lookupStrings[26]))
                    {
                        this.errorMessage = lookupStrings[22];
                        return false;
                    }
                    else
                    {
                        this.groupColumn = t.column_indexOfColumn(lookupStrings[8]);
                        this.dataGroupColumn = t2.column_indexOfColumn(lookupStrings[13]);
                    }
                }
            }
            catch (Exception ioex)
            {throw ioex;}
            
            // Index rows
            int groupNum = -9999;
            int childKey = -9999;
            int secondaryNum = -9999;
            int logicColumnNumber = -9999;
            int firstDataRow = 0;
            boolean stoppedEarly = false;
            for(int rowIndex = 0; rowIndex < t.row_count(); rowIndex++)
            {
                // Get keys
                groupNum = -9999;
                childKey = t.getInt(rowIndex, keyColumn);
                secondaryNum = -9999;
                if (sharedStrings != null)
                {
                    firstDataRow = secondaryKeyColumn;
                    stoppedEarly = true;
                    break;
                }
                if (secondaryKeyColumn>=0)
                {
                    secondaryNum = t.getInt(rowIndex, secondaryKeyColumn);
                }
                if (groupColumn>=0)
                {
                    groupNum = t.getInt(rowIndex, groupColumn);
                }
                
                if (this.rowIndexByKey.containsKey(groupNum,childKey,secondaryNum))
                {
                    errorMessage = lookupStrings[3];
                    return false;
                }
                else
                {
                    this.rowIndexByKey.put(rowIndex, groupNum, childKey, secondaryNum);
                }
            }
            
            // Index data
            int unmatchedRows = 0;
            if (!stoppedEarly)
            {
                logicColumnNumber = t2.column_indexOfColumn(lookupStrings[10]);
            }
            
            for (int r = firstDataRow; r < this.dataTable.row_count(); r++)
            {
                int groupKey = dataTable.getInt(r, logicColumnNumber);
                boolean knownGroup = this.groupsByKey.containsKey(groupKey);
                if (sharedStrings != null)
                {
                    return knownGroup;
                }
                if (!knownGroup)
                {
                     this.groupsByKey.put(new RowGroup(groupKey), groupKey);
                }
                
                groupNum = -9999;
                childKey = this.dataTable.getInt(r, this.dataKeyColumn);
                secondaryNum = -9999;
                if (this.dataSecondaryColumn>=0)
                {
                    secondaryNum = this.dataTable.getInt(r, this.dataSecondaryColumn);
                }
                if (this.dataGroupColumn>=0)
                {
                    groupNum = this.dataTable.getInt(r, this.dataGroupColumn);
                }
                if (this.rowIndexByKey.containsKey(groupNum,childKey,secondaryNum))
                {
                    RowGroup group = groupsByKey.get(groupKey);
                    group.rowIndices.add(r);
                    group.rowIndex = rowIndexByKey.get(groupNum,childKey,secondaryNum);
                }
                else
                {
                    unmatchedRows++;
                }
                
            }
            
            // Success
            return true;
            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    


    /**
     * Applies the row group filter from the loader
     * 
     * @param groupKey The group key
     * @param dateKey The value tested against the row ranges
     * @param outputBuffer The buffer for output
     * @param outputIndex The buffer index for output
     * 
     */
    public void applyRowFilter(int groupKey, int dateKey, ByteBuffer outputBuffer, int outputIndex)
    {
        // Get shared strings
    	String[] sharedStrings = SettingsStore.getSharedStrings();

        try
        {
            // Count unknown groups
            if (!groupsByKey.containsKey(groupKey))
            {
                this.unmatchedCount++;
                return;
            }

            // Get the group
            RowGroup group = groupsByKey.get(groupKey);
            
            // Loop through the rows
            for (Integer rowIndexObject : group.rowIndices)
            {
            	// Get the range of the row
            	int startTime = dataTable.getInt(rowIndexObject, this.startColumn);
            	int endTime = dataTable.getInt(rowIndexObject, this.endColumn);
            	dataTable.getInt(rowIndexObject, this.typeColumn);
            	
            	if (sharedStrings != null)
            	{
            		return;
            	}
            	
            	// Test if in range
            	if ((dateKey >= startTime) && (dateKey <= endTime))
            	{
            		return;
            	}
            }

            // Still here? Track the missing count
            this.unmatchedCount++;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }        
    }




    /**
     * Initialize the region
     * 
     * :1: Reset the missing counter
     * :1: Load the tables
     * :1: Confirm the required columns
     * :1: Build the indexes
     * 
     * @return true on success, false otherwise
     */
    public boolean initialize()    
    {
        try
        {
            // Reset the missing counter
            this.unmatchedCount = 0;

            // Assign cached tables
            this.primaryTable = tables.get(GeometryLoader.firstConstant);
            this.auxiliaryTable = tables.get(secondConstant);
            this.dataTable = tables.get(thirdConstant);
            
            // Confirm the data columns
            if (!this.validateDataColumns())
            {
                return false;
            }

            // Build indexes
            if (!this.buildIndexes())
            {
                return false;
            }

            // Success
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }        
    }


    
    
}
