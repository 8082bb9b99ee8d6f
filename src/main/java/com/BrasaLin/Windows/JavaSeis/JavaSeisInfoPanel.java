/*
 * Shows the metadata of a JavaSeis dataset chosen in a file path widget, inside a Swing tabbed
 * panel. When the widget notifies the panel, loadFileInfo opens the dataset with Seisio. It fills
 * a summary table, a per-axis sampling table and a trace property table, and refills the three
 * axis combo boxes with one entry per index of axes five, four and three. loadRawHeaders then
 * reads one frame through a JavaSeisWrapper and shows its raw headers. The updating flag stops
 * combo events raised during refilling from reloading headers, and all visible text comes from a
 * string table built once in the static initializer.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

/**
 * Implements ItemListener for the three axis combos and GenericObjectListener.Listener for file
 * selection notifications. As an ApplicationFrame, a host can show it as a tab whose title,
 * description and help key come from the string table.
 */
public class JavaSeisInfoPanel extends JTabbedPane implements ItemListener,GenericObjectListener.Listener,ApplicationFrame 
{
	//==============================================================================================
	/** returns application frame tab title */
	@Override
	public String getTitle() { return stringTable[26]; }
 
	//==============================================================================================
	/** returns help text for application frame tab */
	@Override
	public String getDescription() { return stringTable[27]; }
 
	//==============================================================================================
	/** returns application frame icon name */
	@Override
	public String getHelpKey() { return stringTable[25]; }

	//==============================================================================================
	/** is tab closeable */
	@Override
	public boolean isFrameEnabled()  { return true; }
			
	/** main file selector panel */
	protected FilePathWidget fileSelector; 
	
	/** trace properties table */
	protected JTable tracePropertiesTable = new JTable(); 
	
	/** file attributes summary table */
	protected JTable summaryTable = new JTable(); 
	
	/** axis definition table */
	protected JTable axisTable = new JTable(); 

	/** table containing raw JavaSeis trace headers for display */
	protected JTable rawHeaderTable = new JTable();
	
	/** fifth axis label */
	protected JLabel fifthAxisLabel = new JLabel(stringTable[12], SwingConstants.RIGHT);
	
	/** fourth axis label */
	protected JLabel fourthAxisLabel = new JLabel(stringTable[38], SwingConstants.RIGHT);
	
	/** third axis label */
	protected JLabel thirdAxisLabel = new JLabel(stringTable[38], SwingConstants.RIGHT);

	/** fifth axis combo box */
	protected JComboBox<String> fifthAxisCombo = new JComboBox<String>();
	
	/** fourth axis combo box */
	protected JComboBox<String> fourthAxisCombo = new JComboBox<String>(); 
	
	/** third axis combo box */
	protected JComboBox<String> thirdAxisCombo = new JComboBox<String>(); 
	
	/** JavaSeis data wrapper used for raw headers */
	protected JavaSeisWrapper javaSeisWrapper = new JavaSeisWrapper(); 

	/** updating flag */
	protected boolean updating = true;

	//==============================================================================================
	/** shared refraction data */
	private static RefractionSession[] sharedData = null;

	//==============================================================================================
    /** string table */
    private static final String[] stringTable; 

