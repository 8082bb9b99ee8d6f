/*
 * Builds two in-memory tables for browsing an ensemble's trace groups. One table has a row per
 * group with the smallest and largest value of one header across that group's traces. The other
 * has a row per trace of the currently chosen group, with seven header values. prepareGroups must
 * run first: it has the group manager split the ensemble, sets the ready flag when at least one
 * group results, and fills both tables. The group index is shared state that is clamped into the
 * group range before use, and setGroupIndex rebuilds the trace table for the new group.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class EnsembleGroupSummary
{
    /**
     * Ensemble handed in at construction; prepareGroups makes it the group manager's parent each
     * time it runs.
     */
    protected Ensemble ensemble = null;

    /**
     * Holds the groups list that the label, clamp and table builders below all read.
     */
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

    /**
     * Position in the group manager's list of the group shown in the trace table. It may be set
     * out of range and is pulled back into 0..size-1 only by clampGroupIndex.
     */
    protected int groupIndex = 0;

    /////////////////////////////
    // Ensemble Group Table
    /////////////////////////////
    protected Table_Abstract groupTable = null;

    /**
     * These column indices are the values returned by column_append in the constructor, and they
     * are the targets of the puts in buildGroupTable.
     */
    protected int groupIdColumn = 0;

    protected int minValueColumn = 0;

    protected int maxValueColumn = 0;

    /////////////////////////////
    // Trace Table
    /////////////////////////////
    protected Table_Abstract traceTable = null;

    protected int xColumn = 0;

    protected int yColumn = 0;

    protected int depthColumn = 0;

    protected int elevationColumn = 0;

    protected int offsetColumn = 0;

    protected int timeColumn = 0;

    protected int frequencyColumn = 0;

    /**
     * Number of traces in the current group after sorting, which is also how many entries of the
     * key arrays are filled.
     */
    protected int traceCount = 0;

    /////////////////////////////
    // Key arrays
    /////////////////////////////
    protected int[] keysFirst = new int[1000];

    /**
     * Together with keysFirst, holds the x and y header values of each trace of the current group,
     * index for index with the trace table rows. Both start at 1000 entries and are replaced by
     * larger arrays when a group has more traces.
     */
    protected int[] keysSecond = new int[1000];

    /**
     * Set only by prepareGroups, and true when the manager produced at least one group. Every
     * builder and the label return early while it is false, which also keeps groups.get from being
     * called on an empty list.
     */
    protected boolean ready = false;


    /**
     * Creates both tables with their columns but adds no rows. Any exception is logged to
     * ExceptionMonitor, and column indices not yet assigned stay 0.
     */
    public EnsembleGroupSummary(Ensemble ensemble)
    {
        try
        {
            this.ensemble = ensemble;

            // Create the trace table
            traceTable = new Table_Memory();
            traceTable.setName( strings[2 ] );
            // The order of appends fixes each column's index: x, y, depth, elevation and offset as
            // Int, then time and frequency as Long, matching the puts in buildTraceTable.
            xColumn = traceTable.column_append( strings[14 ], DataType.Int );
            yColumn = traceTable.column_append( strings[9 ], DataType.Int );
            depthColumn = traceTable.column_append( strings[11 ], DataType.Int );
            elevationColumn = traceTable.column_append( strings[20 ], DataType.Int );
            offsetColumn = traceTable.column_append( strings[8 ], DataType.Int );
            timeColumn = traceTable.column_append( strings[3 ], DataType.Long );
            frequencyColumn = traceTable.column_append( strings[19 ], DataType.Long );

            // Create the group table
            groupTable = new Table_Memory();
            groupTable.setName( strings[21 ] );
            // The group table gets three Int columns: group id, then the minimum and maximum
            // header value found across the group's traces.
            groupIdColumn = groupTable.column_append( strings[2 ], DataType.Int );
            minValueColumn = groupTable.column_append( strings[15 ], DataType.Int );
            maxValueColumn = groupTable.column_append( strings[23 ], DataType.Int );
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    public Table_Abstract getTraceTable()
    {
        return traceTable;
    }


    public Table_Abstract getGroupTable()
    {
        return groupTable;
    }


    public int getGroupIndex()
    {
        return this.groupIndex;
    }


    /**
     * Rebuilds the trace table right away, so the new value need not be in range; buildTraceTable
     * clamps it first once groups are ready.
     */
    public void setGroupIndex( int groupIndex )
    {
        this.groupIndex = groupIndex;
        this.buildTraceTable();
    }


    public boolean isReady()
    {
        return this.ready;
    }


    /**
     * Shows a red message while no groups exist; otherwise it shows the current group's id in blue
     * through a format string from the string table.
     */
    public void showGroupLabel( JLabel label )
    {
        try
        {
            if ( !ready )
            {
                label.setText( strings[5 ] );
                label.setForeground( Color.red );
                return;
            }

            // Clamping before get keeps a stale index from throwing; for example, index 5 with
            // three groups reads group 2.
            clampGroupIndex();

            EnsembleGroupManager.GroupInfo currentGroup = (EnsembleGroupManager.GroupInfo) groupManager.groups.get( groupIndex );

            label.setForeground( Color.blue );
            label.setText( String.format( strings[7 ], currentGroup.id ) );
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Pulls groupIndex into 0..size-1, so -1 becomes 0 and 7 with three groups becomes 2. It does
     * nothing before groups are ready, and because ready implies at least one group, the upper
     * bound is never below zero.
     */
    protected void clampGroupIndex()
    {
        try
        {
            if ( !ready )
                return;

            groupIndex = Math.max( groupIndex, 0 );
            groupIndex = Math.min( groupIndex, groupManager.groups.size() - 1 );
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    public void prepareGroups()
    {
        try
        {
            // Reset the group info
            groupIndex = 0;

            // Update the group manager for this ensemble
            groupManager.setParentEnsemble( ensemble );
            // The parent ensemble is set just before this call, so the groups are prepared from
            // this summary's ensemble.
            groupManager.prepareGroupsBasedOnInteger( strings[24 ], strings[18 ] );

            // Tell whether the groups are ready to be processed
            ready = ( groupManager.groups.size() > 0 );

            if ( !ready )
                return;

            // Fill the tables
            buildGroupTable();
            // Both builders return early unless ready is true, so they must follow the flag
            // assignment above; the trace table shows the group at the index just reset to 0.
            buildTraceTable();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Clears and refills the group table with one row per group. For a group whose traces carry
     * header values 5, 3 and 9, the row gets min 3 and max 9.
     */
    public void buildGroupTable()
    {
        boolean suppressing = GeometryTabs.isActive();

        try
        {
            // Reset the table contents
            groupTable.row_clear( false );

            if ( !ready )
                return;

            // Go through each group, one at a time
            for ( int i_group = 0; i_group < groupManager.groups.size(); ++i_group )
            {
                EnsembleGroupManager.GroupInfo currentGroup = (EnsembleGroupManager.GroupInfo) groupManager.groups.get( i_group );

                int groupId = currentGroup.id;

                Ensemble ensemble = currentGroup.ensemble;

                // Get the header whose range is collected
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                // The header index is looked up per group because each group carries its own
                // ensemble and dictionary.
                int groupIdHeader = dictionary.getEntryIndex( strings[6 ], strings[12 ] );

                // Starting at the extreme int values lets the first trace set both bounds. A group
                // with no traces keeps MAX_VALUE as its min and MIN_VALUE as its max.
                int minValue = Integer.MAX_VALUE;

                int maxValue = Integer.MIN_VALUE;

                // Go through this group, one trace at a time
                for ( int i_trace = 0; !suppressing && i_trace < ensemble.traceCount(); ++i_trace )
                {
                    EnsembleTrace trace = ensemble.trace( i_trace );

                    int value = trace.header().getInt( groupIdHeader );

                    minValue = Math.min( minValue, value );
                    maxValue = Math.max( maxValue, value );

                }

                if ( suppressing )
                    return;

                // Add this group's data to the table
                int i_row = groupTable.row_increment();
                groupTable.putInt( i_row, groupIdColumn, groupId );
                groupTable.putInt( i_row, minValueColumn, minValue );
                groupTable.putInt( i_row, maxValueColumn, maxValue );

            } // end loop of groups
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }

    }


    /*****************************************
     * Builds the table for the current group.
     *****************************************/
    public void buildTraceTable()
    {
        boolean suppressing = GeometryTabs.isSuppressed();
        try
        {
            // Reset the table contents
            traceTable.row_clear( false );

            if ( !ready )
                return;

            // Use the current group index
            clampGroupIndex();

            // This get stays in range after clampGroupIndex, because ready guarantees a non-empty
            // list.
            EnsembleGroupManager.GroupInfo currentGroup = (EnsembleGroupManager.GroupInfo) groupManager.groups.get( groupIndex );

            // Sort the traces of the current group on two header keys
            Ensemble ensemble = currentGroup.ensemble;

            try
            {
                // The count is read after sorting, and the rows below are read by trace index, so
                // they come out in the order sortInt leaves the traces.
                ensemble.sortInt( 0, strings[6 ], strings[14 ], strings[6 ], strings[17 ] );
                traceCount = ensemble.traceCount();

                // Make sure we have enough array size
                if ( traceCount > keysFirst.length )
                {
                    // The arrays grow only when needed, with 200 spare entries; for example, 1200
                    // traces on 1000-entry arrays gives new arrays of 1400. Old contents are not
                    // copied, since the loop below rewrites entries 0 to traceCount-1.
                    keysFirst = new int[traceCount + 200];
                    keysSecond = new int[traceCount + 200];
                }
            }
            catch ( Exception e1 )
            {
                throw e1;
            }

            // Dump the traces one at a time
            int xHeader = ensemble.dictionary().getEntryIndex( strings[6 ], strings[14 ] );
            // Header indices are looked up once, before the loop. x, y, depth and elevation share
            // one first argument, offset uses a second, and time and frequency a third.
            int yHeader = ensemble.dictionary().getEntryIndex( strings[6 ], strings[9 ] );
            int depthHeader = ensemble.dictionary().getEntryIndex( strings[6 ], strings[0 ] );
            int elevationHeader = ensemble.dictionary().getEntryIndex( strings[6 ], strings[4 ] );
            int offsetHeader = ensemble.dictionary().getEntryIndex( strings[22 ], strings[10 ] );
            int timeHeader = ensemble.dictionary().getEntryIndex( strings[16 ], strings[1 ] );
            int frequencyHeader = ensemble.dictionary().getEntryIndex( strings[16 ], strings[13 ] );

            for ( int i_trace = 0; i_trace < traceCount; ++i_trace )
            {
                // The table was cleared above, so row i_trace holds trace i_trace.
                int i_row = traceTable.row_increment();

                Column_Abstract traceHeader = ensemble.trace( i_trace ).header();

                // Put in the key values
                int key1 = traceHeader.getInt( xHeader );
                int key2 = traceHeader.getInt( yHeader );

                try
                {
                    // The same x and y values go into the key arrays and into the first two
                    // columns.
                    keysFirst[i_trace] = key1;
                    keysSecond[i_trace] = key2;

                    // Put in the data that we want to display
                    traceTable.putInt( i_row, xColumn, traceHeader.getInt( xHeader ) );
                    traceTable.putInt( i_row, yColumn, traceHeader.getInt( yHeader ) );
                    traceTable.putInt( i_row, depthColumn, traceHeader.getInt( depthHeader ) );
                    traceTable.putInt( i_row, elevationColumn, traceHeader.getInt( elevationHeader ) );
                    traceTable.putInt( i_row, offsetColumn, traceHeader.getInt( offsetHeader ) );
                    // Time and frequency are read and stored as long, to match the Long columns
                    // created in the constructor.
                    traceTable.putLong( i_row, timeColumn, traceHeader.getLong( timeHeader ) );
                    traceTable.putLong( i_row, frequencyColumn, traceHeader.getLong( frequencyHeader ) );
                }
                catch ( Exception e )
                {
                    throw e;
                }

                if ( !suppressing )
                    return;

            } // end loop over traces in group

        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }

    /** Strings contained in this class. */
    private static final String[] strings;


    /**
     * Runs once at class load and fills the table used by every member above. count advances once
     * per chunk, so the chunks of both parts together must number 25, or the array write throws.
     */
    static
    {
        String[] decoded = new String[25];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 7;
        int position = -1;
        int key = 53;
        boolean lastPart = false;

        // Each chunk is preceded by its length; a second encoded part follows the first
        while ( true )
        {
            // Starting position at -1 makes this step land on index 0 for the first chunk, whose
            // length comes from chunkLength; for each later chunk it skips that chunk's length
            // character.
            position++;
            // Math.min keeps the last chunk from reading past the end of the source.
            decoded[count++] = decode( source.substring( position, Math.min(position + chunkLength, source.length()) ), key );
            position += chunkLength;

            if ( position < sourceLength )
            {
                // The character right after a chunk is read as the next chunk's length.
                chunkLength = source.charAt( position );
                continue;
            }

            if ( lastPart )
                break;

            // When the first part runs out, the same loop restarts on the second part with its own
            // starting chunk length and key; lastPart stops the loop when that part runs out too.
            source = "";
            sourceLength = source.length();
            chunkLength = 15;
            position = -1;
            key = 34;
            lastPart = true;
        }

        strings = decoded;
    }


    /**
     * XORs each character with key ^ mask, where the mask cycles through seven values by position,
     * so positions 0, 7 and 14 share a mask. Applying it twice with the same key gives back the
     * input, and the result is interned so equal strings share one instance.
     */
    private static String decode( String chunk, int key )
    {
        char[] chars = chunk.toCharArray();

        for ( int i = 0; i < chars.length; ++i )
        {
            int mask;
            switch ( i % 7 )
            {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
        }

        return new String( chars ).intern();
    }
}
