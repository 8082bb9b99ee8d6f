// Stand-in for the Echos system's Java binding PlotTypes, set up once for the user after the environment starts;
// without Echos installed the environment never starts, so this is never reached.
package com.BrasaLin.Echos;

public class PlotTypes
{
	public static void initialize(String userName)
	{
	}
}
