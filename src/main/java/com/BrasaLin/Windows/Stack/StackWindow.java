package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Shared.ParameterBinder;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class StackWindow extends JSplitPane implements ActionListener,
		GenericObjectListener.Listener, ItemListener, Messenger.Listener,
		StackCatalog.Listener, ApplicationFrame {

	// ***************************************
	// * MEMBER VARIABLES
	// ***************************************
	protected TabbedLayoutWidget tabPanel = new TabbedLayoutWidget();
	protected SequencePanel sequenceChooser;
	protected JButton startButton;
	protected ColorEnsembleWidget ensembleView;
	protected EnsembleWorker_Sequence worker;
	protected JCheckBox showTracesBox;
	protected JCheckBox showFitBox;
	
	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFile;
	protected ParameterBinder layoutSettings = new ParameterBinder();

	protected GridLayoutWidget inputGrid;
	protected JTextField velocityMinField;
	protected JTextField velocityMaxField;
	protected JTextField offsetCountField;
	protected JTextField minOffsetField;
	protected JTextField maxOffsetField;
	protected JTextField spacingField;
	protected JTextField timeMinField;
	protected JTextField timeMaxField;
	protected JTextField stepField;
	protected JCheckBox smoothingCheck;
	

	protected ChartDialog plotPanel;
	protected MapPanel mapPanel;
	protected JButton applyButton;
	protected JButton redrawButton;
	protected JComboBox<String> binSizeCombo;
	protected JCheckBox showGatherCheck;
	protected JButton chooseFileButton;
	protected StackFileSelector fileSelector;

	protected RangeInputWidget leftView;
	protected RangeInputWidget rightView;
	

	// DATA AND SERVERS
	protected Ensemble traceEnsemble;
	protected Ensemble workEnsemble;
	protected Ensemble resultEnsemble;
	protected String selectedFile;
	protected StackCatalog stackController;
	protected ClickHandler mouseHandler;
	protected KeyHandler dragHandler;

	protected boolean gatherActive;

	private static final String[] STRINGS;

	// decodes the encrypted string table
	static {
		String[] table = new String[63];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunk = '\u0003';
		int pos = -1;
		outer: while (true) {
			int key = 78;
			pos++;
			String part = data.substring(pos, Math.min(pos + chunk, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int length = chars.length;
				int index = 0;
				while (true) {
					if (length <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								table[count++] = value;
								if ((pos += chunk) < dataLength) {
									chunk = data.charAt(pos);
									break;
								}
								break outer;
							default:
								table[count++] = value;
								if ((pos += chunk) < dataLength) {
									chunk = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunk = '\f';
								pos = -1;
								break;
						}
						key = 106;
						pos++;
						part = data.substring(pos, Math.min(pos + chunk, data.length()));
						mode = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 80;
							break;
						case 1:
							mask = 88;
							break;
						case 2:
							mask = 71;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 98;
							break;
						case 5:
							mask = 63;
							break;
						default:
							mask = 83;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = table;
	}

	// *******************************************
	// * IMPLEMENT ApplicationFrame
	// *******************************************
	public EnsembleWorker_Sequence getWorker() {
		return this.worker;
	}

	@Override
	public String getTitle() {
		return STRINGS[2];
	}

	@Override
	public String getHelpKey() {
		return STRINGS[17];
	}

	@Override
	public String getDescription() {
		return STRINGS[41];
	}

	@Override
	public boolean isFrameEnabled() {
		return true;
	}

	// ***************************************
	// * EVENT FUNCTIONS
	// ***************************************

	public StackWindow() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		// DEFINE THE WINDOW
		this.velocityMinField = new JTextField(STRINGS[6]);
		this.velocityMaxField = new JTextField(STRINGS[32]);
		this.offsetCountField = new JTextField(STRINGS[0]);
		this.minOffsetField = new JTextField("");
		this.maxOffsetField = new JTextField(STRINGS[14]);
		this.spacingField = new JTextField("");
		this.timeMinField = new JTextField(STRINGS[39]);
		this.timeMaxField = new JTextField(STRINGS[18]);
		this.stepField = new JTextField(STRINGS[50]);
		this.smoothingCheck = new JCheckBox(STRINGS[29]);
		this.mapPanel = new MapPanel(false);
		this.binSizeCombo = new JComboBox<>();
		this.showGatherCheck = new JCheckBox(STRINGS[51]);

		this.traceEnsemble = new Ensemble();
		this.workEnsemble = new Ensemble();
		this.mouseHandler = new ClickHandler(1);
		this.dragHandler = new KeyHandler();

		this.gatherActive = false;

		try {

			// OPEN SERVERS
			RefractionSession session = RefractionSession.getInstance();
			this.stackController = RefractionSession.getInstance().getStackingMethods();
			this.stackController.addListener(this);

			// CREATE ALL WIDGETS
			setLeftComponent(createControlPanel());
			setRightComponent(createPlotPanel());
			

			// PUSH FILE VALUES TO SCREEN
			parameterFile = session.projectPath() + STRINGS[11];
			parameters.read(parameterFile);
			
			// INITIALIZE WINDOW
			layoutSettings.bindTextField(STRINGS[27], velocityMinField, STRINGS[31]);
			layoutSettings.bindTextField(STRINGS[22], velocityMaxField, STRINGS[35]);
			layoutSettings.bindTextField(STRINGS[16], offsetCountField, STRINGS[53]);
			layoutSettings.bindTextField(STRINGS[20], minOffsetField, "");
			layoutSettings.bindTextField(STRINGS[38], maxOffsetField, STRINGS[62]);
			layoutSettings.bindTextField(STRINGS[44], spacingField, "");
			layoutSettings.bindTextField(STRINGS[48], timeMinField, STRINGS[7]);
			layoutSettings.bindTextField(STRINGS[24], timeMaxField, STRINGS[57]);
			layoutSettings.bindTextField(STRINGS[40], stepField, STRINGS[45]);
			this.layoutSettings.load(this.parameters.ParameterTree_get(STRINGS[3]));
			this.ensembleView.loadSettings(parameters);

			Messenger.singleton().addListener(this);

			redrawStack();

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public void saveSettings() {
		try {

			this.layoutSettings.store();
			this.ensembleView.refreshSettings();
			this.parameters.save(this.parameterFile);
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void onStackChanged(String method, StackCatalog.Change event) {

	}

	protected JComponent createPlotPanel() {
		try {

			this.plotPanel = new ChartDialog(this);
			this.plotPanel.setFileName(this.fileSelector.getSelectedFile());

			System.out.println(STRINGS[1]
					+ this.fileSelector.getSelectedFile());
			this.plotPanel.setEnsembleWidget(this.ensembleView);

			return this.plotPanel;
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createParameterGrid() {

		try {

			GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[12]);

			int line = 0;
			grid.addSimple(line++, new JLabel(STRINGS[10]), velocityMinField);
			grid.addSimple(line++, new JLabel(STRINGS[55]), velocityMaxField);
			grid.addSimple(line++, new JLabel(STRINGS[37]), offsetCountField);
			grid.addSimple(line++, new JLabel(STRINGS[61]), minOffsetField);
			grid.addSimple(line++, new JLabel(STRINGS[36]), maxOffsetField);
			grid.addSimple(line++, new JLabel(STRINGS[46]), spacingField);
			grid.addSimple(line++, new JLabel(STRINGS[21]), stepField);
			grid.addSimple(line++, new JLabel(STRINGS[28]), timeMinField);
			grid.addSimple(line++, new JLabel(STRINGS[47]), timeMaxField);
			
			// ADD LISTENERS TO TEXT BOXES
			smoothingCheck.addActionListener(this);
			velocityMinField.addActionListener(this);
			velocityMaxField.addActionListener(this);
			offsetCountField.addActionListener(this);
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			spacingField.addActionListener(this);
			timeMinField.addActionListener(this);
			timeMaxField.addActionListener(this);
			stepField.addActionListener(this);

			return grid;
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createStackingPanel() {
		try {

			// CREATE THE PANEL
			LinearLayoutWidget panel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			// FILE SELECTOR
			this.fileSelector = new StackFileSelector(this);
			panel.addComponent(this.fileSelector, 0);
			this.selectedFile = this.fileSelector.getSelectedFile();
			
			// PARAMETERS
			panel.addComponent(createParameterGrid(), 0);

			// CHOOSE STACK FILE BUTTON
			this.chooseFileButton = panel.createButton(STRINGS[15], this, 0);

			// SHOW GATHER CHECK BOX
			panel.addComponent(this.showGatherCheck, 0);
			this.showGatherCheck.addActionListener(this);

			// BIN SIZE
			LinearLayoutWidget horiz0 = panel.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[33], 0);

			this.binSizeCombo.addItem(STRINGS[9]);
			if (RefractionSession.getInstance().is3D()) {
				for (int i = 1; i <= 3; i++) {
					int size = ((i * 2) + 1);
					String label = String.format(STRINGS[56], size, size);
					this.binSizeCombo.addItem(label);
				}
			} else {
				for (int i = 1; i <= 3; i++) {
					int size = ((i * 2) + 1);
					String label = String.format(STRINGS[23], size);
					this.binSizeCombo.addItem(label);
				}
			}
			this.binSizeCombo.setSelectedIndex(0);
			horiz0.addComponent(binSizeCombo, 10);

			// BASEMAP
			panel.addComponent(new JLabel(STRINGS[4]), 0);
			this.mapPanel.setZoomEnabled(false, false);
			this.mapPanel.setToolbarVisible(false);
			panel.addComponent(mapPanel, 10);

			this.mouseHandler.addListener(this);
			this.dragHandler.addListener(this);

			// APPLY BUTTONS
			LinearLayoutWidget horiz1 = panel.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.applyButton = horiz1.createButton(STRINGS[42], this, 0);
			this.redrawButton = horiz1.createButton(STRINGS[26], this, 0);
			horiz1.addStretch(10);

			// SHRINK THE COMPONENTS
			Tools_FontChanger
					.changeSizeOfFont(panel, -2, null, true);

			return panel;
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createGatherPanel() {
		try {

			// CREATE THE PANEL
			LinearLayoutWidget panel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			this.showTracesBox = new JCheckBox(STRINGS[34]);
			this.showFitBox = new JCheckBox(STRINGS[25]);
			this.showTracesBox.setSelected(true);
			this.showFitBox.setSelected(false);

			this.showTracesBox.addActionListener(this);
			this.showFitBox.addActionListener(this);

			panel.addComponent(this.showTracesBox, 0);
			panel.addComponent(this.showFitBox, 0);
			panel.createGapLabel(20);

			ensembleView = new ColorEnsembleWidget(STRINGS[19]);
			panel.addComponent(ensembleView, 0);
			panel.addStretch(10);

			return panel;
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {

			// SEQUENCE FILE IN THE USER DIRECTORY
			RefractionSession session = RefractionSession.getInstance();

			String filename = session.projectPath() + STRINGS[5];

			// SETUP THE WORK PANEL
			LinearLayoutWidget sequencePanel = LinearLayoutWidget.vert(
					3, null);

			// ADD BUTTONS AND DEFAULT WORKERS
			this.startButton = sequencePanel.createButton(STRINGS[52],
					this, 0);
			this.sequenceChooser = new SequencePanel(STRINGS[59],
					EnsembleWorker_Sequence.SequenceType.Interactive);
			this.sequenceChooser.load(filename);
			sequencePanel.addComponent(this.sequenceChooser, 10);
			this.worker = this.sequenceChooser.getWorker();
			this.worker.addListener(this);

			if (this.worker.size() < 1) {

				this.worker.add(new AgcWorker());
				this.worker.add(new RmsWorker());
			}

			// CREATE THE WIDGETS
			JComponent panel = createStackingPanel();
			tabPanel.addTab(ButtonKind.Basemap, panel, STRINGS[58]);
			tabPanel.addTab(ButtonKind.Sequence, sequencePanel, STRINGS[13]);
			tabPanel.addTab(ButtonKind.Wiggle, createGatherPanel(), STRINGS[60]);
			tabPanel.setPreferredSize(new Dimension(300, 500));
			
			// ENLARGE THE START BUTTON FONT
			Tools_FontChanger.changeSizeOfFont(this.startButton, 2);

			
			return tabPanel;
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// ***************************************
	// * FUNCTIONS
	// ***************************************

	protected void saveState() {
		try {
			
			// GET THE STACKER
			Stacker stack = this.plotPanel
					.getStacker();

			// GET UI PARAMETERS
			stack.smoothing = this.smoothingCheck.isSelected();

			double tt0 = Tools_Widget.extractDouble(this.timeMinField, 0,
					0.0D, 25000.0D);
			double tt1 = Tools_Widget.extractDouble(this.timeMaxField, 0,
					tt0 + 100.0D, 30000.0D);
			stack.setTimeRange(tt0, tt1);
			this.plotPanel.setTimeRange(tt0, tt1);

			double vmin = Tools_Widget.extractDouble(this.velocityMinField,
					1000, 10.0D, 25000.0D);
			double vmax = Tools_Widget.extractDouble(this.velocityMaxField, 7000,
					vmin + 100.0D, 30000.0D);
			int incr = Tools_Widget.extractInteger(this.offsetCountField, 50,
					20, 200);
			stack.setVelocityRange(vmin, vmax);
			stack.setVelocityCount(incr);

			double rwid = Tools_Widget.extractDouble(this.minOffsetField,
					100.0D, 0.0D, 3000.0D);
			double offs = Tools_Widget.extractDouble(this.maxOffsetField,
					2000.0D, rwid + 100.0D, 100000.0D);
			double wid = Tools_Widget.extractDouble(this.spacingField, 8.0D,
					1.0D, 32.0D);
			stack.setOffsetRange(rwid, offs);
			stack.setSpacing(wid);

			double step = Tools_Widget.extractDouble(this.stepField, 25.0D,
					5.0D, 200.0D);
			stack.setTimeStep(step);

			saveSettings();
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	protected void redrawStack() {
		try {

			RefractionSession session = RefractionSession.getInstance();

			// RESET THE WIDGETS
			MapCanvas canvas = this.mapPanel.getCanvas();
			canvas.clearLayers();
			canvas.resetView();

			// ADD LAYERS
			canvas.addLayer(ColumnValidator.createLayer(STRINGS[30]),
					-9999);
			canvas.addLayer(ColumnValidator.createLayer(STRINGS[8]),
					-9999);

			// ADD THE CURRENT STACK SECTION MARKERS
			LayerStack flags = this.stackController.getStack(this.selectedFile);

			// CHECK FOR GATHER LAYER
			this.gatherActive = false;

			// ADD THE GATHERS
			if (this.showGatherCheck.isSelected()) {

				// LOOK FOR GATHERS
				SparseCmpGatherManager gathers = session.getGatherManager();

				// ADD TO THE MAP
				if (gathers.size() > 0) {

					SparseCmpPaintable gatherLayer = new SparseCmpPaintable(
							gathers);
					canvas.addLayer(gatherLayer,
							-9999);
					this.gatherActive = true;
				}

			}

			canvas.addLayer(flags, -9999);
			
			// SETUP MOUSE HANDLER
			canvas.getView().setMode(PlotView.PlotViewMode.Basemap);
			canvas.resetView();
			canvas.resetView();
			canvas.refresh();
			canvas.addEventHandler(this.mouseHandler);
			canvas.addEventHandler(this.dragHandler);
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	// Messager listener
	public void handleMessenger(Messenger.Message message, Object source,
			Object value) {
		try {

			// no messages are handled here
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	protected DatabaseConnection getDatabaseConnection() {
		try {

			return RefractionSession.getInstance().getDatabase();
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// *******************************************
	// * ui METHODS
	// *******************************************
	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	protected void addStackingFile() {
		try {

			// SELECT A FILE
			String filename = Tools_Chooser.getFileName();
			if (filename.length() < 3) {
				return;
			}

			LayerStack flags = this.stackController.getStack(this.selectedFile);

			flags.addFile(filename);
			this.stackController.save(this.selectedFile);
			redrawStack();
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			// MENU OPERATIONS
			if (e.getSource() == this.chooseFileButton) {

				addStackingFile();
				return;
			} else if (e.getSource() == this.showGatherCheck) {

				redrawStack();
				return;
			} else {

				if (e.getSource() == this.startButton) {

					this.startButton.setForeground(Color.black);
					processEnsemble(false);
				}
				if (e.getSource() == this.showTracesBox) {

					this.plotPanel.setShowTraces(this.showTracesBox.isSelected());
					return;
				}

				if (e.getSource() == this.showFitBox) {

					this.plotPanel.setShowFit(this.showFitBox.isSelected());
					return;
				}

			}

			if (e.getSource() == this.velocityMinField
					|| e.getSource() == this.velocityMaxField
					|| e.getSource() == this.offsetCountField
					|| e.getSource() == this.minOffsetField
					|| e.getSource() == this.maxOffsetField
					|| e.getSource() == this.timeMinField
					|| e.getSource() == this.timeMaxField
					|| e.getSource() == this.spacingField
					|| e.getSource() == this.stepField) {

				saveState();
				this.plotPanel.computeStack();
				this.plotPanel.updatePlots();
				this.plotPanel.refreshView();
				return;
			}

			if (e.getSource() == this.redrawButton) {

				redrawStack();
				return;
			}
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public void handleMapClick() {
		try {

			// GET THE FLAGS
			LayerStack flags = this.stackController.getStack(this.selectedFile);

			// GATHER EVENTS
			if (this.gatherActive) {

				// GET SERVERS
				RefractionSession session = RefractionSession.getInstance();

				// GET GATHER MANAGER
				SparseCmpGatherManager gathers = session.getGatherManager();

				// GET GATHER
				gathers.selectNearestCMP(this.mouseHandler.worldX,
						this.mouseHandler.worldY, this.traceEnsemble);

				// PUSH HEADERS TO THE ENSEMBLE
				session.getProject().traceTable().fillEnsembleHeaders(this.traceEnsemble);

				// SHOW THE GATHER
				session.prepareEnsemble(this.traceEnsemble, true, true);
				session.completeEnsemble(this.traceEnsemble);

				// SET THE STACK VALUES
				int x0 = this.mapPanel.toPixelX(gathers.selectedX);
				int y0 = this.mapPanel.toPixelY(gathers.selectedY);
				flags.selectAt(x0, y0);
				processEnsemble(true);

			} else {

				// GET MOUSED WORLD FROM COORDINATES
				if (flags.selectAt(this.mouseHandler.pixelX,
						this.mouseHandler.pixelY)) {

					stackAtSelection();
				}
			}

			// REPAINT
			MapCanvas map = this.mapPanel.getCanvas();
			map.refresh();
			map.repaint();
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	
	// ***********************************
	// * PROCESSING
	// ***********************************

	
	protected void processEnsemble(boolean fastMode) {

		try {

			if (this.traceEnsemble == null) {

				this.resultEnsemble = null;
			} else {

				this.traceEnsemble.copyToOtherEnsemble(this.workEnsemble);
				this.resultEnsemble = this.worker.work(this.workEnsemble);
			}

			// SAVE THE STATE
			saveState();

			// DISPLAY THE RESULT
			this.plotPanel.setEnsemble(this.resultEnsemble);

			// COMPUTE AND DISPLAY
			long ms0 = System.currentTimeMillis();
			this.plotPanel.computeStack();
			long ms1 = System.currentTimeMillis() - ms0;
			System.out.println(STRINGS[54] + ms1 + STRINGS[43]
					+ this.resultEnsemble.traceCount());
			this.plotPanel.updatePlots();
			this.plotPanel.refreshView();
			this.startButton.setForeground(Color.black);
			this.startButton.repaint();
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	
	public void stackAtSelection() {
		try {
			
			resetSelection();

			// GET THE FLAGS AND BIN SIZE
			LayerStack flags = this.stackController.getStack(this.selectedFile);
			if (RefractionSession.getInstance().is3D()) {
				Grid3D_Conversion grid = RefractionSession.getInstance().getGrid3D();
				int size = this.binSizeCombo.getSelectedIndex();

				// SET THE FLAG NODE
				grid.setWorldLocation(flags.selection.x, flags.selection.y);
				int node = grid.inlineCoord;
				int line = grid.crosslineCoord;

				// STACK DATA
				this.traceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(
						this.traceEnsemble, node, line, size, true);
			} else {
				CoordinateMap map = RefractionSession.getInstance().getCoordinateMap();
				int size = this.binSizeCombo.getSelectedIndex();

				// DISCRETIZE MOUSE CLICK
				int sid0 = map.localToCell(flags.selection.x, flags.selection.y);

				// STACK TRACES
				this.traceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(
						this.traceEnsemble, sid0, size, true);
			}

			// PROCESS THIS ENSEMBLE
			processEnsemble(true);
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public void resetSelection() {

	}
	
	
	@Override
	public void handleGenericObjectListener(Object data, Object target) {
		try {

			if (data == this.plotPanel) {
			}

			if (data == this.fileSelector) {

				System.out.println(STRINGS[49]);
				this.selectedFile = this.fileSelector.getSelectedFile();
				this.plotPanel.setFileName(this.selectedFile);
				this.plotPanel.setEnsemble((Ensemble) null);
				redrawStack();
				return;
			}

			// KEY EVENT ON THE MAP
			if (data == this.dragHandler) {

				// React only to the R key
				if (this.dragHandler.keyCode != KeyEvent.VK_R) {
					return;
				}

				// PRODUCE EVENT
				LayerStack flags = this.stackController
						.getStack(this.selectedFile);
				flags.toggleAt(this.dragHandler.x,
						this.dragHandler.y);
				if (flags.selection == null) {

					resetSelection();
				}

				this.stackController.notifyChanged(this.selectedFile);
				this.mapPanel.getCanvas().repaint();
				return;
			}

			if (data == this.worker) {

				// Mark the start button: the sequence has changed
				this.startButton.setForeground(Color.red);
			}

			// SOURCE = MOUSEHANDLER
			else if (data == this.mouseHandler) {

				handleMapClick();
				return;
			}

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}
}
