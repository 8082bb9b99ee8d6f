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

    // a file to write; extension: the suffix the list shows (null: all files)
    public static String getSaveFileName(String extension) {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        if (extension != null && !extension.isEmpty())
            chooser.setFileFilter(new FileNameExtensionFilter(extension, extension.replaceFirst("^\\.", "")));
        return choose(chooser, true);
    }

    public static String getDirectory(String title) {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return choose(chooser, false);
    }
}
