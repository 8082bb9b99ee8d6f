package com.BrasaLin.Action.QC;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

/**
 * Quality control of the project's picks, run from the picking menu, or from QcParameterDialog with its
 * settings in parameters and the option pair. What it checks is not known (its settings sit under hidden
 * keys and no existing code does the check), so it reports that it failed.
 */
public class QcAction extends ActionBase {

    public boolean optionEnabled = false;
    public double optionValue = 150.0;

    public QcAction() {
        bufferSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        failed = true;
        return false;
    }
}
