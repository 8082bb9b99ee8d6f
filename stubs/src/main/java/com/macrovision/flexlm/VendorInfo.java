// Stand-in for the licence client's VendorInfo (the vendor's own subclass carries no data here).
package com.macrovision.flexlm;

public class VendorInfo
{
}
