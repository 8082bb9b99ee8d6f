/*
 * Builds a non-modal two-page model wizard, a layer page and an elevation page, both sharing one
 * ModelSettings. It finishes the wizard once, adds a layer to the DelayModel and shows the wizard
 * again. It then checks that the wizard restarts on page 0, not accepted, with Finish disabled.
 * After moving on from the layer page, settings.material must be 1. All wizard calls run in one
 * invokeAndWait block, with results copied out through arrays.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType;

import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class WizardDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the model wizard, finished once and shown again (as the delay-time editor keeps it), starts on its first page
	// unanswered, its layer page offering the layer added since
	@Test
	public void shownAgainTheWizardStartsAnew() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("wizard").toString(), false));
		DelayModel model = new DelayModel();
		ModelSettings settings = new ModelSettings(model);
		boolean[] state = new boolean[3];
		int[] page = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<WizardDialog.WizardStep> steps = new ArrayList<WizardDialog.WizardStep>();
			steps.add(new WizardDialog.WizardStep(new LayerModelPage(settings), "", ""));
			steps.add(new WizardDialog.WizardStep(new ElevationModelPage(settings), "", ""));
			WizardDialog dialog = new WizardDialog(steps, "", 600, 550);
			// If the dialog stayed modal, showDialog would block inside the event-thread block, so
			// nothing after it could drive the dialog.
			dialog.setModal(false);
			dialog.showDialog();
			dialog.next();
			dialog.finish();
			state[0] = dialog.accepted;
			// The layer is added only after the first finish, so the reopened layer page can offer
			// it only if it rereads the model.
			try { model.addLayer("Top", ModelType.Refracting); }
			catch (Exception e) { throw new RuntimeException(e); }
			dialog.showDialog();
			page[0] = dialog.current;
			state[1] = dialog.accepted;
			state[2] = dialog.finishButton.isEnabled();
			// The check that settings.material is 1 depends on this step leaving the layer page.
			dialog.next();
			dialog.dispose();
		});
		assertTrue(state[0]);
		assertEquals(0, page[0]);
		assertFalse(state[1]);
		assertFalse(state[2]);
		assertEquals(1, settings.material);
	}
}
