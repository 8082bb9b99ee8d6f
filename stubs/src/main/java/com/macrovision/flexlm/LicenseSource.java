// Stand-in for the licence client's LicenseSource: the name a licence was to come from.
package com.macrovision.flexlm;

public class LicenseSource
{
	private final String name;

	LicenseSource(String name) { this.name = name; }

	public String getName() { return name; }
}
