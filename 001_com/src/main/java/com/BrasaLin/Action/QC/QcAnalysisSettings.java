package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickParameters;

/**
 * The velocity analysis of the LWRS picking screens over a seismic line, its traces first run through the
 * worker sequence. How it computes its result is not known, so it reports that it failed.
 */
public class QcAnalysisSettings extends ActionBase {

    public SeismicLine line;
    public PickParameters parameters = new PickParameters();
    public EnsembleWorker_Sequence worker;
    public boolean useHeaderValues;
    public double[] headerValues;
    protected float[][] result = new float[0][];

    public QcAnalysisSettings() {
        bufferSize = 512;
    }

    public float[][] getResult() { return result; }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        failed = true;
        return false;
    }
}
