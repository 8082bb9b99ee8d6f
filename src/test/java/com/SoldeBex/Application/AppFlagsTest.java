/*
 * Swaps AppFlags.flags and System.out for one call to print and restores both in finally. It
 * checks the output ends with each flag on its own line, then an empty line.
 */
package com.SoldeBex.Application;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppFlagsTest
{
	@Test
	public void printsEveryFlagOnALineOfItsOwn()
	{
		String[] kept = AppFlags.flags;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		AppFlags.flags = new String[] { "-nogui", "-debug", "-trace" };
		System.setOut(new PrintStream(printed, true));
		try { AppFlags.print(); }
		finally { System.setOut(out); AppFlags.flags = kept; }
		String n = System.lineSeparator();
		// The platform line separator is used, so the check holds on both CRLF and LF systems.
		assertTrue(printed.toString().endsWith(n + "-nogui" + n + "-debug" + n + "-trace" + n + n));
	}
}
