package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.CompassStack;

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
		ModelDialog shown = open(false);
		SwingUtilities.invokeAndWait(() -> {
			shown.spacingField.setText("20");
			shown.computeModel();
		});
		assertEquals(1, session.getStack().getCurrentNumber());
		assertTrue(new File(session.getStack().getDirectory(), "1").isDirectory());
	}

	/** Opens the (modal) dialog from another thread and returns it once shown. */
	static ModelDialog open(boolean batch) throws Exception
	{
		new Thread(() -> new ModelDialog(0, 0, 1000, 0, batch, 0, 3)).start();
		while (true)
		{
			for (Window w : Window.getWindows())
				if (w instanceof ModelDialog && w.isVisible()) return (ModelDialog) w;
			Thread.sleep(20);
		}
	}

	// a run that cannot add its stack line (the model's line refused; the array's first line, numbered after the one
	// line there, is that line) leaves the session recomputing stacks as it did
	@Test(timeout = 20000)
	public void aLineNotAddedLeavesAutoRecomputeAsItWas() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("model").toString(), false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		session.setAutoRecompute(true);
		kept.set(session, "stack", new CompassStack(session.getStack().getDirectory()) {
			@Override public boolean addEntry(String name) { return false; }
		});
		ModelDialog model = open(false);
		SwingUtilities.invokeAndWait(() -> { model.computeModel(); model.dispose(); });
		assertTrue(session.isAutoRecompute());

		kept.set(session, "stack", new CompassStack(session.getStack().getDirectory()));
		kept.table(ModelDialog.class, "texts")[13] = "line";
		session.getStack().addEntry("line2");
		ModelDialog array = open(true);
		SwingUtilities.invokeAndWait(() -> { array.computeArray(); array.dispose(); });
		assertTrue(session.isAutoRecompute());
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