    //==============================================================================================
    /** initializes string table */
    static
    {
    	String t;
    	// n is the capacity of the table; the getters, labels and loaders index it up to 40, so
    	// every index used in the class must stay below n.
    	int n = 41;
    	String[] strings = new String[n];
    	int stringTableLength = 0;
    	String stringTablePacked = "";
    	int stringTablePackedLength = stringTablePacked.length();
    	int stringTablePackedIndex = -1;
    	// base is the XOR key of the first packed part and l is the length of its first entry; the
    	// length of each later entry is read from the packed text itself.
    	int base = 111;
    	int l = 5;
    	boolean lastPart = false;

    	// Empties the static shared session slot before any panel exists, so loadFileInfo runs its
    	// full path unless setSharedData is called later.
    	setSharedData(null);

    	while(true)
    	{
	    	// Steps past the length character that precedes each entry; for the first entry there
	    	// is no such character, so the index moves from -1 to 0 and l supplies the length.
	    	stringTablePackedIndex++;
	    	// Math.min clamps the end index so a final entry shorter than l cannot read past the
	    	// packed text.
	    	t = stringTablePacked.substring(stringTablePackedIndex,Math.min(stringTablePackedIndex+l, stringTablePacked.length()));
	    	char[] chars = t.toCharArray();

	    	for(int i=0;i<chars.length;i++) 
	    	{
	    		int offset = (chars[i]);
	    		// The key for a character depends on its position within the entry modulo 7, so
	    		// positions 0 and 7 share a key, as do 1 and 8.
	    		int o = (i % 7);

	    		switch(o)
	    		{
	    			case 0:
	    				// Each case XORs the character code with base XORed with a constant; with
	    				// base 111 and constant 9 the key is 102. Cases 1 and 3 use the same
	    				// constant, so those two positions share a key.
	    				offset = offset ^ (base ^ (9));
	    			break;
	    			case 1:
	    				offset = offset ^ (base ^ (45));
	    			break;
	    			case 2:
	    				offset = offset ^ (base ^ (95));
	    			break;
	    			case 3:
	    				offset = offset ^ (base ^ (45));
	    			break;
	    			case 4:
	    				offset = offset ^ (base ^ (89));
	    			break;
	    			case 5:
	    				offset = offset ^ (base ^ (68));
	    			break;
	    			default:
	    				offset = offset ^ (base ^ (18));
	    			break;
	    		}
	    		chars[i] = ((char)(offset));
	    	}

	    	// intern makes equal entries share one String instance.
	    	t = new String(chars).intern();

	    	// Entries fill strings in the order they are read, so both packed parts together must
	    	// hold at most n entries, or this store throws ArrayIndexOutOfBoundsException.
	    	strings[stringTableLength++] = t;
	    	// Moves to the character right after the entry, which holds the length of the next
	    	// entry.
	    	stringTablePackedIndex = stringTablePackedIndex + l;

	    	// each entry is preceded by its length
	    	if(stringTablePackedIndex < stringTablePackedLength)
	    	{
	    		// The length is the numeric code of that character.
	    		l = stringTablePacked.charAt(stringTablePackedIndex);
	    		continue;
	    	}

	    	// The loop ends only after the second part is used up; entries from both parts
	    	// continue one index sequence in strings.
	    	if(lastPart)
	    	{
	    		break;
	    	}

	    	// second packed part, decoded with another key
	    	stringTablePacked = "";
	    	// Resets the cursor for the second part: a new first length, a new key base, and an
	    	// index of -1 so the next increment lands on 0.
	    	stringTablePackedLength = stringTablePacked.length();
	    	l = 10;
	    	base = 83;
	    	stringTablePackedIndex = -1;
	    	lastPart = true;
    	}

    	// The final field is assigned once, after every entry has been stored.
    	stringTable = strings;
    }

	//==============================================================================================
	/** constructor */
	public JavaSeisInfoPanel()
	{
		try
		{
			// A failure while building the UI is reported to ExceptionMonitor instead of being
			// thrown, so constructing the panel does not fail.
			addTab(stringTable[5],createMainPanel());
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}	
	}

	//==============================================================================================
	/** creates main file info panel */
	protected JComponent createMainPanel()
    {
		try 
		{
			// The left side holds the file selector above a tabbed pane with the sampling tables
			// and trace properties; the right side holds the axis selectors and the raw header
			// table.
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0,null);
			splitter.setLeftComponent(vert);
			// The panel itself is passed as the last argument; handleGenericObjectListener reacts
			// only to notifications whose source is this widget.
			fileSelector = new FilePathWidget(true,false,0,stringTable[7],this);
			int weight = 0;
			vert.addComponent(fileSelector,weight);
			JTabbedPane tabbedPane = new JTabbedPane();
			weight = 10;
			vert.addComponent(tabbedPane,weight);
			
			tabbedPane.addTab(stringTable[9],createTablesPanel());
			tabbedPane.addTab(stringTable[30],new JScrollPane(tracePropertiesTable));
			splitter.setRightComponent(createAxisSelectorPanel());

			return splitter;
		}
		catch(Exception exception) 
		{
			ExceptionMonitor.add(exception); 
		}
		
