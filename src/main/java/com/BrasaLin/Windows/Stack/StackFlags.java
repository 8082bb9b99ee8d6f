package com.BrasaLin.Windows.Stack;

/** Flow guard of StackMenu: its loop stops when the flags are set; they never are. */
public class StackFlags
{
	public static String[] getFlags() { return null; }
}
