/*
 * Builds a Swing editor around an AsciiValue table model. It has a file bar that opens, saves and
 * creates files, buttons and a command bar that change records, and a JTable that shows the
 * records. A top panel holds a path field, an optional count field, a status label and a
 * RecordPager with its own vertical scroll bar. Each record change takes the same path: the model
 * is altered, fireTableDataChanged repaints the table, and refreshModel saves to the file name
 * shown and refreshes the pager. Table selection is copied into model.selectedIndex, while
 * pageScale and two flags keep the pager and scroll bar in step.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcons;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Windows.Shared.CommandBar;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

/**
 * Acts as its own listener for the buttons, the command bar, the pager, the scroll bar, table
 * selection and the generic events of the model and the path field, so each handler first checks
 * which control raised the event.
 */
public class DataTableEditor implements GenericObjectListener.Listener, ActionListener, RecordPager.PagerListener, AdjustmentListener, CommandBar.CommandListener, ListSelectionListener
{
    public AsciiValue getModel()
    {
        return this.model;
    }

    public GenericObjectListener getListeners()
    {
        return this.listeners;
    }

    public LinearLayoutWidget getMainWidget()
    {
        return this.mainWidget;
    }

    public LinearLayoutWidget getContentWidget()
    {
        return this.contentWidget;
    }

