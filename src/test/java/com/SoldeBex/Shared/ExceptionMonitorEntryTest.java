/*
 * Checks the table that ExceptionMonitorEntry builds from an exception: one row per stack frame,
 * with class, file, line and method in columns 0 to 3, and "" for a row out of range. A null
 * exception gives an empty table.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExceptionMonitorEntryTest
{
	private static Exception thrownHere()
	{
		try { Integer.parseInt("x"); }
		catch (Exception e) { return e; }
		return null;
	}

	@Test
	public void listsClassFileLineAndMethodOfEachFrame()
	{
		Exception e = thrownHere();
		ExceptionMonitorEntry entry = new ExceptionMonitorEntry(e);
		assertEquals(e.getStackTrace().length, entry.getRowCount());
		assertEquals(4, entry.getColumnCount());
		int row = 0;
		while (!"thrownHere".equals(entry.getValueAt(row, 3))) row++;
		assertEquals(ExceptionMonitorEntryTest.class.getName(), entry.getValueAt(row, 0));
		assertEquals("ExceptionMonitorEntryTest.java", entry.getValueAt(row, 1));
		assertEquals(Integer.toString(e.getStackTrace()[row].getLineNumber()), entry.getValueAt(row, 2));
		assertEquals("", entry.getValueAt(entry.getRowCount(), 0));
	}

	@Test
	public void anEntryWithoutAnExceptionIsAnEmptyTable()
	{
		ExceptionMonitorEntry entry = new ExceptionMonitorEntry(null);
		assertEquals(0, entry.getRowCount());
		assertEquals(0, entry.getColumnCount());
		assertEquals("", entry.getValueAt(0, 0));
	}
}
