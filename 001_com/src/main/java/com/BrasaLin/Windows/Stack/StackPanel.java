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
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridBinIndexer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Shared.ControlPanel;
import com.BrasaLin.Tools.TabDescriptor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapAxis;
import com.BrasaLin.Windows.Java2D.AxisPlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEnsembleView;
import com.BrasaLin.Windows.Shared.SettingsStore;
import com.BrasaLin.Stack.PickParameters;
import com.BrasaLin.Stack.LayerStack;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class StackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
		ItemListener, Messenger.Listener, StackCatalog.Listener,
		ApplicationFrame {

	// Tabbed panel
	protected ControlPanel tabPanel;

	// Sequence panel
	protected SequenceEnsembleView sequenceWidget;
	protected JButton runButton;
	protected EnsembleDisplay ensembleWidget;

	protected EnsembleWorker_Sequence worker;

	// Wiggle panel
	protected JCheckBox traceCheckBox;
	protected JCheckBox overlayCheckBox;

	// Control panel
	protected ParameterTree parameters;
	protected String parameterFile;
	protected SettingsStore fieldBuilder;
	protected GridLayoutWidget gridLayout;
	protected JTextField minOffsetField;
	protected JTextField maxOffsetField;
	protected JTextField ensembleSizeField;

	protected JTextField nearOffsetField;
	protected JTextField farOffsetField;
	protected JTextField gridSpacingField;

	protected JTextField minShotField;
	protected JTextField maxShotField;
	protected JTextField spacingField;
	protected JCheckBox flagCheckBox;

	// Stack panel
	protected StackDisplay stackPanel;
	protected MapPanel canvasWidget;
	protected JButton clearButton;
	protected JButton refreshButton;
	protected JComboBox<String> binSizeCombo;
	protected JCheckBox gatherCheckBox;
	protected JButton openButton;
	protected FileSelector fileSelector;
	protected AxisPlot leftView;
	protected AxisPlot rightView;

	protected Ensemble ensemble;
	protected Ensemble workEnsemble;
	protected Ensemble resultEnsemble;

	protected String selectedFile;
	protected StackCatalog stackManager;
	protected ClickEventHandler clickHandler;
	protected KeyEventHandler dragHandler;

	protected boolean hasGathers;

	private static final String[] STRINGS;

	// Decodes the packed string table: each piece is preceded by its length
	// and masked with a per-block key
	static {
		String[] decoded = new String[63];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char pieceLength = '\u0004';
		int position = -1;
		int key = 48;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, Math.min(position + pieceLength, packed.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 80;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += pieceLength;
			if (position < packedLength) {
				pieceLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			pieceLength = '\u0015';
			position = -1;
			key = 63;
			secondBlock = true;
		}
		STRINGS = decoded;
	}

	public EnsembleWorker_Sequence getWorker() {
		return worker;
	}

	@Override
	public String getTitle() {
		return STRINGS[36];
	}

	@Override
	public String getSubtitle() {
		return STRINGS[33];
	}

	@Override
	public String getHelpKey() {
		return STRINGS[7];
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	public StackPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		tabPanel = new ControlPanel();

		parameters = new ParameterTree();
		fieldBuilder = new SettingsStore();

		minOffsetField = new JTextField(STRINGS[18]);
		maxOffsetField = new JTextField(STRINGS[37]);
		ensembleSizeField = new JTextField(STRINGS[23]);

		nearOffsetField = new JTextField("");
		farOffsetField = new JTextField(STRINGS[26]);
		gridSpacingField = new JTextField("");

		minShotField = new JTextField(STRINGS[1]);
		maxShotField = new JTextField(STRINGS[48]);
		spacingField = new JTextField(STRINGS[46]);
		flagCheckBox = new JCheckBox(STRINGS[16]);

		canvasWidget = new MapPanel(false);
		binSizeCombo = new JComboBox<String>();
		gatherCheckBox = new JCheckBox(STRINGS[54]);

		ensemble = new Ensemble();
		workEnsemble = new Ensemble();
		clickHandler = new ClickEventHandler(1);
		dragHandler = new KeyEventHandler();

		hasGathers = false;

		try {

			RefractionContext refractionContext = RefractionContext
					.getInstance();
			stackManager = RefractionContext.getInstance().getStackCatalog();
			stackManager.addListener(this);

			// Create the sequence panel
			setLeftComponent(createSequencePanel());

			// Create the stack panel
			setRightComponent(createStackPanel());

			parameterFile = refractionContext.getProjectDirectory()
					+ STRINGS[12];
			parameters.read(parameterFile);

			fieldBuilder.register(STRINGS[44], minOffsetField,
					STRINGS[62]);
			fieldBuilder.register(STRINGS[40], maxOffsetField,
					STRINGS[60]);
			fieldBuilder.register(STRINGS[34],
					ensembleSizeField, STRINGS[42]);

			fieldBuilder.register(STRINGS[49], nearOffsetField,
					"");
			fieldBuilder.register(STRINGS[8], farOffsetField,
					STRINGS[0]);
			fieldBuilder.register(STRINGS[5],
					gridSpacingField,
					"");

			fieldBuilder.register(STRINGS[3], minShotField,
					STRINGS[9]);
			fieldBuilder.register(STRINGS[30], maxShotField,
					STRINGS[19]);
			fieldBuilder.register(STRINGS[45],
					spacingField,
					STRINGS[17]);

			fieldBuilder.setParameterTree(parameters.ParameterTree_get(STRINGS[14]));

			ensembleWidget.setParameterTree(parameters);

			Messenger.singleton().addListener(this);

			refreshPlot();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void saveParameters() {
		try {

			fieldBuilder.store();
			ensembleWidget.store();
			parameters.save(parameterFile);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onStackChanged(String stackName,
			StackCatalog.Change change) {
	}

	protected JComponent createStackPanel() {
		try {

			stackPanel = new StackDisplay(this);
			stackPanel.setStackName(fileSelector.getSelectedStack());

			System.out.println(STRINGS[21] + fileSelector.getSelectedStack());

			stackPanel.setEnsembleDisplay(ensembleWidget);
			return stackPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createFieldsPanel() {
		try {
			GridLayoutWidget grid = new GridLayoutWidget(0,
					STRINGS[58]);

			int row = 0;
			grid.addSimple(row++, new JLabel(
					STRINGS[50]), minOffsetField);
			grid.addSimple(row++, new JLabel(
					STRINGS[59]), maxOffsetField);
			grid.addSimple(row++, new JLabel(
					STRINGS[41]),
					ensembleSizeField);

			grid.addSimple(row++,
					new JLabel(STRINGS[13]),
					nearOffsetField);
			grid.addSimple(row++,
					new JLabel(STRINGS[43]),
					farOffsetField);
			grid.addSimple(row++,
					new JLabel(STRINGS[28]),
					gridSpacingField);

			grid.addSimple(row++,
					new JLabel(STRINGS[38]),
					spacingField);

			grid.addSimple(row++,
					new JLabel(STRINGS[27]),
					minShotField);
			grid.addSimple(row++,
					new JLabel(STRINGS[47]),
					maxShotField);

			flagCheckBox.addActionListener(this);
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			ensembleSizeField.addActionListener(this);

			nearOffsetField.addActionListener(this);
			farOffsetField.addActionListener(this);
			gridSpacingField.addActionListener(this);

			minShotField.addActionListener(this);
			maxShotField.addActionListener(this);
			spacingField.addActionListener(this);

			return grid;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget leftColumn = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			// Stack selection, parameter fields and open button
			fileSelector = new FileSelector(this);

			leftColumn.addComponent(fileSelector, 0);
			selectedFile = fileSelector.getSelectedStack();
			leftColumn.addComponent(createFieldsPanel(), 0);

			openButton = leftColumn.createButton(
					STRINGS[35], this, 0);
			leftColumn.addComponent(gatherCheckBox, 0);
			gatherCheckBox.addActionListener(this);

			// Combo box with the bin size
			LinearLayoutWidget topLine = leftColumn.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 0,
					STRINGS[57], 0);
			binSizeCombo.addItem(STRINGS[55]);
			if (RefractionContext.getInstance().is3D()) {
				for (int binSize = 1; binSize <= 3; ++binSize) {
					int size = 2 * binSize + 1;
					String label = String.format(STRINGS[24], size, size);
					binSizeCombo.addItem(label);
				}
			} else {
				for (int binSize = 1; binSize <= 3; ++binSize) {
					int size = 2 * binSize + 1;
					String label = String.format(STRINGS[20], size);
					binSizeCombo.addItem(label);
				}
			}
			binSizeCombo.setSelectedIndex(0);
			topLine.addComponent(binSizeCombo, 10);

			// Map view
			JLabel label = new JLabel(STRINGS[6]);
			leftColumn.addComponent(label, 0);

			canvasWidget.setControlsVisible(false, false);
			canvasWidget.setStatusVisible(false);
			leftColumn.addComponent(canvasWidget, 10);
			clickHandler.addListener(this);
			dragHandler.addListener(this);

			// Clear and refresh buttons
			LinearLayoutWidget bottomLine = leftColumn
					.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			clearButton = bottomLine.createButton(
					STRINGS[25], this, 0);
			refreshButton = bottomLine.createButton(
					STRINGS[32], this, 0);
			bottomLine.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(leftColumn, -2, null, true);

			return leftColumn;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createWigglePanel() {
		try {
			LinearLayoutWidget wiggleLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			traceCheckBox = new JCheckBox(STRINGS[31]);
			overlayCheckBox = new JCheckBox(STRINGS[15]);
			traceCheckBox.setSelected(true);
			overlayCheckBox.setSelected(false);
			traceCheckBox.addActionListener(this);
			overlayCheckBox.addActionListener(this);
			wiggleLayout.addComponent(traceCheckBox, 0);
			wiggleLayout.addComponent(overlayCheckBox, 0);
			wiggleLayout.createGapLabel(20);

			ensembleWidget = new EnsembleDisplay(STRINGS[61]);
			wiggleLayout.addComponent(ensembleWidget, 0);
			wiggleLayout.addStretch(10);

			return wiggleLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createSequencePanel() {
		try {
			RefractionContext refractionContext = RefractionContext
					.getInstance();

			String workerFile = refractionContext.getProjectDirectory()
					+ STRINGS[51];

			LinearLayoutWidget sequenceTab = LinearLayoutWidget.vert(3, null);
			try {
				runButton = sequenceTab.createButton(STRINGS[29], this, 0);

				sequenceWidget = new SequenceEnsembleView(
						STRINGS[39], EnsembleWorker_Sequence.SequenceType.Interactive);
				sequenceWidget.setFileName(workerFile);
				sequenceTab.addComponent(sequenceWidget, 10);
				worker = sequenceWidget.getSequence();
				worker.addListener(this);

				if (worker.size() < 1) {
					worker.add(new AgcWorker());
					worker.add(new RmsWorker());
				}

			} catch (Exception ex) {
				throw ex;
			}

			tabPanel.addTab(
					TabDescriptor.Basemap,
					createControlPanel(),
					STRINGS[22]);
			tabPanel.addTab(TabDescriptor.Sequence, sequenceTab,
					STRINGS[4]);
			tabPanel.addTab(
					TabDescriptor.Wiggle,
					createWigglePanel(),
					STRINGS[52]);

			tabPanel.setPreferredSize(new Dimension(300, 500));
			Tools_FontChanger.changeSizeOfFont(runButton, 2);

			return tabPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void applyParameters() {
		try {
			PickParameters parms = stackPanel.getParameters();

			parms.useFlag = flagCheckBox.isSelected();

			double minShot = Tools_Widget.extractDouble(minShotField, 0, 0,
					25000);
			double maxShot = Tools_Widget.extractDouble(maxShotField, 0,
					minShot + 100, 30000);
			parms.setShotRange(minShot, maxShot);
			stackPanel.setShotRange(minShot, maxShot);

			double offset1 = Tools_Widget.extractDouble(minOffsetField, 1000,
					10, 25000);
			double offset2 = Tools_Widget.extractDouble(maxOffsetField, 7000,
					offset1 + 100, 30000);
			int ensembleSize = Tools_Widget.extractInteger(ensembleSizeField,
					50, 20, 200);
			parms.setOffsetRange(offset1, offset2);
			parms.setEnsembleSize(ensembleSize);

			offset1 = Tools_Widget.extractDouble(nearOffsetField, 100, 0, 3000);
			offset2 = Tools_Widget.extractDouble(farOffsetField, 2000,
					offset1 + 100, 100000);
			double spacing = Tools_Widget.extractDouble(gridSpacingField, 8, 1,
					32);
			parms.setNearFarOffsets(offset1, offset2);
			parms.setGridSpacing(spacing);

			spacing = Tools_Widget.extractDouble(spacingField, 25, 5, 200);
			parms.setShotSpacing(spacing);

			saveParameters();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshPlot() {
		try {
			RefractionContext context = RefractionContext
					.getInstance();
			MapCanvas plotCanvas = canvasWidget.getCanvas();

			plotCanvas.clearPaintables();
			plotCanvas.resetView();
			plotCanvas.addPaintable(
					ResourceLoader
							.loadLayer(STRINGS[56]),
					-9999);
			plotCanvas.addPaintable(
					ResourceLoader
							.loadLayer(STRINGS[2]),
					-9999);
			LayerStack layer = stackManager.getStack(selectedFile);

			hasGathers = false;
			if (gatherCheckBox.isSelected()) {
				SparseCmpGatherManager gatherConverter = context
						.getGatherManager();
				if (gatherConverter.size() > 0) {
					GatherPaintable thePainter = new GatherPaintable(
							gatherConverter);
					plotCanvas.addPaintable(thePainter, -9999);
					hasGathers = true;
				}
			}

			plotCanvas.addPaintable(layer, -9999);

			plotCanvas.getAxis().setMode(MapAxis.AxisMode.Basemap);
			plotCanvas.fitBounds();
			plotCanvas.resetView();
			plotCanvas.updateImage();

			plotCanvas.addEventHandler(clickHandler);
			plotCanvas.addEventHandler(dragHandler);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object parameter) {
		// Messages are not handled by this panel
	}

	protected DatabaseConnection getConnection() {
		try {
			RefractionContext context = RefractionContext
					.getInstance();
			return context.getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {

	}

	protected void loadStackFile() {
		try {
			String inpath = Tools_Chooser.getFileName();
			if (inpath.length() < 3) {
				return;
			}

			LayerStack layer = stackManager.getStack(selectedFile);

			layer.load(inpath);
			stackManager.stackLoaded(selectedFile);

			refreshPlot();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == openButton) {
				loadStackFile();
				return;
			}

			if (event.getSource() == gatherCheckBox) {
				refreshPlot();
				return;
			}

			if (event.getSource() == runButton) {
				runButton.setForeground(Color.BLACK);
				computeStack(false);
				return;
			}

			if (event.getSource() == traceCheckBox) {
				stackPanel.setSeismicVisible(traceCheckBox.isSelected());
				return;
			}

			if (event.getSource() == overlayCheckBox) {
				stackPanel.setOverlayVisible(overlayCheckBox.isSelected());
				return;
			}

			if (event.getSource() == minOffsetField
					|| event.getSource() == maxOffsetField
					|| event.getSource() == ensembleSizeField
					|| event.getSource() == nearOffsetField
					|| event.getSource() == farOffsetField
					|| event.getSource() == minShotField
					|| event.getSource() == maxShotField
					|| event.getSource() == gridSpacingField
					|| event.getSource() == spacingField) {
				applyParameters();
				stackPanel.stack();
				stackPanel.refresh();
				stackPanel.redraw();
			}

			if (event.getSource() == refreshButton) {
				refreshPlot();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void updateSelectedGather() {
		try {
			LayerStack layer = stackManager.getStack(selectedFile);

			if (hasGathers) {
				RefractionContext context = RefractionContext
						.getInstance();
				SparseCmpGatherManager gatherConverter = context
						.getGatherManager();

				gatherConverter.selectNearestCMP(clickHandler.worldX,
						clickHandler.worldY, ensemble);
				context.getSeismicData().traceTable().fillEnsembleHeaders(ensemble);
				context.loadTraceData(ensemble, true, true);
				context.applyStatics(ensemble);

				int x = canvasWidget.toPixelX(gatherConverter.l);
				int y = canvasWidget.toPixelY(gatherConverter.m);

				layer.selectAt(x, y);
				computeStack(true);
			} else if (layer.selectAt(clickHandler.screenX, clickHandler.screenY)) {
				binEnsemble();
			}

			MapCanvas plotCanvas = canvasWidget.getCanvas();
			plotCanvas.updateOverlay();
			plotCanvas.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void computeStack(boolean useEnsembleGhosts) {
		try {
			if (ensemble == null) {
				resultEnsemble = null;
			} else {
				ensemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = worker.work(workEnsemble);
			}

			applyParameters();
			stackPanel.setEnsemble(resultEnsemble);

			long time1 = System.currentTimeMillis();
			stackPanel.stack();
			long time2 = System.currentTimeMillis();

			long delta = time2 - time1;
			int traces = resultEnsemble.traceCount();

			System.out.println(STRINGS[53] + delta + STRINGS[11] + traces);

			stackPanel.refresh();
			stackPanel.redraw();

			runButton.setForeground(Color.BLACK);
			runButton.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void binEnsemble() {
		try {
			prepareEnsemble();
			LayerStack layer = stackManager.getStack(selectedFile);
			if (RefractionContext.getInstance().is3D()) {
				Grid3D_Conversion gridConverter = RefractionContext
						.getInstance().getGrid3D();
				int binSize = binSizeCombo.getSelectedIndex();
				gridConverter
						.setWorldLocation(layer.selection.x,
								layer.selection.y);
				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(ensemble, gridConverter.P,
						gridConverter.Q, binSize, true);
			} else {
				GridBinIndexer gridConverter = RefractionContext
						.getInstance().getGrid2D();
				int binSize = binSizeCombo.getSelectedIndex();
				int gridBin = gridConverter.binIndex(layer.selection.x,
						layer.selection.y);
				ensemble.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(ensemble, gridBin, binSize, true);
			}

			computeStack(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void prepareEnsemble() {
	}

	@Override
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			if (source == stackPanel) {
			}
			if (source == fileSelector) {
				System.out.println(STRINGS[10]);
				selectedFile = fileSelector.getSelectedStack();
				stackPanel.setStackName(selectedFile);
				stackPanel.setEnsemble((Ensemble) null);
				refreshPlot();
				return;
			}
			if (source == dragHandler) {
				if (dragHandler.keyCode == 'R') {
					LayerStack layer = stackManager.getStack(selectedFile);
					layer.removeAt(dragHandler.x,
							dragHandler.y);
					if (layer.selection == null) {
						prepareEnsemble();
					}
					stackManager.stackEdited(selectedFile);
					canvasWidget.getCanvas().repaint();
				}
				return;
			}
			if (source == worker) {
				runButton.setForeground(Color.red);
				return;
			}
			if (source == clickHandler) {
				updateSelectedGather();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
