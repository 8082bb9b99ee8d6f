package com.BrasaLin.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class LicenseManagerTest
{
	@Test
	public void aLicenceFileDoesNotPassTheCheck() throws Exception
	{
		File licence = File.createTempFile("licence", ".lic");
		licence.deleteOnExit();
		LicenseManager manager = LicenseManager.getInstance();
		manager.productName = Main.PRODUCT;
		manager.productVersion = "1.0";
		manager.setLicensePath(licence.getPath());
		assertFalse(manager.checkoutLicense().booleanValue());
		assertTrue(manager.getErrorMessage().endsWith("checkout refused"));
	}
}
