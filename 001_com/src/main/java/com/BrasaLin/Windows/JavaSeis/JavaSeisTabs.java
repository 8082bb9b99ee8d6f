package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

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

public class JavaSeisTabs extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, ApplicationFrame
{
    private static boolean suppressed;
    private static final String[] STRINGS;

    //  Decode the packed string table

    static {
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setSuppressed(false);
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int seed = 15;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        seed = 100;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 83;
                            break;
                        case 1:
                            key = 13;
                            break;
                        case 2:
                            key = 56;
                            break;
                        case 3:
                            key = 25;
                            break;
                        case 4:
                            key = 6;
                            break;
                        case 5:
                            key = 3;
                            break;
                        default:
                            key = 28;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }

    //  Define the 4 tables that make up the main tab display

    protected JTable traceTable  = new JTable();
    protected JTable gridTable   = new JTable();
    protected JTable axisTable   = new JTable();
    protected JTable headerTable = new JTable();

    //  JavaSeis file/directory selector

    protected FileChooserWidget selector;

    //  Headers tab top level selectors and labels

    protected JLabel      axis4Label = new JLabel(STRINGS[40], SwingConstants.RIGHT);
    protected JLabel      axis3Label = new JLabel(STRINGS[20], SwingConstants.RIGHT);
    protected JLabel      axis2Label = new JLabel(STRINGS[20], SwingConstants.RIGHT);
    protected JComboBox<String> axis4Combo = new JComboBox<>();
    protected JComboBox<String> axis3Combo = new JComboBox<>();
    protected JComboBox<String> axis2Combo = new JComboBox<>();

    //  Non-GUI working variables

    protected JavaSeisWrapper wrapper = new JavaSeisWrapper();
    protected boolean ignoreEvents = true;

	@Override
	public String getFrameType() {
		return STRINGS[33];
	}

	@Override
	public String getFrameTitle() {
		return STRINGS[17];
	}

	@Override
	public String getFrameDescription() {
		return STRINGS[19];
	}

	@Override
	public boolean isResizable() {return true;}

	//  Constructor.  Build the main tab.

	public JavaSeisTabs()
	{
		try {
			this.addTab(STRINGS[23], buildMainPanel());
		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

	//  Build the main split panel: file selector and grid tabs on the left,
	//  slice selector and headers on the right.

	protected JComponent buildMainPanel()
	{
		try {
			JSplitPane theSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			LinearLayoutWidget left = LinearLayoutWidget.vert(0, null);
			theSplitPane.setLeftComponent(left);

			selector = new FileChooserWidget(true, false, 0, STRINGS[30], this);
			left.addComponent(selector, 0);

			JTabbedPane gridPane = new JTabbedPane();
			left.addComponent(gridPane, 10);

			gridPane.addTab(STRINGS[25], buildGridTablesPanel());
			gridPane.addTab(STRINGS[3], new JScrollPane(traceTable));

			theSplitPane.setRightComponent(buildSliceSelectorPanel());
			return theSplitPane;

		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        	return null;
		}
	}

	//  Build the vertical slice selector

	protected JComponent buildSliceSelectorPanel()
	{
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(5, null);

			// new row
			LinearLayoutWidget horiz = vert.createHorizontal(3, null, 0);

			LinearLayoutWidget vlay = horiz.createHorizontal(3, STRINGS[34], 10);
			vlay.addComponent(axis4Label, 0);
			vlay.addComponent(axis4Combo, 4);

			vlay = horiz.createHorizontal(3, STRINGS[1], 10);
			vlay.addComponent(axis3Label, 0);
			vlay.addComponent(axis3Combo, 4);

			vlay = horiz.createHorizontal(3, STRINGS[35], 10);
			vlay.addComponent(axis2Label, 0);
			vlay.addComponent(axis2Combo, 4);

			// listeners
			axis4Combo.addItemListener(this);
			axis3Combo.addItemListener(this);
			axis2Combo.addItemListener(this);

			vert.addComponent(new JScrollPane(headerTable), 10);

			return vert;

		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        	return null;
		}
	}

	//  Build the panel holding the grid and axis tables

	protected JComponent buildGridTablesPanel()
	{
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(5, null);
			vert.addComponent(new JScrollPane(gridTable), 10);
			vert.addComponent(new JScrollPane(axisTable), 10);
			return vert;
			
		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        	return null;
		}
	}

