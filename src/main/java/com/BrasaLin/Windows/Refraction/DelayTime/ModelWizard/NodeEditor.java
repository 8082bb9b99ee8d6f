/*
 * Shows an input dialog that prompts with the node itself and is titled by its label; callers
 * check isAccepted before getValue, since value keeps its previous number on cancel or on text
 * that does not parse.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import javax.swing.JOptionPane;

// Asks for a new value of an elevation or velocity node of the model tree at the selected station.
public class NodeEditor
	{
	protected TraceModel node;
	protected DelayModel model;
	protected DelayTimeSettings settings = new DelayTimeSettings();
	protected boolean accepted;
	protected double value;

	public NodeEditor(TraceModel node, DelayModel model)
		{
		this.node = node;
		this.model = model;
		}

	public void showDialog()
		{
		// Reset first, so a cancelled or failed dialog reports false even after an earlier accept.
		accepted = false;
		try
			{
			String text = JOptionPane.showInputDialog(null, node.toString(), node.getLabel().toString());
			if (text == null) return;
			// A number that does not parse throws here, goes to ExceptionMonitor and leaves
			// accepted false.
			value = Double.parseDouble(text.trim());
			accepted = true;
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	public boolean isAccepted() { return accepted; }

	public double getValue() { return value; }

	public DelayTimeSettings getSettings() { return settings; }
	}
