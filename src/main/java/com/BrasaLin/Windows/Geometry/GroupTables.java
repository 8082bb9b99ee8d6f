/*
 * Splits an Ensemble into groups by an integer header using EnsembleGroupManager and mirrors the
 * result into two in-memory tables. One table has a row per group with its id and the minimum and
 * maximum of a header. The other has a row per trace of the selected group, with seven header
 * values. prepare must run first: it builds the groups, sets valid and fills both tables, and
 * setGroupIndex then refills the trace table for another group. With zero groups valid is false,
 * the fill methods return early and updateLabel shows a red message.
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

public class GroupTables {
    
	/**
	 * The parent dataset
	 */
    protected Ensemble ensemble;
    
    /**
     * The data grouper that identifies the groups in the ensemble.
     */
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
    
    /**
     * The index of the currently selected data group.
     */
	protected int groupIndex;
    
    /**
     * This variable indicates if the current state is valid. It is invalid
     * if the group manager identifies zero groups.
     */
    protected boolean valid = false;
    
    /**
     * The table with the header value range of every data group.
     */
    protected Table_Abstract groupTable;
    /**
     * The column index in the {@link #groupTable} that identifies the data group
     * integer for every table row.
     */
    protected int groupIdColumn;
    /**
     * The column index in the {@link #groupTable} that holds the
     * minimum header value in the data group.
     */
    protected int minColumn;
    /**
     * The column index in the {@link #groupTable} that holds the
     * maximum header value in the data group.
     */
    protected int maxColumn;
    
    /**
     * The table with header values of every trace in the currently selected
     * data group.
     */
    protected Table_Abstract traceTable;
    /**
     * These are column indices into traceTable in append order; the first five are int columns and
     * the last two are long.
     */
    protected int colFirst;
    protected int colSecond;
    protected int colThird;
    protected int colFourth;
    protected int colFifth;
    protected int colSixth;
    protected int colSeventh;
    
    /**
     * The constructor only creates both tables and their columns; the ensemble is stored but not
     * grouped until prepare runs.
     */
    public GroupTables(Ensemble ensemble) {
    	try {
    		this.ensemble = ensemble;
    		traceTable = new Table_Memory();
            {String[] t1 = strings;
	    		traceTable.setName(t1[17]);
	    		colFirst = traceTable.column_append(t1[10], DataType.Int);
	    		colSecond = traceTable.column_append(t1[8], DataType.Int);
	    		colThird = traceTable.column_append(t1[21], DataType.Int);
	    		colFourth = traceTable.column_append(t1[5], DataType.Int);
	    		colFifth = traceTable.column_append(t1[16], DataType.Int);
	    		colSixth = traceTable.column_append(t1[18], DataType.Long);
	    		colSeventh = traceTable.column_append(t1[23], DataType.Long);
	    		
	    		groupTable = new Table_Memory();
	            groupTable.setName(t1[6]);
	    		groupIdColumn = groupTable.column_append(t1[19], DataType.Int);
	    		minColumn = groupTable.column_append(t1[3], DataType.Int);
	    		maxColumn = groupTable.column_append(t1[7], DataType.Int);
            }
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
	public Table_Abstract getTraceTable() {return traceTable;}
	public Table_Abstract getGroupTable() {return groupTable;}
	
	public int getGroupIndex() {return groupIndex;}
	/**
	 * No range check happens here; fillTraceTable clamps the index when groups exist. For example,
	 * 7 with three groups becomes 2.
	 */
	public void setGroupIndex(int index) {
		groupIndex = index;
		fillTraceTable();
	}
	
	public boolean isValid() {return valid;}
	
	public void updateLabel(JLabel label) {
		try {
			if (!valid) {
				label.setText(strings[0]);
				label.setForeground(Color.red);
			} else {
				clampGroupIndex();
				EnsembleGroupManager.GroupInfo info = groupManager.groups.get(groupIndex);
				label.setForeground(Color.blue);
				// The group's integer value is formatted into strings[14].
				label.setText(String.format(strings[14], info.value));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * When valid there is at least one group, so the upper bound is never negative. For example,
	 * -4 becomes 0, and 9 with five groups becomes 4.
	 */
	protected void clampGroupIndex() {
		try {
			if (!valid) return;
			groupIndex = Math.max(groupIndex, 0);
			groupIndex = Math.min(groupIndex, groupManager.groups.size()-1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The index resets to 0 before regrouping. If no groups are found, the method returns before
	 * either fill, so both tables keep whatever rows they held before.
	 */
	public void prepare() {
		try {
			groupIndex = 0;
			groupManager.setParentEnsemble(ensemble);
			groupManager.prepareGroupsBasedOnInteger(strings[2], strings[19]);
			valid = groupManager.groups.size() > 0;
			if (!valid) return;
			fillGroupTable();
			fillTraceTable();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The table is cleared even when invalid. Min and max start at the opposite extremes, so a
	 * group with no traces would show Integer.MAX_VALUE as min and Integer.MIN_VALUE as max. For
	 * example, values 12, 5 and 9 give min 5 and max 12.
	 */
	public void fillGroupTable() {
		try {
            {groupTable.row_clear(false);
            if (!valid) return;
            for (int groupNo = 0; groupNo < groupManager.groups.size(); groupNo++) {
            	EnsembleGroupManager.GroupInfo info = groupManager.groups.get(groupNo);
            	int groupId = info.value;
            	Ensemble groupEnsemble = info.ensemble;
            	EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
            	String[] t1 = strings;
            	int headerIndex = dictionary.getEntryIndex(t1[4], t1[1]);
            	int minValue = Integer.MAX_VALUE; 
            	int maxValue = Integer.MIN_VALUE;
            	
            	for (int traceNo = 0; traceNo < groupEnsemble.traceCount(); traceNo++) {
            		EnsembleTrace trace = groupEnsemble.trace(traceNo);
            		int value = trace.header().getInt(headerIndex);
            		minValue = Math.min(minValue, value);
            		maxValue = Math.max(maxValue, value);
            	}
            	
            	int row = groupTable.row_increment();
            	groupTable.putInt(row, groupIdColumn, groupId);
            	groupTable.putInt(row, minColumn, minValue);
            	groupTable.putInt(row, maxColumn, maxValue);
            }};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * These buffers hold the first two header values per trace of the current group. Only the
	 * first traceCount entries are current; later entries keep values from earlier fills.
	 */
	protected int traceCount = 0;
	protected int[] firstValues = new int[1000];
	protected int[] secondValues = new int[1000];

	public void fillTraceTable() {
		try {
            {traceTable.row_clear(false);
            if (!valid) return;
            clampGroupIndex();
            EnsembleGroupManager.GroupInfo info = groupManager.groups.get(groupIndex);
            Ensemble groupEnsemble = info.ensemble;
            
            {String[] t1 = strings;
	            try {
					// Sorting reorders the group's traces in place, so the table rows and the
					// buffers follow the sorted order. A sort failure is rethrown to the outer
					// catch and leaves the just-cleared table empty.
					groupEnsemble.sortInt(0, t1[2], t1[10], t1[2], t1[22]);
	            } catch (Exception ex) {
	    			throw passThrough(ex);
				}
	            traceCount = groupEnsemble.traceCount();
	            // When the buffers are too small they are replaced without copying. For example,
	            // 1500 traces gives arrays of 1700.
	            if (traceCount > firstValues.length) {
	                firstValues = new int[traceCount + 200];
	                secondValues = new int[traceCount + 200];
	            }
	            EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
	            int firstHeader = dictionary.getEntryIndex(t1[2], t1[10]);
	            int secondHeader = groupEnsemble.dictionary().getEntryIndex(t1[2], t1[22]);
	            int thirdHeader = groupEnsemble.dictionary().getEntryIndex(t1[2], t1[13]);
	            int fourthHeader = groupEnsemble.dictionary().getEntryIndex(t1[2], t1[15]);
	            int fifthHeader = groupEnsemble.dictionary().getEntryIndex(t1[9], t1[24]);
	            int sixthHeader = groupEnsemble.dictionary().getEntryIndex(t1[20], t1[11]);
	            int seventhHeader = groupEnsemble.dictionary().getEntryIndex(t1[20], t1[12]);
	            
	            // Each trace gets one table row, in the same order as its index in the buffers.
	            for (int traceNo = 0; traceNo < traceCount; traceNo++) {
	            	int row = traceTable.row_increment();
	            	EnsembleTrace trace = groupEnsemble.trace(traceNo);
	            	Column_Abstract header = trace.header();
	            	int firstValue = header.getInt(firstHeader);
	            	int secondValue = header.getInt(secondHeader);
		            firstValues[traceNo] = firstValue;
		            secondValues[traceNo] = secondValue;
		            
		            traceTable.putInt(row, colFirst, header.getInt(firstHeader));
		            traceTable.putInt(row, colSecond, header.getInt(secondHeader));
		            traceTable.putInt(row, colThird, header.getInt(thirdHeader));
		            traceTable.putInt(row, colFourth, header.getInt(fourthHeader));
		            traceTable.putInt(row, colFifth, header.getInt(fifthHeader));
			        // The last two headers are read and stored as long values to match their Long
			        // columns.
			        traceTable.putLong(row, colSixth, header.getLong(sixthHeader));
			        traceTable.putLong(row, colSeventh, header.getLong(seventhHeader));
	            } // next trace no
            }};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * This holds 25 texts built by the same segment scheme, starting with length 13 and key 105,
	 * then switching to the second source with length 15 and key 39.
	 */
	private static final String[] strings;
	/**
	 * The method returns its argument, so throw passThrough(ex) rethrows the same exception object
	 * unchanged.
	 */
	private static Exception passThrough(Exception ex) {return ex;}
	static {
		String[] k = new String[25];
		int number = 0;
		String y = "";
		int length = y.length();
		char numberStep = 13;
		int key = 105;
		boolean lastPart = false;
		int i = -1;
		while (true) {
			i += 1;
			char[] chars = y.substring(i, Math.min(i + numberStep, y.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ (j%7==0?124:j%7==1?83:j%7==2?80:j%7==3?50:j%7==4?110:j%7==5?12:102)));
			}
			k[number++] = new String(chars).intern();
			i += numberStep;
			if (i < length) {
				numberStep = y.charAt(i);
			} else if (!lastPart) {
				// the second encoded block is decoded with its own key
				y = "";
				length = y.length();
				numberStep = 15;
				key = 39;
				i = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = k;
	}
}
