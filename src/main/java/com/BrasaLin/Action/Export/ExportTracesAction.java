package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.io.File;

/**
 * Writes the traces of a project (its shots, receivers and picked traces, as TraceMuteExport does) into
 * outputDirectory, in a file named after the project; with applyFilter, only those inside the filter polygon.
 */
public class ExportTracesAction extends ActionBase {

    /** The project to export; the open one when null. */
    public RefractionSession session;
    public boolean applyFilter = false;
    public MutePolygon filter;
    public String outputDirectory;

    public ExportTracesAction() {
        bufferSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        RefractionSession open = RefractionSession.getInstance();
        try {
            if (session == null) session = open;
            RefractionSession.setInstance(session);
            TraceMuteExport export = new TraceMuteExport();
            export.muteEnabled = applyFilter;
            export.mutePolygon = filter;
            export.outputPath = outputDirectory + File.separator + session.getProjectName();
            if (!export.run(monitor) || export.failed) {
                errorMessage = export.errorMessage;
                failed = true;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
        } finally {
            RefractionSession.setInstance(open);
        }
        return !failed;
    }
}
