package com.BrasaLin.Refraction;

/** Element type of the flow guard EchosInterfaceJNI.getTokens(). */
public class RefractionToken
{
}
