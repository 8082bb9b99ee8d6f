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
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class RefractionProjectListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    
    public RefractionProjectListPanel() {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        // ========== CREATE WIDGET =========== //
        try {
            tablePanel = new TablePanel();
            addComponent(tablePanel, 10);          
            // ========== DEFINE TABLE ========= //
            dataTable.setName(labels[6]);
            nameColumn          = dataTable.column_append(labels[11], DataType.Text);
            dateColumn          = dataTable.column_append(labels[31], DataType.Text);
            typeColumn          = dataTable.column_append(labels[32], DataType.Text);
            statusColumn        = dataTable.column_append(labels[30], DataType.Text);
            commentColumn       = dataTable.column_append(labels[9], DataType.Text);
            authorColumn        = dataTable.column_append(labels[37], DataType.Text);
            countColumn         = dataTable.column_append(labels[15], DataType.Text);
            lengthColumn        = dataTable.column_append(labels[10], DataType.Text);
            depthColumn         = dataTable.column_append(labels[28], DataType.Text);
            sizeColumn          = dataTable.column_append(labels[23], DataType.Text);
            lastModifiedColumn  = dataTable.column_append(labels[41], DataType.Text);
            unitsColumn         = dataTable.column_append(labels[29], DataType.Text);
            idColumn            = dataTable.column_append(labels[1], DataType.Text);
            dimensionColumn     = dataTable.column_append(labels[35], DataType.Text);
            // ========== CREATE MODEL ========= //
            tableModel = new TableModelAdapter(dataTable);
            tablePanel.getTable().setModel(tableModel);
            tablePanel.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
            tablePanel.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(210);
            tablePanel.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(210);
            tablePanel.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(100);          
            tablePanel.getTable().getColumnModel().getColumn(countColumn).setMinWidth(80);
            tablePanel.getTable().getColumnModel().getColumn(lengthColumn).setMinWidth(80);
            tablePanel.getTable().getColumnModel().getColumn(depthColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(lastModifiedColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(unitsColumn).setMinWidth(100);      
            tablePanel.getTable().getColumnModel().getColumn(idColumn).setMinWidth(90);
            tablePanel.getTable().getColumnModel().getColumn(dimensionColumn).setMinWidth(90);   
            // ========== RELOAD PROJECTS ========= //
            reloadProjects();            
        } catch (Exception e) {
            ExceptionMonitor.add(e);            
        }       
    }
        
    // ============ MASTER VARIABLES =========== //
    protected TablePanel tablePanel;
    protected String heading = labels[34];
    protected String subheading = labels[27];
    protected String folderName = labels[4];
    protected String fileName = labels[5];
    protected Table_Abstract dataTable = new Table_Memory();
    protected TableModelAdapter tableModel;
    
    protected int nameColumn;
    protected int dateColumn;    
    protected int lastModifiedColumn;
    protected int statusColumn;
    protected int commentColumn;
    protected int authorColumn;
    protected int countColumn;
    protected int lengthColumn;
    protected int depthColumn;
    protected int sizeColumn;
    protected int unitsColumn;
    protected int idColumn;
    protected int dimensionColumn;
    protected int typeColumn;
    
    // ========== RELOAD PROJECTS ========== //
    protected void reloadProjects() {
        RefractionContext[] contexts = RefractionSession.shared.contexts();
        // ========== LOCAL VARIABLES ========== // 
        String projectPath;
        ArrayList<String> folders;
        ParameterTree settings;
        String name;
        int row;
        String path;
        // ========== RELOAD TABLE ========== //
        try {
            dataTable.row_clear(true);          
            projectPath = com.SoldeBex.Shared.SharedApplicationData.staticsProjectPath();
            folders = Tools_FileSystem.subdirectories(projectPath, false);
            for (String folder : folders) {
                path = projectPath + "" + folder;
                if (contexts == null) {
                    return;
                }
                if (Tools_FileSystem.exists_path(path) == true) {
                    if (folder.endsWith(labels[14]) == true) {
                        // ========== GET NAME ========== //
                        name = folder.substring(0, folder.length() - labels[17].length());
                        if (contexts == null) {
                            name = folder;
                        }
                    } else {
                        name = folder;                       
                    }
                    // ========== GET PARAMETERS ========== //
                    path = path + labels[24];
                    settings = new ParameterTree();
                    settings.read(path);
                    // ========== STORE PROPERTIES ========== //
                    row = dataTable.row_increment();
                    dataTable.putString(row, nameColumn, name);
                    dataTable.putString(row, typeColumn, settings.string_get(labels[12], labels[8]));
                    dataTable.putString(row, statusColumn, settings.string_get(labels[3], labels[21]));
                    dataTable.putString(row, commentColumn, settings.string_get(labels[13], labels[40]));
                    dataTable.putString(row, authorColumn, settings.string_get(labels[0], labels[18]));
                    dataTable.putString(row, countColumn, settings.string_get(labels[26], labels[21]));
                    dataTable.putString(row, lengthColumn, settings.string_get(labels[33], labels[21]));
                    dataTable.putString(row, depthColumn, settings.string_get(labels[38], labels[21]));
                    dataTable.putString(row, sizeColumn, settings.string_get(labels[36], labels[21]));
                    dataTable.putString(row, dateColumn, settings.string_get(labels[39], labels[21]));
                    dataTable.putString(row, lastModifiedColumn, settings.string_get(labels[16], labels[21]));
                    dataTable.putString(row, unitsColumn, settings.string_get(labels[25], labels[22]));
                    dataTable.putString(row, idColumn, settings.string_get(labels[2], labels[19]));
                    dataTable.putString(row, dimensionColumn, settings.string_get(labels[20], labels[19]));
                }
                if (contexts == null) {
                    break;
                }
            }
            // ========== UPDATE TABLE MODEL ========== //
            tableModel.fireTableDataChanged();       
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // ========== CHECK SELECTION ========== //
    public boolean hasSelectedRow() {
        // ========== LOCAL VARIABLES ========== //
        int row;
        // ========== EXECUTE ========== //
        try {
            row = tablePanel.getTable().getSelectedRow();
            if (row >= 0) {
                if (row < dataTable.row_count()) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }
    
    // ========== RETRIEVE SELECTED ROWS ========== //
    public ArrayList<String> getSelectedNames() {
        RefractionContext[] contexts = RefractionSession.shared.contexts();
        // ========== LOCAL VARIABLES ========== //
        int[] rows;
        ArrayList<String> names;
        String name;
        // ========== EXECUTE ========== //
        try {
            names = new ArrayList<>();
            rows = tablePanel.getTable().getSelectedRows();
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    name = dataTable.getString(rows[i], nameColumn);
                    if (contexts == null) {
                        return names;
                    }
                    names.add(name);
                    System.out.println(labels[7] + name);
                    if (contexts == null) {
                        break;
                    }
                }
            }
            return names;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }  
        return new ArrayList<>();
    }
    
    // ========== RETRIEVE SELECTED ROW NAME ========== //
    public String getSelectedName() {
        // ========== LOCAL VARIABLES ========== //
        int row;
        String name;
        // ========== EXECUTE ========== //
        try {
            if (hasSelectedRow() == false) {
                return "";
            }
            // ========== LOAD NAME ========== //
            row = tablePanel.getTable().getSelectedRow();
            name = dataTable.getString(row, nameColumn);
            return name;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return "";
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {

    }

    @Override
    public void handleGenericObjectListener(Object source, Object object) {

    }
    private static final String[] labels;
    // ========== DECODE LABELS ========== //
    static {
        String[] decoded = new String[42];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '\u000e';
        int pos = -1;
        int key = 123;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunk, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = "".length();
            chunk = '\u0007';
            pos = -1;
            key = 119;
            secondPart = true;
        }
        labels = decoded;
    }
}
