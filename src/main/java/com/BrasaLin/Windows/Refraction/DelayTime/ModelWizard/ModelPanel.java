/*
 * Stacks one MapPanel per series vertically inside a JPanel that has no layout manager. Each panel
 * paints its ModelLevel row on the DATA layer and a DisplayOptions marker underneath. Only the
 * first stackCount panels are shown, and they split the height evenly. Resize events redo the
 * layout, and setHighlighted switches the markers' showModel flag on every panel.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.GraphicsStyles;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeConstants;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ModelPanel extends JPanel implements ComponentListener
{
  /**
   * Number of visible panels, counted from the top; layoutPanels clamps it to between 1 and
   * panels.size().
   */
  public int stackCount=1;
  public ArrayList<ModelLevel> rows;
  public ArrayList<MapPanel> panels;
  public ArrayList<DisplayOptions> markers;
  public ModelPanel(int seriesCount)
  {
    
    super();
    rows=new ArrayList<ModelLevel>();
    panels=new ArrayList<MapPanel>();
    markers=new ArrayList<DisplayOptions>();
    try
    {
      setLayout(null);
      for (int i=0;i<seriesCount;++i)
      {
        ModelLevel row=new ModelLevel(null);
        row.index=i;
        MapPanel panel=new MapPanel(false);
        markers.add(new DisplayOptions());
        panel.getCanvas().addPaintable(row, DelayTimeConstants.Layers.DATA);
        // The marker sits on layer -9999, apart from the row's DATA layer, so highlighting can
        // change without touching the row.
        panel.getCanvas().addPaintable(markers.get(i),-9999);
        // Series 0 to 4 get red, blue, magenta, yellow and cyan, and any later series stays black;
        // the panel background is a lightened form of the same colour.
        Color color=Color.BLACK;
        if (i==0)
          color=Color.RED;
        if (i==1)
          color=Color.BLUE;
        if (i==2)
          color=Color.MAGENTA;
        if (i==3)
          color=Color.YELLOW;
        if (i==4)
          color=Color.CYAN;
        row.color=color;
        
        Color bg=GraphicsStyles.lighten(color);
        panel.setBackground(bg);
        panels.add(panel);
        rows.add(row);
        add(panel);
      }
      // The listener is registered before the first layout, so every later resize restacks the
      // panels.
      addComponentListener(this);
      layoutPanels();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
  }
  public void setHighlighted(boolean state)
  {
    try
    {
      for (int i=0;i<markers.size();++i)
      {
        markers.get(i).showModel=state;
        panels.get(i).getCanvas().refresh();
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
  }
  public void componentHidden(ComponentEvent e)
  {
    
  }
  public void componentMoved(ComponentEvent e)
  {
    
  }
  public void componentResized(ComponentEvent e)
  {
    
    try
    {
      layoutPanels();
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
    
  }
  public void componentShown(ComponentEvent e)
  {
    
  }
  public void layoutPanels()
  {
    
    try
    {
      int totalWidth=getSize().width;
      int totalHeight=getSize().height;
      // With 3 panels, a stackCount of 0 becomes 1 and a stackCount of 5 becomes 3.
      stackCount=Math.max(1, stackCount);
      stackCount=Math.min(stackCount, panels.size());
      // Integer division: a height of 301 over 3 panels gives 100 each, leaving 1 pixel empty at
      // the bottom.
      int individualHeight=totalHeight/stackCount;
      int y=0;
      for (int i=0;i<panels.size();++i)
      {
        MapPanel panel=panels.get(i);
        panel.setVisible(i<stackCount);
      }
      for (int i=0;i<stackCount;++i)
      {
        panels.get(i).setBounds(0, y, totalWidth, individualHeight);
        y+=individualHeight;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
    
  }
  /**
   * The raw value is stored as given; layoutPanels does the clamping.
   */
  public void setStackCount(int stackCount)
  {
    try
    {
      this.stackCount=stackCount;
      layoutPanels();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
  }
}
