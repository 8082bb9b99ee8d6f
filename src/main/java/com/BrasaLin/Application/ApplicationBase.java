package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;

public class ApplicationBase
{
	/** The directory the program runs from. */
	public static String getBaseDirectory()
	{
		return Environment.getExecuteableDirectory();
	}
}
