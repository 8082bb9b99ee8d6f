package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class ModelDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the dialog shows itself (modal) when made; its run adds the next stack line of the project and makes the line's
	// folder (the line's station files stop at a hidden file mode)
	@Test(timeout = 20000)
	public void runAddsTheNextStackLine() throws Exception
	{
		String project = Files.createTempDirectory("model").toString();
		RefractionSession session = new RefractionSession(project, false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		Thread opener = new Thread(() -> new ModelDialog(0, 0, 1000, 0, false, 0, 3));
		opener.start();
		ModelDialog dialog = null;
		while (dialog == null)
		{
			for (Window w : Window.getWindows())
				if (w instanceof ModelDialog && w.isVisible()) dialog = (ModelDialog) w;
			Thread.sleep(20);
		}
		ModelDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			shown.spacingField.setText("20");
			shown.computeModel();
		});
		opener.join();
		assertEquals(1, session.getStack().getCurrentNumber());
		assertTrue(new File(session.getStack().getDirectory(), "1").isDirectory());
	}
}
