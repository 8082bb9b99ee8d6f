/*
 * Builds a refraction view as a horizontal split: the left column holds mode radios, tomography
 * and trace-selection controls over a map canvas, and the right holds a tabbed trace plot beside a
 * range canvas with linked axis plots. Buttons, radios, combos, axis plots, mouse and key handlers
 * all report to this panel, and actionPerformed or handleGenericObjectListener update the shared
 * RefractionModel and the trace ensemble before calling redrawModel for the map or redrawTraces
 * for the trace plot. Long scans (trace export and forward modeling) report through setPercentDone
 * into whichever bar activeProgressBar points at, which is set only while a scan runs. The
 * constructor must lay out the widgets before its first redrawModel, because that call attaches
 * the click and key handlers created during layout.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Data.TraceTable.TraceTableAnalyzer;
import com.BrasaLin.Data.TraceTable.TraceTableWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridBinIndexer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractivePickLayer;
import com.BrasaLin.Windows.Java2D.AxisPlot;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.Paintables.ModelPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEventSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * One object acts as the listener for every widget and handler it creates, so each event method
 * tells its sources apart by comparing identity with the fields below.
 */
public class RefractionPanel3 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
{
	/**
	 * Bottom-left map; redrawModel fills it with the images, the optional model paintable and the
	 * model's map layer, then attaches pointPicker and keyHandler to it.
	 */
	protected MapPanel modelCanvas = new MapPanel(false);
	/**
	 * Trace plot in the first tab; redrawTraces rebuilds it from the ensemble and attaches
	 * modelSource to it.
	 */
	protected MapPanel traceCanvas = new MapPanel(false);
	/**
	 * The start, end and reversed flag of this plot become the first range of the trace canvas in
	 * redrawTraces, and any event from it triggers a trace redraw.
	 */
	protected AxisPlot xAxis;
	/**
	 * Supplies the second range of the trace canvas, in the same way as xAxis.
	 */
	protected AxisPlot yAxis;
	protected JButton resetButton;
	protected JTabbedPane tabs = new JTabbedPane();
	/**
	 * Polyline rebuilt from the modelSource points while the user is drawing, and shown on
	 * rangeCanvas.
	 */
	protected InteractivePickLayer interactiveModel = new InteractivePickLayer();
	protected LinearLayoutWidget tomographyLayout;
	protected GridLayoutWidget optionsGrid;
	/**
	 * Read by computeForwardModel and passed as the velocity to setParameters on the model
	 * paintable.
	 */
	protected JTextField velocityField = new JTextField(strings[32]);
	/**
	 * Read by computeForwardModel and passed as the frequency to setParameters.
	 */
	protected JTextField frequencyField = new JTextField(strings[22]);
	protected JButton computeButton;
	protected JButton clearButton;
	/**
	 * Set to range 0..1000 in createTopPanel; setPercentDone multiplies the percent by 10, so 42.5
	 * percent shows as 425.
	 */
	protected JProgressBar modelProgressBar = new JProgressBar();
	/**
	 * Forward-model mode; it is enabled only while the model paintable holds computed data.
	 */
	protected JRadioButton modelRadio = new JRadioButton(strings[46]);
	protected JRadioButton pickRadio = new JRadioButton(strings[19]);
	/**
	 * Ray mode; a click in this mode snaps to the nearest shot and loads that shot's traces.
	 */
	protected JRadioButton rayRadio = new JRadioButton(strings[29]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox optionCheckBox = new JCheckBox(strings[47]);
	/**
	 * Read by actionPerformed, exportTraceTable and redrawTraces through the same extractDouble
	 * call with 40, 5 and 2000, so all three agree on the depth.
	 */
	protected JTextField sourceDepthField = new JTextField(strings[8]);
	protected JButton exportButton;
	protected ComboStringListWrapper columnCombo;
	protected JProgressBar traceProgressBar = new JProgressBar();
	/**
	 * Non-null only while an export or forward-model scan is running; setPercentDone does nothing
	 * while it is null.
	 */
	protected JProgressBar activeProgressBar;
	/**
	 * Its selected index, not its text, is passed as the bin count to the ensemble builders in
	 * onPointPicked.
	 */
	protected JComboBox<String> binCountCombo = new JComboBox<String>();
	/**
	 * Column whose name becomes selectedColumn, the value label of the traces.
	 */
	protected ComboStringListWrapper pickCombo;
	protected ImageLayer basemapImage = null;
	protected ImageLayer overlayImage = null;
	/**
	 * Created in createBottomPanel and attached to the map canvas by redrawModel; its world and
	 * screen coordinates drive onPointPicked.
	 */
	protected ClickEventHandler pointPicker;
	protected KeyEventHandler keyHandler;
	/**
	 * Value label passed to the trace paintable; set in the constructor and replaced when
	 * pickCombo changes.
	 */
	protected String selectedColumn = "";
	/**
	 * Traces currently plotted; onPointPicked fills it, and mode changes, a new forward model and
	 * an R-key pick with no point clear it.
	 */
	protected Ensemble ensemble = new Ensemble();
	protected TracePaintable tracePaintable = new TracePaintable();
	protected BoundsPaintable boundsPaintable = new BoundsPaintable();
	protected ModelEventSource modelSource = new ModelEventSource();
	/**
	 * Single model painted on both canvases, as the Map layer kind on the map and the Branch layer
	 * kind on the trace plot.
	 */
	protected RefractionModel model = new RefractionModel();
	/**
	 * World location of the last click; in ray mode it is replaced by the model's snapped picked
	 * point.
	 */
	protected double pickX;
	protected double pickY;
	protected AxisPlot rangeYPlot;
	protected AxisPlot rangeXPlot;
	/**
	 * Right-hand canvas whose two ranges follow rangeYPlot and rangeXPlot, and which shows the
	 * interactive polyline.
	 */
	protected MapPanel rangeCanvas = new MapPanel(false);

	/**
	 * Text table read by index for every label, title, format and message in this panel; it is
	 * assigned once by the static block below.
	 */
	private static final String[] strings;
	/**
	 * Runs at class initialization, so the table is assigned before any field initializer above
	 * reads from it.
	 */
	static
	{
		String[] decoded = new String[53];
		int index = 0;
		String encoded = "";
		int length = "".length();
		char offset = 4;
		int position = -1;
		outer:
		while (true)
		{
			int key = 55;
			position += 1;
			String chunk = encoded.substring(position, Math.min(position + offset, encoded.length()));
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx += 1)
				{
					char c = chars[idx];
					int mask;
					switch (idx % 7)
					{
						case 0:
							mask = 101;
							break;
						case 1:
							mask = 42;
							break;
						case 2:
							mask = 25;
							break;
						case 3:
							mask = 48;
							break;
						case 4:
							mask = 40;
							break;
						case 5:
							mask = 87;
							break;
						default:
							mask = 108;
							break;
					}
					chars[idx] = (char)(c ^ (key ^ mask));
				}

				String str = new String(chars).intern();
				switch (mode)
				{
					case 0:
					{
						decoded[index++] = str;
						position += offset;
						if (position < length)
						{
							offset = encoded.charAt(position);
						}
						else
						{
							strings = decoded;
							break outer;
						}
					} break;
					default:
					{
						decoded[index++] = str;
						position += offset;
						if (position < length)
						{
							offset = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						length = "".length();
						offset = 8;
						position = -1;
					} break;
				}

				key = 99;
				position += 1;
				chunk = encoded.substring(position, Math.min(position + offset, encoded.length()));
				mode = 0;
			}
		}
	}

