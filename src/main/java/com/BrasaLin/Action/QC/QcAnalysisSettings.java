package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickParameters;
import com.BrasaLin.Stack.Stacker;

/**
 * The velocity analysis of the LWRS picking screens over a seismic line: each station's traces, first run through
 * the worker sequence, are scanned over the pick parameters; the result holds for each station the velocity of
 * highest semblance at each time of the parameters. Its screens hear HvaComputed when it is done.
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
        try {
            int stations = line.getStationCount();
            float[][] velocities = new float[stations][];
            Ensemble ensemble = new Ensemble();
            for (int station = 0; station < stations && !cancelled; station++) {
                line.readTrace(station, ensemble);
                velocities[station] = bestVelocities(worker.work(ensemble));
                monitor.setPercentDone(100 * (station + 1) / stations);
            }
            if (cancelled) return false;
            result = velocities;
            Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /** The velocity of highest semblance at each time of the parameters (0 where the traces give none). */
    public float[] bestVelocities(Ensemble ensemble) throws Exception {
        Stacker stacker = new Stacker();
        parameters.applyTo(stacker);
        float[][] semblance = stacker.semblance(ensemble);
        float[] best = new float[parameters.getCount()];
        for (int row = 0; semblance != null && row < Math.min(best.length, semblance[0].length); row++) {
            int column = 0;
            for (int v = 1; v < semblance.length; v++)
                if (semblance[v][row] > semblance[column][row]) column = v;
            if (semblance[column][row] > 0)
                best[row] = (float) (stacker.velocityMin + column * (stacker.velocityMax - stacker.velocityMin) / (stacker.velocityCount - 1));
        }
        return best;
    }
}
