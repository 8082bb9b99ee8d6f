package com.BrasaLin.Windows.JDBC;

/** Flow guard of JdbcPlotPanel: its loops run while active and not halted. */
class FlowControl
{
	static boolean isActive() { return true; }

	static boolean isHalted() { return false; }
}
