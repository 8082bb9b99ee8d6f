package com.BrasaLin.Echos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.BrasaLin.KeptState;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EchosLibraryTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the library loads but its environment refuses to start (the stand-in answers code 1): no environment is ready
	@Test
	public void anEnvironmentThatFailsToStartIsNotReady() throws Exception
	{
		String version = System.getenv("HOME");
		Assume.assumeNotNull(version);
		kept.set(SharedApplicationData.class, "instance", new SharedApplicationData(null)
		{
			@Override
			public String getEchosUser() { return "user"; }
		});
		kept.set(EchosLibrary.class, "environment", null);
		kept.set(EchosLibrary.class, "initFailure", null);
		kept.keep(EchosLibrary.class, "loaded", "userName");
		// the version variable, an accepted version, and the local library path: a copy of a small JDK library
		String[] s = kept.table(EchosLibrary.class, "reStrngs");
		s[13] = "HOME";
		s[5] = version;
		s[0] = "";
		s[14] = File.separator + "echos.so";
		s[23] = folder.getRoot().getPath();
		File library = new File(folder.getRoot().getPath() + version + s[14]);
		library.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("java.home"), "lib" + File.separator + "libattach.so").toPath(), library.toPath());

		assertFalse(EchosLibrary.loadLibrary());
		assertNotNull(EchosLibrary.getInitError());
		assertFalse(EchosLibrary.isEnvironmentReady());
	}
}
