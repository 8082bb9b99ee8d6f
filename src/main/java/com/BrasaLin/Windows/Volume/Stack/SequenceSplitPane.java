package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Volume.SeismicVolume;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ReceiverSelectionHandler;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;
import com.BrasaLin.Windows.Signal.PickPlotWorker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class SequenceSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener
{
	private static final String[] labels;

	// Decodes the packed label table.
	static
	{
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = ""
			.length();
		char chunkLength = '\u000f';
		int offset = -1;

		outer:
		while (true)
		{
			int seed = 27;
			offset++;
			String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
			int group = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();

				for (int index = 0; index < chars.length; index++)
				{
					int key;

					switch (index % 7)
					{
						case 0:
							key = 120;
							break;
						case 1:
							key = 35;
							break;
						case 2:
							key = 65;
							break;
						case 3:
							key = 114;
							break;
						case 4:
							key = 82;
							break;
						case 5:
							key = 64;
							break;
						default:
							key = 89;
							break;
					}

					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}

				decoded[count++] = new String(chars).intern();

				if (group == 0)
				{
					if ((offset += chunkLength) >= packedLength)
					{
						labels = decoded;
						break outer;
					}

					chunkLength = packed.charAt(offset);
				}
				else
				{
					if ((offset += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(offset);
						continue outer;
					}

					packed = "";
					packedLength = ""
						.length();
					chunkLength = '\u0011';
					offset = -1;
				}

				seed = 81;
				offset++;
				chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
				group = 0;
			}
		}
	}

	protected TabbedLayoutWidget
		tabs = new TabbedLayoutWidget();

	protected SeismicVolume
		volume;

	protected SequencePanel
		sequence;

	protected PickPlotWorker
		signalPanel;

	protected EnsembleWorker_Sequence
		worker;

	protected MapPanel
		canvas = new MapPanel(true);

	protected JLabel
		statusLabel = new JLabel(" ");

	protected ClickHandler
		eventHandler = new ClickHandler(1);

	protected ReceiverSelectionHandler
		pointerHandler = new ReceiverSelectionHandler();

	protected JCheckBox
		checkBox = new JCheckBox(labels[11]);

	protected JTextField
		sizeField = new JTextField(labels[5]),
		spacingField = new JTextField("");

	protected ComboStringListWrapper
		columnCombo;

	protected JButton
		primaryButton,
		secondaryButton;

	public EnsemblePaintable
		ensemblePaintable = new EnsemblePaintable();

	public Ensemble
		baseEnsemble = new Ensemble(),
		copyEnsemble = new Ensemble(),
		resultEnsemble = new Ensemble();


	public SequenceSplitPane(
		SeismicVolume v)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			volume = v;

			setLeftComponent(
				createSequencePanel());

			setRightComponent(
				createSignalPane());

			pointerHandler.addListener(this);
			eventHandler.addListener(this);

			attachHandlers();
			refreshColumnNames();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected JComponent createSignalPane()
	{
		try
		{
			JTabbedPane pane = new JTabbedPane();

			signalPanel = new PickPlotWorker();

			pane.addTab(labels[4], signalPanel);
			return pane;
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}


	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget
				linear = LinearLayoutWidget.vert(0, null),

			panel;

			GridLayoutWidget
				grid;

			int row;

			row = 0;
			grid = linear.createGridLayoutWidget(0, labels[7], 0);
			grid.addSimple(row++, new JLabel(labels[10]), sizeField);
			grid.addSimple(row++, new JLabel(labels[8]), spacingField);
			grid.addSimple(row++, new JLabel(" "), checkBox);
			spacingField.addActionListener(this);
			sizeField.addActionListener(this);
			checkBox.addActionListener(this);

			columnCombo = new ComboStringListWrapper();
			columnCombo.listener().
				addListener(this);

			panel = linear.createHorizontal(0, labels[2], 0);
			panel.addComponent(columnCombo, 10);

			panel = linear.createHorizontal(0, null, 0);
			primaryButton = panel.createButton(labels[12], this, 10);
			secondaryButton = panel.createButton(labels[0], this, 10);

			Tools_FontChanger.changeSizeOfFont(linear, -2, null, true);

			linear.addComponent(canvas, 10);
			canvas.setToolbarVisible(true);

			return linear;
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}


	protected JComponent createSequencePanel()
	{
		try
		{
			sequence = new SequencePanel(labels[14], EnsembleWorker_Sequence.SequenceType.Interactive);

			worker = sequence.getWorker();
			worker.addListener(this);

			tabs.addTab(ButtonKind.Basemap,
				createControlPanel(), labels[6]);

			tabs.addTab(ButtonKind.Sequence, sequence, labels[9]);
			tabs.setPreferredSize(new Dimension(300, 500));

			return tabs;
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}


	protected void refreshColumnNames()
	{
		try
		{
			ArrayList<String>
				names = volume.getTable().column_listOfNames();

			columnCombo.setStringArray(names);
			redraw();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void attachHandlers()
	{
		try
		{
			MapCanvas canvas = this.canvas.getCanvas();
			canvas.clearEventHandlers();

			canvas.addEventHandler(pointerHandler);
			canvas.addEventHandler(eventHandler);

			canvas.refresh();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void redraw()
	{
		try
		{
			MapCanvas canvas = this.canvas.getCanvas();
			canvas.clearPaintables();
			canvas.clearEventHandlers();

			if (volume.isFormat())

				canvas.addPaintable(
					volume.getGeometry(),
					-9999);

			String
				name = columnCombo.getSelectedString();

			PaintableLayer layer = new PaintableLayer();
			layer.symbol = Java2D_PointSymbol.FilledOval;
			layer.size = 3;
			layer.drawSymbols = true;

			layer.setTable(volume.getTable());
			layer.setValueColumn(name);
			layer.setXColumn(labels[1]);
			layer.setYColumn(labels[13]);

			canvas.addPaintable(layer, -9999);

			ensemblePaintable.ensemble = resultEnsemble;
			ensemblePaintable.enabled = true;
			canvas.addPaintable(ensemblePaintable, -9999);

			canvas.getView().setMode(PlotView.PlotViewMode.Basemap);

			canvas.resetView();
			canvas.repaint();
			attachHandlers();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override public void itemStateChanged(
		ItemEvent e) {}


	protected void addPoint(
		int byte_number,
		int byteID)
	{
		try
		{
			volume.populateEnsembleByIndex(baseEnsemble, byte_number, byteID, true);

			updateSignalPanel(true);
			redraw();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void removeEntry(
		int byte_ID)
	{
		try
		{
			volume.populateEnsembleTertiary(baseEnsemble, byte_ID, true);

			updateSignalPanel(true);
			redraw();
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void updateSignalPanel(
		boolean signalChanged)
	{
		try
		{
			baseEnsemble.copyToOtherEnsemble(copyEnsemble);
			resultEnsemble = worker.work(copyEnsemble);

			signalPanel.traceSize = (float)
				Tools_Widget.extractDouble(sizeField, 64.0, 16.0, 2000.0);

			signalPanel.traceSpacing = (float)
				Tools_Widget.extractDouble(spacingField, 8.0, 8.0, 2000.0);

			signalPanel.toggleOption = checkBox.isSelected();
			signalPanel.setEnsemble(resultEnsemble);
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override public void handleGenericObjectListener(
		Object sender,
		Object argument)
	{
		try
		{
			if (sender == columnCombo)

				redraw();

			else if (sender == eventHandler)
			{
				if (volume.isFormat())
				{
					int
						first_byte = volume.getGeometry().firstIndexAt(
							pointerHandler.selectedX, pointerHandler.selectedY),

					last_byte = volume.getGeometry().secondIndexAt(
						pointerHandler.selectedX, pointerHandler.selectedY);

					String msg =
						String.format(labels[15], first_byte, last_byte);

					addPoint(first_byte, last_byte);
					statusLabel.setText(msg);
				}
				else
				{
					int byte_ID = volume.lookupValue(
						pointerHandler.selectedX, pointerHandler.selectedY);

					String msg =
						String.format(labels[3], byte_ID);

					removeEntry(byte_ID);
					statusLabel.setText(msg);
				}
			}

			if (sender == pointerHandler);

			else if (sender == worker

				&& worker.status.changed)

				updateSignalPanel(false);
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override public void actionPerformed(
		ActionEvent e)
	{
		try
		{
			if (e.getSource() == checkBox
			||  e.getSource() == sizeField
			||  e.getSource() == spacingField)

			updateSignalPanel(true);
			

			else if (e.getSource() == primaryButton)

				refreshColumnNames();

			else if (e.getSource() == secondaryButton)

				redraw();
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
