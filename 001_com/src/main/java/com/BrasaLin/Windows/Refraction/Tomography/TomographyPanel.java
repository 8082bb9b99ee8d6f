package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay2;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.AxisPlot;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Shared.TablePanel;
import com.BrasaLin.Windows.Shared.ControlPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TomographyPanel extends JSplitPane implements ActionListener,GenericObjectListener.Listener,IParameterWidgetListener,com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame
{
	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble scratchEnsemble = new Ensemble();

	protected Ensemble modelledEnsemble = new Ensemble();

	protected JComboBox<String> smoothingCombo = new JComboBox<String>();
	protected EnsembleDisplay2 ensembleDisplay;
	protected  com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay ensembleInfoPanel;
	protected  com.BrasaLin.Windows.Ensemble.Sequence.SequenceEnsembleView sequenceView;
	protected  EnsembleWorker_Sequence sequenceWorker;

	protected AxisPlot firstParamWidget;
	protected AxisPlot upperWidget,lowerWidget;
	protected JLabel statusLabel = new JLabel(" ",SwingConstants.CENTER);
	protected com.BrasaLin.Windows.Java2D.UserEventHandler.MouseSelectionHandler selectionHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.MouseSelectionHandler();
	protected double pickX,pickY,pickVelocity;
	protected JCheckBox gatherCheckBox;
	protected MapPanel canvasPanel = new MapPanel(false);
	protected JButton resetButton;
	protected ImageLayer basemapPaintable = null;
	protected ImageLayer overlayPaintable = null;
	protected  com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler pointerTracker;
	protected KeyEventHandler keyHandler;

	protected JTextField velocityField = new JTextField(STRINGS[44]);
	protected JButton eikonalButton;
	protected JButton vnsButton;

	protected LinearLayoutWidget sideLayout;

	protected TablePanel leftPanel;
	protected TablePanel rightPanel;

	protected MapPanel velocityPanel = new MapPanel(false);
	protected SliderWidget pickLayer;
	protected  com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractivePickLayer eikonalSolver = new  com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractivePickLayer();
	protected EikonalSolver eikonalSolverRef;
	protected  com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver vnsSolver;
	protected  com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractivePickLayer selectedLayer = null;
	protected float[] firstBuffer = new float[100];
	protected float[] secondBuffer = new float[100];


	public TomographyPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			eikonalSolver.editable = false;
			RefractionContext.singleton();
			setLeftComponent(buildSequencePanel());
			setRightComponent(buildDisplayPanel());
			loadOverlays();
			refreshCanvas();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	@Override public String frameTitle()
	{
		return STRINGS[6];
	}
	@Override public String frameDescription()
	{
		return STRINGS[40];
	}
	@Override public String frameCategory()
	{
		return STRINGS[38];
	}
	@Override public boolean isFrameEnabled()
	{
		return true;
	}
	public void rebuildView()
	{
		try
		{
			RefractionContext ctx = RefractionContext.singleton();
			ctx.modelBuilder().applySettings(ctx.modelSettings());
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	protected JComponent buildControlPanel()
	{
		try
		{
			int i;
			LinearLayoutWidget plPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			gatherCheckBox = new JCheckBox(STRINGS[25]);
			if(RefractionContext.singleton().is3D() == false)
			{
				gatherCheckBox.setSelected(false);
				gatherCheckBox.setEnabled(false);
			}
			else
			{
				LinearLayoutWidget subPanel = plPanel.createVertical(3,STRINGS[8],0);

				subPanel.addComponent(gatherCheckBox,0);
				subPanel.createLabel(STRINGS[42],0,0);
				SparseCmpGatherManager gManager = RefractionContext.singleton().gatherManager();
				gatherCheckBox.setSelected(gManager.valid());
				gatherCheckBox.setEnabled(gManager.valid());
				gatherCheckBox.addActionListener(this);

			}

			eikonalButton = new JButton(STRINGS[11]);
			eikonalButton.addActionListener(this);

			vnsButton = new JButton(STRINGS[35]);
			vnsButton.addActionListener(this);


			velocityField.addActionListener(this);
			GridLayoutWidget glayout = plPanel.createGridLayoutWidget(0,STRINGS[23],0);
			glayout.addSimple(0,new JLabel(STRINGS[34]),velocityField);
			glayout.addSimple(1,new JLabel(" "),eikonalButton);
			glayout.addSimple(2,new JLabel(" "),vnsButton);


			LinearLayoutWidget hlayout = plPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,STRINGS[17],0);
			smoothingCombo.addItem(STRINGS[33]);
			if(RefractionContext.singleton().is3D())
			{
				for(i = 1; i < 11; i++)
				{
					int ts = i * 2 + 1;
					String temp = String.format(STRINGS[29], ts, ts);
					smoothingCombo.addItem(temp);
				}
			}
			else
			{
				for(i = 1; i < 11; i++)
				{
					int ts = i * 2 + 1;
					String temp = String.format(STRINGS[1], ts);
					smoothingCombo.addItem(temp);
				}
			}

			smoothingCombo.setSelectedIndex(1);
			hlayout.addComponent(smoothingCombo,10);

			plPanel.createLabel(STRINGS[31],2,0);
			plPanel.createLabel(STRINGS[26],2,0);

			canvasPanel.setToolOptions(false,false);
			canvasPanel.setScrollable(true);
			plPanel.addComponent(canvasPanel,10);


			LinearLayoutWidget llayout = plPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			resetButton = llayout.createButton(STRINGS[43],this,0);
			llayout.addStretch(10);



			pointerTracker = new  com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler(1);
			pointerTracker.addListener(this);

			keyHandler = new KeyEventHandler();
			keyHandler.addListener(this);

			return plPanel;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}
	protected JComponent buildSequencePanel()
	{
		try
		{
			sequenceView = new  com.BrasaLin.Windows.Ensemble.Sequence.SequenceEnsembleView(STRINGS[39],EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceView.worker();
			sequenceWorker.addListener(this);


			LinearLayoutWidget llayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			ensembleInfoPanel = new  com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay(null);

			ensembleInfoPanel.setHeaderOptions(false,true);
			ensembleInfoPanel.setAutoUpdate(true);
			ensembleInfoPanel.buildLayout();

			llayout.addComponent(ensembleInfoPanel,0);
			llayout.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(llayout,-2,null,true);

			ControlPanel tabs = new ControlPanel();
			tabs.addTab(com.BrasaLin.Tools.ButtonDescriptor.Basemap,buildControlPanel(),STRINGS[50]);
			tabs.addTab(com.BrasaLin.Tools.ButtonDescriptor.Sequence,sequenceView,STRINGS[32]);
			tabs.addTab(com.BrasaLin.Tools.ButtonDescriptor.Wiggle,llayout,STRINGS[45]);
			return tabs;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}
	protected JComponent buildEnsemblePanel()
	{
		try
		{
			LinearLayoutWidget plPanel = LinearLayoutWidget.vert(0,null);
			LinearLayoutWidget hlayout = plPanel.createHorizontal(0,null,0);

			firstParamWidget = new AxisPlot(STRINGS[18],STRINGS[21]);
			firstParamWidget.changeNotifier().addListener(this);
			hlayout.addComponent(firstParamWidget,2);

			pickLayer = new SliderWidget(this,STRINGS[15],STRINGS[16],0,3000.0,1000.0,22000.0);
			hlayout.addComponent(pickLayer,3);

			ensembleDisplay = new EnsembleDisplay2(1);
			ensembleDisplay.setTraceRange(0,0);
			ensembleDisplay.displayMode = 0;
			ensembleDisplay.setSortKey(com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey.TraceHeader);
			ensembleDisplay.setAnnotationHeader(STRINGS[51],STRINGS[30]);
			ensembleDisplay.linkInfoPanel(ensembleInfoPanel);

			plPanel.addComponent(statusLabel,0);

			plPanel.addComponent(ensembleDisplay,10);
			ensembleDisplay.initDisplay();

			ensembleDisplay.setEventHandler(0,selectionHandler);
			selectionHandler.addListener(this);


			return plPanel;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}
	protected JComponent buildVelocityPanel()
	{
		try
		{
			LinearLayoutWidget plPanel = LinearLayoutWidget.vert(0,null);
			LinearLayoutWidget hlayout = plPanel.createHorizontal(0,null,0);

			lowerWidget = new AxisPlot(STRINGS[0],STRINGS[24]);
			lowerWidget.changeNotifier().addListener(this);
			hlayout.addComponent(lowerWidget,2);

			upperWidget = new AxisPlot(STRINGS[48],STRINGS[24]);
			upperWidget.changeNotifier().addListener(this);
			hlayout.addComponent(upperWidget,2);




			velocityPanel.setScrollable(false);
			plPanel.addComponent(velocityPanel,10);

			return plPanel;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}
	protected JComponent buildDisplayPanel()
	{
		try
		{
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitter.setLeftComponent(buildEnsemblePanel());
			splitter.setRightComponent(buildVelocityPanel());

			return splitter;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}
	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			if(widget == pickLayer)
			{
				selectionHandler.shiftEnabled = pickLayer.isCheckSelected();
				selectionHandler.shiftVelocity = pickLayer.getDoubleValue();

				 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();

				if(model.currentLayer() != null)
				{
					model.currentLayer().reductionEnabled = pickLayer.isCheckSelected();
					model.currentLayer().reductionVelocity = pickLayer.getDoubleValue();
				}

				refreshData(false);
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected void loadOverlays()
	{
		try
		{
			basemapPaintable = com.BrasaLin.Refraction.ResourceLoader.loadImage(STRINGS[14],STRINGS[13]);
			overlayPaintable = com.BrasaLin.Refraction.ResourceLoader.loadImage(STRINGS[49],STRINGS[13]);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	protected void refreshCanvas()
	{
		try
		{
			MapCanvas canvas = canvasPanel.canvas();

			canvas.removeAllLayers();

			canvas.resetZoom();
			if(basemapPaintable != null) canvas.addLayer(basemapPaintable,-9999);
			if(overlayPaintable != null) canvas.addLayer(overlayPaintable,-9999);
			if(gatherCheckBox != null && gatherCheckBox.isSelected())
			{
				SparseCmpGatherManager gManager = RefractionContext.singleton().gatherManager();
				if(gManager.size() > 0)
				{
					 com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable mgr = new  com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable(gManager);
					canvas.addLayer(mgr,-9999);
				}
			}

			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
			canvas.addLayer(model,-9999);

			canvas.axes().setMode(com.BrasaLin.Windows.Java2D.AxisGrid.AxisMode.Basemap);

			canvas.refreshView();
			canvas.resetZoom();
			canvas.zoomToData();
			canvas.addClickHandler(pointerTracker);
			canvas.addKeyHandler(keyHandler);

		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	public void runEikonalSolver()
	{
		try
		{
			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
			int numbPicks = model.pickCount();
			if(numbPicks < 1)
			{
				JOptionPane.showMessageDialog(null,STRINGS[3],"",JOptionPane.ERROR_MESSAGE);
				return;
			}
			model.commitPicks();

			if(eikonalSolverRef == null) eikonalSolverRef = new EikonalSolver(EikonalSolver.EikonalMethod.Eikonal3D,EikonalSolver.EikonalPickMode.InteractivePicks);
			eikonalSolverRef.solve();
			if(eikonalSolverRef.completed == false) return;
			SharedApplicationData.singleton().getComponentManager().showComponent(TomographyInfoWindow.class.getName(),STRINGS[52],STRINGS[12],true);
			Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.EikonalModelChanged,this,eikonalSolverRef.resultModel());
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	public void runVnsSolver()
	{
		try
		{
			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
			int numbPicks = model.pickCount();
			if(numbPicks < 1)
			{
				JOptionPane.showMessageDialog(null,STRINGS[47],"",JOptionPane.ERROR_MESSAGE);
				return;
			}
			model.commitPicks();
			if(vnsSolver == null) vnsSolver = new  com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver(com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver.VnsPickMode.InteractivePicks);
			vnsSolver.invert();
			if(vnsSolver.inverted == false) return;
			SharedApplicationData.singleton().getComponentManager().showComponent( com.BrasaLin.Windows.Refraction.Tomography.VNS.TraceDisplay.class.getName(),STRINGS[10],STRINGS[5],true);
			Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.TomoVNSModelChanged,this,vnsSolver.invertedModel());
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == velocityField)
			{
				refreshData(true);
				return;
			}
			if(e.getSource() == vnsButton) runVnsSolver();
			if(e.getSource() == eikonalButton) runEikonalSolver();
			if(e.getSource() == resetButton)
			{
				//For the Tomography panel, the Reset button first deletes any picks, then resets the raw data
				 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
				model.clearPicks();

				sourceEnsemble.clearTraces(true);
				refreshData(true);
				refreshCanvas();

			}
			if(e.getSource() == gatherCheckBox) refreshCanvas();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	public void updateEnsembleView()
	{
		try
		{
			double velocity = Tools_Widget.extractDouble(velocityField,2000.0,100.0,22000.0);
			ensembleDisplay.setReduction(true, 0.0, velocity);
			ensembleDisplay.setEnsemble(0,modelledEnsemble);
			ensembleDisplay.setScaling(0,true, 0.0, 0.0,true, 0.0, 0.0);
			ensembleDisplay.fitView();

			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
			if(model.currentLayer() != null)
			{
				model.currentLayer().preparePoints();
				model.currentLayer().updateGeometry();
				ensembleDisplay.addPickLayer(0,model.currentLayer(),1000);
			}
			ensembleDisplay.repaintTraces();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	protected void refreshData(boolean refreshDisplay)
	{
		try
		{
			if(sourceEnsemble == null)
			{
				modelledEnsemble = null;
			}
			else
			{
				sourceEnsemble.copyToOtherEnsemble(scratchEnsemble);
				modelledEnsemble = sequenceWorker.work(scratchEnsemble);
			}
			applyShiftCorrection();

			if(refreshDisplay)
			{
				updateEnsembleView();
			}
			else
			{
				ensembleDisplay.refreshTraces();
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	protected void applyShiftCorrection()
	{
		try
		{
			if(modelledEnsemble == null) return;
			if(modelledEnsemble.dictionary().containsEntry(STRINGS[28],STRINGS[4]) == false) return;
			int offsetIndex = modelledEnsemble.dictionary().getEntryIndex(STRINGS[28],STRINGS[4]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[22],STRINGS[46]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[22],STRINGS[37]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[22],STRINGS[13]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[2],STRINGS[46]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[2],STRINGS[37]);
			modelledEnsemble.dictionary().getEntryIndex(STRINGS[2],STRINGS[13]);

			if(pickLayer.isCheckSelected())
			{
				float shift;
				double velocity = pickLayer.getDoubleValue();
				for(int i = 0; i < modelledEnsemble.traceCount(); i++)
				{
					FloatArrayWrapper data = modelledEnsemble.trace(i).data();
					double offset = modelledEnsemble.trace(i).header().getDouble(offsetIndex);
					shift =(float)(1000.0 * offset / velocity);
					data.addShiftToFirstSampleCoord(0.0f -  shift);
				}
			}

		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public void updateSelection(boolean all,boolean forceColor)
	{
		try
		{
			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();

			MapCanvas canvas = velocityPanel.canvas();
			velocityPanel.setHorizontalLabel(STRINGS[41]);
			velocityPanel.setVerticalLabel(STRINGS[27]);

			 com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable highlight = new  com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable();
			highlight.showLines = true;
			highlight.showLabels = true;
			canvas.removeAllLayers();
			canvas.addLayer(highlight,2000);


			if(forceColor == false && selectedLayer == model.currentLayer()) { }
			else
			{
				selectedLayer = model.currentLayer();
				if(selectedLayer != null)
				{
					selectedLayer.preparePoints();
					if(selectedLayer.hasPoints())
					{
						selectedLayer.color = Color.RED;
						selectedLayer.updateGeometry();
					}
				}
			}

			if(selectedLayer != null) canvas.addLayer(selectedLayer,2001);


			if(all)
			{
				selectionHandler.copyPointsTo(eikonalSolver,true);
				eikonalSolver.preparePoints();
				if(eikonalSolver.hasPoints()) canvas.addLayer(eikonalSolver,2000);
			}
			canvas.axes().setMode(com.BrasaLin.Windows.Java2D.AxisGrid.AxisMode.Inverted);
			canvas.refreshView();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	public void handleGenericObjectListener(Object source, Object payload)
	{
		int s;
		try
		{
			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();

			if(source == selectionHandler)
			{
				statusLabel.setText(" ");
				if(selectionHandler.tracking)
				{
					if(selectionHandler.isValidPosition())
					{
						statusLabel.setForeground(Color.blue);
						s = (int)selectionHandler.currentValue();
						String temp = String.format(STRINGS[7], s);
						statusLabel.setText(temp);
					}
					else
					{
						statusLabel.setForeground(Color.red);
						statusLabel.setText(selectionHandler.statusMessage());
					}
					updateSelection(true,false);
				}
				if(selectionHandler.released)
				{
					if(model.currentLayer() != null)
					{
						selectionHandler.copyPointsTo(model.currentLayer(),false);
						selectionHandler.clearPoints();
						model.layerModified();
					}
					updateSelection(false,true);
					updateEnsembleView();
				}
			}
			if(source == lowerWidget)
			{
				velocityPanel.canvas().axes().setHorizontalRange(lowerWidget.rangeStart(),lowerWidget.rangeEnd(),lowerWidget.rangeStep());
				velocityPanel.canvas().refreshView();
				return;
			}
			if(source == upperWidget)
			{
				velocityPanel.canvas().axes().setVerticalRange(upperWidget.rangeStart(),upperWidget.rangeEnd(),upperWidget.rangeStep());
				velocityPanel.canvas().refreshView();
				return;
			}
			if(source == firstParamWidget)
			{
				ensembleDisplay.applyAxisRange(firstParamWidget.rangeStart(),firstParamWidget.rangeEnd(),firstParamWidget.rangeStep());
				return;
			}
			if(source == sequenceWorker)
			{
				if(sequenceWorker.status.modified) refreshData(false);
				return;
			}
			if(source == keyHandler)
			{
				if(keyHandler.keyCode == KeyEvent.VK_R)
				{
					model.resetAt(keyHandler.mouseX, keyHandler.mouseY);
					sourceEnsemble.clearTraces(true);
					refreshData(true);
					refreshCanvas();

					canvasPanel.canvas().repaint();
				}
				return;
			}
			if(source == pointerTracker)
			{
				handlePick();
				return;
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	public void handlePick()
	{
		int bin;
		try
		{
			pickX = pointerTracker.worldX;
			pickY = pointerTracker.worldY;

			if(gatherCheckBox.isSelected())
			{
				SparseCmpGatherManager gManager = RefractionContext.singleton().gatherManager();
				gManager.selectNearestCMP(pointerTracker.worldX,pointerTracker.worldY,sourceEnsemble);
				pickX = gManager.cmpX;
				pickY = gManager.cmpY;
				RefractionContext.singleton().prepareGather(sourceEnsemble,true,true);
				RefractionContext.singleton().correctGather(sourceEnsemble);
			}
			else if(RefractionContext.singleton().is3D())
			{
				Grid3D_Conversion grid = RefractionContext.singleton().grid3D();
				grid.setWorldLocation(pointerTracker.worldX,pointerTracker.worldY);
				bin = smoothingCombo.getSelectedIndex();

				sourceEnsemble.clearTraces(false);
				RefractionContext.singleton().ensemble_Bin3D(sourceEnsemble,grid.gridI,grid.gridJ,bin,true);
			}
			else
			{
				com.BrasaLin.Math.GridBinIndexer Grid = RefractionContext.singleton().grid2D();
				bin = Grid.binAt(pointerTracker.worldX,pointerTracker.worldY);
				int binMode = smoothingCombo.getSelectedIndex();

				pickX = Grid.binX(bin);
				pickY = Grid.binY(bin);

				sourceEnsemble.clearTraces(false);
				RefractionContext.singleton().ensemble_Bin2D(sourceEnsemble,bin,binMode,true);
			}


			 com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel model = RefractionContext.singleton().interactiveModel();
			double radius = 50.0;
			if(RefractionContext.singleton().units_feet())
			{
				radius = 50.0;
			}

			pickVelocity = interpolateVelocity(pickX,pickY);
			model.selectLocation(pickX,pickY,pickVelocity,radius);
			if(model.currentLayer() != null)
			{
				model.currentLayer().reductionEnabled = pickLayer.isCheckSelected();
				model.currentLayer().reductionVelocity = pickLayer.getDoubleValue();
			}




			refreshData(true);
			MapCanvas canvas = canvasPanel.canvas();
			canvas.clearCache();
			canvas.repaint();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	// Inverse-distance weighted average of the receiver and shot table values, skipping rows flagged in the boolean column
	protected double interpolateVelocity(double x, double y)
	{
		try
		{

			// the small starting weight avoids a division by zero when no row contributes
			double sum = 0.0, weight = 1e-50,tempX,tempY,dist,value,velocity;
			int r,c,s;

			for(int i = 1; i <= 2; i++)
			{
				Table_Abstract table = RefractionContext.singleton().receiverTable();
				if(i == 2) table = RefractionContext.singleton().shotTable();

				r = table.column_indexOfColumn(STRINGS[9]);
				c = table.column_indexOfColumn(STRINGS[19]);
				s = table.column_indexOfColumn(STRINGS[36]);
				int p = table.column_indexOfColumn(STRINGS[20]);

				for(int j = 0; j < table.row_count(); j++)
				{
					if(!table.getBool(j,p))
					{
						tempX = x - table.getDouble(j,r);
						tempY = y - table.getDouble(j,c);
						dist = tempX * tempX + tempY * tempY;
						velocity = table.getDouble(j,s);
						value = 1.0 /(1.0 + dist * dist);

						sum += value * velocity;
						weight += value;
					}
				}
			}
			return sum / weight;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return 0.0;
		}
	}
	private static final String[] STRINGS;
	// Decodes the packed string table
	static
	{
		String[] values = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		outer:
		while(true)
		{
			int key = 46;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int pass = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int k = 0; k < chars.length; k++)
				{
					int mask;
					switch(k % 7)
					{
						case 0:
							mask = 75;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 116;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 67;
							break;
						default:
							mask = 89;
							break;
					}
					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				values[count++] = decoded;
				if(pass == 0)
				{
					if((pos += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(pos);
					}
					else
					{
						break outer;
					}
				}
				else
				{
					if((pos += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0005';
					pos = -1;
				}
				key = 59;
				pos++;
				chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
				pass = 0;
			}
		}
		STRINGS = values;
	}
}
