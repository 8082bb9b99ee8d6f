package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayCorrection.DelayType;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ASCII.AsciiImportPanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AreaEventHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayWizard;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.EditDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ErrorDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSource;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelView;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TieStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceLabel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.VelocityStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ZeroMeanStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPanel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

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
 * Editor for delay time models.  Shows the existing models in a tree,
 * and can be used to modify these or create new models.
 *
 */
public class DelayTimeEditor extends JSplitPane implements ApplicationFrame, ActionListener,
                                                           Messenger.Listener, GenericObjectListener.Listener,
                                                           ItemListener, ChangeListener, MouseListener,
                                                           ModelListener
{
@Override
public String getFrameTitle() { return strings[1]; }
@Override
public String getFrameName() { return strings[25]; }
@Override
public String getHelpTopic() { return strings[59]; }
@Override
public boolean allowsClose() { return false; }

DelayWizard wizard;
WizardDialog wizardDialog;

protected MapPanel topCanvas;			//Top canvas area
protected MapPanel bottomCanvas;		//Bottom canvas area
protected JTree tree;					//Tree for elevation/velocity models

protected ModelView bottomView = new ModelView(true, false);	//Bottom model view
protected ModelView tabView = new ModelView(false, true);		//View in a tabbed pane
protected AreaEventHandler selection = new AreaEventHandler();	//Mouse events
protected ModelPanel delayList = new ModelPanel(3);             //Delay time panel

DelayModel model;				//Current model
ModelTreeModel treeModel;		//Tree model
protected JButton listButton;
protected ComboStringListWrapper modelList = new ComboStringListWrapper();	//List of models
protected boolean suppressEvents = true;	//True to suppress events

//Controls for settings

JScrollPane treeScroll;
JButton helpButton;
JButton wizardButton;
JButton renameButton;
JButton computeButton;

protected JButton applyButton;

protected ButtonGroup radioGroup = new ButtonGroup();		//Group of radio buttons
protected JRadioButton firstRadio = new JRadioButton(strings[38]);
protected JRadioButton secondRadio = new JRadioButton(strings[35]);
protected JRadioButton thirdRadio = new JRadioButton(strings[18]);

protected JLabel statusLabel = new JLabel(" ");

protected JTextField titleField = new JTextField(strings[33]);
protected JTextField rateField = new JTextField(strings[4]);
protected JTextField offsetField = new JTextField(strings[13]);
protected JTextField firstValueField = new JTextField(strings[34]);
protected JTextField startField = new JTextField(strings[21]);
protected JTextField endField = new JTextField(strings[28]);

protected JCheckBox showCheck = new JCheckBox(strings[45]);

protected JCheckBox zeroMeanCheck = new JCheckBox(strings[39]);
protected JTextField zeroMeanValueField = new JTextField("");

protected JCheckBox tieCheck = new JCheckBox(strings[55]);
protected JTextField tieValueField = new JTextField(strings[9]);

//Working area
protected JRadioButton fixedRadio = new JRadioButton(strings[11]);
protected JRadioButton scaledRadio = new JRadioButton(strings[40]);
protected ButtonGroup modeGroup = new ButtonGroup();
protected JTextField scaleField = new JTextField(strings[2]);

protected int maxCount = 4;				//Maximum number of displays
protected int currentIndex = 0;			//Current index to update
protected JComboBox<String> countCombo = new JComboBox<String>();
protected JCheckBox highlightCheck = new JCheckBox(strings[51]);	//True when highlighting

/**
 * Create a new instance of this editor
 * */
public DelayTimeEditor()
{
	super(JSplitPane.HORIZONTAL_SPLIT);
	
	try
	{
		setRightComponent(createRightComponent());
		setLeftComponent(createLeftComponent());
		Messenger.singleton().addListener(this);
		
		reloadModelList();
		loadSelectedModel();
		
		delayList.setStackCount(countCombo.getSelectedIndex()+1);
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Show the ASCII component
 * */
protected void showAsciiComponent() throws Exception
{
	try
	{
		SharedApplicationData appData = SharedApplicationData.singleton();
		IComponentManager manager = appData.getComponentManager();
		manager.showComponent(AsciiImportPanel.class.getName(),
							  strings[3], strings[17], false);
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Load the currently selected model
 * */
protected void loadSelectedModel()
{
	try
	{
		String path = modelList.getSelectedString();
		
		if(path == null)
			return;
		
		if(path.length() < 1)
			return;
		
		DelayModel aModel = new DelayModel(path);
		loadModel(aModel);
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Update all items
 */
protected void updateAllItems()
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		int count = delayList.rows.size();
		
		double fixedDepth = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
		
		for(int i=0; i<count; i++)
		{
			DelayItem item = delayList.rows.get(i);
			
			try
			{
				item.apply(model, item.startX, item.startY, item.endX, item.endY,
						   scaledRadio.isSelected(), fixedDepth);
			
				delayList.panels.get(i).getCanvas().update();
			}
			catch(Exception ee)
			{
				throw ee;
			}
			
			if(dummy == null)
				return;
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Update the next item
 * */
protected void updateNextItem()
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		while( true )
		{
			if( currentIndex < 0 )
			{
				currentIndex++;
				
				if( dummy == null )
					break;
				
				continue;
			}
			
			if( currentIndex > countCombo.getSelectedIndex() )
				currentIndex = 0;
			
			break;
		}
		
		DelayItem item = delayList.rows.get(currentIndex);
		double fixedDepth = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
		
		item.apply(model, selection.startX, selection.startY, selection.endX, selection.endY,
				   scaledRadio.isSelected(), fixedDepth);
		
		delayList.panels.get(currentIndex).getCanvas().update();
		
		updateSelectedItems();
		
		currentIndex++;
		
		bottomView.panel.getCanvas().repaint();
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Handle generic object events
 * */
@Override
public void handleGenericObjectListener(Object source, Object data)
{
	try
	{
		if( source == modelList )
		{
			if(suppressEvents)
				return;
			
			loadSelectedModel();
		}
		
		if( source != selection )
			return;
		
		if(selection.dragging)
			return;
		
		if(selection.frozen)
			return;
		
		updateNextItem();
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Open the default model
 * */
void openDefaultModel()
{
	try
	{
		ErrorDialog dialog = new ErrorDialog(null, strings[54]);

		String aPath = SharedApplicationData.singleton().currentPath;
         
		if( DelayModel.isValidModel(aPath) )
		{
			DelayModel aModel = new DelayModel(aPath);
			
			loadModel(aModel);
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Load the specified model
 * */
protected void loadModel(DelayModel aModel)
{
	try
	{
		if(aModel == model)
			return;
		
		//Clean up existing model if there is one
		try
		{
			if(model != null)
				model.close();
		}
		catch(Exception ee)
		{
			throw ee;
		}
		
		wizardDialog = null;
		wizard = null;
		model = aModel;
		treeModel = new ModelTreeModel(model);
		model.setItemFlag(0, true);		//Flag the first item
		model.addListener(this);
		tree.setModel(treeModel);
		
		bottomView.setModel(aModel);
		tabView.setModel(aModel);
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Import an existing model
 * */
protected void importModel()
{
	try
	{
		NewModelDialog dialog = new NewModelDialog();
		dialog.showDialog();
		
		if( dialog.isAccepted() == true )
		{
			String path = dialog.getModelName();
			
			DelayModel newModel = new DelayModel( path );
			
			reloadModelList();
			suppressEvents = true;
			modelList.setPreferredSelected( newModel.getName() );
			suppressEvents = false;
			
			loadModel(newModel);
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

@Override
public void stateChanged(ChangeEvent event)
{

}

protected void updateSelectedItems()
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		ArrayList<DelayItem> items = new ArrayList<DelayItem>();
		int maxSelected = countCombo.getSelectedIndex();
		int i=0;
		
		while( true )
		{
			if( i > maxSelected )
				break;
			
			DelayItem item = delayList.rows.get(i);
			items.add(item);
			
			i++;
			
			if( dummy == null )
				return;
		}
		
		bottomView.setItems(items);
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Handle item state changes
 * */
@Override
public void itemStateChanged(ItemEvent e)
{
	try
	{
		Object source = e.getSource();
		
		if( source != countCombo )
			return;
		
		currentIndex = 0;
		delayList.setStackCount(countCombo.getSelectedIndex() + 1);
		updateSelectedItems();
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

protected DatabaseConnection getDatabase()
{
	try
	{
		RefractionContext context = RefractionContext.getInstance();
		return context.getDatabase();
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
		return null;
	}
}

/**
 * Handle a general message
 * */
public void handleMessenger(Messenger.Message msg, Object source, Object data)
{
	try
	{
		if( msg == Messenger.Message.ProjectPolygonModified )
		{
			bottomView.refresh();
			tabView.refresh();
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

@Override
public void actionPerformed(ActionEvent e)
{
	try
	{
		if( listButton == e.getSource() )
		{
			importModel();
			return;
		}
		
		if( e.getSource() == helpButton )
			showAsciiComponent();
		
		if( e.getSource() == wizardButton )
			runWizard();
		
		if( e.getSource() == computeButton )
		{
			RefractionContext.getInstance().getPolygons().clear();
			RefractionContext.getInstance().updateProject();
			
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
		}
		
		if( e.getSource() == highlightCheck )
			delayList.setHighlighted(highlightCheck.isSelected());
		
		if( e.getSource() == renameButton )
		{
			RenameDialog dialog = new RenameDialog(model);
			dialog.showDialog();
			
			if( dialog.isAccepted() == true )
			{
				String name = dialog.getNewName();
				String newTitle = dialog.getNewTitle();
				model.rename(name, newTitle);
			}
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Build the left side
 * */
protected JComponent createLeftComponent()
{
	try
	{
		JTabbedPane tabs = new JTabbedPane();
		
		tabs.addTab(strings[27], 		//Tree panel
					createTreePanel());
		
		tabs.addTab(strings[29], 		//Items panel
					createItemsPanel());
		
		return tabs;
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
		return null;
	}
}

/**
 * Create a screen for the right side
 * */
protected JComponent createRightComponent()
{
	try
	{
		JTabbedPane tabs = new JTabbedPane();
		
		tabs.addTab(strings[50], tabView);					//Model tab
		tabView.panel.getCanvas().clear();
		
		delayList = new ModelPanel(4);
		tabs.addTab(strings[61], delayList);	//Delay panel
		
		return tabs;
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
		return null;
	}
}

/**
 * Build the settings panel
 * */
protected JComponent createSettingsPanel()
{
	try
	{
		LinearLayoutWidget totalLayout =
			LinearLayoutWidget.vert(0, null);
		
			radioGroup.add(firstRadio);
			radioGroup.add(secondRadio);
			radioGroup.add(thirdRadio);
			firstRadio.setSelected(true);
			firstRadio.addActionListener(this);
			secondRadio.addActionListener(this);
			thirdRadio.addActionListener(this);
		
		GridLayoutWidget velwidget =
			totalLayout.createGridLayoutWidget(3, strings[47], 0);

			velwidget.addSimple(0, firstRadio, firstValueField);
			velwidget.addSimple(1, secondRadio, rateField);
			velwidget.addSimple(2, thirdRadio, offsetField);
			
			firstValueField.setEnabled(firstRadio.isSelected());
			rateField.setEnabled(secondRadio.isSelected());
			offsetField.setEnabled(thirdRadio.isSelected());
			
		velwidget = totalLayout.createGridLayoutWidget(0, strings[37], 0);
			velwidget.addSimple(0, new JLabel(strings[31]), startField);
			velwidget.addSimple(1, new JLabel(strings[8]), endField);
			
		{
			String value1 = strings[0];
			LinearLayoutWidget widget =
				totalLayout.createVertical(0, strings[46], 0);
				widget.addComponent(new JLabel(value1, JLabel.CENTER), 0);
				widget.addComponent(zeroMeanCheck, 0);
				zeroMeanCheck.setSelected(true);
				widget.addHorzPair(new JLabel(strings[53]), 0,
				                     zeroMeanValueField, 10);
		}
			
		{
			String value1 = strings[15];
			LinearLayoutWidget widget =
				totalLayout.createVertical(0, strings[48], 0);
				widget.addComponent(new JLabel(value1, JLabel.CENTER), 0);
				widget.addComponent(tieCheck, 0);
				tieCheck.setSelected(false);
				widget.addHorzPair(new JLabel(strings[57]), 0,
									 tieValueField, 10);
		}
		
		totalLayout.addHorzPair(new JLabel(strings[16]), 0, titleField, 10);
		totalLayout.addComponent(showCheck, 0);
		
		//Add controls
		applyButton = totalLayout.createButton(strings[49], this, 0);
		
		totalLayout.addComponent(statusLabel, 0);
		totalLayout.addStretch(10);
		
		return totalLayout;
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
		return null;
	}
}

/**
 * Build the items panel
 * */
protected JComponent createItemsPanel()
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		LinearLayoutWidget widget =
			new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		boolean filled = true;	//False when the list was left early
		
		for(int i=1; i<=maxCount; i++)
		{
			String countStr = Integer.toString(i) + strings[5];
			
			try
			{
				countCombo.addItem(countStr);
			}
			catch(Exception ee)
			{
				throw ee;
			}

			if(dummy == null)
			{
				filled = false;
				break;
			}
		}
		
		if(filled)
		{
			countCombo.setSelectedIndex(2);
			countCombo.addItemListener(this);
			widget.addComponent(countCombo, 0);
			widget.addComponent(highlightCheck, 0);
			highlightCheck.setSelected(true);
			highlightCheck.addActionListener(this);
		}
		
		GridLayoutWidget grid = widget.createGridLayoutWidget(3, strings[60], 0);
			grid.addSimple(0, fixedRadio, scaledRadio);
			grid.addSimple(1, new JLabel(strings[12]), scaleField);
			modeGroup.add(fixedRadio);
			modeGroup.add(scaledRadio);
			scaledRadio.setSelected(true);
		
		Tools_FontChanger.changeSizeOfFont(widget, -2, null, true);
		
		panel.add(widget, strings[58]);
		
		return panel;
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
		return null;
	}
}	

/**
 * Build the component for the tree panel
 * */
protected JComponent createTreePanel()
{
	try
	{
		//Show the tree on top and the model view below
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		LinearLayoutWidget widget =
			LinearLayoutWidget.vert(0, null);

		LinearLayoutWidget subpanel =
			widget.createHorizontal(0, strings[14], 0);
			subpanel.addComponent(modelList, 10);
			modelList.listener().addListener(this);
			listButton = subpanel.createButton(strings[36], this, 0);

		//Add buttons
		LinearLayoutWidget buttonLayout = LinearLayoutWidget.horz(0, null);
		helpButton = buttonLayout.createButton(strings[26], this, 1);
		wizardButton = buttonLayout.createButton(strings[62], this, 1);
		renameButton = buttonLayout.createButton(strings[22], this, 1);
		computeButton = buttonLayout.createButton(strings[6], this, 0);
		widget.addComponent(buttonLayout, 0);
			
		//Add labels
		JLabel label = new JLabel(strings[10], JLabel.LEFT);
		label.setForeground(Color.blue);
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		widget.addComponent(label, 0);
		label = new JLabel(strings[20], JLabel.LEFT);
		label.setForeground(Color.blue);
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		widget.addComponent(label, 0);
		
		DelayModel emptyModel = new DelayModel();
		ModelTreeModel treeModel = new ModelTreeModel(emptyModel);
		
		tree = new JTree();
		tree.setModel(treeModel);
		tree.addMouseListener(this);
		
		treeScroll = new JScrollPane(tree);
		widget.addComponent(treeScroll, 10);
		
		pane.setTopComponent(widget);
		pane.setBottomComponent(bottomView);
		pane.setOneTouchExpandable(true);
		pane.setDividerLocation(.5);
		
		bottomView.panel.getCanvas().clear();
		bottomView.panel.getCanvas().setEventHandler(selection);
		selection.addListener(this);
		
		return pane;
	}
	catch(Exception ee)
	{	
		ExceptionMonitor.add(ee);
		return null;
	}
}

/**
 * Reload the model list
 * */
protected void reloadModelList()
{
	try
	{
		suppressEvents = true;
		ArrayList<String> names = DelayModel.listModelNames();
		
		modelList.setStringArray(names);
		suppressEvents = false;
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

/**
 * Run the wizard
 * */
protected void runWizard()
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		boolean created = false;
		
		if(wizardDialog == null)
		{
			wizard = new DelayWizard(model);
			ArrayList<WizardPage> pages = new ArrayList<WizardPage>();
			
			ElevationStep elevation = new ElevationStep(wizard);
			VelocityStep velocity = new VelocityStep(wizard);
			TieStep tie = new TieStep(wizard);
			ZeroMeanStep zeroMean = new ZeroMeanStep(wizard);
			
			try
			{
				pages.add(new WizardPage(elevation, strings[41], strings[42]));
				pages.add(new WizardPage(velocity, strings[32], strings[43]));
				pages.add(new WizardPage(tie, strings[44], strings[56]));
				pages.add(new WizardPage(zeroMean, strings[30], strings[52]));
			
				wizardDialog = new WizardDialog(pages, strings[23], 600, 550);
				created = true;
			}
			catch(Exception ee)
			{
				throw ee;
			}
		}
	
		//Prepare a reused wizard before showing the dialog
		if( !created || dummy == null )
		{
			wizard.prepare();
			wizard.show();
		}
	
		wizardDialog.showDialog();
		
		if(wizardDialog.accepted == false) //User cancelled
			return;
		
		try //Create model
		{
			wizard.apply();
			
			tabView.setModel(model);
			bottomView.setModel(model);
			model.rename(wizard.modelName, wizard.modelName);
			
			History history = 
				RefractionContext.getInstance().getProject().getHistory();
			history.addWithTime(strings[24] + wizard.modelName);	
			RefractionContext.getInstance().getProject().getHistory().add(
				wizard.getFirstEntry());
			RefractionContext.getInstance().getProject().getHistory().add(
				wizard.getSecondEntry());
			RefractionContext.getInstance().getProject().getHistory().add(
				wizard.getThirdEntry());
			
			if(wizard.type == DelayType.ZeroMean)
				RefractionContext.getInstance().getProject().getHistory().add(strings[19]);
		}
		catch(Exception ee)
		{
			throw ee;
		}
		
		try //Tie
		{
			if(wizard.type == DelayType.TieToAnother)
			RefractionContext.getInstance().getProject().getHistory().add(
				strings[7] + wizard.tieTarget);
		}
		catch(Exception ee)
		{
			throw ee;
		}
		
		History history = RefractionContext.getInstance().getProject().getHistory();		
		history.save();
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

@Override
public void mouseClicked(MouseEvent e)
{
	try
	{
		Point location = e.getLocationOnScreen();	//Get location on screen
		location = e.getPoint();					//Get location relative to tree
		TraceModel tModel = null;					//Selected trace model
		
		TreePath path = tree.getClosestPathForLocation(location.x, location.y);
		Object item = path.getLastPathComponent();
		
		if(item == null)
			return;
		
		if(item instanceof TraceModel)
			tModel = (TraceModel)item;
		
		if(item instanceof TraceLabel)
		{
			TraceLabel label = (TraceLabel)item;
			tModel = label.getModel();
		}
		
		if(tModel == null)
			return;
		
		if( 	tModel.getSource() != ModelSource.Elevation &&
				tModel.getSource() != ModelSource.Velocity)
			return;
		
		EditDialog dialog = new EditDialog(tModel, model);
		dialog.showDialog();
		
		if(dialog.isAccepted() == true)
		{
			double fixedDepth = dialog.getValue();
			LayerItem series = tModel.getSeries();
			DelayTimeModel seriesModel = dialog.getModel();
			
			model.applyEdit(
							seriesModel, 	//Model to compute
							series, 		//LayerItem for this item
							tModel,			//Trace model to update
							fixedDepth);	//Value from the dialog
				
			tabView.panel.repaint();
			bottomView.panel.repaint();
			updateAllItems();
			model.refresh(model.getName(), true);
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

@Override
public void mousePressed(MouseEvent e)
{
}

@Override
public void mouseReleased(MouseEvent e)
{
}

@Override
public void mouseEntered(MouseEvent e)
{
}

@Override
public void mouseExited(MouseEvent e)
{
}

@Override
public void expandAllRows(Object source, String title)
{
	int[] dummy = DelayTimeUtil.createGuard();
	
	try
	{
		tree.setModel(treeModel);
		for(int i=0; i<tree.getRowCount(); i++)
		{
			try
			{
				tree.expandRow(i);
			}
			catch(Exception ee)
			{
				throw ee;
			}
			
			if(dummy == null)
				return;
			
			if(dummy != null)
				continue;
		}
	}
	catch(Exception ee)
	{
		ExceptionMonitor.add(ee);
	}
}

private static final String[] strings;

//Decode the string table
static
{
	String[] decoded = new String[63];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char partLength = 'W';
	int pos = -1;
	int seed = 28;
	boolean lastBlock = false;
	
	while(true)
	{
		pos++;
		char[] chars = packed.substring(pos, Math.min(pos + partLength, packed.length())).toCharArray();
		
		for(int i=0; i<chars.length; i++)
		{
			int mask;
			
			switch(i % 7)
			{
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 42;
					break;
			}
			
			chars[i] = (char)(chars[i] ^ (seed ^ mask));
		}
		
		decoded[count++] = new String(chars).intern();
		
		if((pos += partLength) < packedLength)
		{
			partLength = packed.charAt(pos);
			continue;
		}
		
		if(lastBlock)
			break;
		
		//Continue with the second block
		packed = "";
		packedLength = "".length();
		partLength = '\u0007';
		pos = -1;
		seed = 94;
		lastBlock = true;
	}
	
	strings = decoded;
}
}
