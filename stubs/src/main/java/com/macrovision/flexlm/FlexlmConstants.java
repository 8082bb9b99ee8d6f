// Stand-in for the licence client's FlexlmConstants (no licence server here; see License).
package com.macrovision.flexlm;

public interface FlexlmConstants
{
}
