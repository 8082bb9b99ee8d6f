package com.BrasaLin.Action.Import;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

/**
 * Imports the statics projects ImportSelectionDialog selected into its target folder. The dialog puts the
 * folders and the option under hidden keys and no existing code does the import, so it reports that it failed.
 */
public class StaticsImportAction extends ActionBase {

    public StaticsImportAction() {
        bufferSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        failed = true;
        return false;
    }
}
