package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapWidget extends LinearLayoutWidget implements ActionListener
  {

  //////////////////
  // constructors //
  //////////////////

  public RefractionMapWidget()
    {
    super(Direction.Vertical,0,null);

    // Create the basemap widget
    mapWidget = new MapPanel(false);

    // Create the toolbar group
    valueField = new JTextField(strings[2]);
    try
      {
      LinearLayoutWidget buttonPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null, 0);
      buttonPanel.addComponent(new JLabel(strings[4]),0);
      valueField.setMinimumSize(new Dimension(200,20));
      valueField.setPreferredSize(new Dimension(200,20));
      buttonPanel.addComponent(valueField,0);
      runButton = buttonPanel.createButton(strings[0],this,0);
      buttonPanel.addStretch(10);

      // Add the map
      addComponent(mapWidget,10);
      mapWidget.getCanvas().resetView();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  ///////////////
  // internals //
  ///////////////

  protected MapPanel mapWidget;
  protected JTextField valueField;
  protected JButton runButton;

  //////////////////
  // data sources //
  //////////////////

  protected DatabaseConnection getDataSource()
    {
    try
      {
      RefractionSession session = RefractionSession.getInstance();
      return session.getDatabase();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return null;
    }

  ///////////////////
  // event methods //
  ///////////////////

  @Override
  public void actionPerformed(ActionEvent trigger)
    {
    String[] scopeNames = ProjectPathChooser.PathScope.getNames();
    try
      {
      // read GUI settings
      double depthSpec = Tools_Widget.extractDouble(valueField, 1000.0, 1.0, 30000.0);

      // get the session
      RefractionSession session = RefractionSession.getInstance();

      // get grid geometry
      Field2D grid = session.getGridGeometry();
      float[][] iso = grid.getData();
      for (int t = 0; t < grid.numInline(); ++t)
        {
        if (scopeNames == null) return;
        for (int c = 0; c < grid.numCrossline(); ++c)
          {
          // get XY location
          double X = grid.getX(t,c);
          double Y = grid.getY(t,c);
          // calculate the time
          try { iso[t][c] = session.getVelocityLayer().getTime(X, Y, (float)depthSpec, true); }
          catch (Exception e) { throw e; }
          if (scopeNames == null) break;
          }
        }

      // update the grid
      mapWidget.getCanvas().clearLayers();
      mapWidget.getCanvas().addLayer(grid,-9999);
      mapWidget.getCanvas().addLayer(ColumnValidator.createLayer(strings[3]),-9999);
      mapWidget.getCanvas().addLayer(ColumnValidator.createLayer(strings[1]),-9999);
      mapWidget.getCanvas().getView().setMode(PlotView.PlotViewMode.Basemap);
      mapWidget.getCanvas().refresh();
      }
    catch (Exception e) { ExceptionMonitor.add(e); }
    }

  private static final String[] strings;

  // decodes the string table
  static
    {
    String[] table = new String[5];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunk = '\t';
    int pos = -1;
    outer: while (true)
      {
      int key = 125;
      pos++;
      String piece = data.substring(pos,Math.min(pos + chunk, data.length()));
      int mode = -1;
      while (true)
        {
        char[] chars = piece.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
          {
          if (charCount <= index)
            {
            String decoded = new String(chars).intern();
            switch (mode)
              {
              case 0:
                table[count++] = decoded;
                if ((pos += chunk) < length)
                  {
                  chunk = data.charAt(pos);
                  break;
                  }
                strings = table;
                break outer;
              default:
                table[count++] = decoded;
                if ((pos += chunk) < length)
                  {
                  chunk = data.charAt(pos);
                  continue outer;
                  }
                data = "";
                length = "".length();
                chunk = '\u0004';
                pos = -1;
                break;
              }
            key = 107;
            pos++;
            piece = data.substring(pos,Math.min(pos + chunk, data.length()));
            mode = 0;
            break;
            }
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 74;
              break;
            case 1:
              mask = 4;
              break;
            case 2:
              mask = 39;
              break;
            case 3:
              mask = 96;
              break;
            case 4:
              mask = 59;
              break;
            case 5:
              mask = 8;
              break;
            default:
              mask = 18;
              break;
            }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }
  }
