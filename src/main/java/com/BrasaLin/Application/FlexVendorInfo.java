package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/** the vendor's data for the licence client; LicenseManager catches the FlexlmException it may throw */
public class FlexVendorInfo
extends VendorInfo
{
  public FlexVendorInfo() throws FlexlmException
  {
  }
}
