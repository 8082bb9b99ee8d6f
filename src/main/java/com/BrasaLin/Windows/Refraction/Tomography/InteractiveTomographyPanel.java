/*
 * Builds an interactive refraction-tomography window in which the user picks a location on a
 * basemap, sees the gathered traces there after sequence processing and optional linear-moveout
 * reduction, and commits velocity picks into the shared model session. Map clicks go to
 * handlePick, which fills inputEnsemble and sets a pick. updateEnsemble then copies that ensemble,
 * runs the sequence worker and shifts traces into resultEnsemble for the trace view. Pick events
 * from the trace view flow through handleGenericObjectListener into the model session and the
 * model basemap. The run buttons prepare the session and hand its picks to an eikonal or a VNS
 * solver.
 */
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
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelPaintable;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelSession;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.StaticsCorrector;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Split pane whose left side holds the control, sequence and display tabs, and whose right side
 * holds the trace view next to the model basemap; it is the listener for its own buttons, range
 * widgets, pick handlers and sequence worker.
 */
public class InteractiveTomographyPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrame {

	/**
	 * Raw traces collected at the current pick location; updateEnsemble never processes them
	 * directly, only copies them.
	 */
	protected Ensemble inputEnsemble = new Ensemble();
	/**
	 * Scratch copy refilled from inputEnsemble on each update, so that repeated sequence runs
	 * always start from the raw traces.
	 */
	protected Ensemble workingEnsemble = new Ensemble();
	/**
	 * Output of the sequence worker, shifted by applyTraceShifts and shown in the trace view; it
	 * is set to null when inputEnsemble is null.
	 */
	protected Ensemble resultEnsemble = new Ensemble();

	/**
	 * Aperture choices; the selected index is passed unchanged to the binning calls in handlePick.
	 */
	protected JComboBox<String> sizeCombo = new JComboBox<String>();
	protected EnsembleTraceGraph ensembleView;
	protected ColorEnsembleWidget ensembleBasePanel;
	protected SequencePanel sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected RangeInputWidget scaleWidget;
	protected RangeInputWidget minOffsetWidget;
	protected RangeInputWidget maxOffsetWidget;
	
	protected JLabel statusLabel = new JLabel(" ",0);
	/**
	 * Pick handler on the trace view; it carries the linear-moveout settings and the in-progress
	 * pick that is copied into the paintables.
	 */
	protected PickHandler mouseHandler = new PickHandler();
	
	/**
	 * Location of the last basemap pick, snapped to a CMP or cell where handlePick does so, and
	 * the velocity interpolated there by computeVelocity.
	 */
	protected double pickX,pickY,pickVelocity;
	protected JCheckBox showSeismicBox;
	protected MapPanel basemapPanel = new MapPanel(false);
	protected JButton resetButton;
	
	protected PaintableLayer sourceLayer = null;
	protected PaintableLayer receiverLayer = null;

	/**
	 * Left-click handler on the control basemap whose events trigger handlePick.
	 */
	protected ClickHandler pickTool;
	/**
	 * Key handler on the control basemap; pressing R sets the session selection at its
	 * coordinates.
	 */
	protected KeyHandler rectangleTool;

	protected JTextField velocityField = new JTextField(labels[31]);
	protected JButton runEikonalButton;
	protected JButton runVnsButton;

	
	protected LinearLayoutWidget controlPanel;
	protected TabbedLayoutWidget topPanel;
	protected TabbedLayoutWidget bottomPanel;
	protected MapPanel modelBasemapPanel = new MapPanel(false);
	protected SliderWidget velocitySlider;
	
	/**
	 * Preview of the pick being dragged, hidden until updateModelPaintables copies the handler
	 * state into it.
	 */
	protected ModelPaintable pickPaintable = new ModelPaintable();

	protected TomographyWindow eikonalSolver;
	protected StaticsCorrector vnsSolver;
	/**
	 * Model paintable last built for the model basemap; comparing it by reference with the session
	 * paintable decides whether a rebuild is needed.
	 */
	protected ModelPaintable currentModelPaintable = null;