	/** create the refraction view */
	public RefractionPanel3()
	{
		// The outer split puts the control column on the left and the main area on the right.
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			RefractionContext context = RefractionContext.getInstance();

			// create the view of the model data
			this.model.setDataPath(context.getProjectPath());
			// Starting value label for the traces until the user picks a column in pickCombo.
			this.selectedColumn = strings[51];
			
			// layout the form
			this.setRightComponent(this.createMainPanel());
			this.setLeftComponent(this.createLeftPanel());
			
			// load images
			this.loadImages();
			this.redrawModel();
		}
		catch (Exception ex)
		{
			// A failure here is handed to ExceptionMonitor and leaves the panel only partly built.
			ExceptionMonitor.add(ex);
		}
	}

	/** create the main panel split into two regions */
	protected JComponent createMainPanel()
	{
		try
		{
			// Inner split of the tabbed control area and the range panel; the one-touch arrows let
			// the user collapse either side.
			JSplitPane splitMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitMain.setLeftComponent(this.createControlPanel());
			splitMain.setRightComponent(this.createRangePanel());
			splitMain.setOneTouchExpandable(true);
			
			return splitMain;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create the panel with linked axes */
	protected JComponent createRangePanel()
	{
		try
		{
			// The two axis plots sit in a top row and the range canvas below takes the larger
			// weight, 10 against 2.
			LinearLayoutWidget vertLayout = LinearLayoutWidget.vert(0, null);
			
			// create a horizontal layout to use at the top of the vertical layout
			LinearLayoutWidget horzLayout = vertLayout.createHorizontal(0, null, 0);
			this.rangeXPlot = new AxisPlot(strings[20], strings[28]);
			// Events from this plot are matched in handleGenericObjectListener and set the range
			// canvas's second range.
			this.rangeXPlot.getEvents().addListener(this);
			horzLayout.addComponent(this.rangeXPlot, 2);
			
			this.rangeYPlot = new AxisPlot(strings[2], strings[11]);
			// Events from this plot set the range canvas's first range.
			this.rangeYPlot.getEvents().addListener(this);
			horzLayout.addComponent(this.rangeYPlot, 2);
			
			// hide the toolbar of the range map
			this.rangeCanvas.setToolbarVisible(false);
			vertLayout.addComponent(this.rangeCanvas, 10);
			return vertLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create the panel with plots */
	protected JComponent createControlPanel()
	{
		try
		{
			// layout as vertical for the entire panel
			LinearLayoutWidget vertMain = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// create a horizontal layout to use at the top of the vertical layout
			LinearLayoutWidget horzTop = vertMain.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			
			// Both axis plots report to this panel, and any event from either redraws the traces
			// with their current ranges.
			this.xAxis = new AxisPlot(strings[33], strings[16]);
			this.xAxis.getEvents().addListener(this);
			this.yAxis = new AxisPlot(strings[42], strings[39]);
			this.yAxis.getEvents().addListener(this);
			horzTop.addComponent(this.xAxis, 0);
			horzTop.addComponent(this.yAxis, 0);
			
			// create a vertical panel for the model display options
			LinearLayoutWidget vertOptions = horzTop.createVertical(0, strings[27], 0);
			vertOptions.addComponent(this.optionCheckBox, 0);
			// The depth field sits beside its label, and the field takes the stretch weight.
			vertOptions.addHorzPair(new JLabel(strings[1]), 0, this.sourceDepthField, 10);
			vertOptions.addStretch(10);
			// The checkbox and the depth field share one branch in actionPerformed, which copies
			// both values into the model and repaints the trace canvas.
			this.optionCheckBox.addActionListener(this);
			this.sourceDepthField.addActionListener(this);
			
			// create a vertical panel for 'export' options
			LinearLayoutWidget vertExport = horzTop.createVertical(0, strings[17], 0);
			this.exportButton = vertExport.createButton(strings[45], this, 0);
			this.columnCombo = this.createColumnCombo();
			vertExport.addHorzPair(new JLabel(strings[37]), 0, this.columnCombo, 10);
			vertExport.addComponent(this.traceProgressBar, 0);
			// The range 0..1000 pairs with the factor of 10 in setPercentDone.
			this.traceProgressBar.setMaximum(1000);
			this.traceProgressBar.setMinimum(0);
			vertExport.addStretch(10);
			horzTop.addStretch(10);
			
			// change the font of top row controls
			Tools_FontChanger.changeSizeOfFont(horzTop, -2, null, true);
			
			// add the trace view
			this.traceCanvas.setAxesVisible(true, true);
			this.traceCanvas.setToolbarVisible(false);
			// modelSource reports drawing events, which rebuild the interactive polyline, and drag
			// events, which move the model cursor.
			this.modelSource.addListener(this);
			// With autoUpdate on, modelSource reports while the user drags on the trace canvas.
			this.modelSource.autoUpdate = true;
			vertMain.addComponent(this.traceCanvas, 10);
			
			// The first tab is the trace view; the other two are ViewPanels over the same model,
			// in velocity and time kinds.
			this.tabs.addTab(strings[31], vertMain);
			this.tabs.addTab(strings[40], new ViewPanel(this.model, ViewPanel.ViewKind.Velocity));
			this.tabs.addTab(strings[21], new ViewPanel(this.model, ViewPanel.ViewKind.Time));
			return this.tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create two panels for user controls */
	protected JComponent createLeftPanel()
	{
		try
		{
			JSplitPane splitSide = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// A fixed minimum and preferred size of 300 keeps the control column from collapsing
			// inside the outer split.
			splitSide.setMinimumSize(new Dimension(300, 300));
			splitSide.setPreferredSize(new Dimension(300, 300));
			
			splitSide.setTopComponent(this.createTopPanel());
			splitSide.setBottomComponent(this.createBottomPanel());
			return splitSide;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create the panel with map layers */
	protected JComponent createBottomPanel()
	{
		try
		{
			LinearLayoutWidget vertMain = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			vertMain.createLabel(strings[6], JLabel.LEFT, 0);
			vertMain.createLabel(strings[43], JLabel.LEFT, 0);
			this.modelCanvas.setAxesVisible(false, false);
			this.modelCanvas.setToolbarVisible(false);
			vertMain.addComponent(this.modelCanvas, 10);
			
			// add a row with the reset button
			LinearLayoutWidget horzLayout = vertMain.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			// The reset button resets the model and redraws both canvases in actionPerformed.
			this.resetButton = horzLayout.createButton(strings[41], this, 0);
			horzLayout.addStretch(10);
			
			// Both handlers are attached to the map canvas later by redrawModel, and both report
			// to handleGenericObjectListener.
			this.pointPicker = new ClickEventHandler(1);
			this.pointPicker.addListener(this);
			this.keyHandler = new KeyEventHandler();
			this.keyHandler.addListener(this);
			return vertMain;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create an empty panel */
	protected JComponent createEmptyPanel()
	{
		try
		{
			LinearLayoutWidget vertMain = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			return vertMain;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
		
	/** create the panel with map controls */
	protected JComponent createTopPanel()
	{
		try
		{
			LinearLayoutWidget vertTop = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// create controls for picking a method
			LinearLayoutWidget vertMode = vertTop.createVertical(3, strings[38], 0);
			vertMode.addComponent(this.modelRadio, 0);
			vertMode.addComponent(this.pickRadio, 0);
			vertMode.addComponent(this.rayRadio, 0);
			
			
			// disable modes based on the available data
			this.getModelPaintable().initialize();
			boolean hasData = false;
			if (RefractionContext.getInstance().isThreeDimensional())
			{
				if (this.getModelPaintable().hasData() == true)
				{
					hasData = true;
				}
			}
			this.modelRadio.setEnabled(hasData);
			this.modelRadio.setSelected(hasData);
			this.rayRadio.setSelected(hasData == false);
			
			// Tomography controls exist only in three-dimensional projects; in two-dimensional
			// ones computeButton and clearButton stay null, so their branches in actionPerformed
			// can never match.
			if (RefractionContext.getInstance().isThreeDimensional())
			{
				// add controls to compute a model
				this.tomographyLayout = vertTop.createVertical(0, strings[15], 0);
				// Rows 0 and 1 of the grid hold velocity and frequency; the compute and clear
				// buttons and the model progress bar follow below.
				GridLayoutWidget gridTomo = this.tomographyLayout.createGridLayoutWidget(3, 0);
				gridTomo.addSimple(0, new JLabel(strings[52]), this.velocityField);
				gridTomo.addSimple(1, new JLabel(strings[9]), this.frequencyField);
				this.computeButton = this.tomographyLayout.createButton(strings[12], this, 0);
				this.clearButton = this.tomographyLayout.createButton(strings[30], this, 0);
				this.tomographyLayout.addComponent(this.modelProgressBar, 0);
				this.modelProgressBar.setMaximum(1000);
				this.modelProgressBar.setMinimum(0);
			}
			
			// listen to the mode buttons and group them
			this.modelRadio.addActionListener(this);
			this.pickRadio.addActionListener(this);
			this.rayRadio.addActionListener(this);
			// Grouping the radios makes them mutually exclusive, so exactly one mode is selected
			// after the setSelected calls above.
			this.radioGroup.add(this.modelRadio);
			this.radioGroup.add(this.pickRadio);
			this.radioGroup.add(this.rayRadio);
			
			// create a grid panel for the trace selection options
			if (RefractionContext.getInstance().isThreeDimensional())
			{
				// Only the three-dimensional layout passes a title for the trace-selection grid.
				this.optionsGrid = vertTop.createGridLayoutWidget(0, strings[36], 0);
			}
			else
			{
				this.optionsGrid = vertTop.createGridLayoutWidget(0, 0);
			}
			
			// add options
			this.binCountCombo.addItem(strings[10]);
			if (RefractionContext.getInstance().isThreeDimensional())
			{
				for (int i = 1; i < 11; i += 1)
				{
					int val = i * 2 + 1;
					// The three-dimensional format receives the value twice, as in "5" and "5" for
					// a square of bins, and the two-dimensional format receives it once.
					String name = String.format(strings[5], val, val);
					this.binCountCombo.addItem(name);
				}
			}
			else
			{
				for (int i = 1; i < 11; i += 1)
				{
					int val = i * 2 + 1;
					String name = String.format(strings[3], val);
					this.binCountCombo.addItem(name);
				}
			}
			// Index 2 is the entry built for the value 5, since index 0 is the leading entry and
			// index 1 is 3.
			this.binCountCombo.setSelectedIndex(2);
			this.pickCombo = createColumnCombo();
			this.optionsGrid.addSimple(0, new JLabel(strings[50]), this.binCountCombo);
			this.optionsGrid.addSimple(1, new JLabel(strings[34]), this.pickCombo);
			// The trace-selection options are usable only when model mode is not selected, because
			// model mode selects traces through the paintable.
			Tools_Widget.setEnabled(this.optionsGrid, this.modelRadio.isSelected() == false, true);
			
			// add a stretchy item to even-out the positions in the panel
			vertTop.addStretch(10);

			// change the font of options 
			Tools_FontChanger.changeSizeOfFont(vertTop, -2, null, true);
			return vertTop;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** create a combo of known trace columns */
	protected ComboStringListWrapper createColumnCombo()
	{
		try
		{
			// Each call builds a new combo over the trace table's column names and registers this
			// panel, so both columnCombo and pickCombo report to handleGenericObjectListener,
			// where only pickCombo is matched.
			ComboStringListWrapper columnCombo = new ComboStringListWrapper(strings[7]);
			ITraceTable traceTable = RefractionContext.getInstance().getDataSource().traceTable();
			ArrayList<String> names = traceTable.columns(strings[0]);
			columnCombo.setStringArray(names);
			columnCombo.listener().addListener(this);
			return columnCombo;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
			
	/**
	 * The paintable is fetched from the context on each call; on failure this returns null, which
	 * redrawModel checks for.
	 */
	protected ModelPaintable getModelPaintable()
	{
		try
		{
			return RefractionContext.getInstance().getModelPaintable();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * Delegates to the model without redrawing; callers must redraw to show the change.
	 */
	public void addLayer(String name)
	{
		try
		{
			this.model.addLayer(name);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void removeLayer(String name)
	{
		try
		{
			this.model.removeLayer(name);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Reloads the model from the project path and then refreshes the project list for the same
	 * path.
	 */
	public void refreshModel()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			this.model.load(context.getProjectPath());
			context.getProjectList().refresh(context.getProjectPath());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected DatabaseConnection getDatabaseConnection()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/** disables forward modeling */
	protected void resetComputation()
	{
		try
		{
			this.getModelPaintable().reset();
			
			// disable the forward model
			this.modelRadio.setEnabled(false);
			this.modelRadio.setSelected(false);
			Tools_Widget.setEnabled(this.optionsGrid, this.modelRadio.isSelected() == false, true);
			this.rayRadio.setSelected(true);

			// update the display
			this.redrawModel();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** called by long running process for updating progress status */
	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			if (this.activeProgressBar != null)
			{
				System.out.println(strings[24] + percent);
				this.activeProgressBar.setValue((int)(percent * 10));
				this.activeProgressBar.paintImmediately(0, 0, 777, 33);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Messages from the scanner are ignored; only the percent is shown.
	 */
	public void setMessage(String message) { }
	
	/** creates a table of traces to be used as input to the forward model */
	protected void exportTraceTable()
	{
		try
		{
			// require at least one layer in the model
			if (this.model.countLayers(true) < 1)
			{
				JOptionPane.showMessageDialog(null, strings[49], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// confirm with the user before starting
			String columnName = this.columnCombo.getSelectedString();
			String message = strings[35] + columnName + strings[48];
			int confirm = JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION);
			// Any answer other than yes, including closing the dialog, cancels the export.
			if (confirm != JOptionPane.YES_OPTION) { return; }

			// show progress
			this.activeProgressBar = this.traceProgressBar;
			
			// write the table
			float sourceDepth = (float)Tools_Widget.extractDouble(this.sourceDepthField, 40, 5, 2000);
			// The writer takes the chosen column, the source depth and the current model, and it
			// scans the project's trace table with this panel as its progress monitor.
			TraceTableWriter writer = new TraceTableWriter(columnName, sourceDepth, this.model);
			
			// scan the source trace table
			ITraceTable sourceTraceTable = RefractionContext.getInstance().getDataSource().traceTable();
			writer.write(sourceTraceTable, this);

			// let user know
			this.activeProgressBar = null;
			this.traceProgressBar.setValue(0);
			JOptionPane.showMessageDialog(null, strings[23], "", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** compute the forward model */
	protected void computeForwardModel()
	{
		try
		{
			this.resetComputation();
			ModelPaintable model = this.getModelPaintable();
			
			// disable the forward model
			model.reset();
			this.modelRadio.setEnabled(false);
			this.modelRadio.setSelected(false);
			
			// initialize the forward modeling process
			model = this.getModelPaintable();
			// Velocity and frequency are read through extractDouble with 5000, 1 and 20000 and
			// with 300, 1 and 10000 respectively.
			double velocity = Tools_Widget.extractDouble(this.velocityField, 5000, 1, 20000);
			double frequency = Tools_Widget.extractDouble(this.frequencyField, 300, 1, 10000);
			model.setParameters(velocity, frequency);

			// show progress
			this.activeProgressBar = this.modelProgressBar;

			// start the forward model process
			TraceTableAnalyzer analyzer = new TraceTableAnalyzer(model);
			ITraceTable traceTable = RefractionContext.getInstance().getDataSource().traceTable();
			// The analyzer must scan the whole table before compute and finish run on the
			// paintable, in that order.
			analyzer.analyze(traceTable, this);
			model.compute();
			model.finish();
			
			// complete the forward model process
			this.activeProgressBar = null;
			// If the scan produced no data, model mode stays disabled and the options grid stays
			// enabled.
			this.modelRadio.setEnabled(model.hasData());
			this.modelRadio.setSelected(model.hasData());
			Tools_Widget.setEnabled(this.optionsGrid, this.modelRadio.isSelected() == false, true);

			// update the display
			this.redrawModel();
			this.modelProgressBar.setValue(0);
			// The old ensemble is cleared, so redrawTraces returns early and leaves the trace
			// canvas empty.
			this.ensemble.clearTraces(false);
			this.redrawTraces();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** handle button, radio and field actions */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			if (evt.getSource() == this.optionCheckBox || evt.getSource() == this.sourceDepthField)
			{
				this.model.sourceDepth = Tools_Widget.extractDouble(this.sourceDepthField, 40, 5, 2000);
				this.model.optionEnabled = this.optionCheckBox.isSelected();
				// The trace canvas is only repainted with the new depth and flag, not rebuilt.
				this.traceCanvas.getCanvas().finishUpdate();
			}
			else if (evt.getSource() == this.exportButton)
			{
				this.exportTraceTable();
			}
			else if (evt.getSource() == this.computeButton)
			{
				this.computeForwardModel();
			}
			else if (evt.getSource() == this.clearButton)
			{
				this.resetComputation();
			}
			else if (evt.getSource() == this.modelRadio)
			{
				// Entering model mode disables the trace-selection options, and leaving it enables
				// them; the map is redrawn so the model paintable appears or disappears.
				Tools_Widget.setEnabled(this.optionsGrid, this.modelRadio.isSelected() == false, true);
				this.redrawModel();
				if (this.modelRadio.isSelected())
				{
					// Switching into model mode resets the model and empties the trace plot, since
					// traces are then chosen through the paintable.
					this.model.reset();
					this.ensemble.clearTraces(false);
					this.redrawTraces();
				}
			}
			else if (evt.getSource() == this.rayRadio || evt.getSource() == this.pickRadio)
			{
				// Ray and pick modes both use the trace-selection options.
				Tools_Widget.setEnabled(this.optionsGrid, true, true);
				this.redrawModel();
			}
			else if (evt.getSource() == this.resetButton)
			{
				this.model.reset();
				this.redrawTraces();
				this.redrawModel();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void handleParameterWidgetChanged(Object sender)
	{
		
	}
	
	/**
	 * Rebuilds the open polyline from every modelSource point plus its current end point, then
	 * places it and a filled, outlined highlight on the range canvas at layer 2000 with inverted
	 * axes.
	 */
	protected void refreshInteractiveModel()
	{
		try
		{
			this.interactiveModel.clear();
			// The polyline is left open, so finish does not join the last point back to the first.
			this.interactiveModel.closed = false;
			for (int index = 0;index < this.modelSource.pointCount; index += 1)
			{
				this.interactiveModel.addPoint(this.modelSource.pointsX[index], this.modelSource.pointsY[index]);
			}
			this.interactiveModel.addPoint(this.modelSource.endX, this.modelSource.endY);
			this.interactiveModel.finish();
			
			MapCanvas mapCanvas = this.rangeCanvas.getCanvas();
			this.rangeCanvas.setTitle(strings[18]);
			this.rangeCanvas.setCaption(strings[44]);
			
			HighlightPaintable highlight = new HighlightPaintable();
			highlight.filled = true;
			highlight.outlined = true;
			
			// add the model definition to the canvas
			mapCanvas.beginUpdate();
			mapCanvas.addPaintable(this.interactiveModel, 2000);
			mapCanvas.addPaintable(highlight, 2000);
			mapCanvas.getLayers().setAxisMode(MapLayers.AxisMode.Inverted);
			mapCanvas.finishUpdate();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** handle events from the canvases, axes and combos */
	public void handleGenericObjectListener(Object sender, Object extra)
	{
		try
		{
			if (sender == this.modelSource && this.modelSource.drawing == true)
			{
				this.refreshInteractiveModel();
			}
			else if (sender == this.modelSource)
			{
				if (this.modelSource.drawing == false)
				{
					// there was a change to the model geometry, update control points
					this.model.setCursor(this.modelSource.dragX, this.modelSource.dragY, this.modelSource.dragValue);
					this.model.compute();
					this.redrawTraces();
				}
			}
			else if (sender == this.rangeXPlot)
			{
				// apply the new axis range to the range canvas
				this.rangeCanvas.getCanvas().getLayers().setSecondRange(this.rangeXPlot.getStart(), this.rangeXPlot.getEnd(), this.rangeXPlot.isReversed());
				this.rangeCanvas.getCanvas().finishUpdate();
			}
			else if (sender == this.rangeYPlot)
			{
				// apply the new axis range to the range canvas
				this.rangeCanvas.getCanvas().getLayers().setFirstRange(this.rangeYPlot.getStart(), this.rangeYPlot.getEnd(), this.rangeYPlot.isReversed());
				this.rangeCanvas.getCanvas().finishUpdate();
			}
			else if (sender == this.pickCombo)
			{
				// column selection changed, redraw the traces
				this.selectedColumn = this.pickCombo.getSelectedString();
				this.redrawTraces();
			}
			else if (sender == this.keyHandler && this.keyHandler.keyCode == KeyEvent.VK_R)
			{
				this.model.addPoint(this.keyHandler.pressX, this.keyHandler.pressY);
				this.redrawModel();
				this.modelCanvas.getCanvas().repaint();
			
				// clear the traces when no point is picked
				if (this.model.pickedPoint == null)
				{
					this.ensemble.clearTraces(false);
					this.redrawTraces();
				}
			}
			else if (sender == this.pointPicker)
			{
				this.onPointPicked();
			}
			else if (sender == this.xAxis || sender == this.yAxis)
			{
				this.redrawTraces();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** handles left mouse click */
	public void onPointPicked()
	{
		try
		{
			this.ensemble.clearTraces(false);
			this.pickX = this.pointPicker.worldX;
			this.pickY = this.pointPicker.worldY;
			if (this.rayRadio.isSelected())
			{
				// update the model segment at the mouse location
				this.model.setSegment(this.pointPicker.screenX, this.pointPicker.screenY, this.pickX, this.pickY);
				this.model.compute();
				
				// update world coordinate to snap to the nearest shot
				this.pickX = this.model.pickedPoint.x;
				this.pickY = this.model.pickedPoint.y;
				
				// update the traces list based on the new location
				this.ensemble.clearTraces(true);
				// The shot table finds the shot nearest the snapped point, and that index selects
				// which shot's traces fill the ensemble.
				RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(this.pickX, this.pickY);
				int nearIndex = RefractionContext.getInstance().shotTable().nearestIndex;
				RefractionContext.getInstance().ensemble_Shot(this.ensemble, nearIndex, false);
			}
			else if (RefractionContext.getInstance().isThreeDimensional())
			{
				if (this.modelRadio.isSelected())
				{
					// select the traces near the mouse location
					this.getModelPaintable().selectTraces(this.ensemble, this.pointPicker.screenX, this.pointPicker.screenY);
					
					// update the model segment from the selection
					this.model.setSegment(this.getModelPaintable().startX, this.getModelPaintable().startY, this.getModelPaintable().endX, this.getModelPaintable().endY);
					this.model.compute();
				}
				else
				{
					// update the model segment at the mouse location
					this.model.setSegment(this.pointPicker.screenX, this.pointPicker.screenY, this.pickX, this.pickY);
					this.model.compute();
					
					// get the bin at the mouse location
					Grid3D_Conversion grid = RefractionContext.getInstance().getGrid3D();
					// The grid converts the world click into the P and Q bin indices used to
					// gather neighbouring traces.
					grid.setWorldLocation(this.pointPicker.worldX, this.pointPicker.worldY);
				
					// update the traces list based on the new location
					int selectedBinCount = this.binCountCombo.getSelectedIndex();
					// The combo index is passed as the bin count, so the default index 2 matches
					// the entry built for 5.
					RefractionContext.getInstance().ensemble_Bin3D(this.ensemble, grid.P, grid.Q, selectedBinCount, false);
				}
			}
			else
			{
				// update the model segment at the mouse location
				this.model.setSegment(this.pointPicker.screenX, this.pointPicker.screenY, this.pickX, this.pickY);
				this.model.compute();
				
				// get the bin at the mouse location
				GridBinIndexer indexer = RefractionContext.getInstance().getBinIndexer();
				// In two dimensions a single bin index stands in for the P and Q pair used in
				// three dimensions.
				int binIndex = indexer.indexOf(this.pointPicker.worldX, this.pointPicker.worldY);
				
				// update the traces list based on the new location
				int selectedBinCount = this.binCountCombo.getSelectedIndex();
				RefractionContext.getInstance().ensemble_Bin2D(this.ensemble, binIndex, selectedBinCount, false);
			}

			// update the map display
			this.redrawTraces();
			MapCanvas mapCanvas = this.modelCanvas.getCanvas();
			mapCanvas.clearSelection();
			mapCanvas.repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**=== map layer methods =================================================*/
	
	/** load the known image layers */
	protected void loadImages()
	{
		try
		{
			this.basemapImage = ResourceLoader.loadImage(strings[14]);
			this.overlayImage = ResourceLoader.loadImage(strings[25]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
		
	/**
	 * Rebuilds the trace canvas: traces as black plus symbols, a bounds box, and the model as its
	 * Branch layer, with ranges from xAxis and yAxis.
	 */
	protected void redrawTraces()
	{
		try
		{
			MapCanvas mapCanvas = this.traceCanvas.getCanvas();
			mapCanvas.beginUpdate();
			mapCanvas.clearPaintables();

			// With no traces the canvas is left cleared, and modelSource is not attached on this
			// pass.
			if (this.ensemble.traceCount() < 1)
			{
				mapCanvas.finishUpdate();
				return;
			}
			
			// add the traces to the canvas
			this.tracePaintable.setEnsemble(this.ensemble);
			this.tracePaintable.setTitles(strings[4], strings[26]);
			this.tracePaintable.setValueLabel(strings[13], this.selectedColumn);
			tracePaintable.symbolSize = 5;
			tracePaintable.color = Color.BLACK;
			tracePaintable.symbol = Java2D_PointSymbol.Plus;
			tracePaintable.drawLines = false;
			tracePaintable.offset = 0;
			// Layer -9999 places the traces and the bounds below the model's Branch layer.
			mapCanvas.addPaintable(this.tracePaintable, -9999);
			
			// add a sample bounds
			boundsPaintable.visible = true;
			// The bounds box spans x from -200 to -100 and sits at y = 0.
			boundsPaintable.xMin = -200;
			boundsPaintable.yMin = 0;
			boundsPaintable.showBorder = true;
			boundsPaintable.xMax = -100;
			boundsPaintable.yMax = 0;
			mapCanvas.addPaintable(this.boundsPaintable, -9999);

			// add the model definition to the canvas
			this.model.sourceDepth = Tools_Widget.extractDouble(this.sourceDepthField, 40, 5, 2000);
			this.model.optionEnabled = this.optionCheckBox.isSelected();
			mapCanvas.addPaintable(this.model, RefractionModel.ModelLayerKind.Branch.ordinal());
			
			mapCanvas.getLayers().setFirstRange(this.xAxis.getStart(), this.xAxis.getEnd(), this.xAxis.isReversed());
			mapCanvas.getLayers().setSecondRange(this.yAxis.getStart(), this.yAxis.getEnd(), this.yAxis.isReversed());
			mapCanvas.getLayers().setAxisMode(MapLayers.AxisMode.Inverted);
			mapCanvas.finishUpdate();
			mapCanvas.clearPaintables();
			mapCanvas.refreshView();
			
			// track the mouse
			mapCanvas.addEventHandler(this.modelSource);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** add the current known layers to the map */
	protected void redrawModel()
	{
		try
		{
			// add the model definition to the canvas
			MapCanvas mapCanvas = this.modelCanvas.getCanvas();
			mapCanvas.beginUpdate();
			mapCanvas.clearPaintables();
			if (this.basemapImage != null)
			{
				mapCanvas.addPaintable(this.basemapImage, -9999);
			}
			
			if (this.overlayImage != null)
			{
				mapCanvas.addPaintable(this.overlayImage, -9999);
			}
			
			// The paintable is shown only when model mode is selected and the paintable holds
			// data.
			if (this.modelRadio != null && this.getModelPaintable() != null && this.modelRadio.isSelected() && this.getModelPaintable().hasData())
			{
				mapCanvas.addPaintable(this.getModelPaintable(), -9999);
			}
				
			mapCanvas.addPaintable(this.model, RefractionModel.ModelLayerKind.Map.ordinal());
			// Basemap axis mode is used here, while the trace and range canvases use inverted
			// axes.
			mapCanvas.getLayers().setAxisMode(MapLayers.AxisMode.Basemap);
			mapCanvas.finishUpdate();
			mapCanvas.clearPaintables();
			mapCanvas.refreshView();
			
			// track the mouse
			mapCanvas.addEventHandler(this.pointPicker);
			mapCanvas.addEventHandler(this.keyHandler);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** update the control points information */
	protected void ensureModelComputed()
	{
		try
		{
			if (this.model.needsCompute == false) { return; }
			if (this.model.pickedPoint.pendingLayer == null)
			{
				this.model.setPicks(this.model.pickXs.length, this.model.pickXs, this.model.pickYs);
				this.model.compute();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
