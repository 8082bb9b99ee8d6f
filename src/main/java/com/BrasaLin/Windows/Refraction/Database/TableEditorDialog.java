/*
 * Shows a modal Swing dialog that loads a table from the session's project path into a JTable and
 * lets the user write a chosen directory into the selected rows or into every row. After each
 * change, refreshFilePaths appends a text column and gives each row a status string. The status
 * depends on whether folder plus base name exists as a file, or that path plus a suffix does, and
 * the method then rebinds the JTable model. Save reads a second table from the project path and
 * copies the directory column into it by row index. It then writes that table back, clears the
 * session's dirty flag and closes the dialog. The handlers share dataTable, the JTable and the
 * static projects array, which each handler reads first.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableEditorDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected JTable table = new JTable();
    protected RefractionSession project;
    protected JButton setAllButton;
    protected JButton setSelectedButton;
    protected JButton closeButton;
    protected JButton saveButton;
    /**
     * Working copy that the buttons edit; it is never saved itself, since Save copies only its
     * directory column into a freshly read table.
     */
    protected Table_Abstract dataTable;

    public TableEditorDialog() {
    try {
        project = RefractionSession.getInstance();
        dataTable = Table_Memory.readTable(project.projectPath(), strings[18]);
        getContentPane().setLayout(new BorderLayout());
        LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        {
            LinearLayoutWidget buttonLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            setAllButton = buttonLayout.createButton(strings[8], this, 0);
            setSelectedButton = buttonLayout.createButton(strings[17], this, 0);
            buttonLayout.addStretch(10);
        }
        {
            JScrollPane scrollpane = new JScrollPane(table);
            mainLayout.addComponent(scrollpane, 10);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
        }
        // The bottom row is added to the content pane on its own, and the stretches on both sides
        // center the Save and Close buttons.
        LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        try {
            buttonLayout.addStretch(10);
            saveButton = buttonLayout.createButton(strings[15], this, 0);
            closeButton = buttonLayout.createButton(strings[13], this, 0);
            buttonLayout.addStretch(10);
            getContentPane().add(mainLayout, strings[7]);
            getContentPane().add(buttonLayout, strings[9]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            if (dataTable == null) dispose();
        }
        catch(Exception t) {

            // passThrough returns the exception unchanged, so it reaches the outer catch and goes
            // to ExceptionMonitor; the constructor never throws.
            throw passThrough(t);
        }
        // The JTable has no data model until this call binds one.
        refreshFilePaths();
        setSize(750, 450);
        setTitle(strings[21]);
        setLocationRelativeTo(null);
        // The dialog is application modal, so this call blocks until the dialog is disposed, and
        // requestFocus runs only after that.
        setVisible(true);
        requestFocus();
    }
    catch (Exception t) {
        ExceptionMonitor.add(t);
    }
    }

    /**
     * Recomputes the status column for every row and then rebinds the JTable, so the view picks up
     * both the new column and the new values.
     */
    protected void refreshFilePaths() {
        final RefractionSession [] _projects = getProjects();
    try {
        dataTable.column_indexOfColumn(strings[0]);
        int offsetIndex = dataTable.column_indexOfColumn(strings[20]);
        int folderIndex = dataTable.column_indexOfColumn(strings[5]);
        // The returned index is where each row's status string is written.
        int pathIndex = dataTable.column_append(strings[6], DataType.Text);
        for (int row=0; row<dataTable.row_count(); ++row) {
            String fileName = dataTable.getString(row, offsetIndex);
            String folder = dataTable.getString(row, folderIndex);
            String baseName = "";
            if (_projects != null) return ;
            // strip the suffix from the stored file name before building the path
            if (fileName.endsWith(strings[1])) {
                baseName = fileName.substring(0, fileName.length() - strings[12].length());
            }
            else {
                baseName = fileName;
            }
            // Nothing is inserted between folder and name, so folder "data/" and name "run" give
            // "data/run"; a folder without a trailing separator joins directly onto the name.
            String expectedPath = folder + "" + baseName;
            String p1 = expectedPath + strings[16];
            try {
                // The exact path is tested first, so when both files exist, the first status wins.
                if (Tools_FileSystem.exists_file(expectedPath)) {
                    dataTable.putString(row, pathIndex, strings[3]);
                }
                else if (Tools_FileSystem.exists_file(p1)) {
                    dataTable.putString(row, pathIndex, strings[11]);
                }
                else {
                    dataTable.putString(row, pathIndex, strings[2]);
                }
            }
            catch (Exception t) {
                throw passThrough(t);
            }
            if (_projects != null) {
                table.setModel(new TableModelAdapter(dataTable));
                return ;
            }
        }
        table.setModel(new TableModelAdapter(dataTable));
    }
    catch (Exception t) {
        ExceptionMonitor.add(t);
    }
    }

    public void handleGenericObjectListener(Object sender, Object arg) {
        return ;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final RefractionSession [] _projects = getProjects();
    try {
        // With no rows selected, or with the chooser cancelled, the handler returns and leaves the
        // table unchanged.
        if (e.getSource() == setSelectedButton) {
            int [] selected = table.getSelectedRows();
            if (selected == null || !(selected.length >= 1)) return;
            String dir = Tools_Chooser.getDirectory(strings[10]);
            if (dir == null) return;
            int dirIndex = dataTable.column_indexOfColumn(strings[19]);
            for (int i=0; i<selected.length; ++i) {
                // Selected indices from the JTable are used directly as data rows.
                int row = selected[i];
                dataTable.putString(row, dirIndex, dir);
                if (_projects != null) break;
            }
            refreshFilePaths();
        }
        if (e.getSource() == setAllButton) {
            String dir = Tools_Chooser.getDirectory(strings[4]);
            if (dir == null) return;
            int dirIndex = dataTable.column_indexOfColumn(strings[19]);
            for (int row=0; row<dataTable.row_count(); ++row) {
                dataTable.putString(row, dirIndex, dir);
                if (_projects != null) break;
            }
            refreshFilePaths();
        }
        if (e.getSource() == saveButton) {
            // Rows are matched purely by index, so the freshly read table needs the same row order
            // as dataTable and at least as many rows.
            Table_Abstract original = Table_Memory.readTable(project.projectPath(), strings[14]);
            int dirIndex0 = original.column_indexOfColumn(strings[19]);
            int dirIndex1 = dataTable.column_indexOfColumn(strings[19]);
            for (int row=0; row<dataTable.row_count(); ++row) {
                String dir = dataTable.getString(row, dirIndex1);
                original.putString(row, dirIndex0, dir);
                if (_projects != null) break;
            }
            original.saveToPath(project.projectPath());
            // The session is marked clean only after saveToPath returns; a failure there skips
            // this step and the dispose below.
            project.setDirty(false);
            dispose();
        }
        // Save has already disposed the dialog, and any source other than Close returns here.
        if (e.getSource() != closeButton) return;
        dispose();
    }
    catch (Exception t) {
        ExceptionMonitor.add(t);
    }
    }

    /**
     * Set to null by the static initializer; while it is non-null, the row loops stop after their
     * first row.
     */
    private static RefractionSession[] projects;

    private final static String [] strings;
    // decodes two blocks of length-prefixed chunks, each XOR-ed with a per-block key
    static {
        // Fixed at 22 entries, and each decoded chunk fills the next slot in order.
        String [] decoded = new String [22];
        int count = 0;
        setProjects(null);
        String encoded = "";
        int chunkLength = 6;
        int blockKey = 67;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            // The increment skips the length character that comes before each chunk after the
            // first one.
            pos++;
            char [] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
            for (int k=0; k<chars.length; ++k) {
                int mask;
                switch (k % 7) {
                    case 0: mask = 92; break;
                    case 1: mask = 119; break;
                    case 2: mask = 32; break;
                    case 3: mask = 127; break;
                    case 4: mask = 9; break;
                    case 5: mask = 35; break;
                    default: mask = 105; break;
                }
                // Each character is XORed with blockKey XOR a mask chosen by its position modulo
                // 7, so masks repeat in chunks longer than seven characters.
                chars[k] = (char) (chars[k] ^ (blockKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encoded.length()) {
                // The character after a chunk gives the length of the next chunk.
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) break;
            // Once the first block is used up, decoding restarts on the second block with its own
            // starting length and key, and it stops after that block.
            secondBlock = true;
            encoded = "";
            chunkLength = 4;
            blockKey = 5;
            pos = -1;
        }
        strings = decoded;
    }

    public static void setProjects(final RefractionSession [] _projects) {
        TableEditorDialog . projects = _projects;
    }

    public static RefractionSession [] getProjects() {
        return projects;
    }

    /**
     * Returns its argument unchanged, which lets the call sites write throw passThrough(t).
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

}