	protected float[] primaryBuffer = new float[100];
	protected float[] secondaryBuffer = new float[100];

	// Decodes the packed label table when the class is loaded.
	private static final String[] labels;
	static {
		String[] data = new String[53];
		int dataIndex = 0;
		String cryptic = "";
		int l = cryptic.length();
		int blockSize = 20;
		int offset = 92;
		boolean lastPart = false;
		int i = -1;
		// Each pass cuts the packed text into blocks: the first block length is preset, and after
		// each block the character just past it gives the length of the next one, skipped by the
		// i++ at the top of the loop; a pass ends once that position reaches the end of the text.
		while (true) {
			i++;
			char[] chs = cryptic.substring(i, Math.min(i + blockSize, cryptic.length())).toCharArray();
			for (int k = 0; k < chs.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 73;
					break;
				default:
					mask = 17;
					break;
				}
				// Each character is XORed with the pass offset combined with a mask that repeats
				// every seven positions within its block.
				chs[k] = (char) (chs[k] ^ (offset ^ mask));
			}
			data[dataIndex++] = new String(chs).intern();
			i += blockSize;
			if (i < l) {
				blockSize = cryptic.charAt(i);
				continue;
			}
			// Exactly two passes run: after the first, the text, starting block length and offset
			// are replaced with the second set, and the loop breaks when the second pass ends.
			if (lastPart) {
				break;
			}
			cryptic = "";
			l = cryptic.length();
			blockSize = 10;
			i = -1;
			offset = 12;
			lastPart = true;
		}
		labels = data;
	}

	
	public InteractiveTomographyPanel() {
		
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			
			// The pick preview stays hidden until a pick is in progress.
			this.pickPaintable.visible = false;
			RefractionSession.getInstance();
			
			// The left side must be built first, because createSequencePanel creates
			// ensembleBasePanel, showSeismicBox, pickTool and rectangleTool, and createTracePanel
			// and refreshMap read those fields.
			this.setLeftComponent( this.createSequencePanel() );
			this.setRightComponent( this.createSplitPanel() );

			// The layers are created before refreshMap, which adds them to the canvas only if they
			// are non-null.
			this.initLayers();
			this.refreshMap();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refresh() {
		try {

			RefractionSession session = RefractionSession.getInstance();
			// Re-shows the session's active view through its window manager instead of redrawing
			// this panel's widgets.
			session.getWindowManager().show(session.getActiveView());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JComponent createControlPanel() {

		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// The checkbox is created in both branches, so later isSelected calls in refreshMap
			// and handlePick always have an object to read; only the branch with gathers attaches
			// a listener.
			this.showSeismicBox = new JCheckBox( labels[21] );
			
			if ( RefractionSession.getInstance().hasGathers() ) {
				LinearLayoutWidget source = panel.createVertical(3, labels[23], 0);
				source.addComponent(this.showSeismicBox,0);
				source.createLabel(labels[26],0,0);
				
				SparseCmpGatherManager gathers = RefractionSession.getInstance().getGatherManager();
				// The checkbox is ticked and enabled only when the gather manager reports valid
				// gathers.
				this.showSeismicBox.setSelected( gathers.valid() );
				this.showSeismicBox.setEnabled( gathers.valid() );
				this.showSeismicBox.addActionListener(this);
				
			} else {
				this.showSeismicBox.setSelected(false);
				this.showSeismicBox.setEnabled(false);
			}
			
			this.runEikonalButton = new JButton(labels[30]);
			this.runEikonalButton.addActionListener(this);

			this.runVnsButton = new JButton(labels[0]);
			this.runVnsButton.addActionListener(this);
			
			this.velocityField.addActionListener(this);
			
			GridLayoutWidget vels = panel.createGridLayoutWidget(0, labels[33], 0);
			vels.addSimple(0, new JLabel(labels[41]), velocityField);		
			vels.addSimple(1, new JLabel(" "), runEikonalButton);		
			vels.addSimple(2, new JLabel(" "), runVnsButton);

			
			LinearLayoutWidget sizeWidget = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,labels[1],0);
			// Index 0 is a fixed first entry; indices 1 to 10 are apertures nn = 2*hs + 1, giving
			// 3, 5, …, 21, formatted as nn by nn when gathers exist and as a single nn otherwise.
			this.sizeCombo.addItem(labels[2]);
			if ( RefractionSession.getInstance().hasGathers() ) {
				for (int hs=1;hs<11;hs++) {
					int nn = 2*hs + 1;
					this.sizeCombo.addItem( String.format(labels[50],nn,nn));
				}
			} else {
				
				for (int hs=1;hs<11;hs++) {
					int nn = 2*hs + 1;
					this.sizeCombo.addItem( String.format(labels[5],nn));			
				}				
			}

			// Index 1 selects the smallest aperture, 3, by default.
			this.sizeCombo.setSelectedIndex(1);
			sizeWidget.addComponent(this.sizeCombo,10);
			
			panel.createLabel(labels[9],2,0);
			
			panel.createLabel(labels[37],2,0);
			
			this.basemapPanel.setAxesVisible(false,false);
			this.basemapPanel.setAxisVisible(true);
			panel.addComponent(this.basemapPanel,10);
			
			LinearLayoutWidget reset = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			this.resetButton = reset.createButton(labels[51],this,0);
			reset.addStretch(10);
			
			// The pick tools are created here but attached to the canvas only in refreshMap.
			this.pickTool = new ClickHandler(MouseEvent.BUTTON1);
			this.pickTool.addListener(this);
			
			this.rectangleTool = new KeyHandler();
			this.rectangleTool.addListener(this);

			return panel;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createSequencePanel() {
		
		try {
			// The sequence worker's listener is this panel; a change reported by the worker
			// re-runs updateEnsemble.
			this.sequenceWidget = new SequencePanel(labels[11],EnsembleWorker_Sequence.SequenceType.Interactive);
			this.sequenceWorker = this.sequenceWidget.getWorker();
			this.sequenceWorker.addListener(this);
			
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			// The color widget is created here and later passed to the trace view in
			// createTracePanel, which therefore must run after this method.
			this.ensembleBasePanel = new ColorEnsembleWidget(null);
			this.ensembleBasePanel.setColorChecks(false, true);
			this.ensembleBasePanel.setEnabledCheck(true);
			this.ensembleBasePanel.selectCustomCount();
			panel.addComponent(this.ensembleBasePanel,0);
			
			panel.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			
			TabbedLayoutWidget picksPanel = new TabbedLayoutWidget();
			
			// The control panel is built inside this call, so every field it sets exists once
			// createSequencePanel returns.
			picksPanel.addTab(ButtonKind.Basemap,this.createControlPanel(),labels[25]);
			picksPanel.addTab(ButtonKind.Sequence,this.sequenceWidget,labels[44]);			
			picksPanel.addTab(ButtonKind.Wiggle,panel,labels[29]);
			
			return picksPanel;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createTracePanel() {

		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);			
			LinearLayoutWidget north = panel.createHorizontal(0, null, 0);
			
			this.scaleWidget = new RangeInputWidget(labels[14],labels[47]);
			// Scale changes reach handleGenericObjectListener and are passed to
			// ensembleView.setScale.
			this.scaleWidget.getListeners().addListener(this);		
			north.addComponent(scaleWidget,2);
			
			// The slider's check state and value drive the linear-moveout reduction through
			// handleParameterWidgetChanged and applyTraceShifts.
			this.velocitySlider = new SliderWidget(this,labels[24],labels[46],0,3000.0,1000.0,22000.0);
			north.addComponent(velocitySlider,3);
			
			this.ensembleView = new EnsembleTraceGraph(1);
			this.ensembleView.setMargins(0, 0);
			this.ensembleView.activeIndex = 0;
			this.ensembleView.setSortKey(EnsembleSortKey.TraceHeader);
			this.ensembleView.setAxisHeader(labels[15],labels[18]);
			this.ensembleView.setColorWidget(this.ensembleBasePanel);

			panel.addComponent(this.statusLabel, 0);
			panel.addComponent(this.ensembleView, 10);
			
			ensembleView.refresh();
			// Handler slot 0 receives picks on the trace view; its events arrive in
			// handleGenericObjectListener with the mouse handler as source.
			this.ensembleView.setHandler(0,this.mouseHandler);
			mouseHandler.addListener(this);

			return panel;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}		
	}

	protected JComponent createOffsetPanel() {

		try {
			
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget north = panel.createHorizontal(0, null, 0);
			
			// In handleGenericObjectListener this widget sets the model basemap's vertical range,
			// and the next one sets its horizontal range.
			this.maxOffsetWidget = new RangeInputWidget(labels[16],labels[38]);
			this.maxOffsetWidget.getListeners().addListener(this);			
			north.addComponent(this.maxOffsetWidget,2);

			this.minOffsetWidget = new RangeInputWidget(labels[45],labels[38]);
			this.minOffsetWidget.getListeners().addListener(this);			
			north.addComponent(this.minOffsetWidget,2);

			this.modelBasemapPanel.setAxisVisible(false);
			panel.addComponent(this.modelBasemapPanel,10);

			return panel;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}		
	}
	
	protected JComponent createSplitPanel() {
		
		try {
			JSplitPane splitHorPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			JComponent leftPanel = this.createTracePanel();
			splitHorPanel.setLeftComponent(leftPanel);
			
			JComponent rightPanel = this.createOffsetPanel();
			splitHorPanel.setRightComponent(rightPanel);
			
			return splitHorPanel;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}		
		
	}

	public void handleParameterWidgetChanged(Object source) {
		try {
			
			// Keeps the pick handler and the session paintable on the same moveout velocity as the
			// displayed traces, so picks and the model overlay line up with the shifted data.
			if ( source == velocitySlider ) {
				mouseHandler.linearMoveoutOn = velocitySlider.isCheckSelected();
				mouseHandler.linearMoveoutVelocity = velocitySlider.getDoubleValue();
				ModelSession session = RefractionSession.getInstance().getModel();
				if (session.getPaintable() != null) {
					session.getPaintable().shiftEnabled = velocitySlider.isCheckSelected();
					session.getPaintable().shiftVelocity = velocitySlider.getDoubleValue();			
				}			
				// Passing false re-runs processing and shifts but only refreshes the view, without
				// rebinding the ensemble or rebuilding the model overlay.
				this.updateEnsemble(false);	
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void initLayers() {
		
		try {
			
			// Builds the source and receiver layers from the session tables; on failure the fields
			// stay null and refreshMap skips them.
			this.sourceLayer = com.BrasaLin.Refraction.ColumnValidator.createLayer(
					labels[6],
					labels[35]);
			
			this.receiverLayer = com.BrasaLin.Refraction.ColumnValidator.createLayer(
					labels[32],
					labels[35]);
						
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void refreshMap() {
		try {
			
			MapCanvas canvas = this.basemapPanel.getCanvas();
			// The canvas is cleared and rebuilt in full on every call: source and receiver layers,
			// gathers when the checkbox is ticked and any exist, then the model session.
			canvas.clearLayers();
			canvas.resetView();
			if (this.sourceLayer != null) {
				canvas.addLayer(this.sourceLayer,-9999);	
			}
			if (this.receiverLayer != null) {
				canvas.addLayer(this.receiverLayer,-9999);
			}
			if (this.showSeismicBox != null && this.showSeismicBox.isSelected() ) {
				SparseCmpGatherManager gathers = RefractionSession.getInstance().getGatherManager();
				if ( gathers.size() > 0 ) {
					SparseCmpPaintable gatherPaint = new SparseCmpPaintable(gathers);
					canvas.addLayer(gatherPaint,-9999);	
				}
			}

			ModelSession session = RefractionSession.getInstance().getModel();
			canvas.addLayer(session,-9999);
			
			canvas.getView().setMode(PlotView.PlotViewMode.Basemap);
			canvas.refresh();
			canvas.resetView();
			canvas.resetView();
			
			// Adds the click and key tools after the layers on each refresh.
			canvas.addEventHandler(this.pickTool);
			canvas.addEventHandler(this.rectangleTool);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void runEikonal() {
		try {
			
			ModelSession session = RefractionSession.getInstance().getModel();

			// At least one pick is required; otherwise an error dialog is shown and no solver is
			// created or run.
			int n = session.countPicks();
			if ( n < 1) {
				JOptionPane.showMessageDialog(null,labels[3],"",JOptionPane.ERROR_MESSAGE);	
				return;
			}

			// The session is prepared before the solver dialog opens so the solver sees the
			// current picks.
			session.prepare();

			// The solver is created once and reused on later runs.
			if ( eikonalSolver == null) {
				eikonalSolver = new TomographyWindow(TomographyWindow.ModelType.Eikonal3D,TomographyWindow.Interpolation.InteractivePicks);				
			}

			this.eikonalSolver.showDialog();
			
			// Nothing is shown or broadcast unless the dialog was accepted.
			if ( this.eikonalSolver.accepted == false ) {
				return;
			}
			
			IComponentManager components = SharedApplicationData.singleton().getComponentManager();
			components.showComponent(ProjectLabels.class.getName(),labels[39],labels[52],true);
			
			// Listeners receive the solver result through the EikonalModelChanged message.
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, this.eikonalSolver.getResult());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void runVns() {
		try {
			ModelSession session = RefractionSession.getInstance().getModel();			
			
			// Same guard and flow as runEikonal, but the result is broadcast only when the
			// corrector reports completion.
			int n = session.countPicks();
			if ( n < 1) {
				JOptionPane.showMessageDialog(null,labels[8],"",JOptionPane.ERROR_MESSAGE);	
				return;
			}

			session.prepare();
			
			if ( this.vnsSolver == null) {
				this.vnsSolver = new StaticsCorrector(StaticsCorrector.Source.InteractivePicks);
			}

			this.vnsSolver.run();
			
			if ( this.vnsSolver.completed == false) {
				return;
			}
			
			IComponentManager components = SharedApplicationData.singleton().getComponentManager();
			components.showComponent(TomographyPanel.class.getName(),labels[49],labels[10],true);
			
			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, this.vnsSolver.getResult());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void actionPerformed(ActionEvent event) {

		try {
			// The velocity field returns early; the button branches fall through to the checkbox
			// test below, which returns for every source except the checkbox.
			if ( event.getSource() == this.velocityField ) {				
				this.updateEnsemble(true);
				return;
			}
			
			if ( event.getSource() == this.runVnsButton ) {
				this.runVns();
			}
			
			if ( event.getSource() == this.runEikonalButton ) {
				this.runEikonal();
			}
			
			if ( event.getSource() == this.resetButton ) {
				ModelSession session = RefractionSession.getInstance().getModel();
				// Reset empties the model session and the gathered traces, then refreshes both the
				// trace view and the basemap.
				session.clear();
				this.inputEnsemble.clearTraces(true);
				this.updateEnsemble(true);
				this.refreshMap();
			}

			if ( event.getSource() != this.showSeismicBox ) {
				return;
			}
			
			this.refreshMap();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void applyVelocityFromText() {

		try {				
			
			// The value is read from the text field with 2000 as the fallback and 100 and 22000 as
			// the limits passed, then used as the upper end of the view's time range, which starts
			// at 0.
			double v = Tools_Widget.extractDouble(this.velocityField, 2000d, 100d, 22000d);

			this.ensembleView.setTimeRange(true, 0d, v);        
			// Rebinds the view to the current resultEnsemble, which updateEnsemble may have
			// replaced with a new object.
			this.ensembleView.setEnsemble(0, this.resultEnsemble);
			this.ensembleView.setAxisLimits(0,true,0,0,true, 0d, 0d);
			this.ensembleView.refresh();

			ModelSession session = RefractionSession.getInstance().getModel();
			// The session paintable is rebuilt and layered over the traces at order 1000 whenever
			// one exists.
			if (session.getPaintable() != null) {
				session.getPaintable().build();
				session.getPaintable().refresh();
				this.ensembleView.addLayer(0, session.getPaintable(), 1000);
			}

			this.ensembleView.refresh();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateEnsemble(boolean updateTraces) {
		try {
			
			if (this.inputEnsemble == null) {
				this.resultEnsemble = null;
			} else {
	
				// Copies rather than processes in place so that inputEnsemble keeps the raw traces
				// for the next run.
				this.inputEnsemble.copyToOtherEnsemble(this.workingEnsemble);
				this.resultEnsemble = this.sequenceWorker.work(this.workingEnsemble);
			}
			
			// Shifts are applied after processing, so the sequence always sees unshifted traces.
			this.applyTraceShifts();
			
			// true does a full rebind and overlay rebuild through applyVelocityFromText; false
			// only repaints the view.
			if ( updateTraces ) {
				this.applyVelocityFromText();
			} else {
				this.ensembleView.refresh();
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected void applyTraceShifts() {
		try {
			
			if (this.resultEnsemble == null) {
				return;
			}
			// Without the offset header entry no trace can be shifted, so the method returns
			// early.
			if ( this.resultEnsemble.dictionary().containsEntry(labels[28], labels[43]) == false) {
				return;
			}
      	
			int offsetIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[28], labels[43]);
			int sbIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[20], labels[48]);
			int selxIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[6], labels[34]);
			int selyIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[6], labels[7]);
			int rbIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[17], labels[22]);
			int rselxIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[32], labels[27]);
			int rselyIndex = this.resultEnsemble.dictionary().getEntryIndex(labels[32], labels[35]);

			// Linear-moveout reduction: each trace's first-sample coordinate moves earlier by
			// 1000*offset/v; for example, offset 1500 with v 3000 gives a shift of 500.
			if ( this.velocitySlider.isCheckSelected() ) {
				double v = this.velocitySlider.getDoubleValue();
		
				for (int k = 0; k < this.resultEnsemble.traceCount(); k++) {
					FloatArrayWrapper tv = this.resultEnsemble.trace(k).data();
					double offsetVal = this.resultEnsemble.trace(k).header().getDouble(offsetIndex);
					float time = (float) (1000.0d * offsetVal / v);
					tv.addShiftToFirstSampleCoord(0.0f - time);
				}
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		} 
		
	}

		
	public void updateModelPaintables(boolean resetPicks, boolean rebuildResult) {

		try {

			ModelSession session = RefractionSession.getInstance().getModel();

			MapCanvas pc = this.modelBasemapPanel.getCanvas();
			this.modelBasemapPanel.setTitle(labels[13]);
			this.modelBasemapPanel.setTitle(labels[4]);
			
		    DisplayOptions options = new DisplayOptions();
		    options.showPicks = true;
		    options.showModel = true;
			
			pc.clearLayers();
			pc.addLayer(options,2000);
			
			// The model is rebuilt only when asked or when the session holds a different paintable
			// object than the one last built; only a ready paintable gets its color set to red and
			// is refreshed.
			if ( rebuildResult || this.currentModelPaintable != session.getPaintable() ) {
				
				this.currentModelPaintable = session.getPaintable();
				if (this.currentModelPaintable != null) {
					this.currentModelPaintable.build();
					if (this.currentModelPaintable.isReady() ) {
						this.currentModelPaintable.color = Color.RED;
						this.currentModelPaintable.refresh();
					}			
				}
			}
			
			if (this.currentModelPaintable != null) {
				pc.addLayer(this.currentModelPaintable,2001);
			}
			

			// The pick preview is refreshed from the pick handler and layered at 2000, below the
			// model at 2001, only when resetPicks is set and the preview is ready.
			if (resetPicks) {
				
				this.mouseHandler.copyTo(this.pickPaintable,true);
				this.pickPaintable.build();
				if (this.pickPaintable.isReady() ) {
					pc.addLayer(this.pickPaintable,2000);
				}	
			}
			
			// The model canvas uses inverted mode, while the control basemap uses basemap mode.
			pc.getView().setMode(PlotView.PlotViewMode.Inverted);
			pc.refresh();
			

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object param) {

		try {
			
			ModelSession session = RefractionSession.getInstance().getModel();

			// While picking, the status label shows either the handler's error in red or the
			// integer pick value in blue, and the preview is redrawn without rebuilding the model.
			if ( source == this.mouseHandler ) {
				this.statusLabel.setText(" ");

				if ( this.mouseHandler.picking ) {
					if ( this.mouseHandler.isValid() == false ) {
						this.statusLabel.setForeground(Color.red);
						String instruction = this.mouseHandler.getErrorMessage();
						this.statusLabel.setText(instruction);
					} else {
						this.statusLabel.setForeground(Color.blue);
						String message = String.format(labels[40],(int) this.mouseHandler.getPickValue());
						this.statusLabel.setText(message);
					}
					this.updateModelPaintables(true,false);				
				}
				
				// A finished pick is copied into the session paintable, the handler is cleared and
				// the session committed; the model and trace overlays are then rebuilt. If no
				// paintable exists, only the displays refresh.
				if ( this.mouseHandler.pickFinished ) {
					if (session.getPaintable() != null) {
						this.mouseHandler.copyTo(session.getPaintable(), false);
						this.mouseHandler.clear();
						session.commit();
					}
					
					this.updateModelPaintables(false,true);
					this.applyVelocityFromText();
				}
			}
			
			if ( source == this.maxOffsetWidget) {
				this.modelBasemapPanel.getCanvas().getView().setVerticalRange(this.maxOffsetWidget.isChecked(), this.maxOffsetWidget.getMinValue(), this.maxOffsetWidget.getMaxValue());
				this.modelBasemapPanel.getCanvas().refresh();
				return;
			}
			if ( source == this.minOffsetWidget) {
				this.modelBasemapPanel.getCanvas().getView().setHorizontalRange(this.minOffsetWidget.isChecked(), this.minOffsetWidget.getMinValue(), this.minOffsetWidget.getMaxValue());
				this.modelBasemapPanel.getCanvas().refresh();
				return;
			}
						
			if ( source == this.scaleWidget ) {
				
				this.ensembleView.setScale(this.scaleWidget.isChecked(), this.scaleWidget.getMinValue(), this.scaleWidget.getMaxValue());
				return;
			}
			
			// Processing is re-run only when the worker reports that its status changed.
			if ( source == this.sequenceWorker) {
				if ( sequenceWorker.status.changed ) {
					this.updateEnsemble(false);
				}
				return;
			}

			if ( source == this.rectangleTool ) {

				// Only the R key acts: it sets the session selection at the tool's coordinates,
				// drops the gathered traces and redraws both views.
				if (this.rectangleTool.keyCode == KeyEvent.VK_R) {

					session.setSelection(rectangleTool.x, rectangleTool.y);

					this.inputEnsemble.clearTraces(true);
					this.updateEnsemble(true);

					this.refreshMap();

					this.basemapPanel.getCanvas().repaint();
				}

			} else if ( source == this.pickTool ) {
				this.handlePick();
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handlePick() {
		try {
			
			// The raw click position is used unless the branch below snaps it to a CMP or cell.
			this.pickX = this.pickTool.worldX;
			this.pickY = this.pickTool.worldY;
			
			// Three sources of traces: with the seismic display on, the nearest CMP is loaded and
			// the pick snaps to it; with gathers present but not shown, a 3D bin around the
			// clicked inline and crossline is gathered; otherwise a 2D cell is used and the pick
			// snaps to that cell's coordinates.
			if (this.showSeismicBox.isSelected()) {
				
				SparseCmpGatherManager gathers = RefractionSession.getInstance().getGatherManager();
				gathers.selectNearestCMP(this.pickTool.worldX,this.pickTool.worldY,this.inputEnsemble);
				this.pickX = gathers.selectedX;
				this.pickY = gathers.selectedY;
				RefractionSession.getInstance().prepareEnsemble(this.inputEnsemble, true, true);
				RefractionSession.getInstance().completeEnsemble(this.inputEnsemble);
				
			} else if (RefractionSession.getInstance().hasGathers()) {
				
				Grid3D_Conversion grid = RefractionSession.getInstance().getGrid3D();			
				grid.setWorldLocation(this.pickTool.worldX, this.pickTool.worldY);
				int selection = this.sizeCombo.getSelectedIndex();
				
				// The 2D and 3D branches clear existing traces before binning; the aperture index
				// comes from sizeCombo.
				this.inputEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(this.inputEnsemble, grid.inlineCoord, grid.crosslineCoord, selection, true);
				
			} else {
				
				CoordinateMap coordinateMap = RefractionSession.getInstance().getCoordinateMap();
				int bin = coordinateMap.localToCell(this.pickTool.worldX,this.pickTool.worldY);
				int selection = this.sizeCombo.getSelectedIndex();

				this.pickX = coordinateMap.cellToX(bin);
				this.pickY = coordinateMap.cellToY(bin);
				
				this.inputEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(this.inputEnsemble, bin, selection, true);				
				
			}
			
			ModelSession session = RefractionSession.getInstance().getModel();
			
			// The depth passed to setPick is 50 in either unit system.
			double depth = 50d;
			if ( RefractionSession.getInstance().units_feet() ) {
				depth = 50d;
			}
			
			// The velocity at the pick comes from the station tables, not from the traces.
			this.pickVelocity = this.computeVelocity(this.pickX,this.pickY);
			session.setPick(pickX, pickY, pickVelocity, depth);
			if (session.getPaintable() != null) {
				session.getPaintable().shiftEnabled = velocitySlider.isCheckSelected();
				session.getPaintable().shiftVelocity = velocitySlider.getDoubleValue();			
			}
			
			// A full update rebinds the trace view and rebuilds the model overlay for the new
			// pick.
			this.updateEnsemble(true);	
			
			MapCanvas canvas = this.basemapPanel.getCanvas();
			canvas.refresh();
			canvas.repaint();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Inverse-distance weighted velocity from the unflagged receiver and shot table rows.
	protected double computeVelocity(double x, double y) {
		
		try {

			// div starts at a tiny positive value, so when every row is flagged, or both tables
			// are empty, the result is 0 instead of a division by zero.
			double ave = 0d;
			double div = 1e-50;
			
			// Pass 1 reads the receiver table and pass 2 the shot table; both use the same column
			// labels for x, y, velocity and flag.
			for (int k=1;k<=2;k++) {
				
				Table_Abstract table = RefractionSession.getInstance().receiverTable();
				if ( k == 2) {
					table = RefractionSession.getInstance().shotTable();
				}
				
				int xIndex = table.column_indexOfColumn(labels[22]);
				int yIndex = table.column_indexOfColumn(labels[27]);
				int vIndex = table.column_indexOfColumn(labels[35]);
				int vFlags = table.column_indexOfColumn(labels[36]);
				
				for (int j=0;j<table.row_count();j++) {
					
					boolean isFlagged = table.getBool(j, vFlags);
					if ( isFlagged ) {
						continue;
					}
					
					double xx = x - table.getDouble(j,xIndex);
					double yy = y - table.getDouble(j,yIndex);				
					double r2 = xx*xx + yy*yy;
					double vv = table.getDouble(j,vIndex);
					
					// The weight is 1/(1 + r^4) with r the planar distance; for example, a row at
					// distance 0 with velocity 3000 (weight 1) and one at distance 1 with velocity
					// 2000 (weight 0.5) give (3000 + 1000) / 1.5 ≈ 2667.
					double wt = 1d/(1d + r2*r2);
					ave += wt*vv;
					div += wt;				
				}
				
			}
			
			return ave/div;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// Any failure is reported and yields 0 as the velocity.
			return 0d;
		}
	}
	
	
	@Override
	public String getTitle() {
		// The title, description and help key all come from the decoded label table.
		return InteractiveTomographyPanel.labels[42];
	}


	@Override
	public String getDescription() {
		return InteractiveTomographyPanel.labels[12];
	}


	@Override
	public String getHelpKey() {
		return InteractiveTomographyPanel.labels[19];
	}


	@Override
	public boolean isFrameEnabled() {
		// The frame is enabled unconditionally.
		return true;
	}
	
	
}
