package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.IndexedFrame;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
* This class contains the panels for viewing ASCII file data as a table.
*/
public class AsciiTablePanel extends JSplitPane implements IndexedFrame, GenericObjectListener.Listener, ActionListener, ApplicationFrame
	{
	// Instance members.
	protected			DataTableEditor	options;
	protected			JTabbedPane		tabs = new JTabbedPane();
	protected			Table_Abstract	table = null;
	protected			JTable			dataTable = new JTable();
	protected			JButton			loadButton;
	protected			JLabel			statusLabel = new JLabel("", JLabel.CENTER);
	protected			JButton			addColumnButton;
	protected			JTextField		columnNameField = new JTextField(strings[8]);

	// Storage.
	protected			ParameterTree	settings = new ParameterTree();
	protected			String			settingsPath;
	protected			ParameterBinder	layoutHelper = new ParameterBinder();
	protected			boolean			named = false;
	protected			double			tolerance = 0.001;
	
	// **********************************************************************
	// Interface: ApplicationFrame
	// **********************************************************************

	// Title
	/**
	* Get the frame title.
	* @return	the frame title.
	*/
	@Override
	public String getTitle()
		/*---------------------------------------------------------------------*/
		{return strings[17];}

	// Description
	/**
	* Get the frame description.
	* @return	the frame description.
	*/
	@Override
	public String getDescription()
		/*---------------------------------------------------------------------*/
		{return strings[16];}

	// Help Key
	/**
	* Get the key to the help file entry for this frame.
	* @return	the key to the help file entry for this frame.
	*/
	@Override
	public String getHelpKey()
		/*---------------------------------------------------------------------*/
		{return strings[4];}

	// Can Close
	/**
	* Can this frame be closed from the interface.
	* @return	true if this frame can be closed from the interface.
	*/
	@Override
	public boolean isFrameEnabled()
		/*---------------------------------------------------------------------*/
		{return false;}

	// **********************************************************************
	// Constructors
	// **********************************************************************

	/**
	* This CONSTRUCTOR creates the panel.
	*/
	public AsciiTablePanel()
		{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
			{
			// Create the data source editor.
			options = new DataTableEditor(true, true, null);
			options.getListeners().addListener(this);

			// Setup the components on this widget.
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Register the listener for the widget.
			options.getListeners().addListener(this);
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}

	// Get Index
	/**
	* Get the numerical index for this frame.
	* @return	the numerical index for this frame.
	*/
	@Override
	public int getIndex()
		/*---------------------------------------------------------------------*/
		{return index;}
	protected int index = 1;

	// Set Index
	/**
	* This method sets the numerical index for this frame.
	* @param index	the numerical index for this frame.
	*/
	@Override
	public void setIndex(int index)
		/*---------------------------------------------------------------------*/
		{
		this.index = index;
		try
			{
			// Determine the settings file path.
			RefractionSession session = RefractionSession.getInstance();
			String path = session.getConfigPath();
			String local = Integer.toString(index);
			path += strings[13] + local;
			settingsPath = path + strings[1];

			// Create a ParameterTree for the settings.
			settings.read(settingsPath);

			// Convert the parameters to values.
			String		text = settings.string_get(strings[18], "");
			options.setFileName(text);
			options.getModel().load(text);
			int			number = settings.int_get(strings[19], 1);
			options.setCountValue(number);
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}

	// **********************************************************************
	// Initiation Methods.
	// **********************************************************************

	/**
	* This methods creates the left panel for this widget.
	*/
	protected JComponent createLeftPanel()
		/*---------------------------------------------------------------------*/
		{
		try
			{return options.getContentWidget();}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		return null;
		}

	/**
	* This methods creates the right panel for this widget.
	*/
	protected JComponent createRightPanel()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Add the options and table tabs.
			tabs.addTab(strings[7], options.getMainWidget());
			tabs.addTab(strings[22], createTablePanel());

			return tabs;
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		return null;
		}

	/**
	* This method creates the table panel.
	*/
	protected JComponent createTablePanel()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Create the Main panel.
			LinearLayoutWidget widget = LinearLayoutWidget.vert(3, null);

			// Create the table panel.
			LinearLayoutWidget innerWidget = widget.createHorizontal(3, null, 0);
			loadButton = innerWidget.createButton(strings[10], this, 0);
			innerWidget.addComponent(statusLabel, 10);

			// Create the data table.
			widget.addComponent(new JScrollPane(dataTable), 10);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			dataTable.setShowGrid(true);

			// Create the column options.
			innerWidget = widget.createHorizontal(3, null, 0);
			addColumnButton = innerWidget.createButton(strings[9], this, 0);
			innerWidget.addComponent(new JLabel(strings[20]), 0);
			innerWidget.addComponent(columnNameField, 1);
			innerWidget.addStretch(8);

			// Clear the table.
			clearTable();

			return widget;
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		return null;
		}

	/**
	* This method refreshes the table.
	*/
	protected void refreshTable()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Clear the table.
			clearTable();

			// Ensure that there are names.
			if (options.getPager().getRecords().size() < 1)
				{
				statusLabel.setText(strings[15]);
				statusLabel.setForeground(Color.red);
				return;
				}
			ArrayList<String> names = options.getPager().getRecords();

			// Load the ASCII file.
			if (options.getModel().getEntries().size() < 1)
				{
				statusLabel.setText(strings[23]);
				statusLabel.setForeground(Color.red);
				return;
				}
			table = new Table_Memory();
			if (!options.getModel().addColumns(table))
				{
				table = null;
				statusLabel.setText(strings[2]);
				statusLabel.setForeground(Color.red);
				return;
				}

			// Add a row for each name from the start index.
			int start = options.getCountValue() - 1;
			start = Math.max(start, 0);
			for (int i=start; i<names.size(); i++)
				{
				String name = names.get(i);

				// Skip entries without a name.
				boolean delete = name.isEmpty();
				if (delete)
					continue;

				// Load the table row with the new name.
				options.getModel().parseLine(table, name, 0);
				}

			// Ensure that there are rows in the table.
			if (table.row_count() < 1)
				{
				table = null;
				statusLabel.setText(strings[14]);
				statusLabel.setForeground(Color.red);
				return;
				}

			// Display the table.
			statusLabel.setText(strings[11] + table.row_count() + strings[0]);
			statusLabel.setForeground(Color.blue);
			dataTable.setModel(new TableModelAdapter(table));
			addColumnButton.setEnabled(true);
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}

	/**
	* This method adds a numbered ID column to the current table and stores it.
	*/
	protected void addColumn()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// If the table is null, clear the table.
			if (table == null)
				{
				clearTable();
				return;
				}

			// Remove spaces, etc. Ensure that a name was provided.
			String	column = columnNameField.getText();
			column = Tools_Strings.removeSpace(column);
			column = Tools_Strings.removeCrap(column);
			column = Tools_Strings.removeMostSpecialChars(column);
			columnNameField.setText(column);
			if (column.length() < 2)
				{
				JOptionPane.showMessageDialog(null, strings[12], strings[21], JOptionPane.ERROR_MESSAGE);
				return;
				}

			// Ensure that the name is not already used in the database.
			DatabaseConnection	connection = RefractionSession.getInstance().getDatabase();
			if (connection.tableExists(column))
				{
				JOptionPane.showMessageDialog(null, strings[3], strings[24], JOptionPane.ERROR_MESSAGE);
				return;
				}
			table.setName(column);

			// Create the table column.
			int id = table.column_append(column + strings[5], DataType.Int);

			// Fill the table column.
			for (int j=0; j<table.row_count(); j++)
				table.putInt(j, id, 1000 + j);

			// Write the table to the database.
			connection.createTable(table);
			connection.exportTable(table, 0);

			// Display the table.
			refreshTable();
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}

	/**
	* This method clears the data table.
	*/
	protected void clearTable()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			statusLabel.setText(" ");
			dataTable.setModel(new DefaultTableModel());
			table = null;
			addColumnButton.setEnabled(false);
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/**
	* This method creates the Table from the data source, reseting the 
	* record pager in the process.
	*/
	protected void createTable()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			String path = options.getFileName();
			if (path.isEmpty())
				return;
			options.getModel().load(path);
			options.getPager().reset();
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/**
	* This method is called when a button is pushed.
	* @param e	the action event.
	*/
	@Override
	public void actionPerformed(ActionEvent e)
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Decode the button.
			if (e.getSource() == addColumnButton)
				addColumn();
			else if (e.getSource() == loadButton)
				refreshTable();
			}
		catch (Exception e1)
			{ExceptionMonitor.add(e1);}
		}

	// **********************************************************************
	// Pager callbacks.
	// **********************************************************************

	// onRowChanged
	/**
	* This method handles a change of the pager row; it does nothing.
	* @param pager		the pager that's changed rows.
	* @param oldIndex	the old row index.
	* @param newIndex	the new row index.
	*/
	public void onRowChanged(RecordPager pager, int oldIndex, int newIndex)
		/*---------------------------------------------------------------------*/
		{
		}

	// **********************************************************************
	// Shutdown Methods
	// **********************************************************************

	/**
	* This method saves the configuration.
	*/
	protected void saveSettings()
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Save the selected settings.
			settings.string_put(strings[6], options.getFileName());
			settings.save(settingsPath);
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	// **********************************************************************
	// Interface: GenericObjectListener.Listener.
	// **********************************************************************

	// handleGenericObjectListener
	/**
	* This method saves the settings when the options editor reports a change.
	* @param source		the object making the call.
	* @param object		the object passed with the call.
	*/
	public void handleGenericObjectListener(Object source, Object object)
		/*---------------------------------------------------------------------*/
		{
		try
			{
			// Only react to the options editor.
			if (source != options)
				return;

			// Save the settings.
			saveSettings();
			}
		catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	// **********************************************************************
   	// Strings   	
   	// **********************************************************************
   	
   	private static final String[] strings;

	// Decodes the string table.
	static
		{
		String[] decoded = new String[25];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = 'A';
		int position = -1;
		decode: while (true)
			{
			int key = 114;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true)
					{
					if (charCount <= charIndex)
						{
						String value = new String(chars).intern();
						switch (pass)
							{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									break;
									}
								strings = decoded;
								break decode;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									continue decode;
									}
								source = "";
								sourceLength = ""
										.length();
								chunkLength = ')';
								position = -1;
								break;
							}
						key = 80;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
						}
					int mask;
					switch (charIndex % 7)
						{
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 38;
							break;
						case 2:
							mask = 24;
							break;
						case 3:
							mask = 95;
							break;
						case 4:
							mask = 116;
							break;
						case 5:
							mask = 112;
							break;
						default:
							mask = 104;
							break;
						}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
					}
				}
			}
		}
	}
