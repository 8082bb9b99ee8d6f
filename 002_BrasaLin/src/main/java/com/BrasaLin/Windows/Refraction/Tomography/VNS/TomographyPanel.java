package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The VNS tomography result: shows the model each VNS run sends out. Also the flow guards of the VNS statics screens. */
public class TomographyPanel extends JPanel implements ApplicationFrame, Messenger.Listener {

	private static final int[] flags = new int[0];

	protected Object model;
	protected JLabel modelLabel = new JLabel();

	public static String[] controlFlags() { return null; }

	public static int[] getFlags() { return flags; }

	public TomographyPanel() {
		super(new BorderLayout());
		add(modelLabel, BorderLayout.NORTH);
		Messenger.singleton().addListener(this);
	}

	public void handleMessenger(Messenger.Message message, Object source, Object value) {
		if (message != Messenger.Message.TomoVNSModelChanged) return;
		model = value;
		modelLabel.setText(String.valueOf(value));
	}

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
