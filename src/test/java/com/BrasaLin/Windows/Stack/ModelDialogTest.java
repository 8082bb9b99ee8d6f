package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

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

	// a line opened again from disk and saved keeps the trace count of each station it did not read (none here)
	@Test
	public void aReopenedLineSavesTheTraceCountsOfStationsNotRead() throws Exception
	{
		String[] s = kept.names(SeismicLine.class, "lookupStrings");
		s[14] = s[27] = "station%d";
		s[23] = s[24] = "line";
		s[36] = "rw";
		String root = Files.createTempDirectory("line").toString() + File.separator;
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(root, false));
		new SeismicLine(root, 0, 0, 40, 0, 20, 10).saveMetadata();
		new SeismicLine(root).saveMetadata();
		assertEquals(0, ByteBuffer.wrap(Files.readAllBytes(Paths.get(root + "station0"))).getInt(20));
	}
}
