package com.BrasaLin.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

import java.io.File;

import org.junit.Test;

public class LicenseManagerTest
{
	/** A refused checkout fails the check, and the manager keeps the refusal's reason as its error message. */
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
		try
		{
			new License(null, licence.getPath(), null, null).checkout(1);
			fail();
		}
		catch (FlexlmException refusal)
		{
			assertTrue(manager.getErrorMessage().endsWith(refusal.getMessage()));
		}
	}
}
