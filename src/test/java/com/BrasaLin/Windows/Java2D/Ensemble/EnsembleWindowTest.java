/*
 * Checks that typing a shot number into an EnsembleWindow and firing its field's action loads that
 * shot's traces, and that typing a second number replaces them rather than adding to them. Both
 * actions run on the event thread through invokeAndWait, so the assertion reads the window only
 * after they finish.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class EnsembleWindowTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the window shows the shot typed in it: a second shot replaces the first one's traces
	@Test
	public void secondShotReplacesTheFirst() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		TestProjects.twoShotProject();
		EnsembleWindow[] window = new EnsembleWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new EnsembleWindow();
			window[0].shotField.setText("1");
			window[0].shotField.postActionEvent();
			window[0].shotField.setText("2");
			window[0].shotField.postActionEvent();
		});
		// The count is that of the window's one gather after the second action, so traces kept
		// from shot 1 would show up here as extra traces.
		assertEquals(2, window[0].ensemble.traceCount());
	}
}
