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
import com.BrasaLin.Math.StaticCorrectionCalc;
import com.BrasaLin.Refraction.Uphole.RefractionModel;
import com.BrasaLin.Refraction.Uphole.SiteRecord;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.Paintables.ContourLayer;
import com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PickArea;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AreaEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Shared.ChangeNotifier;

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

public
class UpholeWindow
	extends JSplitPane
	implements
		ActionListener,
		GenericObjectListener.Listener, 
		ItemListener,
		Messenger.Listener, 
		ChangeNotifier.Listener, 
		ApplicationFrame,
		ChangeListener
{
	// String table: two XOR-encoded chunks of length-prefixed segments;
	// the length of each chunk's first segment is given separately.
	private static final String[] STRINGS;

	static
	{
		String[] table = new String[44];
		int count = 0;
		String[] chunks = { "", "" };
		for (int chunk = 0; chunk < chunks.length; ++chunk)
		{
			String data = chunks[chunk];
			int length = data.length();
			int key = chunk == 0 ? 17 : 93;
			char size = chunk == 0 ? '\u0016' : '\u000b';
			int pos = -1;
			while (true)
			{
				++pos;
				char[] chars = data.substring(pos, Math.min(pos + size, data.length())).toCharArray();
				for (int k = 0; k < chars.length; ++k)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 126;
							break;
						case 1:
							mask = 43;
							break;
						case 2:
							mask = 68;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 7;
							break;
						case 5:
							mask = 1;
							break;
						default:
							mask = 122;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				table[count++] = new String(chars).intern();
				pos += size;
				if (pos >= length)
					break;
				size = data.charAt(pos);
			}
		}
		STRINGS = table;
	}

	@Override
	public String getTitle()
	{
		return STRINGS[43];
	}

	@Override
	public String getHelpTopic()
	{
		return STRINGS[11];
	}

	@Override
	public String getFrameKey()
	{
		return STRINGS[17];
	}

	@Override
	public boolean isResizable()
	{
		return true;
	}
	//__________________________________________________________________________
	public UpholeWindow()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		openButton =  new JButton(STRINGS[26]);
		saveButton = new JButton(STRINGS[38]);
		exportButton = new JButton(STRINGS[9]);
		showSourcesCheck = new JCheckBox(STRINGS[32]);
		showReceiversCheck = new JCheckBox(STRINGS[19]);
		refreshButton = new JButton(STRINGS[20]);
		modeCombo = new JComboBox();
		depthField = new JTextField(STRINGS[31]);
		maxOffsetField = new JTextField(STRINGS[10]);
		spacingField = new JTextField(STRINGS[6]);
		typeCombo = new JComboBox();
		computeButton = new JButton(STRINGS[15]);
		pickArea = new PickArea();
		try
		{
			model = RefractionContext.getInstance().getModel();
			shotHandler = new ClickEventHandler(1);
			shotHandler.addListener((GenericObjectListener.Listener)this);
			receiverHandler = new DragEventHandler();
			receiverHandler.addListener((GenericObjectListener.Listener)this);
			areaHandler = new AreaEventHandler();
			areaHandler.addListener((GenericObjectListener.Listener)this);
			setLeftComponent(createLeftPanel());
			setRightComponent(createTabbedPane());
			RefractionContext c = RefractionContext.getInstance();
			ParameterTree p = c.getParameters().ParameterTree_get(STRINGS[27]);
			double v = p.double_get(STRINGS[42], 20.0);
			String str = Double.toString(v);
			depthField.setText(str);
			str = depthField.getText();
			applyDepth();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//__________________________________________________________________________
	protected
	JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget main =
					LinearLayoutWidget.vert(0, null);
			main.addComponent(openButton, 0);
			main.addComponent(saveButton, 0);
			main.addComponent(exportButton, 0);
			exportButton.addActionListener(this);
			openButton.addActionListener(this);
			saveButton.addActionListener(this);
			main.addHorzPair(new JLabel(STRINGS[34]), 1, depthField, 8);
			depthField.addActionListener(this);
			main.addStretch(10);

			LinearLayoutWidget sub = 
					LinearLayoutWidget.horz(0, null);
			sub.addComponent(showSourcesCheck, 0);
			sub.addComponent(showReceiversCheck, 0);
			sub.addComponent(refreshButton, 0);
			sub.addStretch(10);
			main.addComponent(sub, 0);

			showSourcesCheck.addActionListener(this);
			showReceiversCheck.addActionListener(this);
			refreshButton.addActionListener(this);
			
			sub = LinearLayoutWidget.horz(0, null);
			sub.addComponent(new JLabel(STRINGS[18]), 0);
			sub.addComponent(modeCombo, 0);
			modeCombo.addItem(STRINGS[0]);
			modeCombo.addItem(STRINGS[5]);
			modeCombo.addActionListener(this);
			sub.addStretch(10);
			main.addComponent(sub, 0);
			return main;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	protected 
	JComponent createShotPanel()
	{
		try
		{
			shotPlot = new MapPanel(true);
			shotPlot.setPanEnabled(true, true);
			shotPlot.setZoomEnabled(true, true);
			MapCanvas canvas = shotPlot.getCanvas();
			canvas.initialize();
			return shotPlot;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	protected
	void updatePlots()
	{
		try
		{
			MapCanvas shot = shotPlot.getCanvas();
			shot.reset();
			MapCanvas canvas = receiverPlot.getCanvas();
			canvas.reset();
			if (model.sites.size() < 1)
				return;
			if (modeCombo.getSelectedIndex() == 0)
			{
				shot.addHandler(shotHandler);
				shot.addHandler(receiverHandler);
				canvas.addHandler(shotHandler);
				canvas.addHandler(receiverHandler);
			}
			else
			{
				shot.addHandler(areaHandler);
				canvas.addHandler(areaHandler);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//__________________________________________________________________________
	protected
	void redrawShotPlot()
	{
		try
		{
			MapCanvas shot = shotPlot.getCanvas();
			shot.clear();
			shot.reset();
			if (showSourcesCheck.isSelected())
			{
				ImageLayer points = createPointLayer(STRINGS[40]);
				shot.addLayer(points, 0);
			}
			if (showReceiversCheck.isSelected())
			{
				ImageLayer points =
						createPointLayer(STRINGS[14]);
				shot.addLayer(points, 0);
			}
			shot.addLayer(model, 0);
			shot.addLayer(pickArea, 1000);
			shot.getLayers().setMode(MapLayers.Mode.Basemap);
			shot.refresh();
			updatePlots();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//__________________________________________________________________________
	protected
	ImageLayer createPointLayer(String type)
	{
		try
		{
			ImageLayer imageLayer = new ImageLayer();
			String title = type + STRINGS[41];
			imageLayer.reset();
			imageLayer.showGrid = false;
			RefractionContext c = RefractionContext.getInstance();
			if (type == STRINGS[33])
			{
				imageLayer.setTable(c.receiverTable());
				imageLayer.symbol = Java2D_PointSymbol.Plus;
			}
			if (type == STRINGS[4])
			{
				imageLayer.setTable(c.shotTable());
				imageLayer.symbol = Java2D_PointSymbol.HollowSquare;
			}
			imageLayer.showLegend = false;
			imageLayer.fillColor = Color.LIGHT_GRAY;
			imageLayer.showColorBar = false;
			imageLayer.setTitle(STRINGS[22]);
			imageLayer.setUnits(STRINGS[35]);
			return imageLayer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//__________________________________________________________________________
	protected
	JComponent createLeftPanel()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setTopComponent(createControlPanel());
			split.setBottomComponent(createShotPanel());
			return split;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	protected
	void computeResults()
	{
		try
		{
			MapCanvas c = receiverPlot.getCanvas();
			c.clear();
			c.reset();
			if (model.sites.size() >= 1)
			{
				double offset = Tools_Widget.extractDouble(maxOffsetField, 0.0, 0.0, 2000.0);
				double spacing = Tools_Widget.extractDouble(spacingField, 100.0, 5.0, 1000.0);
				boolean staticf = typeCombo.getSelectedIndex() == 0;
				StaticCorrectionCalc s =
						new StaticCorrectionCalc(model, spacing, staticf, offset);
				c.addLayer(s, 0);
				c.addLayer(pickArea, 1000);
			}
			c.addLayer(model, 2000);
			c.getLayers().setMode(MapLayers.Mode.Basemap);
			c.refresh();
			updatePlots();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//__________________________________________________________________________
	protected
	void redrawTimePlots()
	{
		try
		{
			MapCanvas xc = rightPlot.getCanvas();
			xc.clear();
			xc.reset();
			MapCanvas tc = leftPlot.getCanvas();
			tc.clear();
			tc.reset();
			if (model.selection == null)
				return;
			tc.addLayer(model, 4001);
			xc.addLayer(model, 4000);
			tc.addLayer(model.selection, 1000);
			xc.addLayer(model.selection, 2000);
			HighlightPaintable highlight = new HighlightPaintable();
			highlight.solid = true;
			highlight.outlined = true;
			tc.addLayer(highlight, 1000);
			tc.addLayer(model.selection, 1000);
			highlight = new HighlightPaintable();
			highlight.solid = true;
			highlight.outlined = true;
			xc.addLayer(highlight, 1000);
			xc.addLayer(model.selection, 2000);
			tc.getLayers().setMode(MapLayers.Mode.Inverted);
			xc.getLayers().setMode(MapLayers.Mode.Inverted);
			leftPlot.setAxisTitle(STRINGS[25]);
			leftPlot.setAxisUnits(STRINGS[8]);
			rightPlot.setAxisTitle(STRINGS[2]);
			rightPlot.setAxisUnits(STRINGS[36]);
			tc.refresh();
			xc.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//__________________________________________________________________________
	protected
	JComponent createPlotGroupPanel()
	{
		try
		{
			LinearLayoutWidget main =
					LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget c =
					LinearLayoutWidget.horz(0, null);
			plotGroup = new MultiSeriesPlot(2);
			c.addStretch(10);
			main.addComponent(c, 0);
			main.addComponent(plotGroup, 10);
			return main;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	protected
	JComponent createResultsPanel()
	{
		try
		{
			LinearLayoutWidget main =
					LinearLayoutWidget.vert(0, null);
			receiverPlot = new MapPanel(false);
			receiverPlot.setPanEnabled(true, true);
			receiverPlot.setZoomEnabled(true, true);
			MapCanvas c = receiverPlot.getCanvas();
			c.initialize();
			LinearLayoutWidget controls = LinearLayoutWidget.horz(0, null);
			typeCombo.addItem(STRINGS[30]);
			typeCombo.addItem(STRINGS[13]);
			controls.addComponent(typeCombo, 1);
			controls.addComponent(
				new JLabel(STRINGS[1]),
				0);
			controls.addComponent(maxOffsetField, 1);
			typeCombo.addActionListener(this);
			maxOffsetField.addActionListener(this);
			controls.addComponent(
				new JLabel(STRINGS[12]),
				0);
			controls.addComponent(spacingField, 1);
			spacingField.addActionListener(this);
			controls.addComponent(computeButton, 1);
			computeButton.addActionListener(this);
			controls.addStretch(10);
			main.addComponent(controls, 0);
			main.addComponent(receiverPlot, 10);
			return main;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	protected
	JComponent createTabbedPane()
	{
		try
		{
			JTabbedPane tabbed = new JTabbedPane();
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			rightPlot = new MapPanel(false);
			rightPlot.setPanEnabled(true, true);
			rightPlot.setAxisVisible(false);
			rightPlot.setZoomEnabled(true, true);
			MapCanvas c = rightPlot.getCanvas();
			c.initialize();
			leftPlot = new MapPanel(false);
			leftPlot.setPanEnabled(true, true);
			leftPlot.setAxisVisible(false);
			leftPlot.setZoomEnabled(true, true);
			c = leftPlot.getCanvas();
			c.initialize();
			rightPlot.setMinimumSize(new Dimension(300, 300));
			leftPlot.setMinimumSize(new Dimension(300, 300));
			split.setLeftComponent(leftPlot);
			split.setRightComponent(rightPlot);
			tabbed.add(STRINGS[39], split);
			tabbed.add(STRINGS[29], createResultsPanel());
			tabbed.add(STRINGS[3], createPlotGroupPanel());
			return tabbed;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	//__________________________________________________________________________
	@Override
	public
	void stateChanged(ChangeEvent e)
	{
		;
	}
	//__________________________________________________________________________
	@Override
	public
	void onChange(ChangeNotifier source, String type)
	{
		;
	}
	//__________________________________________________________________________
	public
	void handleMessenger(Messenger.Message type, Object sender, Object data)
	{
		;
	}
	//__________________________________________________________________________
	@Override
	public
	void itemStateChanged(ItemEvent e)
	{
		;
	}
	//__________________________________________________________________________
	protected
	void updateSelection()
	{
		try
		{
			plotGroup.clearPlots();
			if (pickArea.left < -9999.0)
				return;
			pickArea.dragging = false;
			pickArea.closed = true;
			pickArea.lineWidth = 0;
			pickArea.lineColor = Color.BLACK;
			RefractionContext c = RefractionContext.getInstance();
			if (model.sites.size() < 1)
				return;
			ContourLayer contour = new ContourLayer(STRINGS[21], pickArea.left, pickArea.top,
					pickArea.right, pickArea.bottom, 200);
			contour.setModel(model);
			plotGroup.getPlot(0).addLayer(contour, 2000);
			plotGroup.getPlot(1).addLayer(contour, 2001);
			HighlightPaintable highlight = new HighlightPaintable();
			highlight.solid = true;
			highlight.outlined = false;
			plotGroup.getPlot(0).addLayer(highlight, 1000);
			plotGroup.getPlot(1).addLayer(highlight, 1000);
			plotGroup.setAxisMode(MapLayers.Mode.Normal);
			plotGroup.refresh();
			shotPlot.getCanvas().refresh();
			receiverPlot.getCanvas().refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//__________________________________________________________________________
	public
	void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == areaHandler)
			{
				if (areaHandler.dragging)
					return;
				if (model.sites.size() >= 1)
				{
					pickArea.left = areaHandler.minX;
					pickArea.top = areaHandler.minY;
					pickArea.right = areaHandler.maxX;
					pickArea.bottom = areaHandler.maxY;
					updateSelection();
				}
				return;
			}
			if (sender == receiverHandler)
			{
				if (model.sites.size() >= 1)
				{
					model.moveSite(receiverHandler.x, receiverHandler.y);
					rightPlot.getCanvas().refresh();
					leftPlot.getCanvas().refresh();
				}
				return;
			}
			if (sender == shotHandler)
			{
				model.selectSite(shotHandler.row, shotHandler.col);
				receiverPlot.getCanvas().refresh();
				shotPlot.getCanvas().refresh();
				redrawTimePlots();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//__________________________________________________________________________
	@Override
	public
	void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == computeButton || e.getSource() == spacingField
					|| e.getSource() == maxOffsetField
					|| e.getSource() == typeCombo)
			{
				computeResults();
			}
			if (e.getSource() == modeCombo)
				updatePlots();
			if (e.getSource() == depthField)
			{
				applyDepth();
				updateSelection();
			}
			if (e.getSource() == refreshButton || e.getSource() == showReceiversCheck
					|| e.getSource() == showSourcesCheck)
			{
				redrawShotPlot();
			}
			if (e.getSource() == exportButton)
				exportFile();
			if (e.getSource() == openButton)
				openFile();
			if (e.getSource() == saveButton)
				saveFile();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//__________________________________________________________________________
	protected
	void openFile()
	{
		try
		{
			String name = Tools_Chooser.getFileName();
			RefractionContext c = RefractionContext.getInstance();
			c.getModel().load(name);
			computeAverages();
			c.notifyChanged();
			applyDepth();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//__________________________________________________________________________
	protected
	void saveFile()
	{
		try
		{
			String name = Tools_Chooser.getFileName();
			RefractionContext c = RefractionContext.getInstance();
			c.getModel().save(name);
			c.notifyChanged();
			applyDepth();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//__________________________________________________________________________
	protected
	void exportFile()
	{
		try
		{
			String name = Tools_Chooser.getFileName();
			RefractionContext c = RefractionContext.getInstance();
			c.getModel().export(name);
			computeAverages();
			c.notifyChanged();
			applyDepth();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//__________________________________________________________________________
	public
	void computeAverages()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			RefractionModel model = context.getModel();
			for (SiteRecord site : model.sites)
			{
				double v = 0.0;
				double wt = 1e-20;
				for (int i = 0; i <= 1; ++i)
				{
					Table_Abstract t = context.shotTable();
					if (i == 1)
						t = context.receiverTable();
					int cx = t.column_indexOfColumn(STRINGS[23]);
					int cy = t.column_indexOfColumn(STRINGS[24]);
					int cv = t.column_indexOfColumn(STRINGS[28]);
					int cs = t.column_indexOfColumn(STRINGS[16]);
					for (int j = 0; j < t.row_count(); ++j)
					{
						if (t.getBool(j, cs))
							continue;
						double x = t.getDouble(j, cx);
						double y = t.getDouble(j, cy);
						double vv = t.getDouble(j, cv);
						double dx = x - site.x;
						double dy = y - site.y;
						double d2 = dx * dx + dy * dy;
						double weight = 1.e6 / (1.e6 + d2 * d2);
						v += vv * weight;
						wt += weight;
					}
				}
				site.average = v / wt;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//__________________________________________________________________________
	protected
	void applyDepth()
	{
		try
		{
			String s = depthField.getText();
			double depth = Tools_Widget.extractDouble(depthField, 10.0, 3.0, 100.0);
			
			model.clear();
			model.setDepth(150, depth);
			
			redrawShotPlot();
			redrawTimePlots();
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree p = context.getParameters();
			p = p.ParameterTree_get(STRINGS[7]);
			p.double_put(STRINGS[37], depth);
			context.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//__________________________________________________________________________
	protected RefractionModel model;
	protected MapPanel shotPlot;
	protected ClickEventHandler shotHandler;
	protected DragEventHandler receiverHandler;
	protected AreaEventHandler areaHandler;
	protected JTextField depthField;
	protected MapPanel receiverPlot;
	protected JTextField maxOffsetField;
	protected JTextField spacingField;
	protected JComboBox typeCombo;
	protected JButton computeButton;
	protected MapPanel rightPlot;
	protected MapPanel leftPlot;
	protected MultiSeriesPlot plotGroup;
	protected JButton refreshButton;
	protected JCheckBox showSourcesCheck;
	protected JCheckBox showReceiversCheck;
	protected JComboBox modeCombo;
	protected JButton exportButton;
	protected JButton saveButton;
	protected JButton openButton;
	public PickArea pickArea;
}
