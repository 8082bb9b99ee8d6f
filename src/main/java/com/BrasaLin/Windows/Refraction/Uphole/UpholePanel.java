package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CorrectionCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Paintables.ContourPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.Paintables.RangeSelectionPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ReceiverSelectionHandler;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Shared.CommandBar;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholePanel extends JSplitPane implements
		ActionListener,
		GenericObjectListener.Listener,
		ItemListener,
		Messenger.Listener,
		CommandBar.CommandListener,
		ApplicationFrame,
		ChangeListener {

	protected JButton openButton = new JButton(strings[10]);
	protected JButton saveButton = new JButton(strings[12]);
	protected JButton importButton = new JButton(strings[15]);
	protected JCheckBox showSourcesBox = new JCheckBox(strings[17]);
	protected JCheckBox showReceiversBox = new JCheckBox(strings[37]);
	protected JButton refreshButton = new JButton(strings[11]);
	protected JComboBox modeCombo = new JComboBox();
	protected UpholeModel model;
	protected MapPanel shotPanel;
	protected ClickHandler shotHandler;
	protected ReceiverSelectionHandler receiverHandler;
	protected RangeEventHandler rangeHandler;
	protected JTextField depthField = new JTextField(strings[33]);
	protected MapPanel receiverPanel;
	protected JTextField maxRadiusField = new JTextField(strings[13]);
	protected JTextField binSizeField = new JTextField(strings[42]);
	protected JComboBox methodCombo = new JComboBox();
	protected JButton computeButton = new JButton(strings[31]);
	protected MapPanel rightPanel;
	protected MapPanel leftPanel;
	protected MultiSeriesPlot profilePanel;
	public RangeSelectionPaintable rangeSelection = new RangeSelectionPaintable();

	@Override
	public String getTitle() {
		return strings[0];
	}

	@Override
	public String getDescription() {
		return strings[7];
	}

	@Override
	public String getHelpKey() {
		return strings[1];
	}

	@Override
	public boolean isFrameEnabled() {
		return true;
	}

	public UpholePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			{
				model = RefractionSession.getInstance().getUpholeModel();
			}
			{
				shotHandler = new ClickHandler(1);
				shotHandler.addListener(this);
			}
			{
				receiverHandler = new ReceiverSelectionHandler();
				receiverHandler.addListener(this);
			}
			
			{
				rangeHandler = new RangeEventHandler();
				rangeHandler.addListener(this);				
			}

			
			{
				setLeftComponent(createSplitPane());
			}
			{
				setRightComponent(createTabbedPane());
			}
			{
				RefractionSession session = RefractionSession.getInstance();
				ParameterTree tree = session.getParameters().ParameterTree_get(
						strings[26]);
				double depth = tree.double_get(strings[43],
						DEFAULT_DEPTH);
				String value = Double.toString(depth);
				depthField.setText(value);
				value = depthField.getText();
				applyDepth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected JComponent createTopPanel() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
			{
				{
					layout.addComponent(openButton,0);
				}
				{
					layout.addComponent(saveButton,0);
				}		
				{
					layout.addComponent(importButton,0);
					importButton.addActionListener(this);
				}
				{
					openButton.addActionListener(this);
				}
				{
					saveButton.addActionListener(this);
				}
			}
			{
				layout.addHorzPair(new JLabel(strings[34]), 1, depthField,
						8);
				depthField.addActionListener(this);
			}
			layout.addStretch(10);
			{
				LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
				{
					{
						row.addComponent(showSourcesBox, 0);
					}
					{
						row.addComponent(showReceiversBox, 0);
					}
					{
						row.addComponent(refreshButton, 0);
					}
					row.addStretch(10);
				}
				layout.addComponent(row, 0);
				{
					showSourcesBox.addActionListener(this);
				}
				{
					showReceiversBox.addActionListener(this);
				}
				{
					refreshButton.addActionListener(this);
				}
			}
			{
				LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
				{
					{
						row.addComponent(new JLabel(strings[27]), 0);
					}
					{
						row.addComponent(modeCombo, 0);
					}
					{
						{
							modeCombo.addItem(strings[21]);
						}
						{
							modeCombo.addItem(strings[16]);
						}
					}
					{
						modeCombo.addActionListener(this);
					}
					row.addStretch(10);
				}
				layout.addComponent(row, 0);
			}

			return layout;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void handleMessenger(Messenger.Message message,Object o1,Object o2) {
		
	}

	protected JComponent createShotPanel() {

		try {
			{
				shotPanel = new MapPanel(true);
			}
			{
				shotPanel.setAxesVisible(true, true);

			}
			{
				shotPanel.setZoomEnabled(true, true);
			}
			{
				shotPanel.getCanvas().resetView();
			}
			return shotPanel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	protected void attachHandlers() {
		try {
			MapCanvas canvas = shotPanel.getCanvas();
			{
				canvas.clearEventHandlers();
			}
			MapCanvas rcanvas = receiverPanel.getCanvas();
			{
				rcanvas.clearEventHandlers();
			}
			if (model.stations.size() < 1)
			{
				return;
			}
			
			if (modeCombo.getSelectedIndex() == 0) {
				canvas.addEventHandler(shotHandler);
				canvas.addEventHandler(receiverHandler);
				rcanvas.addEventHandler(shotHandler);
				rcanvas.addEventHandler(receiverHandler);
			} else
			{
				canvas.addEventHandler(rangeHandler);
				rcanvas.addEventHandler(rangeHandler);								
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void redrawShotPlot() {

		try {

			MapCanvas canvas = shotPanel.getCanvas();
			{
				canvas.clearPaintables();
				canvas.clearEventHandlers();
			}
			{
				if (showSourcesBox.isSelected()) {
					PaintableLayer tableLayer = createPointPaintable(strings[6]);
					canvas.addPaintable(tableLayer,0);
				}
			}
			{
				if (showReceiversBox.isSelected()) {
					PaintableLayer tableLayer = createPointPaintable(strings[5]);
					canvas.addPaintable(tableLayer,0);
				}
			}
			
			{
				canvas.addPaintable(model,0);
			}	
			
			{
				canvas.addPaintable(rangeSelection,1000);
			}
			{
				canvas.getView().setMode(PlotView.PlotViewMode.Basemap);
			}
			{
				canvas.refresh();
			}

			attachHandlers();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected PaintableLayer createPointPaintable(String name) {
		try {
			{
				PaintableLayer layer = new PaintableLayer();
				{
					String layerName = name + strings[20];
					layer.reset();
					layer.drawLabels = false;	
					RefractionSession session = RefractionSession.getInstance();
					if (name == strings[14]) {
						layer.setTable(session.receiverTable());
						layer.symbol = Java2D_PointSymbol.Plus;
					}
					if (name == strings[32]) {
						layer.setTable(session.shotTable());
						layer.symbol = Java2D_PointSymbol.HollowSquare;
					}

					layer.filled = false;
					layer.fillColor = Color.LIGHT_GRAY;
					layer.outlined = false;

					{
						layer.setXColumn(strings[41]);
					}
					{
						layer.setYColumn(strings[39]);
					}
				}
				return layer;

			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	protected JComponent createSplitPane() {
		try {
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			{
				{
					JComponent top = createTopPanel();
					split.setTopComponent(top);
				}
				{
					JComponent bot = createShotPanel();
					split.setBottomComponent(bot);
				}

			}
			return split;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	protected void computeCorrections() {
		
		try {
			MapCanvas canvas = receiverPanel.getCanvas();
			{
				canvas.clearPaintables();
				canvas.clearEventHandlers();
			}
			if (model.stations.size() >= 1)
			{
				{
					double maxRadius = Tools_Widget.extractDouble(maxRadiusField, 0,
					0, 2000);
					double binSize = Tools_Widget.extractDouble(binSizeField,
							100, 5, 1000);
					boolean firstMethod;
					{
						firstMethod = methodCombo.getSelectedIndex() == 0;
					}
					CorrectionCalculator calculator = new CorrectionCalculator(
							model, binSize, firstMethod, maxRadius);
					{
						canvas.addPaintable(calculator,0);						
					}	
				}
				canvas.addPaintable(rangeSelection,1000);
			}	
			{
				canvas.addPaintable(model,2000);
			}
			{
				canvas.getView().setMode(PlotView.PlotViewMode.Basemap);
			}
			{
				canvas.refresh();
			}

			attachHandlers();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	protected void redrawSections() {
		try {
			MapCanvas rcanvas = rightPanel.getCanvas();
			{
				rcanvas.clearPaintables();
				rcanvas.clearEventHandlers();
			}
			MapCanvas rcanvas2 = leftPanel.getCanvas();
			{
				rcanvas2.clearPaintables();
				rcanvas2.clearEventHandlers();
			}	

			
			if (model.section == null)
			{
				return;				
			}

			{
				rcanvas2.addPaintable(model,4001);				
			}
			{
				rcanvas.addPaintable(model,4000);				
			}
			{
				rcanvas2.addPaintable(model.section,1000);					
			}
			{
				rcanvas.addPaintable(model.section,2000);					
			}

			{
				{
					DisplayOptions options = new DisplayOptions();
					{
						options.showGrid = true;
					}
					{
						options.showLabels = true;
					}
					rcanvas2.addPaintable(options,1000);
					rcanvas2.addPaintable(model.section,1000);
				}
				{
					DisplayOptions options = new DisplayOptions();
					{
						options.showGrid = true;
					}
					{
						options.showLabels = true;
					}
					rcanvas.addPaintable(options,1000);
					rcanvas.addPaintable(model.section,2000);
				}
			}
			{
				
				rcanvas2.getView().setMode(PlotView.PlotViewMode.Inverted);
			}
			{
				rcanvas.getView().setMode(PlotView.PlotViewMode.Inverted);
			}
			{		
				leftPanel.setTitle(strings[30]);
				leftPanel.setHorizontalAxisLabel(strings[4]);
			}
			{
				rightPanel.setTitle(strings[25]);
				rightPanel.setHorizontalAxisLabel(strings[2]);
			}
			{
				rcanvas2.refresh();
			}
			{
				rcanvas.refresh();
			}
		

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	protected JComponent createProfileTab() {
		try {
			{
				LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
				{
					LinearLayoutWidget row = LinearLayoutWidget.horz(0,null);
					{
						profilePanel = new MultiSeriesPlot(2);

						{
							row.addStretch(10);
						}
					}
					
					{
						layout.addComponent(row,0);
					}
				}
				{
					layout.addComponent(profilePanel, 10);
				}
				return layout;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createReceiverTab() {
		try {
			LinearLayoutWidget parent = LinearLayoutWidget.vert(0, null);
			receiverPanel = new MapPanel(false);
			{
				receiverPanel.setAxesVisible(true, true);
			}
			{
				receiverPanel.setZoomEnabled(true, true);
			}
			{
				receiverPanel.getCanvas().resetView();
			}
			LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
			{
				{
					{
						methodCombo.addItem(strings[35]);
					}
					{
						methodCombo.addItem(strings[19]);
					}
					{
						row.addComponent(methodCombo, 1);
					}
					{
						row.addComponent(new JLabel(strings[23]), 0);
					}
					{
						row.addComponent(maxRadiusField, 1);
					}
					{
						methodCombo.addActionListener(this);
					}
					{
						maxRadiusField.addActionListener(this);
					}
					{
						row.addComponent(new JLabel(strings[18]), 0);
					}
					{
						row.addComponent(binSizeField, 1);
					}
					{
						binSizeField.addActionListener(this);
					}
					
					{
						row.addComponent(computeButton, 1);						
					}
					{
						computeButton.addActionListener(this);
					}	
					row.addStretch(10);
				}
				parent.addComponent(row, 0);
			}
			parent.addComponent(receiverPanel, 10);

			return parent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected JComponent createTabbedPane() {
		try {
			JTabbedPane tabs = new JTabbedPane();
			{
				// Section Tab
				{
					JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

					rightPanel = new MapPanel(false);
					rightPanel.setAxesVisible(true, true);
					rightPanel.setLegendVisible(false);
					rightPanel.setZoomEnabled(true, true);

					rightPanel.getCanvas().resetView();

					leftPanel = new MapPanel(false);
					leftPanel.setAxesVisible(true, true);
					leftPanel.setLegendVisible(false);
					leftPanel.setZoomEnabled(true, true);

					leftPanel.getCanvas().resetView();

					rightPanel.setMinimumSize(new Dimension(300, 300));
					leftPanel.setMinimumSize(new Dimension(300, 300));
					{
						split.setLeftComponent(leftPanel);
						split.setRightComponent(rightPanel);
					}
					tabs.add(strings[9], split);
				}
				tabs.add(strings[8], createReceiverTab());
				tabs.add(strings[3], createProfileTab());
			}

			return tabs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void commandPerformed(CommandBar commandBar, String name) {

	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}
	

protected void updateRangeOverlay()
{
	try {
	{
		MultiSeriesPlot panel = profilePanel;
		{
			{
				panel.clearPlots();
			}
		}
		if (rangeSelection.x1 < -9999)
		{
			return;
		}
		{
			rangeSelection.filled = false;
			rangeSelection.outlined = true;
			rangeSelection.lineStyle = 0;	
			rangeSelection.color = Color.BLACK;
		}
		{
			ContourPaintable paintable = null;
				
			{
				RefractionSession session = RefractionSession.getInstance();
				{
					if (model.stations.size() < 1)
					{
						return;
					}
				}
				{
					{
						paintable = new ContourPaintable(strings[38],
								rangeSelection.x1, rangeSelection.y1,
								rangeSelection.x2, rangeSelection.y2, 200);
						paintable.setModel(model);
					}

				}

			}		

			{
				{
					panel.getCanvas(0).addPaintable(paintable,2000);   
				}	
				{
					panel.getCanvas(1).addPaintable(paintable,2001);	    		
				}
			}
			{
				DisplayOptions options = new DisplayOptions();
				{
					options.showGrid = true;
				}
				{
					options.showLabels = false;
				} 		
				{

					panel.getCanvas(0).addPaintable(options,1000);			    		
				}
				{

					panel.getCanvas(1).addPaintable(options,1000);			    		
				}
			}				
		}
		{
			{
				panel.setMode(
						PlotView.PlotViewMode.Normal);
			}
		}
		{
			{
					panel.refresh();
			}
		}	
		
		{
			{
				shotPanel.getCanvas().refresh();
			}
		}
		{
			{
				receiverPanel.getCanvas().refresh();
			}
		}
	
	}
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}	
}
	
	
	public void handleGenericObjectListener (Object source, Object arg)
	{
		try {
			
		if (source == rangeHandler) {
			if (rangeHandler.dragging) {
				return;
			}
			if (model.stations.size() < 1) {
				return;
			}
			
			rangeSelection.x1 = rangeHandler.startX;
			rangeSelection.y1 = rangeHandler.startY;
			rangeSelection.x2 = rangeHandler.endX;
			rangeSelection.y2 = rangeHandler.endY;

			updateRangeOverlay();
			
			

			return;
		}
		if (source == receiverHandler) {
			if (model.stations.size() < 1) {
				return;
			}
			model.selectStation(receiverHandler.selectedX,receiverHandler.selectedY);
			rightPanel.getCanvas().refresh();
			leftPanel.getCanvas().refresh();
			return;
		}
		if (source == shotHandler)
		{
			model.selectPoint(shotHandler.worldX,shotHandler.worldY);
			receiverPanel.getCanvas().refresh();
			shotPanel.getCanvas().refresh();
			redrawSections();
			
		}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			{
				if (e.getSource() == computeButton)
				{
					computeCorrections();
				}
			}
			{
				if (e.getSource() == binSizeField)
				{
					computeCorrections();					
				}
			}
			{
				if (e.getSource() == maxRadiusField)
				{
					computeCorrections();					
				}
			}
			{
				if (e.getSource() == methodCombo)
				{
					computeCorrections();					
				}
			}			
			
			
			if (e.getSource() == modeCombo) {
				attachHandlers();
			}
			if (e.getSource() == depthField) {
				applyDepth();
				updateRangeOverlay();
			}
			if (e.getSource() == refreshButton) {
				redrawShotPlot();
			}
			if (e.getSource() == showReceiversBox) {
				redrawShotPlot();
			}
			if (e.getSource() == showSourcesBox) {
				redrawShotPlot();
			}
			if (e.getSource() == importButton) {
				loadReceiverFile();
			}
			if (e.getSource() == openButton) {
				loadShotFile();
			}
			if (e.getSource() == saveButton) {
				saveProject();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	protected void loadShotFile() {

		try {
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			{
				UpholeModel model = session.getUpholeModel();
				{
					model.readFile(fileName);
				}
				{
					interpolateCorrections();					
				}
				{
					session.fireDataChanged();
				}
				{
					applyDepth();
				}
			}
			

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void saveProject() {
		try {
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			{
				UpholeModel model = session.getUpholeModel();
				{
					model.writeFile(fileName);
				}
				{
					session.fireDataChanged();
				}
				{
					applyDepth();
				}
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadReceiverFile() {
		try {
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			{
				UpholeModel model = session.getUpholeModel();
				{
					model.importFile(fileName);
				}
				{
					interpolateCorrections();											
				}
				{
					session.fireDataChanged();
				}
				{
					applyDepth();
				}

			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void interpolateCorrections() {
		try {
			{
				RefractionSession session = RefractionSession.getInstance();

				UpholeModel model = session.getUpholeModel();
				{
					for (UpholeStation station:model.stations)
					{
						int m = 1;
						double w2 = 0;
						double w = 1e-20;
						
						{
							// first pass uses the shot table, second the receiver table
							for (int i = 0; i <= m; ++i) {
								{
									Table_Abstract table = session.shotTable();
									{
										if (i == m)
										{
											table = session.receiverTable();
										}
									}
									{
										String xColumn = strings[24];
										String yColumn = strings[22];

										String zColumn = strings[40];
										int xCol = table.column_indexOfColumn(xColumn);
										int yCol = table.column_indexOfColumn(yColumn);
										int zCol = table.column_indexOfColumn(zColumn);
										
										int pCol = table.column_indexOfColumn(strings[29]);
										
										{
											for (int r = 0;r < table.row_count();++r) {
												{
													boolean p = table.getBool(r, pCol);
													{
														if (!p) {
															{
																double x = table.getDouble(r, xCol);
																double y = table.getDouble(r, yCol);
																double y2 = table.getDouble(r, zCol);
																{
																	
																	
																	double xDiff = (x - station.x);
																	double yDiff = (y - station.y);
																	double distance2 = xDiff * xDiff + yDiff * yDiff;
																	double w3 = 1000*1000/(1000*1000+distance2*distance2);
																	w2 += y2 * w3;
																	w += w3;

																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							
							station.correction = w2/w;					
							
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void applyDepth()
	{
		try {
			String depthString;
			{
				depthString = depthField.getText();
			}
			double depth;
			{
				depth = Tools_Widget.extractDouble(depthField, 10.0, 3.0, 100.0);
			}
			{
				model.clearStations();
			}
			{
				model.createStations(STATION_COUNT,depth);				
			}		
			{
				redrawShotPlot();
			}
			{
				redrawSections();
			}
			{
				RefractionSession session = RefractionSession.getInstance();
				ParameterTree tree = session.getParameters();
				ParameterTree treeNode = tree.ParameterTree_get(strings[36]);
				{
					treeNode.double_put(strings[28], depth);
				}
				{
					session.saveParameters();
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		private static int STATION_COUNT = 150;
		private static double DEFAULT_DEPTH = 20;		
		private static final String[] strings;
	    // Decodes the string table.
	    static {
	    	String[] decoded = new String[44];
	    	int count = 0;
	    	String data = "";
	    	int length = data.length();
	    	char chunkLength = ',';
	    	int pos = -1;
	    	int key = 8;
	    	boolean lastPart = false;
	    	while (true) {
	    		pos++;
	    		char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
	    		for (int index = 0; index < chars.length; index++) {
	    			int mask;
	    			switch (index % 7) {
	    				case 0:
	    					mask = 58;
	    					break;
	    				case 1:
	    					mask = 16;
	    					break;
	    				case 2:
	    					mask = 72;
	    					break;
	    				case 3:
	    					mask = 27;
	    					break;
	    				case 4:
	    					mask = 105;
	    					break;
	    				case 5:
	    					mask = 71;
	    					break;
	    				default:
	    					mask = 55;
	    					break;
	    			}
	    			chars[index] = (char) (chars[index] ^ (key ^ mask));
	    		}
	    		decoded[count++] = new String(chars).intern();
	    		pos += chunkLength;
	    		if (pos < length) {
	    			chunkLength = data.charAt(pos);
	    			continue;
	    		}
	    		if (lastPart) {
	    			break;
	    		}
	    		data = "";
	    		length = data.length();
	    		chunkLength = '\u0003';
	    		pos = -1;
	    		key = 69;
	    		lastPart = true;
	    	}
	    	strings = decoded;
	    }
}
