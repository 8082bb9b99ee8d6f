package com.SoldeBex.Tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Tools_FileSystemTest
{
	@Test
	public void makesAndDeletesProjectFolders() throws Exception
	{
		String root = Files.createTempDirectory("fs").toString();
		String dir = Tools_FileSystem.confirmSubDirectoryExists(root, "project");
		assertTrue(dir.endsWith(File.separator));
		Files.write(new File(Tools_FileSystem.confirmSubDirectoryExists(dir, "data") + "t.txt").toPath(), new byte[1]);
		assertTrue(Tools_FileSystem.exists_file(dir + "data" + File.separator + "t.txt"));
		Tools_FileSystem.deletePathIfExists(dir);
		assertFalse(Tools_FileSystem.exists_path(dir));
		Tools_FileSystem.deletePathIfExists(root);
	}
}
