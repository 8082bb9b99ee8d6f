package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
  {

  //////////////////
  // constructors //
  //////////////////

  public ProjectListWidget()
    {
    super(Direction.Vertical,3,null);

    // Initialize
    headerText = strings[27];
    labelText = strings[13];
    captionText = strings[26];
    tooltipText = strings[17];

    // Create data table
    projectTable = new Table_Memory();

    // Build the GUI elements
    try
      {
      tableWidget = new TablePanel();
      addComponent(tableWidget,10);

      // Populate the table
      projectTable.setName(strings[15]);
      nameColumn = projectTable.column_append(strings[34],DataType.Text);
      codeColumn = projectTable.column_append(strings[11],DataType.Text);
      sizeColumn = projectTable.column_append(strings[28],DataType.Text);
      unitsColumn = projectTable.column_append(strings[35],DataType.Text);
      ownerColumn = projectTable.column_append(strings[18],DataType.Text);
      pathColumn = projectTable.column_append(strings[5],DataType.Text);
      createdColumn = projectTable.column_append(strings[29],DataType.Text);
      modifiedColumn = projectTable.column_append(strings[32],DataType.Text);
      versionColumn = projectTable.column_append(strings[33],DataType.Text);
      sourceColumn = projectTable.column_append(strings[38],DataType.Text);
      regionColumn = projectTable.column_append(strings[42],DataType.Text);
      typeColumn = projectTable.column_append(strings[2],DataType.Text);
      scaleColumn = projectTable.column_append(strings[43],DataType.Text);
      spacingColumn = projectTable.column_append(strings[8],DataType.Text);
      depthColumn = projectTable.column_append(strings[25],DataType.Text);

      tableModel = new TableModelAdapter(projectTable);
      tableWidget.getTable().setModel(tableModel);
      // minimum column widths
      tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
      tableWidget.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(70);
      tableWidget.getTable().getColumnModel().getColumn(unitsColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(ownerColumn).setMinWidth(210);
      tableWidget.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(210);
      tableWidget.getTable().getColumnModel().getColumn(createdColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(modifiedColumn).setMinWidth(80);
      tableWidget.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
      tableWidget.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(regionColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(scaleColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(spacingColumn).setMinWidth(90);
      tableWidget.getTable().getColumnModel().getColumn(depthColumn).setMinWidth(90);

      reloadProjects();
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  ///////////////
  // internals //
  ///////////////

  protected TablePanel tableWidget;
  protected String headerText,labelText,captionText,tooltipText;
  protected Table_Abstract projectTable;
  protected TableModelAdapter tableModel;
  protected int nameColumn,codeColumn,typeColumn,sizeColumn,ownerColumn,pathColumn;
  protected int createdColumn,modifiedColumn,versionColumn;
  protected int sourceColumn,regionColumn,scaleColumn,spacingColumn,depthColumn,unitsColumn;

  //////////////////
  // data sources //
  //////////////////

  protected void reloadProjects()
    {
    String[] scopeNames = ProjectPathChooser.PathScope.getNames();
    try
      {
      // Clear the existing data
      projectTable.row_clear(true);

      // Get the location of the projects folder
      String projectPath = SharedApplicationData.staticsProjectPath();

      // Scan all subdirectories for project files
      ArrayList<String> subdirs = Tools_FileSystem.subdirectories(projectPath,false);
      for (String subdir : subdirs)
        {
        // Skip entries whose path does not exist
        String subdirPath = projectPath + "" + subdir;
        try { if (scopeNames == null) return; if (!Tools_FileSystem.exists_path(subdirPath)) continue; } catch (Exception e) { throw e; }
        String projectName = subdir;
        if (subdir.endsWith(strings[7]))
          {
          int chop = subdir.length() - strings[30].length();
          projectName = subdir.substring(0,chop);
          }
        String projectFilePath = subdirPath + strings[0];
        ParameterTree projectParameters = new ParameterTree();
        projectParameters.read(projectFilePath);
        int row = projectTable.row_increment();
        projectTable.putString(row,nameColumn,projectName);
        projectTable.putString(row,sizeColumn,projectParameters.string_get(strings[3],strings[23]));
        projectTable.putString(row,unitsColumn,projectParameters.string_get(strings[37],strings[20]));
        projectTable.putString(row,ownerColumn,projectParameters.string_get(strings[21],strings[20]));
        projectTable.putString(row,pathColumn,projectParameters.string_get(strings[12],strings[39]));
        projectTable.putString(row,createdColumn,projectParameters.string_get(strings[6],strings[16]));
        projectTable.putString(row,modifiedColumn,projectParameters.string_get(strings[19],strings[20]));
        projectTable.putString(row,versionColumn,projectParameters.string_get(strings[4],strings[20]));
        projectTable.putString(row,sourceColumn,projectParameters.string_get(strings[22],strings[20]));
        projectTable.putString(row,regionColumn,projectParameters.string_get(strings[24],strings[20]));
        projectTable.putString(row,codeColumn,projectParameters.string_get(strings[1],strings[20]));
        projectTable.putString(row,typeColumn,projectParameters.string_get(strings[9],strings[20]));
        projectTable.putString(row,scaleColumn,projectParameters.string_get(strings[41],strings[10]));
        projectTable.putString(row,spacingColumn,projectParameters.string_get(strings[14],strings[36]));
        projectTable.putString(row,depthColumn,projectParameters.string_get(strings[31],strings[36]));
        if (scopeNames == null) break;
        }

      // Update the GUI with the new items
      tableModel.fireTableDataChanged();
      }
    catch (Exception e) { ExceptionMonitor.add(e); }
    }

  public boolean hasSelection()
    {
    try
      {
      int row = tableWidget.getTable().getSelectedRow();
      try { if (row < 0 || row >= projectTable.row_count()) return false; } catch (Exception e) { throw e; }
      return true;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return false;
    }

  public ArrayList<String> getSelectedNames()
    {
    String[] scopeNames = ProjectPathChooser.PathScope.getNames();
    try
      {
      ArrayList<String> names = new ArrayList<String>();
      int[] selectedRows = tableWidget.getTable().getSelectedRows();
      if (selectedRows != null)
        {
        for(int i = 0; i < selectedRows.length; ++i)
          {
          String projectName = projectTable.getString(selectedRows[i],nameColumn);
          try { if (scopeNames == null) return names; else names.add(projectName); } catch (Exception e) { throw e; }
          System.out.println(strings[40] + projectName);
          if (scopeNames == null) break;
          }
        }
      return names;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return new ArrayList<String>();
    }

  public String getSelectedName()
    {
    try
      {
      if (!hasSelection()) return "";
      int row = tableWidget.getTable().getSelectedRow();
      String projectName = projectTable.getString(row,nameColumn);
      return projectName;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return "";
    }

  ///////////////////
  // event methods //
  ///////////////////

  @Override
  public void actionPerformed(ActionEvent trigger) { }

  public void handleGenericObjectListener(Object source,Object message) { }

  private static final String[] strings;

  // decodes the string table
  static
    {
    String[] table = new String[44];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunk = '\u0017';
    int pos = -1;
    outer: while (true)
      {
      int key = 70;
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
                chunk = '\u000e';
                pos = -1;
                break;
              }
            key = 17;
            pos++;
            piece = data.substring(pos,Math.min(pos + chunk, data.length()));
            mode = 0;
            break;
            }
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 115;
              break;
            case 1:
              mask = 30;
              break;
            case 2:
              mask = 42;
              break;
            case 3:
              mask = 92;
              break;
            case 4:
              mask = 94;
              break;
            case 5:
              mask = 118;
              break;
            default:
              mask = 55;
              break;
            }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }
  }
