package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridBinIndexer;
import com.BrasaLin.Refraction.GLI.GliLayer;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.GLI.GliShiftTable;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Tools.ButtonDescriptor;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay2;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AreaEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Java2D.AxisPlot;
import com.BrasaLin.Windows.Shared.ControlPanel;
import com.BrasaLin.Windows.Shared.CheckField;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEnsembleView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GLIParameterDialog extends JDialog 
implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {  

	// ***************************************************************
	// *** Member variables
	// ***************************************************************


	// Interface objects
	public boolean userCancelled = false;
	protected MapPanel mainView;
	protected CheckField paramView;
	protected ComboStringListWrapper comboList = new ComboStringListWrapper();

	protected JLabel titleLabel;
	protected JLabel statusLabel;
	protected JLabel infoLabel;
	protected JLabel offsetLabel;
	protected JLabel velocityLabel;
	protected JLabel depthLabel;
	protected JLabel countLabel;
	protected JTextField angleField;
	protected JTextField nameField;
	protected JTextField sourceField;
	protected JTextField outputNameField;
	protected JTextField velocityField;
	protected JButton saveButton;
	protected JButton cancelButton;
	protected JButton runButton;
	protected JCheckBox showShotsCheckBox;
	protected JComboBox<String> offsetComboBox;

	protected AreaEventHandler angleWidget;
	protected PickEventHandler pickWidget;
	protected ClickEventHandler locationWidget ;
	protected KeyEventHandler keyHandler;
	protected AxisPlot shotSymbol;
	protected AxisPlot receiverSymbol;
	protected AxisPlot sourceSymbol;
	protected SliderWidget velocitySlider;
	protected EnsembleDisplay2 gatherView;
	protected EnsembleDisplay ensembleLayer;

	protected SequenceEnsembleView sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected MapPanel viewPanel;
	protected MapPanel sectionView;
	protected ImageLayer shotPaintable = null;
	protected ImageLayer receiverPaintable = null;

	protected double pickX; 
	protected double pickY;
	protected double estimatedVelocity;
	protected Ensemble traceEnsemble = new Ensemble();
	protected Ensemble copyEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();

	protected GliLayer pickLayer = new GliLayer();
	protected GliLayer currentLayer = null;
	protected boolean applyFilter;
	protected boolean ready = false;




	// ***************************************************************
	// *** Init methods 
	// ***************************************************************


