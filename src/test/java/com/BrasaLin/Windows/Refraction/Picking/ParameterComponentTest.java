package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.BrasaLin.Application.Main;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Refraction.ListPickerDialogTest;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class ParameterComponentTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The projects folder: a temporary one, given through the application data's override. */
	static String projectsFolder() throws Exception
	{
		if (SharedApplicationData.singleton().appDataOverride() == null)
		{
			String folder = Files.createTempDirectory("projects").toString() + File.separator;
			SharedApplicationData.singleton(() -> folder);
		}
		return SharedApplicationData.staticsProjectPath();
	}

	static ParameterComponent find(Component c)
	{
		if (c instanceof ParameterComponent) return (ParameterComponent) c;
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++)
		{
			ParameterComponent found = find(((Container) c).getComponent(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void theLoadItemOpensAProjectOfTheProjectsFolderInTheSessionTheMenusHold() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(SharedApplicationData.singleton(), "overrideData", "componentManager", "appFrame", "choice");
		String name = "line" + System.nanoTime();
		File dir = new File(projectsFolder(), name);
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		for (int i = 0; i < 3; i++) rows.putInt(rows.row_increment(), 0, i);
		dir.mkdirs();
		TestProjects.traceTable(dir.getPath(), rows);

		MainWindow window = Main.openMainWindow();
		try
		{
			RefractionSession held = RefractionSession.getInstance();
			// what PickMenu's load item does: the mode it sets is hidden (null), so the screen's list does not show
			// and the test opens the project the list returns
			SharedApplicationData.singleton().choice = PickMenu.strings[38];
			SharedApplicationData.singleton().getComponentManager().showComponent(ParameterComponent.class.getName(), null, null, false);
			ParameterComponent screen = find(window.getContentPane());
			screen.open(name);
			assertSame(held, RefractionSession.getInstance());
			assertEquals(name, held.getProjectName());
			assertEquals(3, held.getProject().traceTable().rowCount());
			assertEquals(name, screen.projectLabel.getText());
		}
		finally
		{
			window.dispose();
			RefractionSession.getInstance().open(null);
		}
	}

	@Test
	public void theImportItemImportsAgainWhileTheProjectScreenIsOpen() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(SharedApplicationData.singleton(), "componentManager", "appFrame", "choice");
		// the modes the items set are hidden: the import item's gets a placeholder; "other" is none of the items'
		kept.table(PickMenu.class, "strings")[49] = "import";
		// the import dialog's layout constraint is hidden (empty): null, the centre, lets it show
		kept.table(ImportProjectDialog.class, "strings")[1] = null;
		MainWindow[] opened = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = Main.openMainWindow());
		try
		{
			SharedApplicationData app = SharedApplicationData.singleton();
			app.choice = "other";
			SwingUtilities.invokeAndWait(() -> app.getComponentManager().showComponent(ParameterComponent.class.getName(), null, null, false));
			// the import item while its screen is open: the screen asks for the project to import (modal, so later)
			app.choice = "import";
			SwingUtilities.invokeLater(() -> app.getComponentManager().showComponent(ParameterComponent.class.getName(), null, null, false));
			ImportProjectDialog dialog = ListPickerDialogTest.shown(ImportProjectDialog.class);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally
		{
			SwingUtilities.invokeAndWait(opened[0]::dispose);
		}
	}
}
