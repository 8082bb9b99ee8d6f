/*
 * Swing file and directory dialogs that return the chosen absolute path, or null when the dialog
 * is cancelled or nothing is selected. Every dialog opens in the folder remembered from the
 * previous approved choice, which all methods share through one static field.
 */
package com.SoldeBex.Tools;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Tools_Chooser {

    // the folder of the last choice; the next dialog opens there
    protected static File lastDirectory = null;

    protected static String choose(JFileChooser chooser, boolean save) {
        int result = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
            return null;
        File f = chooser.getSelectedFile();
        // For a directory choice the folder itself is remembered; for a file, its parent is, so
        // the next dialog opens beside it.
        lastDirectory = chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY ? f : f.getParentFile();
        return f.getAbsolutePath();
    }

    public static String getFileName() {
        return choose(new JFileChooser(lastDirectory), false);
    }

    public static String getFileName(String title, FileNameExtensionFilter filter) {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setDialogTitle(title);
        if (filter != null)
            chooser.setFileFilter(filter);
        return choose(chooser, false);
    }

    // a file to write; extensions: the suffixes the list shows (none or null: all files)
    public static String getSaveFileName(String... extensions) {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        if (extensions != null && extensions.length > 0 && extensions[0] != null) {
            String[] suffixes = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++)
                suffixes[i] = extensions[i].replaceFirst("^\\.", "");
            chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), suffixes));
        }
        return choose(chooser, true);
    }

    public static String getDirectory(String title) {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return choose(chooser, false);
    }
}
