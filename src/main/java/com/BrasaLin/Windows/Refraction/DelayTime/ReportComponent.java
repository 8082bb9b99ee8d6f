/*
 * Builds the report text once, in the constructor, from the model of the session's delay-time
 * calculator, so it shows that model as it was when the panel was made; if reading it fails, the
 * text stays empty and the exception goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Report of the project's delay-time model: its control points, refractors and crossovers, and whether it is valid.
public class ReportComponent extends JPanel
	{
	protected JTextArea text = new JTextArea();

	public ReportComponent()
		{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		try
			{
			DelayModel model = RefractionSession.getInstance().getDelayTimeCalculator().getModel();
			// The error message is added only for an invalid model, in parentheses after false.
			boolean valid = model.isValid();
			text.setText("Points: " + model.getCount() + "\nRefractors: " + model.layerCount() + "\nCrossovers: "
				+ model.getPickCount() + "\nValid: " + valid + (valid ? "" : " (" + model.errorMessage + ")") + "\n");
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}
