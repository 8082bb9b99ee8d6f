/*
 * Shows the session's trace table in a TablePanel, below one horizontal row of buttons, a
 * row-number field, a command bar and an auto-refresh checkbox. Button presses, Enter in the row
 * field and timer ticks all arrive in actionPerformed, while command-bar choices arrive in
 * commandPerformed. Work that changes data is handed to RefractionSession.runAction as a
 * configured action. Messenger events either rebuild the table model or only repaint it. The
 * constructor must create tablePanel before the first reloadTable.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Action.JDBC.ColumnConvertAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog;
import com.BrasaLin.Windows.Shared.CommandBar;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class RefractionPanel extends LinearLayoutWidget implements ActionListener, CommandBar.CommandListener, Messenger.Listener, ApplicationFrame
{
	/**
	 * Filled once in the static block and read by index for labels, commands, messages and action
	 * parameter keys.
	 */
	static private final String[] strings;

	static
	{
		String[] decoded = new String[26];
		// The second call starts at the index the first returns, so both blocks fill one array in
		// sequence.
		int count = decode(decoded, 0, "", '\b', 101);
		decode(decoded, count, "", '\u0014', 111);
		strings = decoded;
	}

	// Decodes the segments of an encoded string block into target, returns the next free index
	private static int decode(String[] target, int count, String data, int segmentLength, int key)
	{
		int length = data.length();
		int position = -1;
		while (true)
		{
			// Skips the length character read at the end of the previous pass; on the first pass
			// -1 becomes 0 and the length comes from the parameter.
			position++;
			// Math.min cuts the last segment off at the end of data.
			char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				// The mask repeats every seven positions, counted from the start of each segment.
				chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
			}
			target[count++] = new String(chars).intern();
			position += segmentLength;
			// The returned count is the next free index in target.
			if (position >= length) return count;
			// The char's numeric value is the next segment's length.
			segmentLength = data.charAt(position);
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 63;
			case 1: return 60;
			case 2: return 61;
			case 3: return 9;
			case 4: return 78;
			case 5: return 55;
			default: return 62;
		}
	}
	
	protected TablePanel tablePanel;
	
	protected JButton wizardButton;
	protected JButton refreshButton;
	protected JButton connectButton;
	protected JButton runButton;
	/**
	 * Pressing Enter here fires actionPerformed, which scrolls to the typed row.
	 */
	protected JTextField rowField = new JTextField("");
	protected JProgressBar progressBar = new JProgressBar();

	protected JCheckBox autoRefreshBox;

	protected CommandBar pickSelector;

	/**
	 * Matched case-insensitively against the option that commandPerformed receives.
	 */
	protected String exportCommand;
	protected String importCommand;
	protected String resetCommand;
	protected String checkCommand;

	protected Timer autoTimer;
	
	/**
	 * Created on first use and then reused, as is exportDialog.
	 */
	protected PickSelectionDialog reportDialog;

	protected ColumnValueDialog exportDialog;

	@Override
	public String getTitle()
	{
		return strings[15];
	}

	@Override
	public String getDescription()
	{
		return strings[4];
	}

	@Override
	public String getHelpKey()
	{
		return strings[16];
	}
	
	@Override
	public boolean isFrameEnabled() { return true; }

	public RefractionPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		autoRefreshBox = new JCheckBox(strings[21]);
		
		exportCommand = strings[5];
		importCommand = strings[24];
		resetCommand = strings[7];
		checkCommand = strings[9];

		// 3,600,000 ms is one hour; ticks go to actionPerformed but do nothing unless
		// autoRefreshBox is checked.
		autoTimer = new Timer(3600000, this);

		try
		{
			LinearLayoutWidget row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			{
				refreshButton = row.createButton(strings[12], this, 0);
				connectButton = row.createButton(strings[0], this, 0); connectButton.setToolTipText(strings[8]);
				runButton = row.createButton(strings[2], this, 0);
				this.wizardButton = row.createButton(strings[22], this, 0);

				row.createLabel(strings[6], 4, 0);
				row.addComponent(rowField, 2);
				rowField.addActionListener(this);

				row.addStretch(10);

				pickSelector = new CommandBar(null, strings[18], this);
				pickSelector.addCommand(resetCommand);
				pickSelector.addCommand(checkCommand);
				pickSelector.addCommand(exportCommand);
				pickSelector.addCommand(importCommand);

				row.addComponent(this.pickSelector, 0);

				// Auto-refresh starts off, so hourly ticks are ignored until the user checks the
				// box.
				autoRefreshBox.setSelected(false);
				row.addComponent(autoRefreshBox, 0);
			}

			// Built before reloadTable, which dereferences tablePanel; an exception anywhere in
			// this try also skips the listener registration and the timer start.
			tablePanel = new TablePanel();
			this.addComponent(tablePanel, 10);
			reloadTable();

			Messenger.singleton().addListener(this);

			autoTimer.start();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleMessenger(Messenger.Message message, Object object1, Object object2)
	{
		try
		{
			// Column or table reloads need a new model; PicksChanged only repaints an existing
			// TraceTableModel, rebuilding only when no model is set.
			if ((message == Messenger.Message.PickColumnAdded) || (message == Messenger.Message.TraceTableReloaded)) reloadTable();
			else if (message == Messenger.Message.PicksChanged) 
			{
				if (tablePanel.getTable().getModel() == null) { reloadTable(); return; }
				if (tablePanel.getTable().getModel() instanceof TraceTableModel)
				{
					TraceTableModel traceModel = (TraceTableModel)tablePanel.getTable().getModel();
					traceModel.fireTableDataChanged();
				}
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void commandPerformed(CommandBar notifier, String option)
	{
		// Fetched outside the try, so an exception here is not passed to ExceptionMonitor; it is
		// read only after a successful verify.
		RefractionSession[] contexts = ContextRegistry.INSTANCE.getContexts();
		
		try
		{
			RefractionSession.getInstance();

			if (option.equalsIgnoreCase(this.resetCommand))
			{
				RefractionSession.getInstance().refresh();
				JOptionPane.showMessageDialog(this, strings[25]);
			}
			if (option.equalsIgnoreCase(this.checkCommand))
			{
				// Each verify outcome shows its own message, and both are followed by a table
				// reload.
				if (RefractionSession.getInstance().verify())
				{
					JOptionPane.showMessageDialog(this, strings[1]);
					if (contexts == null) JOptionPane.showMessageDialog(this, strings[13], strings[14], JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(this, strings[13], strings[14], JOptionPane.ERROR_MESSAGE);
				}
				reloadTable();
			}
			if (option.equalsIgnoreCase(this.exportCommand))
			{
				TraceTableExport addPicksAction = new TraceTableExport();
				
				// The action is set up through its parameters map and then run by the session.
				addPicksAction.parameters.string_put(strings[11], strings[10]);
				
				RefractionSession.getInstance().runAction(addPicksAction);
			}
			if (option.equalsIgnoreCase(this.importCommand))
			{
				CsvTraceImporter addPicksAction = new CsvTraceImporter();
				
				addPicksAction.parameters.string_put(strings[17], strings[20]);
				
				RefractionSession.getInstance().runAction(addPicksAction);
			}
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
	}
	
	protected void scrollToRow()
	{
		// Failures here are dropped without a report, unlike the other handlers.
		try
		{
			RefractionSession.getInstance();

			// The row field is read with Tools_Widget.extractInteger, passing 0, 0 and 1000000000
			// as its extra arguments.
			int row = Tools_Widget.extractInteger(rowField, 0, 0, 1000000000);
			
			JTable table = tablePanel.getTable();
			
			Rectangle rect = table.getCellRect(row, 0, true);
			
			table.scrollRectToVisible(rect);
		}
		catch (Exception e) {}
	}

	protected void reloadTable()
	{
		try
		{
			// An empty model goes in first, so if loading the project throws, the table is left
			// empty rather than showing the old model.
			tablePanel.getTable().setModel(new DefaultTableModel());

			RefractionSession context = RefractionSession.getInstance();

			ITraceTable_Wrapper wrapper = context.getProject();
			ITraceTable table = wrapper.traceTable();

			TraceTableModel traceModel = new TraceTableModel(table);

			tablePanel.getTable().setModel(traceModel);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void openDialog()
	{
		try
		{
			if (reportDialog == null)
			{
				// The flags are fixed when the dialog is first made; later calls only show it
				// again.
				reportDialog = new PickSelectionDialog(false, PickSelectionDialog.Mode.FFIDPointNumber, true);
			}

			reportDialog.showDialog();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Timer ticks are checked first; a tick refreshes the session but does not reload the
			// table here.
			if (e.getSource() == autoTimer) {
				if (this.autoRefreshBox.isSelected()) {
					RefractionSession.getInstance().refresh();
				}
				return;
			}
			if (e.getSource() == rowField) // Go to row
			{
				scrollToRow();
				return;
			}
			if (e.getSource() == runButton)
			{
				openDialog();
				return;
			}
			
			if (e.getSource() == wizardButton)
			{
				if (exportDialog == null) exportDialog = new ColumnValueDialog();
				
				// The table is reloaded once showDialog returns, so column values set in the
				// dialog become visible.
				exportDialog.showDialog();
				
				reloadTable();
				
				return;
			}
			
			if (e.getSource() == connectButton)
			{
				SqlQueryDialog dialog = new SqlQueryDialog(strings[19], null, strings[3], null);
				
				// A cancelled dialog does nothing; confirmed text goes to ColumnConvertAction as
				// its one parameter.
				if (!dialog.confirmed) return;
				
				String sqlCommand = dialog.resultText;
				
				ColumnConvertAction refreshCommand = new ColumnConvertAction();
				
				refreshCommand.parameters.string_put(strings[23], sqlCommand);
				
				RefractionSession.getInstance().runAction(refreshCommand);
				
				return;
			}
			
			if (e.getSource() == refreshButton)
			{
				reloadTable();
				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
