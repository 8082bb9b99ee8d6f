package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;

/**
 * Makes a new hybrid GLI model in the project, named as HybridGliMenu asked: a folder of that name under the project
 * path holding the delay-time model the hybrid takes its refractors from (file HybridGLI). Its GLI part is the
 * session's GLI layer. The menu also puts the name under a hidden key; the action reads it from modelName.
 */
public class HybridGliAction extends ActionBase {

    public String modelName;

    public HybridGliAction() {
        bufferSize = 512;
    }

    /** The file of a hybrid model in its folder. */
    public static File modelFile(String folder) {
        return new File(folder, HybridGLI.class.getSimpleName());
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            String folder = session.folderPath(modelName);
            DelayModel delays = session.getHybridGli().getDelayModel();
            delays.saveToFile(modelFile(folder).getPath());
            errorMessage = delays.errorMessage;
            failed = errorMessage != null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
        }
        return !failed;
    }
}
