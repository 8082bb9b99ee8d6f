package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.IndexedFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceGraph;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShearAnalysisPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IndexedFrame, ItemListener, ChangeListener
	{
	protected int m_frameIndex;
	protected FilePathWidget m_firstTrceFile;
	protected FilePathWidget m_secondTrceFile;
	protected FilePathWidget m_thirdTrceFile;
	protected FilePathWidget m_outputFile;
	protected JTextField m_theta;
	protected JTextField m_phi;
	protected JLabel m_firstFileStatus;
	protected JLabel m_secondFileStatus;
	protected JLabel m_thirdFileStatus;
	protected JLabel m_outputFileStatus;
	protected JLabel m_statusLabel;
	protected ShearSession m_session;
	protected String m_settingsFilePath;
	protected ParameterTree m_settings;
	protected SequencePanel m_sequencePanel;
	protected JComboBox<String> m_ensembleSizeCombo;
	protected JComboBox<String> m_sampleIntervalCombo;
	protected ColorEnsembleWidget m_ensembleChart;
	protected EnsembleTraceGraph m_ensembleGraph;
	protected int m_graphDepth;
	protected int m_graphCount;
	protected JTextField m_traceIndexField;
	protected JTextField m_sampleCountField;
	protected JSlider m_traceIndexSlider;
	protected boolean m_sliderUpdating;
	protected RangeInputWidget m_angleGraph;
	protected TracePairView m_pairViewFirst;
	protected TracePairView m_pairViewSecond;
	protected TracePairView m_pairViewThird;
	protected JTextField m_outputPathField;
	protected JButton m_browseButton;
	protected JButton m_runButton;
	protected JProgressBar m_progressBar;
	private static final String[] STRINGS;

	//  decode the string table
	static
		{
		String[] table = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '=';
		int position = -1;
		int key = 81;
		boolean secondPart = false;

		while (true)
			{
			position++;

			char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();

			for (int index = 0; index < chars.length; index++)
				{
				int mask;

				switch (index % 7)
					{
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 94;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 23;
						break;
					}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				}

			table[count++] = new String(chars).intern();

			position += segmentLength;

			if (position < packedLength)
				{
				segmentLength = packed.charAt(position);
				continue;
				}

			if (secondPart)
				{
				break;
				}

			packed = "";
			packedLength = "".length();
			segmentLength = '\u0005';
			position = -1;
			key = 107;
			secondPart = true;
			}

		STRINGS = table;
		}

	public ShearAnalysisPanel()
		{
		super(HORIZONTAL_SPLIT);

		m_frameIndex = 1;

		m_theta = new JTextField(STRINGS[33]);
		m_phi = new JTextField("");
		m_firstFileStatus = new JLabel("", JLabel.CENTER);
		m_secondFileStatus = new JLabel("", JLabel.CENTER);
		m_thirdFileStatus = new JLabel("", JLabel.CENTER);
		m_outputFileStatus = new JLabel("", JLabel.CENTER);
		m_statusLabel = new JLabel("", JLabel.CENTER);
		m_session = new ShearSession();
		m_settingsFilePath = "";
		m_settings = new ParameterTree();
		m_graphDepth = 6;
		m_graphCount = 4;
		m_sampleCountField = new JTextField("");
		m_traceIndexField = new JTextField(STRINGS[45]);
		m_traceIndexSlider = new JSlider();
		m_sliderUpdating = false;
		m_outputPathField = new JTextField("");
		m_browseButton = new JButton(STRINGS[41]);
		m_runButton = new JButton(STRINGS[23]);
		m_progressBar = new JProgressBar();

		try
			{
			//  settings path is relative to the project path

			m_settingsFilePath = RefractionSession.getInstance().projectPath() + STRINGS[13];

			m_settings.read(m_settingsFilePath);

			//  create content
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());

			//  load stored settings
			m_firstTrceFile.setPath(m_settings.string_get(STRINGS[42], ""));
			m_secondTrceFile.setPath(m_settings.string_get(STRINGS[30], ""));
			m_thirdTrceFile.setPath(m_settings.string_get(STRINGS[27], ""));
			m_outputFile.setPath(m_settings.string_get(STRINGS[56], ""));
			m_theta.setText(m_settings.string_get(STRINGS[18], STRINGS[8]));
			m_phi.setText(m_settings.string_get(STRINGS[3], ""));

			updateFileStatus();

			//  make sure we get updates
			m_session.sequenceBroadcaster.addListener(this);
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	protected JComponent createRightPanel()
		{
		JTabbedPane tabs = null;

		try
			{
			tabs = new JTabbedPane();

			tabs.addTab(STRINGS[52], createTraceSettingsPanel());

			//  ok
			}
		catch (Exception exception)
			{
			tabs = null;
			exception.printStackTrace();
			}

		return tabs;
		}

	protected JComponent createTraceSettingsPanel()
		{
		LinearLayoutWidget vert;
		LinearLayoutWidget horz;

		try
			{
			vert = LinearLayoutWidget.vert(0, null);

			horz = vert.createHorizontal(0, null, 0);

			horz.addComponent(new JLabel(STRINGS[46]), 0);

			horz.addComponent(m_traceIndexField, 2);

			horz.addComponent(new JLabel(STRINGS[58]), 0);

			horz.addComponent(m_sampleCountField, 2);

			horz.addComponent(m_traceIndexSlider, 7);

			m_sampleCountField.addActionListener(this);
			m_traceIndexField.addActionListener(this);
			m_traceIndexSlider.addChangeListener(this);

			//  create graph

			m_ensembleGraph = new EnsembleTraceGraph(m_graphDepth);

			m_ensembleGraph.setGraphCount(m_graphCount);

			m_ensembleGraph.setSkip(0, 1);

			m_ensembleGraph.setColorWidget(m_ensembleChart);

			vert.addComponent(m_ensembleGraph, 10);

			//  done
			}
		catch (Exception exception)
			{
			vert = null;
			exception.printStackTrace();
			}

		return vert;
		}

	protected JComponent createLeftPanel()
		{
		JTabbedPane tabs = null;

		try
			{
			tabs = new JTabbedPane();

			tabs.addTab(STRINGS[57], createFilePanel());

			//  sequences

			m_sequencePanel = new SequencePanel(STRINGS[7], EnsembleWorker_Sequence.SequenceType.Interactive);

			m_session.sequenceBroadcaster = m_sequencePanel.getBroadcaster();

			tabs.addTab(STRINGS[21], m_sequencePanel);

			tabs.addTab(STRINGS[50], createEnsemblePanel());

			tabs.addTab(STRINGS[5], createPairPanel());

			//  ok
			}
		catch (Exception exception)
			{
			tabs = null;
			exception.printStackTrace();
			}

		return tabs;
		}

	protected JComponent createPairPanel()
		{
		LinearLayoutWidget vert;

		try
			{
			vert = LinearLayoutWidget.vert(0, null);

			m_pairViewFirst = new TracePairView();
			m_pairViewSecond = new TracePairView();
			m_pairViewThird = new TracePairView();

			vert.addComponent(m_pairViewFirst, 5);
			vert.addComponent(m_pairViewSecond, 5);
			vert.addComponent(m_pairViewThird, 5);
			}
		catch (Exception exception)
			{
			vert = null;
			exception.printStackTrace();
			}

		return vert;
		}

	protected JComponent createEnsemblePanel()
		{
		LinearLayoutWidget vert;
		GridLayoutWidget grid;

		try
			{
			vert = LinearLayoutWidget.vert(0, null);

			//  create chart

			m_ensembleChart = new ColorEnsembleWidget(STRINGS[14]);

			m_ensembleChart.getBroadcaster().addListener(this);

			//  add the chart

			vert.addComponent(m_ensembleChart, 0);

			//  create ensemble size combo

			m_ensembleSizeCombo = new JComboBox<String>();

			m_ensembleSizeCombo.addItem(STRINGS[38]);

			for (int i = 1; i < 5; i++)
				{
				m_ensembleSizeCombo.addItem(Integer.toString(i));
				}

			m_ensembleSizeCombo.setSelectedIndex(1);

			m_ensembleSizeCombo.addItemListener(this);

			//  create skip combo

			m_sampleIntervalCombo = new JComboBox<String>();

			m_sampleIntervalCombo.addItem(STRINGS[29]);

			for (int i = 1; i <= 4; i++)
				{
				m_sampleIntervalCombo.addItem(String.format(STRINGS[10], i));
				}

			m_sampleIntervalCombo.setSelectedIndex(1);

			m_sampleIntervalCombo.addItemListener(this);

			//  add row

			grid = new GridLayoutWidget(0, STRINGS[9]);

			grid.addSimple(1, new JLabel(STRINGS[17]), m_ensembleSizeCombo);
			grid.addSimple(2, new JLabel(STRINGS[6]), m_sampleIntervalCombo);

			vert.addComponent(grid, 0);

			//  create range input

			m_angleGraph = new RangeInputWidget(STRINGS[34], STRINGS[25]);

			m_angleGraph.getListeners().addListener(this);

			m_angleGraph.setValues(-70.0, 100.0);

			//  add row

			vert.addComponent(m_angleGraph, 0);

			//  filler

			vert.addStretch(9);

			//  smaller font

			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true, true);

			//  ok
			}
		catch (Exception exception)
			{
			vert = null;
			exception.printStackTrace();
			}

		return vert;
		}

	@Override
	public void itemStateChanged(ItemEvent itemEvent)
		{
		try
			{
			int ensSize = m_ensembleSizeCombo.getSelectedIndex();
			int skipVal = m_sampleIntervalCombo.getSelectedIndex();

			for (int i = 0; i < m_graphCount; i++)
				{
				m_ensembleGraph.setSkip(i, skipVal);

				m_ensembleGraph.ensembleSize = ensSize;
				}

			m_ensembleGraph.refresh();
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	protected JComponent createFilePanel()
		{
		LinearLayoutWidget vert = null;
		LinearLayoutWidget vertSub;
		LinearLayoutWidget horz;
		GridLayoutWidget grid;

		try
			{
			vert = LinearLayoutWidget.vert(0, null);

			//  file selector

			m_firstTrceFile = new FilePathWidget(false, true, 0, STRINGS[31], this);
			m_secondTrceFile = new FilePathWidget(false, true, 0, STRINGS[35], this);
			m_thirdTrceFile = new FilePathWidget(false, true, 0, STRINGS[4], this);
			m_outputFile = new FilePathWidget(false, false, 0, STRINGS[28], this);

			//  add the file widgets

			vert.addComponent(m_firstTrceFile, 0);
			vert.addComponent(m_secondTrceFile, 0);
			vert.addComponent(m_thirdTrceFile, 0);
			vert.addComponent(m_outputFile, 0);

			//  status grid

			grid = vert.createGridLayoutWidget(0, STRINGS[51], 0);

			int row = 0;

			grid.addSimple(row++, new JLabel(STRINGS[55]), m_firstFileStatus);
			grid.addSimple(row++, new JLabel(STRINGS[53]), m_secondFileStatus);
			grid.addSimple(row++, new JLabel(STRINGS[32]), m_thirdFileStatus);
			grid.addSimple(row++, new JLabel(STRINGS[2]), m_outputFileStatus);

			vert.addComponent(m_statusLabel, 0);

			m_statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			//  angle grid

			grid = vert.createGridLayoutWidget(0, STRINGS[0], 0);

			row = 0;

			grid.addSimple(row++, new JLabel(STRINGS[48]), m_theta);
			grid.addSimple(row++, new JLabel(STRINGS[26]), m_phi);

			//  add action listener

			m_theta.addActionListener(this);
			m_phi.addActionListener(this);

			//  output panel

			vertSub = vert.createVertical(0, STRINGS[36], 0);

			horz = vertSub.createHorizontal(0, null, 0);

			horz.addComponent(new JLabel(STRINGS[1]), 0);

			horz.addComponent(m_outputPathField, 10);

			m_browseButton = horz.createButton(STRINGS[39], this, 0);

			m_outputPathField.setText(STRINGS[54]);

			//  second row

			horz = vertSub.createHorizontal(0, null, 0);

			horz.addComponent(m_progressBar, 10);

			m_runButton = horz.createButton(STRINGS[20], this, 0);

			vert.addStretch(9);

			//  smaller font

			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true, true);

			//  ok
			}
		catch (Exception exception)
			{
			vert = null;
			exception.printStackTrace();
			}

		return vert;
		}

	@Override
	public int getIndex()
		{
		return (m_frameIndex);
		}

	@Override
	public void setIndex(int index)
		{
		m_frameIndex = index;
		}

	protected void updateFileStatus()
		{
		try
			{
			m_statusLabel.setText("");

			m_session.firstTrace.data.clearTraces(false);
			m_session.secondTrace.data.clearTraces(false);
			m_session.thirdTrace.data.clearTraces(false);

			m_ensembleGraph.setEnsemble(0, m_session.firstTrace.data);
			m_ensembleGraph.setEnsemble(1, m_session.secondTrace.data);
			m_ensembleGraph.setEnsemble(2, m_session.thirdTrace.data);

			m_session.valid = false;

			//  set file paths
			m_session.firstFile.setFileName(m_firstTrceFile.getPath(), false);

			m_session.secondFile.setFileName(m_secondTrceFile.getPath(), false);

			m_session.thirdFile.setFileName(m_thirdTrceFile.getPath(), false);

			m_session.outputFile.setOpenFileName(m_outputFile.getPath());

			//  save settings

			m_settings.string_put(STRINGS[11], m_firstTrceFile.getPath());
			m_settings.string_put(STRINGS[12], m_secondTrceFile.getPath());
			m_settings.string_put(STRINGS[15], m_thirdTrceFile.getPath());
			m_settings.string_put(STRINGS[47], m_outputFile.getPath());

			m_settings.save(m_settingsFilePath);

			//  check second file
			if (m_session.secondFile.isFileOK() == false)
				{
					m_secondFileStatus.setText(STRINGS[19]);
					m_secondFileStatus.setForeground(Color.red);
				}
			else
				{
				m_secondFileStatus.setText(Integer.toString(m_session.secondFile.traceCount()) + STRINGS[49]);
				m_secondFileStatus.setForeground(Color.blue);
				}

			//  check third file
			if (m_session.thirdFile.isFileOK() == false)
				{
					m_thirdFileStatus.setText(STRINGS[16]);
					m_thirdFileStatus.setForeground(Color.red);
				}
			else
				{
				m_thirdFileStatus.setText(Integer.toString(m_session.thirdFile.traceCount()) + STRINGS[43]);
				m_thirdFileStatus.setForeground(Color.blue);
				}

			//  check first file
			if (m_session.firstFile.isFileOK() == false)
				{
					m_firstFileStatus.setText(STRINGS[16]);
					m_firstFileStatus.setForeground(Color.red);
				}
			else
				{
				m_firstFileStatus.setText(Integer.toString(m_session.firstFile.traceCount()) + STRINGS[43]);
				m_firstFileStatus.setForeground(Color.blue);
				}

			//  set validity

			m_session.valid = m_session.firstFile.isFileOK() && m_session.secondFile.isFileOK() && m_session.thirdFile.isFileOK();

			if (m_session.valid == false)
				{
				m_statusLabel.setText(STRINGS[44]);
				m_statusLabel.setForeground(Color.red);

				setTraceControlsEnabled();

				m_ensembleGraph.refresh();
				m_ensembleGraph.refresh();

				return;
				}

			//  check trace file sizes

			m_session.valid = (m_session.firstFile.traceCount() == m_session.secondFile.traceCount()) &&
					(m_session.firstFile.traceCount() == m_session.thirdFile.traceCount());

			if (m_session.valid == false)
				{
				m_statusLabel.setText(STRINGS[37]);
				m_statusLabel.setForeground(Color.red);

				setTraceControlsEnabled();

				m_ensembleGraph.refresh();
				m_ensembleGraph.refresh();

				return;
				}

			m_statusLabel.setText(STRINGS[24]);
			m_statusLabel.setForeground(Color.blue);

			setTraceControlsEnabled();

			//  set slider values

			m_traceIndexSlider.setValue(1);
			m_traceIndexSlider.setMinimum(1);
			m_traceIndexSlider.setMaximum(m_session.thirdFile.traceCount());

			m_sampleCountField.setText("");

			//  recompute
			recomputeShear();
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	protected void recomputeShear()
		{
		try
			{
			//  remove graphs
			m_ensembleGraph.removeGraphs();

			//  get sample count
			int sampleCount = Tools_Widget.extractInteger(m_traceIndexField, 100, 10, 1000);

			//  get trace index
			int traceIndex = Tools_Widget.extractInteger(m_sampleCountField, 1, 1, 100000000);

			double theta = Tools_Widget.extractDouble(m_theta, 90.0, -360.0, 360.0);

			double phi = Tools_Widget.extractDouble(m_phi, 90.0, -360.0, 360.0);

			//  save settings

			m_settings.double_put(STRINGS[22], theta);
			m_settings.double_put(STRINGS[40], phi);

			m_settings.save(m_settingsFilePath);

			//  compute in radians
			m_session.theta = Math.PI * theta / 180;

			m_session.phi = Math.PI * phi / 180;

			m_session.compute(m_ensembleGraph, traceIndex, sampleCount);

			//  update pair views
			try
				{
				m_pairViewFirst.setTraces(m_session.firstTrace.data.trace(0), m_session.secondTrace.data.trace(0));

				m_pairViewSecond.setTraces(m_session.firstTrace.data.trace(0), m_session.thirdTrace.data.trace(0));

				m_pairViewThird.setTraces(m_session.secondTrace.data.trace(0), m_session.thirdTrace.data.trace(0));
				}
			catch (Exception exception)
				{
				exception.printStackTrace();
				}

			//  update graph data
			m_ensembleGraph.refresh();
			m_ensembleGraph.refresh();

			//  display
			m_ensembleGraph.refresh();
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	protected void setTraceControlsEnabled()
		{
		try
			{
			m_traceIndexSlider.setEnabled(m_session.valid);
			m_sampleCountField.setEnabled(m_session.valid);
			m_traceIndexField.setEnabled(m_session.valid);
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	@Override
	public void stateChanged(ChangeEvent changeEvent)
		{
		try
			{
			//  nothing to do
			if (changeEvent.getSource() != m_traceIndexSlider)
				{
				return;
				}

			//  skip while the slider is being updated
			if (m_sliderUpdating)
				{
				return;
				}

			//  get slider position
			int newPosition = m_traceIndexSlider.getValue();

			//  set the other controls
			m_sampleCountField.setText(Integer.toString(newPosition));

			//  update shear info
			recomputeShear();

			//  ok
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	/*
	*	Action methods
	*
	*/

	protected void exportData()
		{
		try
			{
			m_session.outputPath = m_outputPathField.getText();

			m_session.export(m_progressBar);
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
		{
		try
			{
			if (actionEvent.getSource() == m_runButton)
				{
				exportData();

				return;
				}

			if (actionEvent.getSource() == m_browseButton)
				{
				String outputPath = Tools_Chooser.getFileName();

				if (outputPath != null)
					{
					m_outputPathField.setText(outputPath);
					}
				}

			if (actionEvent.getSource() == m_sampleCountField)
				{
				int traceIndex = Tools_Widget.extractInteger(m_sampleCountField, 1, 1, m_session.thirdFile.traceCount() - 2);

				m_traceIndexSlider.setValue(traceIndex);

				//  update shear info
				recomputeShear();

				return;
				}

			if (actionEvent.getSource() == m_sampleCountField)
				{
				//  update shear info
				recomputeShear();

				return;
				}

			if (actionEvent.getSource() == m_traceIndexField)
				{
				//  update shear info
				recomputeShear();

				return;
				}
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}

	@Override
	public void handleGenericObjectListener(Object publisher, Object message)
		{
		try
			{
			boolean tell = (publisher == m_secondTrceFile) ||
					(publisher == m_thirdTrceFile) ||
					(publisher == m_firstTrceFile) ||
					(publisher == m_outputFile);

			if (tell == true)
				{
				updateFileStatus();

				return;
				}

			if (publisher == m_session.sequenceBroadcaster)
				{
				if (m_session.sequenceBroadcaster.state.dirty == true)
					{
					recomputeShear();
					}

				return;
				}

			if (publisher == m_ensembleChart)
				{
				recomputeShear();

				return;
				}

			if (publisher == m_angleGraph)
				{
				//  try to update the graph
				m_ensembleGraph.setTimeRange(m_angleGraph.isChecked(), m_angleGraph.getMinValue(), m_angleGraph.getMaxValue());

				try
					{
					m_pairViewFirst.setRange(m_angleGraph.getMinValue(), m_angleGraph.getMaxValue());
					m_pairViewSecond.setRange(m_angleGraph.getMinValue(), m_angleGraph.getMaxValue());
					m_pairViewThird.setRange(m_angleGraph.getMinValue(), m_angleGraph.getMaxValue());
					}
				catch (Exception exception)
					{
					exception.printStackTrace();
					}

				return;
				}
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		}
	}
