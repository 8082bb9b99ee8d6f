package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import javax.swing.JPanel;

/** The hybrid GLI screen HybridGliMenu opens. What it shows is not known: it stays empty. */
public class HybridGliPanel extends JPanel implements ApplicationFrame {

    public String getTitle() { return ""; }

    public String getDescription() { return ""; }

    public String getHelpKey() { return ""; }

    public boolean isFrameEnabled() { return true; }
}
