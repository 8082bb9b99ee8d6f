package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.util.ArrayList;

/**
 * Imports the statics projects ImportSelectionDialog selected into its target folder: each chosen project folder under
 * the root is copied, with its contents, into the target folder. The dialog also puts the folders and its option under
 * hidden keys; the action reads the folders from rootPath, targetPath and projects.
 */
public class StaticsImportAction extends ActionBase {

    public String rootPath;
    public String targetPath;
    public ArrayList<String> projects = new ArrayList<String>();

    public StaticsImportAction() {
        bufferSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            for (int i = 0; i < projects.size(); i++) {
                Tools_FileSystem.copySubdirectory(rootPath, targetPath, projects.get(i));
                monitor.setPercentDone(100.0 * (i + 1) / projects.size());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
        }
        return !failed;
    }
}
