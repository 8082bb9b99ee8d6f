package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.StyleSelector;
import com.BrasaLin.Windows.Java2D.Paintables.HighlightPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class ReportPanel extends JSplitPane implements
	ActionListener,
	GenericObjectListener.Listener,
	ItemListener,
	ApplicationFrame
{
	// *** data members
	protected ArrayList<SeriesRow> rows = new ArrayList<ReportPanel.SeriesRow>();
	protected StyleSelector blueStyle = new StyleSelector();
	protected StyleSelector redStyle = new StyleSelector();
	protected JTextField sizeField = new JTextField("");
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton runButton;
	protected int rowCount = 5;
	protected MultiSeriesPlot pageView;
	
	// *** inner classes
	protected class SeriesRow
	{
		// *** data members
		public JCheckBox redCheck;
		public JCheckBox blueCheck;
		public ComboStringListWrapper seriesCombo;
		protected ImageLayer redSeries;
		protected ImageLayer blueSeries;

		private static final String checkLabels[];
		static
		{
			String buffer = "";
			String[] ret = new String[2];
			int retPtr = 0;
			int bufferLength = buffer.length();
			int charPtr = -1;
			char segmentLength = '\u0003';
			while (true)
			{
				charPtr++;
				char[] c = buffer.substring(charPtr, Math.min(charPtr + segmentLength, buffer.length())).toCharArray();
				for (int i = 0; i < c.length; i++)
				{
					int mask;
					switch (i % 7)
					{
					case 0: mask = 111; break;
					case 1: mask = 7; break;
					case 2: mask = 82; break;
					case 3: mask = 103; break;
					case 4: mask = 103; break;
					case 5: mask = 105; break;
					default: mask = 47; break;
					}
					c[i] = (char)(c[i] ^ (74 ^ mask));
				}
				ret[retPtr++] = new String(c).intern();
				if ((charPtr += segmentLength) >= bufferLength)
					break;
				segmentLength = buffer.charAt(charPtr);
			}
			checkLabels = ret;
		}

		// *** constructors
		public SeriesRow(
			ActionListener clickListener,
			GenericObjectListener.Listener changeListener
			)
		{
			this.redCheck = new JCheckBox(checkLabels[0]);
			this.blueCheck = new JCheckBox(checkLabels[1]);
			this.seriesCombo = new ComboStringListWrapper();
			
			this.redCheck.addActionListener(clickListener);
			this.blueCheck.addActionListener(clickListener);
			this.seriesCombo.listener().addListener(changeListener);
		}
	}

	// *** Construction
	public ReportPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			// *** build the multi series plot
			this.pageView = new MultiSeriesPlot(this.rowCount);
			this.pageView.setPlotCount(3);
			this.pageView.setLinked(false);

			// *** build control panel
			JComponent controls = this.buildControls();
			
			// *** build and layout panes
			this.setLeftComponent(controls);
			this.setRightComponent(this.pageView);
			
			// *** load initial data
			this.loadData();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// *** content functions
	protected JComponent buildControls()
	{
		try
		{
			// *** content
			LinearLayoutWidget controls = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			// *** action buttons
			this.loadButton = controls.createButton(labels[9], this, 0);
			this.runButton = controls.createButton(labels[10], this, 0);

			// *** series style
			GridLayoutWidget gridLayout = controls.createGridLayoutWidget(0,labels[17], 0);
			int gridColumn = 0;
			gridLayout.addSimple(gridColumn++, new JLabel(labels[4]), this.countCombo);
			gridLayout.addSimple(gridColumn++, new JLabel(labels[18]), this.tableCombo);
			gridLayout.addSimple(gridColumn++, new JLabel(labels[3]), this.sizeField);
			gridLayout.addSimple(gridColumn++, new JLabel(labels[11]), this.blueStyle);
			gridLayout.addSimple(gridColumn++, new JLabel(labels[6]), this.redStyle);

			// *** initialize the comboBoxes
			this.tableCombo.setPreferredSelected(labels[14]);
			this.tableCombo.listener().addListener(this);
			this.countCombo.addItemListener(this);
			
			// *** series
			gridLayout = controls.createGridLayoutWidget(0,labels[16], 0);
			for (int i=0; i<this.rowCount; i++)
			{
				// *** count combo box
				this.countCombo.addItem(Integer.toString(i+1));
				
				// *** series row
				SeriesRow row = new SeriesRow(this, this);
				gridLayout.addSimple(i,
						row.seriesCombo,
						row.redCheck,
						row.blueCheck,
						10,
						0,
						0);
				row.blueCheck.setSelected(true);
				row.redCheck.setSelected(true);
				this.rows.add(row);
					
			}
			this.countCombo.setSelectedIndex(2);
			controls.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(controls, -2, null, true);
			
			return controls;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	protected void generateReports()
	{
		try
		{
			for (int i=0; i<=this.countCombo.getSelectedIndex(); i++)
				this.renderRow(i);
			this.pageView.refresh();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void renderRow(int row)
	{
		try
		{
			// *** initialize
			RefractionContext c = RefractionContext.getInstance();
			SeriesRow s = this.rows.get(row);
			MapCanvas payload = this.pageView.getCanvas(row);
			payload.getLayers().setAxisMode(MapLayers.AxisMode.Normal);
			payload.clear();
			String table = this.tableCombo.getSelectedString();
			String series =  s.seriesCombo.getSelectedString();
			String sql;
			
			// *** render red series
			if (s.redCheck.isSelected())
			{
				// *** highlight layer
				payload.addPaintable(new HighlightPaintable(),-9999);
				
				// *** series cursor
				sql = String.format(
						labels[2],
						table,
						series,
						labels[13],
						labels[5]);
				Table_Abstract cursor = c.getDatabase().query(labels[5], sql, Pecos.B);
				
				// *** series image
				s.redSeries = new ImageLayer();
				s.redSeries.enabled = true;
				s.redSeries.setTable(cursor);
				s.redSeries.setTableName(table);
				s.redSeries.setSeriesName(series);
				s.redSeries.size = Tools_Widget.extractInteger(this.sizeField, 3, 1, 500);
				s.redSeries.style = this.redStyle.getStyle();
				s.redSeries.color = Color.RED;
				payload.addPaintable(s.redSeries,-9999);
			}
			
			// *** render blue series
			if (s.blueCheck.isSelected())
			{
				// *** build series table
				sql = String.format(
						labels[12],
						table,
						series,
						labels[15],
						labels[8]);
				Table_Abstract pointSeries = c.getDatabase().query(labels[8], sql, Pecos.B);
				
				// *** build image layer
				s.blueSeries = new ImageLayer();
				s.blueSeries.enabled = true;
				s.blueSeries.setTable(pointSeries);
				s.blueSeries.setTableName(table);
				s.blueSeries.setSeriesName(series);
				s.blueSeries.size = Tools_Widget.extractInteger(this.sizeField, 3, 3, 21);
				s.blueSeries.style = this.blueStyle.getStyle();
				s.blueSeries.color = Color.BLUE;
				payload.addPaintable(s.blueSeries,-9999);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void loadData()
	{
		try
		{	
			RefractionContext c = RefractionContext.getInstance();
			
			// *** get data
			DatabaseConnection db = c.getDatabase();
			ArrayList<String> seriesList = db.getStringList(
					labels[20],
					labels[19]);
			
			// *** update series combos
			for (SeriesRow s : this.rows)
				s.seriesCombo.setStringArray(seriesList);
			
			// *** update table combo
			this.tableCombo.setStringArray(seriesList);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// *** Listener implementations
	@Override public void handleGenericObjectListener(Object sender, Object parameters)
	{
	}
	@Override public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (event.getSource() == this.countCombo)
				this.pageView.setPlotCount(this.countCombo.getSelectedIndex()+1);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionContext.getInstance();
			if (event.getSource() == this.loadButton)
			{
				this.loadData();
			
			} else if (event.getSource() == this.runButton) {

				this.generateReports();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// *** Application implementations
	@Override public String getTitle()
	{
		return labels[0];
	}
	@Override public String getSubtitle()
	{
		return labels[7];
	}
	@Override public String getKey()
	{
		return labels[1];
	}
	@Override public boolean isResizable()
	{
		return false;
	}

	
    private static final String labels[];
    static
    {
        String buffer = "";
        String[] ret = new String[21];
        int retPtr = 0;
        int bufferLength = buffer.length();
        int charPtr = -1;
        char segmentLength = '\u001f';
        int key = 114;
        boolean lastBuffer = false;
        while (true)
        {
             charPtr++;
             char[] c = buffer.substring(charPtr, Math.min(charPtr + segmentLength, buffer.length())).toCharArray();
             for (int i = 0; i < c.length; i++)
             {
                  int mask;
                  switch (i % 7)
                  {
                  case 0: mask = 25; break;
                  case 1: mask = 118; break;
                  case 2: mask = 85; break;
                  case 3: mask = 47; break;
                  case 4: mask = 100; break;
                  case 5: mask = 76; break;
                  default: mask = 44; break;
                  }
                  c[i] = (char)(c[i] ^ (key ^ mask));
             }
             ret[retPtr++] = new String(c).intern();
             if ((charPtr += segmentLength) < bufferLength)
             {
                  segmentLength = buffer.charAt(charPtr);
                  continue;
             }
             if (lastBuffer)
                  break;

             // *** continue with the second buffer and key
             buffer = "";
             bufferLength = buffer.length();
             segmentLength = '\u0004';
             charPtr = -1;
             key = 23;
             lastBuffer = true;
        }
        labels = ret;
   }
}
