/*
 * Serves as a pipeline worker that edits pick settings through a Swing panel and applies them to
 * an ensemble when it runs. editorWidget builds the panel once and fills it from params. Listener
 * callbacks send edits to storeParameters, which writes every widget value back into params and
 * can broadcast a change. work reads those same params, optionally filters the ensemble, applies
 * picks and an optional range limit, and registers pick plot data. It then keeps the ensemble as
 * its single output, and the updating flag mutes widget events while the column list is being
 * rebuilt.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionContext2;
import com.BrasaLin.Windows.Refraction.Picking.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	/**
	 * Lookup table filled once in the static block; every key, label and message below is read
	 * from it by index, so the order of entries must not change.
	 */
	private static final String[] strings;

	// decode the packed string table
	static
	{
		String[] table = new String[55];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { '#', '\b' };
		int[] keys = { 121, 90 };
		int[] masks = { 52, 95, 94, 14, 86, 85, 111 };

		// Each block is read as a run of entries: the first entry's length comes from
		// firstLengths, and each later entry's length is the character just after the previous
		// entry.
		for (int block = 0; block < blocks.length; block++)
		{
			String data = blocks[block];
			char length = firstLengths[block];
			int pos = -1;

			while (true)
			{
				pos++;
				char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();

				for (int i = 0; i < chars.length; i++)
				{
					// Each character is XORed with the block's key combined with a mask that
					// repeats every seven characters, so position i uses masks[i % 7].
					chars[i] = (char) (chars[i] ^ (keys[block] ^ masks[i % 7]));
				}

				// Entries are appended in decode order across both blocks, so an index into
				// strings counts through block 0 first and then block 1.
				table[count++] = new String(chars).intern();

				pos += length;
				if (pos >= data.length()) break;
				length = data.charAt(pos);
			}
		}

		strings = table;
	}

	@Override
	public String uniqueID() { return strings[9]; }

	/**
	 * Sets the metadata fields of the base worker; description is set before the try so it holds
	 * even if a later assignment throws.
	 */
	public PickWorker2()
	{
		description = strings[16];
		try
		{
			enabled = true;
			categoryName = strings[46];
			groupName = strings[29];
			displayName = strings[1];
			editable = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Last ensemble passed to work, returned as output 0; it stays null until work has run.
	 */
	protected Ensemble ensemble = null;
	protected float[] pickedValues = null;

	/////////////////////////////////////////////////////
	// Editor
	/////////////////////////////////////////////////////

	public void handleParameterWidgetChanged(Object holder)
	{
		try
		{
			// A parameter widget change both stores the values and broadcasts them.
			storeParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before the panel exists there are no widgets to read, so params are left unchanged.
			if (layoutWidget == null) return;

			storeParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		String tag = PeakPickerWorker.getSessionTag();
		try
		{
			// The panel is built only on the first call, and later calls return the same instance.
			if (layoutWidget == null)
			{
				boolean isLive = RefractionContext.instance().isLive();

				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// header
				String title = strings[18];

				JLabel header = new JLabel(title);
				header.setBorder(BorderFactory.createRaisedBevelBorder());

				// column
				columnCombo = new JComboBox();
				columnCombo.addItemListener(this);

				double threshold = params.double_get(strings[51], 0);
				thresholdField = new JTextField(Double.toString(threshold));

				thresholdField.addActionListener(this);

				// point picker
				pointPicker = new PickSelector();
				pointPicker.listener().addListener(this);

				// reference pick
				limitCheckBox = new JCheckBox(strings[0]);
				limitCheckBox.addActionListener(this);

				// reference pick
				limitCombo = new JComboBox<>();
				limitCombo.addItem(strings[12]);

				boolean complete = true;
				for (int i = 1; i < 10; i++)
				{
					limitCombo.addItem(String.format(strings[34], i));
					if (tag != null) { complete = false; break; }
				}
				
				if (complete)
				{
					int index = params.int_get(strings[21], 0);
					// Clamps the stored index to the ten combo entries (one fixed item plus nine
					// numbered ones, indices 0 to 9): a stored 12 becomes 9, and a stored -3
					// becomes 0.
					index = Math.max(index, 0);
					index = Math.min(index, 9);
					limitCombo.setSelectedIndex(index);

					// The item listener is added only after the initial selection, so setting that
					// selection does not trigger a store.
					limitCombo.addItemListener(this);
				}

				// flag
				boolean flag = params.bool_get(strings[14], false);
				limitCheckBox.setSelected(flag);

				// range
				rangeCheckBox = new JCheckBox(strings[42]);
				rangeCheckBox.addActionListener(this);

				flag = params.bool_get(strings[25], false);
				rangeCheckBox.setSelected(flag);

				// range field
				rangeField = new JTextField();
				rangeField.addActionListener(this);

				// Default text shown until a stored range exists; when one does, the value read
				// with a default of 100 replaces it.
				rangeField.setText(strings[31]);

				if (params.double_exists(strings[19]))
				{
					double range = params.double_get(strings[48], 100);
					rangeField.setText(Double.toString(range));
				}

				// tools... see below for more components at bottom of stack
				GridLayoutWidget gridA = layoutWidget.createGridLayoutWidget(3, 0);

				int gridRow = 0;

				gridA.addSimple(gridRow, new JLabel(strings[43]), columnCombo);

				// The refresh button shares row 0 with the column combo, and the post-increment
				// moves the next pair to row 1.
				refreshButton = gridA.createButton(strings[47], this, gridRow++, 2);

				gridA.addSimple(gridRow++, new JLabel(strings[26]), pointPicker);
				gridA.addSimple(gridRow++, new JLabel(strings[22]), thresholdField);

				// show flag
				flag = params.bool_get(strings[49], true);

				showCheckBox = new JCheckBox(strings[15]);
				layoutWidget.addComponent(showCheckBox, 0);
				showCheckBox.setSelected(flag);
				showCheckBox.addActionListener(this);

				layoutWidget.addHorzPair(limitCheckBox, 0, limitCombo, 10);

				// Sets the starting enabled state of the dependent widgets from their checkboxes;
				// storeParameters keeps them in step after each later change.
				limitCombo.setEnabled(limitCheckBox.isSelected());

				layoutWidget.addHorzPair(rangeCheckBox, 0, rangeField, 10);

				rangeField.setEditable(rangeCheckBox.isSelected());
				rangeField.setEnabled(rangeCheckBox.isSelected());

				// filtering
				layoutWidget.createGapLabel(20);

				GridLayoutWidget gridB = layoutWidget.createGridLayoutWidget(0, strings[32], 0);

				int gridRowB = 0;

				filterCheckBox = new JCheckBox(strings[28]);
				filterCheckBox.setSelected(params.bool_get(strings[10], false));
				gridB.addComponent(filterCheckBox, gridRowB, 1, 1.0, 10.0);

				gridRowB++;

				minField = new JTextField(params.string_get(strings[24], ""));
				maxField = new JTextField(params.string_get(strings[30], strings[2]));

				gridB.addSimple(gridRowB++, new JLabel(strings[38]), minField);
				gridB.addSimple(gridRowB++, new JLabel(strings[4]), maxField);

				// run button
				String buttonText = "";

				// The run button's caption depends on whether the context is live and on the
				// session tag.
				if (isLive)
				{
					buttonText = strings[36];

					if (tag != null) buttonText = strings[50];
				}
				else
				{
					buttonText = strings[50];
				}
					
				actionButton = layoutWidget.createButton(buttonText, this, 0);

				layoutWidget.addStretch(10);

				// Shrinks the font of the whole panel by two steps after every component has been
				// added.
				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);

				// populate columns
				refreshColumns();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }

		return layoutWidget;
	}
	protected LinearLayoutWidget layoutWidget;
	protected JComboBox columnCombo;
	protected ArrayList<String> columnNames;
	protected JTextField thresholdField;
	protected PickSelector pointPicker;
	protected JButton refreshButton;

	protected JCheckBox limitCheckBox;
	protected JComboBox<String> limitCombo;
	protected JCheckBox rangeCheckBox;
	protected JTextField rangeField;

	protected JButton actionButton;
	protected JCheckBox showCheckBox;

	protected JCheckBox filterCheckBox;
	protected JTextField minField;
	protected JTextField maxField;

	/**
	 * Kept true while refreshColumns changes the combo, so the item and action callbacks return
	 * without storing.
	 */
	protected boolean updating = false;
	protected String description;

	protected void refreshColumns()
	{
		String tag = PeakPickerWorker.getSessionTag();
		try
		{
			// removeAllItems, addItem and setSelectedIndex all fire item events, which
			// itemStateChanged ignores while this is true.
			updating = true;

			String namePrior = params.string_get(strings[45], strings[5]);

			// pick column names
			RefractionContext cx = RefractionContext.instance();

			columnNames = cx.project().traceTable().columns(strings[6]);

			// set list of columns
			columnCombo.removeAllItems();

			int index = 0;

			int pick = 0;

			boolean complete = true;

			for (String name : columnNames)
			{
				columnCombo.addItem(name);

				if (tag != null) { complete = false; break; }

				// Matching ignores case, and a later match overwrites an earlier one: for columns
				// [A, b, B] and a stored name "b", pick ends at 2. With no match, the first column
				// is selected.
				if (name.equalsIgnoreCase(namePrior)) pick = index;

				index++;
			}

			if (complete) columnCombo.setSelectedIndex(pick);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		// Cleared outside the try, so an exception during the refresh cannot leave events muted.
		updating = false;
	}

	public void handleGenericObjectListener(Object sender, Object holder)
	{
		try
		{
			// Only pick changes from the point picker are handled, and they are broadcast only
			// when auto-broadcast is on.
			if (sender != pointPicker) return;

			if (RefractionContext2.instance().autoBroadcast) broadcast(this, strings[17]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void markReloadNeeded()
	{
		try
		{
			// Only sets a flag in params; nothing in this class reads it back.
			params.bool_put(strings[3], true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void storeParameters(boolean broadcast)
	{
		try
		{
			// Without the panel there is nothing to read, so a call before editorWidget has no
			// effect.
			if (layoutWidget == null) return;

			// column
			String column = columnCombo.getSelectedItem().toString();

			params.string_put(strings[45], column);

			// threshold
			double threshold = Tools_Widget.extractDouble(thresholdField, 0, -200000, 200000);

			// The threshold from the text field is stored under the key that work reads.
			params.double_put(strings[35], threshold);

			// flags
			params.bool_put(strings[13], showCheckBox.isSelected());

			params.bool_put(strings[41], limitCheckBox.isSelected());
			params.int_put(strings[37], limitCombo.getSelectedIndex());

			limitCombo.setEnabled(limitCheckBox.isSelected());

			// range value
			double rangeValue = Tools_Widget.extractDouble(rangeField, 100.0, 0, 200000);

			// Inner failures are rethrown to the outer handler, which reports them, so no
			// exception leaves this method.
			try
			{
				params.bool_put(strings[11], rangeCheckBox.isSelected());
				params.double_put(strings[48], rangeValue);

				rangeField.setEditable(rangeCheckBox.isSelected());
				rangeField.setEnabled(rangeCheckBox.isSelected());

				// filtering
				params.bool_put(strings[33], filterCheckBox.isSelected());

				// Both filter bounds are parsed with bounds 0 and 1000000; work passes them to the
				// ensemble filter.
				params.double_put(strings[52], Tools_Widget.extractDouble(minField, 0, 0, 1000000));
				params.double_put(strings[27], Tools_Widget.extractDouble(maxField, 0, 0, 1000000));

				// broadcast
				if (broadcast) broadcast(this, strings[53]);
			}
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public String getColumnName()
	{
		try
		{
			// When the lookup fails, an empty name is returned instead of propagating the error.
			return params.string_get(strings[40], strings[20]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); return ""; }
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Ignores the selection events fired while refreshColumns rebuilds the combo.
			if (updating) return;

			storeParameters(true);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (updating) return;

			// The refresh button reloads the column list and the run button sends a broadcast.
			// Every other source (checkboxes, and text fields on Enter) stores params and
			// broadcasts.
			if (e.getSource() == refreshButton)
			{
				refreshColumns();
			}
			else if (actionButton == e.getSource())
			{
				broadcast(this, strings[23]);
			}
			else
			{
				storeParameters(true);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/////////////////////////////////////////////////////
	// Logic
	/////////////////////////////////////////////////////

	protected void work(Ensemble e0) throws Exception
	{
		PeakPickerWorker.getSessionTag();
		try
		{
			// filtering
			boolean apply = false;
			double min = 0.0;
			double max = 100000.0;

			// Filtering runs only when the run state asks for it; otherwise the local defaults for
			// min and max are never used.
			if (runState.applyFilters)
			{
				apply = params.bool_get(strings[33], false);
				min = params.double_get(strings[52], 0);
				max = params.double_get(strings[27], 0);

				try
				{
					if (apply) e0.filter(strings[39], strings[44], min, max);
				}
				catch (Exception e) { throw e; }
			}

			// chain
			RefractionContext cx = RefractionContext.instance();
			boolean isLive = cx.isLive();

			// Set before picking, so output 0 returns this ensemble even if a later step throws
			// and succeeded is set false.
			ensemble = e0;

			double threshold = params.double_get(strings[35], 0);
			String column = params.string_get(strings[45], strings[5]);
			params.bool_get(strings[54], false);
			boolean limit = params.bool_get(strings[41], false);
			int limitIndex = params.int_get(strings[37], 0);
			boolean show = params.bool_get(strings[13], true);

			// pick phase
			RefractionContext2 cx2 = RefractionContext2.instance();

			// The pick phase comes from the shared context, not from this worker's params.
			PickPhase phase = cx2.pickPhase();

			// apply picks
			EnsemblePicks.applyPicks(e0, column, phase, (float) threshold, limit, limitIndex, show);

			// The range limit runs after the picks are applied and uses the same column and
			// threshold.
			boolean applyrange = params.bool_get(strings[11], false);

			if (applyrange)
			{
				double range = params.double_get(strings[48], 100);

				EnsemblePicks.limitToRange(e0, column, (float) threshold, (float) range);
			}

			// expected picks, pick plots (edit only)
			try
			{
				// The column is always registered as a required pick, but it is added as a red
				// filled-oval plot only outside live mode.
				e0.pickPlotData().addRequiredPick(column);

				// main pick
				if (!isLive)
				{
					e0.pickPlotData().add(column, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			}
			catch (Exception e) { throw e; }

			// properties
			hasPickColumn = true;
			// Exposes the picked column through the base class fields for later workers.
			pickColumn = column;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); succeeded = false; errorMessage = ex.getMessage(); }

		// tag
		try
		{
			// Runs outside the main try, so the session tag is cleared after every run, failed or
			// not, whenever a session is active.
			if (RefractionContext.activeSession() != null) PeakPickerWorker.setSessionTag("");
		}
		catch (Exception e) { throw e; }
	}

	public int outputCount() { return 1; }
	
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only index 0 exists, and it counts as valid once work has stored an ensemble.
			if (index != 0) return false;

			return (ensemble != null);
		}
		catch (Exception e) { throw e; }
	}
	public String outputName(int index) throws Exception
	{
		try
		{
			// Index 0 gets its own name, and any other index falls through to a second string.
			if (index == 0) return strings[7];
		}
		catch (Exception e) { throw e; }
		return strings[8];
	}
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			// Any index other than 0 yields null.
			if (index == 0) return ensemble;
		}
		catch (Exception e) { throw e; }
		return null;
	}

	/**
	 * Empty, so the panel is not refreshed when params change from outside; its widgets keep the
	 * values set when it was built.
	 */
	public void reloadEditorWidgetFromParams() { }
}
