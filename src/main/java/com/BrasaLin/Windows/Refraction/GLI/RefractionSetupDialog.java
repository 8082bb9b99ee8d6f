/*
 * Modal Swing dialog for picking refraction velocity models interactively. A click on the basemap
 * in modelView goes to pickLocation, which gathers traces near that point (from sparse CMP
 * gathers, a 3D bin or a 2D cell). It also selects the nearby velocity model in the session's
 * VelocityLayer and runs the gather through the sequence worker for display in gatherView. Picks
 * made in gatherView arrive through handleGenericObjectListener; while picking they are drawn in
 * rayView, and when finished they are copied into the selected model and committed. All data lives
 * in the RefractionSession singleton. The OK button validates an output name and runs a
 * ModelSaveTask.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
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
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.GLI.ModelSaveTask;
import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeEventHandler;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView.PlotViewMode;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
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

/**
 * Acts as listener for its own buttons and fields, the pick, click and key handlers, the range
 * widgets, the sequence worker and the velocity slider, telling events apart by comparing the
 * source object.
 */
public class RefractionSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
	/**
	 * Set to false by openDialog; nothing shown here sets it back to true.
	 */
	public boolean													dirty				= false;
	protected MapPanel											sequenceView;
	protected OptionGroupWidget										paramPanel;
	protected ComboStringListWrapper								stringList			= new ComboStringListWrapper();
	/**
	 * Instance initializers run after the static block below, so the strings table is already
	 * filled when these labels and fields are built.
	 */
	protected JLabel												statusLabel			= new JLabel(strings[39]);
	protected JLabel												messageLabel		= new JLabel("");
	protected JLabel												sliderLabel			= new JLabel("", SwingConstants.RIGHT);
	protected JLabel												offsetLabel			= new JLabel("", SwingConstants.RIGHT);
	protected JLabel												spacingLabel		= new JLabel("", SwingConstants.RIGHT);
	protected JLabel												depthLabel			= new JLabel("", SwingConstants.RIGHT);
	protected JLabel												velocityLabel		= new JLabel("", SwingConstants.RIGHT);
	protected JTextField											angleField			= new JTextField("");
	protected JTextField											maxField				= new JTextField(strings[52]);
	protected JTextField											offsetField			= new JTextField(strings[29]);
	protected JTextField											outputNameField		= new JTextField("");
	protected JTextField											stepField			= new JTextField(strings[3]);
	protected JButton												okButton;
	protected JButton												cancelButton;
	protected JButton												resetButton;
	protected JCheckBox 											sparseCheckBox;
	/**
	 * Index 0 holds a single entry and indices 1 to 10 hold the 3..21 entries built in
	 * createControlPanel; pickLocation passes the selected index, not the number, as the trace
	 * mode.
	 */
	protected JComboBox<String> 									foldComboBox		= new JComboBox<String>();
	protected RangeEventHandler										rotationHandler		= new RangeEventHandler();
	protected PickHandler											pickHandler			= new PickHandler();
	protected ClickHandler 											clickHandler;
	protected KeyHandler											keyHandler;
	protected RangeInputWidget 										shotSymbolWidget;
	protected RangeInputWidget 										sourceSymbolWidget;
	protected RangeInputWidget 										receiverSymbolWidget;
	protected SliderWidget											velocitySlider;
	protected com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceGraph	gatherView;
	protected com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget					ensembleView;
	protected com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel  		sequenceWidget;
	protected EnsembleWorker_Sequence								sequenceWorker;
	protected MapPanel											modelView				= new MapPanel(false);
	protected MapPanel											rayView					= new MapPanel(false);
	protected PaintableLayer										shotLayer				= null;
	protected PaintableLayer										receiverLayer			= null;
	/**
	 * Location of the last pick, snapped to the selected CMP or 2D cell centre when those modes
	 * apply; for 3D bins it stays the raw click position.
	 */
	protected double												pickX;
	protected double												pickY;
	/**
	 * Result of interpolateValue at the pick location, handed to VelocityLayer.selectModel.
	 */
	protected double												interpolatedVelocity;
	/**
	 * Raw traces gathered around the pick; updateSequence copies them into workEnsemble so the
	 * sequence never alters this ensemble, and the sequence output goes to resultEnsemble for
	 * display.
	 */
	protected Ensemble												gatherEnsemble			= new Ensemble();
	protected Ensemble												workEnsemble			= new Ensemble();
	protected Ensemble												resultEnsemble			= new Ensemble();
	/**
	 * Scratch model that holds the in-progress pick for preview in rayView; the session's selected
	 * model only receives the pick when it is finished.
	 */
	protected com.BrasaLin.Refraction.GLI.VelocityModel								workingModel			= new com.BrasaLin.Refraction.GLI.VelocityModel();
	/**
	 * The model last drawn in rayView, kept so redrawRays can tell when the session's selected
	 * model has changed and needs its static correction and colour set again.
	 */
	protected com.BrasaLin.Refraction.GLI.VelocityModel								currentModel			= null;
	/**
	 * False while a pick is in progress and true once it is finished; redrawRays and updateGather
	 * push it into the models they draw.
	 */
	protected boolean												staticCorrectionOn;
	protected boolean												initialized				= false;

	public RefractionSetupDialog()
	{
		// The order of the calls below matters. createSequencePanel builds ensembleView, which
		// createGatherPanel (inside createMainPanel) hands to gatherView. It also builds
		// sparseCheckBox and the click and key handlers that rebuildModelView uses, and loadLayers
		// must fill the shot and receiver layers before the first rebuild.
		super();
		try
		{
			getContentPane().setLayout(new BorderLayout());
			workingModel.modified = false;
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(createSequencePanel());
			splitPane.setRightComponent(createMainPanel());
			loadLayers();
			rebuildModelView();
			getContentPane().add(splitPane, strings[55]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(950, 750);
			setTitle(strings[30]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			// Any failure is only logged, so the dialog can end up partly built; this pattern
			// repeats in every method here.
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshStringList()
	{
		try
		{
			// Takes the list from the session and pushes it into stringList;
			// handleGenericObjectListener ignores events coming back from that wrapper.
			ArrayList<String> stringArray = com.BrasaLin.Refraction.RefractionSession.getInstance().getStringList();
			stringList.setStringArray(stringArray);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	// ---------------------------------------------------------------------------------------------------------------
	// Open
	// ---------------------------------------------------------------------------------------------------------------
	public void openDialog()
	{
		try
		{
			// Every open redraws the basemap, the gather and the rays from current session state
			// before the modal dialog is shown; setVisible blocks until the dialog is hidden or
			// disposed.
			dirty = false;
			refreshAll();
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createSequencePanel()
	{
		try
		{
			// The sequence worker owned by this panel processes each gather; registering here
			// makes its status changes re-run updateSequence.
			sequenceWidget = new com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel(strings[41], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);
			LinearLayoutWidget wigglePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			// The colour widget is created without an ensemble; gatherView uses it for its
			// colouring once createGatherPanel links them.
			ensembleView = new com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget(null);
			ensembleView.setColorChecks(false, true);
			ensembleView.setAutoScale(true);
			ensembleView.selectCustomCount();
			wigglePanel.addComponent(ensembleView, 0);
			wigglePanel.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(wigglePanel, -2, null, true);
			TabbedLayoutWidget tabbedPanel = new TabbedLayoutWidget();
			// createControlPanel runs here, so the basemap tab also creates the check box, fold
			// combo, model view and click/key handlers.
			tabbedPanel.addTab(ButtonKind.Basemap, createControlPanel(), strings[42]);
			tabbedPanel.addTab(ButtonKind.Sequence, sequenceWidget, strings[26]);
			tabbedPanel.addTab(ButtonKind.Wiggle, wigglePanel, strings[48]);
			return tabbedPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createMainPanel()
	{
		try
		{
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(createGatherPanel());
			splitPane.setRightComponent(createRayPanel());
			return splitPane;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createGatherPanel()
	{
		try
		{
			LinearLayoutWidget gatherPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget sliderPanel = gatherPanel.createHorizontal(0, null, 0);
			shotSymbolWidget = new RangeInputWidget(strings[20], strings[37]);
			shotSymbolWidget.getListeners().addListener(this);
			sliderPanel.addComponent(shotSymbolWidget, 2);
			// Toggling or moving this slider reaches handleParameterWidgetChanged, which copies
			// its check state and value into the pick handler and the selected model, then re-runs
			// the sequence so applyStaticShifts uses the new velocity.
			velocitySlider = new SliderWidget(this, strings[18], strings[8], 0, 3000.0, 1000.0, 22000.0);
			sliderPanel.addComponent(velocitySlider, 3);
			gatherView = new com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceGraph(1);
			gatherView.setMargins(0, 0);
			// Ensemble slot 0 is the only slot used; updateGather always sets and layers slot 0.
			gatherView.activeIndex = 0;
			gatherView.setSortKey(EnsembleSortKey.TraceHeader);
			gatherView.setAxisHeader(strings[51], strings[31]);
			gatherView.setColorWidget(ensembleView);
			gatherPanel.addComponent(messageLabel, 0);
			gatherPanel.addComponent(gatherView, 10);
			// ---------------------------------Event Handlers------------------------------------------------------------
			// replace the default handlers with the pick handler
			gatherView.clearHandlers();
			// With the default handlers cleared, mouse input on the gather goes only to
			// pickHandler, whose events drive the pick branch of handleGenericObjectListener.
			gatherView.setHandler(0, pickHandler);
			pickHandler.addListener(this);
			return gatherPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createRayPanel()
	{
		try
		{
			LinearLayoutWidget rayPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget sliderPanel = rayPanel.createHorizontal(0, null, 0);
			sourceSymbolWidget = new RangeInputWidget(strings[25], strings[13]);
			sourceSymbolWidget.getListeners().addListener(this);
			sliderPanel.addComponent(sourceSymbolWidget, 2);
			receiverSymbolWidget = new RangeInputWidget(strings[21], strings[37]);
			receiverSymbolWidget.getListeners().addListener(this);
			sliderPanel.addComponent(receiverSymbolWidget, 2);
			rayView.setToolbarVisible(false);
			rayPanel.addComponent(rayView, 10);
			return rayPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			sparseCheckBox = new JCheckBox(strings[57]);
			// Sparse CMP gathers exist only for 3D sessions; the box starts checked and enabled
			// only when the session's gather manager reports valid, and in 2D it stays off and
			// disabled.
			if (com.BrasaLin.Refraction.RefractionSession.getInstance().is3D())
			{
				LinearLayoutWidget sparsePanel = controlPanel.createVertical(3, strings[38], 0);
				sparsePanel.addComponent(sparseCheckBox, 0);
				sparsePanel.createLabel(strings[23], 0, 0);
				SparseCmpGatherManager cmpManager = com.BrasaLin.Refraction.RefractionSession.getInstance().getGatherManager();
				sparseCheckBox.setSelected(cmpManager.valid());
				sparseCheckBox.setEnabled(cmpManager.valid());
				sparseCheckBox.addActionListener(this);
			}
			else
			{
				sparseCheckBox.setSelected(false);
				sparseCheckBox.setEnabled(false);
			}
			okButton = new JButton(strings[10]);
			okButton.addActionListener(this);
			// Enter in the step field or the output name field fires actionPerformed, but neither
			// is matched there, so they cause no action.
			stepField.addActionListener(this);
			outputNameField.addActionListener(this);
			GridLayoutWidget settingsPanel = controlPanel.createGridLayoutWidget(0, strings[9], 0);
			settingsPanel.addSimple(0, new JLabel(strings[32]), outputNameField);
			settingsPanel.addSimple(1, new JLabel(strings[34]), stepField);
			settingsPanel.addSimple(2, new JLabel(" "), okButton);
			// ----------------------------Add the combo box---------------------------------------------------------------
			LinearLayoutWidget comboPanel = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[44], 0);
			foldComboBox.addItem(strings[33]);
			if (com.BrasaLin.Refraction.RefractionSession.getInstance().is3D())
			{
				// Builds ten odd counts, i = 1..10 giving 3, 5, ..., 21; the 3D template receives
				// the count twice, the 2D one once.
				for (int i = 1; i < 11; i++)
				{
					int shots = 2 * i + 1;
					String item = String.format(strings[5], shots, shots);
					foldComboBox.addItem(item);
				}
			}
			else
			{
				for (int i = 1; i < 11; i++)
				{
					int folds = 2 * i + 1;
					String item = String.format(strings[24], folds);
					foldComboBox.addItem(item);
				}
			}
			// Index 1 is the first generated entry (count 3), so that is the starting trace mode.
			foldComboBox.setSelectedIndex(1);
			comboPanel.addComponent(foldComboBox, 10);
			controlPanel.createLabel(strings[58], 2, 0);
			controlPanel.createLabel(strings[28], 2, 0);
			modelView.setZoomEnabled(false, false);
			modelView.setToolbarVisible(true);
			controlPanel.addComponent(modelView, 10);
			LinearLayoutWidget buttonPanel = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			resetButton = buttonPanel.createButton(strings[35], this, 0);
			buttonPanel.addStretch(10);
			// The click handler is attached to the model canvas each time rebuildModelView runs;
			// its clicks call pickLocation.
			clickHandler = new ClickHandler(1);
			clickHandler.addListener(this);
			keyHandler = new KeyHandler();
			keyHandler.addListener(this);
			return controlPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected PaintableLayer createTableLayer(String tableName, String xColName, String yColName)
	{
		try
		{
			PaintableLayer layer = new PaintableLayer();
			// The third selected column is the table name plus a fixed suffix, and strings[46] is
			// the SQL template filled with the x, y and index columns and the table name.
			String indexColName = tableName + strings[54];
			String sql = String.format(strings[46], xColName, yColName, indexColName, tableName);
			Table_Abstract table = getDatabase().query(tableName, sql, Pecos.DEFAULT_QUERY_MODE);
			layer.setTable(table);
			layer.drawLabels = false;
			layer.color = Color.BLACK;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.drawLines = false;
			layer.drawSymbols = true;
			layer.size = 3;
			layer.setXColumn(xColName);
			layer.setYColumn(yColName);
			return layer;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected DatabaseConnection getDatabase()
	{
		try
		{
			return com.BrasaLin.Refraction.RefractionSession.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected boolean validateOutputName()
	{
		try
		{
			String outputName = outputNameField.getText();
			// A null text fails at once; otherwise the name is cleaned and written back to the
			// field, so saveAndClose later reads the cleaned value.
			if (outputName == null)
			{
				JOptionPane.showMessageDialog(null, strings[0], strings[22], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			outputName = Tools_Strings.removeCrap(outputName, true);
			outputNameField.setText(outputName);
			// A cleaned name of zero or one characters is rejected.
			if (outputName.length() < 2)
			{
				JOptionPane.showMessageDialog(null, strings[45], strings[16], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The name must not already be a column in either the shot or the receiver table,
			// matched by column_exists.
			if (com.BrasaLin.Refraction.RefractionSession.getInstance().shotTable().column_exists(outputName) || com.BrasaLin.Refraction.RefractionSession.getInstance().receiverTable().column_exists(outputName))
			{
				JOptionPane.showMessageDialog(null, strings[11], strings[16], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// One fixed name is rejected regardless of case.
			if (outputName.equalsIgnoreCase(strings[27]))
			{
				JOptionPane.showMessageDialog(null, strings[56], strings[16], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected void saveAndClose()
	{
		try
		{
			// -------------------------Validate the output name-----------------------------------------
			if (!validateOutputName()) return;
			// Reads the field again after validation rewrote it with the cleaned name.
			String outputName = outputNameField.getText();
			// ---------------------------Save Task-------------------------------------------------------
			ModelSaveTask saveTask = new ModelSaveTask();
			saveTask.setOutputName(outputName);
			// The session runs the save task before the dialog is disposed; a failure here skips
			// dispose and leaves the dialog open.
			com.BrasaLin.Refraction.RefractionSession.getInstance().runAction(saveTask);
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean hasRequiredColumns(Table_Abstract table)
	{
		try
		{
			// A table passes only if both fixed columns are present; any exception counts as
			// failure.
			if (!table.column_exists(strings[7])) return false;
			if (!table.column_exists(strings[43])) return false;
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected boolean hasRequiredTables()
	{
		try
		{
			com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
			Table_Abstract shotTable = session.shotTable();
			Table_Abstract recTable = session.receiverTable();
			// Both the shot and receiver tables must pass; the shot table is checked first and a
			// failure there stops the check.
			if (!hasRequiredColumns(shotTable)) return false;
			if (!hasRequiredColumns(recTable)) return false;
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected void refreshAll()
	{
		try
		{
			// Refresh order is basemap, then gather (which layers the selected model on top), then
			// rays without a pick overlay and without forcing a model reset.
			rebuildModelView();
			updateGather();
			redrawRays(false, false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void rebuildModelView()
	{
		try
		{
			MapCanvas canvas = modelView.getCanvas();
			// Starts from an empty canvas each time so layers never pile up; all layers share
			// priority -9999 and are added in this order.
			canvas.clearPaintables();
			canvas.resetView();
			if (shotLayer != null) canvas.addPaintable(shotLayer, -9999);
			if (receiverLayer != null) canvas.addPaintable(receiverLayer, -9999);
			// The sparse CMP layer is only drawn when the box is checked and the manager holds at
			// least one gather.
			if (sparseCheckBox != null && sparseCheckBox.isSelected())
			{
				SparseCmpGatherManager cmpManager = com.BrasaLin.Refraction.RefractionSession.getInstance().getGatherManager();
				if (cmpManager.size() > 0)
				{
					SparseCmpPaintable cmpPaintable = new SparseCmpPaintable(cmpManager);
					canvas.addPaintable(cmpPaintable, -9999);
				}
			}
			// -----------------------------------------------------------------------------------------
			VelocityLayer velocityLayer = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
			canvas.addPaintable(velocityLayer, -9999);
			canvas.getView().setMode(PlotViewMode.Basemap);
			canvas.refresh();
			canvas.resetView();
			canvas.resetView();
			// The click and key handlers are added on every rebuild after the canvas has been
			// cleared and reset.
			canvas.addEventHandler(clickHandler);
			canvas.addEventHandler(keyHandler);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * addPick overlays the in-progress pick from workingModel; forceReset re-applies static
	 * correction and colour to the selected model even if it is the same object as last time.
	 */
	public void redrawRays(boolean addPick, boolean forceReset)
	{
		try
		{
			VelocityLayer refractionLayer = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
			MapCanvas canvas = rayView.getCanvas();
			rayView.setHorizontalAxisLabel(strings[12]);
			rayView.setVerticalAxisLabel(strings[50]);
			DisplayOptions options = new DisplayOptions();
			options.showGrid = true;
			options.showAxes = true;
			// The ray canvas is rebuilt from scratch: grid and axes at priority 2000, the selected
			// model at 2001 and the pick preview at 2000.
			canvas.clearPaintables();
			canvas.addPaintable(options, 2000);
			// Reference comparison: only a different model object (or forceReset) triggers the
			// setup below; a valid model is coloured red.
			if (forceReset || currentModel != refractionLayer.getModel())
			{
				currentModel = refractionLayer.getModel();
				if (staticCorrectionOn)
				{
					int marker = 0;
				}
				if (currentModel != null)
				{
					currentModel.setStaticCorrection(staticCorrectionOn);
					if (currentModel.isValid()) currentModel.color = Color.RED;
				}
			}
			if (currentModel != null) canvas.addPaintable(currentModel, 2001);
			if (addPick)
			{
				// The second argument differs from the call in handleGenericObjectListener, which
				// passes false when copying a finished pick into the real model.
				pickHandler.copyTo(workingModel, true);
				workingModel.setStaticCorrection(staticCorrectionOn);
				// An invalid in-progress pick is simply not drawn.
				if (workingModel.isValid()) canvas.addPaintable(workingModel, 2000);
			}
			canvas.getView().setMode(PlotViewMode.Inverted);
			canvas.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void pickLocation()
	{
		try
		{
			pickX = clickHandler.worldX;
			pickY = clickHandler.worldY;
			// --------------------------Based on the mode create a centered ensemble--------------------------------
			if (sparseCheckBox.isSelected())
			{
				SparseCmpGatherManager cmpGathers = com.BrasaLin.Refraction.RefractionSession.getInstance().getGatherManager();
				cmpGathers.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, gatherEnsemble);
				pickX = cmpGathers.selectedX;
				pickY = cmpGathers.selectedY;
				com.BrasaLin.Refraction.RefractionSession.getInstance().prepareEnsemble(gatherEnsemble, true, true);
				com.BrasaLin.Refraction.RefractionSession.getInstance().completeEnsemble(gatherEnsemble);
			}
			else if(com.BrasaLin.Refraction.RefractionSession.getInstance().is3D())
			{
				Grid3D_Conversion grid = com.BrasaLin.Refraction.RefractionSession.getInstance().getGrid3D();
				grid.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
				int traceMode = foldComboBox.getSelectedIndex();
				// Traces from the previous pick are cleared before binning so the bin call starts
				// from an empty ensemble.
				gatherEnsemble.clearTraces(false);
				com.BrasaLin.Refraction.RefractionSession.getInstance().ensemble_Bin3D(gatherEnsemble, grid.inlineIndex, grid.crosslineIndex, traceMode, true);
			}
			else
			{
				CoordinateMap coords2D = com.BrasaLin.Refraction.RefractionSession.getInstance().getCoordinateMap();
				int cmpIndex = coords2D.localToCell(clickHandler.worldX, clickHandler.worldY);
				int traceMode = foldComboBox.getSelectedIndex();
				pickX = coords2D.cellToX(cmpIndex);
				pickY = coords2D.cellToY(cmpIndex);
				gatherEnsemble.clearTraces(false);
				com.BrasaLin.Refraction.RefractionSession.getInstance().ensemble_Bin2D(gatherEnsemble, cmpIndex, traceMode, true);
			}
			VelocityLayer model = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
			// Passed to selectModel as a distance limit: 1000 when the session uses feet,
			// otherwise 300.
			double threshold = (com.BrasaLin.Refraction.RefractionSession.getInstance().units_feet()) ? 1000 : 300;
			interpolatedVelocity = interpolateValue(pickX, pickY);
			int marker = 0;
			model.selectModel(pickX, pickY, interpolatedVelocity, threshold);
			marker = 0;
			if (model.getModel() != null)
			{
				// The newly selected model takes the slider's linear moveout setting so it lines
				// up with the shifted gather.
				model.getModel().linearMoveoutOn = velocitySlider.isCheckSelected();
				model.getModel().linearMoveoutVelocity = velocitySlider.getDoubleValue();
			}
			// Runs the sequence on the new gather and redraws the trace graph, then repaints the
			// basemap to show the selection.
			updateSequence(true);
			MapCanvas canvas = modelView.getCanvas();
			canvas.refresh();
			canvas.repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Weighted average of the third coordinate column over every shot and receiver row not flagged
	 * in its static column, weighted by 1 / (1 + d^4) with d the horizontal distance. For example,
	 * a row 2 units away has d² = 4 and weight 1/17, while a row at the point itself has weight 1.
	 */
	protected double interpolateValue(double x, double y)
	{
		try
		{
			// Starting just above zero avoids dividing by zero; if every row is skipped or the
			// tables are empty, the result is 0 / 1e-50 = 0.
			double totalWeight = 1.e-50;
			double totalValue = 0.0;
			Table_Abstract shotTable = com.BrasaLin.Refraction.RefractionSession.getInstance().shotTable();
			Table_Abstract receiverTable = com.BrasaLin.Refraction.RefractionSession.getInstance().receiverTable();
			int xShotIndex = shotTable.column_indexOfColumn(strings[40]);
			int yShotIndex = shotTable.column_indexOfColumn(strings[15]);
			int zShotIndex = shotTable.column_indexOfColumn(strings[36]);
			int xRecIndex = receiverTable.column_indexOfColumn(strings[1]);
			int yRecIndex = receiverTable.column_indexOfColumn(strings[49]);
			int zRecIndex = receiverTable.column_indexOfColumn(strings[36]);
			int shotStaticIndex = shotTable.column_indexOfColumn(strings[47]);
			int recStaticIndex = receiverTable.column_indexOfColumn(strings[53]);
			for (int row = 0; row < shotTable.row_count(); row++)
			{
				boolean staticOn = shotTable.getBool(row, shotStaticIndex);
				if (staticOn) continue;
				double xShot = shotTable.getDouble(row, xShotIndex);
				double yShot = shotTable.getDouble(row, yShotIndex);
				double zShot = shotTable.getDouble(row, zShotIndex);
				double dx = x - xShot;
				double dy = y - yShot;
				// This holds the squared distance, so squaring it again in the weight gives the
				// fourth power of distance.
				double dist = (dx * dx + dy * dy);
				double weight = 1.0 / (1.0 + dist * dist);
				totalValue = totalValue + weight * zShot;
				totalWeight = totalWeight + weight;
			}
			for (int row = 0; row < receiverTable.row_count(); row++)
			{
				boolean staticOn = receiverTable.getBool(row, recStaticIndex);
				if (staticOn) continue;
				double xRec = receiverTable.getDouble(row, xRecIndex);
				double yRec = receiverTable.getDouble(row, yRecIndex);
				double zRec = receiverTable.getDouble(row, zRecIndex);
				double dx = x - xRec;
				double dy = y - yRec;
				double dist = (dx * dx + dy * dy);
				double weight = 1.0 / (1.0 + dist * dist);
				totalValue = totalValue + weight * zRec;
				totalWeight = totalWeight + weight;
			}
			return totalValue / totalWeight;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	protected void updateSequence(boolean updateGather)
	{
		try
		{
			// A null gather leaves resultEnsemble null, which applyStaticShifts skips and
			// updateGather hands to the view as an empty slot.
			if (gatherEnsemble == null)
				resultEnsemble = null;
			else
			{
				gatherEnsemble.copyToOtherEnsemble(workEnsemble);
				// The sequence works on workEnsemble, which is a fresh copy of the gather each
				// time, so re-running after a slider change never stacks earlier processing.
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}
			applyStaticShifts();
			if (updateGather)
				updateGather();
			else
				gatherView.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyStaticShifts()
	{
		try
		{
			if (resultEnsemble == null) return;
			// Nothing is shifted unless the result dictionary has the offset entry; without it
			// traces are shown unshifted.
			if (!resultEnsemble.dictionary().containsEntry(strings[6], strings[2])) return;
			int offsetHeaderIndex = resultEnsemble.dictionary().getEntryIndex(strings[6], strings[2]);
			if (velocitySlider.isCheckSelected())
			{
				double velocity = velocitySlider.getDoubleValue();
				for (int i = 0; i < resultEnsemble.traceCount(); i++)
				{
					FloatArrayWrapper traceData = resultEnsemble.trace(i).data();
					double offset = resultEnsemble.trace(i).header().getDouble(offsetHeaderIndex);
					// Linear moveout time is 1000 * offset / velocity; offset 1500 at velocity
					// 3000 gives 500, and the first sample is moved earlier by that much so
					// straight-line arrivals flatten.
					float timeIncrement = (float) (1000.0 * (offset / velocity));
					traceData.addShiftToFirstSampleCoord(0f - timeIncrement);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void updateGather()
	{
		try
		{
			// The value read from stepField, with the fallback and limits passed here, becomes the
			// upper end of the displayed time range.
			double maxVal = Tools_Widget.extractDouble(stepField, 2000.0, 10.0, 22000.0);
			gatherView.setTimeRange(true, 0.0, maxVal);
			gatherView.setEnsemble(0, resultEnsemble);
			// Passed every time the gather is shown; the ensemble is assigned just before.
			gatherView.setAxisLimits(0, true, 0.0, 0.0, true, 0.0, 0.0);
			gatherView.refresh();
			VelocityLayer model = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
			if (model.getModel() != null)
			{
				// The selected model is drawn over the gather at priority 1000 with the current
				// static correction flag, so it follows the pick state.
				model.getModel().setStaticCorrection(staticCorrectionOn);
				gatherView.addLayer(0, model.getModel(), 1000);
			}
			gatherView.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadLayers()
	{
		try
		{
			// Shot and receiver locations come from ColumnValidator; either may be null, which
			// rebuildModelView skips.
			shotLayer = ColumnValidator.createLayer(strings[4], strings[19]);
			receiverLayer = ColumnValidator.createLayer(strings[14], strings[36]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object arg)
	{
		try
		{
			// Every branch below compares source by reference; the pick branch does not return, so
			// it falls through the later checks, which cannot match pickHandler.
			VelocityLayer model = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
			if (source == pickHandler)
			{
				messageLabel.setText(" ");
				// Reset to false for every pick event and set to true only once the pick is
				// finished, so previews draw without static correction.
				staticCorrectionOn = false;
				if (pickHandler.picking)
				{
					if (pickHandler.isValid())
					{
						messageLabel.setForeground(Color.BLUE);
						String messageTemplate = strings[17];
						// The pick value is cut to an int for the message template.
						String message = String.format(messageTemplate, (int) pickHandler.getPickValue());
						messageLabel.setText(message);
					}
					else
					{
						messageLabel.setForeground(Color.RED);
						messageLabel.setText(pickHandler.getErrorMessage());
					}
					redrawRays(true, false);
				}
				if (pickHandler.pickFinished)
				{
					staticCorrectionOn = true;
					if (model.getModel() != null)
					{
						// The finished pick goes into the session's selected model, the handler is
						// cleared for the next pick and the layer commits the change; with no
						// selected model the pick is neither copied nor cleared.
						pickHandler.copyTo(model.getModel(), false);
						pickHandler.clear();
						model.commitModel();
					}
					// Forcing the reset makes redrawRays re-apply static correction to the
					// committed model even though it is the same object.
					redrawRays(false, true);
					updateGather();
				}
			}
			if (source == stringList) return;
			// ---------------------------- Rotation has been changed ------------------
			if (source == rotationHandler)
			{
				// Converts the handler's angle from radians to degrees for the text field, so π/2
				// shows as 90.0.
				double rotation = 180.0 * rotationHandler.angle / Math.PI;
				angleField.setText(Double.toString(rotation));
				refreshAll();
			}
			if (source == sourceSymbolWidget)
			{
				rayView.getCanvas().getView().setSourceRange(sourceSymbolWidget.isChecked(), sourceSymbolWidget.getMinValue(), sourceSymbolWidget.getMaxValue());
				rayView.getCanvas().refresh();
				return;
			}
			if (source == receiverSymbolWidget)
			{
				rayView.getCanvas().getView().setReceiverRange(receiverSymbolWidget.isChecked(), receiverSymbolWidget.getMinValue(), receiverSymbolWidget.getMaxValue());
				rayView.getCanvas().refresh();
				return;
			}
			if (source == shotSymbolWidget)
			{
				gatherView.setScale(shotSymbolWidget.isChecked(), shotSymbolWidget.getMinValue(), shotSymbolWidget.getMaxValue());
				return;
			}
			if (source == sequenceWorker)
			{
				// Only a changed status re-runs the sequence, and the gather is just refreshed
				// rather than rebuilt.
				if (sequenceWorker.status.changed) updateSequence(false);
				return;
			}
			if (source == keyHandler)
			{
				// The R key rebuilds and repaints the basemap.
				if (keyHandler.keyCode == KeyEvent.VK_R)
				{
					rebuildModelView();
					modelView.getCanvas().repaint();
				}
			}
			if (source == clickHandler)
			{
				pickLocation();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			if (source == velocitySlider)
			{
				// The pick handler and the selected model both receive the slider's check state
				// and velocity, keeping picks and the drawn model consistent with the shifted
				// gather.
				pickHandler.linearMoveoutOn = velocitySlider.isCheckSelected();
				pickHandler.linearMoveoutVelocity = velocitySlider.getDoubleValue();
				VelocityLayer model = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
				if (model.getModel() != null)
				{
					model.getModel().linearMoveoutOn = velocitySlider.isCheckSelected();
					model.getModel().linearMoveoutVelocity = velocitySlider.getDoubleValue();
				}
				updateSequence(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == angleField)
			{
				refreshAll();
				return;
			}
			if (event.getSource() == maxField)
			{
				refreshAll();
				return;
			}
			if (event.getSource() == offsetField)
			{
				refreshAll();
				return;
			}
			if (event.getSource() == cancelButton)
			{
				dispose();
				return;
			}
			if (event.getSource() == okButton)
			{
				saveAndClose();
				return;
			}
			if (event.getSource() == resetButton)
			{
				VelocityLayer model = com.BrasaLin.Refraction.RefractionSession.getInstance().getVelocityLayer();
				// Reset clears the session's velocity layer and empties the gather, then re-runs
				// the sequence and rebuilds the basemap so no stale traces or models remain.
				model.reset();
				gatherEnsemble.clearTraces(true);
				updateSequence(true);
				rebuildModelView();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Table of UI texts, SQL templates and column names indexed throughout the class, filled once
	 * by the static block below.
	 */
	private static final String[]	strings;

	static
	{
		// Sized for 59 entries; the loop writes entries in order, so slots the packed data does
		// not reach stay null.
		String[] decoded = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		int key = 67;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			// Each chunk starts one character past the stored length; the next chunk's length is
			// the character right after the chunk, read at position + chunkLength.
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
				mask = 70;
				break;
				case 1:
				mask = 34;
				break;
				case 2:
				mask = 74;
				break;
				case 3:
				mask = 116;
				break;
				case 4:
				mask = 14;
				break;
				case 5:
				mask = 55;
				break;
				default:
				mask = 54;
				break;
				}
				// Each character is XORed with the block key combined with one of seven masks
				// chosen by its index mod 7 within the chunk.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the first packed block runs out, the loop switches once to the second block
			// with its own key and first chunk length, and stops when that block is done.
			if (lastBlock) break;
			// switch to the second packed block
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001b';
			position = -1;
			key = 15;
			lastBlock = true;
		}
		strings = decoded;
	}
}
