package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.ActionList;
import com.BrasaLin.KeptState;
import com.BrasaLin.Action.Import.StaticsImportAction;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.Refraction.ListPickerDialogTest;
import com.BrasaLin.Windows.Refraction.Picking.ParameterComponent;
import com.BrasaLin.Windows.Refraction.Picking.PickMenu;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class ImportSelectionDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void choosingProjectsAndANewNameGivesTheImportOfThoseProjects() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the statics projects under a home in a temp folder (their folder's hidden name, s9); the dialog's keys
		File home = Files.createTempDirectory("home").toFile();
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[9] = "s9";
		String[] s = kept.names(ImportSelectionDialog.class, "stringTable");
		s[5] = s[0] = null;
		for (String name : new String[] { "Beta", "Alpha" }) new File(home, "s9/" + name).mkdirs();
		Files.write(new File(home, "s9/Alpha/table").toPath(), new byte[] { 7 });
		RefractionSession open = RefractionSession.getInstance();
		// the open project is the chosen one: the target folder lies inside it
		RefractionSession.setInstance(new RefractionSession(new File(home, "s9/Alpha").getPath(), false));

		// the dialog is modal: it is built on a thread of its own and closed by its import button
		AtomicReference<ImportSelectionDialog> built = new AtomicReference<>();
		Thread opener = new Thread(() -> built.set(new ImportSelectionDialog()));
		opener.start();
		ImportSelectionDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof ImportSelectionDialog && w.isShowing()) dialog = (ImportSelectionDialog) w;
		}
		ImportSelectionDialog d = dialog;
		try
		{
			assertEquals(2, d.listModel.size());
			assertEquals("Alpha", d.listModel.get(0));
			SwingUtilities.invokeAndWait(() -> d.projectList.setSelectedIndex(0));
			assertFalse(d.importButton.isEnabled());
			SwingUtilities.invokeAndWait(() -> ((JTextField) d.targetPathWidget.getComponent(0)).setText("merged"));
			assertTrue(d.importButton.isEnabled());
			SwingUtilities.invokeAndWait(() -> d.importButton.doClick());
			opener.join(5000);
		}
		finally
		{
			RefractionSession.setInstance(open);
			SwingUtilities.invokeAndWait(() -> d.dispose());
		}
		ActionList actions = built.get().getImportAction();
		assertEquals(1, actions.size());
		StaticsImportAction action = (StaticsImportAction) actions.get(0);
		assertEquals("[Alpha]", action.parameters.stringList_get(s[7]).toString());
		assertTrue(action.parameters.string_get(s[1]).endsWith(File.separator + "merged"));

		// the import copies the chosen project, with its files, into the target folder
		assertTrue(action.run(TestProjects.QUIET));
		File target = new File(action.parameters.string_get(s[1]));
		assertEquals(7, Files.readAllBytes(new File(target, "Alpha/table").toPath())[0]);
		assertFalse(new File(target, "Beta").exists());
		assertFalse(new File(target, "Alpha/merged").exists());
	}

	@Test
	public void cancellingTheReopenedDialogGivesNoImport() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// one statics project under a home in a temp folder, open; the dialog's layout constraints the centre
		File home = Files.createTempDirectory("home").toFile();
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[9] = "s9";
		String[] s = kept.names(ImportSelectionDialog.class, "stringTable");
		s[5] = s[0] = null;
		new File(home, "s9/Alpha").mkdirs();
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(new File(home, "s9/Alpha").getPath(), false));

		// the first opening imports the project; the reopened dialog is cancelled
		Thread opener = new Thread(() -> new ImportSelectionDialog());
		opener.start();
		ImportSelectionDialog d = ListPickerDialogTest.shown(ImportSelectionDialog.class);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				d.projectList.setSelectedIndex(0);
				((JTextField) d.targetPathWidget.getComponent(0)).setText("merged");
				d.importButton.doClick();
			});
			opener.join(5000);
			assertNotNull(d.getImportAction());
			Thread reopener = new Thread(d::reopenDialog);
			reopener.start();
			ListPickerDialogTest.shown(ImportSelectionDialog.class);
			SwingUtilities.invokeAndWait(() -> d.cancelButton.doClick());
			reopener.join(5000);
		}
		finally
		{
			RefractionSession.setInstance(open);
			SwingUtilities.invokeAndWait(() -> d.dispose());
		}
		assertNull(d.getImportAction());
	}

	@Test
	public void aFailedImportOfTheProjectScreenShowsTheActionsMessage() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the picking menu's import item (its mode a placeholder); the import dialog's hidden layout constraint
		// (empty) made null, the centre; the import action's keys and messages placeholders s0, s1, ...
		kept.keep(SharedApplicationData.singleton(), "choice");
		SharedApplicationData.singleton().choice = kept.table(PickMenu.class, "strings")[49] = "import";
		kept.table(ImportProjectDialog.class, "strings")[1] = null;
		String[] s = kept.names(TraceImportAction.class, "strings");
		File data = Files.createTempDirectory("data").toFile();

		// the dialog is modal: the screen is built later on the event thread, the dialog filled and opened meanwhile
		ParameterComponent[] screen = new ParameterComponent[1];
		SwingUtilities.invokeLater(() -> screen[0] = new ParameterComponent());
		ImportProjectDialog dialog = ListPickerDialogTest.shown(ImportProjectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) dialog.scopeSelector.getComponent(0)).setText("line" + System.nanoTime());
			dialog.pathChooser.setPath(data.getPath());
			dialog.openButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		// the action finds none of its settings under its keys and fails with its message s75
		JLabel message = (JLabel) ((Container) screen[0].getComponent(1)).getComponent(1);
		for (int i = 0; i < 100 && !s[75].equals(message.getText()); i++) Thread.sleep(50);
		assertEquals(s[75], message.getText());
	}
}
