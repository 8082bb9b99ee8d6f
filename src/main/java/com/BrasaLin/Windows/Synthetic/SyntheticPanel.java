package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonEventHandler;
import com.BrasaLin.Windows.Java2D.PlotView.PlotViewMode;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPanel extends JSplitPane implements java.awt.event.ActionListener, com.SoldeBex.Shared.GenericObjectListener.Listener
{
	// ---------------------     custom ui     ----------------------

	protected ParameterManager  firstParameters;
	protected String            firstGroupKey;
	protected JButton           firstApplyButton;
	protected ParameterManager  secondParameters;
	protected String            secondGroupKey;
	protected JButton           secondApplyButton;
	
	protected ParameterManager  thirdParameters;
	protected String            thirdGroupKey;
	protected JButton           singleValueButton;
	protected JButton           scaleButton;
	protected JButton           clearButton;
	protected JButton           editButton;
	protected JButton           openButton;
	protected JButton           saveButton;
	protected ParameterManager  simulationParameters;
	protected String            simulationGroupKey;
	protected JButton           simulationButton;
	protected MapPanel      chartPanel;

	// ---------------------  non-ui items  ----------------------

	protected SyntheticModel      dataModel;
	protected PolygonEventHandler eventHandler;
	protected MutePolygon         curvePaintable;
	private static com.BrasaLin.Refraction.RefractionSession[] sharedItems;
	
	private static final String[] stringTable;
	// decodes the string table
	static {
		String[] decodedStrings = new String[68];
		int index = 0;
		String encoded = "";
		int limit = encoded.length();
		
		setSharedItems(null);

		char tokenLength = '\u0005';
		int position = -1;
		next_token: while (true) 
		{ 
			int key = 64;
			position++;
			String token = encoded.substring(position, Math.min(position + tokenLength, encoded.length()));
			int phase = -1;
			
			while (true)
			{
				char[] cvalues = token.toCharArray();
				for (int k = 0; k < cvalues.length; k++) 
				{
					int mask;
					switch (k % 7) 
					{
						case 0:  mask = 66;  break;
						case 1:  mask = 27;  break;
						case 2:  mask = 10;  break;
						case 3:  mask = 100; break;
						case 4:  mask = 22;  break;
						case 5:  mask = 71;  break;
						default: mask = 71;  break;
					}
					cvalues[k] = (char) (cvalues[k] ^ (key ^ mask));
				}

				String decodedString = (new String(cvalues)).intern();
				
				switch (phase) 
				{
					case 0:
						decodedStrings[index++] = decodedString;
						if ((position += tokenLength) < limit) {
							tokenLength = encoded.charAt(position);
							break;
						}
						break next_token;
					default:
						decodedStrings[index++] = decodedString;
						if ((position += tokenLength) < limit) {
							tokenLength = encoded.charAt(position);
							continue next_token;
						}
						encoded = "";  
						limit = encoded.length();  tokenLength = '\u0004';  position = -1;
						break;
				}
				
				key = 123;
				position++;
				token = encoded.substring(position, Math.min(position + tokenLength, encoded.length()));
				phase = 0;
			}
		}
		
		stringTable = decodedStrings;
	}   // end static block
	
	public SyntheticPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		firstGroupKey      = stringTable[16];
		secondGroupKey     = stringTable[0];
		thirdGroupKey      = stringTable[17];
		simulationGroupKey = stringTable[30];
		
		dataModel = new SyntheticModel();

		try {
			JTabbedPane  editorTabbedPane = new JTabbedPane();

			LinearLayoutWidget verticalLayout, group;

			verticalLayout = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(0,null);
			{
				group = verticalLayout.createVertical(0, stringTable[5], 0);
				{
					firstParameters = new com.SoldeBex.Windows.Parameter.ParameterManager(null);
					{
						Parameter_Grid iGrid = firstParameters.create_Parameter_Grid(firstGroupKey, stringTable[3]);
							iGrid.addRow ( stringTable[50],  stringTable[2], stringTable[57]);
							iGrid.addRow ( stringTable[9],   stringTable[22], stringTable[13]);
							iGrid.addRow ( stringTable[38],  stringTable[8], stringTable[42]);
							iGrid.addRow ( stringTable[27],  stringTable[11], stringTable[31]);
					}
					group.addComponent(firstParameters.editor(), 0);
					
						firstApplyButton = group.createButton(stringTable[33], this, 0);
				}
				
				group = verticalLayout.createVertical(0, stringTable[4], 0);
				{
					secondParameters = new com.SoldeBex.Windows.Parameter.ParameterManager(null);
					{
						Parameter_Grid iGrid = secondParameters.create_Parameter_Grid(secondGroupKey, stringTable[21]);
							iGrid.addRow ( stringTable[46],  stringTable[20], stringTable[6]);
							iGrid.addRow ( stringTable[24],  stringTable[29], stringTable[52]);
							iGrid.addRow ( stringTable[65],  stringTable[53], "");
							iGrid.addRow ( stringTable[43],  stringTable[32], stringTable[49]);
							iGrid.addRow ( stringTable[48],  stringTable[59], stringTable[14]);
					}
					group.addComponent(secondParameters.editor(), 0);
					
						secondApplyButton = group.createButton(stringTable[15], this, 0);
				}
				
				group = verticalLayout.createVertical(0, stringTable[1], 0);
				{
					thirdParameters = new ParameterManager(null);
					{
						Parameter_Grid iGrid = thirdParameters.create_Parameter_Grid(thirdGroupKey, stringTable[21]);
							iGrid.addRow ( stringTable[12],  stringTable[58], stringTable[34]);
					}
					group.addComponent(thirdParameters.editor(), 0);
						
						singleValueButton = group.createButton(stringTable[35], this, 0);
						scaleButton       = group.createButton(stringTable[63], this, 0);
				}

					editButton  = verticalLayout.createButton(stringTable[51], this, 0);
					clearButton = verticalLayout.createButton(stringTable[19], this, 0);
				verticalLayout.addStretch(10);
				
						openButton = verticalLayout.createButton(stringTable[61], this, 0);
						saveButton = verticalLayout.createButton(stringTable[36], this, 0);
				verticalLayout.addStretch(10);
			}
					
			editorTabbedPane.addTab(stringTable[55], verticalLayout);
		
			verticalLayout = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(0,null);
			{
				group = verticalLayout.createVertical(0, stringTable[25], 0);
				{
					simulationParameters = new ParameterManager(null);
					{
						Parameter_Grid iGrid = simulationParameters.create_Parameter_Grid(simulationGroupKey, stringTable[21]);
							iGrid.addRow (stringTable[40], stringTable[44], stringTable[45]);
							iGrid.addRow (stringTable[26], stringTable[10], stringTable[66]);
					}
					group.addComponent(simulationParameters.editor(), 0);
					
					simulationButton = group.createButton(stringTable[60], this, 0);
				}
					
				verticalLayout.addStretch(10);
			}
			editorTabbedPane.addTab(stringTable[56], verticalLayout);
	
			this.setLeftComponent(editorTabbedPane);
			{
				chartPanel = new MapPanel(false);
				this.setRightComponent(chartPanel);
			}
			
			eventHandler = new PolygonEventHandler();
			eventHandler.addListener(this);
			eventHandler.enabled = true;
			
				refreshChart();
				setupChart();
				
			com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(this, -2, null, true);  }
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	public void handleGenericObjectListener (Object source, Object argument)
    {
		com.BrasaLin.Refraction.RefractionSession[] sharedItems2 = getSharedItems();
		
		try {
			if (source == eventHandler) {
				if (eventHandler.dragging) return;
				if (!eventHandler.closed) return;
				
				int        viewCount = eventHandler.getPointCount();  if (eventHandler.getPointCount() < 3) return;
				
					curvePaintable  = new MutePolygon();
					curvePaintable.xValues = new double[viewCount];
					curvePaintable.yValues = new double[viewCount];
					curvePaintable.color = new Color(100,100,100,100);
				for (int i = 0; i < viewCount; i++) {
					curvePaintable.xValues[i]  = eventHandler.getX(i);
					curvePaintable.yValues[i]  = eventHandler.getY(i);
					if (sharedItems2 != null) return;
				}
				
					refreshChart();  return;
			}
		}
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
    }
	protected void setupChart()
	{
		try {
			MapCanvas   canvas = chartPanel.getCanvas();
			
				canvas.clearEventHandlers();
				canvas.resetView();
				
				canvas.addEventHandler(eventHandler);  }
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	protected void refreshChart()
    {
		try {
			MapCanvas canvas = chartPanel.getCanvas();
			
				canvas.clearPaintables();
			do {
				canvas.addPaintable(dataModel, -9999);
				if (curvePaintable != null) {
					canvas.addPaintable(curvePaintable, -9999);
				}
			}
			while (false);
			canvas.getView().setMode(PlotViewMode.Inverted);
				
				canvas.refresh();  }
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
    }
	@Override
	public void actionPerformed(final java.awt.event.ActionEvent event)
	{
	    try {
	        if (event.getSource() == openButton)
			{
				String filename = Tools_Chooser.getFileName();
				if (filename != null)
				{
						dataModel.load(filename);
							
							refreshChart();
				}
			}
		
			if (event.getSource() == saveButton)
			{
				String filename = Tools_Chooser.getSaveFileName(stringTable[41]);
				if (filename != null)
				{
						dataModel.save(filename);
		
							refreshChart();
				}
			}

			do {
				if (event.getSource() != scaleButton) break;
				if (curvePaintable == null) return;
			
				double scale = thirdParameters.getGridDouble(thirdGroupKey, stringTable[23], 0, 0, 50);
				
					dataModel.setValueInPolygon(curvePaintable, scale);
					
					refreshChart();
			}
			while (false);

			if (event.getSource() == singleValueButton)
			{
				double velocity= thirdParameters.getGridDouble(thirdGroupKey, stringTable[23], 0, 0, 50);
				
					dataModel.setUniformValue(velocity);
					
						refreshChart();
			}
			
			if (event.getSource() == simulationButton)
			{
				String which          = stringTable[28];
				
				double depth          = simulationParameters.getGridDouble(simulationGroupKey, stringTable[39], 2000, 500, 5000);
				double velocity       = simulationParameters.getGridDouble(simulationGroupKey, stringTable[7], 2000, 500, 5000);
				double velocityVerror = 25;
				double velocityLerror = 50;
				int    bmarks = 1111;
				
					dataModel.simulate(which, depth, velocity * 0.001, velocityVerror, velocityLerror, bmarks);
					
					refreshChart();
			}
			
			do {
				if (event.getSource() != editButton) break;
				if (curvePaintable == null) return;
					
					String info1111 = JOptionPane.showInputDialog(
							null, stringTable[18], 
							stringTable[59], -1);
					if (info1111 == null) return;
					
					double depth = Tools_Widget.extractDouble(info1111, 2000, 1000, 6000);
					
						dataModel.setDepthInPolygon(curvePaintable, depth);
						
							refreshChart();  return;
			}
			while (false);
			
			if (event.getSource() == clearButton)
			{
					curvePaintable = null;
				
					refreshChart();
			}
		
			if (event.getSource() == secondApplyButton)
			{
				double  thickness1 = secondParameters.getGridDouble(secondGroupKey, stringTable[20], 0, 0, 20000);
				double velocity1 = secondParameters.getGridDouble(secondGroupKey, stringTable[29], thickness1 + 10, thickness1 + 5, thickness1 + 100000);
				double  thickness2 = secondParameters.getGridDouble(secondGroupKey, stringTable[54], 0, 0, 6000);
				double velocity2 = secondParameters.getGridDouble(secondGroupKey, stringTable[37], thickness2 + 10, thickness2 + 10, 226000);
				double initialDepth= secondParameters.getGridDouble(secondGroupKey, stringTable[59], 2000, 1000, 6000);
			
					dataModel.buildLayeredModel(thickness1, velocity1, thickness2, velocity2, initialDepth);
					
						refreshChart();
			}
		
			if (event.getSource() == firstApplyButton)
			{
				double           velocity1 = firstParameters.getGridDouble(firstGroupKey, stringTable[64], 5000, 1000, 20000);
				double           velocity2 = firstParameters.getGridDouble(firstGroupKey, stringTable[62], 3000, 600, 20000);
				double           dipDegrees = firstParameters.getGridDouble(firstGroupKey, stringTable[67], 1500, 1000, 5000);
				double           depth     = firstParameters.getGridDouble(firstGroupKey, stringTable[47], 5000, 1000, 5000);
			
					dataModel.buildTwoVelocityModel(velocity1, velocity2, dipDegrees, depth);
					
					refreshChart();
			}
			
			return;  }
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public static void setSharedItems(com.BrasaLin.Refraction.RefractionSession[] sharedItems) {
		SyntheticPanel.sharedItems = sharedItems;
	}
	public static com.BrasaLin.Refraction.RefractionSession[] getSharedItems() {
		return SyntheticPanel.sharedItems;
	}
}
