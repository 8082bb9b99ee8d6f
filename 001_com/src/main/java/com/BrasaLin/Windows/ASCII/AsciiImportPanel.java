package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameTab;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class AsciiImportPanel extends JSplitPane 
implements FrameTab,GenericObjectListener.Listener,ActionListener,ApplicationFrame {

    protected AsciiEditor source;
    protected JTabbedPane tabs = new JTabbedPane();
    protected Table_Abstract table = null;

    // Controls
    protected JTable grid = new JTable();
    protected JButton loadButton;
    protected JLabel statusLabel = new JLabel("",SwingConstants.CENTER);
    protected JButton addColumnButton;
    protected JTextField columnNameField = new JTextField(strings[5]);
    
    protected ParameterTree settings = new ParameterTree();
    protected String settingsPath;
    protected SettingsStore valueHolder = new SettingsStore();

    protected int page = 1;
    protected boolean initialized = false;
    protected double epsilon = 0.001;
    
    private static final String[] strings;
    static
    {
        String[] tempStrings = new String[25];
        int stringCount = 0;
        stringCount = decodeSegment(tempStrings, stringCount, "", '\u0006', 38);
        decodeSegment(tempStrings, stringCount, "", '\b', 61);
        strings = tempStrings;
    }

    // Every chunk after the first one is preceded by a character holding its length
    private static int decodeSegment(String[] target, int count, String data, int chunkLength, int key)
    {
        int length = data.length();
        int offset = 0;
        while (true)
        {
            char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                chars[idx] = (char) (chars[idx] ^ (key ^ mask(idx % 7)));
            }
            target[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= length)
                return count;
            chunkLength = data.charAt(offset);
            offset++;
        }
    }

    private static int mask(int position)
    {
        switch (position)
        {
            case 0: return 52;
            case 1: return 42;
            case 2: return 70;
            case 3: return 26;
            case 4: return 89;
            case 5: return 108;
            default: return 52;
        }
    }
    
    @Override
    public String getTitle() {
        return strings[15];
    }

    @Override
    public String getIconName() {
        return strings[17];
    }

    @Override
    public String getHelpKey() {
        return strings[2];
    }

    @Override
    public boolean isDetachable() {
        return false;
    }

    public AsciiImportPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            source = new AsciiEditor(true,true,null);
            source.getChangeNotifier().addListener(this);
            setLeftComponent(createLeftComponent());
            setRightComponent(createRightComponent());
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            source.getChangeNotifier().addListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
        try {
            RefractionContext ctx = RefractionContext.getInstance();
            String dataFolder = ctx.getDataFolder();
            settingsPath = dataFolder + strings[0] + Integer.toString(page) + strings[16];
            settings.read(settingsPath);
            String filename = settings.string_get(strings[23],"");
            source.setFileName(filename);
            source.getFormat().setSourceName(filename);
            int entryIndex = settings.int_get(strings[20],1);
            source.setStartLine(entryIndex);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftComponent()
    {
        try
        {
            return source.createControlPanel();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createRightComponent()
    {
        try
        {
            tabs.addTab(strings[10], source.createTextPanel());
            tabs.addTab(strings[22], createTablePanel());
            return tabs;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createTablePanel()
    {
        try
        {
            LinearLayoutWidget vert = LinearLayoutWidget.vert(3,null);
            LinearLayoutWidget horiz = vert.createHorizontal(3,null,0);
            loadButton = horiz.createButton(strings[3],this,0);
            horiz.addComponent(statusLabel,10);

            vert.addComponent(new JScrollPane(grid),10);
            grid.setGridColor(Color.LIGHT_GRAY);
            grid.setShowGrid(true);

            horiz = vert.createHorizontal(3,null,0);
            addColumnButton = horiz.createButton(strings[14],this,0);
            horiz.addComponent(new JLabel(strings[8]),0);
            horiz.addComponent(columnNameField,1);
            horiz.addStretch(8);
            clearTable();
            return vert;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void loadData()
    {
        try
        {
            clearTable();
            if (source.getTextView().getLines().size() < 1)
            {
                statusLabel.setText(strings[1]);
                statusLabel.setForeground(Color.red);
                return;
            }

            ArrayList<String> flatLines = source.getTextView().getLines();
            if (source.getFormat().getColumnDefinitions().size() < 1)
            {
                statusLabel.setText(strings[24]);
                statusLabel.setForeground(Color.red);
                return;
            }

            table = new Table_Memory();
            if (!source.getFormat().createColumns(table))
            {
                table = null;
                statusLabel.setText(strings[9]);
                statusLabel.setForeground(Color.red);
                return;
            }

            for (int t1 = Math.max(source.getStartLine() - 1,0); t1 < flatLines.size(); t1++)
            {
                String s = flatLines.get(t1);
                if (!s.isEmpty())
                    source.getFormat().parseLine(table,s);
            }
            if (table.row_count() < 1)
            {
                table = null;
                statusLabel.setText(strings[4]);
                statusLabel.setForeground(Color.red);
                return;
            }

            statusLabel.setText(strings[11] + table.row_count() + strings[21]);
            statusLabel.setForeground(Color.blue);
            grid.setModel(new TableModelAdapter(table));
            addColumnButton.setEnabled(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void addColumn()
    {
        try
        {
            if (table == null)
            {
                clearTable();
                return;
            }

            String name = columnNameField.getText();
            name = Tools_Strings.removeSpace(name);
            name = Tools_Strings.removeCrap(name);
            name = Tools_Strings.removeMostSpecialChars(name);
            columnNameField.setText(name);
            if (name.length() < 2)
            {
                JOptionPane.showMessageDialog(null, strings[6], strings[13], JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            DatabaseConnection db = RefractionContext.getInstance().getDatabase();
            if (db.tableExists(name))
            {
                JOptionPane.showMessageDialog(null, strings[19], strings[7], JOptionPane.ERROR_MESSAGE);
                return;
            }

            table.setName(name);
            int c = table.column_append(name + strings[18],DataType.Int);
            for (int t1 = 0; t1 < table.row_count(); t1++)
                table.putInt(t1, c, t1 + 1000);

            db.createTable(table);
            db.insertRows(table,0);
            loadData();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void clearTable()
    {
        try
        {
            statusLabel.setText(" ");
            grid.setModel(new DefaultTableModel());
            table = null;
            addColumnButton.setEnabled(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void addEntry()
    {
        try
        {
            String entry = source.getEntryText();
            if (entry.isEmpty()) return;
            source.getFormat().applyEntry(entry);
            source.getTextView().refresh();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        try
        {
            if (e.getSource() == addColumnButton) {
                addColumn();
                return;
            }
            if (e.getSource() != loadButton) return;
            loadData();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }        
    }

    public void onSelectionChanged(SelectionEvent e, int pos1, int pos2) {
    }

    protected void saveSettings()
    {
        try
        {
            settings.string_put(strings[12],source.getEntryText());
            settings.save(settingsPath);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object caller, Object arg) 
    {
        try
        {
            if (caller != source) return;
            saveSettings();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
