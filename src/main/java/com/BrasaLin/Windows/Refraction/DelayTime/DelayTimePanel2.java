/*
 * Builds a horizontally split Swing panel for loading, editing and viewing delay-time models, and
 * applies range selections drawn on a map to a rotating set of model levels. The left side has a
 * model picker, a tree of the current model's nodes and an upper map view; the right side has a
 * lower map view and the level panels. Combo selections, button clicks, tree clicks, map range
 * drags, messenger broadcasts and model change callbacks all come back to this one object. Every
 * model switch goes through setModel, which rebinds the tree, both views and the wizard state. All
 * UI strings are looked up by index in a static table that a static initialiser builds once.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.JTaskSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ASCII.AsciiTablePanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeEventHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.Layer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelFileChooser;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceLabel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelLevel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelLoader;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelView;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NodeEditor;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NodeType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTablePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NameInputPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * Acts as the listener for all of its own widgets, the map range handler, the global messenger and
 * the current model, dispatching on the event source inside each callback.
 */
public class DelayTimePanel2 extends JSplitPane
implements
ApplicationFrame, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelListener {
	
	/**
	 * Wizard settings and dialog are built on the first runWizard call for a model and reused
	 * after that; setModel clears both so the next run rebuilds them for the new model.
	 */
	ModelSettings activeWizard;
	WizardDialog wizardDialog;
	
	protected MapPanel primaryView;
	protected MapPanel secondaryView;
	protected JTree modelTree;
	/**
	 * The upper view sits under the tree and receives range drags; the lower view is the
	 * right-hand tab.
	 */
	protected ModelView upperView = new ModelView(true, false);
	protected ModelView lowerView = new ModelView(false, true);
	protected RangeEventHandler eventHandler = new RangeEventHandler();
	/**
	 * Replaced by createRightComponent during construction, so this initial instance is not the
	 * one shown.
	 */
	protected ModelPanel stepList = new ModelPanel(3);

	/**
	 * Null until the first setModel call, and only ever changed by setModel.
	 */
	DelayModel currentModel;
	ModelTreeModel treeModel;
	
	@Override public String getTitle() {
		return STRINGS[8];
	}
	
	@Override public String getDescription() { return STRINGS[32]; }	
	@Override public String getHelpKey() { return STRINGS[31]; }
	/**
	 * Always reports the frame as disabled.
	 */
	@Override public boolean isFrameEnabled() { return false; }

	protected JButton importButton;
	protected ComboStringListWrapper modelList = new ComboStringListWrapper();
	/**
	 * Starts true so combo events fired while the list is first filled are ignored;
	 * refreshModelList and importModel turn it on around their own combo updates.
	 */
	protected boolean suppressEvents = true;
	JScrollPane treeScroll;
	JButton showButton;
	JButton wizardButton;
	JButton editButton;
	JButton resetButton;
	protected JButton runButton;
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JRadioButton elevationRadio = new JRadioButton(STRINGS[55]);
	protected JRadioButton velocityRadio = new JRadioButton(STRINGS[37]);
	protected JRadioButton timeRadio = new JRadioButton(STRINGS[14]);
	protected JLabel statusLabel = new JLabel(" ");
	protected JTextField depthField = new JTextField(STRINGS[6]);
	protected JTextField velocityField = new JTextField(STRINGS[60]);
	protected JTextField timeField = new JTextField(STRINGS[4]);
	protected JTextField elevationField = new JTextField(STRINGS[54]);
	protected JTextField startField = new JTextField(STRINGS[48]);
	protected JTextField endField = new JTextField(STRINGS[39]);
	protected JCheckBox applyCheckBox = new JCheckBox(STRINGS[45]);
	protected JCheckBox zeroMeanCheckBox = new JCheckBox(STRINGS[42]);
	protected JTextField tieNameField = new JTextField(""); 
	protected JCheckBox tieCheckBox = new JCheckBox(STRINGS[25]);
	protected JTextField tieTimeField = new JTextField(STRINGS[43]); 
	protected JRadioButton relativeRadio = new JRadioButton(STRINGS[29]);
	protected JRadioButton absoluteRadio = new JRadioButton(STRINGS[62]);
	protected ButtonGroup timingGroup = new ButtonGroup();
	protected JTextField scaleField = new JTextField(STRINGS[46]);
	/**
	 * Number of entries added to levelCombo, which caps how many levels can be stacked.
	 */
	protected int levelCount = 4;
	protected int currentIndex = 0; // currently only maps to combo box
	protected JComboBox<String> levelCombo = new JComboBox<String>();
	protected JCheckBox stepCheckBox = new JCheckBox(STRINGS[33]);
	
	/**
	 * Build order matters: the right side is created first so stepList is replaced before anything
	 * reads it, and the left side must exist before loadSelectedModel because setModel writes into
	 * modelTree.
	 */
	public DelayTimePanel2() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			setRightComponent(createRightComponent());
			setLeftComponent(createLeftComponent());
			Messenger.singleton().addListener(this);
			refreshModelList();
			loadSelectedModel();
			// Matches the stack to the combo's default third entry, which gives a stack of three.
			stepList.setStackCount(levelCombo.getSelectedIndex()+1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Any failure is logged here, so the declared exception is never thrown out of this method.
	 */
	protected void showAsciiPanel() throws Exception {
		try {
			SharedApplicationData.singleton().getComponentManager().showComponent(AsciiTablePanel.class.getName(), STRINGS[7], STRINGS[51], false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void loadSelectedModel() {
		try {
			// Returns quietly when the combo has no selection or an empty string selected, leaving
			// the current model in place.
			String path = modelList.getSelectedString();
			if (path == null) return;
			if (path.length() < 1) return;
			DelayModel model = new DelayModel(path);
			setModel(model);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// re-apply every level and refresh its map
	protected void recomputeAll() {
		try {
			// Walks every row in stepList, not only the stacked ones, and re-applies each level to
			// its own saved corners, so edits to the model show up in every level panel.
			int count = stepList.rows.size();
			double scale = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
			for (int i = 0; i < count; i++) {
				ModelLevel level = stepList.rows.get(i);
				level.apply(currentModel, level.x1, level.y1, level.x2, level.y2, absoluteRadio.isSelected(), scale);
				stepList.panels.get(i).getCanvas().refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// apply the handler's range to the next level, wrapping after the selected level count
	protected void applyNextStep() {
		try {
			// Raises a negative cursor to zero before the bounds check below.
			while (currentIndex < 0) {
				currentIndex++;
			}
			// Wraps the cursor once it goes past the last stacked level; for example, with combo
			// index 2 the cursor visits 0, 1 and 2, and a value of 3 resets to 0.
			if (currentIndex > levelCombo.getSelectedIndex()) {
				currentIndex = 0;
			}
			ModelLevel level = stepList.rows.get(currentIndex);
			
			double scale = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
			// Uses the corners of the range just dragged on the upper view, and the absolute radio
			// picks absolute rather than relative timing.
			level.apply(currentModel, eventHandler.startX, eventHandler.startY, eventHandler.endX, eventHandler.endY, absoluteRadio.isSelected(), scale);

			stepList.panels.get(currentIndex).getCanvas().refresh();
			
			updateSelectedLevels();
			
			// Advances only after a successful apply, so a failure leaves the same level to
			// receive the next range.
			currentIndex++;
			upperView.mapFrame.getCanvas().repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			// model file combo
			if (sender == modelList) {
				if (suppressEvents) return;
				loadSelectedModel();
			}

			if (sender != eventHandler) return;
			// Only a finished, non-cancelled range drag applies a step; events fired mid-drag or
			// after a cancel are ignored.
			if (eventHandler.dragging) return;
			if (eventHandler.cancelled) return;

			applyNextStep();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	void loadLastProject() {
		try {
			// The constructed ModelLoader is not kept; the model is then reopened from the path
			// saved in shared application data, and only when DelayModel.exists reports that it is
			// there.
			new ModelLoader(null, STRINGS[0]);
			String modelFile = SharedApplicationData.singleton().delayModelPath;
			if (DelayModel.exists(modelFile)) {
				DelayModel model = new DelayModel(modelFile);
				setModel(model);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void setModel(DelayModel model) {
		try {
			// Passing the model that is already current does nothing, so it is not closed and
			// registered a second time.
			if (model == currentModel) return;
    		if (currentModel!= null) {
    			// Closes the outgoing model before the reference is replaced.
    			currentModel.close();
    		}
			wizardDialog = null;
			activeWizard = null;
			currentModel = model;
			// Stores the path for loadLastProject only when the model has a name.
			if (model.getName() != null) SharedApplicationData.singleton().delayModelPath = model.getPath();
			treeModel = new ModelTreeModel(currentModel);
			currentModel.setOption(0, true);
			// Registering here is what lets the model call expandAllRows back on this panel.
			currentModel.addListener(this);
			modelTree.setModel(treeModel);
			upperView.setModel(model);
			lowerView.setModel(model);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void importModel() {
		try {
			ModelFileChooser chooser = new ModelFileChooser();
			chooser.showDialog();
			if (chooser.isAccepted()) {
				DelayModel model = new DelayModel(chooser.getPath());
				// Refreshes the list so the imported file appears before it is selected.
				refreshModelList();
				// Selecting the new name would otherwise trigger handleGenericObjectListener and
				// load the same file a second time; setModel below loads it directly instead.
				suppressEvents = true;
				modelList.setPreferredSelected(model.getName());
				suppressEvents = false;
				setModel(model);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override public void stateChanged(ChangeEvent e) {
	}
	
	protected void updateSelectedLevels() {
		try {
			ArrayList<ModelLevel> levels = new ArrayList<ModelLevel>();
			// Collects the first selectedIndex + 1 rows in order; combo index 2 gives rows 0, 1
			// and 2.
			for (int i = 0; i <= levelCombo.getSelectedIndex(); i++) {
				levels.add(stepList.rows.get(i));
			}
			upperView.setLevels(levels);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override public void itemStateChanged(ItemEvent e) {
		try {
			// Only the level combo is handled here; resizing the stack restarts the step cursor at
			// the first level.
			if (e.getSource() != levelCombo) return;
			currentIndex = 0;
			stepList.setStackCount(levelCombo.getSelectedIndex()+1);
			updateSelectedLevels();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected DatabaseConnection getDatabase() {
		try {
			// Returns null when the session lookup fails, after logging the exception.
			return RefractionSession.getInstance().getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public void handleMessenger(Messenger.Message message, Object extra1, Object extra2) {
		try {
			// The reset button sends this message too, and this panel receives it from the
			// messenger, so its own reset also reloads both views.
			if (message == Messenger.Message.ProjectPolygonModified) {
				upperView.reload();
				lowerView.reload();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override public void actionPerformed(ActionEvent e) {
		try {
			// Import returns early; the other sources are tested one after another, and at most
			// one can match a given event.
			if (importButton == e.getSource()) {
				importModel();
				return;
			}
			
			if (e.getSource() == showButton) {
				showAsciiPanel();
			}
			
			if (e.getSource() == wizardButton) {
				runWizard();
			}
			
			if (e.getSource() == resetButton) {
				// Clears the session's mute polygon and refreshes the session before telling every
				// listener that the polygon changed.
				RefractionSession.getInstance().getMutePolygon().clear();
				RefractionSession.getInstance().refresh();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
			}

			if (e.getSource() == stepCheckBox) {
				stepList.setHighlighted(stepCheckBox.isSelected());
			}

			if (e.getSource() == editButton) {
				// The rename is passed to the model as an old and new name pair through update.
				RenameDialog dialog = new RenameDialog(currentModel);
				dialog.showDialog();
				if (dialog.isAccepted()) {
					String before = dialog.getOldName();
					String after = dialog.getNewName();
					currentModel.update(before, after);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JComponent createLeftComponent() {
		try {
			JTabbedPane tabPane = new JTabbedPane();
			tabPane.addTab(STRINGS[58], createTreePanel());
			tabPane.addTab(STRINGS[21], createLevelPanel());
			return tabPane;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createRightComponent() {
		try {
			JTabbedPane tabPane = new JTabbedPane();
			tabPane.addTab(STRINGS[34], lowerView);
			// The view is reset after it is added to the tab.
			lowerView.mapFrame.getCanvas().resetView();
			// Replaces the field-initialised panel, so from here on stepList is the panel shown in
			// the right-hand tab.
			stepList = new ModelPanel(4);
			tabPane.addTab(STRINGS[19], stepList);
			return tabPane;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createSettingsPanel() {
		GridLayoutWidget grid;
		int n = 0;
		try {
			LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(0, null);

			// The three radios share one group, so only one field below is enabled at a time,
			// matching the initially selected elevation radio.
			radioGroup.add(elevationRadio);
			radioGroup.add(velocityRadio);
			radioGroup.add(timeRadio);
			elevationRadio.setSelected(true);
			elevationRadio.addActionListener(this);
			velocityRadio.addActionListener(this);
			timeRadio.addActionListener(this);
			
			// Each titled block is created inside the vertical layout and filled row by row
			// through the counter n, which restarts at zero for every grid.
			grid = linearLayout.createGridLayoutWidget(3, STRINGS[27], 0);

			grid.addSimple(n++, elevationRadio, elevationField);
			grid.addSimple(n++, velocityRadio, velocityField);
			grid.addSimple(n++, timeRadio, timeField);
			elevationField.setEnabled(elevationRadio.isSelected());
			velocityField.setEnabled(velocityRadio.isSelected());
			timeField.setEnabled(timeRadio.isSelected());

			grid = linearLayout.createGridLayoutWidget(0, STRINGS[23], 0);
			n = 0;
			grid.addSimple(n++, new JLabel(STRINGS[40]), startField);
			grid.addSimple(n++, new JLabel(STRINGS[50]), endField);
			
			String text = STRINGS[13];
			LinearLayoutWidget vert = linearLayout.createVertical(0, STRINGS[9], 0);
			vert.addComponent(new JLabel(text, JLabel.CENTER), 0);
			vert.addComponent(zeroMeanCheckBox, 0);
			// Zero mean starts checked and tie starts unchecked.
			zeroMeanCheckBox.setSelected(true);
			vert.addHorzPair(new JLabel(STRINGS[20]), 0, tieNameField, 10);
			
			text = STRINGS[59];
			vert = linearLayout.createVertical(0, STRINGS[1], 0);
			vert.addComponent(new JLabel(text, JLabel.CENTER), 0);
			vert.addComponent(tieCheckBox, 0);
			tieCheckBox.setSelected(false);
			vert.addHorzPair(new JLabel(STRINGS[26]), 0, tieTimeField, 10);
			
			linearLayout.addHorzPair(new JLabel(STRINGS[30]), 0, depthField, 10);
			linearLayout.addComponent(applyCheckBox, 0);
			// The run button reports back to actionPerformed, but no branch there tests for it.
			runButton = linearLayout.createButton(STRINGS[47], this, 0);
			
			linearLayout.addComponent(statusLabel, 0);
			linearLayout.addStretch(10);
			
			return linearLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createLevelPanel() {
		JPanel panel;
		int index = 0;
		try {
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// Adds entries numbered 1 through levelCount, so the combo index is always one less
			// than the number of stacked levels.
			for (int i = 1; i <= levelCount; i++) {
				String text = Integer.toString(i) + STRINGS[12];
				levelCombo.addItem(text);
			}
			// The listener is attached after the default is set, so picking the third entry here
			// does not run itemStateChanged before the panels exist.
			levelCombo.setSelectedIndex(2);
			levelCombo.addItemListener(this);
			vert.addComponent(levelCombo, 0);
			vert.addComponent(stepCheckBox, 0);
			stepCheckBox.setSelected(true);
			stepCheckBox.addActionListener(this);
			
			GridLayoutWidget grid = vert.createGridLayoutWidget(3, STRINGS[49], 0);
			index = 0;
			grid.addSimple(index++, relativeRadio, absoluteRadio);
			grid.addSimple(index++, new JLabel(STRINGS[28]), scaleField);
			timingGroup.add(relativeRadio);
			timingGroup.add(absoluteRadio);
			// Absolute timing is the default, and it is what applyNextStep and recomputeAll read
			// on every apply.
			absoluteRadio.setSelected(true);
			
			// Shrinks the fonts of everything in the vertical layout by two points.
			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true);
			
			panel.add(vert, STRINGS[17]);
			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createTreePanel() {
		try {
			JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget horz = vert.createHorizontal(0, STRINGS[24], 0);
			horz.addComponent(modelList, 10);
			// Combo changes arrive through handleGenericObjectListener with modelList as the
			// sender.
			modelList.listener().addListener(this);
			importButton = horz.createButton(STRINGS[15], this, 0);
			LinearLayoutWidget buttonRow = LinearLayoutWidget.horz(0, null);
			showButton = buttonRow.createButton(STRINGS[57], this, 1);
			wizardButton = buttonRow.createButton(STRINGS[36], this, 1);
			editButton = buttonRow.createButton(STRINGS[22], this, 1);
			resetButton = buttonRow.createButton(STRINGS[52], this, 0);
			vert.addComponent(buttonRow, 0);
			
			JLabel label = new JLabel(STRINGS[41], JLabel.LEFT);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			vert.addComponent(label, 0);

			label = new JLabel(STRINGS[35], JLabel.LEFT);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			vert.addComponent(label, 0);
			
			// The tree gets an empty model up front so it can be shown and clicked before any real
			// model is loaded.
			DelayModel dummy = new DelayModel();
			ModelTreeModel dummyData = new ModelTreeModel(dummy);
			modelTree = new JTree();
			modelTree.setModel(dummyData);
			modelTree.addMouseListener(this);
			treeScroll = new JScrollPane(modelTree);
			vert.addComponent(treeScroll, 10);
			
			splitter.setTopComponent(vert);

			splitter.setBottomComponent(upperView);
			splitter.setOneTouchExpandable(true);
			splitter.setDividerLocation(0.5d);
			upperView.mapFrame.getCanvas().resetView();
			// The range handler is attached to the upper view's canvas, and this panel listens to
			// it, so a finished drag there drives applyNextStep.
			upperView.mapFrame.getCanvas().addEventHandler(eventHandler);
			eventHandler.addListener(this);
			
			return splitter;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected void refreshModelList() {
		try {
			// Blocks combo-triggered loads while the list is rebuilt, then re-enables them.
			suppressEvents = true;
			ArrayList<String> modelNames = DelayModel.listModels();
			modelList.setStringArray(modelNames);
			suppressEvents = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// show the model wizard and record its settings in the project history
	protected void runWizard() {
		try {
			// The first run builds four pages around one shared settings object; later runs reset
			// the settings and reload them into the dialog that already exists.
			if (wizardDialog == null) {
				activeWizard = new ModelSettings(currentModel);
				ArrayList<WizardStep> steps = new ArrayList<WizardDialog.WizardStep>();
				NameInputPanel setupStep = new NameInputPanel(activeWizard);
				LayerModelPage layerModelPage = new LayerModelPage(activeWizard);
				ElevationModelPage elevationModelPage = new ElevationModelPage(activeWizard);
				// The final page is bound to the model itself rather than to the wizard settings.
				ModelTablePanel finishStep = new ModelTablePanel(currentModel);
				steps.add(new WizardStep(setupStep, STRINGS[38], STRINGS[18]));
				steps.add(new WizardStep(layerModelPage, STRINGS[16], STRINGS[53]));
				steps.add(new WizardStep(elevationModelPage, STRINGS[44], STRINGS[2]));
				steps.add(new WizardStep(finishStep, STRINGS[10], STRINGS[56]));
				wizardDialog = new WizardDialog(steps, STRINGS[61], 600, 550);
			} else {
				activeWizard.reset();
				activeWizard.load();
			}
			
			wizardDialog.showDialog();
			
			// Cancelling leaves the model, the views and the history untouched.
			if (!wizardDialog.accepted) { return; }
			activeWizard.apply();
				
			// refresh views
			lowerView.setModel(currentModel);
			upperView.setModel(currentModel);
			// Calling update with the same old and new name passes the wizard's name to the model
			// without renaming anything.
			currentModel.update(activeWizard.name, activeWizard.name);
			
			// The first history entry is timestamped; the summaries and the optional interaction
			// line follow, and the history is saved once at the end.
			RefractionSession.getInstance().getHistory().addWithTime(STRINGS[5] + activeWizard.name);
			RefractionSession.getInstance().getHistory().add(activeWizard.getSetupSummary());
			RefractionSession.getInstance().getHistory().add(activeWizard.getLayerSummary());
			RefractionSession.getInstance().getHistory().add(activeWizard.getElevationSummary());
			// At most one of these two extra lines is written, depending on the interaction chosen
			// in the wizard.
			if (JTaskSettings.Interaction.ZeroMean == activeWizard.interaction) {
				RefractionSession.getInstance().getHistory().add(STRINGS[3]);
			}
			if (JTaskSettings.Interaction.TieToAnother == activeWizard.interaction) {
				RefractionSession.getInstance().getHistory().add(STRINGS[11] + activeWizard.tieTarget);
			}
			RefractionSession.getInstance().getHistory().save();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void mouseClicked(MouseEvent e) {
		Point pos, vPos;
		TraceModel baseNode = null;
		try {
			vPos = e.getLocationOnScreen();
			pos = e.getPoint();
			// Takes the row nearest the click, so a click in empty space below the last row still
			// resolves to that row.
			TreePath path = modelTree.getClosestPathForLocation(pos.x, pos.y);
			Object o = path.getLastPathComponent();
			if (o == null) return;
			if (o instanceof TraceModel) {
				baseNode = (TraceModel) o;
			}
			// A label node stands for its trace model, so both node kinds lead to the same editor.
			if (o instanceof TraceLabel) {
				 TraceLabel groupNode = (TraceLabel)o;
				 baseNode = groupNode.getModel();
			}
			if (baseNode == null) return;
			// only elevation and velocity nodes can be edited
			if (
					(baseNode.getSource() != NodeType.Elevation) &&
					(baseNode.getSource() != NodeType.Velocity)) {
				return;
			}
			// Other node types return above without opening the editor.
			NodeEditor nodeEditor = new NodeEditor(baseNode, currentModel);
			nodeEditor.showDialog();
			if (nodeEditor.isAccepted()) {
				double newValue = nodeEditor.getValue();
				Layer layer = baseNode.getSeries();
				DelayTimeSettings settings = nodeEditor.getSettings();
				// After the value is set the views are repainted, every level is recomputed, and
				// the model is saved under its current name.
				currentModel.setValue(settings, layer, baseNode, newValue);
				lowerView.mapFrame.repaint();
				upperView.mapFrame.repaint();
				recomputeAll();
				currentModel.save(currentModel.getName(), true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void mousePressed(MouseEvent e) { }
	@Override public void mouseReleased(MouseEvent e) { }
	@Override public void mouseEntered(MouseEvent e) { }
	@Override public void mouseExited(MouseEvent e) { }

	/**
	 * Called by the model through ModelListener; the tree model is rebuilt from the current model
	 * before rows are expanded.
	 */
	@Override public void expandAllRows(Object sender, String reason) {
		try {
			treeModel = new ModelTreeModel(currentModel);
			modelTree.setModel(treeModel);
			// The row count is read again on each pass, so rows revealed by expanding a node are
			// expanded in turn and the whole tree ends up open.
			for (int i = 0; i < modelTree.getRowCount(); i++) {
				modelTree.expandRow(i);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Filled once by the static initialiser below; every title, label and button text in this
	 * class is an index into it.
	 */
	private static final String[] STRINGS;
	
	// decodes the string table: length-prefixed chunks XORed with a seed and a rotating key
	static {
		// Sixty-three slots, one for each decoded chunk, filled in the order the chunks appear.
		String[] data = new String[63];
		int dataIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		// This is only the length of the first chunk; each later length is read from the character
		// just before that chunk.
		char chunkLength = '\f';
		int position = -1;
		int seed = 97;
		boolean secondBlock = false;
		// Each pass increments position past the length character, decodes one chunk, then jumps
		// to the next length character or moves to the next block.
		for (;;) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The key index restarts for every chunk because i starts again at zero; for
				// example, i = 8 gives 8 % 7 = 1, key 107, and with seed 97 the character is XORed
				// with 97 ^ 107 = 10.
				switch (i % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 54;
					break;
				case 4:
					key = 124;
					break;
				case 5:
					key = 34;
					break;
				default:
					key = 37;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			// Interning makes equal decoded strings share one instance.
			data[dataIndex++] = new String(chars).intern();
			position += chunkLength;
			// When the next length character is still inside the encoded text, its value becomes
			// the length of the next chunk.
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// The loop runs through two blocks: the first ends by switching the encoded text,
			// starting length and seed, and the second ends by leaving the loop.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0013';
			position = -1;
			seed = 61;
		}
        STRINGS = data;
	}
}
