package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.KeptState;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class GeometryValidationPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	// The panel checks each field the geometry's layout files must name: green where the layout has it, red where not.
	// Field and section names, keys and folders are hidden: placeholders s.. of their slots (the layout holds s45).
	@Test
	public void aRequiredFieldIsGreenWhenTheLayoutHasItAndRedWhenNot() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		File layout = new File(home, "folder.txt");
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[42] = "s42";
		kept.table(GeometryLoader.class, "lookupStrings")[5] = "s5";
		kept.set(SettingsStore.class, "firstConstant", "f7");
		kept.set(SettingsStore.class, "secondConstant", "f2");
		kept.set(SettingsStore.class, "thirdConstant", "f5");
		kept.set(SettingsStore.class, "pathKeySuffix", "p1");
		for (int i = 0; i < 48; i++) kept.table(GeometryValidationPanel.class, "TEXT")[i] = "s" + i;
		for (String content : new String[] { "s45\tInt\t1\tfalse\tfalse\tfalse\n", "s3\tInt\t1\tfalse\tfalse\tfalse\n" })
		{
			Files.write(layout.toPath(), content.getBytes());
			GeometryLoader geometry = new GeometryLoader("g1");
			geometry.setPath("f2", layout.getPath());
			GeometryValidationPanel[] panel = new GeometryValidationPanel[1];
			SwingUtilities.invokeAndWait(() -> panel[0] = new GeometryValidationPanel(geometry));
			assertEquals(content.startsWith("s45") ? panel[0].okColor : panel[0].errorColor,
					panel[0].findRow("s47", "s45").statusLabel.getBackground());
		}
	}
}
