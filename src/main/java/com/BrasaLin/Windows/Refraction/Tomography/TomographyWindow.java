package com.BrasaLin.Windows.Refraction.Tomography;

import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** Asks whether to run a tomography of one kind from one pick source and runs it; accepted tells the caller to go on. */
public class TomographyWindow extends JDialog implements ActionListener {

	public enum ModelType { Eikonal3D, FWI3D }

	public enum Interpolation { InteractivePicks, Linear }

	protected ModelType modelType;
	protected Interpolation interpolation;
	protected Object result;
	protected JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	public boolean accepted;

	public TomographyWindow(ModelType modelType, Interpolation interpolation) {
		this.modelType = modelType;
		this.interpolation = interpolation;
		try {
			setModal(true);
			setTitle(modelType.name());
			JPanel buttons = new JPanel();
			buttons.add(okButton);
			buttons.add(cancelButton);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			pack();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void showDialog() {
		accepted = false;
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/** The model the run made, sent on with the message that it changed. */
	public Object getResult() { return result; }

	public void actionPerformed(ActionEvent event) {
		accepted = event.getSource() == okButton;
		if (accepted && modelType == ModelType.Eikonal3D) solve();
		setVisible(false);
	}

	/**
	 * The run: the velocity field of the session's interactive picks goes into the session; its mean velocity
	 * below each depth is written as the EikonalModel (the first-arrival solver the model time-shift worker loads
	 * from a folder) of the project's Eikonal folder, and read back. The result is the session's tomography model;
	 * without picks or with no valid EikonalModel, not accepted.
	 */
	public void solve() {
		try {
			accepted = false;
			RefractionSession session = RefractionSession.getInstance();
			VelocityField field = session.getModel().buildField(session.getGrid3D());
			if (field == null) return;
			session.setVelocityField(field);
			float[] depth = field.depthAxis();
			float[][][] velocity = field.velocities();
			StringBuilder text = new StringBuilder("0 " + (depth[1] - depth[0]) + " " + depth.length);
			for (int k = 0; k < depth.length; k++) {
				double sum = 0.0;
				for (float[][] line : velocity)
					for (float[] profile : line)
						sum += profile[k];
				text.append(' ').append(sum / (field.inlineCount() * field.crosslineCount()));
			}
			String folder = session.folderPath("Eikonal");
			Files.write(new File(folder, EikonalModel.class.getSimpleName()).toPath(), text.toString().getBytes());
			if (!new EikonalModel(folder).isValid()) return;
			result = session.getTomographyModel();
			accepted = true;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
