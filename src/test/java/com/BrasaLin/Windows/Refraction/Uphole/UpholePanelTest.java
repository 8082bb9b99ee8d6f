/*
 * Drives the uphole panel through its open, depth and save actions, and answers from a background
 * thread the file dialogs that open and save raise. choose polls the open windows for a showing
 * dialog holding a JFileChooser, and find searches a container tree depth first for one. press
 * starts that helper before firing the action and waits for it afterwards. The test then reads the
 * session's uphole model to check stations, corrections and the saved readings.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.UpholeModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class UpholePanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** Answers the next file dialog with the file, as a user would. */
	static Thread choose(File file)
	{
		// Polls up to 200 times, 50 ms apart, about the 10 s that press waits in its join.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
					{
						JFileChooser chooser = find((JDialog) w);
						if (chooser != null)
						{
							SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
							return;
						}
					}
				// An interrupt ends the polling without answering.
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.start();
		return t;
	}

	/**
	 * Returns the first JFileChooser found depth first, or null when the tree has none.
	 */
	static JFileChooser find(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JFileChooser) return (JFileChooser) child;
			if (child instanceof java.awt.Container)
			{
				JFileChooser f = find((java.awt.Container) child);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void press(UpholePanel panel, Object source, File file) throws Exception
	{
		// The answering thread must already run while the action shows its dialog. With no file,
		// no dialog is answered.
		Thread answer = file == null ? null : choose(file);
		panel.actionPerformed(new ActionEvent(source, 0, ""));
		// The join is capped at 10 s, so a dialog that never shows cannot hang the test.
		if (answer != null) answer.join(10000);
	}

	/**
	 * Opening an uphole file lays stations from the first uphole to the last, each with the uphole time at the
	 * model depth; a new depth gives new times, and saving writes the readings back.
	 */
	@Test
	public void stationsTakeTheUpholeTimeAtTheModelDepth() throws Exception
	{
		File dir = Files.createTempDirectory("uphole").toFile();
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(dir.getPath(), false));
		File file = new File(dir, "upholes.txt");
		// Two upholes at x 0 and 1000 m, each read at 10 m and 30 m: times 5 and 12 at the first,
		// 7 and 16 at the second.
		Files.write(file.toPath(), Arrays.asList("0 0 10 5", "0 0 30 12", "1000 0 10 7", "1000 0 30 16"));

		UpholePanel panel = new UpholePanel();
		press(panel, panel.openButton, file);
		UpholeModel model = RefractionSession.getInstance().getUpholeModel();
		assertEquals(2, model.upholes.size());
		assertEquals(150, model.stations.size());
		// Worked: halfway between the 10 m and 30 m readings gives (5 + 12) / 2 = 8.5 at the first
		// uphole and (7 + 16) / 2 = 11.5 at the last station.
		assertEquals(8.5, model.stations.get(0).correction, 1e-9);
		assertEquals(11.5, model.stations.get(149).correction, 1e-9);
		assertEquals(1000, model.stations.get(149).x, 1e-9);

		SwingUtilities.invokeAndWait(() -> panel.depthField.setText("30"));
		// The depth field as source needs no file dialog, so no file is passed. At 30 m the first
		// station takes the 12 ms reading.
		press(panel, panel.depthField, null);
		assertEquals(12, model.stations.get(0).correction, 1e-9);

		File saved = new File(dir, "saved.txt");
		press(panel, panel.saveButton, saved);
		List<String> lines = Files.readAllLines(saved.toPath());
		assertEquals(4, lines.size());
		// The readings are written back as doubles, one line each, in their input order.
		assertEquals("1000.0 0.0 30.0 16.0", lines.get(3));
	}
}
