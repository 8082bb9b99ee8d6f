package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Refraction.GLI.RefractionSetupDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The hybrid GLI screen HybridGliMenu opens: the project's hybrid models (the folders HybridGliAction makes); the
 * chosen one's delay-time model becomes the session's, its GLI part is edited in the GLI setup, and the shot typed in
 * the field is shown shifted by the session's hybrid GLI (GLI delays at source and receiver, the refractor's offset
 * time removed, first-break convention).
 */
public class HybridGliPanel extends JPanel implements ApplicationFrame, ActionListener {

    protected JComboBox<String> modelList = new JComboBox<String>();
    protected JButton gliButton = new JButton("GLI");
    protected JTextField shotField = new JTextField(8);
    protected MapPanel plot = new MapPanel(false);
    protected Ensemble ensemble = new Ensemble();

    public HybridGliPanel() {
        super(new BorderLayout());
        JPanel controls = new JPanel();
        controls.add(modelList);
        controls.add(gliButton);
        controls.add(shotField);
        add(controls, BorderLayout.NORTH);
        add(plot, BorderLayout.CENTER);
        // with no project open the screen lists no models
        String project = RefractionSession.getInstance().projectPath();
        File[] folders = project == null ? null : new File(project).listFiles();
        for (int i = 0; folders != null && i < folders.length; i++)
            if (HybridGliAction.modelFile(folders[i].getPath()).isFile()) modelList.addItem(folders[i].getName());
        modelList.setSelectedIndex(-1);
        modelList.addActionListener(this);
        gliButton.addActionListener(this);
        shotField.addActionListener(this);
    }

    public void actionPerformed(ActionEvent event) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (event.getSource() == modelList && modelList.getSelectedItem() != null) {
                String folder = new File(session.projectPath(), (String) modelList.getSelectedItem()).getPath();
                session.getHybridGli().getDelayModel().loadFromFile(HybridGliAction.modelFile(folder).getPath());
            } else if (event.getSource() == gliButton) {
                new RefractionSetupDialog().openDialog();
            } else if (event.getSource() == shotField) {
                ensemble.clearTraces(false);
                session.ensemble_Shot(ensemble, Tools_Widget.extractInteger(shotField, 0, 0, Integer.MAX_VALUE), true);
                showShifted(ensemble);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Shifts the traces by the session's hybrid GLI and draws them. */
    public void showShifted(Ensemble traces) throws Exception {
        RefractionSession.getInstance().getHybridGli().applyTimeShifts(traces, true, true, false, false);
        EnsemblePaintable paintable = new EnsemblePaintable();
        paintable.setEnsemble(traces);
        MapCanvas canvas = plot.getCanvas();
        canvas.clearPaintables();
        canvas.addPaintable(paintable, 0);
        canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
        canvas.resetView();
        canvas.refresh();
    }

    public String getTitle() { return ""; }

    public String getDescription() { return ""; }

    public String getHelpKey() { return ""; }

    public boolean isFrameEnabled() { return true; }
}
