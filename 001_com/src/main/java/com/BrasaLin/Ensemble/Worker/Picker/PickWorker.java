package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	/**
	 * Ensemble received by the last call to work
	 */
	protected Ensemble ensemble = null;

	protected float[] pickValues = null;

	/**
	 * Editor tabs. The second tab is only added in advanced mode.
	 */
	protected JTabbedPane tabs;

	/**
	 * Tab 1 - pick size slider
	 */
	protected SliderWidget sizeSlider;

	/**
	 * Tab 1 - pick name
	 */
	protected JTextField nameField;

	/**
	 * Tab 1 - broadcasts a pick request when pressed
	 */
	protected JButton pickButton;

	/**
	 * Tab 2 - advanced mode only.  Request pick labels in the ensemble.
	 */
	protected JCheckBox labelsCheck;

	/**
	 * Tab 2 - advanced mode only.
	 */
	protected JCheckBox autoSizeCheck;

	/**
	 * Tab 2 - advanced mode only.
	 */
	protected JTextField sizeField;

	/**
	 * Tab 2 - advanced mode only.  Default is off.
	 */
	protected JCheckBox rangeCheck;

	/**
	 * Tab 2 - advanced mode only.
	 */
	protected JTextField rangeField;

	/**
	 * Tab 3 - enable the ability to use this pick in calculations
	 */
	protected JCheckBox enableCheck;

	/**
	 * Tab 3 - minimum value when used in calculations
	 */
	protected JTextField minField;

	/**
	 * Tab 3 - maximum value when used in calculations
	 */
	protected JTextField maxField;

	/**
	 * Calculation use flag, read back from the parameters
	 */
	public boolean enabled = false;

	/**
	 * Calculation minimum, read back from the parameters
	 */
	public double minValue = 0;

	/**
	 * Calculation maximum, read back from the parameters
	 */
	public double maxValue = 0;

	/**
	 * Display name of this worker
	 */
	protected String displayName = strings[46];

	private static final String[] strings;

	static
	{
		String[] decoded = new String[55];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int key = 103;
		boolean secondBlock = false;

		// Each chunk is preceded by its length; the text is XOR-masked
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 81;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 72;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}

			// Switch to the second encoded block
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 76;
			secondBlock = true;
		}
		strings = decoded;
	}

	public PickWorker()
	{
		try
		{
			acceptsActions = true;
			prefix = strings[42];
			category = strings[48];
			description = strings[22];
			this.calculationsEnabled = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[11];
	}

	public void handleParameterWidgetChanged(Object val)
	{
		try
		{
			// Harvest and store any changes the user typed into the text field.
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// State check
			if (tabs == null)
			{
				return;
			}

			// Store widget values
			storeWidgetValues(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		String s = "";
		String name = PickSession.getSessionTag();

		try
		{
			if (tabs == null)
			{
				boolean advanced = RefractionContext.getInstance().isAdvanced();

				/////////////////////////////////////
				// Main control panel with up to 3 tabs
				/////////////////////////////////////
				tabs = new JTabbedPane();

				///////////////////////////////////////////
				// 1st Tab - Pick name & size
				///////////////////////////////////////////
				LinearLayoutWidget tab = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[30], tab);

				s = strings[51];
				JLabel label = new JLabel(s);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				tab.addComponent(label, 0);

				// Slider widget size
				double value = params.double_get(strings[35], 20.0);
				s = strings[36];
				sizeSlider = new SliderWidget(this, null, s, 0, value, 0.1, 100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
				tab.addComponent(sizeSlider, 0);

				// Pick name text field
				s = strings[31];
				nameField = new JTextField(s);
				nameField.addActionListener(this);
				nameField.setEnabled(false);

				// Pick name has own layout
				s = strings[50];
				LinearLayoutWidget layout = tab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s, 0);
				LinearLayoutWidget layout2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				label = new JLabel(strings[16]);
				layout2.addComponent(label, 0);
				layout2.addComponent(nameField, 10);

				// Push button
				s = "";
				if (advanced)
				{
					s = strings[12];
					if (name != null)
					{
						s = strings[23];
					}
				}
				else
				{
					s = strings[23];
				}
				pickButton = tab.createButton(s, this, 0);

				///////////////////////////////////////////
				// 2nd Tab - Advanced options
				///////////////////////////////////////////
				if (advanced)
				{
					tab = LinearLayoutWidget.vert(3, null);
					tabs.addTab(strings[37], tab);

					///////////////////////////////////////////
					// Auto-size range
					///////////////////////////////////////////
					autoSizeCheck = new JCheckBox(strings[41]);
					boolean b = params.bool_get(strings[19], false);
					autoSizeCheck.setSelected(b);
					autoSizeCheck.addActionListener(this);

					///////////////////////////////////////////
					// Range for total trace data range
					///////////////////////////////////////////
					value = params.double_get(strings[53], 200.0);
					sizeField = new JTextField(strings[29]);
					s = strings[13];
					sizeField.addActionListener(this);
					layout = tab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, s, 0);
					layout.addComponent(new JLabel(strings[0]), 0);
					layout.addComponent(sizeField, 10);

					layout.addComponent(autoSizeCheck, 0);

					///////////////////////////////////////////
					// Max range
					///////////////////////////////////////////
					rangeCheck = new JCheckBox(strings[5]);
					rangeCheck.addActionListener(this);
					b = params.bool_get(strings[54], false);
					rangeCheck.setSelected(b);

					// Range
					rangeField = new JTextField();
					rangeField.addActionListener(this);
					rangeField.setText(strings[40]);

					// Use the stored range if present
					double storedRange = 100.0;
					if (params.double_exists(strings[14]))
					{
						storedRange = params.double_get(strings[14], 100.0);
						rangeField.setText(Double.toString(storedRange));
					}

					s = strings[21];
					layout = tab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, s, 0);
					layout.addComponent(rangeCheck, 0);
					layout.addComponent(rangeField, 10);

					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());

					///////////////////////////////////////////
					// Labels group
					///////////////////////////////////////////
					s = strings[17];
					layout = tab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s, 0);

					///////////////////////////////////////////
					// Request labels
					///////////////////////////////////////////
					labelsCheck = new JCheckBox(strings[52]);
					b = params.bool_get(strings[28], false);
					labelsCheck.setSelected(b);
					labelsCheck.addActionListener(this);
					layout.addComponent(labelsCheck, 0);

					s = strings[32];
					label = new JLabel(s);
					layout.addComponent(label, 0);
				}

				///////////////////////////////////////////
				// 3rd Tab - validity ranges
				///////////////////////////////////////////
				tab = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[44], tab);

				// Create min and max with labels
				GridLayoutWidget grid = tab.createGridLayoutWidget(0, strings[6], 0);
				int row = 0;

				// Enable / disable
				enableCheck = new JCheckBox(strings[3]);
				enableCheck.setSelected(params.bool_get(strings[2], false));
				grid.addComponent(enableCheck, row++, 1, 1.0, 10.0);

				// Minimum value
				s = "";
				s = params.string_get(strings[26], s);
				minField = new JTextField(s);

				// Maximum value
				s = strings[1];
				s = params.string_get(strings[45], s);
				maxField = new JTextField(s);

				grid.addSimple(row++, new JLabel(strings[15]), minField);
				grid.addSimple(row++, new JLabel(strings[25]), maxField);

				// Stretch
				tab.addStretch(10);

				// Shrink font size by 2 for all nested components
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

		return tabs;
	}

	public void requestRefresh()
	{
		try
		{
			// Set a flag in the parameter tree
			params.bool_put(strings[33], true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void storeWidgetValues(boolean pickComboChanged)
	{
		try
		{
			// State check
			if (tabs == null)
			{
				return;
			}

			////////////////////////////////////////////////////////////////////
			// Tab - Pick name
			////////////////////////////////////////////////////////////////////
			try
			{
				try
				{
					params.double_put(strings[38], sizeSlider.getDoubleValue());
					if (labelsCheck != null)
					{
						params.bool_put(strings[9], labelsCheck.isSelected());
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				///////////////////////////////////////////
				// Trace data automatic size
				///////////////////////////////////////////
				try
				{
					if (autoSizeCheck != null)
					{
						params.bool_put(strings[4], autoSizeCheck.isSelected());
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				///////////////////////////////////////////
				// Trace data max size
				///////////////////////////////////////////
				try
				{
					if (sizeField != null)
					{
						double value = Tools_Widget.extractDouble(sizeField, 200.0, 1.0, 1000.0);
						params.double_put(strings[7], value);
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				///////////////////////////////////////////
				// Range
				///////////////////////////////////////////
				try
				{
					if (rangeCheck != null)
					{
						params.bool_put(strings[10], rangeCheck.isSelected());
						double theRangeValue = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);
						params.double_put(strings[43], theRangeValue);
						rangeField.setEditable(rangeCheck.isSelected());
						rangeField.setEnabled(rangeCheck.isSelected());
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				///////////////////////////////////////////
				// Pick Calculation Use
				///////////////////////////////////////////
				try
				{
					params.bool_put(strings[18], enableCheck.isSelected());

					double dmin = Tools_Widget.extractDouble(minField, 0, 0, 1000000);
					params.double_put(strings[8], dmin);

					double dmax = Tools_Widget.extractDouble(maxField, 0, 0, 1000000);
					params.double_put(strings[24], dmax);

					// Harvest
					enabled = params.bool_get(strings[2], false);
					minValue = params.double_get(strings[26], 0);
					maxValue = params.double_get(strings[45], 1000000);

					// Notify listeners
					if (pickComboChanged)
					{
						this.broadcast(this, strings[47]);
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getColumnName()
	{
		String s = "";
		try
		{
			s = strings[31];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return s;
	}

	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		try
		{
			// Harvest and store any changes the user typed into the text field.
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			//////////////////////////////////////////////////
			// Pick button
			//////////////////////////////////////////////////
			if (pickButton == evt.getSource())
			{
				// Broadcast the button press
				this.broadcast(this, strings[49]);
				return;
			}

			// Harvest and store any changes the user typed into the text field.
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			boolean advanced = RefractionContext.getInstance().isAdvanced();

			// Save a reference
			this.ensemble = ensemble;

			// Read, value not used
			params.bool_get(strings[28], false);

			// Pick height / size
			double pheight = params.double_get(strings[35], 20.0);
			pheight = Math.max(pheight, 0.1);
			pheight = Math.min(pheight, 100.0);

			// Pick name
			String name = strings[39];

			// Read, value not used
			params.bool_get(strings[27], false);

			// Labels
			boolean labels = params.bool_get(strings[19], false);

			// Range
			double range = params.double_get(strings[53], 200.0);

			try
			{
				// Height as a fraction of the percent value
				pheight *= 0.01f;

				// Calculate and store pick values
				EnsemblePicks.computePicks(ensemble, name, (float) pheight, labels, 0.0f, (float) range);

				if (labels)
				{
					EnsemblePicks.applyRangeMax(ensemble, name, (float) range);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Range feature
			// User selected "limited" range, set a range of traces to use in pick calculation
			boolean userSelectedLimitMax = params.bool_get(strings[54], false);
			if (userSelectedLimitMax)
			{
				// Restrict the pick range to the stored maximum range
				double theRangeValue = params.double_get(strings[14], 100.0);
				EnsemblePicks.limitRange(ensemble, name, 0.0f, (float) theRangeValue);
			}

			///////////////////////////////////////////////////////
			// Required picks
			///////////////////////////////////////////////////////
			try
			{
				// Register the pick as required
				ensemble.pickPlotData().addRequiredPick(name);

				if (!advanced)
				{
					// Add the pick to the plot definition
					ensemble.pickPlotData().add(name, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Save results
			Tpack = true;
			tag = name;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			Tpass = false;
			message = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return ensemble != null;
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return false;
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return strings[34];
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return strings[20];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return ensemble;
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return null;
	}

	public void reloadEditorWidgetFromParams() { }
}
