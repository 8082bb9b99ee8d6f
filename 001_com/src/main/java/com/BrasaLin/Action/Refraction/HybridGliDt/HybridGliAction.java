package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

/**
 * Makes a new hybrid GLI model in the project, named as HybridGliMenu asked. The menu puts the name under a
 * hidden key and no existing code makes the model, so it reports that it failed.
 */
public class HybridGliAction extends ActionBase {

    public HybridGliAction() {
        bufferSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        failed = true;
        return false;
    }
}