	public GLIParameterDialog() {
		titleLabel = new JLabel (strings[42]);  
		statusLabel = new JLabel ("");  
		infoLabel = new JLabel ("", SwingConstants.RIGHT);
		offsetLabel = new JLabel ("", SwingConstants.RIGHT);
		velocityLabel = new JLabel ("", SwingConstants.RIGHT);
		depthLabel = new JLabel ("", SwingConstants.RIGHT);
		countLabel = new JLabel ("", SwingConstants.RIGHT);
		angleField = new JTextField ("");
		nameField = new JTextField (strings[41]);
		sourceField = new JTextField (strings[35]);
		outputNameField = new JTextField ("");
		velocityField = new JTextField (strings[20]);
		offsetComboBox = new JComboBox<>();
		angleWidget = new AreaEventHandler();
		pickWidget = new PickEventHandler();
		viewPanel = new MapPanel (false);
		sectionView = new MapPanel (false);
		try {
			getContentPane().setLayout(new BorderLayout());

			// Setup pick layer
			pickLayer.active = false;

			// Add main panels
			JSplitPane topPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			topPane.setLeftComponent(createSequencePanel());
			topPane.setRightComponent (createContentPanel());	

			// Get map paintables
			loadPaintables();
			this.refreshMainView();

			// Finish
			getContentPane().add (topPane,strings[47]);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize (950, 750);
			setTitle (strings[5]);
			setLocationRelativeTo(null);

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}


	protected void updateStringList() {
		try {
			ArrayList<String> stringList = RefractionContext.getInstance().getStringList();
			this.comboList.setStringArray(stringList);

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	// ***************************************************************
	// *** Create methods
	// ***************************************************************



	public void showDialog() {
		try {
			this.userCancelled = false;
			this.refreshAll();
			this.setVisible(true);
			this.requestFocus();
			
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
	


	protected JComponent createSequencePanel() {
		try {
			// Main sequence panel
			sequenceWidget = new SequenceEnsembleView (strings[8], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);
			
			// Data view
			LinearLayoutWidget dataPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			this.ensembleLayer = new EnsembleDisplay(null);
			this.ensembleLayer.setOptions(false, true);
			this.ensembleLayer.setShowHeaders(true);
			this.ensembleLayer.refresh();
			dataPanel.addComponent(this.ensembleLayer, 0);
			dataPanel.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(dataPanel, -2, null, true);
			
			// Control panel
			ControlPanel tabbedPane = new ControlPanel();
			tabbedPane.addTab(
					ButtonDescriptor.Basemap,  
					createControlPanel(), 
					strings[26]);
			tabbedPane.addTab(
					ButtonDescriptor.Sequence,  
					this.sequenceWidget, 
					strings[31]);
			tabbedPane.addTab(
					ButtonDescriptor.Wiggle,  
					dataPanel, 
					strings[45]);
			return tabbedPane;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected JComponent createContentPanel () {
		try {
			JSplitPane leftRightPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT);
			leftRightPane.setLeftComponent (createTracePanel());
			leftRightPane.setRightComponent (createReceiverPanel());
			return leftRightPane;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected JComponent createTracePanel() {
		try {
			LinearLayoutWidget dataPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget headerPanel = dataPanel.createHorizontal(0, null, 0);
			shotSymbol = new AxisPlot (strings[1], strings[10]);
			shotSymbol.getListener().addListener(this);
			headerPanel.addComponent(shotSymbol, 2);
			velocitySlider = new SliderWidget (this, strings[52], strings[24], 0, 3000.0, 1000.0, 22000.0);
			headerPanel.addComponent(velocitySlider, 3);
			
			gatherView = new EnsembleDisplay2(1);
			gatherView.setMargins(0, 0);
			gatherView.displayMode = 0;
			gatherView.setSortKey(EnsembleSortKey.TraceHeader);
			gatherView.setAxisLabels(strings[43], strings[22]);
			gatherView.setEnsembleDisplay(this.ensembleLayer);
			dataPanel.addComponent (this.statusLabel,0);
			dataPanel.addComponent (gatherView,10);
			gatherView.initialize();
			gatherView.setEventHandler(0, pickWidget);
			this.pickWidget.addListener(this);
			return dataPanel;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected JComponent createReceiverPanel () {
		try {
			LinearLayoutWidget dataPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget headerPanel = dataPanel.createHorizontal(0, null, 0);
			receiverSymbol = new AxisPlot (strings[53], strings[37]);
			receiverSymbol.getListener().addListener(this);
			headerPanel.addComponent(receiverSymbol, 2);
			this.sourceSymbol = new AxisPlot (strings[0], strings[10]);
			sourceSymbol.getListener().addListener(this);
			headerPanel.addComponent(sourceSymbol, 2);
			sectionView.setToolbarVisible(false);
			dataPanel.addComponent(sectionView, 10);
			return dataPanel;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget dataPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

			showShotsCheckBox = new JCheckBox(strings[40]);
			if (RefractionContext.getInstance().is3D()) {
				LinearLayoutWidget gatherPanel = dataPanel.createVertical(3,strings[3],0);
				gatherPanel.addComponent (showShotsCheckBox,0);
				gatherPanel.createLabel(strings[6],0,0);
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
				showShotsCheckBox.setSelected (gatherManager.valid());
				showShotsCheckBox.setEnabled (gatherManager.valid());
				showShotsCheckBox.addActionListener(this);

			} else {
				showShotsCheckBox.setSelected (false);
				showShotsCheckBox.setEnabled (false);
			}

			this.saveButton = new JButton(strings[7]);
			this.saveButton.addActionListener(this);

			this.velocityField.addActionListener(this);
			this.outputNameField.addActionListener(this);

			// Display
			GridLayoutWidget infoPane = dataPanel.createGridLayoutWidget (0, strings[48],0);
			infoPane.addSimple (0,new JLabel(strings[25]), this.outputNameField);
			infoPane.addSimple (1,new JLabel(strings[9]), this.velocityField);
			infoPane.addSimple (2,new JLabel(" "), this.saveButton);

			LinearLayoutWidget filterPane = dataPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 0, strings[17], 0);
			offsetComboBox.addItem (strings[54]);
			if (RefractionContext.getInstance().is3D()) {
				for (int i=1; i<11; i++) {
					String text = String.format(strings[21], 2*i+1, 2*i+1);
					offsetComboBox.addItem (text);					
				}
			} else {
				for (int i=1; i<11; i++) {
					String text = String.format(strings[16], 2*i+1);
					offsetComboBox.addItem (text);					
				}
			}
			this.offsetComboBox.setSelectedIndex (1);
			filterPane.addComponent (offsetComboBox,10);

			// Summary panel
			dataPanel.createLabel (strings[34],2,0);
			dataPanel.createLabel (strings[33],2,0);

			// Main view
			viewPanel.setScrollbars(false,false);
			viewPanel.setToolbarVisible(true);
			dataPanel.addComponent(viewPanel,10);

			// Button panel
			LinearLayoutWidget buttonPanel = dataPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal,0,null,0);
			runButton = buttonPanel.createButton(strings[39],this,0);
			buttonPanel.addStretch(10);


			this.locationWidget = new ClickEventHandler(1);
			this.locationWidget.addListener(this);

			this.keyHandler = new KeyEventHandler();
			this.keyHandler.addListener(this);

			return dataPanel;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected ImageLayer createTablePaintable (String tableName, String xcol, String ycol) {
		try {
			ImageLayer paintable = new ImageLayer();
			String valField = tableName+strings[57];

			String query = String.format(strings[15], xcol, ycol, valField, tableName);
			DatabaseConnection workspace = this.getTableSource();
			Table_Abstract table = workspace.queryTable(tableName,query, Pecos.defaultConnection);
			paintable.setTable(table);
			paintable.drawLines = false;
			paintable.color = Color.BLACK;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.showLabels = false;
			paintable.showSymbols = true;
			paintable.symbolSize = 3;
			paintable.setXColumn(xcol);
			paintable.setYColumn(ycol);
			return paintable;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	protected DatabaseConnection getTableSource() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			return context.getDatabase();

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}



	// ***************************************************************
	// *** Locate receivers 
	// ***************************************************************



	protected boolean validateInput() {
		try {
			// Get filename
			String aFilename = outputNameField.getText();
			if (aFilename == null) {
				JOptionPane.showMessageDialog(null, strings[51], strings[56], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Remove junk from the filename
			aFilename = Tools_Strings.removeCrap(aFilename,true);
			this.outputNameField.setText(aFilename);

			// Check the length
			if (aFilename.length() <2) {
				JOptionPane.showMessageDialog(null, strings[55], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Check whether the output column already exists
			String query = aFilename;
			if (RefractionContext.getInstance().shotTable().column_exists(query) || RefractionContext.getInstance().receiverTable().column_exists(query)) {
				JOptionPane.showMessageDialog(null, strings[32], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Reserved words
			if (aFilename.equalsIgnoreCase(strings[58])) {
				JOptionPane.showMessageDialog(null, strings[30], strings[29], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return false;
		}
	}



	protected void saveAndClose() {
		try {
			// User input
			if (!this.validateInput()) {
				return;	
			}

			// Get filename
			String solutionName = this.outputNameField.getText();

			GliShiftTable table = new GliShiftTable();
			table.setName(solutionName);
			RefractionContext.getInstance().addShiftTable(table);
			
			this.dispose ();

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	// ***************************************************************
	// *** Check the user input
	// ***************************************************************


	protected boolean hasRequiredColumns(Table_Abstract table) {
		try {
			if (!table.column_exists(strings[36])) {return false;}
			if (table.column_exists(strings[13])) {return true;}
			return false;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return false;
		}
	}



	protected boolean checkTables() {
		try {
			RefractionContext dataModel = RefractionContext.getInstance();
			Table_Abstract shotTable = dataModel.shotTable();
			Table_Abstract receiverTable = dataModel.receiverTable();

			if (!hasRequiredColumns(shotTable)) {return false;}
			if (!hasRequiredColumns(receiverTable)) {return false;}
			return true;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return false;
		}
	}



	// ***************************************************************
	// *** Refresh
	// ***************************************************************


	protected void refreshAll() {
		try {
			this.refreshMainView();
			this.refreshGather();
			this.refreshSectionView(false, false);

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	public void refreshMainView() {
		try {
			MapCanvas canvas = viewPanel.getCanvas();
			canvas.clearPaintables();
			canvas.resetView(); 

			// Basemap layers
			if (shotPaintable != null) {canvas.addPaintable(shotPaintable,-9999);}
			if (receiverPaintable != null) {canvas.addPaintable(receiverPaintable,-9999);}

			if (showShotsCheckBox != null && showShotsCheckBox.isSelected()) {	
				SparseCmpGatherManager manager = RefractionContext.getInstance().getGatherManager();
				if (manager.size() >0) {
					GatherPaintable gatherPaintable = new GatherPaintable(manager);
					canvas.addPaintable(gatherPaintable,-9999);
				}
			}

			GLIModel model = RefractionContext.getInstance().getGliModel();
			canvas.addPaintable(model,-9999);
			canvas.getAxes().setMode(MapLayers.AxisMode.Basemap);
			canvas.refresh();
			canvas.resetView();
			canvas.zoomToFit();
			canvas.addEventHandler(this.locationWidget);
			canvas.addEventHandler(this.keyHandler);

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	public void refreshSectionView(boolean showPick, boolean changeLayer) {
		try {
			GLIModel model = RefractionContext.getInstance().getGliModel();

			// Section view
			MapCanvas sectionCanvas = sectionView.getCanvas();
			sectionView.setXAxisLabel(strings[27]);
			sectionView.setYAxisLabel(strings[2]);

			HighlightPaintable highlight = new HighlightPaintable ();
			highlight.showHorizontal = true;
			highlight.showVertical = true;
			sectionCanvas.clearPaintables();
			sectionCanvas.addPaintable(highlight,2000);

			// Update displayed layer
			if (changeLayer || currentLayer != model.getLayer()) {
				currentLayer = model.getLayer();
				if (currentLayer != null) {
					currentLayer.setFilter(applyFilter);
					if (currentLayer.hasData()) {
						currentLayer.color = Color.RED;
					}
				}
			}
			if (currentLayer != null) {sectionCanvas.addPaintable(currentLayer,2001);}	

			// Draw pick layer
			if (showPick) {
				this.pickWidget.copyPicks(this.pickLayer,true);
				this.pickLayer.setFilter(this.applyFilter);
				if (this.pickLayer.hasData()) { 
					sectionCanvas.addPaintable(this.pickLayer,2000);
				}
			}
			sectionCanvas.getAxes().setMode(MapLayers.AxisMode.Inverted);
			sectionCanvas.refresh();

		}catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	// ***************************************************************
	// *** User picks location
	// ***************************************************************



	public void pickLocation() {
		try {
			// Get the pick location
			pickX = locationWidget.worldX;
			pickY = locationWidget.worldY;

			if (this.showShotsCheckBox.isSelected()) {
				// Use the nearest sparse CMP gather
				SparseCmpGatherManager manager = RefractionContext.getInstance().getGatherManager();
				manager.selectNearestCMP(locationWidget.worldX, locationWidget.worldY, traceEnsemble);
				pickX = manager.cmpX;
				pickY = manager.cmpY;
				RefractionContext.getInstance().prepareEnsemble(traceEnsemble, true, true);
				RefractionContext.getInstance().updateEnsembleHeaders(this.traceEnsemble);

			} else if (RefractionContext.getInstance().is3D()) {
				// Create a 3D gather
				Grid3D_Conversion converter = RefractionContext.getInstance().getGridConversion();
				converter.setWorldLocation(locationWidget.worldX, locationWidget.worldY);
				int ensembleIndex = this.offsetComboBox.getSelectedIndex();				
				this.traceEnsemble.clearTraces(false);				
				RefractionContext.getInstance().ensemble_Bin3D(traceEnsemble ,converter.binX, converter.binY, ensembleIndex, true);	

			} else {
				// Create a 2D gather
				GridBinIndexer binModel = RefractionContext.getInstance().getBinIndexer();
				int binNumber = binModel.binIndex(locationWidget.worldX,locationWidget.worldY);
				int ensembleIndex = this.offsetComboBox.getSelectedIndex();				
				pickX = binModel.binCenterX(binNumber);
				pickY = binModel.binCenterY(binNumber);
				this.traceEnsemble.clearTraces(false);				
				RefractionContext.getInstance().ensemble_Bin2D(traceEnsemble, binNumber, ensembleIndex, true);		
			}

			// Estimate velocity			
			GLIModel model = RefractionContext.getInstance().getGliModel();
			double maxVelocity = 300.0;
			if (RefractionContext.getInstance().units_feet()) {
				maxVelocity = 1000.0;
			}
			this.estimatedVelocity = this.estimateVelocity(pickX, pickY);
			model.createLayer(pickX, pickY, this.estimatedVelocity, maxVelocity);
			if (model.getLayer() != null) {
				model.getLayer().velocityEnabled = velocitySlider.isCheckSelected();
				model.getLayer().velocity = velocitySlider.getDoubleValue();
			}
			this.refreshEnsemble(true);

			// Redraw the map view
			MapCanvas canvas = viewPanel.getCanvas();
			canvas.invalidateImage();
			canvas.repaint();			

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	protected double estimateVelocity(double pickX, double pickY) {
		try {
			// Create velocity data
			double sum = 0;
			double wSum = 1.0e-50;

			// Add in data from shot and receiver records
			Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
			Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
			int shot_x = shotTable.column_indexOfColumn(strings[12]);  
			int shot_y = shotTable.column_indexOfColumn(strings[49]);  
			int shot_value = shotTable.column_indexOfColumn(strings[14]);  
			int receiver_x = receiverTable.column_indexOfColumn(strings[23]);  
			int receiver_y = receiverTable.column_indexOfColumn(strings[18]);  
			int receiver_value = receiverTable.column_indexOfColumn(strings[46]);  
			int shot_usageFlag = shotTable.column_indexOfColumn(strings[4]);
			int receiver_usageFlag = receiverTable.column_indexOfColumn(strings[38]);

			for (int row=0; row<shotTable.row_count(); row++) {
				boolean skipRow = shotTable.getBool(row,shot_usageFlag);
				if (skipRow) {continue;}

				double x = shotTable.getDouble(row,shot_x);
				double y = shotTable.getDouble(row,shot_y);
				double v = shotTable.getDouble(row,shot_value);
				double dx = pickX - x;
				double dy = pickY - y;
				double distSq = dx*dx + dy*dy;
				double w = 1.0f/(1+distSq*distSq);
				sum = sum + w*v;
				wSum = wSum + w;
			}

			for (int row=0; row<receiverTable.row_count(); row++) {
				boolean skipRow = receiverTable.getBool(row,receiver_usageFlag);
				if (skipRow) {continue;}

				double x = receiverTable.getDouble(row,receiver_x);
				double y = receiverTable.getDouble(row,receiver_y);
				double v = receiverTable.getDouble(row,receiver_value);
				double dx = pickX - x;
				double dy = pickY - y;
				double distSq = dx*dx + dy*dy;
				double w = 1.0f/(1+distSq*distSq);
				sum = sum + w*v;
				wSum = wSum + w;
			}

			// Return estimated velocity
			double estimatedVelocity = sum/wSum;
			return estimatedVelocity;

		} catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0.0;
		}
	}



	protected void refreshEnsemble(boolean updateSeq) {
		try {
			// Get the displayed ensemble
			if (traceEnsemble == null) {
				resultEnsemble = null;	
			} else {
				traceEnsemble.copyToOtherEnsemble(this.copyEnsemble);
				this.resultEnsemble = this.sequenceWorker.work(this.copyEnsemble);
			}

			// Apply static shift
			this.applyShifts();

			if (updateSeq) {
				this.refreshGather();
			} else {
				this.gatherView.refreshTraces();
			}

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	protected void applyShifts () {
		try {
			// Get global trace header
			if (this.resultEnsemble == null) {return;}
			EnsembleHeaderDictionary dictionary = this.resultEnsemble.dictionary();
			if (!dictionary.containsEntry(strings[11],strings[50])) {return;}
			int globalIndex = this.resultEnsemble.dictionary().getEntryIndex(strings[11],strings[50]);

			// Refresh estimated static
			if (this.velocitySlider.isCheckSelected()) {
				double velocity = this.velocitySlider.getDoubleValue();
				for (int i=0; i<this.resultEnsemble.traceCount(); i++) {
					FloatArrayWrapper trace = this.resultEnsemble.trace(i).data();
					double layerThickness = this.resultEnsemble.trace(i).header().getDouble(globalIndex);
					double estimatedStatic = 1000*(layerThickness / velocity);
					float shiftTime = (float) estimatedStatic;
					trace.addShiftToFirstSampleCoord(0.0f - shiftTime);
				}
			}

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}


	public void refreshGather() {
		try {
			// Set the time range
			double maxVelocity = Tools_Widget.extractDouble(velocityField,2000.0,10.0, 22000.0);

			this.gatherView.setTimeRange(true,0.0,maxVelocity);

			// Add the ensemble
			this.gatherView.setEnsemble(0, this.resultEnsemble);
			gatherView.setScaling(0,true,0.0,0.0,true,0.0,0.0);
			gatherView.update();

			// Add the current layer
			GLIModel model = RefractionContext.getInstance().getGliModel();
			if (model.getLayer() != null) {
				model.getLayer().setFilter(applyFilter);
				gatherView.addLayer(0,model.getLayer(),1000);
			}

			this.gatherView.repaintView();


		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}


	public void loadPaintables() {
		try {
			shotPaintable = ResourceLoader.loadPaintable(strings[28],strings[46]);
			receiverPaintable = ResourceLoader.loadPaintable(strings[44],strings[46]);

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	// ***************************************************************
	// *** Button methods take action after user clicks a map
	// ***************************************************************


	@Override
	public void handleGenericObjectListener (Object source, Object object) {
		try {
			// Handle picks on the gather display
			GLIModel model = RefractionContext.getInstance().getGliModel();
			if (source == this.pickWidget) {
				statusLabel.setText(" ");
				applyFilter = false;
				if (pickWidget.pickChanged) {
					if (!pickWidget.isPickValid()) {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText(pickWidget.getMessage());
					} else {
						statusLabel.setForeground(Color.BLUE);
						statusLabel.setText(String.format(strings[19], (int)pickWidget.getPickValue()));
					}
					refreshSectionView(true, false);
				}

				if (pickWidget.pickFinished) {
					applyFilter = true;

					if (model.getLayer() != null) {	
						pickWidget.copyPicks(model.getLayer(),false);
						pickWidget.clearPicks();
						model.layerChanged();
					}
					refreshSectionView(false, true);
					refreshGather();
				}
			}

			if (source == this.comboList) {
				// do nothing
			}

			else if (source == angleWidget) {  
				double angle = 180.0 * angleWidget.angle / Math.PI;
				angleField.setText (Double.toString(angle));
				refreshAll();
			}

			else if (source == receiverSymbol) {
				sectionView.getCanvas().getAxes().setVerticalAxis(this.receiverSymbol.isAutomatic(), receiverSymbol.getMinimum(), receiverSymbol.getMaximum());
				sectionView.getCanvas().refresh();
			}

			else if (source == sourceSymbol) {
				sectionView.getCanvas().getAxes().setHorizontalAxis(this.sourceSymbol.isAutomatic(), sourceSymbol.getMinimum(), sourceSymbol.getMaximum());
				sectionView.getCanvas().refresh();
			}

			else if (source == shotSymbol) {
				gatherView.setAxis(this.shotSymbol.isAutomatic(), shotSymbol.getMinimum(), shotSymbol.getMaximum());					
			}

			else if (source == this.sequenceWorker) {
				if (sequenceWorker.settings.changed) {
					this.refreshEnsemble(false);
				}
			}

			else if (source == this.keyHandler) {
				if (keyHandler.keyCode == KeyEvent.VK_R) {
					this.refreshMainView();
					this.viewPanel.getCanvas().repaint();
				}
			}

			else if (source == this.locationWidget) {
				this.pickLocation();
			}


		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	// ***************************************************************
	// *** Action methods take action after a control is used
	// ***************************************************************



	@Override
	public void handleParameterWidgetChanged(Object source) {
		try {
			if (source == velocitySlider) {
				pickWidget.velocityEnabled = velocitySlider.isCheckSelected();
				pickWidget.velocity = velocitySlider.getDoubleValue();
				GLIModel model = RefractionContext.getInstance().getGliModel();
				if (model.getLayer() != null) { 	
					model.getLayer().velocityEnabled = velocitySlider.isCheckSelected();
					model.getLayer().velocity = velocitySlider.getDoubleValue();
				}
				this.refreshEnsemble(false);
			}

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	@Override
	public void itemStateChanged(ItemEvent e) {
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == angleField) {  
				refreshAll();	
			}

			else if (e.getSource() == nameField) {  
				refreshAll();	
			}

			else if (e.getSource() == sourceField) {  
				refreshAll();	
			}

			else if (e.getSource() == cancelButton) {
				this.dispose();
			}

			else if (e.getSource() == this.saveButton) {
				this.saveAndClose();
			}

			else if (e.getSource() == runButton) {
				GLIModel model = RefractionContext.getInstance().getGliModel();
				model.run();
				this.traceEnsemble.clearTraces(true);
				this.refreshEnsemble(true);
				this.refreshMainView();
			}

		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}



	private static final String[] strings;

	static {
		String[] decoded = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		decode: while (true) {
			int key = 73;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			boolean secondPart = false;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0: mask = 88; break;
					case 1: mask = 18; break;
					case 2: mask = 19; break;
					case 3: mask = 26; break;
					case 4: mask = 31; break;
					case 5: mask = 76; break;
					default: mask = 33; break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (secondPart) {
					if (position >= packedLength) {
						break decode;
					}
					chunkLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0002';
					position = -1;
				}
				key = 40;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				secondPart = true;
			}
		}
		strings = decoded;
	}

}
