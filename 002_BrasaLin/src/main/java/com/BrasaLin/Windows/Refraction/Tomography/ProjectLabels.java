package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The eikonal tomography result: shows the model each eikonal run sends out. Also the flow guards of the header updaters. */
public class ProjectLabels extends JPanel implements ApplicationFrame, Messenger.Listener {

	private static final String[] labels = new String[0];

	protected Object model;
	protected JLabel modelLabel = new JLabel();

	public static String[] getLabels() { return labels; }

	public ProjectLabels() {
		super(new BorderLayout());
		add(modelLabel, BorderLayout.NORTH);
		Messenger.singleton().addListener(this);
	}

	public void handleMessenger(Messenger.Message message, Object source, Object value) {
		if (message != Messenger.Message.EikonalModelChanged) return;
		model = value;
		modelLabel.setText(String.valueOf(value));
	}

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
