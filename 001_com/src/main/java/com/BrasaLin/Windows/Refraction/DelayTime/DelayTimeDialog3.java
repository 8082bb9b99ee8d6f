/*
 * Modal Swing dialog that lets the user pick another project and one of its data sets, checks that
 * the data set holds at least one delay-time layer, and fills the current project's shot and
 * receiver tables with per-layer columns taken from that data set. Choosing a project refills the
 * data-set list, and either change reruns updateStatus, which opens the data set's database, loads
 * its delay-time file and enables OK only when a layer is found. OK runs applyToProject, which
 * applies a loaded DelayTimeCalculator to the context, then moves each column either by exact
 * integer-key match (copyMatchedColumn, when radioAverage is selected) or by nearest or
 * distance-weighted interpolation (interpolateColumn). It then drops columns for unused layers
 * below 6, saves the context and broadcasts the change. Methods catch their own exceptions and
 * hand them to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Receives combo changes through GenericObjectListener and radio, OK and Cancel clicks through
 * ActionListener.
 */
public class DelayTimeDialog3 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener {

    /**
     * Widgets are field initialisers, so they exist before this body runs and the body only
     * arranges and wires them; advanced changes the title and adds advancedCheckBox already
     * selected. The combos are not filled here; showDialog fills them on each opening.
     */
    public DelayTimeDialog3(boolean advanced) {
        super();

        try {
            this.advancedMode = advanced;

            if (advanced)
                setTitle(strings[6]);
            else
                setTitle(strings[34]);

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget dialog = layout.createGridLayoutWidget(0, strings[25], 0);
            int row = 0;
            dialog.addSimple(row++, new JLabel(strings[22]), projectCombo);
            dialog.addSimple(row++, new JLabel(strings[10]), dataSetCombo);
            dialog.addSimple(row++, new JLabel(strings[17]), countLabel);
            // From here on, selecting a project or a data set calls handleGenericObjectListener
            // with that combo as source.
            projectCombo.listener().addListener(this);
            dataSetCombo.listener().addListener(this);

            LinearLayoutWidget interpolate = layout.createVertical(row, strings[16], 0);
            interpolate.addComponent(radioAverage, 0);
            interpolate.addComponent(radioNearest, 0);
            interpolate.addComponent(radioWeightLinear, 0);
            interpolate.addComponent(radioWeightSquared, 0);
            interpolate.addHorzPair(new JLabel(strings[37]), 0, radiusField, 5);

            // The ButtonGroup makes the four modes exclusive, so once radioNearest is selected
            // below exactly one mode reaches applyToProject.
            radioGroup.add(radioAverage);
            radioGroup.add(radioNearest);
            radioGroup.add(radioWeightLinear);
            radioGroup.add(radioWeightSquared);

            // Each radio click goes through actionPerformed, which refreshes the enabled state of
            // radiusField and applyCheckBox.
            radioAverage.addActionListener(this);
            radioNearest.addActionListener(this);
            radioWeightLinear.addActionListener(this);
            radioWeightSquared.addActionListener(this);

            // Nearest is the default, so the radius field starts disabled; the radius only feeds
            // the two weighted formulas in interpolateColumn.
            radioNearest.setSelected(true);
            radiusField.setEnabled(!radioNearest.isSelected());

            // applyToProject reads applyCheckBox only inside the radioAverage branch, so it starts
            // disabled here.
            applyCheckBox.setEnabled(radioAverage.isSelected());
            layout.addComponent(applyCheckBox, 0);
            layout.addComponent(messageLabel, 0);

            if (advanced) {
                advancedCheckBox.setSelected(true);
                layout.addComponent(advancedCheckBox, 0);
            }

            LinearLayoutWidget horz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            horz.addStretch(10);
            horz.addComponent(okButton, 0);
            horz.addComponent(cancelButton, 0);
            horz.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // strings[21] and strings[32] are the BorderLayout constraints for the form and for
            // the button row.
            getContentPane().add(layout, strings[21]);
            getContentPane().add(horz, strings[32]);

            // Application-modal, so setVisible(true) in showDialog blocks until the dialog is
            // hidden or disposed; the window's close box only hides it, Cancel disposes it, and OK
            // disposes it once applyToProject succeeds.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            pack();
            // Keeps the packed height but widens the packed size by 200 pixels.
            setSize(getSize().width + 200, getSize().height);
            setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the current project's database from RefractionContext, not the selected data set's;
     * interpolateColumn and copyMatchedColumn use it to add and save columns on the target tables.
     * Returns null after logging if the context throws.
     */
    protected DatabaseConnection getDatabase() {
        try {
            DatabaseConnection retval = RefractionContext.getInstance().getCurrentDatabase();
            return retval;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object args) {
        try {
            // The sender is told apart by identity; a project change rebuilds the data-set list,
            // which itself ends in updateStatus, so both paths refresh the count label and OK.
            if (source == projectCombo) {
                reloadDataSetList();
            } else if (source == dataSetCombo) {
                updateStatus();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
    }

    /**
     * Fills dataSetCombo with the subdirectory names found under the selected project's folder
     * plus strings[14], then rechecks status so the label matches the new selection.
     */
    protected void reloadDataSetList() {
        try {
            String project_path = SharedApplicationData.staticsProjectPath() + projectCombo.getSelectedString() + strings[14];

            ArrayList<String> list = Tools_FileSystem.subdirectories(project_path, false);

            dataSetCombo.setStringArray(list);

            updateStatus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads projectCombo with the other projects that contain the expected data file.
     */
    protected void populateProjectList() {
        try {
            // Used only to leave the open project out; the comparison below ignores case, so a
            // folder whose name differs from it only in case is left out as well.
            String current_project = RefractionContext.getInstance().getProjectName();

            String project_root = SharedApplicationData.staticsProjectPath();

            ArrayList<String> list = new ArrayList<>();

            {
                ArrayList<String> projects = Tools_FileSystem.subdirectories(project_root, false);
                for (String project_name : projects) {
                    boolean current = project_name.equalsIgnoreCase(current_project);

                    String project_path = project_root + project_name;

                    // A project qualifies only if a file exists at its folder path plus
                    // strings[12].
                    String datafile = project_path + strings[12];

                    if(!current) {
                        if (Tools_FileSystem.exists_file(datafile) == true) {
                            list.add(project_name);
                        }
                    }
                }
            }

            projectCombo.setStringArray(list);

            // Refilling projects cascades into reloadDataSetList and then updateStatus, so one
            // call brings all three form rows up to date.
            reloadDataSetList();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the project and data-set lists on every opening, then shows the dialog.
     */
    public void showDialog() {
        try {
            try {
                // The empty inner catch lets the dialog appear even if list building throws;
                // populateProjectList already logs its own exceptions.
                populateProjectList();
            } catch (Exception ex) {
            }

            // For this application-modal dialog the call returns only after the dialog is hidden
            // or disposed.
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Called whenever the user selects a different item in the combo box.
     * Ensures the counts label is correct.
     */
    protected void updateStatus() {
        try {
            // valid stays false unless a database opens and the delay-time file yields at least
            // one layer; it drives both the label colour and okButton.
            boolean valid = false;

            DatabaseConnection db = openDatabase();
            // openDatabase returns null after logging an exception, which shows strings[41] in the
            // count label.
            if(db == null) {
                countLabel.setText(strings[41]);
            } else {

                String filepath = getDelayTimeFilePath();

                DelayTimeCalculator calculator = new DelayTimeCalculator();
                // A fresh calculator is built on every status check and only its layer count is
                // used; applyToProject loads its own from the same base path with strings[8]
                // instead of strings[7].
                calculator.load(filepath + strings[7]);
                // A count below 1 shows strings[39] and leaves OK disabled; a count of 3 shows "3"
                // followed by strings[43] in blue and enables OK.
                if (calculator.getLayerCount() < 1)
                    countLabel.setText(strings[39]);
                else {
                    countLabel.setText(Integer.toString(calculator.getLayerCount()) + strings[43]);
                    valid = true;
                }
            }

            if (valid == true) {
                countLabel.setForeground(Color.blue);
            } else {
                countLabel.setForeground(Color.red);
            }

            okButton.setEnabled(valid);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Constructs the base path of the delay time files in the selected data set.
     */
    protected String getDelayTimeFilePath() {
        try {
            String dataset_path = getDatasetDirectory();

            // Callers append strings[7] or strings[8] to this base; on an exception an empty
            // string is returned instead.
            dataset_path += strings[2];

            return dataset_path;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    /**
     * Constructs full path to the selected data set of the selected project.
     */
    protected String getDatasetDirectory() {
        // Plain concatenation of root, project name, strings[26] and data-set name with no
        // separators added, so each piece must carry its own.
        try {
            String retval = SharedApplicationData.staticsProjectPath();
            retval += projectCombo.getSelectedString();
            retval += strings[26];
            retval += dataSetCombo.getSelectedString();

            return retval;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    /**
     * Opens the database.
     */
    protected DatabaseConnection openDatabase() {
        // Opens the selected data set's own database (data-set directory plus strings[18]) through
        // JdbcTypes.createDefaultAccessor; this is the source side of every transfer, separate
        // from getDatabase's target. Each call, including each updateStatus, asks for a new
        // accessor.
        try {
            DatabaseConnection db = null;

            String dataset_path = getDatasetDirectory();

            String dbpath = dataset_path + strings[18];

            db = JdbcTypes.createDefaultAccessor(false, dbpath);

            return db;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Fills column_name in every cal_table row from dt_table points, using the nearest point or a
     * distance-weighted mean chosen by the radio buttons, then saves that column to the current
     * project's database. applyToProject calls it only when radioAverage is not selected.
     */
    protected void interpolateColumn(Table_Abstract cal_table, Table_Abstract dt_table,
                                     String column_name) {
        try {
            messageLabel.setForeground(Color.blue);
            messageLabel.setText(cal_table.name() + strings[36] + column_name);
            // paintImmediately draws the progress text now, because this runs inside an action
            // handler on the Swing event thread and an ordinary repaint would wait until
            // applyToProject returns.
            messageLabel.paintImmediately(0, 0, getSize().width, 33);

            // If the source lacks the column, the target table is left unchanged.
            if (!dt_table.column_exists(column_name)) //doesn't exist, skip it
                return;

            // The column is added both in the database and in the in-memory table so the index
            // lookup below finds it.
            if (!cal_table.column_exists(column_name)) {

                getDatabase().addColumn(cal_table.name(), column_name, DataType.Double);
                cal_table.column_append(column_name, DataType.Double);
            }

            int calrow = 0;
            // Both tables locate x and y through the same names, strings[15] and strings[20].
            int calcolx = cal_table.column_indexOfColumn(strings[15]);
            int calcoly = cal_table.column_indexOfColumn(strings[20]);
            int calcolval = cal_table.column_indexOfColumn(column_name);

            int dtrow = 0;
            int dtcolx = dt_table.column_indexOfColumn(strings[15]);
            int dtcoly = dt_table.column_indexOfColumn(strings[20]);
            int dtcolval = dt_table.column_indexOfColumn(column_name);
            // Source rows whose strings[31] flag is true are skipped.
            int dtcolused = dt_table.column_indexOfColumn(strings[31]);

            radioNearest.isSelected();
            boolean weightedlinear = radioWeightLinear.isSelected();
            boolean weightedsquare = radioWeightSquared.isSelected();

            // Radius r read from the text field, with 1000, 10 and 100000 passed to extractDouble.
            double dt_radius = Tools_Widget.extractDouble(radiusField, 1000, 10, 100000);

            // After these two lines dt_radius holds r² and dt_radius2 holds r⁴, matching the
            // squared distances in the loop; r = 1000 gives 1e6 and 1e12.
            dt_radius = dt_radius * dt_radius;
            double dt_radius2 = dt_radius * dt_radius;

            for (calrow = 0; calrow < cal_table.row_count(); calrow++) {
                // closest starts at Double.MAX_VALUE so the first usable point always replaces it;
                // weighttotal starts at 1e-60 so that with no usable points accum / weighttotal is
                // 0 rather than NaN.
                double closest = Double.MAX_VALUE, closest_val = 0, accum = 0, weighttotal = 1e-60;
                double x = cal_table.getDouble(calrow, calcolx);
                double y = cal_table.getDouble(calrow, calcoly);

                for (dtrow = 0; dtrow < dt_table.row_count(); dtrow++) {

                    if (dt_table.getBool(dtrow, dtcolused))
                        continue;

                    double xdiff = x - dt_table.getDouble(dtrow, dtcolx);
                    double ydiff = y - dt_table.getDouble(dtrow, dtcoly);
                    double distsqrd = (xdiff * xdiff + ydiff * ydiff);
                    double val = dt_table.getDouble(dtrow, dtcolval);

                    // Strict less-than keeps the first of several equally near points.
                    if (distsqrd < closest) {
                        closest = distsqrd;
                        closest_val = val;
                    }

                    // Linear weight is r²/(r²+d²) and squared weight r⁴/(r⁴+d⁴), both 0.5 at d =
                    // r; with r = 1000 a point 2000 away gets 1e6/5e6 = 0.2 linear but 1e12/17e12
                    // ≈ 0.059 squared, so the squared mode falls off faster beyond the radius.
                    double weight = 1;

                    if (weightedlinear == true) {
                        weight = dt_radius / (dt_radius + distsqrd);
                    }

                    if (weightedsquare == true) {
                        weight = dt_radius2 / (dt_radius2 + distsqrd * distsqrd);
                    }

                    weighttotal += weight;

                    weight = weight * val;
                    accum += weight;
                }

                // Weighted modes replace the nearest value with sum(w·v)/sum(w); values 10 at
                // weight 0.5 and 20 at weight 0.2 give 9/0.7 ≈ 12.86.
                if (weightedlinear == true)
                    closest_val = accum / weighttotal;

                if (weightedsquare == true)
                    closest_val = accum / weighttotal;

                // Every target row is overwritten; in nearest mode with no usable source row the
                // value written is 0.
                cal_table.putDouble(calrow, calcolval, closest_val);
            }

            // Only this one column is written back, to the current project's database.
            getDatabase().saveColumn(cal_table, column_name);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Copies column_name from dt_table into cal_table by exact match on three integer keys, then
     * saves it; the key columns are named differently on each side (strings[9], [11], [4] on the
     * target, strings[45], [27], [44] on the source).
     */
    protected void copyMatchedColumn(Table_Abstract cal_table, Table_Abstract dt_table,
                                     String column_name) {
        try {
            messageLabel.setForeground(Color.blue);
            messageLabel.setText(cal_table.name() + strings[29] + column_name);
            messageLabel.paintImmediately(0, 0, getSize().width, 33);

            if (!dt_table.column_exists(column_name)) //doesn't exist, skip it
                return;

            if (!cal_table.column_exists(column_name)) {

                getDatabase().addColumn(cal_table.name(), column_name, DataType.Double);
                cal_table.column_append(column_name, DataType.Double);
            }

            int calcolx = cal_table.column_indexOfColumn(strings[9]);
            int calcoly = cal_table.column_indexOfColumn(strings[11]);
            int calcolz = cal_table.column_indexOfColumn(strings[4]);
            int calcolval = cal_table.column_indexOfColumn(column_name);

            int dtcolx = dt_table.column_indexOfColumn(strings[45]);
            int dtcoly = dt_table.column_indexOfColumn(strings[27]);
            int dtcolz = dt_table.column_indexOfColumn(strings[44]);
            int dtcolval = dt_table.column_indexOfColumn(column_name);

            // Keyed by the three integers read with getInt from each source row, holding that
            // row's value.
            HashMap_Integers<Double> map = new HashMap_Integers<>();

            int thisrow;
            for (thisrow = 0; thisrow < dt_table.row_count(); thisrow++) {

                int x = dt_table.getInt(thisrow, dtcolx);
                int y = dt_table.getInt(thisrow, dtcoly);
                int z = dt_table.getInt(thisrow, dtcolz);

                double val = dt_table.getDouble(thisrow, dtcolval);

                map.put(val, x, y, z);
            }

            int count = 0;

            for (thisrow = 0; thisrow < cal_table.row_count(); thisrow++) {
                int x = cal_table.getInt(thisrow, calcolx);
                int y = cal_table.getInt(thisrow, calcoly);
                int z = cal_table.getInt(thisrow, calcolz);

                // -999999 is written first so a row with no matching key ends with that value
                // rather than whatever it held before.
                cal_table.putDouble(thisrow, calcolval, -999999);

                if (map.containsKey(x, y, z) == true) {
                    double val = map.get(x, y, z);
                    cal_table.putDouble(thisrow, calcolval, val);
                } else {
                    count++;
                }
            }

            // The unmatched-row count goes to standard output only when nonzero; the column is
            // saved either way.
            if (count > 0)
                System.out.println(strings[23] + count);

            getDatabase().saveColumn(cal_table, column_name);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyToProject() {
        try {
            // db is the selected data set's database and supplies dt_shot and dt_sta; cal_shot and
            // cal_sta are the current project's tables from the context.
            DatabaseConnection db = openDatabase();

            String filepath = getDelayTimeFilePath();

            DelayTimeCalculator calculator = new DelayTimeCalculator();
            calculator.load(filepath + strings[8]);

            RefractionContext context = RefractionContext.getInstance();

            // The calculator is applied to the context's delay times before any column moves, and
            // its layer count then bounds the loops and the drop range below.
            context.getDelayTimes().apply(calculator);

            Table_Abstract cal_shot = context.shotTable();
            Table_Abstract cal_sta = context.receiverTable();

            Table_Abstract dt_shot = db.openTable(strings[0], strings[1], 999999);
            Table_Abstract dt_sta = db.openTable(strings[40], strings[48], 999999);

            int layer = 1;

            // radioAverage selects exact-key copying; every other mode goes to interpolateColumn,
            // which itself tells nearest from the two weighted modes.
            if (radioAverage.isSelected()) {
                // Only in copy mode with the box ticked, two extra columns are copied: strings[24]
                // for shots and strings[5] for receivers.
                if (applyCheckBox.isSelected()) {

                    {
                        String column_name = strings[24];
                        copyMatchedColumn(cal_shot, dt_shot, column_name);
                    }

                    {
                        String column_name = strings[5];
                        copyMatchedColumn(cal_sta, dt_sta, column_name);
                    }

                }

                {
                    String column_name;
                    // Layer 0 gets only a velocity column, for both tables; layers 1 to
                    // getLayerCount() each get seven columns, receivers first, then shots. With 2
                    // layers that is 2 + 2·14 = 30 calls.
                    column_name = Pecos.getColNameVel(0);
                    copyMatchedColumn(cal_shot, dt_shot, column_name);
                    copyMatchedColumn(cal_sta, dt_sta, column_name);

                    while (layer <= calculator.getLayerCount()) {

                        column_name = Pecos.getColNameVel(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameDT(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameElev(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameDtAnisAz(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameDtAnisMag(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameError(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameCount(layer);
                        copyMatchedColumn(cal_sta, dt_sta, column_name);

                        column_name = Pecos.getColNameVel(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameDT(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameElev(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameDtAnisAz(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameDtAnisMag(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameError(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        column_name = Pecos.getColNameCount(layer);
                        copyMatchedColumn(cal_shot, dt_shot, column_name);

                        layer++;
                    }
                }
            } else {
                // Same columns in the same order as the copy branch, without the optional pair.
                String column_name = Pecos.getColNameVel(0);

                interpolateColumn(cal_shot, dt_shot, column_name);
                interpolateColumn(cal_sta, dt_sta, column_name);

                layer = 1;

                while (layer <= calculator.getLayerCount()) {

                    column_name = Pecos.getColNameVel(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameDT(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameElev(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameDtAnisAz(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameDtAnisMag(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameError(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameCount(layer);
                    interpolateColumn(cal_sta, dt_sta, column_name);

                    column_name = Pecos.getColNameVel(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameDT(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameElev(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameDtAnisAz(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameDtAnisMag(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameError(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);

                    column_name = Pecos.getColNameCount(layer);
                    interpolateColumn(cal_shot, dt_shot, column_name);
                    layer++;
                }
            }

            // Drops the seven per-layer columns for layers above the count and below 6 from the
            // strings[33] and strings[49] tables of the current database; a count of 3 drops
            // layers 4 and 5, a count of 5 or more drops nothing.
            for (layer = calculator.getLayerCount() + 1; layer < 6; layer++) {

                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameVel(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameDT(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameElev(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameDtAnisAz(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameDtAnisMag(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameError(layer));
                context.getCurrentDatabase().dropColumn(strings[33], Pecos.getColNameCount(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameVel(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameDT(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameElev(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameDtAnisAz(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameDtAnisMag(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameError(layer));
                context.getCurrentDatabase().dropColumn(strings[49], Pecos.getColNameCount(layer));
            }

            // Order is save, then ask all gathers to reload, then announce ColumnsModified with
            // the source database and calculator.
            context.save();

            Messenger.broadcastReloadAllGathers(this);

            Messenger.broadcast(Messenger.Message.ColumnsModified, db, calculator);

            if (advancedMode) {
                if (advancedCheckBox.isSelected()) {
                }
            }

            // Reached only when every step succeeded; an exception skips this, logs the error and
            // leaves the dialog open.
            dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            updateStatus();
            radiusField.setEnabled(!radioNearest.isSelected());
            applyCheckBox.setEnabled(radioAverage.isSelected());
            if (actionEvent.getSource() == okButton)
                applyToProject();
            else if (actionEvent.getSource() == cancelButton)
                dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JButton cancelButton = new JButton(strings[38]);
    protected JButton okButton = new JButton(strings[30]);

    /**
     * The selected names in these two combos are joined into every path the dialog builds.
     */
    protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper dataSetCombo = new ComboStringListWrapper();

    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JRadioButton radioAverage = new JRadioButton(strings[3]);
    protected JRadioButton radioNearest = new JRadioButton(strings[42]);
    protected JRadioButton radioWeightLinear = new JRadioButton(strings[13]);
    protected JRadioButton radioWeightSquared = new JRadioButton(strings[46]);
    /**
     * Radius text read by interpolateColumn; disabled while radioNearest is selected.
     */
    protected JTextField radiusField = new JTextField(strings[35]);

    /**
     * Shows the layer count or an error text, blue when valid and red otherwise.
     */
    protected JLabel countLabel = new JLabel("", JLabel.CENTER);

    /**
     * Progress text rewritten for each column during applyToProject.
     */
    protected JLabel messageLabel = new JLabel(strings[19], JLabel.CENTER);

    protected boolean advancedMode = false;

    protected JCheckBox applyCheckBox = new JCheckBox(strings[47]);
    protected JCheckBox advancedCheckBox = new JCheckBox(strings[28]);

    /**
     * Table of labels, path parts and table and column names indexed throughout the class; filled
     * once by the static block below.
     */
    private static final String[] strings;

    static {
        // Fifty slots; the class reads indices up to 49, and count advances by one per chunk.
        String[] decoded = new String[50];
        int count = 0;
        // two encoded blocks of length-prefixed chunks, each XOR-decoded with its own seed
        String packed = "";
        int length = packed.length();
        // Only the first chunk's length is set here, 4 for the first block and 22 for the second;
        // later lengths are read from the packed text itself.
        int chunk = 4;
        // pos starts at -1 because the loop's pos++ steps over a length character; on the first
        // pass that lands on index 0.
        int pos = -1;
        int seed = 46;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunk, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Each character is XORed with the block seed XOR a key chosen by i % 7, so the
                // key pattern repeats every seven characters and restarts with each chunk.
                switch (i % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 47;
                        break;
                    case 4:
                        key = 104;
                        break;
                    case 5:
                        key = 51;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            // intern() makes equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // pos now points at the character holding the next chunk's length; a first chunk at
            // 0–3 puts that length at 4 and the next chunk at 5.
            pos += chunk;
            if (pos < length) {
                chunk = packed.charAt(pos);
                continue;
            }
            // When the first block runs out the second is loaded with its own seed and first-chunk
            // length; the loop ends when the second runs out.
            if (lastBlock)
                break;
            lastBlock = true;
            packed = "";
            length = packed.length();
            chunk = 22;
            pos = -1;
            seed = 77;
        }
        strings = decoded;
    }
}
