package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** Asks whether to run a tomography of one kind from one pick source; accepted tells the caller to go on. */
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
		setVisible(false);
	}
}
