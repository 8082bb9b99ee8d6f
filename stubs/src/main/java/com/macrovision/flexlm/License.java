// Stand-in for the licence client's License: there is no licence server, so every checkout is refused.
// It opens no socket and reads no file; no key, setting or date changes the answer.
package com.macrovision.flexlm;

public class License
{
	private final FeatureSpecifier feature;
	private final LicenseSource source;

	public License(FeatureSpecifier feature, String licensePath, VendorInfo vendor, Object options)
	{
		this.feature = feature;
		this.source = new LicenseSource(licensePath);
	}

	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("no licence server: checkout refused");
	}

	public FeatureSpecifier getFeatureSpecifier() { return feature; }

	public LicenseSource getLicenseSource() { return source; }
}
