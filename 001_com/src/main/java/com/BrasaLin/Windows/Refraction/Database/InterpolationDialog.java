/*
 * Fills in values of one user-chosen column in the shot and receiver tables of the shared
 * RefractionContext by interpolating from other rows, then writes that column back through the
 * database connection, all from a modal Swing dialog. Check boxes pick which tables supply samples
 * and which receive results, a combo box picks the column, and a radio pair plus a check box
 * choose among four routines in runSelected. Two routines build a Field2D from sample rows and
 * read values back from it. The other two compute distance-weighted means directly, using the
 * weightedSum and weightSum fields as accumulators that callers reset for each row. validateInputs
 * gates every run and runs again whenever a selection changes.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as its own listener: ActionListener for the buttons, check boxes and radios, and
 * GenericObjectListener for the column combo.
 */
public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    /**
     * Obtained once from RefractionContext.getInstance(); supplies the model grid, the
     * interpolation field, both tables and the project path to every routine below.
     */
    protected RefractionContext model;
    
    protected JButton cancelButton = new JButton(textTable[35]);
    protected JButton runButton = new JButton(textTable[38]);
    
    /**
     * The export check boxes mark target tables, whose column is overwritten and saved;
     * validateInputs requires at least one of them.
     */
    protected JCheckBox shotExportCheck = new JCheckBox(textTable[48]);
    protected JCheckBox receiverExportCheck = new JCheckBox(textTable[32]);
    
    /**
     * These two mark source tables, whose rows supply samples; validateInputs requires at least
     * one of them.
     */
    protected JCheckBox shotCheck = new JCheckBox(textTable[6]);
    protected JCheckBox receiverCheck = new JCheckBox(textTable[30]);
    
    /**
     * Together with the radio pair, this box selects one of the four routines dispatched in
     * runSelected.
     */
    protected JCheckBox nearestCheck = new JCheckBox(textTable[9]);
    
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    
    protected JRadioButton pointRadio = new JRadioButton(textTable[45]);
    protected JRadioButton surfaceRadio = new JRadioButton(textTable[23]);
    /**
     * Groups the radios so only one can be selected; the constructor selects pointRadio, so one is
     * always selected from then on.
     */
    protected ButtonGroup modeGroup = new ButtonGroup();
    
    protected LinearLayoutWidget inputLayout;
    protected JLabel hintLabel = new JLabel(" ");
    /**
     * Range bounds for the point routines: rows whose value lies outside [min, max] get a new
     * value, and rows inside the range serve as samples. actionPerformed disables both fields when
     * surface mode is chosen.
     */
    protected JTextField minField = new JTextField(textTable[54]);
    protected JTextField maxField = new JTextField(textTable[39]);
    
    protected JLabel messageLabel = new JLabel(textTable[12]);
    
    /**
     * Running sums shared between the row loops and accumulateWeights / accumulateInverseDistance.
     * A caller must reset both before each target row and then divides weightedSum by weightSum.
     */
    protected double weightedSum = 0.0;
    protected double weightSum = 0.0;
    
    /**
     * Builds the layout, wires the listeners and shows the dialog. Because the dialog is
     * application-modal, setVisible(true) does not return until the dialog is closed, so
     * requestFocus runs only afterwards.
     */
    public InterpolationDialog()
    {
        try
        {
            // The result of getModelGrid() is discarded here; if the call throws, the catch
            // reports the exception and the dialog is never shown.
            model = RefractionContext.getInstance();
            model.getModelGrid();
            
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget parent = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget box = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, textTable[0], 0);
            box.addComponent(shotCheck, 0);
            box.addComponent(receiverCheck, 0);
            // setSelected on a check box fires no ActionEvent, so wiring the listener first
            // triggers no refresh; refreshColumns is called explicitly further down.
            shotCheck.addActionListener(this);
            shotCheck.setSelected(true);
            receiverCheck.addActionListener(this);
            receiverCheck.setSelected(true);

            box = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, textTable[46], 0);
            box.addComponent(columnCombo, 0);
            box.addComponent(messageLabel, 0);
            // Selection changes in the combo reach handleGenericObjectListener, which revalidates
            // the inputs.
            columnCombo.listener().addListener(this);
            columnCombo.setPreferredSelected(textTable[51]);
            
            box = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, textTable[7], 0);
            box.addComponent(pointRadio, 0);
            box.addComponent(surfaceRadio, 0);
            surfaceRadio.addActionListener(this);
            pointRadio.addActionListener(this);
            modeGroup.add(pointRadio);
            modeGroup.add(surfaceRadio);
            pointRadio.setSelected(true);
            // Surface mode is offered only when the model grid reports a surface; otherwise only
            // point mode can be chosen.
            surfaceRadio.setEnabled(model.getModelGrid().hasSurface());
            
            inputLayout = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, textTable[26], 0);
            inputLayout.addComponent(new JLabel(textTable[53]), 0);
            inputLayout.addComponent(hintLabel, 0);
            GridLayoutWidget grid1 = inputLayout.createGridLayoutWidget(3, 0);
            grid1.addSimple(0, new JLabel(textTable[17]), minField);
            grid1.addSimple(1, new JLabel(textTable[8]), maxField);

            box = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, textTable[47], 0);
            box.addComponent(shotExportCheck, 0);
            box.addComponent(receiverExportCheck, 0);
            shotExportCheck.addActionListener(this);
            shotExportCheck.setSelected(true);
            receiverExportCheck.addActionListener(this);
            receiverExportCheck.setSelected(true);
            
            parent.addComponent(nearestCheck, 0);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(runButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);
            runButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            getContentPane().add(parent, textTable[18]);
            getContentPane().add(buttonLayout, textTable[10]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // Runs after pack, so the combo gets filled and validateInputs sets the message and
            // run button state before the dialog appears.
            refreshColumns();
            setTitle(textTable[27]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Reloads the combo's column list from the database to match the tables in play, then
     * revalidates. A table counts as in play when it is checked as either a source or a target.
     */
    protected void refreshColumns()
    {
        boolean isReceivers;
        boolean isShots;
        
        try
        {
            isReceivers = receiverCheck.isSelected() || (receiverExportCheck.isSelected() == true);
            isShots = shotCheck.isSelected() || (shotExportCheck.isSelected() == true);
                
            // get the column list
            ArrayList<String> columns = null;
            // At most one of the three branches matches. When no table is in play, columns stays
            // null and the combo is disabled, so validateInputs then fails.
            if ((isShots == true) && (isReceivers == false))
            {
                // only shots
                columns = getDatabaseAccess().getColumnNames(textTable[22]);
            }
            if ((isShots == false) && (isReceivers == true))
            {
                // only receivers
                columns = getDatabaseAccess().getColumnNames(textTable[19]);
            }
            if ((isShots == true) && (isReceivers == true))
            {
                // both
                columns = getDatabaseAccess().getSharedColumnNames(textTable[24], textTable[43]);
            }
            
            // Enabling follows whether a list was fetched; validateInputs treats a disabled combo
            // as having no usable column.
            columnCombo.setEnabled(columns != null);        
            if (columns != null)
            {
                columnCombo.setStringArray(columns);
            }

            // enable OK?
            this.validateInputs();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Point mode without the nearest box. Rows whose value lies in [min, max] become samples, a
     * Field2D is solved from them, and each out-of-range row in the target tables takes the
     * field's value at its x, y before the column is saved.
     */
    protected void exportInverseDistance()
    {
        String columnName;
        double minValue;
        double maxValue;
        int numSamples;
        
        try
        {
            if (validateInputs() == false)
            {
                return;
            }

            // the column we will interpolate and export
            columnName = columnCombo.getSelectedString();

            // get the specified min and max values
            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);
            // Equal bounds are rejected too, for example min 5 and max 5. This return happens
            // before the wait cursor is set, so there is nothing to restore.
            if (minValue >= maxValue)
            {
                messageLabel.setText(textTable[2]);
                messageLabel.setForeground(Color.red);
                return;
            }
            
            // freeze mouse
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // prep the interpolation model
            Field2D grid = model.getInterpolationField();
            // The shared field is initialised and cleared, in that order, before any addPoint call
            // of this run.
            grid.initialize();
            grid.clear();
            
            // add points inside range
            numSamples = 0;
            // Receivers are sampled before shots, and the count adds both tables; for example 12
            // receiver rows and 0 shot rows give 12, and the run goes on.
            if (receiverCheck.isSelected() == true)
            {
                numSamples = numSamples + this.addSamplesInRange(model.receiverTable(), grid);
            }            
            if (shotCheck.isSelected() == true)
            {
                numSamples = numSamples + this.addSamplesInRange(model.shotTable(), grid);
            }
            // With no samples the field is never solved. The cursor is restored here because this
            // return skips the restore block at the end of the method.
            if (numSamples < 1)
            {
                messageLabel.setText(textTable[56]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            // compute grid values
            grid.solve(5);

            // apply
            if (receiverExportCheck.isSelected() == true)
            {
                // applyModel edits the in-memory table first, and updateColumn then saves that
                // column, so the two calls must stay in this order.
                applyModel(model.receiverTable(), grid);
                getDatabaseAccess().updateColumn(model.receiverTable(), columnName);
            }
                
            if (shotExportCheck.isSelected() == true)
            {
                applyModel(model.shotTable(), grid);
                getDatabaseAccess().updateColumn(model.shotTable(), columnName);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        // Reached both after normal completion and after a caught exception, so the wait cursor is
        // cleared either way.
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Surface mode without the nearest box. Rows lying outside the model grid become samples for a
     * Field2D, exportModelTable writes the field's value into each row inside the grid and saves a
     * record file, and then the column is stored. No min/max check applies on this path.
     */
    protected void exportNearest()
    {
        String columnName;
        int numSamples;
        
        try
        {
            if (validateInputs() == false)
            {
                return;
            }

            // the column we will interpolate and export
            columnName = columnCombo.getSelectedString();
            
            // freeze mouse
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // prep the interpolation model
            Field2D grid = model.getInterpolationField();
            grid.initialize();
            grid.clear();
            
            // add points outside the model grid
            numSamples = 0;
            if (receiverCheck.isSelected() == true)
            {
                numSamples = numSamples + this.addSamples(model.receiverTable(), grid);
            }            
            if (shotCheck.isSelected() == true)
            {
                numSamples = numSamples + this.addSamples(model.shotTable(), grid);
            }
            if (numSamples < 1)
            {
                messageLabel.setText(textTable[20]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            // compute grid values
            grid.solve(1);

            // apply
            if (receiverExportCheck.isSelected() == true)
            {
                // exportModelTable rewrites the in-memory column and writes the record file;
                // updateColumn must follow it to persist the change.
                exportModelTable(model.receiverTable(), grid);
                getDatabaseAccess().updateColumn(model.receiverTable(), columnName);
            }
                
            if (shotExportCheck.isSelected() == true)
            {
                exportModelTable(model.shotTable(), grid);
                getDatabaseAccess().updateColumn(model.shotTable(), columnName);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Maps the two controls to a routine: surface with nearest runs exportTables, surface without
     * it runs exportNearest, point with nearest runs exportChecked, and point without it runs
     * exportInverseDistance. Each routine validates again, so the inputs are checked twice on this
     * path.
     */
    protected void runSelected()
    {
        try
        {
            if (validateInputs() == false)
            {
                return;
            }
            
            if (surfaceRadio.isSelected() == true)
            {
                if (nearestCheck.isSelected() == true)
                {
                    exportTables();
                    return;
                }
                else
                {
                    exportNearest();
                    return;
                }
            }
            
            // Reached only when surface is not selected, which, with the radio group set up, means
            // point is selected.
            if (pointRadio.isSelected() == true)
            {
                if (nearestCheck.isSelected() == true)
                {
                    exportChecked();
                    return;
                }
                else
                {
                    exportInverseDistance();
                    return;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Used by exportChecked. Each row whose value lies outside [min, max] gets the
     * distance-weighted mean of every in-range, unflagged row in the selected source tables,
     * gathered through accumulateWeights. Rows inside the range are left unchanged.
     */
    protected void interpolateTable(Table_Abstract table)
    {
        String columnName;
        double minValue;
        double maxValue;
        double value;
        double x;
        double y;
        int valueIndex;
        int xIndex;
        int yIndex;

        try
        {
            model.getModelGrid();
            columnName = columnCombo.getSelectedString();
            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
            valueIndex = table.column_indexOfColumn(columnName);
            // Rows are rewritten in order. When this table is also a source, a value replaced
            // earlier can count as a sample for later rows once it lies within the range.
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                x = table.getDouble(r, xIndex);
                y = table.getDouble(r, yIndex);
                // A NaN value passes neither comparison, so such a row is left unchanged.
                if ((value < minValue) || (value > maxValue))
                {
                    weightedSum = 0.0;
                    // Starting weightSum at 1.0e-40 keeps the division finite. With no samples the
                    // result is 0.0 / 1.0e-40 = 0.0, so the row is written as zero.
                    weightSum = 1.0e-40;
                    if (receiverCheck.isSelected() == true)
                    {
                        accumulateWeights(model.receiverTable(), x, y);
                    }
                    if (shotCheck.isSelected() == true)
                    {
                        accumulateWeights(model.shotTable(), x, y);
                    }                
                    value = weightedSum / weightSum;

                    table.putDouble(r, valueIndex, value);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Used by exportTables. Each row inside the model grid gets the distance-weighted mean of the
     * source rows that lie outside the grid, gathered through accumulateInverseDistance.
     */
    protected void fillTableWeighted(Table_Abstract table)
    {
        ModelGrid grid;
        String columnName;
        double minValue;
        double maxValue;
        double value;
        double x;
        double y;
        int valueIndex;
        int xIndex;
        int yIndex;

        try
        {
            grid = model.getModelGrid();
            columnName = columnCombo.getSelectedString();
            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                x = table.getDouble(r, xIndex);
                y = table.getDouble(r, yIndex);
                // Only rows inside the grid are replaced, and accumulateInverseDistance draws only
                // on rows outside it, so replaced values never feed into later rows.
                if (grid.contains(x, y) == true)
                {
                    weightedSum = 0.0;
                    weightSum = 1.0e-40;
                    if (receiverCheck.isSelected() == true)
                    {
                        accumulateInverseDistance(model.receiverTable(), x, y);
                    }
                    if (shotCheck.isSelected() == true)
                    {
                        accumulateInverseDistance(model.shotTable(), x, y);
                    }                
                    value = weightedSum / weightSum;

                    table.putDouble(r, valueIndex, value);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Surface mode with the nearest box. Runs fillTableWeighted on each chosen target table and
     * saves its column. Unlike the Field2D routines, it has no minimum sample count.
     */
    protected void exportTables()
    {
        String columnName;
        
        try
        {
            if (validateInputs() == false)
            {
                return;
            }

            columnName = columnCombo.getSelectedString();
            
            // interpolate and export receiver table
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (receiverExportCheck.isSelected() == true)
            {
                fillTableWeighted(model.receiverTable());
                getDatabaseAccess().updateColumn(model.receiverTable(), columnName);
            }

            // interpolate and export shot table
            if (shotExportCheck.isSelected() == true)
            {
                fillTableWeighted(model.shotTable());
                getDatabaseAccess().updateColumn(model.shotTable(), columnName);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Point mode with the nearest box. Rejects min >= max, then runs interpolateTable on each
     * chosen target table and saves its column. Receivers are processed before shots, so when
     * receivers are also a source, shot rows can draw on receiver values updated moments earlier.
     */
    protected void exportChecked()
    {
        String columnName;
        
        double minValue;
        double maxValue;
        
        try
        {
            if (validateInputs() == false)
            {
                return;
            }
            columnName = columnCombo.getSelectedString();

            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);
            if (minValue >= maxValue)
            {
                messageLabel.setText(textTable[11]);
                messageLabel.setForeground(Color.red);
                return;
            }
            
            // interpolate and export receiver table
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (receiverExportCheck.isSelected() == true)
            {
                interpolateTable(model.receiverTable());
                getDatabaseAccess().updateColumn(model.receiverTable(), columnName);
            }

            // interpolate and export shot table
            if (shotExportCheck.isSelected() == true)
            {
                interpolateTable(model.shotTable());
                getDatabaseAccess().updateColumn(model.shotTable(), columnName);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Adds w * value to weightedSum and w to weightSum for each source row that lies outside the
     * model grid and whose boolean column textTable[28] is false. The weight is 10 / (10 + d²): a
     * row at distance 0 weighs 1, and one with dx = 3, dy = 1 (d² = 10) weighs 0.5, so the
     * denominator is never zero.
     */
    protected void accumulateInverseDistance(Table_Abstract table, double x, double y)
    {
        ModelGrid grid;
        
        String columnName;

        double value;
        double valuex;
        double valuey;
        double dx;
        double dy;
        double w;
        
        int xIndex;
        int yIndex;
        int rawIndex;
        int valueIndex;
        
        try
        {
            columnName = columnCombo.getSelectedString();
            grid = model.getModelGrid();

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
            rawIndex = table.column_indexOfColumn(textTable[28]);
        
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                valuex = table.getDouble(r, xIndex);
                valuey = table.getDouble(r, yIndex);
                // Rows inside the grid and rows flagged true are skipped; no range test applies in
                // this method.
                if ((grid.contains(valuex, valuey) == true) || (table.getBool(r, rawIndex) == true))
                {
                    continue;
                }
                
                dx = x - valuex;
                dy = y - valuey;
                w = 10.0 / (10.0 + dx * dx + dy * dy);
                
                weightedSum = weightedSum + w * value;
                weightSum = weightSum + w;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Adds weighted terms for each row whose value lies within [min, max] and whose flag column is
     * false, using the same 10 / (10 + d²) weight as accumulateInverseDistance. Unlike that
     * method, a row's position relative to the model grid does not matter here.
     */
    protected void accumulateWeights(Table_Abstract table, double x, double y)
    {
        String columnName;

        double minLimit;
        double maxLimit;

        double value;
        double valuex;
        double valuey;
        double dx;
        double dy;
        double w;
        
        int xIndex;
        int yIndex;
        int rawIndex;
        int valueIndex;
        
        try
        {
            columnName = columnCombo.getSelectedString();
            minLimit = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxLimit = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
            rawIndex = table.column_indexOfColumn(textTable[28]);
        
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                // A NaN value fails both comparisons and is left out of the sums.
                if ((value >= minLimit) && (value <= maxLimit) && (table.getBool(r, rawIndex) == false))
                {
                    valuex = table.getDouble(r, xIndex);
                    valuey = table.getDouble(r, yIndex);

                    dx = x - valuex;
                    dy = y - valuey;
                    w = 10.0 / (10.0 + dx * dx + dy * dy);

                    // Example: a value 4 at d² = 0 (w = 1) and a value 10 at d² = 10 (w = 0.5)
                    // give weightedSum 9 and weightSum 1.5, so the caller writes 6.
                    weightedSum = weightedSum + w * value;
                    weightSum = weightSum + w;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Overwrites each out-of-range value with the solved field's value at that row's x, y;
     * in-range and NaN values are kept. Changes only the in-memory table, and the caller saves the
     * column.
     */
    protected void applyModel(Table_Abstract table, Field2D grid)
    {
        String columnName;
        double value;
        double valuex;
        double valuey;
        double minValue;
        double maxValue;

        int xIndex;
        int yIndex;
        int valueIndex;
        
        try
        {
            columnName = columnCombo.getSelectedString();
            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
        
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                if ((value < minValue) || (value > maxValue))
                {
                    valuex = table.getDouble(r, xIndex);
                    valuey = table.getDouble(r, yIndex);
                    value = grid.valueAt(valuex, valuey);
                    table.putDouble(r, valueIndex, value);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * For each row inside the model grid, replaces the value with the field's value and records
     * the change in a new in-memory table. Rows outside the grid, which served as samples in
     * exportNearest, are skipped. The record table is written to a file under the project path,
     * and the caller saves the edited column separately.
     */
    protected void exportModelTable(Table_Abstract table, Field2D grid)
    {
        Table_Abstract exportTable;
        ModelGrid modelGrid;
        String columnName;
        String tableName;
        String fname;
        double value;
        double originalValue;
        double valuex;
        double valuey;
        int row;
        int valueIndex;
        int originalValueIndex;
        int xIndex;
        int yIndex;
        int differenceIndex;
        int labelIndex;
        int pointLabelIndex;
        int primaryId;
        int secondaryId;
        int labelSourceIndex;
        int primarySourceIndex;
        int secondarySourceIndex;
        int xSourceIndex;
        int ySourceIndex;
        int labelSourceLabelIndex;
        int valueSourceIndex;
        
        try
        {
            modelGrid = model.getModelGrid();
            columnName = columnCombo.getSelectedString();
            tableName = table.name();

            // create the export table
            exportTable = new Table_Memory();
            exportTable.setName(tableName);
            // -9999 marks the optional label column as absent. The append below makes
            // labelSourceLabelIndex non-negative, and the row loop tests for that.
            labelSourceLabelIndex = -9999;

            // set export table columns
            labelIndex = exportTable.column_append(textTable[3], DataType.Int);
            pointLabelIndex = exportTable.column_append(textTable[31], DataType.Int);
            valueIndex = exportTable.column_append(columnName, DataType.Double);
            // This column holds the value from before interpolation, and the next one holds new
            // minus original, for example 10.5 - 12.0 = -1.5.
            originalValueIndex = exportTable.column_append(columnName + textTable[34], DataType.Double);
            differenceIndex = exportTable.column_append(textTable[13], DataType.Double);
            xIndex = exportTable.column_append(textTable[44], DataType.Double);
            yIndex = exportTable.column_append(textTable[52], DataType.Double);
            labelSourceIndex = -9999;
            if (table.column_exists(textTable[50]) == true)
            {
                labelSourceIndex = table.column_indexOfColumn(textTable[16]);
                labelSourceLabelIndex = exportTable.column_append(textTable[16], DataType.Int);
            }
                        
            primarySourceIndex = table.column_indexOfColumn(textTable[25]);
            secondarySourceIndex = table.column_indexOfColumn(textTable[33]);
            xSourceIndex = table.column_indexOfColumn(textTable[44]);
            ySourceIndex = table.column_indexOfColumn(textTable[52]);
            valueSourceIndex = table.column_indexOfColumn(columnName);

            // loop through table rows
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                originalValue = table.getDouble(r, valueSourceIndex);
                valuex = table.getDouble(r, xSourceIndex);
                valuey = table.getDouble(r, ySourceIndex);
                
                // Rows outside the grid keep their values and get no record row.
                if (modelGrid.contains(valuex, valuey) == false)
                {
                    continue;
                }
                value = grid.valueAt(valuex, valuey);
                                
                // The source table is changed in place here, before its record row is built.
                table.putDouble(r, valueSourceIndex, value);

                primaryId = table.getInt(r, primarySourceIndex);
                secondaryId = table.getInt(r, secondarySourceIndex);
                // The returned index is used as the row for every put below.
                row = exportTable.row_increment();
                
                exportTable.putInt(row, labelIndex, primaryId);
                exportTable.putInt(row, pointLabelIndex, secondaryId);
                exportTable.putDouble(row, xIndex, valuex);
                exportTable.putDouble(row, yIndex, valuey);
                exportTable.putDouble(row, valueIndex, value);
                exportTable.putDouble(row, originalValueIndex, originalValue);
                exportTable.putDouble(row, differenceIndex, value - originalValue);
                if (labelSourceLabelIndex >= 0)
                {
                    exportTable.putInt(row, labelSourceLabelIndex, table.getInt(r, labelSourceIndex));
                }
            }
            
            // write the export table
            fname = model.projectPath() + "" + tableName + textTable[21];
            exportTable.exportColumn(fname);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Adds one point of weight 1.0 for each row lying outside the model grid and returns how many
     * were added, narrowing values to float for addPoint. On an exception it reports it and
     * returns 0, so a failure in both tables stops the run.
     */
    protected int addSamples(Table_Abstract table, Field2D grid)
    {
        ModelGrid modelGrid;
        String columnName;
        double value;
        double valuex;
        double valuey;
        boolean isDefined;
        int valueIndex;
        int xIndex;
        int yIndex;
        int count;
        
        try
        {
            modelGrid = model.getModelGrid();
            columnName = columnCombo.getSelectedString();

            xIndex = table.column_indexOfColumn(textTable[44]);
            yIndex = table.column_indexOfColumn(textTable[52]);
        
            count = 0;
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                valuex = table.getDouble(r, xIndex);
                valuey = table.getDouble(r, yIndex);
                value = table.getDouble(r, valueIndex);
                isDefined = modelGrid.contains(valuex, valuey);
                if (isDefined == true)
                {
                    continue;
                }
                grid.addPoint(valuex, valuey, (float)value, 1.0f);
                count = count + 1;
            }
            return(count);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return(0);
    }
    
    /**
     * Adds one point of weight 1.0 for each row whose value lies within [min, max] and whose flag
     * column is false, returning the count, or 0 on an exception. Coordinates and the flag come
     * from the columns named by textTable[41], [36] and [1].
     */
    protected int addSamplesInRange(Table_Abstract table, Field2D grid)
    {
        ModelGrid modelGrid;
        boolean isZoneIncluded;
        String columnName;
        double value;
        double valuex;
        double valuey;
        double minValue;
        double maxValue;
        
        int valueIndex;
        int xIndex;
        int yIndex;
        int rawIndex;
        int count;
        
        try
        {
            modelGrid = model.getModelGrid();
            isZoneIncluded = surfaceRadio.isSelected() && modelGrid.hasSurface();

            columnName = columnCombo.getSelectedString();
            minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
            maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

            xIndex = table.column_indexOfColumn(textTable[41]);
            yIndex = table.column_indexOfColumn(textTable[36]);
            rawIndex = table.column_indexOfColumn(textTable[1]);
        
            count = 0;
            valueIndex = table.column_indexOfColumn(columnName);
            for (int r = 0; r < table.row_count(); r = r + 1)
            {
                value = table.getDouble(r, valueIndex);
                // The comparisons are negated so that a NaN value, which fails both >= and <=, is
                // skipped.
                if (!(value >= minValue) || !(value <= maxValue) || (table.getBool(r, rawIndex) == true))
                {
                    continue;
                }
                valuex = table.getDouble(r, xIndex);
                valuey = table.getDouble(r, yIndex);
                grid.addPoint(valuex, valuey, (float)value, 1.0f);

                count = count + 1;
            }
            return(count);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return(0);
    }
    
    /**
     * Decides whether a run may start and reports why not. The run button is disabled first and
     * enabled again only when every check passes. The checks run in order: a target table, a
     * source table, an enabled column list, and a column name outside seven reserved names. The
     * first failure sets a red message and returns false.
     */
    protected boolean validateInputs()
    {
        boolean isSources;
        boolean isTargets;
        boolean isBadColumn;
        String columnName;
        
        try
        {
            isSources = receiverCheck.isSelected() || (shotCheck.isSelected() == true);
            isTargets = receiverExportCheck.isSelected() || (shotExportCheck.isSelected() == true);
            runButton.setEnabled(false);
            if (isTargets == false)
            {
                messageLabel.setText(textTable[4]);
                messageLabel.setForeground(Color.red);
                return(false);
            }
            if (isSources == false)
            {
                messageLabel.setText(textTable[42]);
                messageLabel.setForeground(Color.red);
                return(false);
            }

            if (columnCombo.isEnabled() == false)
            {
                messageLabel.setText(textTable[14]);
                messageLabel.setForeground(Color.red);
                return(false);
            }

            columnName = columnCombo.getSelectedString();
            // The comparison ignores case, so a name that differs from a reserved one only in case
            // is also rejected.
            isBadColumn = columnName.equalsIgnoreCase(textTable[44]) ||
                          columnName.equalsIgnoreCase(textTable[52]) ||
                          columnName.equalsIgnoreCase(textTable[25]) ||
                          columnName.equalsIgnoreCase(textTable[33]) ||
                          columnName.equalsIgnoreCase(textTable[15]) ||
                          columnName.equalsIgnoreCase(textTable[5]) ||
                          columnName.equalsIgnoreCase(textTable[40]);
            if (isBadColumn == true)
            {
                messageLabel.setText(textTable[55]);
                messageLabel.setForeground(Color.red);
                return(false);
            }
        
            messageLabel.setText(textTable[37]);
            messageLabel.setForeground(Color.blue);
            runButton.setEnabled(true);
            return(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // An exception also counts as invalid and leaves the run button disabled.
            return(false);
        }
    }

    /**
     * Fetches the connection from the context on each call. On an exception it reports it and
     * returns null, and the caller's next call on that null throws a NullPointerException, which
     * the caller's own catch reports.
     */
    protected DatabaseConnection getDatabaseAccess()
    {
        try
        {
            return(RefractionContext.getInstance().getDatabase());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return(null);
    }

    /**
     * Fired by the column combo; revalidates so the message and run button follow the newly chosen
     * column.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object arg)
    {
        try
        {
            validateInputs();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Handles every button, check box and radio event. For any event it first syncs the range
     * fields and hint with the radio state, then dispatches on the source. The surface radio has
     * no branch of its own, so only that first step applies to it.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            minField.setEnabled(pointRadio.isSelected());
            maxField.setEnabled(pointRadio.isSelected());
            if (pointRadio.isSelected() == true)
            {
                hintLabel.setText(textTable[29]);
            }
            else
            {
                hintLabel.setText(textTable[49]);
                hintLabel.setForeground(Color.red);
            }

            if (event.getSource() == pointRadio)
            {
                // When the point radio itself was clicked, this replaces the hint set just above.
                hintLabel.setText(textTable[57]);
                return;
            }

            if ((event.getSource() == receiverCheck) ||
                    (event.getSource() == receiverExportCheck) || 
                    (event.getSource() == shotCheck) ||
                    (event.getSource() == shotExportCheck))
            {
                // Changing a source or target can change which tables are in play, so the column
                // list is reloaded.
                refreshColumns();
                return;
            }

            if (event.getSource() == runButton)
            {
                runSelected();
                return;
            }
            
            if (event.getSource() == cancelButton)
            {
                dispose();
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Assigned once by the static block below, which runs at class initialisation, before any
     * instance field initialiser reads the table.
     */
    private static final String[] textTable;
    
    // decodes the packed text table
    static
    {
        // Builds 58 strings from packed character data. Each part is decoded by XOR-ing every
        // character with key ^ mask, where mask cycles through seven values by index % 7, and each
        // result is interned and stored in order.
        String[] strings = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // This char gives the first part's length; each later part's length is the char that
        // follows the previous part.
        char partLength = '\u0010';
        int position = -1;
        
        outer:
        while (true)
        {
            int key = 76;
            position = position + 1;
            String part = packed.substring(position, Math.min(position + partLength, packed.length()));
            // stage is -1 while the first packed source is read and 0 for the second, which uses
            // key 47 and its own starting length.
            int stage = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index = index + 1)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 81;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 69;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                strings[count++] = decoded;
                position = position + partLength;
                // In the second source, reaching its end stops decoding; in the first, reaching
                // its end switches to the second source instead.
                if (stage == 0)
                {
                    if (position >= packedLength)
                    {
                        break outer;
                    }
                    partLength = packed.charAt(position);
                }
                else
                {
                    // While the first source has data left, continue outer starts the next part
                    // with key 76 again.
                    if (position < packedLength)
                    {
                        partLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = ""
                            .length();
                    partLength = '\u001a';
                    position = -1;
                }
                key = 47;
                position = position + 1;
                part = packed.substring(position, Math.min(position + partLength, packed.length()));
                stage = 0;
            }
        }
        textTable = strings;
    }
    
}
