/*
 * Shows the geometry projects found on disk in a three-column table and reports which one the user
 * picks. reloadGeometries scans each subdirectory of the geometry project path, keeps those that
 * hold the parameter file, and fills the in-memory table behind the JTable adapter. Selecting a
 * row, or finishing the create or import dialog, sets the public selectedName and selectedSource
 * fields and then broadcasts to the listener given to the constructor, which reads those fields.
 * The refresh, create and import buttons all route through actionPerformed, and each handler logs
 * its exceptions instead of throwing.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GeometryListPanel
	extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected JButton refreshButton;
	protected JButton createButton;
	protected JButton importButton;
	protected TablePanel listPanel;
	/**
	 * Holds the rows; tableModel only adapts it, so every change must be followed by
	 * fireTableDataChanged for the JTable to show it.
	 */
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	/**
	 * Indices returned by column_append in the constructor, used both to write cells and to size
	 * the view columns.
	 */
	protected int nameColumn;
	protected int labelColumn;
	protected int valueColumn;

	/**
	 * Created on the first create request and reused for later ones.
	 */
	protected NewGeometryDialog geometryDialog;

	/**
	 * Listeners read these after each broadcast; both stay empty until a selection, creation or
	 * import sets them.
	 */
	public String selectedName = "";
	public String selectedSource = "";
	protected GeometryDialog importDialog = null;

	public GeometryListPanel(GenericObjectListener.Listener listener)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			// Registered before anything else so every later broadcast reaches it.
			listeners.addListener(listener);

			LinearLayoutWidget hpanel = createVertical(3, null, 0);
			refreshButton = hpanel.createButton(S[2], this, 0);
			createButton = hpanel.createButton(S[11], this, 0);
			importButton = hpanel.createButton(S[8], this, 0);
			hpanel.addStretch(11);

			listPanel = new TablePanel();
			addComponent(listPanel, 10);

			table.setName(S[6]);
			nameColumn = table.column_append(S[1], DataType.Text);
			labelColumn = table.column_append(S[7], DataType.Text);
			valueColumn = table.column_append(S[0], DataType.Text);

			tableModel = new TableModelAdapter(table);
			listPanel.getTable().setModel(tableModel);
			// The model indices double as view column indices here because the three columns were
			// just appended in this order.
			listPanel.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			listPanel.getTable().getColumnModel().getColumn(labelColumn).setMinWidth(60);
			listPanel.getTable().getColumnModel().getColumn(valueColumn).setMinWidth(210);
			listPanel.getTable().getSelectionModel().addListSelectionListener(this);

			// Runs last, once the columns and model exist, so the table opens with the current
			// projects.
			reloadGeometries();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Required by the listener interface; this panel takes no action on notifications.
	 */
	public void handleGenericObjectListener(Object source, Object context)
	{
	}

	protected void reloadGeometries()
	{
		boolean listingEnabled = GeometryTabs.isListEnabled();
		try
		{
			// Old rows go first so the table reflects only what is on disk now; with no
			// subdirectories it ends up empty.
			table.row_clear(true);
			String dbRoot = SharedApplicationData.geometryProjectPath();

			ArrayList<String> children = Tools_FileSystem.subdirectories(dbRoot, false);
			for (String name : children)
			{
				String path = dbRoot + "" + name;
				String parmPath = path + S[4];
				// When listing is disabled, stop without refreshing the table model
				if (!listingEnabled)
				{
					return;
				}
				// Folders without the parameter file are skipped rather than listed with blank
				// cells.
				if (!Tools_FileSystem.exists_file(parmPath))
				{
					continue;
				}
				ParameterTree parms = new ParameterTree();
				parms.read(parmPath);
				// Appends one row: the folder name plus two values read from the folder's
				// parameter file.
				int row = table.row_increment();
				table.putString(row, nameColumn, name);
				table.putString(row, valueColumn, parms.string_get(S[3], S[9]));
				table.putString(row, labelColumn, parms.string_get(S[5], S[10]));
			}

			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void createGeometry()
	{
		String geomName;
		try
		{
			if (geometryDialog == null)
			{
				geometryDialog = new NewGeometryDialog(null);
			}
			// The dialog is modal, so this call returns only after OK or Cancel disposes it or the
			// window is hidden, and only then is confirmed read.
			geometryDialog.showDialog();
			if (geometryDialog.confirmed)
			{
				geomName = geometryDialog.selectedName;
				// Fields are set before the reload and broadcast so listeners see the new geometry
				// as the selection.
				selectedName = geomName;
				selectedSource = Pecos.F;
				reloadGeometries();
				listeners.broadcast(this, null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void importGeometry()
	{
		String geomName;
		try
		{
			if (importDialog == null)
			{
				importDialog = new GeometryDialog(null);
			}
			importDialog.showDialog();
			if (importDialog.accepted)
			{
				geomName = importDialog.resultKey;
				selectedName = geomName;
				selectedSource = Pecos.VERSION;
				reloadGeometries();
				listeners.broadcast(this, null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void valueChanged(ListSelectionEvent evt)
	{
		int path;
		try
		{
			if (evt.getSource() == listPanel.getTable().getSelectionModel())
			{
				// JTable returns -1 here when no row is selected; any exception from the lookup
				// that follows is logged by the catch below.
				path = listPanel.getTable().getSelectedRow();
				selectedName = table.getString(path, nameColumn);
				selectedSource = table.getString(path, labelColumn);
				listeners.broadcast(this, null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			// All three buttons share this listener, so the event source decides which action
			// runs.
			if (evt.getSource() == importButton)
			{
				importGeometry();
			}
			else if (evt.getSource() == refreshButton)
			{
				reloadGeometries();
			}
			else if (evt.getSource() == createButton)
			{
				createGeometry();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filled once by the static initializer below; the rest of the class reads it only by index.
	 */
	private static final String[] S;
	// Decodes the string table: each chunk is prefixed by its length and XOR-masked.
	static
	{
		String[] S_ = new String[12];
		int index = 0;
		String datum = "";
		int length = datum.length();
		char c = '\004';
		int j = -1;
		int key = 123;
		boolean lastPart = false;
		// Runs over a first block of chunks, then switches datum and key for a second block, and
		// stops after that block ends.
		while (true)
		{
			j++;
			char[] h = datum.substring(j, Math.min(j + c, datum.length())).toCharArray();
			for (int m = 0; m < h.length; m++)
			{
				int mask = (m % 7 == 0 ? 90 : (m % 7 == 1 ? 12
						: (m % 7 == 2 ? 19 : (m % 7 == 3 ? 103
								: (m % 7 == 4 ? 112 : (m % 7 == 5 ? 43 : 48))))));
				h[m] = (char) (h[m] ^ (key ^ mask));
			}
			S_[index++] = new String(h).intern();
			j += c;
			if (j < length)
			{
				c = datum.charAt(j);
				continue;
			}
			if (lastPart)
				break;
			datum = "";
			length = datum.length();
			c = '\005';
			j = -1;
			key = 103;
			lastPart = true;
		}
		S = S_;
	}
}
