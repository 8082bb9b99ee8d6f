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

import com.BrasaLin.Data.TraceTable.ModelTraceScanner;
import com.BrasaLin.Data.TraceTable.TraceGenerator;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractivePickLayer;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePlot;
import com.BrasaLin.Windows.Java2D.Paintables.GuideLines;
import com.BrasaLin.Windows.Java2D.Paintables.ModelLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler;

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

public class RefractionWindow2 extends JSplitPane implements GenericObjectListener.Listener,  IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor {
	protected MapPanel modelPanel = new MapPanel(false);
	protected MapPanel tracePanel = new MapPanel(false);
	protected RangeInputWidget sourcePoint;
	protected RangeInputWidget receiverPoint;
	protected JButton applyButton;
	protected JTabbedPane tabs = new JTabbedPane();

	protected InteractivePickLayer interactiveModel = new InteractivePickLayer();

	protected LinearLayoutWidget detailLayout;
	protected GridLayoutWidget optionsGrid;
	protected JTextField initialField = new JTextField(strings[13]);
	protected JTextField incrementField = new JTextField(strings[22]);
	protected JButton runButton;
	protected JButton resetButton;
	protected JProgressBar traceProgress = new JProgressBar();
	
	protected JRadioButton primaryRadio = new JRadioButton(strings[40]);
	protected JRadioButton secondaryRadio = new JRadioButton(strings[41]);
	protected JRadioButton defaultRadio = new JRadioButton(strings[14]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox  optionCheckBox = new JCheckBox(strings[46]);
	protected JTextField spacingField  = new JTextField(strings[11]);
	protected JButton generateButton;
	protected ComboStringListWrapper  columnCombo;
	protected JProgressBar generateProgress = new JProgressBar();
	protected JProgressBar activeProgress;
	protected JComboBox<String> binCombo = new JComboBox<String>();
	protected ComboStringListWrapper  attributeCombo;
	protected PaintableLayer backgroundLayer = null;
	protected PaintableLayer overlayLayer = null;
	protected ClickHandler  selectionHandler;
	protected KeyHandler  keyHandler;
	protected String selectedAttribute = "";

	protected Ensemble traceEnsemble = new Ensemble();
	protected EnsemblePlot traceLayer = new EnsemblePlot();
	protected GuideLines boundaryLayer = new GuideLines();
	protected ModelEditHandler modelEventSource = new ModelEditHandler();
	protected RefractionModel refractionModel = new RefractionModel();
	
	// These keep track of the latest mouse click
	protected double lastX;
	protected double lastY;

	protected RangeInputWidget receiverMarker;
	protected RangeInputWidget sourceMarker;
	protected MapPanel mapPanel = new MapPanel(false);

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[53];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000e';
		int position = -1;
		outer:
		while (true) {
			int key = 81;
			position++;
			String segment = data.substring(position, Math.min(position + segmentLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 43;
							break;
						case 1:
							mask = 76;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 110;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 40;
							break;
						default:
							mask = 47;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += segmentLength) < dataLength) {
							segmentLength = data.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += segmentLength) < dataLength) {
							segmentLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						segmentLength = '\n';
						position = -1;
						break;
				}
				key = 14;
				position++;
				segment = data.substring(position, Math.min(position + segmentLength, data.length()));
				stage = 0;
			}
		}
		strings = decoded;
	}

	public RefractionWindow2() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			RefractionSession session = RefractionSession.getInstance();
			refractionModel.initialize(session.getProject());
			selectedAttribute = strings[17];
			setRightComponent(createTracePane());
			setLeftComponent(createLeftPanel());
			loadLayers();
			redrawModelView();
		}
		catch (Exception $)  {
			ExceptionMonitor.add($);
		}
		
	}	
	protected JComponent createTracePane() {
		try {
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			split.setLeftComponent(createTabbedPanel());
			split.setRightComponent(createLineControls());
			split.setOneTouchExpandable( true );
			return split;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}
	protected JComponent createLineControls() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget horz = layout.createHorizontal(0, null,0);
			sourceMarker = new RangeInputWidget(strings[51], strings[26]);
			sourceMarker.getListeners().addListener(this);
			horz.addComponent(sourceMarker, 2);
			receiverMarker = new RangeInputWidget(strings[33], strings[5]);
			receiverMarker.getListeners().addListener(this);
			horz.addComponent(receiverMarker, 2);
			mapPanel.setLegendVisible(false);
			layout.addComponent(mapPanel, 10);
			return layout;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}
	
	protected JComponent createTabbedPanel() {
		try {
			LinearLayoutWidget trace = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,  null);
			LinearLayoutWidget horz = trace.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,  null,0);
			
			sourcePoint = new RangeInputWidget(strings[3], strings[12]);
			sourcePoint.getListeners().addListener(this);
			receiverPoint = new RangeInputWidget(strings[1],strings[37]);
			receiverPoint.getListeners().addListener(this);
			horz.addComponent(sourcePoint, 0);
			horz.addComponent(receiverPoint, 0);
			LinearLayoutWidget vert = horz.createVertical(0, strings[18], 0);
			vert.addComponent(optionCheckBox, 0);
			vert.addHorzPair(new JLabel(strings[50]), 0, spacingField, 10);
			vert.addStretch(10);
			optionCheckBox.addActionListener(this);
			spacingField.addActionListener(this);
			vert = horz.createVertical(0, strings[49], 0);
			generateButton = vert.createButton( strings[20], this, 0);
			columnCombo = createColumnCombo();
			vert.addHorzPair( new JLabel( strings[47]), 0, columnCombo, 10);
			vert.addComponent(generateProgress, 0);
			generateProgress.setMaximum(1000);
			generateProgress.setMinimum(0);			
			vert.addStretch(10);
			horz.addStretch(10);
			Tools_FontChanger.changeSizeOfFont( horz, -2, null, true);
			tracePanel.setZoomEnabled(true, true  );
		    tracePanel.setLegendVisible(false);
			modelEventSource.addListener(this);
			modelEventSource.editable = true;
			
			trace.addComponent(tracePanel, 10 );
			tabs.addTab(strings[36], trace);
			tabs.addTab(strings[21], new RefractionCurvePanel(refractionModel, RefractionCurvePanel.PlotType.Velocity));
			tabs.addTab(strings[7], new RefractionCurvePanel(refractionModel, RefractionCurvePanel.PlotType.Time));
			return tabs;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}
	protected JComponent createLeftPanel() {
		try {
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setMinimumSize(new Dimension(300, 300));
			split.setPreferredSize(new Dimension(300, 300));
			split.setTopComponent(createControlPanel());
			split.setBottomComponent(createBottomPanel() );
			return split;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}

	protected JComponent createBottomPanel() {
		try {
			LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			vert.createLabel(strings[27], 2, 0);
			vert.createLabel(strings[43], 2, 0);
			modelPanel.setZoomEnabled(false, false );			
			modelPanel.setLegendVisible(false);			
			vert.addComponent(modelPanel, 10);
			LinearLayoutWidget horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null,0);
			applyButton = horz.createButton(strings[24], this, 0);
			horz.addStretch(10);
			
			// Mouse and keyboard handlers for the basemap
			selectionHandler = new ClickHandler(1);
			selectionHandler.addListener(this);
			keyHandler = new KeyHandler();
			keyHandler.addListener(this);
			return vert;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}
	protected JComponent createEmptyPanel()  {
		try {
			LinearLayoutWidget option = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			return option;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// Radio selection of active item
			LinearLayoutWidget vert = layout.createVertical(3,strings[15], 0);
			vert.addComponent(primaryRadio, 0);
			vert.addComponent(secondaryRadio, 0);
			vert.addComponent(defaultRadio, 0);
			this.getModelLayer().load();
			boolean enable = RefractionSession.getInstance().is3D() && this.getModelLayer().hasModel();
			primaryRadio.setEnabled(enable);
			primaryRadio.setSelected(enable);
			defaultRadio.setSelected(!enable);
			if (RefractionSession.getInstance().is3D()) {
				detailLayout = layout.createVertical(0, strings[19], 0);
				GridLayoutWidget detailGrid = detailLayout.createGridLayoutWidget(3, 0);
				detailGrid.addSimple(0, new JLabel(strings[0]), initialField);
				detailGrid.addSimple(1, new JLabel(strings[44]), incrementField);
				runButton = detailLayout.createButton(strings[32], this, 0);
				resetButton = detailLayout.createButton(strings[38], this, 0);
				detailLayout.addComponent(traceProgress, 0);
				traceProgress.setMaximum(1000);
				traceProgress.setMinimum(0);
			}
			primaryRadio.addActionListener(this);
			secondaryRadio.addActionListener(this);
			defaultRadio.addActionListener(this);
			radioGroup.add(primaryRadio);
			radioGroup.add(secondaryRadio);
			radioGroup.add(defaultRadio);
			// Add bin controls
			if (RefractionSession.getInstance().is3D()) {
				optionsGrid = layout.createGridLayoutWidget(0, strings[28], 0);
			}
			else {
				optionsGrid = layout.createGridLayoutWidget(0, 0);
			}
			binCombo.addItem(strings[8]);
			if ( RefractionSession.getInstance().is3D() ) {
				for (int i = 1; i < 11; i++) {
					int size = 2*i + 1;
					String x = String.format(strings[10],size, size);
					binCombo.addItem(x);
				}
			}
			else {
				for (int i = 1; i < 11; i++) {
					int size = 2*i + 1;
					String x = String.format(strings[30], size);
					binCombo.addItem(x);
				}
			}
			binCombo.setSelectedIndex( 2 );
			attributeCombo = createColumnCombo();
			optionsGrid.addSimple(0, new JLabel(strings[39]), binCombo);
			optionsGrid.addSimple(1, new JLabel(strings[31]), attributeCombo );
			Tools_Widget.setEnabled(optionsGrid, !primaryRadio.isSelected(),  true);
			
			layout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont( layout, -2, null, true);
			return layout;
		}
		catch (Exception $)  {
			ExceptionMonitor.add($);
			return null;
		}
	}
	
	protected ComboStringListWrapper createColumnCombo() {
		try {
			ComboStringListWrapper combo = new ComboStringListWrapper(strings[29]);
			ITraceTable table = RefractionSession.getInstance().getProject().traceTable();
			ArrayList<String> columns = table.columns(strings[2]);
			combo.setStringArray(columns);
			combo.listener().addListener(this);
			return combo;
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}

	protected ModelLayer getModelLayer() {
		try {
			return RefractionSession.getInstance().getModelLayer();
		}
		catch (Exception $)
		{
			ExceptionMonitor.add($);
			return null;
		}
	}

	public void addLayer(final String key) {
		try {
			
			refractionModel.addLayerKey(key);
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	public void removeLayer(final String key) {
		try {
			
			refractionModel.removeLayerKey(key);
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}

	
	public void reloadModel()  {
		try {
			RefractionSession session = RefractionSession.getInstance();
			refractionModel.reload(session.getProject());
			session.getModelLayer().reload(session.getProject());
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionSession.getInstance().getDatabase();
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
			return null;
		}
	}
	protected void resetToDefault()
	{
		try {
			this.getModelLayer().clear();
			primaryRadio.setEnabled(false);
			primaryRadio.setSelected(false);
			Tools_Widget.setEnabled(optionsGrid, !primaryRadio.isSelected(),  true);
			defaultRadio.setSelected(true);
			redrawModelView();
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
	@Override
	public void setPercentDone(double percentDone) {
		try {
			if (activeProgress != null)
			{
				System.out.println(strings[45]  + percentDone);
				activeProgress.setValue( (int)(10.0 * percentDone ));
				activeProgress.paintImmediately(0,0, 777, 33);
			}
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
	public void setMessage(String message) {
	}

	protected void generateTraces() {
		try {
			if (refractionModel.departureCount(true) < 1) {
				JOptionPane.showMessageDialog(null, strings[9], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Add a warning dialog
			String column = columnCombo.getSelectedString();
			int respose = JOptionPane.showConfirmDialog(null, strings[16]+column+strings[23], "", JOptionPane.YES_NO_OPTION);
			if (respose != JOptionPane.OK_OPTION) return;
			activeProgress = generateProgress;
			float resample = (float)(Tools_Widget.extractDouble(spacingField, 40.0, 5.0, 2000.0));
			TraceGenerator scanner = new TraceGenerator(column, resample, refractionModel);
			ITraceTable traceTable = RefractionSession.getInstance().getProject().traceTable();
			scanner.generate( traceTable, this);
			activeProgress = null;
			generateProgress.setValue(0);			
			JOptionPane.showMessageDialog(null, strings[6], "", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	

	
	protected void runForwardModel()  {
		try {
			this.resetToDefault();
			this.getModelLayer().clear();
			primaryRadio.setEnabled(false);
			primaryRadio.setSelected(false);
			ModelLayer model = this.getModelLayer();
			double depth = Tools_Widget.extractDouble(initialField, 5000, 1, 20000  );
			double deltaDepth = Tools_Widget.extractDouble(incrementField, 300, 1, 10000  );
			model.setDepthRange(depth, deltaDepth);
			activeProgress = traceProgress;
			ModelTraceScanner traceTracer = new ModelTraceScanner( model);
			ITraceTable traceTable = RefractionSession.getInstance().getProject().traceTable();
			traceTracer.scan( traceTable, this);
			model.build();
			model.updateDisplay();
			activeProgress = null;
			primaryRadio.setEnabled(model.hasModel());
			primaryRadio.setSelected(model.hasModel());
			Tools_Widget.setEnabled(optionsGrid, !primaryRadio.isSelected(),  true);
			redrawModelView();
			traceProgress.setValue(0);
			traceEnsemble.clearTraces(false);
			refreshTraces();
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == optionCheckBox || e.getSource() == spacingField) {
				refractionModel.spacing = Tools_Widget.extractDouble(spacingField, 40.0, 5.0, 2000.0);
				refractionModel.gridFill = optionCheckBox.isSelected();
				tracePanel.getCanvas().refresh();
				return;
			}
			if (e.getSource() ==  generateButton) {
				generateTraces();
				return;
			}
			if (e.getSource() ==  runButton) {
				runForwardModel();
				return;
			}
			if (e.getSource() == resetButton) {
				resetToDefault();
				return;
			}
			if (e.getSource() == primaryRadio) {
				Tools_Widget.setEnabled(optionsGrid, !primaryRadio.isSelected(),  true);
				redrawModelView();
				if (primaryRadio.isSelected()) {
					refractionModel.clearSelection();
					traceEnsemble.clearTraces(false);
					refreshTraces();
				}
				return;
			}
			if (e.getSource() == defaultRadio || e.getSource() == secondaryRadio) {
				Tools_Widget.setEnabled(optionsGrid, true,  true);
				redrawModelView();
				
				return;
			}
			if (e.getSource() == applyButton  ) {
				refractionModel.clearSelection();
				refreshTraces();
				redrawModelView();
				
 			}
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	
	public void handleParameterWidgetChanged(Object source) {
	}
	
	protected void refreshMapContents() {
		try {
			interactiveModel.clear();
			interactiveModel.closed = false;
			for (int i = 0; i < modelEventSource.pointCount; i++) {
				interactiveModel.addPoint(modelEventSource.pointX[i], modelEventSource.pointY[i]);
			}
			interactiveModel.addPoint( modelEventSource.cursorX, modelEventSource.cursorY);
			interactiveModel.finish();
			MapCanvas display = mapPanel.getCanvas();
			mapPanel.setTitle(strings[35]);
			mapPanel.setSubtitle(strings[42]	);
			DisplayOptions options = new DisplayOptions();
			options.showGrid = true;
			options.showLabels = true;
			display.clearLayers();
			display.addLayer(interactiveModel, 2000);
			display.addLayer(options, 2000);
			display.getView().setMode(PlotView.PlotViewMode.Inverted);
			display.refresh();
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object data)  {
		try {
			if  (source == modelEventSource &&  modelEventSource.editing) {
				refreshMapContents();
			}
			else if (source == modelEventSource) {
				if ( !modelEventSource.editing) {
					// Settings have changed
					refractionModel.setProfile(modelEventSource.profileCount, modelEventSource.profileOffsets, modelEventSource.profileElevations);
					refractionModel.update();
					refreshTraces();
				}
			}
			else if (source == sourceMarker)
			{
				mapPanel.getCanvas().getView().setVerticalRange( sourceMarker.getMinValue(), sourceMarker.getMaxValue(), sourceMarker.isChecked());
				mapPanel.getCanvas().refresh();
			}
			else if (source == receiverMarker)
			{
				mapPanel.getCanvas().getView().setHorizontalRange ( receiverMarker.getMinValue(),  receiverMarker.getMaxValue(),  receiverMarker.isChecked());
				mapPanel.getCanvas().refresh();
			}
			else if (source == attributeCombo)
			{
				selectedAttribute = attributeCombo.getSelectedString();
				refreshTraces();
			}
			else if (source == keyHandler) {
				switch (keyHandler.keyCode) {
				case KeyEvent.VK_R :
					refractionModel.selectNear(keyHandler.x, keyHandler.y);
					redrawModelView();
					modelPanel.getCanvas().repaint();
					if (refractionModel.departure == null)
					{
						traceEnsemble.clearTraces(false);
						refreshTraces();
					}
					break;
				}
			}

			else if (source == selectionHandler) {
				this.onSelectionChanged();
			}
			else if (source == sourcePoint || source == receiverPoint) {
				this.refreshTraces();
			}
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	

	// Loads the traces that belong to the clicked location
	public void onSelectionChanged() {
		try {
			traceEnsemble.clearTraces( false);
			lastX = selectionHandler.worldX;
			lastY = selectionHandler.worldY;
			if (defaultRadio.isSelected() ) {
				refractionModel.setDeparture (selectionHandler.worldX, selectionHandler.worldY, lastX, lastY);
				refractionModel.update();
				lastX = refractionModel.departure.x;
				lastY = refractionModel.departure.y;
				traceEnsemble.clearTraces(true);
				RefractionSession.getInstance().shotTable().selectNearestSpatialPoint(lastX, lastY);
				int shotIndex = RefractionSession.getInstance().shotTable().nearestValue;
				RefractionSession.getInstance().ensemble_Shot( traceEnsemble, shotIndex, false);
			}
			else if (RefractionSession.getInstance().is3D() && primaryRadio.isSelected())  {
				getModelLayer().collectTraces(traceEnsemble, selectionHandler.worldX, selectionHandler.worldY);
				refractionModel.setDeparture ( getModelLayer().x, getModelLayer().y,  getModelLayer().worldX, getModelLayer().worldY);	
				refractionModel.update();
			}
			else if (RefractionSession.getInstance().is3D())  {
				refractionModel.setDeparture (selectionHandler.worldX, selectionHandler.worldY, lastX, lastY);
				refractionModel.update();
				Grid3D_Conversion convert = RefractionSession.getInstance().getGrid3D();
				convert.setWorldLocation(selectionHandler.worldX, selectionHandler.worldY);
				int size = binCombo.getSelectedIndex();
				RefractionSession.getInstance().ensemble_Bin3D(traceEnsemble, convert.inlineCoord, convert.crosslineCoord,  size, false);
			}
			else {
				refractionModel.setDeparture (selectionHandler.worldX, selectionHandler.worldY, lastX, lastY);
				refractionModel.update();
				CoordinateMap grid = RefractionSession.getInstance().getCoordinateMap();
				int key = grid.localToCell(selectionHandler.worldX, selectionHandler.worldY);
				int size = binCombo.getSelectedIndex();
				RefractionSession.getInstance().ensemble_Bin2D(traceEnsemble, key, size, false);
			}
			this.refreshTraces();
			MapCanvas display = modelPanel.getCanvas();
			display.refresh();
			display.repaint();				
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}

	protected void loadLayers() {
		try {
			backgroundLayer = ColumnValidator.createLayer(strings[34]);
			overlayLayer = ColumnValidator.createLayer(strings[52]);
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
	}
	protected void refreshTraces() {
		try {
			MapCanvas display = tracePanel.getCanvas();
			display.clearLayers();
			display.resetView();
			if (traceEnsemble.traceCount() < 1)
			{
				display.refresh();
			}
			else
			{
				traceLayer.setEnsemble(traceEnsemble);
				traceLayer.setAxisKeys( strings[25], strings[48]);
				traceLayer.setAttributeKeys(strings[4],  selectedAttribute);
				traceLayer.symbolSize = 5;
				traceLayer.symbolColor = Color.BLACK;
				traceLayer.symbol = Java2D_PointSymbol.Plus;
				traceLayer.connectSymbols = false;
				traceLayer.symbolOffset = 0.0;
				display.addLayer(traceLayer, -9999);
				boundaryLayer.showFirst = true;
				boundaryLayer.firstStart = -200.0;
				boundaryLayer.firstEnd = 0.0;
				boundaryLayer.showSecond = true;
				boundaryLayer.secondStart = -100.0;
				boundaryLayer.secondEnd = 0.0;
				display.addLayer(boundaryLayer, -9999);
				// Add model layer
				refractionModel.spacing = Tools_Widget.extractDouble( spacingField,  40.0,  5.0, 2000.0);
				refractionModel.gridFill = optionCheckBox.isSelected();
				display.addLayer ( refractionModel, RefractionModel.DrawMode.Branch.ordinal());
				display.getView().setHorizontalRange(sourcePoint.getMinValue(), sourcePoint.getMaxValue(), sourcePoint.isChecked());
				display.getView().setVerticalRange(receiverPoint.getMinValue(), receiverPoint.getMaxValue(), receiverPoint.isChecked());
				display.getView().setMode (PlotView.PlotViewMode.Inverted);
				display.refresh();
				display.resetView();
				display.resetView();
				display.addEventHandler(modelEventSource);
			}
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
	
	// Redraws the completed model
	protected void redrawModelView() {
		try {
			MapCanvas display = modelPanel.getCanvas();
			display.clearLayers();
			display.resetView();
			if (backgroundLayer != null) display.addLayer(backgroundLayer, -9999);
			if (overlayLayer != null) display.addLayer(overlayLayer, -9999);
			if (primaryRadio != null) {
				if (this.getModelLayer() != null) 
				{
					if (primaryRadio.isSelected()) {
						if (this.getModelLayer().hasModel()) {
							display.addLayer ( this.getModelLayer(), -9999);
						}
					}
				}
			}
			display.addLayer ( refractionModel,  RefractionModel.DrawMode.Map.ordinal()); 
			display.getView().setMode (PlotView.PlotViewMode.Basemap);
			display.refresh();
			display.resetView();
			display.resetView();
			display.addEventHandler(selectionHandler);
			display.addEventHandler(keyHandler);
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
	
	protected void ensureModelLoaded()
	{
		try {
			if ( !refractionModel.profileDefined)  return;
			if ( refractionModel.departure.profile == null			
					) {
				refractionModel.setProfile( refractionModel.profileOffsets.length, refractionModel.profileOffsets, refractionModel.profileElevations);
				refractionModel.update();
			}
		}
		catch (Exception $) {
			ExceptionMonitor.add($);
		}
		
	}
}