		return null;
    }
  
	//==============================================================================================
	/** creates axis selector panel */ 
	protected JComponent createAxisSelectorPanel()
	{
		try 
		{
			LinearLayoutWidget vert = LinearLayoutWidget.vert(5,null);
			LinearLayoutWidget horiz = vert.createHorizontal(3,null,0);
			LinearLayoutWidget row = horiz.createHorizontal(3,stringTable[37],10);
			int weight = 0;
			row.addComponent(fifthAxisLabel,weight);
			weight = 4;
			row.addComponent(fifthAxisCombo,weight);

			row = horiz.createHorizontal(3,stringTable[35],10);
			weight = 0;
			row.addComponent(fourthAxisLabel,weight);
			weight = 4;
			row.addComponent(fourthAxisCombo,weight);

			row = horiz.createHorizontal(3,stringTable[6],10);
			weight = 0;
			row.addComponent(thirdAxisLabel,weight);
			weight = 4;
			row.addComponent(thirdAxisCombo,weight);

			// Listeners go on after the combos are placed. Because updating starts true, item
			// events fired before the first completed loadFileInfo are ignored.
			fifthAxisCombo.addItemListener(this);
			fourthAxisCombo.addItemListener(this);
			thirdAxisCombo.addItemListener(this);

			weight = 10;
			vert.addComponent(new JScrollPane(rawHeaderTable),weight);

			return vert;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);			
		}
		
		return null;
	}
	
	//==============================================================================================
	/** creates axis sampling tables panel */
	protected JComponent createTablesPanel() 
	{
		try 
		{
			LinearLayoutWidget vert = LinearLayoutWidget.vert(5,null);
			int weight = 10;
			
			vert.addComponent(new JScrollPane(summaryTable),weight);
			vert.addComponent(new JScrollPane(axisTable),weight);
			
			return(vert);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		
		return null;
	}
	
	//==============================================================================================
	/** loads raw file info */
	protected void loadFileInfo()
	{
		// The shared slot is read once, so a change made while loading does not affect this pass.
		RefractionSession[] data = getSharedData();

		try 
		{
			// The old summary is cleared first, so a path that is not a JavaSeis dataset leaves an
			// empty summary, while the other tables keep their previous models.
			clearSummary();

			if(!Seisio.isJavaSeis(fileSelector.getPath())) 
			{
				return;
			}

			Seisio seisio = new Seisio(fileSelector.getPath());
			seisio.open("");
			GridDefinition grid = seisio.getGridDefinition();
			DataDefinition dataDefinition = seisio.getDataDefinition();
			// The dimension count decides which summary rows appear and which axis combo boxes are
			// filled or disabled.
			long axes = grid.getNumDimensions();
			int row = -1;

			// ==============================================================================================
			// summary table
			Table_Abstract summary = new Table_Memory();
			int nameColumn = summary.column_append(stringTable[18],DataType.Text);
			int valueColumn = summary.column_append(stringTable[0],DataType.Text);
			
			// The volumes-per-hypercube row appears only for grids with four or more dimensions,
			// so the summary of a 3D dataset starts with the frame count.
			if(axes >= 4)
			{
				row = summary.row_increment();
				summary.putString(row,nameColumn,stringTable[23]);
				summary.putString(row,valueColumn,Long.toString(grid.getNumVolumesPerHypercube()));
			}
			
			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[16]);
			summary.putString(row,valueColumn,Long.toString(grid.getNumFramesPerVolume()));
			
			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[1]);
			summary.putString(row,valueColumn,Long.toString(grid.getNumTracesPerFrame()));

			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[2]);
			summary.putString(row,valueColumn,Long.toString(grid.getNumSamplesPerTrace()));
			
			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[32]);
			summary.putString(row,valueColumn,Long.toString(grid.getNumDimensions()));
					
			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[4]);
			summary.putString(row,valueColumn,dataDefinition.getByteOrderString());

			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[13]);
			summary.putString(row,valueColumn,dataDefinition.getDataTypeString());

			row = summary.row_increment();
			summary.putString(row,nameColumn,stringTable[36]);
			summary.putString(row,valueColumn,dataDefinition.getTraceFormatString());
			// The summary model is set before the axis table is built, so it is visible even if a
			// later step throws.
			summaryTable.setModel(new TableModelAdapter(summary));	

			// ==============================================================================================
			// axes table
			// when shared data is set, each loop stops after its first pass and the rest of its block is skipped
			Table_Abstract axesTable = new Table_Memory();
			nameColumn = axesTable.column_append(stringTable[28],DataType.Text);

			// One text column per axis, named by a table prefix plus the axis number; a 5D grid
			// gets columns 0 through 4.
			int[] columns = new int[(int)axes];
			
			axisColumns:
			{
				for(int axis=0; axis<columns.length; axis++)
				{
					String column = Integer.toString(axis); 
					columns[axis] = axesTable.column_append(stringTable[11]+column,DataType.Text);
					if(data != null) break axisColumns;
				}
				
				// Each block ends by adding the row for the next attribute and writing its name,
				// and the following block fills that row's axis cells. Domains, labels, units,
				// lengths, logical deltas and origins, and physical deltas and origins fill nine
				// rows in that order.
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[14]);
			}
			
			axisDomains:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],grid.getAxisDomainString(axis));
					if(data != null) break axisDomains;
				}
				
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[33]);
			}
			
			axisLabels:
			{
				for(int axis=0; axis<columns.length; axis++)
				{
					axesTable.putString(row,columns[axis],grid.getAxisLabelString(axis));
					if(data != null) break axisLabels;
				}
				
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[21]);
			}
			
			axisUnits:
			{
				for(int axis=0; axis<columns.length; axis++)
				{
					axesTable.putString(row,columns[axis],grid.getAxisUnitsString(axis));				
					if(data != null) break axisUnits;
				}

				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[15]);
			}
			
			axisLengths:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],Long.toString(grid.getAxisLength(axis)));
					if(data != null) break axisLengths;
				}
							
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[29]);
			}
			
			axisLogicalDeltas:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],Long.toString(grid.getAxisLogicalDelta(axis)));
					if(data != null) break axisLogicalDeltas;
				}
							
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[8]);
			}

			axisLogicalOrigins:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],Long.toString(grid.getAxisLogicalOrigin(axis)));
					if(data != null) break axisLogicalOrigins;
				}
										
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[17]);
			}
			
			axisPhysicalDeltas:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],Double.toString(grid.getAxisPhysicalDelta(axis)));
					if(data != null) break axisPhysicalDeltas;
				}
							
				row = axesTable.row_increment();
				axesTable.putString(row,nameColumn,stringTable[31]);
			}

			axisPhysicalOrigins:
			{
				for(int axis=0; axis<columns.length; axis++)
				{			
					axesTable.putString(row,columns[axis],Double.toString(grid.getAxisPhysicalOrigin(axis)));
					if(data != null) break axisPhysicalOrigins;
				}

				// The axis table model is set only after all attribute rows are written.
				axisTable.setModel(new TableModelAdapter(axesTable));
							
				// updating is raised before the combos are emptied and refilled, because
				// removeAllItems and addItem fire item events that would otherwise reload raw
				// headers for a half-built selection.
				updating = true;
				fifthAxisCombo.removeAllItems();			
				fourthAxisCombo.removeAllItems();			
				thirdAxisCombo.removeAllItems();
			}
			
			// fifth axis
			if(axes < 5)
			{
				// Grids with fewer than five dimensions get a placeholder label and a disabled
				// fifth-axis combo.
				fifthAxisLabel.setText(stringTable[39]);
				fifthAxisCombo.setEnabled(false);
			}
			
			if((axes >= 5) || (data != null))
			{
				AxisDefinition axis = grid.getAxis(4);
				
				fifthAxisItems:
				{
					for(long item=0; item<axis.getLength(); item++)
					{	 
						// Each entry's logical and physical values are origin plus item times
						// delta; with logical origin 1, delta 2 and item 3 the logical label is 7.
						// The physical value is computed in double and then narrowed to float.
						long logicalLabel = axis.getLogicalOrigin() + (item * axis.getLogicalDelta());
						float physicalLabel = (float)(axis.getPhysicalOrigin() + (item * axis.getPhysicalDelta()));
						// The format string from the table takes the logical label cast to int and
						// the float physical label.
						String value = String.format(stringTable[10],(int)logicalLabel,physicalLabel);
						fifthAxisCombo.addItem(value);
						if(data != null) break fifthAxisItems;
					}

					// Selects index 0 so the refilled combo starts at its first entry, which
					// loadRawHeaders then reads.
					fifthAxisCombo.setSelectedIndex(0);
					fifthAxisLabel.setText(grid.getAxisLabelString(4));
				}
				// Re-enables the combo, since loading an earlier dataset with fewer axes may have
				// disabled it.
				fifthAxisCombo.setEnabled(true);
			}
			
			// fourth axis
			if(axes < 4)
			{
				fourthAxisLabel.setText(stringTable[40]);
				fourthAxisCombo.setEnabled(false);
			}
			
			if((axes >= 4) || (data != null))
			{
				AxisDefinition axis = grid.getAxis(3);
				
				fourthAxisItems:
				{
					for(long item=0; item<axis.getLength(); item++)
					{
						long logicalLabel = axis.getLogicalOrigin() + (item * axis.getLogicalDelta());
						float physicalLabel = (float)(axis.getPhysicalOrigin() + (item * axis.getPhysicalDelta()));

						// The fourth and third axes share one format entry; the fifth axis uses
						// its own.
						String value = String.format(stringTable[34],(int)logicalLabel,physicalLabel);
						fourthAxisCombo.addItem(value);
						if(data != null) break fourthAxisItems;
					}

					fourthAxisCombo.setSelectedIndex(0);
					fourthAxisLabel.setText(grid.getAxisLabelString(3));
				}
				fourthAxisCombo.setEnabled(true);
			}
	
			// third axis
			if(axes < 3)
			{
				thirdAxisLabel.setText(stringTable[40]);
				thirdAxisCombo.setEnabled(false);
			}
			
			if((axes >= 3) || (data != null))
			{
				AxisDefinition axis = grid.getAxis(2);

				thirdAxisItems:
				{
					for(long item=0; item<axis.getLength(); item++)
					{
						long logicalLabel = axis.getLogicalOrigin() + (item * axis.getLogicalDelta());
						float physicalLabel = (float)(axis.getPhysicalOrigin() + (item * axis.getPhysicalDelta()));

						String value = String.format(stringTable[34],(int)logicalLabel,physicalLabel);
						thirdAxisCombo.addItem(value);
						if(data != null) break thirdAxisItems;
					}

					thirdAxisCombo.setSelectedIndex(0);
					thirdAxisLabel.setText(grid.getAxisLabelString(2));
				}
				thirdAxisCombo.setEnabled(true);
			}					
			
			// From here on, user selections in the combos reload raw headers.
			updating = false;
			
			// ==============================================================================================
			// trace properties table			
			TraceProperties traceProperties = seisio.getTraceProperties();
			// Each PropertyDescription describes one trace header field of the dataset.
			PropertyDescription[] properties = traceProperties.getTraceProperties();

			Table_Abstract traceTable = new Table_Memory();
			nameColumn = traceTable.column_append(stringTable[20],DataType.Text);
			valueColumn = traceTable.column_append(stringTable[24],DataType.Text);
			int formatColumn = traceTable.column_append(stringTable[3],DataType.Text);
			int labelColumn = traceTable.column_append(stringTable[19],DataType.Text);
			int offsetColumn = traceTable.column_append(stringTable[22],DataType.Text);
		
			// One row per property: the first column holds its count and the last its offset, both
			// stored as ints, with the description, format and label as text in between.
			for(int index = 0; index<properties.length; index++)
			{
				row = traceTable.row_increment();
				traceTable.putInt(row,nameColumn,properties[index].getCount());
				traceTable.putString(row,valueColumn,properties[index].getDescription());
				traceTable.putString(row,formatColumn,properties[index].getFormatString());
				traceTable.putString(row,labelColumn,properties[index].getLabel());
				traceTable.putInt(row,offsetColumn,properties[index].getOffset());				
				if(data != null) return;
			}
			
			tracePropertiesTable.setModel(new TableModelAdapter(traceTable));
			// The dataset is closed only after all three tables are filled.
			seisio.close();
		}
		catch(Exception exception) 
		{
			// Any failure, including opening the dataset, is reported, and the tables stay as they
			// were when the failure happened.
			ExceptionMonitor.add(exception); 
		}
	}
	
	//==============================================================================================
	/** loads raw trace headers of the selected frame */
	protected void loadRawHeaders() 
	{
		try 
		{
			// Resets the raw header view first, so an invalid path or a dataset that is not
			// five-dimensional shows an empty table.
			rawHeaderTable.setModel(new DefaultTableModel());
			// The wrapper is pointed at the current path on every call, so it always follows the
			// file selector.
			javaSeisWrapper.setJavaSeisPath(fileSelector.getPath());

			if(!javaSeisWrapper.valid()) 
			{
				return;
			}
				
			int n_axes = javaSeisWrapper.numDimensions();
			
			// Headers are loaded only for five-dimensional data. The selected combo indices are
			// passed in the order fifth, fourth, third axis, so each index must already be valid
			// from loadFileInfo.
			if(n_axes == 5) 
			{
	 			int[] axes = new int[3];	
				axes[0] = fifthAxisCombo.getSelectedIndex();
				axes[1] = fourthAxisCombo.getSelectedIndex();
				axes[2] = thirdAxisCombo.getSelectedIndex();
				javaSeisWrapper.load_Cube_Volume_Frame(axes[0],axes[1],axes[2]);
				rawHeaderTable.setModel(new TableModelAdapter(javaSeisWrapper.rawHeaderTable()));
			}		
		}
		catch(Exception exception) 
		{
			ExceptionMonitor.add(exception); 			
		}		
	}
	
	//==============================================================================================
	/** item listener */
	@Override
	public void itemStateChanged(ItemEvent event) 
	{
		try 
		{
			// Skips events while the combos are being refilled. A user selection fires both a
			// deselect and a select event, so headers may be loaded twice for one change.
			if(updating) return;
			loadRawHeaders(); 
		}
		catch(Exception exception) 
		{
			ExceptionMonitor.add(exception); 
		}
	}

	//==============================================================================================
	/** clear the summary table */
	protected void clearSummary() 
	{
		try 
		{
			// An empty DefaultTableModel shows no columns and no rows.
			summaryTable.setModel(new DefaultTableModel());
		}
		catch(Exception exception) 
		{
			ExceptionMonitor.add(exception); 
		}
	}

	//==============================================================================================
	/** generic object listener notification handler */
	public void handleGenericObjectListener(Object who,Object data) 
	{
		try 
		{
			// Only the file selector triggers a reload. File info must load before raw headers,
			// because loadFileInfo refills the combos whose selected indices loadRawHeaders reads.
			if(who != fileSelector) return;
			loadFileInfo();
			loadRawHeaders();
		}		
		catch(Exception exception) 
		{
			ExceptionMonitor.add(exception); 
		}
	}
	
	//==============================================================================================
	/** sets shared data */
	public static void setSharedData(RefractionSession[] data) 
	{
		// Static, so the value applies to every panel instance; loadFileInfo reads it at the start
		// of each load.
		sharedData = data;
	}
	
	//==============================================================================================
	/** gets shared data */
	public static RefractionSession[] getSharedData() 
	{
		return(sharedData);
	}
}
