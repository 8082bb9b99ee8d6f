package com.BrasaLin.Windows.LWRS;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Action.QC.QcAnalysisSettings;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class PickingPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the screen's scan fields go to the semblance tab, which scans the station's gather over them (not the raw
	// traces); the line analysis gives the velocity of the event at its time
	@Test
	public void semblanceOverThePickParameters() throws Exception
	{
		// a project is open: the screen's stack list is that of the project's folder
		kept.set(RefractionSession.class, "instance", new RefractionSession(Files.createTempDirectory("lwrs").toString(), false));
		Ensemble gather = TestProjects.spikeGather();
		PickingPanel[] made = new PickingPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			PickingPanel panel = made[0] = new PickingPanel();
			panel.startTimeField.setText("100");
			panel.endTimeField.setText("300");
			panel.stepField.setText("50");
			panel.minVelocityField.setText("1000");
			panel.maxVelocityField.setText("4000");
			panel.traceCountField.setText("31");
			panel.minOffsetField.setText("0");
			panel.maxOffsetField.setText("2000");
			panel.windowField.setText("1");
			panel.applyParameters(panel.semblancePanel.parameters);
			try { panel.semblancePanel.showSemblance(gather); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		PickingPanel panel = made[0];
		assertEquals(31, panel.semblancePanel.semblance.getExtent().getWidth(), 0);
		assertEquals(250, panel.semblancePanel.semblance.getExtent().getHeight(), 0);

		QcAnalysisSettings analysis = new QcAnalysisSettings();
		SwingUtilities.invokeAndWait(() -> panel.applyParameters(analysis.parameters));
		float[] velocities = analysis.bestVelocities(TestProjects.spikeGather());
		assertEquals(5, velocities.length);
		assertEquals(2000, velocities[2], 0);
	}
}
