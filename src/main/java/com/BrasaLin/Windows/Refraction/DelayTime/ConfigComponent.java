/*
 * Builds a vertical panel of two buttons: Setup opens a five-page wizard, and Settings opens a new
 * DelayTimeDialog on each press. The wizard is built on first use and kept. Four of its pages
 * share the one settings object this component holds, while the delay-time choice page edits the
 * model instead. The settings take the session's mute polygon only once, when the wizard is first
 * built.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DatumSetupPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeChooserWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

// The delay-time configuration screen: the setup wizard (datum, velocity source, refractor, what the edit changes,
// options) over the settings this screen keeps, and the dialog of the session's delay mode and refractor count.
public class ConfigComponent extends LinearLayoutWidget implements ActionListener
	{
	protected DelayTimeSettings settings = new DelayTimeSettings();
	protected DelayTimeModel model = new DelayTimeModel();
	protected WizardDialog wizard;
	protected JButton setupButton, settingsButton;

	public ConfigComponent()
		{
		super(Direction.Vertical, 3, null);
		setupButton = createButton("Setup", this, 0);
		settingsButton = createButton("Settings", this, 0);
		addStretch(10);
		}

	// the wizard of the setup pages, made once
	public WizardDialog getWizard()
		{
		// Built on the first call only; later calls return the same dialog with whatever its pages
		// hold, without reading the polygon again.
		if (wizard == null)
			{
			settings.polygonInfo = RefractionSession.getInstance().getMutePolygon();
			ArrayList<WizardDialog.WizardStep> steps = new ArrayList<WizardDialog.WizardStep>();
			steps.add(new WizardDialog.WizardStep(new DatumSetupPage(settings), null, null));
			steps.add(new WizardDialog.WizardStep(new DelayTimeChooserWidget(settings), null, null));
			steps.add(new WizardDialog.WizardStep(new RefractorChoicePage(settings), null, null));
			steps.add(new WizardDialog.WizardStep(new DelayTimeChoicePage(model), null, null));
			steps.add(new WizardDialog.WizardStep(new DelayTimeWizardPage(settings), null, null));
			wizard = new WizardDialog(steps, null, 600, 550);
			}
		return wizard;
		}

	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (e.getSource() == setupButton) getWizard().showDialog();
			// A fresh dialog on each press; this component keeps no reference to it.
			if (e.getSource() == settingsButton) new DelayTimeDialog(true, true, true).open();
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
