/*
 * Builds a picking menu, with trace and import submenus, on a given menu bar and sends every click
 * on its items to one listener. The constructor creates each item through addItem, which registers
 * this object as the item's listener, and stores the item in a field. actionPerformed then
 * compares the event source with those fields to choose a branch. A branch may open a dialog or
 * widget, run an action on the shared RefractionContext singleton, or edit the trace table
 * directly, and some branches broadcast a Messenger message when a dialog reports a change. Tool
 * dialogs are kept in fields, several of them created on first use, so the same instance is reused
 * on later clicks.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.DirectoryExport;
import com.BrasaLin.Action.Export.EnsembleExporter;
import com.BrasaLin.Action.Export.ShotDelayExport;
import com.BrasaLin.Action.Export.ShotReceiverExport;
import com.BrasaLin.Action.Export.SyntheticDataExporter;
import com.BrasaLin.Action.Export.TraceDirectoryExport;
import com.BrasaLin.Action.Import.TraceValueImport;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.TraceDistanceAction;
import com.BrasaLin.Action.TraceTable.TraceTableAction;
import com.BrasaLin.Data.TraceTable.TraceTableGrid;
import com.BrasaLin.Data.TraceTable.TraceTableSweep;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.TrendExportDialog;
import com.BrasaLin.Windows.Refraction.TrendExportOptionsDialog;
import com.BrasaLin.Windows.Segy.FilePickerDialog;
import com.BrasaLin.Windows.Shared.ParameterPanel;
import com.BrasaLin.Windows.Synthetic.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener
{
	protected JMenu pickMenu;
	/**
	 * Most items are assigned in the constructor. extraItemOne and extraItemTwo exist only when
	 * export is enabled, and any item left unassigned stays null, so no event source can equal it.
	 */
	protected JMenuItem resetItem, openItem, closeItem, extraItemOne, extraItemTwo, configItem, settingsItem, analysisItem, viewerItem;
	protected JMenuItem pickerItem, newRefractionItem, batchItem, autoPickItem, checkItem, runRefractionItem, qcItem, shotDelayExportItem, shotReceiverExportItem, traceDirectoryExportItem, directoryExportItem, syntheticItem, segyItem;
	/**
	 * Created only when the refraction type read in the constructor matches the advanced value;
	 * otherwise both stay null.
	 */
	protected JMenuItem ensembleExportItem, traceValueImportItem;
	protected JMenu traceMenu;
	protected JMenuItem coordsPickItem, coordsPickItemAlt, coordsPickItemSecond;
	protected JMenuItem ffidItem, ffidItemAlt;
	protected JMenuItem ffidPointItem, ffidPointItemAlt;
	protected JMenuItem combinedLinePointItem, combinedLinePointItemAlt;
	protected JMenuItem linePointItem, linePointItemAlt;
	protected JMenu importMenu;
	protected JMenuItem addPickColumnItem, pickColumnsItem, pickFilterItem, crossPickItem, singlePickItem, multiPickItem, scaleItem;
	protected JMenuItem createTraceItem, createLayeredItem;
	/**
	 * Tool dialogs kept between clicks. The column, cross and two table pickers are built in the
	 * constructor; the batch, auto-pick, synthetic and SEG-Y tools are built on the first click
	 * that needs them.
	 */
	protected ColumnPicker pickColumnTool;
	protected CrossPickTool crossPickTool;
	protected TraceTablePickerDialog singlePickTool, multiPickTool;
	protected SettingsDialog syntheticTool;
	protected FilePickerDialog segyTool;
	protected BatchTool batchTool;
	/**
	 * Parameter dialogs for the two table-creation commands, built on first use.
	 */
	ParameterPanel traceTableDialog, layeredDialog;
	protected QcPickingDialog autoPickTool;
	/**
	 * Menu labels, parameter keys, column names and dialog texts in this class are all taken from
	 * this table by index.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table from two XOR-masked blobs of length-prefixed chunks
		String[] decoded = new String[129];
		// count is the next free slot; each decoded chunk fills exactly one slot.
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0017';
		int position = -1;
		int key = 61;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, Math.min(position + chunkLength, blob.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				// The mask cycles through seven values by the character's position within the
				// chunk and is combined with the current blob's key.
				switch (index % 7) {
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 21;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 25;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character at the new position gives the next chunk's length, and
			// the position++ at the top of the loop skips past it.
			position += chunkLength;
			if (position < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			// When the first blob runs out, the second is loaded with its own first length and
			// key; lastBlob ends the loop once the second is used up.
			if (lastBlob) break;
			blob = "";
			blobLength = blob.length();
			chunkLength = '\'';
			position = -1;
			key = 56;
			lastBlob = true;
		}
		strings = decoded;
	}

	public PickingMenu(JMenuBar menuBar)
	{
		pickMenu = new JMenu(strings[55]);
		traceMenu = new JMenu(strings[72]);
		importMenu = new JMenu(strings[61]);

		pickColumnTool = new ColumnPicker();
		crossPickTool = new CrossPickTool();
		// The single and multi pickers are the same dialog type, built with the flag false and
		// true respectively.
		singlePickTool = new TraceTablePickerDialog(false);
		multiPickTool = new TraceTablePickerDialog(true);

		// An exception stops item creation at the point where it was thrown and is reported to
		// ExceptionMonitor; any item not created by then stays null.
		try {
			RefractionContext context = RefractionContext.getInstance();
			// The refraction type is read from the shared parameters with a default, and a
			// case-insensitive match decides whether the last two items are added.
			String refractionTypeString = context.getParameters().string_get(strings[116], strings[111]);
			boolean isAdvancedRefraction = refractionTypeString.equalsIgnoreCase(strings[19]);
			boolean exportEnabled = context.isExportEnabled();

			// The menu is attached to the bar before its items are added, so a failure partway
			// through leaves a visible menu holding the items created so far.
			menuBar.add(pickMenu);

			resetItem = addItem(pickMenu, strings[48]);
			pickMenu.addSeparator();
			openItem = addItem(pickMenu, strings[62]);
			closeItem = addItem(pickMenu, strings[66]);
			if (exportEnabled) {
				extraItemOne = addItem(pickMenu, strings[122]);
				extraItemTwo = addItem(pickMenu, strings[69]);
			}

			pickMenu.addSeparator();
			configItem = addItem(pickMenu, strings[35]);
			settingsItem = addItem(pickMenu, strings[73]);

			pickMenu.addSeparator();
			runRefractionItem = addItem(pickMenu, strings[3]);

			pickMenu.addSeparator();
			pickerItem = addItem(pickMenu, strings[104]);
			newRefractionItem = addItem(pickMenu, strings[127]);

			pickMenu.addSeparator();
			viewerItem = addItem(pickMenu, strings[39]);

			pickMenu.addSeparator();
			// The trace submenu is nested inside the pick menu; its items are reached through the
			// same listener as the top-level items.
			pickMenu.add(traceMenu);
			coordsPickItem = addItem(traceMenu, strings[93]);
			coordsPickItemAlt = addItem(traceMenu, strings[20]);
			coordsPickItemSecond = addItem(traceMenu, strings[18]);
			traceMenu.addSeparator();
			ffidItem = addItem(traceMenu, strings[126]);
			ffidItemAlt = addItem(traceMenu, strings[89]);
			traceMenu.addSeparator();
			ffidPointItem = addItem(traceMenu, strings[80]);
			ffidPointItemAlt = addItem(traceMenu, strings[57]);
			traceMenu.addSeparator();
			combinedLinePointItem = addItem(traceMenu, strings[14]);
			traceMenu.addSeparator();
			linePointItem = addItem(traceMenu, strings[32]);
			linePointItemAlt = addItem(traceMenu, strings[38]);

			pickMenu.add(importMenu);

			addPickColumnItem = addItem(importMenu, strings[83]);
			pickColumnsItem = addItem(importMenu, strings[121]);
			pickFilterItem = addItem(importMenu, strings[76]);
			crossPickItem = addItem(importMenu, strings[106]);
			singlePickItem = addItem(importMenu, strings[64]);
			multiPickItem = addItem(importMenu, strings[24]);
			importMenu.addSeparator();
			createTraceItem = addItem(importMenu, strings[4]);
			createLayeredItem = addItem(importMenu, strings[54]);

			pickMenu.addSeparator();
			qcItem = addItem(pickMenu, strings[22]);
			autoPickItem = addItem(pickMenu, strings[84]);
			checkItem = addItem(pickMenu, strings[25]);
			shotDelayExportItem = addItem(pickMenu, strings[21]);
			shotReceiverExportItem = addItem(pickMenu, strings[31]);
			traceDirectoryExportItem = addItem(pickMenu, strings[60]);
			directoryExportItem = addItem(pickMenu, strings[87]);
			syntheticItem = addItem(pickMenu, strings[88]);

			pickMenu.addSeparator();
			segyItem = addItem(pickMenu, strings[44]);

			// This early return skips the advanced-only items, so their fields stay null and their
			// branches in actionPerformed never match.
			if(!isAdvancedRefraction) return;

			pickMenu.addSeparator();
			ensembleExportItem = addItem(pickMenu, strings[36]);
			traceValueImportItem = addItem(pickMenu, strings[0]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Creates an item, appends it to menu and registers this object as its listener, so every
	 * click lands in actionPerformed. On any exception it reports the exception and returns null,
	 * and the field it was meant for stays null.
	 */
	protected JMenuItem addItem(JMenu menu, String label)
	{
		try {
			JMenuItem menuItem = new JMenuItem(label);

			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Doubles every non-negative float in one trace-table column in place and then saves the
	 * current section. For example, 3.5 becomes 7.0 and 0.0 stays 0.0, while -1.0 is left
	 * unchanged.
	 */
	protected void scaleTraceColumn()
	{
		// The stop reason is read once, before the loop. If it is non-null, the loop returns right
		// after reading row 0, with no write and no save.
		String failreason = PickingUtils.getStopReason();

		try {
			final ITraceTable table = RefractionContext.getInstance().getDataSet().traceTable();
			// Returns silently when the check column is absent.
			if (!table.column_exists(strings[43])) return;

			int column = table.column_indexOfColumn(strings[63]);

			// The row index is a long so that tables with more rows than an int can hold are
			// covered; on an empty table the loop is skipped and the save still runs.
			for (long n = 0L; n < table.rowCount(); n++) {
				float f = table.getFloat(n, column);
				if (failreason != null) return;
				if (f >= 0.0f) table.putFloat(n, column, 2.f*f);

				// Prints a progress line every 200000 rows, starting with row 0.
				if (n % 200000L == 0L) System.out.println(strings[119] + n);
			}
			// Saving happens only after the whole loop, so any early return leaves the changes
			// unsaved.
			table.saveCurrentSection();	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void createTraceTable()
	{
		try {
			// The option type 2 is OK_CANCEL_OPTION and the message type 2 is WARNING_MESSAGE; a
			// return of 0 means OK.
			int n = JOptionPane.showConfirmDialog(null, strings[117], strings[2], 2, 2, null);

			// Any answer other than OK aborts, including closing the dialog, which returns -1.
			if (n != 0) return;
		
			if(traceTableDialog == null) {
				traceTableDialog = new ParameterPanel(null, strings[58], strings[78], strings[101],strings[97]);
			}

			traceTableDialog.showDialog();
			if (!traceTableDialog.accepted) return;

			double ofs = traceTableDialog.getValue(0, 3000.0, 500.0, 10000.0);
			double spacing = traceTableDialog.getValue(1, 500.0, 100.0, 2000.0);
			// The bounds for len are computed from ofs, so ofs must be read first.
			double len = traceTableDialog.getValue(2, ofs + 100.0, ofs + 50.0, 30000.0);
			// Not rounded: with ofs 3000, spacing 500 and len 8000 this gives (8000-3000)/500 =
			// 10.0, and len 8200 gives 10.4.
			double numShots = (len - ofs) / spacing;
		
			TraceTableSweep s = new TraceTableSweep();
			s.count = numShots;
			s.start = ofs;
		
			ITraceTable table = RefractionContext.getInstance().getDataSet().traceTable();
			s.apply(table, null);
		
			// Message type 1 is INFORMATION_MESSAGE.
			JOptionPane.showMessageDialog(null, strings[8], strings[85], 1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Asks for confirmation, reads five values from a parameter dialog, fills a TraceTableGrid
	 * from them and applies it to the trace table.
	 */
	protected void createLayeredTraceTable()
	{
		try {
			int n = JOptionPane.showConfirmDialog(null, strings[34], strings[46], 2, 2, null);

			if (n != 0) return;
		
			// The dialog is built once, but the descriptions are set again before every showing;
			// field 3 gets an empty description.
			if (layeredDialog == null) layeredDialog = new ParameterPanel(null, strings[128], strings[59], strings[52], strings[107], strings[29],strings[27]);
			layeredDialog.setDescription(0, strings[26]);
			layeredDialog.setDescription(1, strings[47]);
			layeredDialog.setDescription(2, strings[81]);
			layeredDialog.setDescription(3, "");
			layeredDialog.setDescription(4, strings[77]);

			layeredDialog.showDialog();
			if (!layeredDialog.accepted) return;

			double ofs1 = layeredDialog.getValue(0, 3000.0, 500.0, 10000.0);
			double spacing1 = layeredDialog.getValue(1, 100.0, -100.0, 100000.0);
			double len1 = layeredDialog.getValue(2, ofs1 + 100.0, ofs1 + 50.0, 30000.0);

			// spacing1 must be read before this line because ofs2's bounds derive from it. With
			// spacing1 = 100, the arguments are -300, -4900 and 50.
			double ofs2 = layeredDialog.getValue(3, spacing1 - 400.0, spacing1 - 5000.0, spacing1 - 50.0);
			// len2's bounds derive from len1 in the same way, so the order of the reads matters.
			double len2 = layeredDialog.getValue(4, len1 + 100.0, len1 + 50.0, 30000.0);

			// boundaries takes ofs1, len1 and len2 in slots 0 to 2, and values takes spacing1 and
			// ofs2 in slots 1 and 2; values[0] is not set here.
			TraceTableGrid g = new TraceTableGrid();
			g.boundaries[0] = ofs1;
			g.boundaries[1] = len1;
			g.boundaries[2] = len2;
			g.values[1] = spacing1;
			g.values[2] = ofs2;

			ITraceTable table = RefractionContext.getInstance().getDataSet().traceTable();
			g.apply(table, null);

			JOptionPane.showMessageDialog(null, strings[85], strings[85], 1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Dispatches a click by comparing the event source with the item fields. Most branches return
	 * once handled. The ones that do not return fall through to checks that cannot match the same
	 * source and reach the final return. Any exception is passed to ExceptionMonitor.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree params = context.getParameters();
			// The refraction type is read again on every click, so a parameter change made after
			// the menu was built still affects the cross-pick check below.
			String refractionTypeString = params.string_get(strings[90], strings[109]);
			boolean isAdvancedRefraction = refractionTypeString.equalsIgnoreCase(strings[91]);

			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

			if (event.getSource() == runRefractionItem) {
				ParameterPanel panel = new ParameterPanel(null, strings[9], strings[92], strings[113], strings[115]);
				panel.setDescription(0, strings[118]);
				panel.setDescription(1, strings[124]);
				panel.setDescription(2, strings[15]);
				panel.showDialog(strings[114]);

				if (!panel.accepted) return;

				double num, lowThresh, highThresh;
				num = panel.getValue(0, 5000.0, 500.0, 20000.0);
				highThresh = panel.getValue(1, 1000.0, 100.0, 10000.0);
				lowThresh = panel.getValue(2, 30000.0, 2000.0, 100000.0);
	
				// Fields 1 and 2 go to highThresh and lowThresh, but setPickRange takes them in
				// low, high order. For example, entries 5000, 1000 and 30000 produce
				// setPickRange(5000, 30000, 1000).
				context.setPickRange(num, lowThresh, highThresh);
				context.runAction(new TraceDistanceAction());
				return;
			}

			if (event.getSource() == createLayeredItem) {
				createLayeredTraceTable();
				return;
			}
			if (event.getSource() == createTraceItem) {
				createTraceTable();
				return;
			}
			if (event.getSource() == resetItem) {
				context.resetPicks();
				return;
			}
			if (event.getSource() == ffidPointItem) {
				// Each primary pick item passes false as the first argument; the Alt and Second
				// items further down pass true.
				PickDialog pickDialog = new PickDialog(false, PickDialog.PickMode.FFIDPointNumber, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == ffidItem) {
				PickDialog pickDialog = new PickDialog(false, PickDialog.PickMode.FFID, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == coordsPickItem) {
				PickDialog pickDialog = new PickDialog(false, PickDialog.PickMode.Coords, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == combinedLinePointItem) {
				PickDialog pickDialog = new PickDialog(false, PickDialog.PickMode.CombinedLinePoint, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == linePointItem) {
				PickDialog pickDialog = new PickDialog(false, PickDialog.PickMode.LinePoint, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == traceValueImportItem) {
				// A shot-table column and a trace-table column are both needed before a file is
				// asked for. Each missing column gets an error dialog, where message type 0 is
				// ERROR_MESSAGE.
				if (!context.shotTable().column_exists(strings[108])) {
					JOptionPane.showMessageDialog(null, strings[71], strings[53], 0);
					return;
				}
				ITraceTable table = context.getDataSet().traceTable();
				if (!table.column_exists(strings[6])) {
					JOptionPane.showMessageDialog(null, strings[125], strings[10], 0);
					return;
				}
				String s = Tools_Chooser.getFileName();
				// A null file name means the chooser was cancelled.
				if (s == null) return;
				ParameterPanel p = new ParameterPanel(null, strings[112], strings[68]);
				p.setDescription(0, "");
				p.showDialog(strings[16]);

				if (!p.accepted) return;

				TraceValueImport action = new TraceValueImport();
				action.filePath = s;
				action.value = p.getValue(0, 0.0, -10000.0, 10000.0);
				context.runAction(action);
				return;
			}
			if (event.getSource() == ensembleExportItem) {
				if (!context.shotTable().column_exists(strings[45])) {
					JOptionPane.showMessageDialog(null, strings[74], strings[123], 0);
					return;
				}
				String filePath = Tools_Chooser.getSaveFileName(strings[98]);
	
				if (filePath == null) return;
				EnsembleExporter action = new EnsembleExporter();
				action.filePath = filePath;
				// The exported column name is the same table entry that scaleTraceColumn modifies.
				action.columnName = strings[63];
				context.runAction(action);
				return;
			}
			if (event.getSource() == coordsPickItemSecond) {
				// The only pick item that passes false as the third argument.
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.Coords, false);
				pickDialog.open();
				return;
			}
			if (event.getSource() == coordsPickItemAlt) {
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.Coords, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == ffidPointItemAlt) {
				// FFID point picking on the alt path requires this shot-table column first.
				if (!context.shotTable().column_exists(strings[17])) {
					JOptionPane.showMessageDialog(null, strings[11], strings[33], 0);
					return;
				}
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.FFIDPointNumber, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == ffidItemAlt) {
				// FFID alt picking requires one shot-table column and one trace-table column, and
				// each is checked in turn.
				if (!context.shotTable().column_exists(strings[5])) {
					JOptionPane.showMessageDialog(null, strings[100], strings[33], 0);
					return;
				}
				ITraceTable table = context.getDataSet().traceTable();
				if (!table.column_exists(strings[41])) {
					JOptionPane.showMessageDialog(null, strings[65], strings[33], 0);
					return;
				}
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.FFID, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == combinedLinePointItemAlt) {
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.CombinedLinePoint, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == linePointItemAlt) {
				PickDialog pickDialog = new PickDialog(true, PickDialog.PickMode.LinePoint, true);
				pickDialog.open();
				return;
			}
			if (event.getSource() == scaleItem) {
				scaleTraceColumn();
				return;
			}
			if (event.getSource() == batchItem) {
				// The batch tool is built once and reused; apply runs only when the dialog was
				// accepted.
				if (batchTool == null)
					batchTool = new BatchTool();
				batchTool.open();
				if (batchTool.accepted)
					batchTool.apply();
				return;
			}
			if (event.getSource() == newRefractionItem) {
				new TrendExportDialog();
				return;
			}
			if (event.getSource() == pickerItem) {
				new TrendExportOptionsDialog(false);
				return;
			}
			if (event.getSource() == viewerItem) {
				// This widget is shown with the same text for both arguments and true as the last
				// flag, unlike the other widgets here.
				manager.showComponent(DelayCorrectionWidget.class.getName(), strings[67], strings[67], true);
				return;
			}
			if (event.getSource() == analysisItem) {
				manager.showComponent(AnalysisWidget.class.getName(), strings[75], strings[12], false);
				return;
			}
			if (event.getSource() == extraItemTwo) {
				SharedApplicationData app = SharedApplicationData.singleton();
				// Sets the shared viewerSource before the widget is shown. The four viewer items
				// differ only in this value and the two texts they pass.
				app.viewerSource = strings[99];
				manager.showComponent(ViewerSourceWidget.class.getName(), strings[23], strings[110], false);
				return;
			}
			if (event.getSource() == extraItemOne) {
				SharedApplicationData app = SharedApplicationData.singleton();
				app.viewerSource = strings[37];
				manager.showComponent(ViewerSourceWidget.class.getName(), strings[105], strings[86], false);
				return;
			}
			if (event.getSource() == closeItem) {
				SharedApplicationData app = SharedApplicationData.singleton();
				app.viewerSource = strings[13];
				manager.showComponent(ViewerSourceWidget.class.getName(), strings[49], strings[56], false);
				return;
			}
			if (event.getSource() == openItem) {
				SharedApplicationData app = SharedApplicationData.singleton();
				app.viewerSource = strings[94];
				manager.showComponent(ViewerSourceWidget.class.getName(), strings[28], strings[50], false);
				return;
			}
			if (event.getSource() == configItem) {
				manager.showComponent(ConfigWidget.class.getName(), strings[102], strings[7], false);
				return;
			}
			if (event.getSource() == settingsItem) {
				manager.showComponent(SettingsWidget.class.getName(), strings[42], strings[70], false);
				return;
			}
			if (event.getSource() == addPickColumnItem) {
				// When the trace table reports that it needs to expand memory for Float data, an
				// error is shown and the column picker is not opened.
				if (context.getDataSet().traceTable().needToExpandTableMemory(DataType.Float)) {
					JOptionPane.showMessageDialog(null, strings[120], strings[95], 0);
					return;
				}
				pickColumnTool.open();
				// The flag is checked as soon as open returns, and the broadcast is sent only when
				// a column was actually added.
				if (pickColumnTool.columnAdded) Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				return;
			}
			if (event.getSource() == multiPickItem) {
				multiPickTool.open();
				// PicksChanged is broadcast only when the dialog reports changed picks. The single
				// picker, the column dialog and the filter dialog below work the same way.
				if (multiPickTool.picksChanged) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				return;
			}
			if (event.getSource() == singlePickItem) {
				singlePickTool.open();
				if (singlePickTool.picksChanged) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				return;
			}
			if (event.getSource() == pickColumnsItem) {
				PickColumnsDialog.getInstance().open(null);
				if (PickColumnsDialog.getInstance().picksChanged) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				return;
			}
			if (event.getSource() == pickFilterItem) {
				PickFilterDialog.getInstance().open(null);
				if (PickFilterDialog.getInstance().picksChanged) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				return;
			}
			if (event.getSource() == crossPickItem) {
				// Cross picking runs only for the advanced refraction type; otherwise a warning is
				// shown.
				if (!isAdvancedRefraction) {
					JOptionPane.showMessageDialog(null, strings[30], strings[103], JOptionPane.WARNING_MESSAGE);
					return;
				}
				crossPickTool.open();
				return;
			}
			if (event.getSource() == qcItem) {
				context.runAction(new TraceTableAction());
				return;
			}
			if (event.getSource() == checkItem) {
				context.runAction(new QcAction());
				return;
			}
			if (event.getSource() == autoPickItem) {
				// There is no return in this branch, so control continues through the remaining
				// checks, none of which can match this source.
				if (autoPickTool == null) 
					autoPickTool = new QcPickingDialog();
				autoPickTool.open();
				if (autoPickTool.accepted)
					autoPickTool.apply();
			}
			if (event.getSource() == directoryExportItem) {
				String directory =	Tools_Chooser.getDirectory(strings[1]);
				if (directory == null) return;
				DirectoryExport export = new DirectoryExport();
				export.directory = directory;
				context.runAction(export);
			}
			if (event.getSource() == traceDirectoryExportItem) {
				String directory = Tools_Chooser.getDirectory(strings[51]);
				if (directory == null) return;
				TraceDirectoryExport export = new TraceDirectoryExport();
				if (context.getHeaderDictionary() != null) {
					// The header-dictionary question is asked only when the context has a
					// dictionary. OK_OPTION and YES_OPTION are both 0, so answering Yes sets
					// useHeaderDictionary, and the dictionary is attached whatever the answer.
					int response = JOptionPane.showConfirmDialog(null, strings[82], "", JOptionPane.YES_NO_OPTION);
					export.useHeaderDictionary = response == JOptionPane.OK_OPTION;
					export.headerDictionary = context.getHeaderDictionary();
				}
				export.directory = directory;
				context.runAction(export);
			}
			if (event.getSource() == syntheticItem) {
				if (syntheticTool == null) syntheticTool = new SettingsDialog();
				syntheticTool.open();
				// The exporter runs only after the dialog is accepted, and it takes the dialog's
				// settings and options.
				if(!syntheticTool.accepted)
					return;
				SyntheticDataExporter export = new SyntheticDataExporter();
				export.settings = syntheticTool.getSettings();
				export.options = syntheticTool.getOptions();
				context.runAction(export);
			}
			if(event.getSource() == segyItem){
				if (segyTool == null) segyTool = new FilePickerDialog();
				segyTool.open();
				// Accepting the dialog leads to nothing further in this branch.
				if(!segyTool.accepted)
					return;
			}
			if (event.getSource() == shotReceiverExportItem) {
				String filePath = Tools_Chooser.getSaveFileName(strings[96]);
				if (filePath == null) return;
				ShotReceiverExport export = new ShotReceiverExport();
				if (context.getHeaderDictionary() != null) {
					// The shot-delay export below asks the same question with the same text and
					// sets the same two fields.
					int response = JOptionPane.showConfirmDialog(null, strings[79], "", JOptionPane.YES_NO_OPTION);
					export.useHeaderDictionary = response == JOptionPane.OK_OPTION;
					export.headerDictionary = context.getHeaderDictionary();
				}
				export.filePath = filePath;
				context.runAction(export);
			}
			if (event.getSource() == shotDelayExportItem) {
				String filePath = Tools_Chooser.getSaveFileName(strings[40]);
				if (filePath == null) return;
				ShotDelayExport export = new ShotDelayExport();
				if (context.getHeaderDictionary() != null) {
					int response = JOptionPane.showConfirmDialog(null, strings[79], "", JOptionPane.YES_NO_OPTION);
					export.useHeaderDictionary = response == JOptionPane.OK_OPTION;
					export.headerDictionary = context.getHeaderDictionary();
				}
				export.filePath = filePath;
				context.runAction(export);
			}
			return;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