    /**
     * An empty result means no file has been chosen yet, which the save handler and commitName
     * both test for.
     */
    public String getFileName()
    {
        return this.fileNameField.getText();
    }
    /**
     * The name goes into the field before loading so that later saves in refreshModel and
     * commitName target the same file. A load failure goes to ExceptionMonitor and leaves the
     * field showing the new name. The pager must already exist, so call this only after
     * construction.
     */
    public void setFileName(String fileName)
    {
        try 
        {
            this.fileNameField.setText(fileName);
            this.model.load(fileName);
            this.model.fireTableDataChanged();
            this.pager.refresh();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Editing mode shows the open, save-as and new buttons, enables the file field and hides
     * save-edit; outside it only save-edit shows. The plain save button is left unchanged in both
     * modes.
     */
    public void setEditingMode(boolean editing)
    {
        try 
        {
            this.openButton.setVisible(editing);
            this.saveAsButton.setVisible(editing);
            this.newButton.setVisible(editing);
            this.fileNameField.setEnabled(editing);
            
            this.saveEditButton.setVisible(!editing);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    public void setFileBarHidden(boolean hidden)
    {
        try 
        {
            this.fileBar.setVisible(!hidden);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    public FilePathWidget getNameField()
    {
        return this.nameField;
    }

    public String getNameText()
    {
        return this.nameField.getPath();
    }

    /**
     * Setting the path also repoints the pager and updates the status label through refreshCount,
     * just as a change event from the path widget does.
     */
    public void setNameText(String text)
    {
        try 
        {
            this.nameField.setPath(text);
            this.refreshCount();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    public int getCountValue()
    {
        return Tools_Widget.extractInteger(this.countField, 1, 1, 10000000);
    }

    /**
     * onPagerSizeChanged writes to the same field, so the text tracks the pager's page size as
     * well as this setter.
     */
    public void setCountValue(int count)
    {
        this.countField.setText(Integer.toString(count));
    }

    public RecordPager getPager()
    {
        return this.pager;
    }

    protected JTable table;
    protected AsciiValue model;
    protected GenericObjectListener listeners;
    protected LinearLayoutWidget mainWidget;
    protected LinearLayoutWidget contentWidget;
    protected JTextField fileNameField;
    protected JButton openButton;
    protected JButton saveButton;
    protected JButton saveAsButton;
    protected JButton newButton;
    protected JButton saveEditButton;
    protected JButton addButton;
    protected JButton deleteButton;
    protected JButton deleteAllButton;
    protected CommandBar commandBar;
    /**
     * Labels of the four command bar entries; commandPerformed matches incoming commands against
     * them without regard to case.
     */
    protected String clearCommand;
    protected String fillCommand;
    protected String sortCommand;
    protected String reverseCommand;
    protected JComboBox<String> typeCombo;
    protected FilePathWidget nameField;
    protected JTextField countField;
    /**
     * Read only by buildTopPanel, so changing it after construction has no effect.
     */
    protected boolean showCountField;
    protected JLabel statusLabel;
    protected JScrollBar scrollBar;
    /**
     * True while updateScrollBar sets the bar's values and whenever the bar is disabled, so
     * adjustmentValueChanged drops those events instead of moving the pager.
     */
    protected boolean ignoreScroll;
    protected RecordPager pager;
    protected LinearLayoutWidget fileBar;
    /**
     * Fields are given values before the try, so they exist even if building fails. A null model
     * means a fresh AsciiValue is kept. typed and showCountField must be stored before
     * initializeControls and buildTopPanel, because those read them to add the type editor and the
     * count field.
     */
    public DataTableEditor(boolean showCount, boolean typed, AsciiValue model)
    {
        String[] temp = STRINGS;
        this.table = new JTable();
        this.model = new AsciiValue();
        this.listeners = new GenericObjectListener();
        this.fileNameField = new JTextField();
        this.clearCommand = temp[4];
        this.fillCommand = temp[24];
        this.sortCommand = temp[5];
        this.reverseCommand = temp[6];
        this.typeCombo = new JComboBox<>();
        this.countField = new JTextField("");
        this.showCountField = true;
        this.statusLabel = new JLabel(temp[3], JLabel.CENTER);
        this.scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        this.ignoreScroll = true;
        this.selecting = false;
        this.scrollingFromPager = false;
        this.pageScale = 0.001;

        try 
        {
            if (model != null)
                this.model = model;
                
            this.model.typed = typed;
            this.showCountField = showCount;
            this.initializeControls();
            this.buildTopPanel();
            // Registered last, so model events reach handleGenericObjectListener only after the
            // table, pager and panels exist.
            this.model.getListeners().addListener(this);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Replaces the fileNameField made in the constructor with a non-editable field inside the bar,
     * so the name changes only through the buttons or setFileName. Returns null on failure, and
     * initializeControls does not use the result.
     */
    protected JComponent createFileBar(LinearLayoutWidget parent)
    {
        try
        {
            this.fileBar = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[19], 0);
            this.fileNameField = this.fileBar.createTextField("", null, 0);
            this.fileNameField.setEditable(false);
            Tools_FontChanger.changeSizeOfFont(this.fileNameField, -2);

            LinearLayoutWidget barWidget = this.fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            this.openButton = ButtonIcons.addButtonToLayout(barWidget, ButtonKind.FileOpen, STRINGS[23], this);
            this.saveButton = ButtonIcons.addButtonToLayout(barWidget, ButtonKind.FileSave, STRINGS[18], this);
            this.saveAsButton = ButtonIcons.addButtonToLayout(barWidget, ButtonKind.FileSaveAs, STRINGS[14], this);
            this.newButton = ButtonIcons.addButtonToLayout(barWidget, ButtonKind.FileNew, STRINGS[0], this);
            
            barWidget.addStretch(10);
            
            return this.fileBar;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    protected void initializeControls()
    {
        try 
        {
            this.contentWidget = LinearLayoutWidget.vert(3, null);
            this.createFileBar(this.contentWidget);
            
            LinearLayoutWidget dataWidget = this.contentWidget.createHorizontal(0, null, 0);

            this.addButton = ButtonIcons.addButtonToLayout(dataWidget, ButtonKind.Add, STRINGS[10], this);
            this.deleteButton = ButtonIcons.addButtonToLayout(dataWidget, ButtonKind.Delete, STRINGS[20], this);
            this.deleteAllButton = ButtonIcons.addButtonToLayout(dataWidget, ButtonKind.DeleteAll, STRINGS[11], this);
            dataWidget.addStretch(10);
            this.saveEditButton = ButtonIcons.addButtonToLayout(dataWidget, ButtonKind.FileSave, STRINGS[21], this);
            // Starts hidden; setEditingMode(false) is what shows it.
            this.saveEditButton.setVisible(false);
            
            this.commandBar = new CommandBar(null, STRINGS[22], this);
            dataWidget.addComponent(this.commandBar, 0);   
            this.commandBar.addCommand(this.clearCommand);    
            this.commandBar.addCommand(this.fillCommand);
            this.commandBar.addCommand(this.sortCommand);
            this.commandBar.addCommand(this.reverseCommand);

            // The model is both the data store and this table's TableModel, so each
            // fireTableDataChanged call on it repaints this table.
            this.table.setModel(this.model);
            this.table.setGridColor(Color.LIGHT_GRAY);
            this.table.setShowGrid(true);

            int height = this.table.getRowHeight();

            // Row height is raised to at least 12, then padded by 6: a default of 16 becomes 22,
            // and 10 becomes 18.
            height = Math.max(height, 12);
            this.table.setRowHeight(height + 6);

            // Typed models get a combo box editor on column 1 offering the Int, Double and Text
            // descriptions of DataType, so that column must already exist in the column model
            // here.
            if (this.model.typed)
            {
                this.typeCombo.addItem(DataType.Int.Description);
                this.typeCombo.addItem(DataType.Double.Description);
                this.typeCombo.addItem(DataType.Text.Description);

                TableColumn column = this.table.getColumnModel().getColumn(1);
                column.setCellEditor(new DefaultCellEditor(this.typeCombo));
            }

            this.contentWidget.addComponent(new JScrollPane(this.table), 10);
            
            // Single selection leaves one row for valueChanged to copy into model.selectedIndex
            // and for delete and cell edits to act on.
            this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.table.getSelectionModel().addListSelectionListener(this);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Each command changes the model, repaints the table and calls refreshModel(false), which
     * saves and refreshes the pager without notifying outside listeners. Commands from another
     * bar, or with other text, are ignored.
     */
    @Override
    public void commandPerformed(CommandBar bar, String command) 
    {
        try 
        {
            if ((bar == this.commandBar) && (command.equalsIgnoreCase(this.clearCommand)))
            {
                this.model.clear();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if ((bar == this.commandBar) && (command.equalsIgnoreCase(this.fillCommand)))
            {
                this.model.fill();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if ((bar == this.commandBar) && (command.equalsIgnoreCase(this.sortCommand)))
            {
                this.model.sort();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if ((bar == this.commandBar) && (command.equalsIgnoreCase(this.reverseCommand)))
            {
                this.model.reverse();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void buildTopPanel()
    {
        try 
        {
            this.mainWidget = LinearLayoutWidget.vert(0, null);
            String[] temp = STRINGS;
            // The path widget gets this as its listener, so its changes arrive in
            // handleGenericObjectListener and lead to refreshCount.
            this.nameField = new FilePathWidget(false, false, 0, temp[7], this);

            this.mainWidget.addComponent(this.nameField, 0);

            LinearLayoutWidget line = this.mainWidget.createHorizontal(0, null, 0);
            
            if (this.showCountField)
            {
                line.addComponent(new JLabel(temp[25]), 0);
                line.addComponent(this.countField, 1);
            }
            
            line.addComponent(this.statusLabel, 10);
            line = this.mainWidget.createHorizontal(3, null, 10);
            // The pager shares this editor's model and reports page and size changes back through
            // the PagerListener methods below.
            this.pager = new RecordPager(this, this.model);
            line.addComponent(this.pager, 10);
            line.addComponent(this.scrollBar, 0);
            // ignoreScroll is still true from the constructor, so adjustments are dropped until
            // updateScrollBar enables the bar.
            this.scrollBar.addAdjustmentListener(this);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Set by onCellEdited around its own repaint and reselection so valueChanged ignores the
     * selection events that causes.
     */
    boolean selecting = false;
    /**
     * Copies the table's selected row into model.selectedIndex, using -1 when no row in range is
     * selected, and refreshes the pager each time. Events that are still adjusting, that come from
     * another selection model or that arrive while selecting is true are skipped.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) 
    {
        try 
        {
            if (event.getValueIsAdjusting())
                return;
                
            if (event.getSource() != this.table.getSelectionModel())
                return;

            if (selecting)
                return;

            if (this.model.getRowCount() < 1)
            {
                this.model.selectedIndex = -1;
                this.pager.refresh();
            }
            
            int selected = this.table.getSelectedRow();

            if ((selected < 0) || (selected >= this.model.getRowCount()))
            {
                this.model.selectedIndex = -1;
                this.pager.refresh();
            }
            else
            {
                this.model.selectedIndex = selected;
                this.pager.refresh();
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles all seven buttons; cancelling any file chooser returns null and stops the action
     * before the model or file name changes.
     */
    @Override
    public void actionPerformed(ActionEvent event) 
    {
        try 
        {
            if (event.getSource() == this.addButton)
            {
                this.model.addRecord();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if (event.getSource() == this.deleteButton)
            {
                this.model.deleteRecord(this.table.getSelectedRow());
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if (event.getSource() == this.deleteAllButton)
            {
                int answer = JOptionPane.showConfirmDialog(null, 
                                    STRINGS[9], 
                                    STRINGS[17], 
                                    JOptionPane.OK_CANCEL_OPTION, 
                                    JOptionPane.WARNING_MESSAGE,
                                    null);

                // Any answer other than YES_OPTION, which shares its value with OK_OPTION,
                // cancels, so pressing Cancel or closing the dialog keeps the records.
                if (answer != JOptionPane.YES_OPTION)
                    return;

                this.model.deleteAllRecords();
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
            else if ((event.getSource() == this.saveEditButton) || (event.getSource() == this.saveButton))
            {
                String fileName = this.fileNameField.getText();
                
                // With no file name yet the user picks one and confirmSuffix applies the
                // STRINGS[1] suffix. refreshModel(true) then saves and tells outside listeners,
                // and commitName saves to the same file again.
                if (fileName.isEmpty())
                {
                    fileName = Tools_Chooser.getSaveFileName(STRINGS[8]);
                    
                    if (fileName == null)
                        return;
                        
                    fileName = Tools_Strings.confirmSuffix(fileName, STRINGS[1]);
                    this.fileNameField.setText(fileName);
                    this.model.fireTableDataChanged();
                    this.refreshModel(true);
                }

                this.commitName();
            }
            else if (event.getSource() == this.saveAsButton)
            {
                // The chosen name replaces the current one, and refreshModel(true) writes the
                // current records to it and broadcasts the model.
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[1]);

                if (fileName == null)
                    return;

                fileName = Tools_Strings.confirmSuffix(fileName, STRINGS[1]);
                this.fileNameField.setText(fileName);
                this.model.fireTableDataChanged();
                this.refreshModel(true);
            }
            else if (event.getSource() == this.newButton)
            {
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[1]);

                if (fileName == null)
                    return;

                fileName = Tools_Strings.confirmSuffix(fileName, STRINGS[1]);
                // Records are cleared before the new name is set, so refreshModel(true) writes an
                // empty table to the new file.
                this.model.deleteAllRecords();
                this.model.fireTableDataChanged();
                this.fileNameField.setText(fileName);
                this.refreshModel(true);
            }
            else if (event.getSource() == this.openButton)
            {
                String[] temp = STRINGS;
                // The chooser is filtered by STRINGS[13] and STRINGS[1]. After loading,
                // refreshModel(false) saves the records back under the same name.
                FileNameExtensionFilter filter = new FileNameExtensionFilter(temp[13], temp[1]);
                String fileName = Tools_Chooser.getFileName(temp[15], filter);

                if (fileName == null)
                    return;

                this.fileNameField.setText(fileName);
                this.model.load(fileName);
                this.model.fireTableDataChanged();
                this.refreshModel(false);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Applies a pager cell edit to the table's selected row. fireTableDataChanged drops the
     * table's selection, so the row at model.selectedIndex is reselected while selecting is true,
     * keeping valueChanged quiet. With no valid row an error dialog is shown and the model is
     * untouched.
     */
    @Override
    public void onCellEdited(RecordPager source, int field, int offset) 
    {
        try 
        {
            if ((this.table.getSelectedRow() >= 0) && (this.table.getSelectedRow() < this.model.getRowCount()))
            {
                // A mismatch only prints STRINGS[27]; the edit still goes to the table's selected
                // row.
                if (this.model.selectedIndex != this.table.getSelectedRow())
                    System.out.println(STRINGS[27]);
                    
                this.model.editRecord(this.table.getSelectedRow(), field, offset);
                this.selecting = true;
                this.model.fireTableDataChanged();
                this.table.getSelectionModel().setSelectionInterval(this.model.selectedIndex, this.model.selectedIndex);
                this.selecting = false;
                this.refreshModel(false);
            }
            else
            {
                JOptionPane.showMessageDialog(null, 
                                    STRINGS[26], 
                                    STRINGS[16], 
                                    JOptionPane.ERROR_MESSAGE);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Maps the slider value back to a first record index by dividing by pageScale. With pageScale
     * 100, a value of 20000 scrolls the pager to record 200, and negative results clamp to 0.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) 
    {
        try 
        {
            if (this.ignoreScroll)
                return;
                
            if (!this.scrollBar.isEnabled())
                return;

            int value = scrollBar.getValue();
            double position = value / this.pageScale;

            // Set before scrollTo so that onPageChanged, when it next runs, clears it and skips
            // updateScrollBar instead of resetting the bar the user is dragging.
            this.scrollingFromPager = true;
            value = (int)position;
            value = Math.max(value, 0);
            this.pager.scrollTo(value);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Sizes the slider to the share of records on one page and places it at the pager's first
     * index. When all records fit on one page the bar is disabled and ignoreScroll stays true.
     */
    public void updateScrollBar()
    {
        try 
        {
            this.ignoreScroll = true;

            int count = this.pager.getRecords().size();
            int pageSize = this.pager.pageSize;

            if (count <= this.pager.pageSize)
            {
                this.scrollBar.setEnabled(false);
                this.scrollBar.setValues(0, 10000, 0, 10000);
            }
            else
            {
                // For example, 1000 records with pageSize 50 give a slider of 100000*50/1000 =
                // 5000 and a pageScale of (100000-5000)/(1000-50) = 100. First index 200 then puts
                // the slider at 20000, and the last page at 950 puts it at 95000, ending exactly
                // at 100000.
                int sliderMax = 100000;
                double sliderSize = sliderMax * (double)pageSize/(double)count;

                this.pageScale = (sliderMax - sliderSize)/(count - pageSize);

                double sliderPosition = this.pageScale * this.pager.getFirstIndex();

                this.scrollBar.setValues((int)sliderPosition, (int)sliderSize, 0, sliderMax);
                this.scrollBar.setEnabled(true);
                // Cleared only after setValues, so the adjustment events that setValues raises are
                // dropped.
                this.ignoreScroll = false;
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Shows the pager's page size in countField, raised to at least 1, so a reported size of 0
     * shows as 1.
     */
    @Override
    public void onPagerSizeChanged(RecordPager source, int size) 
    {
        try 
        {
            size = Math.max(size, 1);
            this.countField.setText(Integer.toString(size));
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the scroll bar after page changes the pager made on its own. A change started from
     * the scroll bar is skipped once and its flag cleared.
     */
    @Override
    public void onPageChanged(RecordPager source) 
    {
        try 
        {
            if (this.scrollingFromPager)
            {
                this.scrollingFromPager = false;
                return;
            }

            this.updateScrollBar();
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * True from adjustmentValueChanged until onPageChanged next runs.
     */
    protected boolean scrollingFromPager;
    /**
     * Slider units per record, set by updateScrollBar and read by adjustmentValueChanged. It keeps
     * its starting value of 0.001 until records exceed one page.
     */
    protected double pageScale;
    /**
     * Points the pager at the path in nameField, then updates statusLabel. With no records and a
     * non-null result from AsciiValue.getNames() it shows STRINGS[2] in red; otherwise it shows
     * the record count in blue followed by STRINGS[12], so 42 records show "42" and that suffix.
     */
    protected void refreshCount()
    {
        String[] names = AsciiValue.getNames();

        try 
        {
            this.pager.setSource(this.nameField.getPath());

            if ((this.pager.getRecords().size() < 1) && (names != null))
            {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(STRINGS[2]);
            }
            else
            {
                this.statusLabel.setForeground(Color.blue);
                this.statusLabel.setText(Integer.toString(this.pager.getRecords().size()) + STRINGS[12]);
            }
            
            this.pager.refresh();
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Saves to the file named in the bar, then refreshes the pager; an empty name makes it return
     * without saving.
     */
    protected void commitName()
    {
        try 
        {
            String fileName = this.fileNameField.getText();
            
            if (fileName.isEmpty())
                return;
            
            this.model.save(fileName);
            this.pager.refresh();
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Saves the model under the file field's text and refreshes the pager. With sortOnly true it
     * also broadcasts (this, model) to this editor's own listeners, as the save, save-as and new
     * actions do.
     */
    protected void refreshModel(boolean sortOnly)
    {
        try 
        {
            this.model.save(this.fileNameField.getText());
            this.pager.refresh();

            if (sortOnly)
                this.listeners.broadcast(this, this.model);
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Path widget changes go to refreshCount, and model changes go to refreshModel(false), which
     * saves the model.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object args) 
    {
        try 
        {
            if (source == nameField)
            {
                this.refreshCount();
            }
            else if (source == this.model)
            {
                this.refreshModel(false);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * UI texts read by index throughout the class, filled once by the static block below.
     */
    private static final String[] STRINGS;

    // The string table is stored as two XOR-encoded blocks of length-prefixed entries.
    static
    {
        // Sized for 28 entries; the indexes used above run from 0 to 27.
        String[] decoded = new String[28];
        int count = 0;

        for (int block = 0; block < 2; block++)
        {
            String data = (block == 0) ? "" : "";
            // Each block has its own key and its own length for the first entry.
            int key = (block == 0) ? 85 : 61;
            int length = (block == 0) ? 26 : 66;
            int position = 0;

            while (true)
            {
                // Takes the next entry of the current length, clipped at the end of the block.
                char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();

                for (int index = 0; index < chars.length; index++)
                {
                    int mask;

                    // The mask cycles every seven characters and is XORed with the block key
                    // before use, so characters at the same place in the cycle get the same
                    // change.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 2;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        case 4:
                            mask = 97;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 106;
                            break;
                    }

                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                }

                decoded[count++] = new String(chars).intern();
                position += length;

                if (position >= data.length())
                    break;

                // After each entry, the next character holds the length of the following entry and
                // is skipped. The loop ends once the position reaches the end of the block.
                length = data.charAt(position);
                position++;
            }
        }

        STRINGS = decoded;
    }

}
