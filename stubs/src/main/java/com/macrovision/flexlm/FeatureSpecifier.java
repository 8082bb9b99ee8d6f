// Stand-in for the licence client's FeatureSpecifier: a feature name and version.
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	private final String version;

	public FeatureSpecifier(String name, String version)
	{
		this.version = version;
	}

	public String getVersion() { return version; }
}