	protected void refreshGridInfo()
	{
		boolean flags = isActive();

		try {
			clearGridInfo();
			
			if (!Seisio.isJavaSeis(selector.getPath())) {
				return;
			}

			Seisio seisio = new Seisio(selector.getPath());
			seisio.open("");

			GridDefinition grid = seisio.getGridDefinition();
			DataDefinition data = seisio.getDataDefinition();
			long dim = grid.getNumDimensions();

			//  Build the grid table
			
			Table_Abstract table = new Table_Memory();
			int item  = table.column_append(STRINGS[39], DataType.Text);
			int value = table.column_append(STRINGS[24], DataType.Text);

			int row;

			if (dim >= 4) {
				row = table.row_increment();
				table.putString(row, item, STRINGS[4]);
				table.putString(row, value, Long.toString(grid.getNumVolumesPerHypercube()));
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[37]);
			table.putString(row, value, Long.toString(grid.getNumFramesPerVolume()));

			row = table.row_increment();
			table.putString(row, item, STRINGS[8]);
			table.putString(row, value, Long.toString(grid.getNumTracesPerFrame()));

			row = table.row_increment();
			table.putString(row, item, STRINGS[16]);
			table.putString(row, value, Long.toString(grid.getNumSamplesPerTrace()));

			row = table.row_increment();
			table.putString(row, item, STRINGS[5]);
			table.putString(row, value, Long.toString(grid.getNumDimensions()));

			row = table.row_increment();
			table.putString(row, item, STRINGS[36]);
			table.putString(row, value, data.getByteOrderString());

			row = table.row_increment();
			table.putString(row, item, STRINGS[28]);
			table.putString(row, value, data.getDataTypeString());

			row = table.row_increment();
			table.putString(row, item, STRINGS[6]);
			table.putString(row, value, data.getTraceFormatString());

			gridTable.setModel(new TableModelAdapter(table));
			table = new Table_Memory();

			//  Build the axis table
			//  Column 0 is the axis property being displayed.
			//  Columns 1 to dim contain the corresponding values
			//  for each axis.

			item = table.column_append(STRINGS[29], DataType.Text);
			int[] values = new int[(int) dim];

			for (int i=0; i<dim; i++) {
				String number = Integer.toString(i);
				values[i] = table.column_append(STRINGS[11]+number, DataType.Text);
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[12]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], grid.getAxisDomainString(i));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[7]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], grid.getAxisLabelString(i));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[38]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], grid.getAxisUnitsString(i));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[9]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], Long.toString(grid.getAxisLength(i)));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[21]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], 
					Long.toString(grid.getAxisLogicalDelta(i)));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[31]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], 
					Long.toString(grid.getAxisLogicalOrigin(i)));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[26]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], 
					Double.toString(grid.getAxisPhysicalDelta(i)));
				if (!flags) break;
			}

			row = table.row_increment();
			table.putString(row, item, STRINGS[10]);

			for (int i=0; i<dim; i++) {
				table.putString(row, values[i], 
					Double.toString(grid.getAxisPhysicalOrigin(i)));
				if (!flags) break;
			}

			axisTable.setModel(new TableModelAdapter(table));

			//  Set up the "select a trace header" panel with selectors

			ignoreEvents = true;
			axis4Combo.removeAllItems();
			axis3Combo.removeAllItems();
			axis2Combo.removeAllItems();

			if (dim < 5) {
				axis4Label.setText(STRINGS[32]);
				axis4Combo.setEnabled(false);
			} else {
				AxisDefinition axis4 = grid.getAxis(4);

				for (long p=0; p<axis4.getLength(); p++) {
					long logical = axis4.getLogicalOrigin() + p * axis4.getLogicalDelta();
					double physical = axis4.getPhysicalOrigin() + p * axis4.getPhysicalDelta();
					String number = String.format(STRINGS[14], (int) logical, (float) physical);
					axis4Combo.addItem(number);
					if (!flags) break;
				}

				axis4Combo.setSelectedIndex(0);
				axis4Label.setText(grid.getAxisLabelString(4));
				axis4Combo.setEnabled(true);
			}

			if (dim < 4) {
				axis3Label.setText(STRINGS[13]);
				axis3Combo.setEnabled(false);
			} else {
				AxisDefinition axis3 = grid.getAxis(3);

				for (long p=0; p<axis3.getLength(); p++) {
					long logical = axis3.getLogicalOrigin() + p * axis3.getLogicalDelta();
					double physical = axis3.getPhysicalOrigin() + p * axis3.getPhysicalDelta();
					String number = String.format(STRINGS[27], (int) logical, (float) physical);
					axis3Combo.addItem(number);
					if (!flags) break;
				}

				axis3Combo.setSelectedIndex(0);
				axis3Label.setText(grid.getAxisLabelString(3));
				axis3Combo.setEnabled(true);
			}

			if (dim < 3) {
				axis2Label.setText(STRINGS[13]);
				axis2Combo.setEnabled(false);
			} else {
				AxisDefinition axis2 = grid.getAxis(2);

				for (long p=0; p<axis2.getLength(); p++) {
					long logical = axis2.getLogicalOrigin() + p * axis2.getLogicalDelta();
					double physical = axis2.getPhysicalOrigin() + p * axis2.getPhysicalDelta();
					String number = String.format(STRINGS[27], (int) logical, (float) physical);
					axis2Combo.addItem(number);
					if (!flags) break;
				}

				axis2Combo.setSelectedIndex(0);
				axis2Label.setText(grid.getAxisLabelString(2));
				axis2Combo.setEnabled(true);
			}

			ignoreEvents = false;

			//  Build the trace properties table

			TraceProperties traces = seisio.getTraceProperties();
			PropertyDescription[] props = traces.getTraceProperties();

			table = new Table_Memory();
			item   = table.column_append(STRINGS[18], DataType.Text);
			value  = table.column_append(STRINGS[22], DataType.Text);
			int type   = table.column_append(STRINGS[0], DataType.Text);
			int label  = table.column_append(STRINGS[15], DataType.Text);
			int offset = table.column_append(STRINGS[2], DataType.Text);

			for (int i=0; i<props.length; i++) {
				row = table.row_increment();
				table.putInt(row, item, props[i].getCount());
				table.putString(row, value, props[i].getDescription());
				table.putString(row, type, props[i].getFormatString());
				table.putString(row, label, props[i].getLabel());
				table.putInt(row, offset, props[i].getOffset());
				if (!flags) return;
			}

			traceTable.setModel(new TableModelAdapter(table));
			
			seisio.close();


		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

	protected void loadRawHeaders()
	{
		try {
			headerTable.setModel(new DefaultTableModel());

			wrapper.setJavaSeisPath(selector.getPath());
			if (!wrapper.valid()) return;
			if (wrapper.numDimensions() != 5) return;

			int axis4Index = axis4Combo.getSelectedIndex();
			int axis3Index = axis3Combo.getSelectedIndex();
			int axis2Index = axis2Combo.getSelectedIndex();

			wrapper.load_Cube_Volume_Frame(axis4Index, axis3Index, axis2Index);
			headerTable.setModel(new TableModelAdapter(wrapper.rawHeaderTable()));

		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

	//  Reload the header table when an item in a slice selector is selected

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
			if (ignoreEvents) return;
			loadRawHeaders();

		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

	//  Clear the grid table

	protected void clearGridInfo()
	{
		try {
			gridTable.setModel(new DefaultTableModel());
			
		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

	//	Listener for the JavaSeis file chooser

	public void handleGenericObjectListener(Object source, Object object)
	{
		try {
			if (source == selector) {
				refreshGridInfo();
				loadRawHeaders();
			}

		} catch (Exception ex) {
        	ExceptionMonitor.add(ex);
		}
	}

    public static void setSuppressed(boolean hide) {
        suppressed = hide;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static boolean isActive() {
        return !isSuppressed();
    }
}
