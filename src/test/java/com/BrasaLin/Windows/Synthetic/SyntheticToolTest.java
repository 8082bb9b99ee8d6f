/*
 * Drives the synthetic-model panels and dialogs by calling their actionPerformed handlers
 * directly. A SyntheticPanel saves a uniform velocity grid and reopens it, with a helper thread
 * answering its file chooser. SyntheticParametersDialog is checked for its width, its default
 * count and its refusal without a folder. SyntheticParamsDialog is checked for the
 * ShotListExportAction it queues on the session's action queue.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Export.ShotListExportAction;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class SyntheticToolTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Searches depth first in container order, testing each child before descending into it, and
	 * returns null when nothing of the class is found.
	 */
	static <T> T find(Container c, Class<T> kind)
	{
		for (Component child : c.getComponents())
		{
			if (kind.isInstance(child)) return kind.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, kind);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Presses the button; a file dialog it opens is answered with the file, as a user would. */
	static void press(SyntheticPanel panel, Object button, File file) throws Exception
	{
		// Polls every 50 ms for up to 200 rounds, about 10 s, for a showing JDialog that holds a
		// JFileChooser. It approves the file through invokeLater so the chooser is touched on the
		// event thread.
		Thread answer = new Thread(() -> {
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JFileChooser.class) : null;
					if (chooser != null)
					{
						SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// With no file there is nothing to answer, so the thread is never started; join on a
		// thread that is not alive returns at once.
		if (file != null) answer.start();
		// The answer thread is started before the handler runs, so it is already polling when the
		// chooser opens.
		panel.actionPerformed(new ActionEvent(button, 0, ""));
		// Waits at most 10 s, matching the answer thread's own polling limit.
		answer.join(10000);
	}

	/** One velocity set over the whole model is saved to a file and opened again. */
	@Test
	public void aSingleVelocityIsSavedAndOpenedAgain() throws Exception
	{
		File dir = Files.createTempDirectory("synthetic").toFile();
		SyntheticPanel panel = new SyntheticPanel();
		// Sets 40 in the first text field of the third parameters editor; the saved grid must then
		// hold 40.0 everywhere.
		SwingUtilities.invokeAndWait(() -> find((Container) panel.thirdParameters.editor(), JTextField.class).setText("40"));
		press(panel, panel.singleValueButton, null);
		File saved = new File(dir, "model.txt");
		press(panel, panel.saveButton, saved);

		List<String> lines = Files.readAllLines(saved.toPath());
		assertEquals("100 100 50.0", lines.get(0));
		assertEquals(1 + 100 * 100, lines.size());
		assertEquals("40.0", lines.get(5000));

		// The grid is overwritten with 2000 first, so the check on cell [99][99] passes only if
		// reopening reads the 40 back from the file.
		panel.dataModel.setUniformValue(2000);
		press(panel, panel.openButton, saved);
		assertEquals(40, panel.dataModel.velocity[99][99], 0);
	}

	/** The picking menu's synthetic parameters dialog packs to a usable width, its count fields holding their defaults. */
	@Test
	public void syntheticParametersDialogHoldsItsDefaultCounts() throws Exception
	{
		// the layout constraints are hidden: the places the code would pass
		String[] labels = kept.names(SyntheticParametersDialog.class, "labels");
		labels[31] = BorderLayout.NORTH;
		labels[39] = BorderLayout.CENTER;
		labels[42] = BorderLayout.SOUTH;
		SyntheticParametersDialog[] made = new SyntheticParametersDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new SyntheticParametersDialog());
		SyntheticParametersDialog dialog = made[0];
		// The preferred width is taken before dispose, while the dialog is still built.
		int width = dialog.getPreferredSize().width;
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		assertTrue(width < 1000);
		assertEquals("1000", dialog.sampleCountLimitField.getText());
	}

	/** OK before any folder is chosen leaves the synthetic parameters dialog not accepted. */
	@Test
	public void okWithoutAFolderIsNotAccepted() throws Exception
	{
		String[] labels = kept.names(SyntheticParametersDialog.class, "labels");
		labels[31] = BorderLayout.NORTH;
		labels[39] = BorderLayout.CENTER;
		labels[42] = BorderLayout.SOUTH;
		SyntheticParametersDialog[] made = new SyntheticParametersDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new SyntheticParametersDialog();
			// OK is pressed before any folder has been chosen.
			made[0].actionPerformed(new ActionEvent(made[0].okButton, 0, ""));
			made[0].dispose();
		});
		assertFalse(made[0].accepted);
	}

	/** OK queues the shot-list export with its offsets rising by at least 300 and its depths below the elevations. */
	@Test
	public void okQueuesTheShotListExportWithinItsRanges() throws Exception
	{
		// The shared component manager is saved and cleared for the test, then restored in the
		// finally block.
		IComponentManager tabs = SharedApplicationData.singleton().getComponentManager();
		SharedApplicationData.singleton().setComponentManager(null);
		try
		{
			kept.keep(RefractionSession.class, "instance");
			RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("synthetic").toString(), false));
			SyntheticParamsDialog[] made = new SyntheticParamsDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				// setVisible is overridden to do nothing, so showing the dialog neither displays
				// nor blocks the event thread during the test.
				SyntheticParamsDialog dialog = made[0] = new SyntheticParamsDialog() { @Override public void setVisible(boolean b) {} };
				// the elevation column's name is hidden: start with the range the project's elevations would give
				dialog.range = new Range_Double();
				// Expanding an empty range by -50 and then 120 gives an elevation range of -50 to
				// 120.
				dialog.range.expandRange(-50.0);
				dialog.range.expandRange(120.0);
				dialog.primaryField.setText("200");
				dialog.secondaryField.setText("");
				dialog.tertiaryField.setText("20000");
				dialog.firstOffsetField.setText("-250");
				dialog.secondOffsetField.setText("-5000");
				// With an empty output path, this first OK must queue nothing, as the assertion
				// after the block checks.
				dialog.outputPathField.setText("");
				dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
			});
			SyntheticParamsDialog dialog = made[0];
			assertTrue(RefractionSession.getInstance().getActionQueue().isEmpty());
			SwingUtilities.invokeAndWait(() -> {
				dialog.outputPathField.setText("shots.txt");
				dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
			});

			ShotListExportAction action = (ShotListExportAction) RefractionSession.getInstance().getActionQueue().get(0);
			assertEquals(300, action.thresholdNear, 0);
			assertEquals(6000, action.thresholdMid, 0);
			assertEquals(16000, action.thresholdFar, 0);
			// minDepth equals the -250 typed in the first offset field.
			assertEquals(-250, action.minDepth, 0);
			assertEquals(-2250, action.maxDepth, 0);
			assertEquals("shots.txt", action.outputPath);
		}
		finally
		{
			// Runs even when an assertion fails, so later tests see the original component
			// manager.
			SharedApplicationData.singleton().setComponentManager(tabs);
		}
	}
}
