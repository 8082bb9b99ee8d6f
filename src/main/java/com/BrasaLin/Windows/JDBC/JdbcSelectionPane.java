/*
 * Shows the rows of a database table as point symbols on a map and turns clicks on those points
 * into shot or receiver selection broadcasts. The constructor builds a split pane with a control
 * panel on the left and a MapPanel on the right, then fills the attribute combos with the table's
 * column names. The refresh button reloads those names, and the apply button runs a query whose
 * result table drives a StationPaintable. Each successful query attaches clickHandler to the
 * canvas. Each click then asks the paintable for the primary value at the clicked world point and
 * broadcasts it through Messenger.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This widget displays stations from a database table on a map and
 * broadcasts shot or receiver selections.
 * 
 */
public class JdbcSelectionPane extends javax.swing.JSplitPane implements
        ActionListener, GenericObjectListener.Listener {

    /** Encoded text resources used by this widget. */
    private static final String[] strings;

    static {
        // Builds the 22 text resources once, when the class loads, by reversing a character-wise
        // XOR over two source strings. It fills slots in order, so the indices used by the fields
        // below depend on that order.
        String[] decoded = new String[22];
        int count = 0;
        // Each of the two parts has its own source string, key and first segment length. Every
        // later segment length is read from the character just before that segment.
        for (int part = 0; part < 2; part++) {
            String source = part == 0 ? "" : "";
            int key = part == 0 ? 80 : 79;
            int sourceLength = source.length();
            int segmentLength = part == 0 ? 6 : 29;
            int index = -1;
            while (true) {
                // Index starts at -1, so the first segment begins at 0. On later passes the
                // increment steps past the length character that the previous pass read.
                index++;
                char[] chars = source.substring(index, Math.min(index + segmentLength, source.length()))
                        .toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int mask;
                    // The mask repeats with period 7 over positions within a segment. Each
                    // character is XORed with key ^ mask, which reverses an XOR done with the same
                    // values.
                    switch (pos % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 83;
                        break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                index += segmentLength;
                // The loop stops once the next segment start reaches or passes the end of the
                // source, so no length character is read beyond the string.
                if (index >= sourceLength) {
                    break;
                }
                // The next segment's length is stored in front of it
                segmentLength = source.charAt(index);
            }
        }
        strings = decoded;
    }

    protected boolean flagEnabled = false;
    protected com.BrasaLin.Refraction.SourceMode refractionSettings;
    protected com.BrasaLin.JDBC.DatabaseConnection dataSource;
    /**
     * Passed to the data source as the table name for both column lookup and queries. It is also
     * compared, ignoring case, with strings[21] to choose between a shot broadcast and a receiver
     * broadcast.
     */
    public String selectionMode;
    /**
     * Column names from the last reloadData call; null until that call succeeds.
     */
    protected ArrayList<String> names = null;
    /**
     * Result of the last query. It stays null after an early return or a failure in runQuery.
     */
    protected Table_Abstract table = null;
    /**
     * Paintable built from the last query. Clicks are ignored while it is null.
     */
    protected com.BrasaLin.Windows.Java2D.Paintables.StationPaintable selectionPaintable;
    protected com.BrasaLin.Windows.Java2D.MapPanel mapPanel = new com.BrasaLin.Windows.Java2D.MapPanel(
            false);
    /**
     * Added to the canvas's event handlers only at the end of a successful runQuery.
     */
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler clickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler(
            1);

    protected com.BrasaLin.Windows.Shared.TabbedLayoutWidget detailPanel = new com.BrasaLin.Windows.Shared.TabbedLayoutWidget();
    protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();
    protected JButton refreshButton = new JButton(
            strings[10]);
    protected JButton applyButton = new JButton(
            strings[6]);
    protected JCheckBox basemapCheckBox = new JCheckBox(
            strings[12]);
    protected JCheckBox rangeCheckBox = new JCheckBox(
            strings[4]);
    /**
     * Selects the column that the range filter compares against minValueField and maxValueField.
     */
    protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
    protected JTextField minValueField = new JTextField(
            strings[18]);
    protected JTextField maxValueField = new JTextField(
            strings[2]);

    public JdbcSelectionPane(com.BrasaLin.JDBC.DatabaseConnection selectTools,
            String selectionMode,
            com.BrasaLin.Refraction.SourceMode refractionSettings) {
        // The split places detailPanel on the left and mapPanel on the right.
        super(HORIZONTAL_SPLIT);

        try {
            // Save database connection
            this.dataSource = selectTools;

            // Save refraction computation settings
            this.refractionSettings = refractionSettings;

            // Save selection mode
            this.selectionMode = selectionMode;

            // Compare the selection mode against the two known modes
            flagEnabled = selectionMode
                    .equalsIgnoreCase(strings[13])
                    || selectionMode.equalsIgnoreCase(strings[19]);

            // Configure map panel
            setRightComponent(mapPanel);

            // Configure detail panel
            setLeftComponent(detailPanel);
            // createMainPanel registers the listeners on the combos and buttons before reloadData
            // fills the combos with column names.
            detailPanel.addTab(
                    strings[9],
                    createMainPanel());

            // Load the attribute names
            reloadData();
        } catch (Exception e) {
            // Any failure is handed to ExceptionMonitor instead of being thrown, so construction
            // always completes, possibly with a partly built pane.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the optional range filter: a checkbox, the column chooser, and the min and max text
     * fields side by side. Returns null if construction fails.
     */
    protected JComponent createFilterPanel() {
        try {
            LinearLayoutWidget gui = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0,
                    strings[16]);
            gui.addComponent(rangeCheckBox, 0);
            // Unticked by default, so runQuery takes the unfiltered branch until the user enables
            // the filter.
            rangeCheckBox.setSelected(false);
            {
                LinearLayoutWidget gui2 = gui.createLinearLayoutWidget(
                        LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                gui2.createLabel(strings[1],
                        2, 0);
                gui2.addComponent(valueCombo, 10);
            }
            gui.createLabel(strings[3], 2,
                    0);
            {
                LinearLayoutWidget gui2 = gui.createLinearLayoutWidget(
                        LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                gui2.addComponent(minValueField, 10);
                gui2.createLabel(strings[14], 2, 0);
                gui2.addComponent(maxValueField, 10);
            }
            // Shrinks the font of every component in the filter panel by two points.
            Tools_FontChanger.changeSizeOfFont(gui, -2, null, true);
            return gui;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the main control column: refresh button, attribute grid, filter panel, basemap
     * checkbox and apply button. It also wires this pane as listener to the combos and buttons.
     */
    protected JComponent createMainPanel() {
        GridLayoutWidget gui2;
        LinearLayoutWidget gui;

        try {
            // Configure controls
            primaryCombo.listener().addListener(this);
            secondaryCombo.listener().addListener(this);
            tertiaryCombo.listener().addListener(this);

            // Create main panel
            gui = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 3, null);
            gui.addComponent(refreshButton, 0);
            refreshButton.addActionListener(this);
            gui2 = gui.createGridLayoutWidget(0, strings[15],
                    0);
            {
                // The row index is advanced only after each combo is placed. Label and combo share
                // a row: primary is on row 0, secondary on row 1 and tertiary on row 2, with
                // labels in column 0 and combos in column 1.
                int rowIndex = 0;
                gui2.addComponent(new JLabel(strings[11]),
                        rowIndex, 0, 1, 0);
                gui2.addComponent(primaryCombo,
                        rowIndex++, 1, 1, 10);
                gui2.addComponent(new JLabel(strings[7]),
                        rowIndex, 0, 1, 0);
                gui2.addComponent(secondaryCombo,
                        rowIndex++, 1, 1, 10);
                gui2.addComponent(new JLabel(strings[0]),
                        rowIndex, 0, 1, 0);
                gui2.addComponent(tertiaryCombo,
                        rowIndex, 1, 1, 10);
            }
            Tools_FontChanger.changeSizeOfFont(gui2, -2, null, true);

            gui.addComponent(createFilterPanel(), 0);
            gui.addComponent(basemapCheckBox, 0);
            gui.addComponent(applyButton, 0);
            applyButton.addActionListener(this);
            // The stretch at the end pushes all controls to the top of the column.
            gui.addStretch(10);
            return gui;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Refresh reloads column names without touching the map. Apply clears the map and replots it
     * from a new query.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == refreshButton) {
                reloadData();
            } else if (e.getSource() == applyButton) {
                runQuery();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Acts only on messages whose sender is clickHandler, and other senders fall through silently.
     */
    public void handleGenericObjectListener(Object sender, Object message) {
        try {
            if (sender == clickHandler) {
                // If a selection is valid
                if (selectionPaintable != null) {
                    // Uses the world coordinates that clickHandler recorded for the latest click.
                    int selectedPrimaryValue = selectionPaintable.findPrimaryValueAt(
                            clickHandler.worldX,
                            clickHandler.worldY);

                    // Broadcast the selected value as a shot or a receiver
                    if (selectionMode
                            .equalsIgnoreCase(strings[21])) {
                        // Every selectionMode that does not match strings[21], ignoring case,
                        // takes the receiver branch below.
                        Messenger.broadcastShotSelected(this,
                                selectedPrimaryValue);
                    } else {
                        Messenger.broadcastReceiverSelected(this,
                                selectedPrimaryValue);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replots the map from a fresh query, using the three chosen attributes for the title,
     * horizontal axis and vertical axis. Optionally it restricts rows to a value range.
     */
    protected void runQuery() {
        try {
            // State and canvas are cleared first, so an empty combo or a failure leaves an empty
            // map with no click handler attached.
            selectionPaintable = null;
            table = null;
            com.BrasaLin.Windows.Java2D.MapCanvas mapPanel2D = mapPanel.getCanvas();
            mapPanel2D.clearPaintables();
            mapPanel2D.clearEventHandlers();

            if (primaryCombo.getItemCount() < 1) {
                return;
            }

            String primaryAttribute = primaryCombo.getSelectedString();
            String secondaryAttribute = secondaryCombo.getSelectedString();
            String tertiaryAttribute = tertiaryCombo.getSelectedString();
            mapPanel.setTitle(primaryAttribute);
            mapPanel.setHorizontalAxisLabel(secondaryAttribute);
            mapPanel.setVerticalAxisLabel(tertiaryAttribute);

            // If filtering by range:
            if (rangeCheckBox.isSelected()) {
                String attribute = valueCombo.getSelectedString();
                // The minimum is parsed first because it is passed as the lower limit argument
                // when the maximum is read.
                double minValue = Tools_Widget.extractDouble(
                        minValueField,
                        -9998.0, -1.0E50, 1.0E50);
                double maxValue = Tools_Widget.extractDouble(
                        maxValueField,
                        100000.0, minValue, 1.0E50);
                // Format arguments are the three attributes, selectionMode joined with strings[8],
                // and selectionMode, then the filter column, minValue, the filter column again and
                // maxValue.
                String query = String
                        .format(
                                strings[17],
                                primaryAttribute, secondaryAttribute,
                                tertiaryAttribute, selectionMode + strings[8],
                                selectionMode, attribute, minValue, attribute,
                                maxValue);
                table = getDataSource().query(selectionMode, query,
                        Pecos.C);
            } else {
                // The unfiltered format takes only the three attributes, selectionMode joined with
                // strings[5], and selectionMode.
                String query = String
                        .format(
                                strings[20],
                                primaryAttribute, secondaryAttribute,
                                tertiaryAttribute, selectionMode + strings[5],
                                selectionMode);
                table = getDataSource().query(selectionMode, query,
                        Pecos.C);
            }

            // The basemap checkbox is read only here, so a change takes effect on the next apply.
            if (basemapCheckBox.isSelected()) {
                mapPanel2D.getView().setMode(
                        com.BrasaLin.Windows.Java2D.PlotView.PlotViewMode.Basemap);
            } else {
                mapPanel2D.getView().setMode(
                        com.BrasaLin.Windows.Java2D.PlotView.PlotViewMode.Normal);
            }

            {
                // The paintable reads all three attributes from the query table, drawn as filled
                // ovals of size 5.
                selectionPaintable = new com.BrasaLin.Windows.Java2D.Paintables.StationPaintable();
                selectionPaintable.visible = true;
                selectionPaintable.setTable(table);
                selectionPaintable.setPrimaryAttribute(primaryAttribute);
                selectionPaintable.setSecondaryAttribute(secondaryAttribute);
                selectionPaintable.setTertiaryAttribute(tertiaryAttribute);
                selectionPaintable.size = 5;
                selectionPaintable.symbol = Java2D_PointSymbol.FilledOval;
                mapPanel2D.addPaintable(selectionPaintable,
                        -9999);
            }

            // The view is reset after the paintable is added, so it fits the newly plotted points
            // before the repaint.
            mapPanel2D.resetView();
            mapPanel2D.refresh();
            mapPanel2D.addEventHandler(clickHandler);
            // Registers this pane so that handleGenericObjectListener receives the canvas clicks.
            clickHandler.addListener(this);
            return;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        // Reached only after an exception, because the successful path returns above.
        table = null;
    }

    /**
     * Fetches the column names of the selectionMode table and gives the same list to all four
     * combos, so the axes and the filter choose from one column set.
     */
    protected void reloadData() {
        try {
            // Get list of all attribute names
            names = getDataSource().getColumnNames(
                    selectionMode);

            // Configure primary combo with attribute names
            primaryCombo.setStringArray(names);

            // Configure secondary combo with attribute names
            secondaryCombo.setStringArray(names);

            // Configure tertiary combo with attribute names
            tertiaryCombo.setStringArray(names);

            // Configure value combo with attribute names
            valueCombo.setStringArray(names);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the connection given to the constructor; reloadData and runQuery reach the database
     * only through it.
     */
    protected com.BrasaLin.JDBC.DatabaseConnection getDataSource() {
        try {
            return dataSource;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

}
